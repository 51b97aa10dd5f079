/*
 * Shows the sleep assessment curve in a WebView in two steps. initData asks HomeProvider for the
 * graph page URL under the tag "getSleepGraph", and handleActionSuccess loads the returned URL
 * into the WebView. The loading dialog is closed at the end of the step that ends the flow:
 * onPageFinished after a successful load, or the error and exception paths when no URL arrives.
 * handleActionFinish skips the base finish handling only for this tag, so the dialog stays up
 * until the page itself has loaded.
 */
package com.evralio.memberpublic.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evralio.memberpublic.R;
import com.evralio.memberpublic.memberHttpProvider.HomeProvider;

/**
 * @ClassName: ShuiMianGraphActivity
 * @Description: (睡眠曲线图)
 */
public class ShuiMianGraphActivity extends BaseMemberActivity {

    private HomeProvider homeProvider = null;
    private WebView wb_graph;

    private String url;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        homeProvider = new HomeProvider(this,this);
        ((TextView)F(R.id.tv_title_text)).setText("睡眠评测曲线图");
        wb_graph = (WebView) findViewById(R.id.wb_graph);
        wb_graph.getSettings().setJavaScriptEnabled(true);
        // onPageFinished is where the loading dialog is normally closed, and a dismissDialog
        // failure here is only printed, not passed to exception().
        wb_graph.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    //加载完毕之后 隐藏进度条
                    dismissDialog();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initData() throws Exception {
        //获取睡眠监测曲线图
        homeProvider.getSleepGraph("getSleepGraph");
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try{
            if("getSleepGraph".equals(httpTag)){
                // The response object itself is treated as the URL, and a null object throws here
                // and lands in the catch below.
                url = object.toString();
                wb_graph.loadUrl(url);
            }
        }catch (Exception e){
            // If reading or loading the URL fails, no page will finish loading and onPageFinished
            // never runs, so the dialog has to be closed here instead.
            exception(e);
            try {
                dismissDialog();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    public void handleActionError(String httpTag, Object object) {
        super.handleActionError(httpTag, object);
        if("getSleepGraph".equals(httpTag)){
            //因要获得URL加载接口 所有分为两个步骤 第一个久加载失败了 则直接取消加载框
            try {
                dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        // Every tag other than "getSleepGraph" still gets the base finish handling.
        if(!"getSleepGraph".equals(httpTag)){
            super.handleActionFinish(httpTag,object);
        }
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
        try{
            if(v.getId() == R.id.rl_back){
                finishActivity();
            }
        }catch (Exception e){
            exception(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shui_mian_graph;
    }

    @Override
    protected int getTitleId() {
        return R.layout.layout_activity_title;
    }

}
