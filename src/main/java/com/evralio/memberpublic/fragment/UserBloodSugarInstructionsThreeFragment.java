/*
 * Shows the third page of the blood sugar measurement guide as a fixed layout: the setup hooks
 * from BaseMemberFragment do nothing, and getLayoutId alone picks what gets inflated.
 */
package com.evralio.memberpublic.fragment;

import android.os.Bundle;

import com.evralio.memberpublic.R;

/**
 * 血糖测量方法第三页：读取并记录结果
 */
public class UserBloodSugarInstructionsThreeFragment extends BaseMemberFragment {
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
        return R.layout.user_blood_sugar_instructions_three_fragment;
    }
}
