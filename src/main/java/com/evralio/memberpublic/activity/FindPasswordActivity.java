/*
 * Resets a forgotten password by phone number: one tap requests an SMS verification code, another
 * submits the new password together with that code. Both requests carry the app id and a signature
 * made by encrypting the secret key with the current system time. The reset request also sends the
 * phone, password and code as a JSON string encrypted with that same time. Replies are routed by
 * tag: a successful reset closes the screen, and the code request's outcome is read from the error
 * codes in handleActionError.
 */
package com.evralio.memberpublic.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.memberHttpProvider.MemberAppProvider;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.util.InputContentUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户点击“忘记密码”跳转到的页面
 */
public class FindPasswordActivity extends BaseMemberActivity {

    private EditText et_input_phone_number;
    private EditText et_input_verify_code;
    private EditText et_input_password;
    private EditText et_repetition_input_password;
    private RelativeLayout rl_find_password_confirm;
    private MemberAppProvider memberAppProvider = null;
    /**
     * Holds the latest countdown; each tap on the code button that passes validation builds a new
     * one.
     */
    private CountDownTimer timer;
    private TextView tv_count_down;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_password;
    }

    @Override
    public void initViewFromXML(Bundle arg0) throws Exception {
        memberAppProvider = new MemberAppProvider(this, this);
        TextView title = (TextView) F(R.id.tv_title_text);
        title.setText(getResources().getString(R.string.find_password_activity_title_text));
        et_input_phone_number = (EditText) findViewById(R.id.et_input_phone_number);
        et_input_verify_code = (EditText) findViewById(R.id.et_input_verify_code);
        et_input_password = (EditText) findViewById(R.id.et_input_password);
        et_repetition_input_password = (EditText) findViewById(R.id.et_repetition_input_password);
        rl_find_password_confirm = (RelativeLayout) findViewById(R.id.rl_find_password_confirm);
        tv_count_down = (TextView) findViewById(R.id.tv_count_down);
    }

    @Override
    protected int getTitleId() {
        return R.layout.layout_activity_title;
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
        // Both views pass clicks through this activity's listener into onButtonClick.
        tv_count_down.setOnClickListener(this);
        rl_find_password_confirm.setOnClickListener(this);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            }
            /**
             * 利用倒计时器，60s内禁止点击，同时向用户手机发送验证码
             */
            if (v.getId() == R.id.tv_count_down) {
                // The empty check trims, but the untrimmed text is what goes to
                // phoneNumberFiltration and the request.
                if (et_input_phone_number.getText() != null && !TextUtils.isEmpty(et_input_phone_number.getText().toString().trim())) {
                    String number = et_input_phone_number.getText().toString();
                    if (!InputContentUtil.phoneNumberFiltration(number)) {
                        showToast("请输入正确的手机号码");
                    } else {
                        // The countdown starts before the request is sent, so the button stays
                        // locked for 60 seconds even if the request fails.
                        countDown();
                        String t = HttpUtils.getSystemTime();
                        String key = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), t);

                        ArrayMap<String, Object> params = new ArrayMap<>();
                        params.put("S", key);
                        params.put("A", HttpMethodPublicConstants.getAppId());
                        params.put("tel", number);
                        memberAppProvider.getNewVerifyCode("getNewVerifyCode", params);
                        // Moves the cursor to the code field once a code has been requested.
                        et_input_verify_code.setFocusable(true);
                        et_input_verify_code.setFocusableInTouchMode(true);
                        et_input_verify_code.requestFocus();
                    }
                } else {
                    showToast("请先输入手机号。");
                }

            } else if (v.getId() == R.id.rl_find_password_confirm) {

                // The fields are checked in the order phone, password, repeated password, code,
                // and only the toast for the first empty one is shown.
                if (et_input_phone_number.getText() != null && !TextUtils.isEmpty(et_input_phone_number.getText().toString().trim())) {
                    if (et_input_password.getText() != null && !TextUtils.isEmpty(et_input_password.getText().toString().trim())) {
                        if (et_repetition_input_password.getText() != null && !TextUtils.isEmpty(et_repetition_input_password.getText().toString().trim())) {
                            if (et_input_verify_code.getText() != null && !TextUtils.isEmpty(et_input_verify_code.getText().toString().trim())) {
                                String number = et_input_phone_number.getText().toString();
                                String password = et_input_password.getText().toString();
                                String repetition = et_repetition_input_password.getText().toString();
                                String code = et_input_verify_code.getText().toString();
                                // Format checks run in this order: phone number, then allowed
                                // password characters, then whether the two passwords match.
                                if (!InputContentUtil.phoneNumberFiltration(number)) {
                                    showToast("请输入正确的手机号码");
                                } else if (!InputContentUtil.stringFiltration(password)) {
                                    showToast("密码由字母与数字组成，不包括特殊符号");
                                } else if (!password.equals(repetition)) {
                                    showToast("密码两次输入必须一致");
                                } else {
                                    HashMap<String, String> userInfoParams = new HashMap<>();
                                    userInfoParams.put("tel", number);
                                    userInfoParams.put("password", password);
                                    userInfoParams.put("code", code);
                                    JSONObject userDetailjson = new JSONObject(userInfoParams);
                                    String userDetailjsonStr = userDetailjson.toString();
                                    String time = HttpUtils.getSystemTime();
                                    // The same time value builds the signature and encrypts
                                    // userInfo, so the two values belong together.
                                    String sKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time);
                                    String userInfoDetail = HttpUtils.encryption(time, userDetailjsonStr);
                                    ArrayMap<String, Object> params = new ArrayMap<>();
                                    params.put("S", sKey);
                                    params.put("A", HttpMethodPublicConstants.getAppId());
                                    params.put("userInfo", userInfoDetail);
                                    memberAppProvider.forgetThePassword("forgetThePassword", params);
                                }
                            } else {
                                showToast("请先输入验证码。");
                            }
                        } else {
                            showToast("请再次输入密码。");
                        }
                    } else {
                        showToast("请先输入密码。");
                    }
                } else {
                    showToast("请先输入手机号。");
                }
            }
        } catch (Exception e) {
            exception(e);
        }

    }

    /**
     * 计时器，60秒倒计时后才能重新获取验证码
     */
    private void countDown() {
        // Runs for 60000 ms in total and ticks every 1000 ms.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_count_down.setEnabled(false);
                // Integer division drops the fraction, so 42500 ms left is shown as "42s".
                tv_count_down.setText("重新获取 (" + millisUntilFinished / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                // Unlocks the button and restores its label once the 60 seconds are over.
                tv_count_down.setEnabled(true);
                tv_count_down.setText("获取验证码");
            }
        };
        timer.start();
    }


    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("getNewVerifyCode".equals(httpTag)) {
                // A success reply to the code request shows the operation-failed toast; the
                // code-sent message comes from error code 99004 in handleActionError.
                showToast("操作失败。");
            } else if ("forgetThePassword".equals(httpTag)) {
                showToast("您的密码已更换成功");
                // Closes the screen after the new password is accepted.
                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }

    }

    @Override
    public void handleActionError(String httpTag, Object object) {
        try {
            if ("getNewVerifyCode".equals(httpTag)) {
                // A body that is not a JSON object, or has no "code", throws and goes to
                // exception(), which skips the base error handler.
                JSONObject json = new JSONObject(object.toString());
                // Code 99004 is shown as "code sent"; the return keeps the base handler from also
                // reporting an error.
                if ("99004".equals(json.getString("code"))) {
                    showToast("已向您的手机发送验证码，请查收！");
                    return;
                } else if ("99015".equals(json.getString("code"))) {
                    showToast("该号码尚未注册，请重新输入!");
                    return;
                }
            }
            // All other tags and codes fall through to the base handler.
            super.handleActionError(httpTag, object);
        } catch (Exception e) {
            exception(e);
        }

    }
}
