/*
 * Shows the second page of the blood pressure measurement guide as a fixed layout: the
 * BaseMemberFragment setup hooks do nothing, and getLayoutId alone chooses the inflated view.
 */
package com.evralio.memberpublic.fragment;

import android.os.Bundle;

import com.evralio.memberpublic.R;

/**
 * 血压测量方法第二页：袖带的佩戴与测量姿势
 */
public class UserbloodPressureInstructionsTwoFragment extends BaseMemberFragment {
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
        return R.layout.user_blood_pressure_instructions_two_fragment;
    }
}
