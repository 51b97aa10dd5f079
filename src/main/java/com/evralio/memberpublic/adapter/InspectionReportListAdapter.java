/*
 * Binds one text per inspection report: the report date when showType is 0, and the report name
 * for any other showType.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.evralio.core.adapter.BaseListAdapter;
import com.evralio.core.adapter.ViewHolder;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.InspectionReportListBean;

import java.util.List;

public class InspectionReportListAdapter extends BaseListAdapter<InspectionReportListBean> {

    private int showType = 0;//默认

    public InspectionReportListAdapter(Context context, List<InspectionReportListBean> mData, int layoutId) {
        super(context, mData, layoutId);
    }

    @Override
    public void getViews(ViewHolder viewHolder, InspectionReportListBean bean, int position) throws Exception {
        if(showType == 0){
            // Empty values and the literal text "null" show as blank.
            viewHolder.setText(R.id.tv_create_time, TextUtils.isEmpty(bean.getReportDate()) || "null".equals(bean.getReportDate()) ? "" : bean.getReportDate());
        }else{
            viewHolder.setText(R.id.tv_create_time, TextUtils.isEmpty(bean.getName()) || "null".equals(bean.getName()) ? "" : bean.getName());
        }
    }

    /**
     * Only rows bound after this call use the new type; rows already shown keep their text until
     * they are bound again.
     */
    public void setShowType(int type){
        this.showType = type;
    }
}
