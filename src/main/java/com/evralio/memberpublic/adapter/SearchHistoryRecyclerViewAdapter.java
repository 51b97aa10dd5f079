/*
 * Puts each search-history string into the row's text view as it stands. There is no click
 * handling, and the position argument is unused.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;

import com.evralio.core.adapter.BaseRecyclerListAdapter;
import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.memberpublic.R;

import java.util.List;

public class SearchHistoryRecyclerViewAdapter extends BaseRecyclerListAdapter<String> {

    public SearchHistoryRecyclerViewAdapter(Context mContext, int layoutId, List<String> mData) {
        super(mContext, layoutId, mData);
    }

    @Override
    public void getView(RecyclerViewHoler holer, String item, final int position) throws Exception {
        holer.setText(R.id.tv_search_history_item, item);

    }

}
