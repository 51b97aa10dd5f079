/*
 * Lets the user edit one text value chosen by the "tag" extra and hands the edited text back to
 * the calling screen. initData reads the tag, picks the matching extra key, and sets the title,
 * hint and starting text. The finish button then returns whatever is in the field under "content"
 * and closes the screen.
 */
package com.evralio.memberpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evralio.memberpublic.R;

/**
 * 修改个人资料
 * 
 */
public class InputUserDetailActivity extends BaseMemberActivity {

	private TextView tv_activity_title;

	private TextView tv_input_content_finish;

	private EditText et_input_content;

	private String content;

	@Override
	public void initViewFromXML(Bundle layout) throws Exception {
		tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_input_content_finish = (TextView) findViewById(R.id.tv_input_content_finish);
		et_input_content = (EditText) findViewById(R.id.et_input_content);
	}

	@Override
	public void initData() throws Exception {
		// Each branch reads a different extra key. A tag outside "1" to "6" sets nothing, so
		// content stays null and the field, title and hint keep their layout values. Tag "1"
		// changes only the text, not the title or hint.
		Bundle bundle = getIntent().getExtras();
		if ("1".equals(bundle.getString("tag"))) {// 修改昵称
			content = bundle.getString("userName");
			et_input_content.setText(content);
		}else if ("3".equals(bundle.getString("tag"))) {// 常用邮箱
			content = bundle.getString("userEmail");
			tv_activity_title.setText("常用邮箱");
			et_input_content.setHint("请输入邮箱地址");
			et_input_content.setText(content);
		}else if ("2".equals(bundle.getString("tag"))) {// 证件号码
			content = bundle.getString("papersNumber");
			tv_activity_title.setText("证件号码");
			et_input_content.setHint("请输入证件号码");
			et_input_content.setText(content);
			et_input_content.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}else if ("5".equals(bundle.getString("tag"))) {// 手术史
			content = bundle.getString("operation_history");
			tv_activity_title.setText("手术史");
			et_input_content.setHint("请输入手术史");
			et_input_content.setText(content);
		}else if ("4".equals(bundle.getString("tag"))) {// 过敏史
			content = bundle.getString("allergic_history");
			tv_activity_title.setText("过敏史");
			et_input_content.setHint("请输入过敏史");
			et_input_content.setText(content);
		}else if ("6".equals(bundle.getString("tag"))) {// 家族病史
			content = bundle.getString("family_history");
			tv_activity_title.setText("家族病史");
			et_input_content.setHint("请输入家族病史");
			et_input_content.setText(content);
		}
		// Puts the cursor after the existing text, e.g. after the 5th character for a 5-character
		// value. This is skipped for null or empty content, where content.length() would fail.
		if(!TextUtils.isEmpty(content)){
			et_input_content.setText(content);
			et_input_content.setSelection(content.length());
		}
	}

	@Override
	public void fillView() throws Exception {

	}

	@Override
	public void initListener() throws Exception {
		C(R.id.rl_back);
		tv_input_content_finish.setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_input_user_detail;
	}

	@Override
	protected int getTitleId() {

		return 0;
	}

	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		try {
			if (v.getId() == R.id.rl_back) {
				finishActivity();
			}
			// Returns the field text under "content" with result code 0, which equals
			// RESULT_CANCELED, so a caller has to read the extra rather than test for RESULT_OK.
			// The two id checks run independently, but a view has one id, so at most one of them
			// fires.
			if (v.getId() == R.id.tv_input_content_finish) {
				Intent intent = new Intent();
				intent.putExtra("content", et_input_content.getText().toString());
				setResult(0, intent);
				finishActivity();
			}
		} catch (Exception e) {
			exception(e);
		}
	}

}
