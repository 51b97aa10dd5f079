/*
 * Shows one tongue record per list row as a "时间：" label followed by the record's report date.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.evralio.core.adapter.BaseListAdapter;
import com.evralio.core.adapter.ViewHolder;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.TongueBean;

import java.util.List;

public class TongueListAdapter extends BaseListAdapter<TongueBean> {

    public TongueListAdapter(Context context, List<TongueBean> mData, int layoutId) {
        super(context, mData, layoutId);
    }

    @Override
    public void getViews(ViewHolder viewHolder, TongueBean t, int position) throws Exception {
        // Reads the date from mData at position instead of the passed bean. An empty value or the
        // literal text "null" leaves only the "时间：" prefix.
        viewHolder.setText(R.id.tv_create_time, "时间：" +( (!TextUtils.isEmpty(mData.get(position).getReportDate()) && !"null".equals(mData.get(position).getReportDate())) ? mData.get(position).getReportDate() : ""));
    }
}
