/*
 * Presents blood-sugar measuring instructions as four swipeable pages in a ViewPager, one fragment
 * per page. The fragments are created in display order and passed to BaseFragmentPagerAdapter
 * along with the support fragment manager. The screen loads no data and registers no listeners.
 */
package com.evralio.memberpublic.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evralio.core.adapter.BaseFragmentPagerAdapter;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.fragment.UserBloodSugarInstructionsFourFragment;
import com.evralio.memberpublic.fragment.UserBloodSugarInstructionsOneFragment;
import com.evralio.memberpublic.fragment.UserBloodSugarInstructionsThreeFragment;
import com.evralio.memberpublic.fragment.UserBloodSugarInstructionsTwoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 血糖测量方法
 */
public class UserBloodSugarInstructionsActivity extends BaseMemberActivity {
    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        ViewPager mViewPager = F(R.id.mViewPager);
        // The order of this list is the page order: the first fragment added is the first page
        // shown, and the fourth is the last.
        List<Fragment> mData = new ArrayList<>();
        //添加四个页面
        //第一个页面
        mData.add(new UserBloodSugarInstructionsOneFragment());
        mData.add(new UserBloodSugarInstructionsTwoFragment());
        mData.add(new UserBloodSugarInstructionsThreeFragment());
        mData.add(new UserBloodSugarInstructionsFourFragment());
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
        return R.layout.user_blood_sugar_instructions_activity;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }
}
