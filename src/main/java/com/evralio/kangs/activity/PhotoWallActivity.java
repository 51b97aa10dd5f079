/*
 * Full-screen pager that shows the string list passed as the "mData" extra, one page per item,
 * through PhotoWallPageAdapter. The starting page comes from the "position" extra, which defaults
 * to 0, and is applied only when the list is non-empty. The remaining lifecycle hooks are empty.
 */
package com.evralio.kangs.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.evralio.kangs.R;
import com.evralio.kangscore.adapter.PhotoWallPageAdapter;

import java.util.ArrayList;

public class PhotoWallActivity extends BaseKangsActivity{

    private ViewPager mViewPager = null;

    private ArrayList<String> mData = null;

    private PhotoWallPageAdapter mAdapter = null;

    @Override
    protected int getLayoutId() {
        return R.layout.photo_wall_activity;
    }

    @Override
    protected int getTitleId() {
        // Returns 0 rather than a title layout id.
        return 0;
    }

    @Override
    public void initViewFromXML(Bundle arg0) throws Exception {
        mData = getIntent().getStringArrayListExtra("mData");
        mViewPager = F(R.id.mViewPager);
        mAdapter = new PhotoWallPageAdapter(this, mData);
        mViewPager.setAdapter(mAdapter);
        if (mData != null && !mData.isEmpty()) {
            int position = getIntent().getIntExtra("position", 0);
            mViewPager.setCurrentItem(position);
        }
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {

    }

    @Override
    protected void userDownLine() {

    }
}
