/*
 * Lets a signed-in user change their password. The finish button checks three fields locally and
 * then sends the old and new passwords to UserProvider.modifyPassword. A successful change is
 * followed by a logout request, and that reply is read in handleActionError, where code 99009
 * clears the PatientSetting preferences and closes the screen with RESULT_OK. Replies are matched
 * by the tag string passed with each request.
 */
package com.evralio.memberpublic.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evralio.core.util.JsonUtils;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.memberHttpProvider.UserProvider;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.util.InputContentUtil;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseMemberActivity {
	private UserProvider userProvider = null;
	private EditText et_input_old_password;// 原 密 码
	private EditText et_input_new_password;// 新 密 码 
	private EditText et_input_verify_new_password;// 再 次 输 入
	private TextView tv_input_content_finish;// 完 成
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_change_password;
	}

	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		// The provider is created before the click listener that uses it is attached.
		userProvider = new UserProvider(this, this);
		TextView title = (TextView) F(R.id.tv_title_text);
		title.setText(getResources().getString(R.string.change_password_activity_title_text));
		et_input_old_password = (EditText) findViewById(R.id.et_input_old_password);
		et_input_new_password = (EditText) findViewById(R.id.et_input_new_password);
		tv_input_content_finish = (TextView) findViewById(R.id.tv_input_content_finish);
		et_input_verify_new_password = (EditText) findViewById(R.id.et_input_verify_new_password);
		tv_input_content_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String oldPassWord = et_input_old_password.getText().toString();
					String newPassWord = et_input_new_password.getText().toString();
					String verifyPassword = et_input_verify_new_password.getText().toString();
					// The checks run in order: format, then match with the confirmation, then
					// difference from the old password. The first failing check shows its toast
					// and nothing is sent.
					if(!InputContentUtil.stringFiltration(oldPassWord) || !InputContentUtil.stringFiltration(newPassWord)){
						showToast("密码由字母与数字组成，不包括特殊符号");
					}else if(!newPassWord.equals(verifyPassword)){
						showToast("密码两次输入内容必须一致");
					}else if(oldPassWord.equals(newPassWord)){
						showToast("您输入的旧密码和新密码一致，无需修改。");
					}else {
						JSONObject strJson = new JSONObject();
						strJson.put("old", oldPassWord);
						strJson.put("new",newPassWord);
						// One time value feeds both encryption calls, so the processed secret and
						// the processed password JSON share it.
						String time = HttpUtils.getSystemTime();
						String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(),time);
						String userInfo = HttpUtils.encryption(time,strJson.toString());
						// S, A and T carry the processed secret, the app id and the session token,
						// and password carries the processed JSON of old and new.
						ArrayMap<String, Object> params = new ArrayMap<String, Object>();
						params.put("S", secretKey);
						params.put("A", HttpMethodPublicConstants.getAppId());
						params.put("T", UserInfo.getInstance().getToken());
						params.put("password", userInfo);
						userProvider.modifyPassword("modifyPassword",params);
					}
				}catch (Exception e){
					exception(e);
				}
			}
		});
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
	}

	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		try {
			if (v.getId() == R.id.rl_back) {
				finishActivity();
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	public void handleActionSuccess(String httpTag, Object response) {
		try {
			if("modifyPassword".equals(httpTag)){
				 // A successful change is followed at once by a logout request tagged exitLogin,
				 // and the screen closes only once that reply is handled.
				 userProvider.exitLogin("exitLogin");
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	public void handleActionError(String httpTag, Object response) {
		// The logout reply is handled here rather than in handleActionSuccess. indexOf("code") > 0
		// needs "code" past index 0, which holds for JSON that starts with '{' such as
		// {"code":"99009"}. Any exitLogin reply with a code returns without calling super.
		if("exitLogin".equals(httpTag)){
			if(response != null && !TextUtils.isEmpty(response.toString()) && response.toString().indexOf("code")>0){
				String code = JsonUtils.getFiledData(response.toString(), "code");
				if("99009".equals(code)){
					showToast("退出成功");
					SharedPreferences settings = getSharedPreferences("PatientSetting", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.clear();
					// commit writes the cleared preferences synchronously before the result is set
					// and the screen closes.
					editor.commit();
					setResult(RESULT_OK);
					finishActivity();
				}
				return;
			}
		}else if("modifyPassword".equals(httpTag)){
			if(response != null && !TextUtils.isEmpty(response.toString()) && response.toString().indexOf("code")>0){
				String code = JsonUtils.getFiledData(response.toString(), "code");
				// Code 99013 shows the wrong-old-password toast and stops. Other codes, and
				// replies without "code", fall through to the base handler.
				if("99013".equals(code)){
					showToast("您输入的旧密码不对。");
					return ;
				}
			}
		}
		super.handleActionError(httpTag, response);
	}

}
