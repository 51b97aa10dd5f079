/*
 * Binds encyclopedia entries (title, excerpt and header image) into RecyclerView rows. Taps on a
 * row are forwarded as the row position to an optional listener held in one field. The image is
 * loaded through the shared Glide helper.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evralio.core.adapter.BaseRecyclerListAdapter;
import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.CyclopediaModel;

import java.util.List;

/**
 * 描述：百科 RecyclerView 适配器
 */

public class CyclopediaRecyclerViewAdapter extends BaseRecyclerListAdapter<CyclopediaModel> {

    /**
     * Optional receiver of row taps; null means taps are ignored.
     */
    private OnClickCyclopediaItemListener onClickCyclopediaItemListener = null;

    public CyclopediaRecyclerViewAdapter(Context mContext, int layoutId, List<CyclopediaModel> mData) {
        super(mContext, layoutId, mData);
    }

    @Override
    public void getView(RecyclerViewHoler holer, CyclopediaModel model, final int position) throws Exception {
        // Excerpt and title are set straight from the model without null handling.
        holer.setText(R.id.tv_item_content, model.getPartcontent())//内容
                .setText(R.id.tv_item_titel, model.getTitle())//标题
        ;
        if (!TextUtils.isEmpty(model.getTitleimg()) || !"null".equals(model.getTitleimg())) {
            ImageView iv_item_head_iamge = (ImageView) holer.getView(R.id.iv_item_head_iamge);
            GlideImageLoaderUtils.getInstance().loadUrlImage(mContext, iv_item_head_iamge, model.getTitleimg());
        }
        View rl_layout_item = holer.getView(R.id.rl_layout_item);
        // The whole row layout is the tap target, not just the title or image.
        rl_layout_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCyclopediaItemListener != null) {
                    // Passes the position captured at bind time; it matches the data only while
                    // the list is unchanged since that bind.
                    onClickCyclopediaItemListener.onClickCyclopedia(position);
                }
            }
        });
    }

    public OnClickCyclopediaItemListener getOnClickCyclopediaItemListener() {
        return onClickCyclopediaItemListener;
    }

    public void setOnClickCyclopediaItemListener(OnClickCyclopediaItemListener onClickCyclopediaItemListener) {
        this.onClickCyclopediaItemListener = onClickCyclopediaItemListener;
    }

    /**
     * Single callback reporting which encyclopedia row was tapped.
     */
    public interface OnClickCyclopediaItemListener {
        void onClickCyclopedia(int position);
    }
}
