/*
 * Pages a list of ImageArrayModel items, building one full-size ImageView per page when the pager
 * asks and removing it again in destroyItem. The page view itself serves as the page key:
 * instantiateItem returns it, and isViewFromObject compares by identity. Each image URL goes to
 * the shared Glide loader. A tap runs openArticle, which starts CyclopediaArticleActivity with the
 * item's fields as extras. The list is kept by reference rather than copied, so later edits to it
 * change what the pager reads.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.memberpublic.activity.CyclopediaArticleActivity;
import com.evralio.memberpublic.bean.ImageArrayModel;

import java.util.List;

/**
 * 轮播图的适配器，每张图一页，点击打开对应的文章
 */
public class SlideShowViewAdapter extends PagerAdapter {

    private Context mContext = null;
    private List<ImageArrayModel> mData = null;

    public SlideShowViewAdapter(Context context, List<ImageArrayModel> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the adapter can be set before data arrives.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds only because instantiateItem returns the ImageView itself, making the key and
        // the page view the same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(mContext);
        // FIT_XY stretches the image to fill the page and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        GlideImageLoaderUtils.getInstance().loadUrlImage(mContext, imageView, mData.get(position).getImgURL());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed when the page is built, so the tap reads whatever item sits at
                // that index in the shared list at click time.
                openArticle(mData.get(position));
            }
        });
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 打开轮播图对应的文章，没有跳转地址的图片不响应点击
     */
    private void openArticle(ImageArrayModel model) {
        // A null or empty link makes the tap do nothing.
        if (TextUtils.isEmpty(model.getHrefURL())) {
            return;
        }
        Intent intent = new Intent(mContext, CyclopediaArticleActivity.class);
        intent.putExtra("url", model.getHrefURL());
        intent.putExtra("title", model.getTitle());
        intent.putExtra("content", model.getPartcontent());
        intent.putExtra("titleImage", model.getTitleimg());
        // CyclopediaArticleActivity reads objectID with getLong.
        long objectID = 0;
        try {
            // A null or non-numeric ID throws and is caught, which leaves objectID at 0. For
            // example, "42" gives 42L and "abc" gives 0L.
            objectID = Long.parseLong(model.getObjectID());
        } catch (Exception e) {
        }
        intent.putExtra("objectID", objectID);
        // Every launch from this adapter carries the fixed tag "slideShowView".
        intent.putExtra("fromTag", "slideShowView");
        mContext.startActivity(intent);
    }
}
