/*
 * Shows a web page in a WebView with JavaScript enabled, and shows a progress bar while each page
 * loads. The page address comes from the launching Intent's "url" extra. A WebViewClient shows the
 * bar when a page starts and hides it when the page finishes. The rl_back control in the title
 * area closes the screen.
 */
package com.evralio.memberpublic.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evralio.memberpublic.R;

/**
 * 体质量表录入、修改
 */
//key:activity_ti_zhi_liang_biao_record
public class TiZhiLiangBiaoRecordActivity extends BaseMemberActivity{

    private WebView wb_ti_zhi_liang_biao;
    private String url;
    private ProgressBar progress_bar;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        // The "url" extra is required. It is read from the Intent's extras bundle and passed
        // unchanged to loadUrl at the end of this method.
        url = getIntent().getExtras().getString("url");
        TextView tv_title_text = F(R.id.tv_title_text);
        tv_title_text.setText("体质量表");

        wb_ti_zhi_liang_biao = (WebView) findViewById(R.id.wb_ti_zhi_liang_biao);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        wb_ti_zhi_liang_biao.getSettings().setJavaScriptEnabled(true);

        // Attaching a WebViewClient keeps navigation inside this WebView instead of handing links
        // to other apps. Its two callbacks are the only places that change the progress bar's
        // visibility.
        wb_ti_zhi_liang_biao.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress_bar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progress_bar.setVisibility(View.VISIBLE);
            }
        });
        // Loading starts only after the client is attached. That order lets onPageStarted fire for
        // this first page as well, so the bar is shown for it.
        wb_ti_zhi_liang_biao.loadUrl(url);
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
        return R.layout.activity_ti_zhi_liang_biao_record;
    }

    @Override
    protected int getTitleId() {
        return R.layout.layout_activity_title;
    }
}
