/*
 * Lists people the user can book on behalf of, showing name, phone and a 36dp avatar, with at most
 * one row marked as selected. setSelectPosition stores the new position and refreshes the whole
 * list, which moves the selected marker and blue text to that row. -1 means no one is chosen.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.core.adapter.BaseListAdapter;
import com.evralio.core.adapter.ViewHolder;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.DensityUtils;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.SelectInsteadPersionReservationBean;
import com.evralio.memberpublic.util.DownloadImageUtils;

import java.util.List;

public class SelectInsteadPersionReservationAdapter extends BaseListAdapter<SelectInsteadPersionReservationBean> {

	/**
	 * -1 means no selection. getSelectPosition returns the raw value, so callers must check for a
	 * negative result.
	 */
	private int selectPosition = -1;

	public SelectInsteadPersionReservationAdapter(Context context, List<SelectInsteadPersionReservationBean> mData,
			int layoutId) {
		super(context, mData, layoutId);
	}

	@Override
	public void getViews(ViewHolder viewHolder, SelectInsteadPersionReservationBean bean, int position)
			throws Exception {

		ImageView selectMark = viewHolder.getView(R.id.selectMark);
		TextView mName = viewHolder.getView(R.id.mName);
		TextView mPhone = viewHolder.getView(R.id.mPhone);

		// Both branches set the drawable and colors explicitly, because a recycled row would
		// otherwise keep the look of its previous position.
		if (position == selectPosition) {
			selectMark.setImageResource(R.drawable.drug_delivery_pay_agreement_yes_select);
			mPhone.setTextColor(mContext.getResources().getColor(R.color.Cambridge_blue));
			mName.setTextColor(mContext.getResources().getColor(R.color.Cambridge_blue));
		} else {
			selectMark.setImageResource(R.drawable.drug_delivery_pay_agreement_no_select);
			mPhone.setTextColor(mContext.getResources().getColor(R.color.color_333333));
			mName.setTextColor(mContext.getResources().getColor(R.color.color_333333));
		}
		mName.setText(bean.getRealName());
		mPhone.setText(bean.getTel());
		
		ImageView mAvatar = viewHolder.getView(R.id.mAvatar);
		// Width and height are both 36dp converted to pixels by DensityUtils.
		String url = DownloadImageUtils.getImageUrl(mData.get(position).getHeadIcon(), DensityUtils.dp2px(mContext, 36), DensityUtils.dp2px(mContext, 36));
		// Logs the built avatar URL at error level on every bind.
		MLog.e("imageUrlDebug", "--地址-->" + url);
		GlideImageLoaderUtils.getInstance().loadUrlImage(mContext, mAvatar, url);
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
		// A full refresh is needed so that the previously selected row is redrawn unselected as
		// well.
		notifyDataSetChanged();
	}
	
	
}
