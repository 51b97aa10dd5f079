/*
 * Changes the account's phone number in two steps: the user requests an SMS code for the new
 * number, then submits the code, a password, and the new and old numbers. isGetVerification
 * throttles code requests. It is cleared when a request starts and set again when that request
 * fails or when the 60-second countdown driven by mHandler reaches zero. The submit builds a JSON
 * payload and passes it, together with the current time, through HttpUtils.encryption before
 * sending it with UserProvider. On success the new number is stored as both user name and tel in
 * UserInfo and the screen closes.
 */
package com.evralio.memberpublic.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.core.logger.MLog;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.memberHttpProvider.UserProvider;
import com.evralio.memberpublic.util.HttpUtils;

import org.json.JSONObject;

public class ModifyPhoneActivity extends BaseMemberActivity{
    private TextView tv_title_text = null;
    private TextView verificationCodeBtn = null;
    private EditText phoneET = null;
    private EditText verificationCodeET = null;
    private EditText newPasswordET = null;
    private EditText oldPhone = null;
    private ImageView showPasswordBtn = null;
    private UserProvider userProvider = null;

    /**
     * Message "what" for one countdown tick.
     */
    private static final int UPDATE_SECOND = 0;
    /**
     * Seconds left before another code may be requested.
     */
    private int maxSecond = 60;
    /**
     * True while a new verification code may be requested.
     */
    private boolean isGetVerification = true;

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.modify_phone_activity;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        userProvider = new UserProvider(this, this);
        tv_title_text = (TextView) findViewById(R.id.tv_title_text);
        tv_title_text.setText("修改手机号");
        verificationCodeBtn = (TextView) findViewById(R.id.verificationCodeBtn);
        phoneET = (EditText) findViewById(R.id.phoneET);
        verificationCodeET = (EditText) findViewById(R.id.verificationCodeET);
        newPasswordET = (EditText) findViewById(R.id.newPasswordET);
        oldPhone = (EditText) findViewById(R.id.oldPhone);
        showPasswordBtn = (ImageView) findViewById(R.id.showPasswordBtn);
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        findViewById(R.id.rl_back).setOnClickListener(this);
        showPasswordBtn.setOnClickListener(this);
        findViewById(R.id.commitBtn).setOnClickListener(this);
        verificationCodeBtn.setOnClickListener(this);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            } else if (v.getId() == R.id.showPasswordBtn) {
                // Toggles the password field between plain and masked text.
                showText(newPasswordET);
            } else if (v.getId() == R.id.commitBtn) {
                // Each field is checked as typed and again trimmed, so input made only of
                // whitespace counts as empty.
                if (phoneET.getText() == null || TextUtils.isEmpty(phoneET.getText().toString()) || TextUtils.isEmpty(phoneET.getText().toString().trim())) {
                    showToast("请先输入新手机号。");
                } else if (verificationCodeET.getText() == null || TextUtils.isEmpty(verificationCodeET.getText().toString()) || TextUtils.isEmpty(verificationCodeET.getText().toString().trim())) {
                    showToast("请先输入验证码。");
                } else if (newPasswordET.getText() == null || TextUtils.isEmpty(newPasswordET.getText().toString()) || TextUtils.isEmpty(newPasswordET.getText().toString().trim())) {
                    showToast("请先密码。");
                } else if (oldPhone.getText() == null || TextUtils.isEmpty(oldPhone.getText().toString()) || TextUtils.isEmpty(oldPhone.getText().toString().trim())) {
                    showToast("请输入旧手机号。");
                } else {
                    String newPhone = phoneET.getText().toString().trim();
                    String newPassword = newPasswordET.getText().toString().trim();
                    String oldPhoneValue = oldPhone.getText().toString().trim();
                    ArrayMap<String, Object> params = new ArrayMap<>();
                    // One time value is used both for the payload and for the "S" value, so the
                    // two are built from the same moment.
                    String time = HttpUtils.getSystemTime();
                    JSONObject jo = new JSONObject();
                    jo.put("code", verificationCodeET.getText().toString().trim());
                    jo.put("password", newPassword);
                    jo.put("newTel", newPhone);
                    jo.put("oldTel", oldPhoneValue);
                    MLog.e("modifyPhone", "--------->" + UserInfo.getInstance().getUserName());
                    params.put("userInfo", HttpUtils.encryption(time, jo.toString()));
                    // Here the secret key is the first argument and the time the second, the
                    // reverse of the payload call above.
                    String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time);
                    params.put("S", secretKey);
                    params.put("A", HttpMethodPublicConstants.getAppId());
                    params.put("T", UserInfo.getInstance().getToken());
                    showLoadingDialog("");
                    userProvider.modifyPhone("modifyPhone", params);
                }
            } else if (v.getId() == R.id.verificationCodeBtn) {
                // Blocks repeat requests while a request or countdown is in progress.
                if (!isGetVerification) {
                    showToast("正在发送验证码,请稍后再试。");
                    return;
                }
                if (phoneET.getText() == null || TextUtils.isEmpty(phoneET.getText().toString()) || TextUtils.isEmpty(phoneET.getText().toString().trim())) {
                    showToast("请先输入新手机号。");
                } else {
                    // Cleared before the request; handleActionError sets it again if the request
                    // fails.
                    isGetVerification = false;
                    String phone = phoneET.getText().toString().trim();
                    ArrayMap<String, Object> params = new ArrayMap<>();
                    params.put("tel", phone);
                    params.put("type", "3");
                    // This toast appears before the request's result is known.
                    showToast("验证码已发送至您手机,请注意查收。");
                    showLoadingDialog("");
                    userProvider.getVerifyCode("getVerifyCode", params);
                }
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * Only an input type exactly equal to TYPE_CLASS_TEXT counts as visible. It switches to
     * masked; any other type switches to plain text. Both branches move the cursor to the end of
     * the text and swap the icon to match.
     */
    private void showText(EditText editText) {
        if (editText.getInputType() == InputType.TYPE_CLASS_TEXT) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setSelection(editText.getText().toString().length());
            showPasswordBtn.setImageResource(R.drawable.ic_hide_password_login);

        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setSelection(editText.getText().toString().length());
            showPasswordBtn.setImageResource(R.drawable.ic_show_password_login);
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("getVerifyCode".equals(httpTag)) {
                // Resets the countdown and starts it at once. The first tick decrements to 59, so
                // the button shows "59S" immediately.
                maxSecond = 60;
                mHandler.sendEmptyMessage(UPDATE_SECOND);
            } else if ("modifyPhone".equals(httpTag)) {
                // The new number is read from the field at the time of success and saved as both
                // user name and tel; commit stores it using this context.
                UserInfo.getInstance().setUserName(phoneET.getText().toString().trim()).setTel(phoneET.getText().toString().trim());
                UserInfo.getInstance().commit(this);
                showToast("操作成功。");
                finish();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionError(String httpTag, Object object) {
        super.handleActionError(httpTag, object);
        // Only a failed code request re-enables requesting; every other error is left to super.
        if ("getVerifyCode".equals(httpTag)) {
            isGetVerification = true;
        }
    }

    /**
     * Each tick decrements maxSecond. While it is still above zero, the handler shows "nS" and
     * schedules the next tick 1000 ms later. At zero it restores the button label, sets
     * isGetVerification again and schedules nothing, which ends the countdown. Starting from 60,
     * that takes 60 ticks.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case UPDATE_SECOND:
                        maxSecond--;
                        String value = maxSecond + "S";
                        if (maxSecond <= 0) {
                            value = "获取验证码";
                            isGetVerification = true;
                        } else {
                            mHandler.sendEmptyMessageDelayed(UPDATE_SECOND, 1000);
                        }
                        verificationCodeBtn.setText(value);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                exception(e);
            }
        }
    };
}
