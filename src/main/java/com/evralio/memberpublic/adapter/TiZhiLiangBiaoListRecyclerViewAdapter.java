/*
 * Lists history records held as string maps. Each row shows the entry's "askDate" value, and
 * tapping the row opens TiZhiLiangBiaoRecordActivity with the entry's "url" value as the "url"
 * extra.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evralio.core.adapter.BaseRecyclerListAdapter;
import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.activity.TiZhiLiangBiaoRecordActivity;

import java.util.HashMap;
import java.util.List;

/**
 * 体质量表 历史记录
 */
public class TiZhiLiangBiaoListRecyclerViewAdapter extends BaseRecyclerListAdapter<HashMap<String, String>> {


    public TiZhiLiangBiaoListRecyclerViewAdapter(Context mContext, int layoutId, List<HashMap<String, String>> mData) {

        super(mContext, layoutId, mData);
    }

    @Override
    public void getView(RecyclerViewHoler holder, final HashMap<String, String> item, int position) throws Exception {
        holder.setText(R.id.tv_date, item.get("askDate"));
        // The click listener holds this row's map, so the url is looked up when the row is tapped.
        // If the key is absent, null is put as the extra.
        holder.getView(R.id.rl_layout_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TiZhiLiangBiaoRecordActivity.class);
                intent.putExtra("url", item.get("url"));
                mContext.startActivity(intent);
            }
        });

    }

}
