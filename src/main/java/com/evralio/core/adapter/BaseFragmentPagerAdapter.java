/*
 * Pages a ViewPager through a list of Fragments held by reference; after changing that list, the
 * caller must call notifyDataSetChanged.
 */
package com.evralio.core.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器，页面即传入的 Fragment 列表
 */
public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mData = null;

    public BaseFragmentPagerAdapter(FragmentManager fm, List<Fragment> data) {
        super(fm);
        this.mData = data;
    }

    @Override
    public Fragment getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so getItem is never asked for a position.
        return mData == null ? 0 : mData.size();
    }
}
