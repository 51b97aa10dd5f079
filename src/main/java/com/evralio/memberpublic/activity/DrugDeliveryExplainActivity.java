/*
 * Shows a fixed drug-delivery explanation page in a WebView, with a loading dialog that stays up
 * until the page finishes. A title-bar button opens the customer service contact dialog.
 */
package com.evralio.memberpublic.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.widget.ContactCustomerServiceDialog;

/**
 * 药品配送说明页
 */
public class DrugDeliveryExplainActivity extends BaseMemberActivity {
    private WebView mWebView = null;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {

        TextView activity_title = (TextView) F(R.id.tv_title_text);
        activity_title.setText("药品配送说明");

        // The title bar's right button is shown only after its icon is set. It gets this activity
        // as its click listener, and onButtonClick handles it as rightBtn.
        ImageView rightIv = (ImageView) findViewById(R.id.rightIv);
        rightIv.setImageResource(R.drawable.contact_customer_service_icon);
        View view = findViewById(R.id.rightBtn);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(this);


        mWebView = (WebView) findViewById(R.id.mWebView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The dialog is shown before loadUrl and closed in onPageFinished. Exceptions from closing
        // it are only printed, not passed on.
        showLoadingDialog("");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The page address is looked up in the shared URL map under the key SM_READ_ME_ALL_107.
        mWebView.loadUrl(HttpMethodPublicConstants.getRequestUrlFromMap("SM_READ_ME_ALL_107"));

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
            } else if (v.getId() == R.id.rightBtn) {
                // A new dialog is created on each tap and shown under the tag
                // contactCustomerServiceDialog.
                ContactCustomerServiceDialog contactCustomerServiceDialog = new ContactCustomerServiceDialog();
                contactCustomerServiceDialog.show(getSupportFragmentManager(), "contactCustomerServiceDialog");
            }
        } catch (Exception e) {
            exception(e);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.drug_delivery_explain_activity;
    }

    @Override
    protected int getTitleId() {
        return R.layout.layout_activity_title;
    }

}
