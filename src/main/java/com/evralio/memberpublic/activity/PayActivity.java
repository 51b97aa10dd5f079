/*
 * Shows a single video-consultation order and pays for it through WeChat or Alipay. Doctor details
 * and the order id arrive as intent extras, and a timer counts down five minutes on screen.
 * Tapping the pay button requests pay parameters from PayProvider, with the channel set by
 * selectedPayType. handleActionSuccess records the order in PayResultParams and passes the
 * response to wxPay or to the Alipay SDK. The Alipay result is posted back to mHandler, which
 * either reports a cancel or opens PayResultActivity after two seconds. A SINGLE_PAY_SUCCESS
 * broadcast closes the screen, and onDestroy stops the timer and unregisters the receiver.
 */
package com.evralio.memberpublic.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.core.util.JsonUtils;
import com.evralio.core.view.CircleImageView;
import com.evralio.memberpublic.BaseMemberApplication;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.PayResultParams;
import com.evralio.memberpublic.PayType;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.DoctorDetailBean;
import com.evralio.memberpublic.bean.PayResult;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.memberHttpProvider.PayProvider;
import com.evralio.memberpublic.share.ShareContent;
import com.evralio.memberpublic.util.HttpUtils;
import com.evralio.memberpublic.util.MemberPubulicUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * 直付费支付界面
 */
public class PayActivity extends BaseMemberActivity {
    private RadioGroup rg_pay_btn_group;
    private TextView tv_pay_surplus_time;
    private RelativeLayout rl_start_pay;
    private TextView tv_pay_type_name;

    private CircleImageView civ_doctor_detail_head;
    private TextView tv_doctor_name;//医生名
    private TextView tv_doctor_department;//科室
    private TextView tv_doctor_title;//医生职称
    private TextView tv_doctor_price;//医生单价
    private TextView tv_doctor_hospital;//医生医院
    private TextView tv_pay_time;

    private TextView tv_cure_price;
    private CountDownTimer cdTime;
    /**
     * Static fields written each time this screen is created, so other classes can read them
     * without an instance; they keep their values after the screen closes.
     */
    public static String seeDoctorTime;
    public static  String doctorName;
    private DoctorDetailBean doctorDetailBean = null;

    /**
     * Registered in fillView and unregistered in onDestroy.
     */
    private SinglePayResultBroadcastReceiver mBroadcastReceiver = null;

    /**
     * Message id that carries the Alipay result map from the payment thread back to the main
     * thread.
     */
    private static final int SDK_PAY_FLAG = 1003;
    private PayProvider payProvider = null;

    private String orderId;

    /**
     * Delayed message that opens the result page after a non-cancel Alipay result.
     */
    private static final int TO_PAY_RESULT = 1004;

    /**
     * Created during construction on the main thread, so the toasts and startActivity calls below
     * run on the UI thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    @SuppressWarnings("unchecked")
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    PayResult payResult = new PayResult(result);
                    MLog.e("payDebug","支付宝支付结果：" + payResult.getResultStatus());
                    // endsWith is true when the status is "6001" or any trailing part of it; that
                    // case is taken as a cancel, and every other status is treated as completed.
                    if ("6001".endsWith(payResult.getResultStatus())) {
                        showToast("您已取消支付。");
                    }else{
                        showToast("支付完成，正在跳转页面请耐心等待。");

                        // Waits two seconds before opening the result page, leaving the toast time
                        // to show.
                        mHandler.sendEmptyMessageDelayed(TO_PAY_RESULT, 2000);
                    }
                    break;
                case TO_PAY_RESULT:
                    //跳转到支付结果页
                    Intent intent = new Intent(PayActivity.this, PayResultActivity.class);
                    // Only the Alipay path posts TO_PAY_RESULT, so the extra is always "aliPay".
                    intent.putExtra("payType", "aliPay");
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {

        //appTag 不为 1 时隐藏微信支付
        if(BaseMemberApplication.getInstance().getAppTag() != 1){
            View rbWeChatPay = F(R.id.rb_wechat_pay);
            rbWeChatPay.setVisibility(View.GONE);
        }

        payProvider = new PayProvider(this, this);
        // The intent must carry doctorDetailBean, because the bean is dereferenced right away,
        // starting with getRealName.
        doctorDetailBean = (DoctorDetailBean) getIntent().getSerializableExtra("doctorDetailBean");
        orderId = getIntent().getStringExtra("orderId");
        seeDoctorTime=getIntent().getStringExtra("seeDoctorTime");
        doctorName=doctorDetailBean.getRealName();


        TextView tvTitle = (TextView)F(R.id.tv_title_text);
        tvTitle.setText(getString(R.string.affirm_pay_text));
        findViewById(R.id.tv_add_doctor_in_collect).setVisibility(View.GONE);
        rg_pay_btn_group = (RadioGroup) findViewById(R.id.rg_pay_btn_group);
        tv_pay_surplus_time = (TextView) findViewById(R.id.tv_pay_surplus_time);
        rl_start_pay = (RelativeLayout) findViewById(R.id.rl_start_pay);
        tv_pay_type_name = (TextView) findViewById(R.id.tv_pay_type_name);
        tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
        tv_doctor_department = (TextView) findViewById(R.id.tv_doctor_department);
        tv_doctor_title = (TextView) findViewById(R.id.tv_doctor_title);
        tv_doctor_price = (TextView) findViewById(R.id.tv_doctor_price);
        tv_doctor_hospital = (TextView) findViewById(R.id.tv_doctor_hospital);
        civ_doctor_detail_head = (CircleImageView) findViewById(R.id.civ_doctor_detail_head);
        tv_cure_price=(TextView)findViewById(R.id.tv_cure_price);
        findViewById(R.id.tv_show_date).setVisibility(View.GONE);
        tv_pay_time=(TextView)findViewById(R.id.tv_pay_time);

        // A literal "null" string is treated the same as an empty value and shows nothing.
        tv_doctor_name.setText(!TextUtils.isEmpty(doctorDetailBean.getRealName()) && !"null".equals(doctorDetailBean.getRealName())?doctorDetailBean.getRealName(): "");
        if(!TextUtils.isEmpty(doctorDetailBean.getDepartment()) && !"null".equals(doctorDetailBean.getDepartment())){
            tv_doctor_department.setText(doctorDetailBean.getDepartment());
        }else{
            tv_doctor_department.setVisibility(View.GONE);
        }

        tv_doctor_title.setText(MemberPubulicUtil.getDoctorTitle(doctorDetailBean.getTitle()));
        // A non-positive price leaves this label blank, while tv_cure_price below always shows the
        // number; for example, 0 gives "" here and "0元/次" there.
        tv_doctor_price.setText(doctorDetailBean.getSingle() <= 0?"":(doctorDetailBean.getSingle() + "元/次"));
        tv_doctor_hospital.setText(!TextUtils.isEmpty(doctorDetailBean.getHospital()) && !"null".equals(doctorDetailBean.getHospital())? "医院:" + doctorDetailBean.getHospital(): "");
        tv_pay_type_name.setText("单次视频咨询服务");
        tv_cure_price.setText(doctorDetailBean.getSingle()+"元/次");

        Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
        // Formats today's date in the device's default locale and time zone.
        SimpleDateFormat formatter    =   new SimpleDateFormat("yyyy年MM月dd日");
        String   date    =   formatter.format(curDate);
        tv_pay_time.setText(date);
        rl_start_pay.setOnClickListener(this);
        changeSurplusTime();
        rg_pay_btn_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioBtn = group.getCheckedRadioButtonId();
                //微信支付
                if(radioBtn == R.id.rb_wechat_pay){
                    // selectedPayType stays null until a button is checked; onButtonClick shows
                    // the pay-type alert in that case.
                    selectedPayType = PayType.WX_PAY;
                }
                //支付宝支付
                else if(radioBtn == R.id.rb_alipay_pay){
                    selectedPayType = PayType.ALI_PAY;

                }
            }
        });

        //获取医生头像（appId, 时间戳， 加密key, appToken, 医生头像）
        String currentTime = HttpUtils.getSystemTime();
        // The key is built from the secret key and the current time. It is sent as S along with
        // the app id A and the user token T, and objectID is the doctor's head-icon id.
        final String key = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), currentTime);
        String headRequestUrl = HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_HEAD_PHOTO_13") + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + key + "&T=" + UserInfo.getInstance().getToken() + "&objectID=" + doctorDetailBean.getHeadIcon();

        GlideImageLoaderUtils.getInstance().loadUrlImage(this, civ_doctor_detail_head, headRequestUrl);
    }

    private void changeSurplusTime() {
        // Counts down 5 × 60 × 1000 ms in one-second ticks; onFinish is empty, so reaching zero
        // changes nothing on this screen.
        cdTime = new CountDownTimer(5 * 60 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Treats the remaining milliseconds as a time value and prints its minute and
                // second fields.
                SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");

                tv_pay_surplus_time.setText(sdf.format(millisUntilFinished));
                MLog.i("content", sdf.format(millisUntilFinished));
            }

            public void onFinish() {

            }
        };
        cdTime.start();
    }


    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {
        //注册单次支付成功广播
        mBroadcastReceiver = new SinglePayResultBroadcastReceiver();
        // Listens for the SINGLE_PAY_SUCCESS action, which makes the inner receiver close this
        // screen.
        registerReceiver(mBroadcastReceiver, new IntentFilter("SINGLE_PAY_SUCCESS"));
    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if(v.getId() == R.id.rl_back){
                finishActivity();
            }else if(v.getId() == R.id.rl_start_pay){
                // A null choice and an unknown type both end in the same alert.
                if(null != selectedPayType){

                    // 微信支付
                    if(selectedPayType == PayType.WX_PAY){
                        WeChatPay();
                    }
                    // 支付宝支付
                    else if(selectedPayType == PayType.ALI_PAY){
                        aliPay();
                    }else{
                        showToast(getString(R.string.pay_type_alert_text));
                    }
                }else{
                    showToast(getString(R.string.pay_type_alert_text));
                }
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    //微信支付
    private void WeChatPay() throws Exception {
            // Same request as aliPay() apart from payCanal; the response comes back to
            // handleActionSuccess under the "getSinglePayParams" tag.
            ArrayMap<String, Object> arrayMap = new ArrayMap<>();
            arrayMap.put("orderID", orderId);
            arrayMap.put("payCanal", "wx");
            showLoadingDialog("");
            payProvider.getSinglePayParams("getSinglePayParams", arrayMap);
    }


    //支付宝支付
    private void aliPay() throws Exception {

        ArrayMap<String,Object> arrayMap = new ArrayMap<>();
        arrayMap.put("orderID",orderId);
        arrayMap.put("payCanal","zfb");
        showLoadingDialog("");
        payProvider.getSinglePayParams("getSinglePayParams",arrayMap);
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("getSinglePayParams".equals(httpTag)) {
                if(object != null && !TextUtils.isEmpty(object.toString())){
                    // Set before branching, so both channels record a single payment.
                    PayResultParams.getInstance().setPayType(1); //1表示单次支付

                    if(selectedPayType == PayType.ALI_PAY){
                        // The Alipay branch reads only the payOrderID and sign fields, while the
                        // WeChat branch parses the whole response in wxPay.
                        PayResultParams.getInstance().setPayOrderID(JsonUtils.getFiledData(object.toString(),"payOrderID"));

                        aliPay(JsonUtils.getFiledData(object.toString(),"sign"));
                    }else if(selectedPayType == PayType.WX_PAY){
                        wxPay(object.toString());
                    }
                }else{
                    showToast("获取支付信息失败。");
                }

            }

        } catch (Exception e) {
            exception(e);
        }
    }

    private void wxPay(String wxPayInfo) throws Exception {
        showToast("启动微信支付。");
        // getString throws JSONException for a missing key, which propagates to
        // handleActionSuccess and goes to exception(e) before anything is sent.
        JSONObject jsonData = new JSONObject(wxPayInfo);
        PayReq payReq = new PayReq();
        payReq.appId = jsonData.getString("appid");
        payReq.partnerId = jsonData.getString("partnerid");
        payReq.prepayId = jsonData.getString("prepayid");
        payReq.packageValue = jsonData.getString("package");
        payReq.nonceStr = jsonData.getString("noncestr");
        payReq.timeStamp = jsonData.getString("timestamp");
        payReq.sign = jsonData.getString("sign");
        // The order id is stored before the request goes to WeChat.
        PayResultParams.getInstance().setPayOrderID(jsonData.getString("payOrderID"));
        ShareContent.getInstance().getWxapi().sendReq(payReq);
    }

    private void aliPay(final String orderInfo) {
        // payV2 waits for the Alipay flow to finish, so it runs on a new thread and its result map
        // is posted back through mHandler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    //支付类型
    private PayType selectedPayType;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cdTime is created in initViewFromXML; cancelling it stops ticks from updating a
        // destroyed screen.
        cdTime.cancel();
        unregisterReceiver(mBroadcastReceiver);
    }


    /**
     * An inner, non-static class, so onReceive can call this activity's finishActivity.
     */
    class SinglePayResultBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //支付成功，关闭当前页面
            if("SINGLE_PAY_SUCCESS".equals(action)){
                finishActivity();
            }
        }
    }
}
