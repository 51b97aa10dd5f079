/*
 * Shows each report map's "reportName" and, on a tap, opens the report detail screen with its
 * "reportID" as the objectID and its name as the title.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evralio.core.adapter.BaseRecyclerListAdapter;
import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.activity.InspectionReportDetailActivity;

import java.util.HashMap;
import java.util.List;

public class InputDiseaseStateReportAdapter extends BaseRecyclerListAdapter<HashMap<String, String>> {

    public InputDiseaseStateReportAdapter(Context mContext, int layoutId, List<HashMap<String, String>> mData) {
        super(mContext, layoutId, mData);
    }


    @Override
    public void getView(RecyclerViewHoler holder, final HashMap<String, String> report, int position) throws Exception {
        holder.setText(R.id.tv_report_name, report.get("reportName"));
        View rootView = holder.getView(R.id.rootView);
        // The listener is replaced on every bind and captures this row's map. A missing key is
        // passed as a null extra.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, InspectionReportDetailActivity.class);
                intent.putExtra("objectID", report.get("reportID"));
                intent.putExtra("titleName", report.get("reportName"));
                mContext.startActivity(intent);
            }
        });

    }
}
