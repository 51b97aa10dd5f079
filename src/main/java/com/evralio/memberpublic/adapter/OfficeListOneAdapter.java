/*
 * Shows office names in a first-level list and highlights the one at selectPosition: that row gets
 * the white colour resource as its background, and every other row gets #eeeeee. selectPosition
 * starts at 0, so the first row is highlighted by default.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.evralio.core.adapter.BaseListAdapter;
import com.evralio.core.adapter.ViewHolder;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.OfficelistModel;

import java.util.List;

public class OfficeListOneAdapter extends BaseListAdapter<OfficelistModel> {
    /**
     * Setting this only stores the index; the rows are recoloured the next time they are bound, so
     * the caller must refresh the list after changing it.
     */
    private int selectPosition = 0;

    public OfficeListOneAdapter(Context context, List<OfficelistModel> mData, int layoutID) {
        super(context, mData, layoutID);
    }

    @Override
    public void getViews(ViewHolder viewHolder, OfficelistModel bean, int position) throws Exception {
        viewHolder.setText(R.id.tv_office_name, bean.getName());
        View tv_office_name = viewHolder.getView(R.id.tv_office_name);
        // Only an exact position match is highlighted; an index outside the list highlights
        // nothing.
        if (selectPosition == position) {
            tv_office_name.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            tv_office_name.setBackgroundColor(Color.parseColor("#eeeeee"));

        }
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }
}
