/*
 * Shows office names in a second list, setting only each row's name, with no highlight or
 * selection state, unlike OfficeListOneAdapter.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;

import com.evralio.core.adapter.BaseListAdapter;
import com.evralio.core.adapter.ViewHolder;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.OfficelistModel;

import java.util.List;

public class OfficeListTowAdapter extends BaseListAdapter<OfficelistModel> {


    public OfficeListTowAdapter(Context context, List<OfficelistModel> mData, int layoutID) {
        super(context, mData, layoutID);
    }

    @Override
    public void getViews(ViewHolder viewHolder, OfficelistModel bean, int position) throws Exception {
        viewHolder.setText(R.id.tv_office_name, bean.getName());
    }
}
