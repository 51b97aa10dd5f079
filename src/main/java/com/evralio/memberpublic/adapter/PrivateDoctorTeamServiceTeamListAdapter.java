/*
 * Shows a list of image URLs (mData) as thumbnails. Tapping one opens
 * ShowPrivateDoctorTeamServiceDetailActivity with a "url" extra taken from contentImageList at the
 * same position. The two lists are paired by index, so contentImageList must have an entry for
 * every position in mData.
 */
package com.evralio.memberpublic.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evralio.core.adapter.BaseRecyclerListAdapter;
import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.activity.ShowPrivateDoctorTeamServiceDetailActivity;

import java.util.List;

public class PrivateDoctorTeamServiceTeamListAdapter extends BaseRecyclerListAdapter<String> {

    /**
     * Assigned only by the four-argument constructor; with the three-argument one it stays null,
     * so that constructor suits only lists whose images are never tapped.
     */
    private List<String> contentImageList;

    public PrivateDoctorTeamServiceTeamListAdapter(Context mContext, int layoutId, List<String> mData) {
        super(mContext, layoutId, mData);
    }

    public PrivateDoctorTeamServiceTeamListAdapter(Context mContext, int layoutId, List<String> mData,
                                                   List<String> contentImageList) {
        super(mContext, layoutId, mData);
        this.contentImageList = contentImageList;
    }

    @Override
    public void getView(RecyclerViewHoler holer, String s, final int position) throws Exception {
        ImageView img_show_image = holer.getView(R.id.img_show_image);
        GlideImageLoaderUtils.getInstance().loadUrlImage(mContext, img_show_image, s);
        img_show_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // position is the index captured when the row was bound, and it selects the entry
                // shown in the detail screen; this can differ from the thumbnail URL s.
                bundle.putString("url", contentImageList.get(position));
                Intent intent = new Intent(mContext, ShowPrivateDoctorTeamServiceDetailActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }
}
