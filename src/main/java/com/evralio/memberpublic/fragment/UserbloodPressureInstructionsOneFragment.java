/*
 * Shows the first page of the blood pressure measurement guide as a fixed layout: every
 * BaseMemberFragment setup hook is empty, and only getLayoutId supplies the view to inflate.
 */
package com.evralio.memberpublic.fragment;

import android.os.Bundle;

import com.evralio.memberpublic.R;

/**
 * 血压测量方法第一页：测量前的准备
 */
public class UserbloodPressureInstructionsOneFragment extends BaseMemberFragment {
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
        return R.layout.user_blood_pressure_instructions_one_fragment;
    }
}
