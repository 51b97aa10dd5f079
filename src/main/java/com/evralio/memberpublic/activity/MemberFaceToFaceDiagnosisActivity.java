/*
 * Collects a code of up to four digits from an on-screen keypad and submits it to look up a
 * doctor. The digit buttons append to a list through addCode, which stops at four digits, and the
 * delete button removes the last digit; after each change, resetCodeView blanks all four slots and
 * then fills one slot per entered digit. Confirm joins the digits into a string and, if it is not
 * empty, sends it under the faceGetDoctorInfo tag. On success the doctor info and the code go to
 * FaceToFacePayResultActivity and this screen closes, while error codes 59007 and 59008 show their
 * own toasts instead of the base error handling.
 */
package com.evralio.memberpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evralio.core.util.JsonUtils;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.memberHttpProvider.MemberAppProvider;

import java.util.LinkedList;

/**
 * <p><b>Title:</b> MemberFaceToFaceDiagnosisActivity</p>
 * <p><b>Description:</b> 当面诊疗验证验证码</p>
 */
public class MemberFaceToFaceDiagnosisActivity extends BaseMemberActivity {

    private View rightBtn = null;

    private TextView codeTV1 = null;
    private View codeIV1 = null;

    private TextView codeTV2 = null;
    private View codeIV2 = null;

    private TextView codeTV3 = null;
    private View codeIV3 = null;

    private TextView codeTV4 = null;
    private View codeIV4 = null;

    /**
     * The entered digits, oldest first, with a size from 0 to 4; the size decides how many slots
     * resetCodeView fills.
     */
    private LinkedList<Integer> mCode = new LinkedList<>();

    private MemberAppProvider memberAppProvider = null;

    /**
     * The code string last sent, kept so the success handler passes on exactly the code that was
     * submitted.
     */
    private String mCodeNum = null;

    @Override
    protected int getLayoutId() {
        return R.layout.member_face_to_face_diagnosis_activity;
    }

    @Override
    protected int getTitleId() {
        return R.layout.layout_activity_title;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        memberAppProvider = new MemberAppProvider(this, this);

        ((TextView) findViewById(R.id.tv_title_text)).setText("当面诊疗");
        rightBtn = findViewById(R.id.rightBtn);
        // The title bar's right button shows only the text 确定, with its icon hidden, and works as
        // the confirm button.
        rightBtn.setVisibility(View.VISIBLE);
        TextView rightTv = (TextView) findViewById(R.id.rightTv);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText("确定");

        findViewById(R.id.rightIv).setVisibility(View.GONE);

        // Each slot is a pair: the TextView shows a digit, and the other view is visible while the
        // slot is empty.
        codeTV1 = (TextView) findViewById(R.id.codeTV1);
        codeIV1 = findViewById(R.id.codeIV1);

        codeTV2 = (TextView) findViewById(R.id.codeTV2);
        codeIV2 = findViewById(R.id.codeIV2);

        codeTV3 = (TextView) findViewById(R.id.codeTV3);
        codeIV3 = findViewById(R.id.codeIV3);

        codeTV4 = (TextView) findViewById(R.id.codeTV4);
        codeIV4 = findViewById(R.id.codeIV4);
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
        // These views share one listener; onButtonClick tells them apart by view id.
        rightBtn.setOnClickListener(this);

        findViewById(R.id.inputCode0).setOnClickListener(this);
        findViewById(R.id.inputCode1).setOnClickListener(this);
        findViewById(R.id.inputCode2).setOnClickListener(this);
        findViewById(R.id.inputCode3).setOnClickListener(this);
        findViewById(R.id.inputCode4).setOnClickListener(this);
        findViewById(R.id.inputCode5).setOnClickListener(this);
        findViewById(R.id.inputCode6).setOnClickListener(this);
        findViewById(R.id.inputCode7).setOnClickListener(this);
        findViewById(R.id.inputCode8).setOnClickListener(this);
        findViewById(R.id.inputCode9).setOnClickListener(this);

        findViewById(R.id.inputCodeDelete).setOnClickListener(this);
    }

    @Override
    protected void onButtonClick(View v){
        super.onButtonClick(v);
        try{
            if(v.getId() == R.id.rl_back){
               finishActivity();

            }else if (v.getId() == R.id.rightBtn){
                //点击确定
                StringBuffer sb = new StringBuffer();
                // Digits are joined in the order entered, so 7, 0 and 3 give "703". A code shorter
                // than four digits is still sent; only an empty one is refused.
                for (Integer codeItem : mCode) {
                    sb.append(codeItem);
                }

                mCodeNum = sb.toString();

                if (TextUtils.isEmpty(mCodeNum)) {
                    showToast("请先输入数字。");
                }else{
                    //请求网络确认code是否有效
                    showLoadingDialog("");
                    memberAppProvider.faceGetDoctorInfo("faceGetDoctorInfo", mCodeNum);
                }
            }else if (v.getId() == R.id.inputCode0){
                addCode(0);
            }else if (v.getId() == R.id.inputCode1){
                addCode(1);
            }else if (v.getId() == R.id.inputCode2){
                addCode(2);
            }else if (v.getId() == R.id.inputCode3){
                addCode(3);
            }else if (v.getId() == R.id.inputCode4){
                addCode(4);
            }else if (v.getId() == R.id.inputCode5){
                addCode(5);
            }else if (v.getId() == R.id.inputCode6){
                addCode(6);
            }else if (v.getId() == R.id.inputCode7){
                addCode(7);
            }else if (v.getId() == R.id.inputCode8){
                addCode(8);
            }else if (v.getId() == R.id.inputCode9){
                addCode(9);
            }else if (v.getId() == R.id.inputCodeDelete){
                // A delete with no digits entered does nothing.
                if (mCode.size() > 0) {
                    mCode.removeLast();
                    resetCodeView();
                }
            }
        }catch(Exception e){
            exception(e);
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("faceGetDoctorInfo".equals(httpTag)){
                //医生信息接口请求成功
                Intent intent = new Intent(this, FaceToFacePayResultActivity.class);
                // The doctor info is passed on as the response's string form.
                intent.putExtra("doctorInfo", object.toString());
                intent.putExtra("code", mCodeNum);
                startActivity(intent);

                // This screen closes once the result screen has been started.
                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionError(String httpTag, Object object) {
        //处理接口部分错误，如 code不存在或过期
        if (object != null && !TextUtils.isEmpty(object.toString())) {
            // Reads the "code" field from the error body. For 59007 and 59008 the method returns
            // after its own toast, and any other code, or an empty body, falls through to the base
            // handler.
            String code = JsonUtils.getFiledData(object.toString(), "code");
            if (!TextUtils.isEmpty(code)){
                if (code.equals("59007")) {
                    showToast("code不存在或过期。");
                    return;
                } else if (code.equals("59008")) {
                    showToast("code为空。");
                    return;
                }
            }
        }

        super.handleActionError(httpTag, object);
    }

    /**
     * 添加code
     * @param code
     */
    private void addCode(int code) {
        // Taps after the fourth digit are ignored, so the code never exceeds four digits.
        if (mCode.size() < 4) {
            mCode.addLast(code);
            resetCodeView();
        }
    }

    /**
     * 更新验证码输入框
     */
    private void resetCodeView() {
        // All slots are blanked first so that a shorter code hides the slots it no longer uses:
        // going from 3 digits to 2 leaves only slots 1 and 2 filled.
        clearCodeView();

        // A size of 0 reaches the default branch and leaves every slot blank.
        switch (mCode.size()) {
            case 1: {
                showCodeView1();
            } break;
            case 2: {
                showCodeView1();
                showCodeView2();
            } break;
            case 3: {
                showCodeView1();
                showCodeView2();
                showCodeView3();
            } break;
            case 4: {
                showCodeView1();
                showCodeView2();
                showCodeView3();
                showCodeView4();
            } break;
            default:{}break;
        }
    }

    /**
     * 清空验证码输入框显示
     */
    private void clearCodeView() {
        codeTV1.setVisibility(View.INVISIBLE);
        codeIV1.setVisibility(View.VISIBLE);

        codeTV2.setVisibility(View.INVISIBLE);
        codeIV2.setVisibility(View.VISIBLE);

        codeTV3.setVisibility(View.INVISIBLE);
        codeIV3.setVisibility(View.VISIBLE);

        codeTV4.setVisibility(View.INVISIBLE);
        codeIV4.setVisibility(View.VISIBLE);
    }

    /**
     * Reads mCode index 0. resetCodeView calls it only when at least one digit exists, and
     * showCodeView2 to showCodeView4 follow the same rule for indexes 1 to 3.
     */
    private void showCodeView1() {
        codeTV1.setVisibility(View.VISIBLE);
        codeIV1.setVisibility(View.INVISIBLE);
        codeTV1.setText(mCode.get(0)+"");
    }
    private void showCodeView2() {
        codeTV2.setVisibility(View.VISIBLE);
        codeIV2.setVisibility(View.INVISIBLE);
        codeTV2.setText(mCode.get(1)+"");
    }
    private void showCodeView3() {
        codeTV3.setVisibility(View.VISIBLE);
        codeIV3.setVisibility(View.INVISIBLE);
        codeTV3.setText(mCode.get(2)+"");
    }
    private void showCodeView4() {
        codeTV4.setVisibility(View.VISIBLE);
        codeIV4.setVisibility(View.INVISIBLE);
        codeTV4.setText(mCode.get(3)+"");
    }
}
