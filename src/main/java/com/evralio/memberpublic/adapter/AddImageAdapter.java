/*
 * Shows a grid of square image thumbnails, one per AddImageBean, with the size fixed once when the
 * adapter is built. Each bound row is resized to that square and then loaded through the shared
 * Glide helper. The bean's image type decides whether its string is read as a remote URL or a
 * local file path, or whether the type itself is used as a drawable resource.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evralio.core.adapter.BaseListAdapter;
import com.evralio.core.adapter.ViewHolder;
import com.evralio.core.util.DensityUtils;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.memberpublic.BaseMemberApplication;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.AddImageBean;

import java.io.File;
import java.util.List;

/**
 * 添加图片适配器
 *
 */
public class AddImageAdapter extends BaseListAdapter<AddImageBean> {
    /**
     * Side length in pixels of every thumbnail; both width and height take this value.
     */
    private int itemViewWidth = 0;

    public AddImageAdapter(Context context, List<AddImageBean> mData, int layoutId) {
        super(context, mData, layoutId);
        // The display width minus 30dp, split into four columns with integer division. For
        // example, with a 1080px display and 30dp = 90px, (1080 - 90) / 4 = 247.
        itemViewWidth = (BaseMemberApplication.getInstance().getDiaplayWidth() - DensityUtils.dp2px(mContext, 30)) / 4;
    }

    @Override
    public void getViews(ViewHolder viewHolder, AddImageBean itemBean, int position) throws Exception {
        ImageView mImageView = (ImageView) viewHolder.getView(R.id.mImageView);
        // The cast requires the ImageView's parent to be a FrameLayout; any other parent's params
        // would throw ClassCastException.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
        lp.width = itemViewWidth;
        lp.height = itemViewWidth;
        mImageView.setLayoutParams(lp);

        // Type 0 is a URL and type 1 is a file path. Any other value is passed on as a drawable
        // resource id, so the type field carries the id in that case.
        switch (itemBean.getImageType()) {
            case 0:
                GlideImageLoaderUtils.getInstance().loadUrlImage(mContext, mImageView, itemBean.getImageUrl());
                break;
            case 1:
                GlideImageLoaderUtils.getInstance().loadFileImage(mContext, mImageView, new File(itemBean.getImageUrl()));
                break;
            default:
                GlideImageLoaderUtils.getInstance().loadResIdImage(mContext, mImageView, itemBean.getImageType());
                break;
        }
    }

}
