/*
 * Shows consultation treatment plans with a formatted plan date and the plan detail. Tapping a row
 * opens CureRecordActivityTwo for that plan. The doctor id and object id are passed as intent
 * extras.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evralio.core.adapter.BaseRecyclerListAdapter;
import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.activity.CureRecordActivityTwo;
import com.evralio.memberpublic.bean.ConsultSchemeModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 功能描述：我的咨询历史  诊疗计划
 *
 */

public class ConsultSchemeRecyclerViewAdapter extends BaseRecyclerListAdapter<ConsultSchemeModel> {
    public ConsultSchemeRecyclerViewAdapter(Context mContext, int layoutId, List<ConsultSchemeModel> mData) {
        super(mContext, layoutId, mData);
    }

    @Override
    public void getView(RecyclerViewHoler holer, final ConsultSchemeModel model, int position) throws Exception {
        // planDate must be a decimal count of epoch milliseconds; non-numeric or null text makes
        // Long.parseLong throw.
        Date d = new Date(Long.parseLong(model.getPlanDate()));
        // Formats in the device's default time zone, so the same millisecond value can show a
        // different day on another device.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(d);
        holer.setText(R.id.tv_create_date, date)
                .setText(R.id.tv_complain_content, model.getDetail());
        View ll_scheme_item = holer.getView(R.id.ll_scheme_item);
        ll_scheme_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CureRecordActivityTwo.class);
                // Extra key names must match what the opened activity reads: "doctorID" and
                // "objectId".
                intent.putExtra("doctorID", model.getDoctorID());
                intent.putExtra("objectId", model.getObjectID());
                mContext.startActivity(intent);

            }
        });
    }
}
