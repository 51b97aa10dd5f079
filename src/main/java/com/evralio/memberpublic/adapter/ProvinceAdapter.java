/*
 * Shows a list of provinces in which one row at a time can be highlighted by its stored position,
 * and hands back the province at that position.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.widget.TextView;

import com.evralio.core.adapter.BaseListAdapter;
import com.evralio.core.adapter.ViewHolder;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.ProvinceBean;

import java.util.List;

public class ProvinceAdapter extends BaseListAdapter<ProvinceBean> {

	/**
	 * -1 means nothing is selected. With -1, every row is drawn unhighlighted and
	 * getSelectProvinceBean returns null.
	 */
	private int selectOption = -1;

	public ProvinceAdapter(Context context, List<ProvinceBean> mData,
			int layoutId) {
		super(context, mData, layoutId);
	}

	@Override
	public void getViews(ViewHolder viewHolder, ProvinceBean bean, int position)
			throws Exception {
		TextView mName = viewHolder.getView(R.id.mName);
		if (selectOption == position) {
			viewHolder.setVisible(R.id.isSelect);
			mName.setTextColor(mContext.getResources().getColor(R.color.Cambridge_blue));
		}else{
			viewHolder.setGone(R.id.isSelect);
			mName.setTextColor(mContext.getResources().getColor(R.color.color_666666));
		}
		// The name is read from mData by position, not from the bean parameter.
		mName.setText(mData.get(position).getName());
	}

	public ProvinceBean getSelectProvinceBean(){
		return selectOption >= 0 ? mData.get(selectOption) : null;
	}
	
	/**
	 * Only the position is stored. Rows already on screen keep their old highlight until the list
	 * is bound again.
	 */
	public void setSelectProvince(int selectPosition) {
		this.selectOption = selectPosition;
	}
}
