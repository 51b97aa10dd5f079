/*
 * Settings screen that shows the installed version name and shows the logout button only while a
 * login token is held. It sends clicks on each row to change-password, user-agreement,
 * phone-change or version-check handling. Logout and the version check are network requests sent
 * through the two providers with the string tags "exitLogin" and "getNewVersion", and their
 * replies are dispatched by those same tags in handleActionSuccess and handleActionError. A server
 * serial above the local one opens an update dialog whose confirm button opens a download link
 * only on Wi-Fi. A successful password change returns result code 1002 and closes the screen.
 */
package com.evralio.memberpublic.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralio.core.util.JsonUtils;
import com.evralio.core.util.NetUtils;
import com.evralio.memberpublic.BaseMemberApplication;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.memberHttpProvider.HomeProvider;
import com.evralio.memberpublic.memberHttpProvider.UserProvider;
import com.evralio.memberpublic.util.HttpUtils;

public class SettingActivity extends BaseMemberActivity {

    /**
     * Shown only when a usable token exists, decided once in initViewFromXML.
     */
    private TextView btn_out_account;

    private RelativeLayout rl_setting_activity_change_password;// 密码修改

    private RelativeLayout rl_setting_activity_user_agreement;// 用户使用协议

    private RelativeLayout rl_setting_activity_version_updating;// 版本更新

    private TextView tv_setting_activity_version_show;// 版本显示

    /**
     * Request code for ChangePasswordActivity, matched in onActivityResult.
     */
    private static final int CHANGE_PASSWORD = 100;

    /**
     * Request code checked in onActivityResult to show an install-complete toast.
     */
    private static final int INSTALL_APK_REQEUST = 2;

    /**
     * Kept as a field so the update dialog's button listeners can dismiss it; each call to
     * showDialog replaces it.
     */
    private AlertDialog dialog = null;

    private HomeProvider homeProvider = null;

    private UserProvider userProvider = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected int getTitleId() {
        return R.layout.layout_activity_title;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        // The tags passed with these providers' calls are the same strings that
        // handleActionSuccess and handleActionError compare against.
        userProvider = new UserProvider(this, this);
        homeProvider = new HomeProvider(this, this);
        TextView title = (TextView) F(R.id.tv_title_text);
        title.setText(getResources().getString(R.string.setting_activity_title_text));
        btn_out_account = (TextView) findViewById(R.id.btn_out_account);

        rl_setting_activity_change_password = (RelativeLayout) findViewById(R.id.rl_setting_activity_change_password);

        rl_setting_activity_user_agreement = (RelativeLayout) findViewById(R.id.rl_setting_activity_user_agreement);

        rl_setting_activity_version_updating = (RelativeLayout) findViewById(R.id.rl_setting_activity_version_updating);

        tv_setting_activity_version_show = (TextView) findViewById(R.id.tv_setting_activity_version_show);

        // getPackageInfo can throw NameNotFoundException, which propagates out through the
        // method's throws clause.
        String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

        tv_setting_activity_version_show.setText("当前版本 " + versionName);

        // A token counts as absent when it is empty or is the literal text "null". onButtonClick
        // repeats the same test at click time.
        if (TextUtils.isEmpty(UserInfo.getInstance().getToken()) || "null".equals(UserInfo.getInstance().getToken())) {
            btn_out_account.setVisibility(View.GONE);
        } else {
            btn_out_account.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void initData() throws Exception {
    }

    @Override
    public void fillView() throws Exception {
    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        btn_out_account.setOnClickListener(this);
        rl_setting_activity_change_password.setOnClickListener(this);
        rl_setting_activity_user_agreement.setOnClickListener(this);
        rl_setting_activity_version_updating.setOnClickListener(this);
        // The phone-change row has no field; it is looked up only to attach this listener.
        findViewById(R.id.modifyPhoneLayout).setOnClickListener(this);
    }

    @Override
    protected void onButtonClick(View v) {
        // The base handler runs first, then dispatch by view id. Any exception from a branch goes
        // to exception(e) instead of escaping the click.
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            } else if (v.getId() == R.id.btn_out_account) {
                // The token is checked again here because it may have changed since the button's
                // visibility was set. Logging out needs confirmation, and the null negative
                // listener only closes the dialog.
                if (!TextUtils.isEmpty(UserInfo.getInstance().getToken()) && !"null".equals(UserInfo.getInstance().getToken())) {
                    new AlertDialog.Builder(this)
                            .setTitle("提示")//设置标题
                            .setMessage("确定退出登录?")    //设置内容
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() { // 设置确定按钮

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        logout();
                                    } catch (Exception e) {
                                        exception(e);
                                    }
                                }
                            })
                            .create()   //创建AlertDialog
                            .show();    //显示对话框
                } else {
                    // With no token, the screen closes with result code 1002, the same code used
                    // after a successful password change.
                    setResult(1002);
                    finishActivity();
                }
            } else if (v.getId() == R.id.rl_setting_activity_change_password) {
                Intent intent = new Intent(SettingActivity.this, ChangePasswordActivity.class);
                // Its RESULT_OK reply is handled under CHANGE_PASSWORD in onActivityResult.
                startActivityForResult(intent, CHANGE_PASSWORD);
            } else if (v.getId() == R.id.rl_setting_activity_user_agreement) {
                Intent intent = new Intent(SettingActivity.this, UserAgreementActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.rl_setting_activity_version_updating) {
                getNewVersion();
            } else if (v.getId() == R.id.modifyPhoneLayout) {
                Intent intent = new Intent(SettingActivity.this, ModifyPhoneActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            exception(e);
        }
    }


    /**
     * The loading dialog and the request share the tag "exitLogin", so the reply is routed by that
     * tag to hasErrorRelogin or to the error handling.
     */
    protected void logout() throws Exception {
        showLoadingDialog("exitLogin");
        userProvider.exitLogin("exitLogin");
    }

    private void getNewVersion() throws Exception {
        // The request carries two parameters: "S", which HttpUtils.encryption builds from the
        // secret key and the current system time, and "A", the app id.
        String s = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
        ArrayMap<String, Object> map = new ArrayMap<String, Object>();
        map.put("S", s);
        map.put("A", HttpMethodPublicConstants.getAppId());
        homeProvider.getNewVersion("getNewVersion", map);
    }

    /**
     * Builds the update prompt from the server's version and update note, prefixed with the
     * application name.
     */
    protected void showDialog(String description, final String version) {
        dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is replaced, and the views below are found
        // only after the custom layout is set.
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_versions_update);
        TextView tvText = (TextView) dialog.findViewById(R.id.tv_versions_update_text_one);
        tvText.setText(BaseMemberApplication.getInstance().getAppName() + "发布最新版 " + version + " 啦!\n" + description);
        dialog.findViewById(R.id.rl_no_update).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.rl_ok_update).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The download runs only on Wi-Fi; otherwise a toast asks the user to switch. The
                // dialog is dismissed in both cases.
                if (!NetUtils.isWifiConnected(SettingActivity.this)) {
                    showToast("由于安装包比较大，请在WiFi环境下更新。");
                } else {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // System.nanoTime() is added as a query string, so each request uses a
                    // different URL.
                    Uri content_url = Uri.parse("https://www.app-vendor.example/download/app/KsCloudHospitalPatient.encrypted_signed_Aligned.apk?" + System.nanoTime());
                    intent.setData(content_url);
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are acted on; a cancelled child screen changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case CHANGE_PASSWORD:
                    // After a password change, the caller gets result code 1002 and this screen
                    // closes.
                    setResult(1002);
                    finishActivity();
                    break;
                case INSTALL_APK_REQEUST:
                    showToast("安装完成");
                default:
                    break;
            }
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if (httpTag.equals("exitLogin")) {
                hasErrorRelogin();
            } else if ("getNewVersion".equals(httpTag)) {
                // A null reply, the text "null" or an empty body is treated as "no newer version",
                // and the label shows the current version.
                if (object != null && !"null".equals(object.toString()) && !TextUtils.isEmpty(object.toString())) {
                    // Long.valueOf throws NumberFormatException on a missing or non-numeric
                    // serial, and the outer catch hands that to exception(e). Example: a server
                    // serial of 12 against a local 11 opens the dialog, while 11 against 11 shows
                    // the up-to-date label.
                    long currentSerial = Long.valueOf(JsonUtils.getFiledData(object.toString(), "serial"));
                    if (currentSerial > HttpMethodPublicConstants.getSerial()) {
                        showDialog(JsonUtils.getFiledData(object.toString(), "updateNote"), JsonUtils.getFiledData(object.toString(), "version"));
                    } else {
                        String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        tv_setting_activity_version_show.setText("当前为最新版本 " + versionName);
                    }
                } else {
                    String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    tv_setting_activity_version_show.setText("当前为最新版本 " + versionName);
                }
            }
        } catch (Exception e) {
            exception(e);
        }

    }

    @Override
    public void handleActionError(String httpTag, Object object) {
        if (httpTag.equals("exitLogin")) {
            // The error body is parsed as JSON for its "code" field.
            String code = JsonUtils.getFiledData(object.toString(), "code");
            // Codes 99009 and 59001 end in hasErrorRelogin, the same step as a successful logout.
            // Any other code shows a toast containing the raw response.
            if ("99009".equals(code) || "59001".equals(code)) {
                try {
                    hasErrorRelogin();
                } catch (Exception e) {
                    exception(e);
                }

            } else {
                showToast("服务器数据存在异常，请稍后再试:" + object.toString());
            }
        } else {
            // Errors for every other tag, including getNewVersion, fall back to the base class
            // handling.
            super.handleActionError(httpTag, object);
        }
    }

}
