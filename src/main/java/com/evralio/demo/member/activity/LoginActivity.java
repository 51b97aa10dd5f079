/*
 * Presents the phone-and-password login form, prefilled with the last account saved in the
 * "PatientSetting" preferences, and links to registration and password recovery. The login button
 * checks the network and validates both fields. It then sends the credentials through
 * LoginRegisterProvider under the tag "login", with parameters that HttpUtils.encryption produces
 * from the secret key, the current time and the credential JSON. Responses come back to
 * handleActionSuccess, handleActionError and handleActionFinish, which branch on that tag. A
 * successful login, or an error whose body carries code "99006", runs loginSuccess, which stores
 * the account and user profile and then sends device details under "uploadPhoneMessage".
 */
package com.evralio.demo.member.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.JsonUtils;
import com.evralio.core.util.NetUtils;
import com.evralio.demo.member.R;
import com.evralio.demo.member.memberHttpProvider.LoginRegisterProvider;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.activity.BaseMemberActivity;
import com.evralio.memberpublic.activity.FindPasswordActivity;
import com.evralio.memberpublic.activity.MainActivity;
import com.evralio.memberpublic.activity.RegisterActivity;
import com.evralio.memberpublic.bean.UserBean;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.memberHttpProvider.MemberAppProvider;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.util.InputContentUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录界面（注册账号，忘记密码，登录）
 *
 */

public class LoginActivity extends BaseMemberActivity {

    private TextView tv_forget_password;

    private TextView tv_register_account;

    private RelativeLayout rl_login_start;
    /**
     * Both providers are built in initViewFromXML with this activity for both arguments. Each
     * request carries a tag string that the handleAction methods below compare against.
     */
    private LoginRegisterProvider loginRegisterProvider = null;
    private MemberAppProvider memberAppProvider = null;

    private EditText et_input_account_number;
    private EditText et_input_password;
    private ImageView iv_show_password_content;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        this.loginRegisterProvider = new LoginRegisterProvider(this, this);
        this.memberAppProvider = new MemberAppProvider(this, this);
        this.rl_login_start = (RelativeLayout) this.findViewById(R.id.rl_login_start);
        this.tv_register_account = (TextView) this.findViewById(R.id.tv_register_account);
        this.tv_forget_password = (TextView) this.findViewById(R.id.tv_forget_password);
        this.et_input_account_number = (EditText) this.findViewById(R.id.et_input_account_number);
        this.et_input_password = (EditText) this.findViewById(R.id.et_input_password);
        this.iv_show_password_content = (ImageView) this.findViewById(R.id.iv_show_password_content);

        // 赋默认值
        SharedPreferences settings = getSharedPreferences("PatientSetting", Context.MODE_PRIVATE);
        // The empty default leaves the field blank until loginSuccess has written ACCOUNT. After
        // that, later launches show the last account that logged in.
        String number = settings.getString("ACCOUNT", "");
        et_input_account_number.setText(number);
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        this.rl_login_start.setOnClickListener(this);
        this.tv_register_account.setOnClickListener(this);
        this.tv_forget_password.setOnClickListener(this);
        this.iv_show_password_content.setOnClickListener(this);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            switch (v.getId()) {
                case R.id.rl_back:
                    // The back control opens MainActivity and closes this screen, rather than only
                    // finishing.
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finishActivity();
                    break;
                case R.id.iv_show_password_content:
                    // The check is exact equality with TYPE_CLASS_TEXT, so only a field set to
                    // plain visible text gets masked. Any other value, including TYPE_CLASS_TEXT
                    // combined with a variation flag, falls to the else branch and becomes
                    // visible.
                    if (et_input_password.getInputType() == InputType.TYPE_CLASS_TEXT) {
                        et_input_password.setInputType(
                                InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        // 将光标移到文本末尾
                        Selection.setSelection((Editable) et_input_password.getText(),
                                et_input_password.getText().toString().length());
                        // The icon is swapped together with the input type: ic_hide_password_login
                        // goes with the masked state and ic_show_password_login with plain text.
                        iv_show_password_content.setImageResource(R.drawable.ic_hide_password_login);

                    } else {
                        et_input_password.setInputType(InputType.TYPE_CLASS_TEXT);
                        // 将光标移到文本末尾
                        Selection.setSelection((Editable) et_input_password.getText(),
                                et_input_password.getText().toString().length());
                        iv_show_password_content.setImageResource(R.drawable.ic_show_password_login);
                    }
                    break;
                case R.id.rl_login_start:
                    // Without a connection the method returns before reading the fields, so no
                    // validation message or loading dialog appears.
                    if (!NetUtils.isNetworkConnected(this)) {
                        showToast(getResources().getString(R.string.notify_no_network));
                        return;
                    }


                    String phoneNumber = et_input_account_number.getText().toString();
                    String password = et_input_password.getText().toString();
                    // The checks run in order and stop at the first failure: a bad phone number is
                    // reported even when the password is also invalid. The request is built only
                    // when both checks pass.
                    if (!InputContentUtil.phoneNumberFiltration(phoneNumber)) {
                        showToast("请输入正确的手机号码");
                    } else if (!InputContentUtil.stringFiltration(password)) {
                        showToast("密码不能为空，由字母与数字组成，不包括特殊符号");
                    } else {
                        JSONObject json = new JSONObject();
                        json.put("tel", et_input_account_number.getText().toString());
                        json.put("password", et_input_password.getText().toString());

                        // The same time value feeds both HttpUtils.encryption calls below, for "S"
                        // and for "userInfo", so the two parameters are built from one timestamp.
                        String time = HttpUtils.getSystemTime();
                        ArrayMap<String, Object> params = new ArrayMap<>();
                        String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time);
                        params.put("S", secretKey);
                        params.put("A", HttpMethodPublicConstants.getAppId());
                        params.put("userInfo", HttpUtils.encryption(time, json.toString()));
                        showLoadingDialog("login");
                        loginRegisterProvider.login("login", params);
                    }
                    break;
                case R.id.tv_register_account:
                    // Registration and password recovery start on top of this screen without
                    // finishing it, so returning from them lands back on the login form.
                    Intent intent2 = new Intent(this, RegisterActivity.class);
                    startActivity(intent2);
                    break;

                case R.id.tv_forget_password:
                    Intent intent3 = new Intent(this, FindPasswordActivity.class);
                    startActivity(intent3);
                    break;
            }
        } catch (Exception e) {
            // Any exception from the branches, including a JSONException from json.put, goes to
            // exception() instead of leaving the click handler.
            exception(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected void onResume() {
        // This runs on every resume, so after returning from registration or recovery, focus moves
        // to the password field whenever the account field has text.
        super.onResume();
        // 账号为空时聚焦账号输入框，否则聚焦密码输入框
        if (TextUtils.isEmpty(et_input_account_number.getText().toString())) {
            et_input_account_number.setFocusable(true);
            et_input_account_number.setFocusable(true);
            et_input_account_number.setFocusableInTouchMode(true);
            et_input_account_number.requestFocus();
        } else {
            et_input_password.setFocusable(true);
            et_input_password.setFocusableInTouchMode(true);
            et_input_password.requestFocus();
        }


    }

    /**
     * A first press of Back (repeat count 0) hits the empty branch and returns true, so the key is
     * consumed and the activity stays open. Held-key repeats and every other key go to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }


    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        // The superclass runs first, and then the tag decides what follows. After login the phone
        // info upload starts; its finish, after success or failure, opens MainActivity.
        super.handleActionSuccess(httpTag, object);
        try {
            if ("login".equals(httpTag)) {
                loginSuccess(object.toString());
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * An error for "login" whose body has "code" equal to "99006" is handled like a success: its
     * "data" field goes to loginSuccess and the method returns before super.handleActionError
     * runs. Every other error, an empty body, or an exception thrown while parsing falls through
     * to the superclass.
     */
    @Override
    public void handleActionError(final String httpTag, final Object object) {
        try {
            if ("login".equals(httpTag)) {
                String oo = object.toString();
                if (!TextUtils.isEmpty(oo)) {
                    if (JsonUtils.getFiledData(oo.toString(), "code").equals("99006")) {
                        loginSuccess(JsonUtils.getFiledData(oo.toString(), "data"));
                        return;
                    }
                }
            }
        } catch (Exception e) {
            exception(e);
        }
        super.handleActionError(httpTag, object);

    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        // Finishing a "login" request does nothing here and skips the superclass; the next steps
        // are driven from the success and error handlers instead.
        if ("login".equals(httpTag)) {
        } else if ("uploadPhoneMessage".equals(httpTag)) {// 上传用户手机信息之后回调
            // The finish follows success and failure alike, so this is the one place MainActivity
            // opens. This branch calls finish() directly, not finishActivity().
            MLog.e("yyg", "请求  上传手机信息到服务器结束。");
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.handleActionFinish(httpTag, object);
        }
    }

    // 登录成功后保存相关信息
    private void loginSuccess(String result) throws Exception {
        // Gson maps the response JSON to UserBean. The account typed in the field, not a value
        // from the response, is what gets stored as ACCOUNT, as the user name and as tel.
        Gson gson = new Gson();
        UserBean bean = gson.fromJson(result, UserBean.class);
        SharedPreferences settings = getSharedPreferences("PatientSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("ACCOUNT", et_input_account_number.getText().toString());
        // commit() writes synchronously, so the account is saved before the profile is filled and
        // the upload starts.
        editor.commit();

        MLog.e("chatDebug", "保存用户信息到文件" + "      memberId:" + bean.getMemberID());
        // The setters are chained on the singleton to fill it in one statement; nothing is
        // persisted until commit is called below.
        UserInfo.getInstance().setToken(bean.getToken())
                .setUserName(et_input_account_number.getText().toString())
                .setMemberID(bean.getMemberID())
                .setUserID(bean.getUserID())
                .setRealName(bean.getRealName())
                .setHeadIcon(bean.getHeadIcon())
                .setSex(bean.getSex())
                .setOperationHistory(bean.getOperationHistory())
                .setEmail(bean.getEmail())
                .setIdType(bean.getIdType())
                .setIdNumber(bean.getIdNumber())
                .setBirthday(bean.getBirthday())
                .setRunsInFamilies(bean.getRunsInFamilies())
                .setAllergyHistory(bean.getAllergyHistory())
                .setAppID(bean.getAppID())
                .setAppToken(bean.getAppToken())
                .setTel(et_input_account_number.getText().toString());
        // commit receives the application context, not the activity, and runs after every field is
        // set, so the stored profile includes all of them.
        UserInfo.getInstance().commit(getApplicationContext());

        // This is called only after both commits, so the upload runs with the account and profile
        // already stored.
        uploadPhoneMessage();
    }


    /**
     * 上传用户手机信息到服务器
     *
     * @throws Exception
     */
    private void uploadPhoneMessage() throws Exception {
        // Device details are gathered into a JSON object holding the OS name, Build.MODEL and
        // Build.VERSION.RELEASE. A JSONException is reported through exception(), but the request
        // is still sent with whatever keys were added.
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            json.put("os", "android");
            json.put("phone", Build.MODEL);
            json.put("version", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            exception(e);
        }
        // The JSON goes out as a single string value under "userphoneType", not as separate
        // parameters.
        params.put("userphoneType", json.toString());
        memberAppProvider.uploadPhoneMessage("uploadPhoneMessage", params);
    }

}
