/*
 * Shows one sleep assessment record in a WebView, loading the URL from the launching Intent's
 * "url" extra directly in initViewFromXML, with no network request of its own. A ProgressBar
 * follows the page load through the WebViewClient: it is shown when a page starts and hidden when
 * it finishes. The graph link opens ShuiMianGraphActivity, which fetches its own URL, so nothing
 * is passed to it.
 */
package com.evralio.memberpublic.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evralio.memberpublic.R;

/**
 * @ClassName: ShuiMianRecordActivity
 * @Description: (显示睡眠评测记录)
 */
public class ShuiMianRecordActivity extends BaseMemberActivity {

    private WebView wb_shui_mian ;

    private TextView tv_shuimian_graph;

    private ProgressBar progress_bar;

    private String url;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        // getExtras() is null for an Intent without extras, so this screen cannot open without the
        // "url" extra.
        url = getIntent().getExtras().getString("url");
        ((TextView) F(R.id.tv_title_text)).setText("睡眠评测");
        wb_shui_mian = (WebView) findViewById(R.id.wb_shui_mian);
        tv_shuimian_graph = (TextView) findViewById(R.id.tv_shuimian_graph);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        wb_shui_mian.getSettings().setJavaScriptEnabled(true);
        // The client is set before loadUrl below, so the first page already drives the progress
        // bar. Each later page loaded in this WebView shows the bar again.
        wb_shui_mian.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //加载完毕之后 隐藏进度条
                progress_bar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //开始加载时 显示进度条
                progress_bar.setVisibility(View.VISIBLE);
            }
        });
        wb_shui_mian.loadUrl(url);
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
        // The activity itself is the listener, and onButtonClick branches on tv_shuimian_graph.
        tv_shuimian_graph.setOnClickListener(this);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try{
            if(v.getId() == R.id.rl_back){
                finishActivity();
            }else if(v.getId() == R.id.tv_shuimian_graph){
                //导到睡眠曲线图页面
                Intent intent = new Intent(this,ShuiMianGraphActivity.class);
                startActivity(intent);
            }
        }catch (Exception e){
            exception(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shui_mian_record;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }
}
