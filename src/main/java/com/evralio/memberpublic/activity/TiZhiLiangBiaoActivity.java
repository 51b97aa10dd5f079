/*
 * Shows a web page whose URL comes from HomeProvider.getCorporeityUrl and links to a list of past
 * results. initData requests the URL under the tag "getCorporeityUrl", handleActionSuccess loads
 * the returned string, and onPageFinished closes the loading dialog. If the request fails,
 * handleActionError closes the dialog. handleActionFinish leaves out the base finish handling for
 * this tag, so the dialog is not cut short while the page is still loading.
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
 * @ClassName: TiZhiLiangBiaoActivity
 * @Description: (体质量表)
 */
public class TiZhiLiangBiaoActivity extends BaseMemberActivity {

    private HomeProvider homeProvider = null;

    private WebView wb_ti_zhi_liang_biao;

    private String url;

    //查看数据列表
    private TextView tv_show_list;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        homeProvider = new HomeProvider(this,this);
        ((TextView)F(R.id.tv_title_text)).setText("体质量表");
        wb_ti_zhi_liang_biao = (WebView) findViewById(R.id.wb_ti_zhi_liang_biao);
        tv_show_list = (TextView) findViewById(R.id.tv_show_list);

        // JavaScript and the client are set up before any URL can arrive, so the first loaded page
        // already closes the dialog when it finishes.
        wb_ti_zhi_liang_biao.getSettings().setJavaScriptEnabled(true);
        wb_ti_zhi_liang_biao.setWebViewClient(new WebViewClient(){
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
    }

    @Override
    public void initData() throws Exception {
        homeProvider.getCorporeityUrl("getCorporeityUrl");
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        // The activity itself is the listener, and onButtonClick opens TiZhiLiangBiaoListActivity
        // for this view.
        tv_show_list.setOnClickListener(this);
        C(R.id.rl_back);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try{
            if(v.getId() == R.id.rl_back){
                finishActivity();
            }else if(v.getId() == R.id.tv_show_list){
                Intent intent = new Intent(this,TiZhiLiangBiaoListActivity.class);
                startActivity(intent);
            }
        }catch (Exception e){
            exception(e);
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try{
            if("getCorporeityUrl".equals(httpTag)){
                // The whole response object is the URL. A failure here is only reported through
                // exception(), and the dialog is closed in handleActionError or onPageFinished.
                url = object.toString();
                wb_ti_zhi_liang_biao.loadUrl(url);
            }
        }catch (Exception e){
            exception(e);
        }
    }

    @Override
    public void handleActionError(String httpTag, Object object) {
        super.handleActionError(httpTag, object);
        if("getCorporeityUrl".equals(httpTag)){
            try{
                dismissDialog();
            }catch (Exception e){
                exception(e);
            }
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        // Every tag other than "getCorporeityUrl" keeps the base finish handling.
        if(!"getCorporeityUrl".equals(httpTag)){
            super.handleActionFinish(httpTag,object);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ti_zhi_liang_biao;
    }

    @Override
    protected int getTitleId() {
        return R.layout.layout_activity_title;
    }
}
