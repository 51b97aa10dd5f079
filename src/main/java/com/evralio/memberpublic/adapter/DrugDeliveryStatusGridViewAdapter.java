/*
 * Shows delivery status photos as square tiles in a three-column grid. Each data string is turned
 * into an image URL sized to the tile before loading. The tile size is computed once from the
 * display width.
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
import com.evralio.memberpublic.util.DownloadImageUtils;

import java.util.List;

public class DrugDeliveryStatusGridViewAdapter extends BaseListAdapter<String>{
    /**
     * Tile side in pixels, used both for the layout size and the requested image size.
     */
    private int viewWidth = 0;
    public DrugDeliveryStatusGridViewAdapter(Context context, List<String> mData, int layoutId) {
        super(context, mData, layoutId);
        // The display width minus 70dp, split into three columns with integer division. For
        // example, 1080px minus 210px gives 870 / 3 = 290.
        viewWidth=(BaseMemberApplication.getInstance().getDiaplayWidth()-DensityUtils.dp2px(mContext,70))/3;
    }

    @Override
    public void getViews(ViewHolder viewHolder, String bean, int position) throws Exception {
        ImageView mImageView = (ImageView) viewHolder.getView(R.id.mImageView);
        // The cast requires the ImageView's parent to be a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
        lp.width = viewWidth;
        lp.height = viewWidth;
        mImageView.setLayoutParams(lp);
        // The requested image size matches the tile, so DownloadImageUtils builds a URL for a
        // 290x290 image in the example above.
        GlideImageLoaderUtils.getInstance().loadUrlImage(mContext, mImageView, DownloadImageUtils.getImageUrl(mData.get(position), viewWidth, viewWidth));
    }
}
