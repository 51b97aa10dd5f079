/*
 * Shows the booking result: it reads the doctorName and time extras, blanks either one when
 * missing, and builds a single confirmation sentence from them. The back and confirm buttons both
 * just close the screen.
 */
package com.evralio.memberpublic.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evralio.memberpublic.R;

public class PrivateDoctorPaySuccess extends BaseMemberActivity {

    private String doctorName = null;
    private String time = null;

    @Override
    protected int getLayoutId() {
        return R.layout.pay_result;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        doctorName = getIntent().getStringExtra("doctorName");
        time = getIntent().getStringExtra("time");
        // TextUtils.isEmpty covers both null and "", so a missing extra prints as nothing rather
        // than the text null.
        if (TextUtils.isEmpty(doctorName)) doctorName = "";
        if (TextUtils.isEmpty(time)) time = "";
        ((TextView) findViewById(R.id.tv_title_text)).setText("预约结果");
        TextView tv_result_detail_content = findViewById(R.id.tv_result_detail_content);
        // The name comes before 医生 and the time follows directly, so a blank time leaves the
        // sentence without a time.
        tv_result_detail_content.setText("您已成功预约：" + doctorName + "医生"+ time +"的单次视频咨询，不要忘记哦！");
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        findViewById(R.id.tv_result_affirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }
}
