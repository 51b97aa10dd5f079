/*
 * Lists offline prescriptions, showing each one's report date after the label 时间：.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.evralio.core.adapter.BaseListAdapter;
import com.evralio.core.adapter.ViewHolder;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.OfflinePrescriptionBean;

import java.util.List;

/**
 * 线下医生处方列表
 */
public class OfflinePrescriptionListAdapter extends BaseListAdapter<OfflinePrescriptionBean> {

    public OfflinePrescriptionListAdapter(Context context, List<OfflinePrescriptionBean> mData, int layoutID) {
        super(context, mData, layoutID);
    }

    @Override
    public void getViews(ViewHolder viewHolder, final OfflinePrescriptionBean bean, int position) throws Exception {
        // The date is read from mData at this position rather than from bean; an empty or "null"
        // date leaves only the label, for example "时间：" with nothing after it.
        viewHolder.setText(R.id.tv_create_time,"时间：" + (TextUtils.isEmpty(mData.get(position).getReportDate()) || "null".equals(mData.get(position).getReportDate()) ? "" : mData.get(position).getReportDate()));
    }

}
