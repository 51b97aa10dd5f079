/*
 * Shows report reasons as a list. Each item is a map whose "name" entry becomes the label. A tap
 * on a label is passed as the row position to a listener the caller may set at any time. Taps
 * before a listener is set do nothing.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evralio.core.adapter.BaseRecyclerListAdapter;
import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.memberpublic.R;

import java.util.HashMap;
import java.util.List;

/**
 * 举报理由
 */
public class ReportTypeListRecyclerViewAdapter extends BaseRecyclerListAdapter<HashMap<String, String>> {

    public ReportTypeListRecyclerViewAdapter(Context mContext, int layoutId, List<HashMap<String, String>> mData) {
        super(mContext, layoutId, mData);
    }

    @Override
    public void getView(RecyclerViewHoler holer, HashMap<String, String> item, final int position) throws Exception {

        TextView tv_report_type_name = holer.getView(R.id.tv_report_type_name);
        tv_report_type_name.setText(item.get("name"));
        // A new click listener is attached on every bind, replacing any earlier one on the
        // recycled view. It captures this bind's position.
        tv_report_type_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItemReportListener != null) {
                    onClickItemReportListener.onClickItem(position);
                }
            }
        });
    }

    /**
     * Stays null until setOnClickItemReportListener is called. The null check in the click handler
     * makes taps a no-op until then.
     */
    private OnClickItemReportListener onClickItemReportListener = null;

    public OnClickItemReportListener getOnClickItemReportListener() {
        return onClickItemReportListener;
    }

    public void setOnClickItemReportListener(OnClickItemReportListener onClickItemReportListener) {
        this.onClickItemReportListener = onClickItemReportListener;
    }

    /**
     * Only the position is delivered, so the caller maps it back to its own list of reason maps.
     */
    public interface OnClickItemReportListener {
        void onClickItem(int position);
    }
}
