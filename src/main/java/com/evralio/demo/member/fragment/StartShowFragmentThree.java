/*
 * Reuses all of StartShowFragmentFou's behaviour and changes only the layout it inflates.
 */
package com.evralio.demo.member.fragment;

import com.evralio.demo.member.R;

/**
 * 新手指导最后一页：页面内容之外与 StartShowFragmentFou 相同，已登录进入主页，否则进入登录页
 */
public class StartShowFragmentThree extends StartShowFragmentFou {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_start_show_three;
    }
}
