/*
 * Shows the second page of the blood sugar measurement guide as a fixed layout: all
 * BaseMemberFragment setup hooks are empty, and only getLayoutId decides the inflated view.
 */
package com.evralio.memberpublic.fragment;

import android.os.Bundle;

import com.evralio.memberpublic.R;

/**
 * 血糖测量方法第二页：采血
 */
public class UserBloodSugarInstructionsTwoFragment extends BaseMemberFragment {
    @Override
    public void initViewFromXML(Bundle arg0) throws Exception {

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
        return R.layout.user_blood_sugar_instructions_two_fragment;
    }
}
