/*
 * Lets the user choose a hospital to deliver a prescription's medicine, where the prescription is
 * identified by the prescriptionID extra. initData requests the hospital list under
 * "getSmHosption"; the result fills mData, and a Handler message rebuilds one tappable row per
 * hospital, where a tap highlights the row and stores selectHosptionBean. Confirming sends a
 * hospital whose isCharge is "yes" to DrugDeliveryServiceChargeActivity. Any other hospital goes
 * into a "generateSendMedicine" request, whose response code leads to a toast, address creation or
 * the status screen. A new address returned from CreateAddressActivity is applied through
 * "modifyOrderAddress", and a "PAY_SERVICE_CHARGE_SUCCESS" broadcast closes the screen.
 */
package com.evralio.demo.member.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralio.core.util.DensityUtils;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.core.util.JsonUtils;
import com.evralio.demo.member.R;
import com.evralio.demo.member.memberHttpProvider.AppDrugDeliveryProvider;
import com.evralio.memberpublic.BaseMemberApplication;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.activity.BaseMemberActivity;
import com.evralio.memberpublic.activity.CreateAddressActivity;
import com.evralio.memberpublic.activity.DrugDeliveryExplainActivity;
import com.evralio.memberpublic.activity.DrugDeliveryServiceChargeActivity;
import com.evralio.memberpublic.activity.DrugDeliveryStatusActivity;
import com.evralio.memberpublic.bean.EnterpriseBean;
import com.evralio.memberpublic.memberHttpProvider.DrugDeliveryProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择配送企业
 *
 */
public class SelectDrugDeliveryEnterpriseActivity extends BaseMemberActivity {

    private View rightBtn = null;
    private LinearLayout mEnterpriseLayout = null;
    private List<EnterpriseBean> mData = new ArrayList<>();
    private EditText mDesc = null;
    private DrugDeliveryProvider mProvider = null;
    private AppDrugDeliveryProvider appDrugDeliveryProvider = null;
    /**
     * Stays null until a row is tapped; the confirm button refuses to proceed while it is null.
     */
    private EnterpriseBean selectHosptionBean = null;
    private WebView mWebView = null;
    /**
     * Read from the launching intent and defaults to 0 when the extra is absent. It is passed on
     * to every later request and screen.
     */
    private long prescriptionID = 0l;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        // Any app tag other than 1 hides the view with id rb_wechat_pay.
        if (BaseMemberApplication.getInstance().getAppTag() != 1) {
            View rb_wechat_pay = F(R.id.rb_wechat_pay);
            rb_wechat_pay.setVisibility(View.GONE);
        }
        mProvider = new DrugDeliveryProvider(this, this);
        appDrugDeliveryProvider = new AppDrugDeliveryProvider(this, this);
        prescriptionID = getIntent().getLongExtra("prescriptionID", 0);

        ((TextView) F(R.id.tv_title_text)).setText("选择配送医院");
        rightBtn = findViewById(R.id.rightBtn);
        rightBtn.setVisibility(View.VISIBLE);
        findViewById(R.id.rightIv).setVisibility(View.GONE);
        findViewById(R.id.rightTv).setVisibility(View.VISIBLE);
        mEnterpriseLayout = (LinearLayout) findViewById(R.id.mEnterpriseLayout);
        mDesc = (EditText) findViewById(R.id.mDesc);
        mWebView = (WebView) findViewById(R.id.mWebView);

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is enabled before loadUrl so that scripts in the description page run once it
        // loads.
        webSettings.setJavaScriptEnabled(true);
        // The page address is looked up by key through HttpMethodPublicConstants.
        mWebView.loadUrl(HttpMethodPublicConstants.getRequestUrlFromMap("GET_SM_HOSPTION_DESC_89"));

    }

    @Override
    public void initData() throws Exception {
        // The loading dialog opened here is dismissed by the Handler after the rows are built.
        showLoadingDialog();
        appDrugDeliveryProvider.getSmHosption("getSmHosption");
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("getSmHosption".equals(httpTag)) {
                // The list is cleared first so each response replaces the previous one. A null or
                // empty result still posts the update message, which lets the Handler dismiss the
                // loading dialog.
                mData.clear();
                if (object != null) {
                    // The unchecked cast assumes the provider delivers a List<EnterpriseBean> for
                    // this tag. An object that is not a List throws ClassCastException, which is
                    // handled by exception().
                    List<EnterpriseBean> tmp = (List<EnterpriseBean>) object;
                    if (tmp != null && !tmp.isEmpty()) {
                        mData.addAll(tmp);
                    }
                }
                mHandler.sendEmptyMessage(UPDATE_UI_BY_DATA);
            } else if ("generateSendMedicine".equals(httpTag)) {
                // The response code picks the next step: "980001" shows the text in "msg",
                // "980002" opens address creation for a result, and "980003" opens the status
                // screen. Any other code does nothing.
                String code = JsonUtils.getFiledData(object.toString(), "code");
                if ("980001".equals(code)) {
                    showToast(JsonUtils.getFiledData(object.toString(), "msg"));
                } else if ("980002".equals(code)) {
                    Intent intent = new Intent(this, CreateAddressActivity.class);
                    // is_no_address is set to true for CreateAddressActivity; the address it
                    // returns is handled in onActivityResult.
                    intent.putExtra("is_no_address", true);
                    startActivityForResult(intent, REQUEST_CREATE_ADDRESS);
                } else if ("980003".equals(code)) {
                    startDrugDeliveryStatusActivity();
                }
            } else if ("modifyOrderAddress".equals(httpTag)) {
                // Once the order address is changed, the flow ends on the status screen, the same
                // way as for code "980003".
                startDrugDeliveryStatusActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        // Finishing "generateSendMedicine" skips the superclass handling; other tags, including
        // "getSmHosption", still reach it.
        if ("generateSendMedicine".equals(httpTag)) {
        } else {
            super.handleActionFinish(httpTag, object);
        }
    }

    @Override
    public void fillView() throws Exception {
        // The receiver is registered here and unregistered in onDestroy, so it listens for the
        // life of the activity.
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PAY_SERVICE_CHARGE_SUCCESS");
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        rightBtn.setOnClickListener(this);
        findViewById(R.id.mSuerBtn).setOnClickListener(this);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            } else if (v.getId() == R.id.rightBtn) {
                Intent intent = new Intent(this, DrugDeliveryExplainActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.mSuerBtn) {
                if (selectHosptionBean == null) {
                    showToast("请先选择一个医院。");
                } else {
                    // Only the exact string "yes" counts as charged; null or any other value takes
                    // the direct request path.
                    if ("yes".equals(selectHosptionBean.getIsCharge())) {
                        Intent intent = new Intent(this, DrugDeliveryServiceChargeActivity.class);
                        intent.putExtra("selectHosptionBean", selectHosptionBean);
                        intent.putExtra("prescriptionID", prescriptionID);
                        // The note is trimmed and attached only when non-empty, so a field holding
                        // only spaces sends no note.
                        if (mDesc.getText() != null && !TextUtils.isEmpty(mDesc.getText().toString().trim())) {
                            intent.putExtra("note", mDesc.getText().toString().trim());
                        }
                        startActivity(intent);
                        // This screen closes right after the charge screen starts.
                        finishActivity();
                    } else {
                        ArrayMap<String, Object> params = new ArrayMap<>();
                        // IDs go out as strings built by concatenation; for example,
                        // prescriptionID 0 becomes "0" when the extra was missing.
                        params.put("prescriptionID", "" + prescriptionID);
                        params.put("hospitalID", "" + selectHosptionBean.getHospitalID());
                        if (mDesc.getText() != null && !TextUtils.isEmpty(mDesc.getText().toString().trim())) {
                            params.put("note", mDesc.getText().toString().trim());
                        }
                        showLoadingDialog("generateSendMedicine");
                        mProvider.generateSendMedicine("generateSendMedicine", params);
                    }
                }
            }
        } catch (Exception e) {
            exception(e);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.select_drug_delivery_enterprise_activity;
    }

    @Override
    protected int getTitleId() {
        return R.layout.layout_activity_title;
    }

    /**
     * Rebuilds the rows only when mData has entries; with an empty list nothing is changed. Each
     * row's image layout is tagged with its index as a string, which the click handler compares to
     * find the tapped row.
     */
    private void updateUiByData() throws Exception {
        if (mData != null && !mData.isEmpty()) {

            mEnterpriseLayout.removeAllViews();
            for (int i = 0; i < mData.size(); i++) {
                final EnterpriseBean bean = mData.get(i);
                View view = LayoutInflater.from(this).inflate(R.layout.enterprise_item_layout, null);
                TextView title = (TextView) view.findViewById(R.id.mEnterpriseTitle);
                title.setText(bean.getMedicineType() + "：");
                title.setTag(i);

                ImageView imageView = (ImageView) view.findViewById(R.id.mEnterpriseImage);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                // The image spans the display width minus 94dp and keeps a 651:168 width-to-height
                // ratio. For a width of 986 px, the height is 986 * 168 / 651 = 254 after integer
                // division.
                int imageWidth = BaseMemberApplication.getInstance().getDiaplayWidth() - DensityUtils.dp2px(this, 94);
                lp.width = imageWidth;
                lp.height = (imageWidth * 168) / 651;
                imageView.setLayoutParams(lp);

                GlideImageLoaderUtils.getInstance().loadUrlImage(this, imageView, bean.getPicture());
                View mEnterpriseImageLayout = view.findViewById(R.id.mEnterpriseImageLayout);
                mEnterpriseImageLayout.setTag("" + i);
                // index is a string copy of i for the listener, matching the string tag set just
                // above.
                final String index = "" + i;
                view.findViewById(R.id.itemRootView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // 高亮选中项并显示其说明，其余项恢复默认
                            int count = mEnterpriseLayout.getChildCount();
                            // The loop relies on child i and mData entry i describing the same
                            // hospital, which holds because the rows are added in list order.
                            for (int i = 0; i < count; i++) {
                                View itemView = mEnterpriseLayout.getChildAt(i).findViewById(R.id.mEnterpriseImageLayout);
                                TextView mTitle = (TextView) mEnterpriseLayout.getChildAt(i).findViewById(R.id.mEnterpriseTitle);
                                String tag = itemView.getTag().toString();
                                EnterpriseBean itemBean = mData.get(i);
                                // The matching row is highlighted, becomes selectHosptionBean and
                                // shows its description after the title. Every other row returns
                                // to the default color and a bare title, so at most one row is
                                // selected.
                                if (index.equals(tag)) {
                                    itemView.setBackgroundResource(R.color.Cambridge_blue);
                                    selectHosptionBean = itemBean;

                                    mTitle.setText(itemBean.getMedicineType() + "：" + itemBean.getDescription());
                                } else {
                                    itemView.setBackgroundResource(R.color.form_hint_text_color);

                                    mTitle.setText(itemBean.getMedicineType() + "：");
                                }
                            }
                        } catch (Exception e) {
                            exception(e);
                        }
                    }
                });

                mEnterpriseLayout.addView(view);
            }
        }

    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and can touch
     * the views; only UPDATE_UI_BY_DATA is handled.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    case UPDATE_UI_BY_DATA:
                        updateUiByData();
                        // dismissDialog runs after the rows are built, closing the dialog opened
                        // in initData.
                        dismissDialog();
                        break;
                }
            } catch (Exception e) {
                exception(e);
            }
        }
    };
    private static final int UPDATE_UI_BY_DATA = 0;
    private static final int REQUEST_CREATE_ADDRESS = 1;

    /**
     * Passes prescriptionID on and finishes this screen, so going back from the status screen does
     * not return here.
     */
    private void startDrugDeliveryStatusActivity() {
        Intent intent = new Intent(this, DrugDeliveryStatusActivity.class);
        intent.putExtra("prescriptionID", prescriptionID);
        startActivity(intent);
        finishActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on. For address creation, the returned deliveryAddressID is sent
        // with prescriptionID through modifyOrderAddress, whose success opens the status screen.
        if (resultCode == RESULT_OK) {
            try {
                switch (requestCode) {
                    case REQUEST_CREATE_ADDRESS:
                        String deliveryAddressID = data.getStringExtra("deliveryAddressID");
                        mProvider.modifyOrderAddress("modifyOrderAddress", "" + prescriptionID, "" + deliveryAddressID);
                        break;

                }
            } catch (Exception e) {
                exception(e);
            }
        }
    }

    private MyBroadcastReceiver myBroadcastReceiver = null;

    /**
     * Closes this screen when a PAY_SERVICE_CHARGE_SUCCESS broadcast arrives; the finish is posted
     * to the UI thread through runOnUiThread.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("PAY_SERVICE_CHARGE_SUCCESS".equals(action)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            finishActivity();
                        } catch (Exception e) {
                            exception(e);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registerReceiver call in fillView.
        unregisterReceiver(myBroadcastReceiver);
    }

}
