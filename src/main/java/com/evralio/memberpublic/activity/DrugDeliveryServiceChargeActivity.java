/*
 * Collects the drug-delivery service charge for a prescription. It shows the hospital's charge and
 * terms, requires agreement and a payment method, fetches payment parameters from the server, and
 * hands them to WeChat Pay or Alipay. The details needed after payment (hospital name,
 * prescription, hospital ID and note) are written to the PayResultParams singleton: before the
 * WeChat request, or two seconds after a non-cancelled Alipay result. When the charge request
 * fails with code 980005, payment is skipped and generateSendMedicine is requested directly,
 * leading to the delivery status page.
 */
package com.evralio.memberpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.JsonUtils;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.PayResultParams;
import com.evralio.memberpublic.PayType;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.EnterpriseBean;
import com.evralio.memberpublic.bean.PayResult;
import com.evralio.memberpublic.memberHttpProvider.DrugDeliveryProvider;
import com.evralio.memberpublic.memberHttpProvider.PayProvider;
import com.evralio.memberpublic.share.ShareContent;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONObject;

/**
 * 药品配送服务费页
 */
public class DrugDeliveryServiceChargeActivity extends BaseMemberActivity {
    private WebView mWebView = null;
    private TextView isAgreeServiceCharge = null;
    private TextView serviceChargeNum = null;
    private EnterpriseBean selectHosptionBean = null;
    /**
     * Starts true, matching an initially ticked box. Each tap on isAgreeServiceCharge flips it
     * together with its icon.
     */
    private boolean isAgreeService = true;
    private DrugDeliveryProvider mProvider = null;
    private long prescriptionID = 0;
    private String note = null;
    /**
     * Stays null until a radio button is picked, and while null the pay button only shows a toast.
     */
    private PayType selectedPayType = null;
    private PayProvider payProvider = null;

    /**
     * Message codes for mHandler: the Alipay result first, then the delayed jump to the result
     * page.
     */
    private static final int SDK_PAY_FLAG = 0;
    private static final int TO_PAY_RESULT = 1;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        // Must be present. Its name, charge and hospital ID feed the title, the fee text and every
        // request.
        selectHosptionBean = (EnterpriseBean) getIntent().getSerializableExtra("selectHosptionBean");
        // Defaults to 0 when the extra is missing.
        prescriptionID = getIntent().getLongExtra("prescriptionID", 0);
        note = getIntent().getStringExtra("note");
        MLog.e("yyg", "支付服务费页面获取到的备注【generateSendMedicine】" + note);

        mProvider = new DrugDeliveryProvider(this, this);
        payProvider = new PayProvider(this, this);

        TextView title = (TextView) F(R.id.tv_title_text);
        title.setText(selectHosptionBean.getNAME() + "配送说明");

        mWebView = (WebView) findViewById(R.id.mWebView);
        isAgreeServiceCharge = (TextView) findViewById(R.id.isAgreeServiceCharge);
        serviceChargeNum = (TextView) findViewById(R.id.serviceChargeNum);
        // The charge is divided by 100 for display, so 1250 shows as 服务费：12.5元. Division by 100
        // always terminates, so BigDecimal.divide without a rounding mode cannot throw here.
        serviceChargeNum.setText("服务费：" + new BigDecimal(selectHosptionBean.getCharge()).divide(new BigDecimal(100)).doubleValue() + "元");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(HttpMethodPublicConstants.getRequestUrlFromMap("DZM_READ_ME_108"));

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
        C(isAgreeServiceCharge);
        C(R.id.payServiceCharge);

        RadioGroup rg_pay_btn_group = (RadioGroup) findViewById(R.id.rg_pay_btn_group);
        rg_pay_btn_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the checked id from the group. Ids other than the two pay buttons leave
                // the previous choice in place.
                int radioBtn = group.getCheckedRadioButtonId();
                if (radioBtn == R.id.rb_wechat_pay) {
                    selectedPayType = PayType.WX_PAY;
                } else if (radioBtn == R.id.rb_alipay_pay) {
                    selectedPayType = PayType.ALI_PAY;
                }
            }

        });

    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            } else if (v.getId() == R.id.isAgreeServiceCharge) {
                if (isAgreeService) {
                    isAgreeService = false;
                    isAgreeServiceCharge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pami_checkbox_no_select, 0, 0, 0);
                } else {
                    isAgreeService = true;
                    isAgreeServiceCharge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pami_checkbox_is_select, 0, 0, 0);
                }
            } else if (v.getId() == R.id.payServiceCharge) {
                // Agreement is checked before the pay type, so a user who has done neither sees
                // the agreement message first.
                if (!isAgreeService) {
                    showToast("请先确认并同意服务费说明");
                } else if (selectedPayType == null) {
                    showToast("请先选择支付方式。");
                } else {
                    getPayParams();
                }
            }
        } catch (Exception e) {
            exception(e);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.drug_delivery_service_charge_activity;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    private void getPayParams() throws Exception {
        String payCanal = null;
        // Maps the pay type to the server's channel code. A null type leaves payCanal empty, so
        // only the toast is shown.
        if (selectedPayType == PayType.WX_PAY) {
            payCanal = "wx";
        } else if (selectedPayType == PayType.ALI_PAY) {
            payCanal = "zfb";
        }
        if (TextUtils.isEmpty(payCanal)) {
            showToast("请先选择支付方式。");
        } else {
            ArrayMap<String, Object> params = new ArrayMap<>();
            params.put("prescriptionID", "" + prescriptionID);
            params.put("hospitalID", selectHosptionBean.getHospitalID());
            params.put("payCanal", payCanal);

            showLoadingDialog("");
            // This tag is matched in both handleActionSuccess and handleActionError.
            payProvider.getPayServiceChargeParams("getPayServiceChargeParams", params);
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("getPayServiceChargeParams".equals(httpTag)) {
                if (object != null && !TextUtils.isEmpty(object.toString())) {
                    // Records pay type 2 on the shared result params before either SDK is started.
                    PayResultParams.getInstance().setPayType(2);
                    if (selectedPayType == PayType.ALI_PAY) {
                        // Alipay uses only two fields of the response: payOrderID is stored, and
                        // sign is passed on as the order string.
                        PayResultParams.getInstance().setPayOrderID(JsonUtils.getFiledData(object.toString(), "payOrderID"));
                        aliPay(JsonUtils.getFiledData(object.toString(), "sign"));
                    } else if (selectedPayType == PayType.WX_PAY) {
                        // WeChat needs the whole JSON body, which wxPay parses itself.
                        wxPay(object.toString());
                    }
                } else {
                    showToast("获取支付信息失败。");
                }
            } else if ("generateSendMedicine".equals(httpTag)) {
                Intent intent = new Intent(this, DrugDeliveryStatusActivity.class);
                intent.putExtra("prescriptionID", prescriptionID);
                startActivity(intent);
                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionError(String httpTag, Object object) {
        try {
            if ("getPayServiceChargeParams".equals(httpTag)) {
                // Before the code field is parsed, the body must be non-empty, must not be the
                // text "null", and must contain "code" after its first character.
                if (object != null && !TextUtils.isEmpty(object.toString()) && !"null".equals(object.toString()) && object.toString().indexOf("code") > 0) {
                    if (JsonUtils.getFiledIntData(object.toString(), "code") == 980005) {
                        ArrayMap<String, Object> params = new ArrayMap<>();
                        params.put("prescriptionID", "" + prescriptionID);
                        params.put("hospitalID", selectHosptionBean.getHospitalID());
                        if (!TextUtils.isEmpty(note)) {
                            params.put("note", note);
                        }
                        // The note is added only when non-empty. Returning here keeps the base
                        // error handling from also running.
                        mProvider.generateSendMedicine("generateSendMedicine", params);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            exception(e);
        }

        // Every other error, including a charge error without code 980005, falls through to the
        // base handler.
        super.handleActionError(httpTag, object);
    }

    private void wxPay(String wxPayInfo) throws Exception {
        showToast("启动微信支付。");

        // getString throws if any field is missing. That aborts before the request is sent, and
        // the exception reaches exception() through handleActionSuccess.
        JSONObject jsonData = new JSONObject(wxPayInfo);

        PayReq request = new PayReq();
        request.appId = jsonData.getString("appid");
        request.partnerId = jsonData.getString("partnerid");
        request.prepayId = jsonData.getString("prepayid");
        request.packageValue = jsonData.getString("package");
        request.nonceStr = jsonData.getString("noncestr");
        request.timeStamp = jsonData.getString("timestamp");
        request.sign = jsonData.getString("sign");
        // The pay order and delivery details are stored before sendReq, since no later step in
        // this class runs for the WeChat path.
        PayResultParams.getInstance().setPayOrderID(jsonData.getString("payOrderID"));

        PayResultParams.getInstance().setHosptionName(selectHosptionBean.getNAME());
        PayResultParams.getInstance().setPrescriptionID(prescriptionID);
        PayResultParams.getInstance().setHospitalID(selectHosptionBean.getHospitalID());
        PayResultParams.getInstance().setNote(note);
        MLog.e("yyg", "微信支付  将备注信息放到Application【generateSendMedicine】" + PayResultParams.getInstance().getNote());

        ShareContent.getInstance().getWxapi().sendReq(request);
    }

    /**
     * 调用支付宝
     *
     * @param orderInfo
     */
    private void aliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(DrugDeliveryServiceChargeActivity.this);
                // payV2 blocks until the Alipay flow ends, so it runs on its own thread and posts
                // the result map to mHandler.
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

    /**
     * Created with the default constructor during activity construction, so it is bound to the
     * main thread's looper. That lets handleMessage show toasts and start activities.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    Map<String, String> result = (Map<String, String>) msg.obj;

                    PayResult payResult = new PayResult(result);
                    // Tests whether the literal "6001" ends with the returned status. When it
                    // does, the cancel toast is shown; any other status is treated as finished and
                    // schedules TO_PAY_RESULT.
                    if ("6001".endsWith(payResult.getResultStatus())) {
                        showToast("您已取消支付。");
                    } else {
                        showToast("支付完成，正在跳转页面请耐心等待。");
                        // The two-second delay comes before the result page is opened.
                        mHandler.sendEmptyMessageDelayed(TO_PAY_RESULT, 2000);
                    }
                    break;
                }
                case TO_PAY_RESULT: {
                    // The same delivery details that wxPay stores, written here only after an
                    // Alipay result that did not take the cancel branch.
                    PayResultParams.getInstance().setHosptionName(selectHosptionBean.getNAME());
                    PayResultParams.getInstance().setPrescriptionID(prescriptionID);
                    PayResultParams.getInstance().setHospitalID(selectHosptionBean.getHospitalID());
                    PayResultParams.getInstance().setNote(note);
                    MLog.e("yyg", "支付宝支付  将备注信息放到Application【generateSendMedicine】" + PayResultParams.getInstance().getNote());

                    Intent intent = new Intent(DrugDeliveryServiceChargeActivity.this, PayResultActivity.class);
                    // Marks this launch as coming from the Alipay path; this page itself is not
                    // finished.
                    intent.putExtra("payType", "aliPay");
                    startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }
    };
}
