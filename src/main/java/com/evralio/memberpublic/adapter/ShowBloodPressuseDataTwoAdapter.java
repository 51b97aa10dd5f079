/*
 * Binds one blood pressure record to each list row. The date column shows "今天" when the record's
 * date equals the date captured at construction. Other dates show the day number and a month label
 * from getMonthByMonth. Time, the pressure pair and a source description fill the other views,
 * with fixed fallback text for empty fields. The stored today string is computed once and never
 * refreshed.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.evralio.core.adapter.BaseListAdapter;
import com.evralio.core.adapter.ViewHolder;
import com.evralio.memberpublic.PublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.BloodPressureDataModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ShowBloodPressuseDataTwoAdapter extends BaseListAdapter<BloodPressureDataModel>{

	private String toDay = "";
	public ShowBloodPressuseDataTwoAdapter(Context context,
			List<BloodPressureDataModel> mData, int layoutId) {
		super(context, mData, layoutId);
		
		// Formatted as yyyy-MM-dd, so the equality check below only matches record dates stored in
		// that same zero-padded form.
		toDay = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
	}

	@Override
	public void getViews(ViewHolder viewHolder, BloodPressureDataModel bean, int position)
			throws Exception {
		
		if(TextUtils.isEmpty(bean.getDate())){
			viewHolder.setText(R.id.dayTv, "未知")
			.setGone(R.id.monthTv);
		}
		else{
			if(bean.getDate().equals(toDay)){
				viewHolder.setText(R.id.dayTv, "今天").setGone(R.id.monthTv);
			}else{
				// Expects at least three dash-separated parts, with the day at index 2 and the
				// month at index 1. A date with fewer parts throws here.
				String[] times = bean.getDate().split("-");
				viewHolder.setVisible(R.id.monthTv).setText(R.id.dayTv, times[2]).setText(R.id.monthTv, getMonthByMonth(times[1]));
			}
		}
		if(TextUtils.isEmpty(bean.getTime())){
			viewHolder.setText(R.id.timeTv, "未知");
		}else{
			viewHolder.setText(R.id.timeTv, bean.getTime());
		}
		// An empty systolic or diastolic value is shown as 0, so a record with only systolic 120
		// renders "120/0mmHg".
		String shrink = TextUtils.isEmpty(bean.getShrink())?"0":bean.getShrink();
		String diastole = TextUtils.isEmpty(bean.getDiastole())?"0":bean.getDiastole();
		viewHolder.setText(R.id.xueYaValueTv, shrink+"/"+diastole+"mmHg");
		if(TextUtils.isEmpty(bean.getDescription())){
			// With no description, the first character of getFrom() picks the label: "I" gives
			// manual input and any other character gives device collection. getFrom() must be
			// non-null and non-empty here, because substring(0, 1) throws otherwise.
			if("I".equals(bean.getFrom().substring(0, 1))){
				viewHolder.setText(R.id.descTv, "手动输入");
			}else{  
				viewHolder.setText(R.id.descTv, "设备采集");
			}
		}else{
			viewHolder.setText(R.id.descTv, bean.getDescription());
		}
	}
	
	/**
	 * Parses the month text and reads PublicConstants.MONTH at month-1, so "03" becomes 3 and
	 * reads index 2, then "月" is appended. Non-numeric text or a month outside the array's bounds
	 * is caught and returns "未知" without the suffix.
	 */
	private String getMonthByMonth(String time){
		String result = "未知";
		try{
			int month = Integer.parseInt(time);
			result = PublicConstants.MONTH[month-1];
		}catch(Exception e){
			e.printStackTrace();
			return result;
		}
		result += "月";
		return result;
	}

}
