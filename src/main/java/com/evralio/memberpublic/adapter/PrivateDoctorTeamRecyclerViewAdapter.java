/*
 * Shows each private-doctor team member's real name in a row, with no click handling.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;

import com.evralio.core.adapter.BaseRecyclerListAdapter;
import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.PrivateDoctorTeamModel;

import java.util.List;

public class PrivateDoctorTeamRecyclerViewAdapter extends BaseRecyclerListAdapter<PrivateDoctorTeamModel> {
    public PrivateDoctorTeamRecyclerViewAdapter(Context mContext, int layoutId, List<PrivateDoctorTeamModel> mData) {
        super(mContext, layoutId, mData);
    }

    @Override
    public void getView(RecyclerViewHoler holer, PrivateDoctorTeamModel privateDoctorTeamModel, int position) throws Exception {
        holer.setText(R.id.tv_team_member_name, privateDoctorTeamModel.getRealName());
    }
}
