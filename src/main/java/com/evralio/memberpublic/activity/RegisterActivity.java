/*
 * Registers a new account from a phone number, a password typed twice and an optional ID field,
 * then moves on to code verification or straight into the app. onButtonClick validates the input
 * and JSON-encodes the fields. It passes that JSON with a timestamp through HttpUtils.encryption
 * and sends it with a time-derived secret key and the app ID under the tag "register". A success
 * reply opens GetVerificationCodeActivity with the entered phone and password. An error reply with
 * code "99006" is handled as a completed sign-up: it stores the returned user data and uploads
 * device details, and the finish of that upload opens MainActivity.
 */
package com.evralio.memberpublic.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.JsonUtils;
import com.evralio.memberpublic.BaseMemberApplication;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.UserBean;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.memberHttpProvider.MemberAppProvider;
import com.evralio.memberpublic.memberHttpProvider.UserProvider;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.util.InputContentUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseMemberActivity {
    private ImageView iv_show_password_content;
    /**
     * Free-text field whose content is sent as "userID"; it may be left blank.
     */
    private EditText et_confirm_input_id;
    /**
     * The eye icon switches this field and et_input_password together, so both are shown or hidden
     * alike.
     */
    private EditText et_confirm_input_password;
    private RelativeLayout rl_register_activity_back;
    private RelativeLayout rl_register_start;
    private EditText et_input_phone_number;
    private EditText et_input_password;
    private TextView tv_agreement_detail;
    private UserProvider userProvider = null;
    private MemberAppProvider memberAppProvider = null;

    @Override
    public void initViewFromXML(Bundle arg0) throws Exception {
        // Both providers report back to this activity, so their replies arrive in
        // handleActionSuccess, handleActionError or handleActionFinish, told apart by the tag
        // string passed with each request.
        userProvider = new UserProvider(this, this);//初始化http请求工具
        memberAppProvider=new MemberAppProvider(this,this);
        iv_show_password_content = (ImageView) findViewById(R.id.iv_show_password_content);
        et_confirm_input_id = (EditText) findViewById(R.id.et_confirm_input_id);
        et_confirm_input_password = (EditText) findViewById(R.id.et_confirm_input_password);
        rl_register_activity_back = (RelativeLayout) findViewById(R.id.rl_register_activity_back);
        rl_register_start = (RelativeLayout) findViewById(R.id.rl_register_start);
        et_input_phone_number = (EditText) findViewById(R.id.et_input_phone_number);
        et_input_password = (EditText) findViewById(R.id.et_input_password);
        tv_agreement_detail = (TextView) findViewById(R.id.tv_agreement_detail);

    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        iv_show_password_content.setOnClickListener(this);
        rl_register_activity_back.setOnClickListener(this);
        rl_register_start.setOnClickListener(this);
        tv_agreement_detail.setOnClickListener(this);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.iv_show_password_content) {
                // Input type 1 is InputType.TYPE_CLASS_TEXT with no variation, i.e. visible plain
                // text, so this branch hides both passwords. Any other type, including the
                // password type set here, falls to the else branch and shows them.
                if (et_input_password.getInputType() == 1) {
                    et_input_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    et_confirm_input_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    // Places the cursor after the last character so typing continues at the end of
                    // the existing text.
                    et_input_password.setSelection(et_input_password.getText().toString().length());
                    et_confirm_input_password.setSelection(et_confirm_input_password.getText().toString().length());
                    iv_show_password_content.setImageResource(R.drawable.ic_hide_password);
                } else {
                    et_input_password.setInputType(1);
                    et_confirm_input_password.setInputType(1);
                    et_input_password.setSelection(et_input_password.getText().toString().length());
                    et_confirm_input_password.setSelection(et_confirm_input_password.getText().toString().length());
                    iv_show_password_content.setImageResource(R.drawable.ic_show_password);
                }
            } else if (v.getId() == R.id.rl_register_activity_back) {
                finishActivity();
            } else if (v.getId() == R.id.rl_register_start) {
                String phoneNumber = et_input_phone_number.getText().toString();
                String password = et_input_password.getText().toString();
                String confirmPassword = et_confirm_input_password.getText().toString();
                // The checks run in order and stop at the first failure, so only one toast
                // appears. For example, a bad phone number hides any password mismatch.
                if (!InputContentUtil.phoneNumberFiltration(phoneNumber)) {
                    showToast("请输入正确的手机号码");
                } else if (!InputContentUtil.stringFiltration(password)) {
                    showToast("密码由字母与数字组成，不包括特殊符号");
                } else if (!password.equals(confirmPassword)) {
                    showToast("两次输入的密码必须一致");
                } else {
                    HashMap<String, String> userInfoParams = new HashMap<String, String>();
                    userInfoParams.put("tel", phoneNumber);
                    userInfoParams.put("password", password);
                    // A blank field becomes "" rather than being left out, so the JSON always
                    // carries the "userID" key.
                    userInfoParams.put("userID", TextUtils.isEmpty(et_confirm_input_id.getText().toString()) ? "" : et_confirm_input_id.getText().toString());
                    //转化成JSON，再加密
                    JSONObject userDetailjson = new JSONObject(userInfoParams);
                    String userDetailjsonStr = userDetailjson.toString();
                    // The same timestamp feeds both encryption calls, once with the user JSON and
                    // once with the app secret key, so the two values sent are built from one
                    // moment.
                    String time = HttpUtils.getSystemTime();
                    String userInfoDetail = HttpUtils.encryption(time, userDetailjsonStr);
                    String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time);

                    ArrayMap<String, Object> params = new ArrayMap<>();
                    // The request carries only "S", the app ID under "A" and the encoded
                    // "userInfo"; phone and password are not sent as separate fields.
                    params.put("S", secretKey);
                    params.put("A", HttpMethodPublicConstants.getAppId());
                    params.put("userInfo", userInfoDetail);
                    userProvider.register("register", params);
                    // Disabled after sending so the form cannot be submitted twice while waiting.
                    // It is enabled again in handleActionFinish and on the "99006" path.
                    rl_register_start.setEnabled(false);

                }
            } else if (v.getId() == R.id.tv_agreement_detail) {
                Intent intent = new Intent(RegisterActivity.this, UserAgreementActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            this.exception(e);
        }


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("register".equals(httpTag)) {
                showToast("已向您的手机发送验证码，请查收！");
                Bundle bundle = new Bundle();
                // Phone and password are read again from the fields when the reply arrives, so any
                // edit made while the request was pending is what the next screen receives.
                bundle.putString("tel", et_input_phone_number.getText().toString());
                bundle.putString("password", et_input_password.getText().toString());
                Intent intent = new Intent(RegisterActivity.this, GetVerificationCodeActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        } catch (Exception e) {
            this.exception(e);
        }

    }

    @Override
    public void handleActionError(String httpTag, Object object) {
        try {
            if ("register".equals(httpTag)) {
                // The error body is parsed as JSON and its "code" compared as a string. A body
                // that is not JSON throws into the catch, which shows the raw reply as a toast.
                JSONObject json = new JSONObject(object.toString());
                // Code "99006" is taken as a finished sign-up: the "data" field is mapped onto a
                // UserBean and used to log the user in locally.
                if ("99006".equals(json.get("code"))  ) {
                    Gson gson = new Gson();
                    UserBean bean = gson.fromJson(JsonUtils.getFiledData(object.toString(), "data"), UserBean.class);
                    MLog.e("registerDebug", "----注册---->");


                    // Token and phone number go to the private "PatientSetting" preferences under
                    // "TOKEN" and "ACCOUNT". commit writes synchronously before returning.
                    SharedPreferences settings = getSharedPreferences("PatientSetting", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("TOKEN", bean.getToken());
                    editor.putString("ACCOUNT", et_input_phone_number.getText().toString());
                    editor.commit();

                    // Fills the shared UserInfo from the bean, but takes user name and tel from
                    // the phone field rather than from the reply. The commit that follows persists
                    // it with the application context.
                    UserInfo.getInstance()
                            .setToken(bean.getToken())
                            .setUserName(et_input_phone_number.getText().toString())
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
                            .setTel(et_input_phone_number.getText().toString());
                    UserInfo.getInstance().commit(getApplicationContext());
                    rl_register_start.setEnabled(true);

                    //上传手机信息
                    JSONObject jsons = new JSONObject();
                    try {
                        jsons.put("os", "android");
                        jsons.put("phone", Build.MODEL);
                        jsons.put("version", Build.VERSION.RELEASE);
                    } catch (JSONException e) {
                        exception(e);
                    }
                    ArrayMap<String, Object> params = new ArrayMap<>();
                    params.put("userphoneType", jsons.toString());
                    // The screen change for this path happens in handleActionFinish once this
                    // request finishes.
                    memberAppProvider.uploadPhoneMessage("uploadPhoneMessage", params);
                }
                else if ("99016".equals(json.get("code"))) {
                    showToast("您输入的邀请码有误，请重新输入！");
                } else if ("99008".equals(json.get("code"))) {
                    showToast("该账号已存在，可直接登录");
                } else if ("59003".equals(json.get("code"))) {
                    showToast("服务器异常，请稍后再试");
                } else if ("69001".equals(json.get("code"))) {
                    // The toast names the app through BaseMemberApplication, e.g. "该" + app name +
                    // "版本已滞后，请下载最新版".
                    showToast("该" + BaseMemberApplication.getInstance().getAppName() + "版本已滞后，请下载最新版");
                }
            } else {
                super.handleActionFinish(httpTag, object);
            }
        } catch (Exception e) {
            showToast(object.toString());
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        // Runs for every tag that reaches here and re-enables the register button. Only the device
        // upload also opens MainActivity and closes this screen.
        rl_register_start.setEnabled(true);
        if ("uploadPhoneMessage".equals(httpTag)) {
            Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
            startActivity(intent);
            finishActivity();
        }
    }


}
