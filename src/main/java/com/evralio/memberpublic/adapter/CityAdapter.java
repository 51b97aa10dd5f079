/*
 * Lists cities by name and highlights at most one selected row. The highlight uses a visible
 * marker and an accent text colour. Selection is a single index, with -1 meaning none, set from
 * outside and read back as the matching bean.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.widget.TextView;

import com.evralio.core.adapter.BaseListAdapter;
import com.evralio.core.adapter.ViewHolder;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.CityBean;

import java.util.List;

/**
 * 城市适配器
 *
 */

public class CityAdapter extends BaseListAdapter<CityBean> {
    /**
     * Index of the highlighted row; -1 means nothing is selected.
     */
    private int selectOption = -1;

    public CityAdapter(Context context, List<CityBean> mData, int layoutId) {
        super(context, mData, layoutId);
    }


    @Override
    public void getViews(ViewHolder viewHolder, CityBean bean, int position) throws Exception {
        TextView mName = (TextView) viewHolder.getView(R.id.mName);
        // Every row sets both the marker visibility and the text colour, so a recycled view never
        // keeps the highlight of its last row.
        if (selectOption == position) {
            viewHolder.setVisible(R.id.isSelect);
            mName.setTextColor(mContext.getResources().getColor(R.color.Cambridge_blue));
        } else {
            viewHolder.setGone(R.id.isSelect);
            mName.setTextColor(mContext.getResources().getColor(R.color.color_666666));
        }
        mName.setText(mData.get(position).getName());

    }

    public CityBean getSelectCityBean() {
        // Any negative index returns null. An index past the end of mData throws from List.get.
        return selectOption >= 0 ? mData.get(selectOption) : null;
    }

    public void setSelectCity(int selectPosition) {
        // Only stores the index. Rows change appearance the next time getViews runs for them.
        selectOption = selectPosition;


    }

}
