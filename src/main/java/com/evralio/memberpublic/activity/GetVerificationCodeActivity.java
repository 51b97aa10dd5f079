/*
 * Collects an SMS verification code, real name, birthday and gender after a phone number has been
 * registered, then sends them encrypted to verify the phone. Phone number and password arrive as
 * intent extras; the password is used only to request a new code through the register call.
 * Replies come back through the handleAction callbacks keyed by the tag given to each request. A
 * verify reply with code 99006 stores the returned user data, uploads device details, and the
 * finish of that upload opens the main screen and closes this one.
 */
package com.evralio.memberpublic.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evralio.core.util.JsonUtils;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.UserBean;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.memberHttpProvider.MemberAppProvider;
import com.evralio.memberpublic.memberHttpProvider.UserProvider;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.widget.SelectDatePickerDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 如果号码快速申请下来后，进入这个页面输入验证码
 */
public class GetVerificationCodeActivity extends BaseMemberActivity {

	/**
	 * Read from the "tel" intent extra; sent with both the verification and the resend requests,
	 * and saved as the account name after verification.
	 */
	private String phoneNumber;
	/**
	 * Read from the "password" intent extra and used only when re-requesting a code through the
	 * register call.
	 */
	private String password;
	// 用户填写的验证码
	private EditText et_input_verification_code;
	/**
	 * Tapping this submits the verification form.
	 */
	private RelativeLayout rl_verification_phone_number;
	/**
	 * Tapping this requests a new code; countDown keeps it unclickable while a countdown is
	 * running.
	 */
	private RelativeLayout rl_send_verification_code;

	/**
	 * Sends verificationPhone and uploadPhoneMessage requests and reports results back to this
	 * activity, which it receives as its listener.
	 */
	private MemberAppProvider memberAppProvider = null;
	/**
	 * Sends the register request that triggers a new code.
	 */
	private UserProvider userProvider = null;

	// 输入真实姓名
	private EditText et_input_real_name;

	// 选择性别
	private TextView tv_selected_gender;
	/**
	 * Kept in a field so the option listeners created in showDialog can dismiss it.
	 */
	private Dialog genderDialog;

	// 选择生日
	private TextView tv_selected_birthday;

	@Override
	public void initViewFromXML(Bundle arg0) throws Exception {

		// Built before any click can fire, since onButtonClick and handleActionError call these
		// providers.
		memberAppProvider = new MemberAppProvider(this, this);
		userProvider = new UserProvider(this, this);
		// Assumes the starting intent carries extras; a missing bundle would throw here.
		Bundle bundle = getIntent().getExtras();
		phoneNumber = bundle.getString("tel");
		password = bundle.getString("password");

		TextView title = (TextView) F(R.id.tv_title_text);
		title.setText(getResources().getString(R.string.register_activity_title_text));
		tv_count_down = (TextView) findViewById(R.id.tv_count_down);
		et_input_real_name = (EditText) findViewById(R.id.et_input_real_name);
		tv_selected_gender = (TextView) findViewById(R.id.tv_selected_gender);
		tv_selected_birthday = (TextView) findViewById(R.id.tv_selected_birthday);
		et_input_verification_code = (EditText) findViewById(R.id.et_input_verification_code);
		rl_send_verification_code = (RelativeLayout) findViewById(R.id.rl_send_verification_code);
		rl_verification_phone_number = (RelativeLayout) findViewById(R.id.rl_verification_phone_number);
		// The countdown starts as the screen opens, so the resend control begins disabled.
		countDown();
	}

	private CountDownTimer timer;
	private TextView tv_count_down;

	/**
	 * 倒计时
	 */
	private void countDown() {

		// Runs for 60 seconds, ticking once per second.
		timer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

				rl_send_verification_code.setClickable(false);
				rl_send_verification_code.setBackgroundResource(R.drawable.fragment_btn_round);
				// Integer division truncates, so 59,999 ms left shows "重新获取 (59s)".
				tv_count_down.setText("重新获取 (" + millisUntilFinished / 1000 + "s)");

			}

			@Override
			public void onFinish() {
				// Only when the countdown finishes can a new code be requested again.
				rl_send_verification_code.setClickable(true);
				rl_send_verification_code.setBackgroundResource(R.drawable.count_down_rount);
				tv_count_down.setText("获取验证码");
			}
		};

		timer.start();

	}

	@Override
	public void initData() throws Exception {

	}

	@Override
	public void fillView() throws Exception {

	}

	@Override
	public void initListener() throws Exception {
		rl_verification_phone_number.setOnClickListener(this);
		rl_send_verification_code.setOnClickListener(this);
		tv_selected_gender.setOnClickListener(this);
		tv_selected_birthday.setOnClickListener(this);
	}

	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		try {
			// Branches on the clicked view's id; any exception from a branch is caught below and
			// passed to exception().
			if (v.getId() == R.id.tv_selected_gender) {
				// 选择性别
				showDialog();
			} else if (v.getId() == R.id.tv_selected_birthday) {
				// 选择出生日期
				showDateDialog();
			} else if (v.getId() == R.id.rl_verification_phone_number) {// 点击注册
				// 验证手机号码
				String code = et_input_verification_code.getText().toString();
				// Fields are checked in this order and the first empty one stops the request with
				// its own message.
				if (TextUtils.isEmpty(code)) {
					showToast("请输入获取到的验证码");
					return;
				}
				if (TextUtils.isEmpty(et_input_real_name.getText().toString())) {
					showToast("请输入您的真实姓名");
					return;
				}
				if (TextUtils.isEmpty(tv_selected_birthday.getText().toString())) {
					showToast("请选择您的出生日期");
					return;
				}
				// The gender text counts as unset when it is empty, only whitespace, or still the
				// "请选择性别" prompt.
				if (TextUtils.isEmpty(tv_selected_gender.getText().toString())
						|| TextUtils.isEmpty(tv_selected_gender.getText().toString().trim())
						|| "请选择性别".equals(tv_selected_gender.getText().toString().trim())) {
					showToast("请选择您的性别");
					return;
				}
				JSONObject json = new JSONObject();
				try {
					json.put("tel", phoneNumber);
					json.put("id_code", code);
					json.put("realName", et_input_real_name.getText().toString());
					json.put("birthday", tv_selected_birthday.getText().toString());
					// Anything other than "男" is sent as "F"; the check above rules out an empty
					// choice.
					json.put("sex", tv_selected_gender.getText().toString().equals("男") ? "M" : "F");

				} catch (JSONException e1) {
					exception(e1);
				}
				// The same timestamp encrypts the form JSON and is itself encrypted with the app
				// secret key into "S", so both calls must use this one value.
				String time = HttpUtils.getSystemTime();
				String aesResult = HttpUtils.encryption(time, json.toString());
				String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time);

				ArrayMap<String, Object> params = new ArrayMap<String, Object>();
				params.put("S", secretKey);
				params.put("A", HttpMethodPublicConstants.getAppId());
				params.put("userInfo", aesResult);
				// The result returns through handleActionSuccess or handleActionError under the
				// tag "verificationPhone".
				memberAppProvider.verificationPhone("verificationPhone", params);
			} else if (v.getId() == R.id.rl_send_verification_code) {

				// 重新获取验证码
				countDown();
				// Rebuilds the original registration payload of tel and password, encrypted the
				// same way as the verification form, so the register call sends a new code.
				HashMap<String, String> userInfoParams = new HashMap<String, String>();
				userInfoParams.put("tel", phoneNumber);
				userInfoParams.put("password", password);
				JSONObject userDetailjson = new JSONObject(userInfoParams);
				String userDetailjsonStr = userDetailjson.toString();
				String t = HttpUtils.getSystemTime();
				String userInfoDetail = HttpUtils.encryption(t, userDetailjsonStr);
				String key = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), t);
				ArrayMap<String, Object> params = new ArrayMap<String, Object>();
				params.put("S", key);
				params.put("A", HttpMethodPublicConstants.getAppId());
				params.put("userInfo", userInfoDetail);
				userProvider.register("register", params);
			}
		} catch (Exception e) {
			exception(e);
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_get_verification_code;
	}

	@Override
	protected int getTitleId() {
		return 0;
	}

	@Override
	public void handleActionSuccess(String httpTag, Object object) {
		super.handleActionSuccess(httpTag, object);
		try {
			// On the success path both tags only show a toast and nothing is stored.
			if ("verificationPhone".equals(httpTag)) {
				showToast("操作失败。");
			} else if ("register".equals(httpTag)) {
				showToast("获取验证码失败。");
			}
		} catch (Exception e) {
			exception(e);
		}

	}

	@Override
	public void handleActionError(String httpTag, Object object) {
		try {
			// The meaningful replies are handled here: 99006 for verificationPhone and 99004 for
			// register each return early; other codes or parse failures fall through to the
			// superclass handler.
			if ("verificationPhone".equals(httpTag)) {
				JSONObject object2 = new JSONObject(object.toString());
				if ("99006".equals(object2.get("code"))) {

					Gson gson = new Gson();
					// The "data" field of the reply is mapped onto UserBean.
					UserBean bean = gson.fromJson(JsonUtils.getFiledData(object.toString(), "data"), UserBean.class);

					// Token and account go to the "PatientSetting" preferences in private mode,
					// and commit writes them synchronously.
					SharedPreferences settings = getSharedPreferences("PatientSetting", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("TOKEN", bean.getToken());
					editor.putString("ACCOUNT", phoneNumber);
					editor.commit();
					// 保存用户信息
					UserInfo.getInstance().setToken(bean.getToken()).setUserName(phoneNumber)
							.setMemberID(bean.getMemberID()).setUserID(bean.getUserID())
							.setRealName(bean.getRealName()).setHeadIcon(bean.getHeadIcon()).setSex(bean.getSex())
							.setOperationHistory(bean.getOperationHistory()).setEmail(bean.getEmail())
							.setIdType(bean.getIdType()).setIdNumber(bean.getIdNumber()).setBirthday(bean.getBirthday())
							.setRunsInFamilies(bean.getRunsInFamilies()).setAllergyHistory(bean.getAllergyHistory())
							.setAppID(bean.getAppID()).setAppToken(bean.getAppToken()).setTel(phoneNumber);

					// Saves the fully filled UserInfo singleton before the device upload, so the
					// token is stored by the time the main screen opens.
					UserInfo.getInstance().commit(getApplicationContext());

					// Device details are the OS name, device model and Android release string.
					JSONObject jsons = new JSONObject();
					try {
						jsons.put("os", "android");
						jsons.put("phone", Build.MODEL);
						jsons.put("version", Build.VERSION.RELEASE);
					} catch (JSONException e) {
						exception(e);
					}

					ArrayMap<String, Object> params = new ArrayMap<String, Object>();
					params.put("userphoneType", jsons.toString());
					// Navigation waits for this request: handleActionFinish opens MainActivity on
					// its tag.
					memberAppProvider.uploadPhoneMessage("uploadPhoneMessage", params);
					return;
				}
			} else if ("register".equals(httpTag)) {
				JSONObject object2 = new JSONObject(object.toString());
				if ("99004".equals(object2.get("code"))) {
					// 99004 means a new code was sent, so only a confirmation is shown.
					showToast("已向您的手机发送验证码，请查收！");
					return;
				}
			}
		} catch (Exception e) {
			exception(e);
		}

		super.handleActionError(httpTag, object);
	}

	@Override
	public void handleActionFinish(String httpTag, Object object) {
		super.handleActionFinish(httpTag, object);
		try {
			// Only the device upload, which runs after a 99006 verification, leads to the main
			// screen; other tags just run the superclass handling.
			if ("uploadPhoneMessage".equals(httpTag)) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finishActivity();
			}
		} catch (Exception e) {
			exception(e);
		}

	}

	/** 选择性别的弹出窗口 */
	private void showDialog() {
		// The dialog is shown before its content view is set, then docked at the bottom and
		// stretched to the full display width.
		genderDialog = new AlertDialog.Builder(this).create();
		genderDialog.show();
		genderDialog.getWindow().setContentView(R.layout.dialog_my_detail_set_head);
		genderDialog.getWindow().setGravity(Gravity.BOTTOM);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = genderDialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		genderDialog.getWindow().setAttributes(lp);
		((TextView) genderDialog.findViewById(R.id.tv_photograph)).setText("男");
		((TextView) genderDialog.findViewById(R.id.tv_select_image)).setText("女");
		// The shared layout's two rows are relabeled as the male and female options; choosing one
		// writes that label into the gender field that the submit check reads.
		genderDialog.findViewById(R.id.rl_photograph).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_selected_gender.setText("男");
				genderDialog.dismiss();
			}
		});
		genderDialog.findViewById(R.id.rl_select_image).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_selected_gender.setText("女");
				genderDialog.dismiss();
			}
		});
		genderDialog.findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				genderDialog.dismiss();
			}
		});
	}

	/**
	 * 时间选择弹出窗口
	 */
	private void showDateDialog() {
		SelectDatePickerDialog dd = new SelectDatePickerDialog();
		dd.setOnSelectDateListener(new SelectDatePickerDialog.OnSelectDateListener() {
			@Override
			public void onSelectDate(int year, int month, int day) {
				// Each part is padded to two digits, so year 2001, month 3, day 7 gives
				// "2001-03-07"; years of 10 or more are not padded.
				String yearS = year + "";
				if (year < 10)
					yearS = "0" + year;
				String monthS = month + "";
				if (month < 10)
					monthS = "0" + month;
				String dayS = day + "";
				if (day < 10)
					dayS = "0" + day;

				tv_selected_birthday.setText(yearS + "-" + monthS + "-" + dayS);
			}
		});
		dd.show(this.getSupportFragmentManager(), "SelectDatePickerDialog");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is returned unhandled without reaching the superclass, so its back handling
		// is skipped and this screen can be left only through the verification flow.
		if (KeyEvent.KEYCODE_BACK == keyCode) {// 默认返回按钮不能点击
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
