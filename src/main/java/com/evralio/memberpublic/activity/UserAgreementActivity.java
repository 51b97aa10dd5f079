/*
 * Shows the user agreement page in a WebView with JavaScript enabled. The page is loaded from the
 * address that HttpMethodPublicConstants maps to "USER_REGISTER_112". The title comes from a
 * string resource, and the rl_back control closes the screen.
 */
package com.evralio.memberpublic.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.R;

/**
 * 用户协议
 */
//key:activity_user_agreement
public class UserAgreementActivity extends BaseMemberActivity{

    private WebView wv_show_agreement;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        TextView tv_title_text = F(R.id.tv_title_text);
        // Because the title comes from the setting_activity_user_agreement string resource, it
        // follows the device language wherever a translation exists.
        tv_title_text.setText(getResources().getString(R.string.setting_activity_user_agreement));

        wv_show_agreement = (WebView) findViewById(R.id.wv_show_agreement);
        wv_show_agreement.getSettings().setJavaScriptEnabled(true);
        // No WebViewClient is attached, so WebView hands links tapped in the agreement to the
        // system to open instead of loading them here.
        wv_show_agreement.loadUrl(HttpMethodPublicConstants.getRequestUrlFromMap("USER_REGISTER_112"));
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
            if(v.getId() == R.id.rl_back) {
                finishActivity();
            }
        }catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_agreement;
    }

    @Override
    protected int getTitleId() {
        return R.layout.layout_activity_title;
    }
}
