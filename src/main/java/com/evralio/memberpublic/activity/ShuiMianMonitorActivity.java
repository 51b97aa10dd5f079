/*
 * Shows the sleep assessment page in a WebView and links to the list of past assessments. initData
 * requests the page URL under the tag "getSleepUrl", handleActionSuccess loads the returned string
 * into the WebView, and the WebViewClient's onPageFinished then closes the loading dialog. A
 * failed request closes the dialog in handleActionError. handleActionFinish leaves out the base
 * finish handling for this tag, so the dialog is not cut short before the page loads.
 */
package com.evralio.memberpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evralio.memberpublic.R;
import com.evralio.memberpublic.memberHttpProvider.HomeProvider;

/**
 * @ClassName: ShuiMianMonitorActivity
 * @Description: (睡眠评估页面)
 */
public class ShuiMianMonitorActivity extends BaseMemberActivity {

    private HomeProvider homeProvider = null;

    private WebView wb_shui_mian;

    private String url ;

    //查看数据列表
    private TextView tv_show_list ;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        homeProvider = new HomeProvider(this,this);
        ((TextView)F(R.id.tv_title_text)).setText("睡眠评测");
        wb_shui_mian = (WebView) findViewById(R.id.wb_shui_mian);
        tv_show_list = (TextView) findViewById(R.id.tv_show_list);
        // JavaScript is enabled here, before any URL can arrive from the request started in
        // initData.
        wb_shui_mian.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void initData() throws Exception {
        //获取睡眠链接
        homeProvider.getSleepUrl("getSleepUrl");
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        // The client is attached in initListener rather than with the other view setup. It has to
        // be in place before the requested page finishes loading, or its onPageFinished will not
        // close the dialog.
        wb_shui_mian.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try{
                    dismissDialog();
                }catch (Exception e){
                    exception(e);
                }
            }
        });
        // The activity itself is the click listener, and onButtonClick opens
        // ShuiMianMonitorListActivity for this view.
        tv_show_list.setOnClickListener(this);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try{
            if(v.getId() == R.id.rl_back){
                finishActivity();
            }else if(v.getId() == R.id.tv_show_list){
                Intent intent = new Intent(this,ShuiMianMonitorListActivity.class);
                startActivity(intent);
            }
        }catch (Exception e){
            exception(e);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shui_mian_monitor;
    }

    @Override
    protected int getTitleId() {
        return R.layout.layout_activity_title;
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try{
            if("getSleepUrl".equals(httpTag)){
                // The whole response object is used as the URL string, and any exception from it
                // goes to exception() without closing the dialog here.
                url = object.toString();
                wb_shui_mian.loadUrl(url);
            }
        }catch (Exception e){
            exception(e);
        }
    }

    @Override
    public void handleActionError(String httpTag, Object object) {
        super.handleActionError(httpTag, object);
        if("getSleepUrl".equals(httpTag)){
            //获取链接失败 网页不会加载 直接取消加载框
            try{
                dismissDialog();
            }catch (Exception e){
                exception(e);
            }
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        if(!"getSleepUrl".equals(httpTag)){
            super.handleActionFinish(httpTag,object);
        }
    }
}
