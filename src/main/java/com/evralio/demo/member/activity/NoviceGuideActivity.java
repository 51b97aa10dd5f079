/*
 * Shows a swipeable three-page introduction, each page a separate fragment in a ViewPager, and
 * records that the first-start guide has been seen.
 */
package com.evralio.demo.member.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evralio.core.adapter.BaseFragmentPagerAdapter;
import com.evralio.core.util.PreferenceHelper;
import com.evralio.demo.member.R;
import com.evralio.demo.member.fragment.StartShowFragmentOne;
import com.evralio.demo.member.fragment.StartShowFragmentThree;
import com.evralio.demo.member.fragment.StartShowFragmentTow;
import com.evralio.memberpublic.activity.BaseMemberActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手指导
 */

public class NoviceGuideActivity extends BaseMemberActivity {

    private ViewPager mViewPager = null;

    @Override
    protected int getLayoutId() {
        return R.layout.novice_guide_activity;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        // FIRSTSTART is cleared as soon as the view is built, before any page is viewed, so
        // leaving the guide early still counts as having seen it.
        PreferenceHelper.getInstance(this).putBoolean("FIRSTSTART", false);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        List<Fragment> mData = new ArrayList<>();
        // Pages appear in the order they are added to mData: One, Tow, Three.
        mData.add(new StartShowFragmentOne());
        mData.add(new StartShowFragmentTow());
        mData.add(new StartShowFragmentThree());
        mViewPager.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(), mData));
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
}
