/*
 * Shows one consultation record for the signed-in member: a doctor card, the visit date, diagnosis
 * and plan text, and medical history sections. initData asks the prescription provider for the
 * record. The result comes back through handleActionSuccess under the tag
 * "queryMyLinePrescription", is kept in resultBean, and a Handler message makes setDataToView copy
 * it into the views. The click handlers then read the same resultBean to open the doctor detail,
 * chat, drug delivery or scheme list screens, to copy the plan text, or to toggle two collapsible
 * sections. Drug delivery sends a second request, and its answer picks between a delivery status
 * screen and an enterprise selection screen.
 */
package com.evralio.memberpublic.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class CureRecordActivityFour extends BaseMemberActivity{

    /**
     * Sends the record query, and hands its answer back to this activity through
     * handleActionSuccess.
     */
    private LinePrescriptionProvider linePrescriptionProvider = null;

    /**
     * Holds the last record received. It stays null until the query succeeds with a non-null
     * object.
     */
    private LinePrescriptionBean resultBean = null;

    /**
     * The only message code mHandler acts on. Any other code is ignored.
     */
    private static final int UPDATE_VIEW = 0;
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
    private TextView historyOfAllergy = null;
    private TextView historyFamily = null;
    private View basicStillLayout = null;
    private TextView closeOrOpenBasicStill = null;
    private TextView basicStillContent = null;
    private TextView operationHistory = null;
    private TextView tv_data_null_show = null;
    private View sv_layout_item = null;
    /**
     * Sends the "getSendMedicine" request when the drug delivery button is tapped.
     */
    private DrugDeliveryProvider mProvider = null;

    /**
     * 设置页面内容
     */
    private void setDataToView() throws Exception{
        // With no record loaded, only the empty-data notice is shown and no field is written.
        if (null != resultBean) {
            tv_data_null_show.setVisibility(View.GONE);
            String time = HttpUtils.getSystemTime();
            // The time and secret key are computed fresh for each render, so the avatar URL
            // carries a new S value every time the view is filled.
            String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(),time);
            // Puts the app id, secret key, session token and the doctor's head icon id onto the
            // avatar endpoint as the A, S, T and objectID query parameters.
            String doctorUrl=HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13")+
                    "?A="+ HttpMethodPublicConstants.getAppId()
                    +"&S="+secretKey
                    +"&T="+UserInfo.getInstance().getToken()
                    +"&objectID="+resultBean.getHeadIcon();
            GlideImageLoaderUtils.getInstance().loadUrlImage(this,doctorAvatar,doctorUrl);
            // Each text field falls back to "无" when the value is empty, null, or the literal text
            // "null", so a server string "null" is never shown to the user.
            doctorName.setText(TextUtils.isEmpty(resultBean.getRealName()) || "null".equals(resultBean.getRealName()) ? "无" : resultBean.getRealName());
            doctorPost.setText(MemberPubulicUtil.getDoctorTitle(resultBean.getTitle()));
            doctorHospitalName.setText(TextUtils.isEmpty(resultBean.getHospital()) || "null".equals(resultBean.getHospital()) ? "无" : resultBean.getHospital());
            doctorOffice.setText(TextUtils.isEmpty(resultBean.getDepartment()) || "null".equals(resultBean.getDepartment()) ? "无" : resultBean.getDepartment());


            // The format uses only year, month and day. A planDate of 86400000 ms shows as
            // "1970-01-02" when the device zone is UTC, because Calendar takes the default time
            // zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(resultBean.getPlanDate());
            visitTime.setText("就诊时间：" + formatter.format(calendar.getTime()));
            cureDiagnoseDetail.setText(TextUtils.isEmpty(resultBean.getDetail()) || "null".equals(resultBean.getDetail()) ? "无" : resultBean.getDetail());
            possibleSymptom.setText(TextUtils.isEmpty(resultBean.getDiagnosis()) || "null".equals(resultBean.getDiagnosis()) ? "无" : resultBean.getDiagnosis());
            skipPlanResult.setText(TextUtils.isEmpty(resultBean.getNote()) || "null".equals(resultBean.getNote()) ? "无" : resultBean.getNote());
            dietImprove.setText(TextUtils.isEmpty(resultBean.getDietary()) || "null".equals(resultBean.getDietary()) ? "无" : resultBean.getDietary());
            sportsImprove.setText(TextUtils.isEmpty(resultBean.getSports())|| "null".equals(resultBean.getSports()) ? "无" : resultBean.getSports());
            basicStillContent.setText(TextUtils.isEmpty(resultBean.getDescription()) || "null".equals(resultBean.getDescription()) ? "无" : resultBean.getDescription());
            historyOfAllergy.setText(TextUtils.isEmpty(resultBean.getAllergyHistory()) || "null".equals(resultBean.getAllergyHistory())? "无" : resultBean.getAllergyHistory());
            operationHistory.setText(TextUtils.isEmpty(resultBean.getOperationHistory()) || "null".equals(resultBean.getOperationHistory())? "无" : resultBean.getOperationHistory());
            historyFamily.setText(TextUtils.isEmpty(resultBean.getRunsInFamilies()) || "null".equals(resultBean.getRunsInFamilies()) ? "无" : resultBean.getRunsInFamilies());
        } else {
            tv_data_null_show.setVisibility(View.VISIBLE);
        }
    }
    /**
     * The Handler is created when the activity is built, so it is tied to that thread's looper,
     * and setDataToView runs there. An exception thrown while rendering goes to the inherited
     * exception handler instead of escaping the message loop.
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
                exception(e);
            }
        }
    };

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        // Both providers take this activity twice, and request results are delivered to
        // handleActionSuccess with the tag string each call passed in.
        linePrescriptionProvider = new LinePrescriptionProvider(this,this);
        mProvider = new DrugDeliveryProvider(this,this);
        TextView title=F(R.id.tv_title_text);
        title.setText(getString(R.string.already_see_doctor));

        doctorAvatar= (ImageView) findViewById(R.id.doctorAvatar);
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
        historyOfAllergy = (TextView) findViewById(R.id.historyOfAllergy);
        operationHistory = (TextView) findViewById(R.id.operationHistory);
        historyFamily = (TextView) findViewById(R.id.historyFamily);
        basicStillLayout = findViewById(R.id.basicStillLayout);
        closeOrOpenBasicStill = (TextView) findViewById(R.id.closeOrOpenBasicStill);
        tv_data_null_show= (TextView) findViewById(R.id.tv_data_null_show);
        sv_layout_item=  findViewById(R.id.sv_layout_item);
    }

    @Override
    public void initData() throws Exception {
        // The tag must match the string checked in handleActionSuccess, or the result is never
        // rendered.
        linePrescriptionProvider.queryMyLinePrescription("queryMyLinePrescription");
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        // The base class sees every result first, before this class checks the tag.
        super.handleActionSuccess(httpTag, object);
        try{
            if("queryMyLinePrescription".equals(httpTag)){
                if(null != object) {
                    resultBean = (LinePrescriptionBean)object;
                    // Rendering is queued rather than done inline. The two visibility calls below
                    // run before it, and setDataToView hides the empty notice again when it runs.
                    mHandler.sendEmptyMessage(UPDATE_VIEW);
                    sv_layout_item.setVisibility(View.VISIBLE);
                    tv_data_null_show.setVisibility(View.GONE);
                } else {
                    sv_layout_item.setVisibility(View.GONE);
                    tv_data_null_show.setVisibility(View.VISIBLE);
                }
            }else if("getSendMedicine".equals(httpTag)){
                // A non-empty answer other than the text "null" opens the delivery status screen.
                // Anything else, including null, goes to choosing a delivery enterprise.
                if(null != object && !TextUtils.isEmpty(object.toString()) && !"null".equals(object.toString())){
                    Intent intent = new Intent(this,DrugDeliveryStatusActivity.class);
                    intent.putExtra("prescriptionID",resultBean.getObjectID());
                    startActivity(intent);
                }else{
                    // The target class is looked up by name under the app's package at run time.
                    // If no such class exists, the ClassNotFoundException goes to exception(e).
                    Intent intent = new Intent(this,Class.forName(getPackageName()+".activity.SelectDrugDeliveryEnterpriseActivity"));
                    intent.putExtra("prescriptionID",resultBean.getObjectID());
                    startActivity(intent);
                }
            }
        }catch (Exception e){
            exception(e);
        }
    }

    @Override
    public void fillView() throws Exception {
        // The starting state is the plan section expanded and the basic information section
        // collapsed, with the toggle labels set to match.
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
        findViewById(R.id.copyPlan).setOnClickListener(this);
        findViewById(R.id.tv_more_scheme).setOnClickListener(this);

    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            // This check is separate from the else-if chain below, but no other branch matches the
            // same id, so a back tap only finishes the activity.
            if(v.getId() == R.id.rl_back){
                finishActivity();
            }
            if (v.getId() == R.id.closeOrOpenSkipPlan) {
                // The toggle reads the layout's current visibility rather than a flag, so the
                // label and layout only stay in step if they are changed through the four
                // open/close helpers.
                if(skipPlanLayout.getVisibility() == View.VISIBLE){
                    closeSkipPlan();
                }else{
                    openSkipPlan();
                }
            }else if(v.getId() == R.id.closeOrOpenBasicStill){
                if(basicStillLayout.getVisibility() == View.VISIBLE){
                    closeBasicStill();
                }else{
                    openBasicStill();
                }
            }else if(v.getId() == R.id.doctorLayout){
                Intent intent =new Intent(this,DoctorDetailActivity.class);
                // The ids are concatenated with an empty string, so the extras are sent as strings
                // whatever type the getters return.
                intent.putExtra("headIconID",""+resultBean.getHeadIcon());
                intent.putExtra("doctorID",""+resultBean.getDoctorID());
                startActivity(intent);
            }else if(v.getId() == R.id.toAdvice){
                // Chat opens only when the doctor has a user id that is not empty and not the
                // literal text "null". Otherwise the tap does nothing.
                if(!TextUtils.isEmpty(resultBean.getUserID()) && !"null".equals(resultBean.getUserID())){
                    Intent intentMessage = new Intent(this, ChatActivity.class);
                    intentMessage.setFlags(
                            Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    intentMessage.putExtra("voicPath", PublicConstants.CACHE_FILE_VOICE_PATH);
                    String time = HttpUtils.getSystemTime();
                    String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(),time);
                    // This uses the same avatar URL form as setDataToView, built with a newly
                    // computed time and key.
                    String receiveUserAvatar=HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13")+
                            "?A="+ HttpMethodPublicConstants.getAppId()
                            +"&S="+secretKey
                            +"&T="+UserInfo.getInstance().getToken()
                            +"&objectID="+resultBean.getHeadIcon();
                    intentMessage.putExtra("receiveUserId", ""+resultBean.getDoctorID());
                    intentMessage.putExtra("receiveUserName", resultBean.getRealName());
                    intentMessage.putExtra("receiveUserAvatar", receiveUserAvatar);
                    intentMessage.putExtra("receiveIMId", resultBean.getUserID());
                    intentMessage.putExtra("receiveIdentity", "0");
                    // The sender's avatar URL reuses the secret key computed above and has no
                    // objectID. It identifies the user only through the token.
                    String sendUserAvatar=HttpMethodPublicConstants.getRequestUrlFromMap("DOWNLOAD_USER_HEAD_10")+
                            "?A="+ HttpMethodPublicConstants.getAppId()
                            +"&S="+secretKey
                            +"&T="+UserInfo.getInstance().getToken();
                    intentMessage.putExtra("sendUserId", UserInfo.getInstance().getUserID());
                    intentMessage.putExtra("sendUserName", UserInfo.getInstance().getRealName());
                    intentMessage.putExtra("sendUserAvatar", sendUserAvatar);
                    intentMessage.putExtra("sendIMId", UserInfo.getInstance().getAppID());
                    intentMessage.putExtra("sendIdentity", "1");
                    startActivity(intentMessage);
                }
            }else if(v.getId() == R.id.drugDistribution){
                // The loading dialog is shown before the request goes out. Its answer is handled
                // under the "getSendMedicine" tag.
                showLoadingDialog("");
                mProvider.getSendMedicine("getSendMedicine",""+resultBean.getObjectID());
            }else if(v.getId() == R.id.copyPlan){
                ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                // This copies the text as displayed, so an empty plan note is copied as "无".
                cmb.setText(skipPlanResult.getText().toString());
                showToast("方案复制成功");
            }else if(v.getId() == R.id.tv_more_scheme){
                Intent intent = new Intent(this,ConsultSchemeListActivity.class);
                startActivity(intent);
            }
        }catch (Exception e){
            exception(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cure_record_four;
    }

    @Override
    protected int getTitleId() {
        // The visible title is instead written by initViewFromXML, which sets the
        // already_see_doctor string on tv_title_text itself.
        return 0;
    }

    /**
     * Each helper sets a section's visibility, the toggle label and the toggle icon together. "展开"
     * with ic_open marks a collapsed section, and "收起" with ic_close marks an expanded one.
     */
    private void closeSkipPlan() throws Exception{
        skipPlanLayout.setVisibility(View.GONE);
        closeOrOpenSkipPlan.setText("展开");
        closeOrOpenSkipPlan.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_open,0);
    }

    private void openSkipPlan() throws Exception{
        skipPlanLayout.setVisibility(View.VISIBLE);
        closeOrOpenSkipPlan.setText("收起");
        closeOrOpenSkipPlan.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_close,0);
    }

    /**
     * This is the same pattern as the plan helpers, applied to the basic information layout and
     * its toggle.
     */
    private void closeBasicStill() throws Exception{
        basicStillLayout.setVisibility(View.GONE);
        closeOrOpenBasicStill.setText("展开");
        closeOrOpenBasicStill.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_open,0);
    }

    private void openBasicStill() throws Exception{
        basicStillLayout.setVisibility(View.VISIBLE);
        closeOrOpenBasicStill.setText("收起");
        closeOrOpenBasicStill.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_close,0);
    }

}
