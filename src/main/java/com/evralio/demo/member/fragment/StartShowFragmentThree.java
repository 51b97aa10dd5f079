package com.evralio.demo.member.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evralio.demo.member.R;
import com.evralio.demo.member.activity.LoginActivity;
import com.evralio.memberpublic.activity.MainActivity;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.fragment.BaseMemberFragment;

/**
 * 新手指导最后一页：已登录进入主页，否则进入登录页
 */
public class StartShowFragmentThree extends BaseMemberFragment {
    private TextView tv_start_main;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_start_show_three;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        tv_start_main = (TextView) F(R.id.tv_start_main);
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        tv_start_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(UserInfo.getInstance().getToken()) && !"null".equals(UserInfo.getInstance().getToken())) {//已登录
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                finishActivity();
            }
        });
    }
}
