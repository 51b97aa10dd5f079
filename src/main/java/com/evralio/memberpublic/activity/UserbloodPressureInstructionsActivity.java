/*
 * Presents blood-pressure measuring instructions as three swipeable pages in a ViewPager, one
 * fragment per page. They are built in display order and passed with the support fragment manager
 * to BaseFragmentPagerAdapter. Nothing else is loaded or listened for.
 */
package com.evralio.memberpublic.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evralio.core.adapter.BaseFragmentPagerAdapter;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.fragment.UserbloodPressureInstructionsOneFragment;
import com.evralio.memberpublic.fragment.UserbloodPressureInstructionsThreeFragment;
import com.evralio.memberpublic.fragment.UserbloodPressureInstructionsTwoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 血压测量方法
 */
public class UserbloodPressureInstructionsActivity extends BaseMemberActivity {
    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        ViewPager mViewPager = F(R.id.mViewPager);
        // Pages appear in the order they are added here, from One through Three.
        List<Fragment> mData = new ArrayList<>();
        //添加三个页面
        //第一个页面
        mData.add(new UserbloodPressureInstructionsOneFragment());
        mData.add(new UserbloodPressureInstructionsTwoFragment());
        mData.add(new UserbloodPressureInstructionsThreeFragment());
        // The support fragment manager is passed because the pages are support-library Fragment
        // instances.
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

    @Override
    protected int getLayoutId() {
        return R.layout.user_blood_pressure_instructions_activity;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }
}
