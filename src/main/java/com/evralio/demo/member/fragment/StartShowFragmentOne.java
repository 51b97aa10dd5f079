/*
 * First guide page. It only supplies its layout, and every setup hook from BaseMemberFragment is
 * left empty, so the page shows static content.
 */
package com.evralio.demo.member.fragment;

import android.os.Bundle;

import com.evralio.demo.member.R;
import com.evralio.memberpublic.fragment.BaseMemberFragment;

/**
 * 新手指导第一页
 */
public class StartShowFragmentOne extends BaseMemberFragment {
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
        return R.layout.fragment_start_show_one;
    }
}
