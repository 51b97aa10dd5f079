/*
 * Feeds a ViewPager with one ImageView per entry in the supplied list of image addresses. Each
 * ImageView is loaded through Glide when its page is created and removed from the container when
 * the pager destroys that page. The page object is the ImageView itself, which is why
 * isViewFromObject compares by identity.
 */
package com.evralio.kangscore.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * 图片墙：每页一张全屏图片，图片地址来自传入的列表
 */
public class PhotoWallPageAdapter extends PagerAdapter {

    private Context mContext = null;
    private List<String> mData = null;

    public PhotoWallPageAdapter(Context context, List<String> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of throwing. The list is stored by reference, so
        // later edits to it count only after notifyDataSetChanged.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 整张图片完整显示，不裁剪
        Glide.with(mContext).load(mData.get(position)).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .fitCenter().dontAnimate().into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
