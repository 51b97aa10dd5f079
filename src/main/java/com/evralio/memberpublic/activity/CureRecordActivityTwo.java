/*
 * Shows one visit's treatment plan, looked up by the "objectId" intent extra, with the doctor's
 * details and the patient's background. initData starts an asynchronous query, and
 * handleActionSuccess stores the LinePrescriptionBean result in resultBean. It then posts
 * UPDATE_VIEW to mHandler, whose setDataToView fills the views. Two sections, the plan and the
 * basic condition, expand and collapse by toggling a layout's visibility together with its label
 * and icon. Buttons open the doctor's detail page, a chat with the doctor, a drug delivery flow
 * chosen by a second query, or copy the plan text.
 */
package com.evralio.memberpublic.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.kangs.activity.ChatActivity;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.PublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.LinePrescriptionBean;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.memberHttpProvider.DrugDeliveryProvider;
import com.evralio.memberpublic.memberHttpProvider.LinePrescriptionProvider;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.util.MemberPubulicUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * @ClassName: CureRecordActivityTwo
 * @Description: 查看患者的就诊方案
 */
public class CureRecordActivityTwo extends BaseMemberActivity {
    //--------------------------------------------成员变量------------------------------------------------------------------------
    //数据请求类
    private LinePrescriptionProvider linePrescriptionProvider = null;
    //请求结果bean
    private LinePrescriptionBean resultBean = null;

    //--------------------------------------------其他变量--------------------------------------------------------------------------
    private String doctorId = null;
    /**
     * Taken from the "objectId" extra and sent as the "Prescription" query parameter and to the
     * delivery query; the delivery branches also parse it with Long.valueOf, so it must be numeric
     * there.
     */
    private String objectId = null;


    //--------------------------------------------view变量------------------------------------------------------------------------

    private TextView doctorName = null;
    private TextView doctorPost = null;
    private TextView doctorHospitalName = null;
    private TextView doctorOffice = null;
    private TextView visitTime = null;
    private ImageView doctorAvatar = null;

    private View skipPlanLayout = null;
    private TextView closeOrOpenSkipPlan = null;
    private TextView cureDiagnoseDetail = null;
    private TextView possibleSymptom = null;
    private TextView skipPlanResult = null;
    private TextView dietImprove = null;
    private TextView sportsImprove = null;
    private TextView historyOfAllergy = null;//过敏史
    private TextView historyFamily = null;//家族史
    private View basicStillLayout = null;
    private TextView closeOrOpenBasicStill = null;
    private TextView basicStillContent = null;
    private TextView operationHistory = null;
    private TextView tv_data_null_show = null;//没数据的时候显示页面

    //配送药
    private DrugDeliveryProvider mProvider = null;
    //--------------------------------------------重写方法------------------------------------------------------------------------
    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        // Providers and both ids are set here because initData and the click handlers use them;
        // the callbacks come back through handleActionSuccess with the tag string passed to each
        // request.
        mProvider = new DrugDeliveryProvider(this, this);
        // doctorId comes from the intent, not from resultBean, and is what the doctor detail page
        // and the chat receive as the doctor's id.
        doctorId = getIntent().getStringExtra("doctorID");
        objectId = getIntent().getStringExtra("objectId");
        linePrescriptionProvider = new LinePrescriptionProvider(this, this);
        TextView title = (TextView) F(R.id.tv_title_text);
        title.setText(getString(R.string.already_see_doctor));
        doctorAvatar = (ImageView) findViewById(R.id.doctorAvatar);
        doctorName = (TextView) findViewById(R.id.doctorName);
        doctorPost = (TextView) findViewById(R.id.doctorPost);
        doctorHospitalName = (TextView) findViewById(R.id.doctorHospitalName);
        doctorOffice = (TextView) findViewById(R.id.doctorOffice);
        visitTime = (TextView) findViewById(R.id.visitTime);

        cureDiagnoseDetail = (TextView) findViewById(R.id.cureDiagnoseDetail);
        possibleSymptom = (TextView) findViewById(R.id.possibleSymptom);
        skipPlanResult = (TextView) findViewById(R.id.skipPlanResult);
        dietImprove = (TextView) findViewById(R.id.dietImprove);
        sportsImprove = (TextView) findViewById(R.id.sportsImprove);

        skipPlanLayout = findViewById(R.id.skipPlanLayout);
        closeOrOpenSkipPlan = (TextView) findViewById(R.id.closeOrOpenSkipPlan);

        basicStillContent = (TextView) findViewById(R.id.basicStillContent);
        historyOfAllergy = (TextView) findViewById(R.id.historyOfAllergy);//过敏史
        operationHistory = (TextView) findViewById(R.id.operationHistory);//手术史
        historyFamily = (TextView) findViewById(R.id.historyFamily);//家族史
        basicStillLayout = findViewById(R.id.basicStillLayout);
        closeOrOpenBasicStill = (TextView) findViewById(R.id.closeOrOpenBasicStill);
        tv_data_null_show = (TextView) findViewById(R.id.tv_data_null_show);

    }

    @Override
    public void initData() throws Exception {
        // The request tag "linePrescriptionProvider" must match the string tested in
        // handleActionSuccess, or the result is ignored.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("Prescription", objectId);
        showLoadingDialog("");
        linePrescriptionProvider.queryLinePrescription("linePrescriptionProvider", params);

    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        super.handleActionSuccess(httpTag, object);
        try {
            if ("linePrescriptionProvider".equals(httpTag)) {
                if (object != null) {
                    resultBean = (LinePrescriptionBean) object;
                    // Rendering is deferred to mHandler; resultBean is assigned first so
                    // setDataToView sees it when the message is handled.
                    mHandler.sendEmptyMessage(UPDATE_VIEW);
                    tv_data_null_show.setVisibility(View.GONE);
                } else {
                    // A null result leaves resultBean unchanged and only shows the empty-data
                    // view.
                    tv_data_null_show.setVisibility(View.VISIBLE);
                }
            } else if ("getSendMedicine".equals(httpTag)) {
                // Null, an empty string or the literal text "null" all count as "no delivery yet".
                // Any other value, for example "123", opens the delivery status screen instead.
                if (object != null && !TextUtils.isEmpty(object.toString()) && !"null".equals(object.toString())) {
                    Intent intent = new Intent(this, DrugDeliveryStatusActivity.class);
                    // Long.valueOf throws NumberFormatException on a non-numeric objectId; the
                    // catch below hands it to exception(e) and no screen opens.
                    intent.putExtra("prescriptionID", Long.valueOf(objectId));
                    startActivity(intent);
                } else {
                    // The target activity is resolved by name under the running app's package, so
                    // a missing class raises ClassNotFoundException into the same catch.
                    Intent intent = new Intent(this, Class.forName(getPackageName() + ".activity.SelectDrugDeliveryEnterpriseActivity"));
                    intent.putExtra("prescriptionID", Long.valueOf(objectId));
                    startActivity(intent);
                }
            }

        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void fillView() throws Exception {
        // Initial state: the plan section starts expanded and the basic condition section starts
        // collapsed.
        openSkipPlan();
        closeBasicStill();
    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        closeOrOpenSkipPlan.setOnClickListener(this);
        closeOrOpenBasicStill.setOnClickListener(this);
        findViewById(R.id.doctorLayout).setOnClickListener(this);
        findViewById(R.id.toAdvice).setOnClickListener(this);
        findViewById(R.id.drugDistribution).setOnClickListener(this);
        // Every listener points at this activity, so all these clicks arrive in onButtonClick.
        findViewById(R.id.copyPlan).setOnClickListener(this);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            } else if (v.getId() == R.id.closeOrOpenSkipPlan) {//关闭或展开就诊记录
                // The branch follows the layout's current visibility, and each helper changes
                // layout, label and icon together, so the label always describes the next action.
                if (skipPlanLayout.getVisibility() == View.VISIBLE) {
                    closeSkipPlan();
                } else {
                    openSkipPlan();
                }
            } else if (v.getId() == R.id.closeOrOpenBasicStill) {//关闭或展开基本状况信息
                if (basicStillLayout.getVisibility() == View.VISIBLE) {
                    closeBasicStill();
                } else {
                    openBasicStill();
                }
            } else if (v.getId() == R.id.doctorLayout) {//点击医生区域
                // This branch and the chat branch read resultBean, so they need the query result
                // to have arrived first; before that, the exception goes to exception(e) below.
                Intent intent = new Intent(this, DoctorDetailActivity.class);
                // String concatenation turns a null head icon into the text "null" rather than
                // passing null.
                intent.putExtra("headIconID", "" + resultBean.getHeadIcon());
                intent.putExtra("doctorID", doctorId);
                startActivity(intent);
            } else if (v.getId() == R.id.toAdvice) {//再次请教
                // Chat opens only when the doctor's IM user id is non-empty and not the literal
                // "null"; otherwise the click does nothing.
                if (!TextUtils.isEmpty(resultBean.getUserID()) && !"null".equals(resultBean.getUserID())) {
                    Intent intentMessage = new Intent(this, ChatActivity.class);
                    intentMessage.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    intentMessage.putExtra("voicPath", PublicConstants.CACHE_FILE_VOICE_PATH);
                    //接收人的信息
                    String time = HttpUtils.getSystemTime();
                    // One time value and one derived key are reused for both avatar URLs below, so
                    // both carry the same A, S and T query parameters.
                    String secretKey = com.evralio.memberpublic.util.HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time);
                    String receiveUserAvatar = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13") + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + secretKey + "&T="
                            + UserInfo.getInstance().getToken() + "&objectID=" + resultBean.getHeadIcon();
                    intentMessage.putExtra("receiveUserId", doctorId);
                    intentMessage.putExtra("receiveUserName", resultBean.getRealName());
                    intentMessage.putExtra("receiveUserAvatar", receiveUserAvatar);
                    intentMessage.putExtra("receiveIMId", resultBean.getUserID());
                    // The receiving doctor is tagged with identity "0" and the sending user below
                    // with "1".
                    intentMessage.putExtra("receiveIdentity", "0");
                    //发送人的信息
                    String sendUserAvatar = HttpMethodPublicConstants.getRequestUrlFromMap("DOWNLOAD_USER_HEAD_10") + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + secretKey + "&T="
                            + UserInfo.getInstance().getToken();
                    intentMessage.putExtra("sendUserId", UserInfo.getInstance().getUserID());
                    intentMessage.putExtra("sendUserName", UserInfo.getInstance().getRealName());
                    intentMessage.putExtra("sendUserAvatar", sendUserAvatar);
                    intentMessage.putExtra("sendIMId", UserInfo.getInstance().getAppID());
                    intentMessage.putExtra("sendIdentity", "1");
                    startActivity(intentMessage);
                }
            } else if (v.getId() == R.id.drugDistribution) {//配送药
                showLoadingDialog("");
                // Its result returns under the tag "getSendMedicine" and is routed in
                // handleActionSuccess.
                mProvider.getSendMedicine("getSendMedicine", objectId);
            } else if (v.getId() == R.id.copyPlan) {//复制方案
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                // Copies the displayed text, so an empty note copies the placeholder "无" rather
                // than an empty string.
                cmb.setPrimaryClip(ClipData.newPlainText(null, skipPlanResult.getText().toString()));
                showToast("方案复制成功");
            }
        } catch (
                Exception e)

        {
            exception(e);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cure_record_two;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    //--------------------------------------------Handler------------------------------------------------------------------------
    private static final int UPDATE_VIEW = 0;

    /**
     * Built with the no-argument constructor, this Handler runs on the thread that created the
     * activity, so setDataToView touches views on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case UPDATE_VIEW:
                        setDataToView();
                        break;
                }
            } catch (Exception e) {
                // Exceptions from rendering are passed to exception(e) instead of escaping the
                // message loop.
                exception(e);
            }
        }
    };
    //--------------------------------------------逻辑方法------------------------------------------------------------------------

    private void setDataToView() throws Exception {
        if (resultBean != null) {
            tv_data_null_show.setVisibility(View.GONE);
            // A fresh key is computed from the current time on each render, so every refresh
            // builds a new avatar URL.
            String secretKey = com.evralio.memberpublic.util.HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
            String url = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13") + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + secretKey + "&T="
                    + UserInfo.getInstance().getToken() + "&objectID=" + resultBean.getHeadIcon();
            GlideImageLoaderUtils.getInstance().loadUrlImage(this, doctorAvatar, url);
            // Each text field uses the same rule: null, empty or the literal "null" shows "无". For
            // example, a hospital of "null" displays "无", while "City Hospital" displays
            // unchanged.
            doctorName.setText(TextUtils.isEmpty(resultBean.getRealName()) || "null".equals(resultBean.getRealName()) ? "无" : resultBean.getRealName());
            // The title value is turned into display text by MemberPubulicUtil.getDoctorTitle and
            // is not checked for empty or "null" here.
            doctorPost.setText(MemberPubulicUtil.getDoctorTitle(resultBean.getTitle()));
            doctorHospitalName.setText(TextUtils.isEmpty(resultBean.getHospital()) || "null".equals(resultBean.getHospital()) ? "无" : resultBean.getHospital());
            doctorOffice.setText(TextUtils.isEmpty(resultBean.getDepartment()) || "null".equals(resultBean.getDepartment()) ? "无" : resultBean.getDepartment());
            // The plan date is read as epoch milliseconds and shown in the device's default time
            // zone; 0 would print as 1970-01-01 on a UTC device.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(resultBean.getPlanDate());
            visitTime.setText("就诊时间：" + formatter.format(calendar.getTime()));
            cureDiagnoseDetail.setText(TextUtils.isEmpty(resultBean.getDetail()) || "null".equals(resultBean.getDetail()) ? "无" : resultBean.getDetail());
            possibleSymptom.setText(TextUtils.isEmpty(resultBean.getDiagnosis()) || "null".equals(resultBean.getDiagnosis()) ? "无" : resultBean.getDiagnosis());
            // This note is also the text the copy button puts on the clipboard.
            skipPlanResult.setText(TextUtils.isEmpty(resultBean.getNote()) || "null".equals(resultBean.getNote()) ? "无" : resultBean.getNote());

            dietImprove.setText(TextUtils.isEmpty(resultBean.getDietary()) || "null".equals(resultBean.getDietary()) ? "无" : resultBean.getDietary());
            sportsImprove.setText(TextUtils.isEmpty(resultBean.getSports()) || "null".equals(resultBean.getSports()) ? "无" : resultBean.getSports());

            basicStillContent.setText(TextUtils.isEmpty(resultBean.getDescription()) || "null".equals(resultBean.getDescription()) ? "无" : resultBean.getDescription());
            historyOfAllergy.setText(TextUtils.isEmpty(resultBean.getAllergyHistory()) || "null".equals(resultBean.getAllergyHistory()) ? "无" : resultBean.getAllergyHistory());
            operationHistory.setText(TextUtils.isEmpty(resultBean.getOperationHistory()) || "null".equals(resultBean.getOperationHistory()) ? "无" : resultBean.getOperationHistory());
            historyFamily.setText(TextUtils.isEmpty(resultBean.getRunsInFamilies()) || "null".equals(resultBean.getRunsInFamilies()) ? "无" : resultBean.getRunsInFamilies());
        } else {
            // Reached only if the handler runs with no result stored, and then only the empty-data
            // view is shown.
            tv_data_null_show.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the plan section and sets the expand label with the ic_open icon on the right side, so
     * the next click opens it.
     */
    private void closeSkipPlan() throws Exception {
        skipPlanLayout.setVisibility(View.GONE);
        closeOrOpenSkipPlan.setText("展开");
        closeOrOpenSkipPlan.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_open, 0);
    }

    /**
     * Shows the plan section and sets the collapse label with the ic_close icon, so the next click
     * closes it.
     */
    private void openSkipPlan() throws Exception {
        skipPlanLayout.setVisibility(View.VISIBLE);
        closeOrOpenSkipPlan.setText("收起");
        closeOrOpenSkipPlan.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0);
    }

    /**
     * Collapses the basic condition section with the same label and icon pattern that the plan
     * section uses.
     */
    private void closeBasicStill() throws Exception {
        basicStillLayout.setVisibility(View.GONE);
        closeOrOpenBasicStill.setText("展开");
        closeOrOpenBasicStill.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_open, 0);
    }

    /**
     * Expands the basic condition section, and the toggle's next click will call closeBasicStill.
     */
    private void openBasicStill() throws Exception {
        basicStillLayout.setVisibility(View.VISIBLE);
        closeOrOpenBasicStill.setText("收起");
        closeOrOpenBasicStill.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0);
    }
}
