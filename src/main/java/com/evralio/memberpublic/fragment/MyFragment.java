/*
 * Drives the member's personal page. It binds the page's rows, routes each tap to a screen, a
 * dialog or login, and keeps the user name and avatar current. onResume shows the stored real name
 * and loads the avatar from a URL built from the app id, a time-based key and the user token;
 * index tells the first resume from later ones. Tapping the avatar or the favourites row first
 * checks the stored token, and without one it opens the login activity and finishes the host.
 * onActivityResult passes results to the QQ SDK listener, reloads the avatar after the details
 * screen, and returns to login after settings.
 */
package com.evralio.memberpublic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralio.core.logger.MLog;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.activity.BeforePrivateDoctorActivity;
import com.evralio.memberpublic.activity.FinanceDetailActivity;
import com.evralio.memberpublic.activity.InspectionReportListActivity;
import com.evralio.memberpublic.activity.MyCollectActivity;
import com.evralio.memberpublic.activity.MyDetailActivity;
import com.evralio.memberpublic.activity.MyServiceActivity;
import com.evralio.memberpublic.activity.SettingActivity;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.share.ShareContent;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.widget.ContactCustomerServiceDialog;
import com.evralio.memberpublic.widget.ShareDialog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class MyFragment extends BaseMemberFragment {
    @Override
    public void initViewFromXML(Bundle arg0) throws Exception {
        // initListener dereferences every clickable field bound here, so this method must have run
        // before initListener is called.
        rl_my_service = (RelativeLayout) F(R.id.rl_my_service);
        rl_my_before_private_doctor = (RelativeLayout) F(R.id.rl_my_before_private_doctor);
        rl_my_service_call = (RelativeLayout) F(R.id.rl_my_service_call);
        tv_user_name = (TextView) F(R.id.tv_user_name);
        civ_doctor_head = (ImageView) F(R.id.civ_doctor_head);
        //检查报告
        rl_my_examine_report = (RelativeLayout) F(R.id.rl_my_examine_report);
        rl_my_finance_detail = (RelativeLayout) F(R.id.rl_my_finance_detail);
        rl_my_collect = (RelativeLayout) F(R.id.rl_my_collect);
        rl_img_recommend_friend = (RelativeLayout) F(R.id.rl_img_recommend_friend);
        rl_my_setting = (RelativeLayout) F(R.id.rl_my_setting);
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        // The fragment itself is the listener for all nine clickable views; tv_user_name is only
        // displayed and gets no listener.
        rl_img_recommend_friend.setOnClickListener(this);
        rl_my_service.setOnClickListener(this);
        rl_my_before_private_doctor.setOnClickListener(this);
        rl_my_service_call.setOnClickListener(this);
        civ_doctor_head.setOnClickListener(this);
        rl_my_examine_report.setOnClickListener(this);
        rl_my_finance_detail.setOnClickListener(this);
        rl_my_collect.setOnClickListener(this);
        rl_my_setting.setOnClickListener(this);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            // The share dialog is filled from the ShareContent singleton: one thumbnail URL
            // wrapped in a single-element list, then title, description and link. iUiListener
            // receives the QQ outcome.
            if (v.getId() == R.id.rl_img_recommend_friend) {
                ShareDialog shareDialog = new ShareDialog();
                ArrayList<String> thumbImageUrl = new ArrayList<>();
                thumbImageUrl.add(ShareContent.getInstance().getShareImageUrl());
                shareDialog.setThumbImageUrl(thumbImageUrl);
                shareDialog.setTitle(ShareContent.getInstance().getShareTitle());
                shareDialog.setDescription(ShareContent.getInstance().getShareContent());
                shareDialog.setUrl(ShareContent.getInstance().getShareUrl());
                shareDialog.setiUiListener(iUiListener);
                shareDialog.show(getChildFragmentManager(),"shareDialog");
            } else if (v.getId() == R.id.rl_my_service) {
                //我的服务
                Intent intent = new Intent(getActivity(), MyServiceActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.rl_my_before_private_doctor) {
                //我的医生们
                Intent intent = new Intent(getActivity(), BeforePrivateDoctorActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.rl_my_service_call) {
                //联系客服
                ContactCustomerServiceDialog contactCustomerServiceDialog = new ContactCustomerServiceDialog();
                contactCustomerServiceDialog.show(getChildFragmentManager(),"contactCustomerServiceDialog");
            } else if (v.getId() == R.id.civ_doctor_head) {
                // A token counts as missing when TextUtils.isEmpty is true for it (null or "") or
                // when it is the literal text "null". In any of these cases the user is treated as
                // logged out.
                boolean isLogin = true;
                if (TextUtils.isEmpty(UserInfo.getInstance().getToken()) ||
                        "null".equals(UserInfo.getInstance().getToken())) {
                    isLogin = false;
                }

                // When logged out, the login class is resolved by name under the running app's
                // package. If no such class exists, Class.forName throws, the catch below passes
                // the exception to exception(e), and nothing is launched.
                if (isLogin) {
                    //我的详情
                    Intent intent = new Intent(getActivity(), MyDetailActivity.class);
                    // The literal 1001 equals FROM_MY_FRAGMENT_HEAD, so when this screen returns,
                    // onActivityResult calls getData to reload the name and avatar.
                    startActivityForResult(intent, 1001);
                } else {
                    //转向登录
                    Intent intent = new Intent(getActivity(),
                            Class.forName(getActivity().getPackageName() + ".activity.LoginActivity"));
                    startActivity(intent);
                    finishActivity();
                }
            } else if (v.getId() == R.id.rl_my_examine_report) {
                //检查报告
                Intent intent = new Intent(getActivity(), InspectionReportListActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.rl_my_finance_detail) {
                //收支详情
                Intent intent = new Intent(getActivity(), FinanceDetailActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.rl_my_collect) {
                //收藏关注
                boolean isLogin = true;
                // This is the same token test as in the avatar branch; only the logged-in path
                // opens favourites.
                if (TextUtils.isEmpty(UserInfo.getInstance().getToken()) ||
                        "null".equals(UserInfo.getInstance().getToken())) {
                    isLogin = false;
                }

                if (isLogin) {
                    //我的收藏
                    Intent intent = new Intent(getActivity(), MyCollectActivity.class);
                    startActivity(intent);
                } else {
                    //转向登录
                    Intent intent = new Intent(getActivity(),
                            Class.forName(getActivity().getPackageName() + ".activity.LoginActivity"));
                    startActivity(intent);
                    showToast("查看关注详情，请先登录");
                    finishActivity();
                }
            } else if (v.getId() == R.id.rl_my_setting) {
                //设置
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                // MY_FRAGMENT is the request code here. onActivityResult sends the user to login
                // only if this screen also returns MY_FRAGMENT as its result code.
                startActivityForResult(intent, MY_FRAGMENT);
            }
        } catch (Exception e) {
            // Any failure in a branch, including the by-name class lookup, ends here, and the tap
            // has no further effect.
            exception(e);
        }
    }

    private RelativeLayout rl_my_service;
    private RelativeLayout rl_my_before_private_doctor;
    private RelativeLayout rl_my_service_call;
    private TextView tv_user_name;
    private ImageView civ_doctor_head;

    private RelativeLayout rl_my_examine_report;
    private RelativeLayout rl_my_finance_detail;
    private RelativeLayout rl_my_collect;
    private RelativeLayout rl_img_recommend_friend;
    private RelativeLayout rl_my_setting;

    /**
     * Request code for the details screen. The launch above passes the literal 1001, which equals
     * this value.
     */
    private static final int FROM_MY_FRAGMENT_HEAD = 1001;

    /**
     * Serves both as the request code for settings and as the result code that, together with it,
     * triggers the return to login.
     */
    public static final int MY_FRAGMENT = 1002;

    @Override
    protected int getLayoutId() {
        return R.layout.fragement_my;
    }

    /**
     * Counts onResume calls. At 0 the first resume goes through getData; later resumes rebuild the
     * avatar URL inline. Both paths set the name.
     */
    private int index = 0;

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (index > 0) {
                // The URL is rebuilt on every resume. S comes from the secret key and the current
                // system time, and T from the current token, so a token that changed while the
                // page was away is used on the next resume.
                String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
                String url = HttpMethodPublicConstants.getRequestUrlFromMap("DOWNLOAD_USER_HEAD_10") + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + secretKey + "&T=" + UserInfo.getInstance().getToken();
                GlideImageLoaderUtils.getInstance().loadUrlImage(this, civ_doctor_head, url);
            } else {

                getData();
            }
            tv_user_name.setText(UserInfo.getInstance().getRealName());
        } catch (Exception e) {
            exception(e);
        }
        // Incremented even when loading threw, so after the first resume the inline branch is
        // always taken.
        index++;
    }

    /**
     * Shared by the first resume and the return from the details screen. It throws to the caller,
     * whose catch passes the exception to exception(e).
     */
    private void getData() throws Exception {
        tv_user_name.setText(UserInfo.getInstance().getRealName());
        String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
        String url = HttpMethodPublicConstants.getRequestUrlFromMap("DOWNLOAD_USER_HEAD_10") + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + secretKey + "&T=" + UserInfo.getInstance().getToken();
        GlideImageLoaderUtils.getInstance().loadUrlImage(this, civ_doctor_head, url);
    }


    /**
     * Only logs the QQ share outcome. It is handed both to the share dialog and to
     * Tencent.onActivityResultData.
     */
    private IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            MLog.e("shareDebug", "QQ分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            MLog.e("shareDebug", "QQ分享错误：" + uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            MLog.e("shareDebug", "QQ分享 撤销");
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            /** 通过requestCode变量判断处理哪个分享结果 */
            Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);

            // Checked regardless of resultCode, so the avatar is reloaded even when the details
            // screen returns without setting a result.
            if (requestCode == FROM_MY_FRAGMENT_HEAD) {
                getData();
            }

            // Both codes must equal MY_FRAGMENT (1002); any other settings result leaves the page
            // as it is.
            if (requestCode == MY_FRAGMENT && resultCode == MY_FRAGMENT) {
                Intent intent = new Intent(getActivity(),
                        Class.forName(getActivity().getPackageName() + ".activity.LoginActivity"));
                startActivity(intent);
                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }
}
