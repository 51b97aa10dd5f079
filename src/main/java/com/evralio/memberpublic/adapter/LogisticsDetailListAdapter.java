/*
 * Binds a logistics timeline row by row: status text and time. Position 0 is highlighted in the
 * accent colour with the large dot, and its vertical line starts 6dp below the top. Every other
 * row is grey, shows the small dot, and its line starts at the top.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evralio.core.adapter.BaseListAdapter;
import com.evralio.core.adapter.ViewHolder;
import com.evralio.core.util.DensityUtils;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.LogisticsDetailItemBean;

import java.util.List;

public class LogisticsDetailListAdapter extends BaseListAdapter<LogisticsDetailItemBean> {

    public LogisticsDetailListAdapter(Context context, List<LogisticsDetailItemBean> mData, int layoutId) {
        super(context, mData, layoutId);
    }

    @Override
    public void getViews(ViewHolder viewHolder, LogisticsDetailItemBean bean, int position) throws Exception {
        TextView mContent = (TextView)viewHolder.getView(R.id.mContent);
        TextView mTime = (TextView)viewHolder.getView(R.id.mTime);
        // Both branches set the text colours, both dots and the line margin, so a row's look
        // depends only on its position.
        if(position == 0){
            mContent.setTextColor(mContext.getResources().getColor(R.color.Cambridge_blue));
            mTime.setTextColor(mContext.getResources().getColor(R.color.Cambridge_blue));

            viewHolder.setVisible(R.id.mMaxDot);
            viewHolder.setGone(R.id.mMinDot);

            View mVerticalLine = viewHolder.getView(R.id.mVerticalLine);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVerticalLine.getLayoutParams();
            // The 6dp margin is converted to pixels for the current screen density before it is
            // applied.
            lp.topMargin = DensityUtils.dp2px(mContext, 6f);
            mVerticalLine.setLayoutParams(lp);
        }else{
            mContent.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            mTime.setTextColor(mContext.getResources().getColor(R.color.color_999999));

            viewHolder.setVisible(R.id.mMinDot);
            viewHolder.setGone(R.id.mMaxDot);

            View mVerticalLine = viewHolder.getView(R.id.mVerticalLine);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVerticalLine.getLayoutParams();
            lp.topMargin = 0;
            mVerticalLine.setLayoutParams(lp);
        }

        // Text comes from mData at the row's position, not from the bean argument.
        mContent.setText(mData.get(position).getStatus());

        mTime.setText(mData.get(position).getTime());
    }

}
