/*
 * Fills blood pressure medication rows with drug name, daily dose and number of users, each copied
 * directly from the bean's getters.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;

import com.evralio.core.adapter.BaseListAdapter;
import com.evralio.core.adapter.ViewHolder;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.BloodPressureDrugBean;

import java.util.List;

/**
 * 功能描述：血压用药 适配器
 *
 */

public class BloodPressureDrugAdapter extends BaseListAdapter<BloodPressureDrugBean> {

    public BloodPressureDrugAdapter(Context context, List<BloodPressureDrugBean> mData, int layoutId) {
        super(context, mData, layoutId);
    }

    @Override
    public void getViews(ViewHolder viewHolder, BloodPressureDrugBean bean, int position) throws Exception {
        viewHolder.setText(R.id.mDrugName, bean.getDrug_name())//药品
                .setText(R.id.mDailyDose, bean.getDaily_dose())//每日剂量
                .setText(R.id.mUserNum, bean.getUser_num());//人数
    }

}
