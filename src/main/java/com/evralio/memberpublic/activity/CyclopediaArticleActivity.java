/*
 * Shows one article in a WebView, using the URL and details passed as Intent extras. From there
 * the user can share it, toggle whether it is collected, or, when the page was opened from the
 * slideshow, jump to a shop. The favourite flag is stored as "T" or "F". It arrives in the extras,
 * is replaced by the answer to the collect request, drives the collect icon, and is handed back to
 * the caller through setResult on both back paths. Weibo sharing is set up on the ShareContent
 * singleton at start, and its results come back through onResponse. QQ share results come through
 * onActivityResult into iUiListener.
 */
package com.evralio.memberpublic.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.core.logger.MLog;
import com.evralio.memberpublic.R;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.memberHttpProvider.UserProvider;
import com.evralio.memberpublic.share.ShareContent;
import com.evralio.memberpublic.widget.ShareDialog;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章详情
 */
public class CyclopediaArticleActivity extends BaseMemberActivity implements IWeiboHandler.Response {
    private String url;
    private String title;
    private String titleImage;
    private String content;
    private WebView wv_article_content;
    private ImageView iv_share;
    private ImageView iv_collect;
    private String source;//收藏的文章ID
    /**
     * Expected to be "T" or "F". It goes back to the caller unchanged unless a collect request
     * succeeds.
     */
    private String favorite;//收藏标识
    private UserProvider userProvider = null;
    private ImageView shopBtn = null;
    private String fromTag = null;//记录是从哪里进入该文章详情页的

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cyclopedia_article;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        userProvider = new UserProvider(this, this);

        Intent intent = getIntent();
        url = intent.getExtras().getString("url");
        title = intent.getExtras().getString("title");
        content = intent.getExtras().getString("content");
        titleImage = intent.getExtras().getString("titleImage");
        // objectID is read as a long and turned into text for the collect request. When the extra
        // is absent, getLong returns 0, so source becomes "0".
        source = intent.getExtras().getLong("objectID") + "";
        favorite = intent.getExtras().getString("favorite");
        fromTag = intent.getExtras().getString("fromTag");
        //微博初始化
        ShareContent.getInstance().setWeiboShareAPI(WeiboShareSDK.createWeiboAPI(this, ShareContent.getInstance().getSinaAppKey()));
        // The Weibo API object is kept on the ShareContent singleton and registered here because
        // onNewIntent and the restore branch below read it back from there.
        ShareContent.getInstance().getWeiboShareAPI().registerApp();

        ((TextView) F(R.id.tv_title_text)).setText("文章详情");
        wv_article_content = (WebView) findViewById(R.id.wv_article_content);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_collect = (ImageView) findViewById(R.id.iv_collect);
        shopBtn = (ImageView) findViewById(R.id.shopBtn);
        wv_article_content.getSettings().setJavaScriptEnabled(true);
        MLog.e("webViewDebug", "地址：" + url);
        wv_article_content.loadUrl(url);

        // Only an exact "slideShowView" tag swaps the collect icon for the shop button. A null or
        // any other tag shows collect and hides shop.
        if (!TextUtils.isEmpty(fromTag) && fromTag.equals("slideShowView")) {
            iv_collect.setVisibility(View.GONE);
            shopBtn.setVisibility(View.VISIBLE);
        } else {
            iv_collect.setVisibility(View.VISIBLE);
            shopBtn.setVisibility(View.GONE);
        }


        // On recreation the current Intent is passed to the Weibo handler so that a pending share
        // result reaches onResponse. Fresh deliveries arrive through onNewIntent.
        if (savedInstanceState != null) {
            ShareContent.getInstance().getWeiboShareAPI().handleWeiboResponse(getIntent(), this);
        }
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {
        // Sets the collect icon from the favourite flag read in initViewFromXML.
        setCollectImage();
    }

    @Override
    public void initListener() throws Exception {
        iv_share.setOnClickListener(this);
        iv_collect.setOnClickListener(this);
        shopBtn.setOnClickListener(this);
        findViewById(R.id.rl_back).setOnClickListener(this);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                // The result is set before finishing so the caller receives the latest favourite
                // flag.
                setResultData();
                finishActivity();
            } else if (v.getId() == R.id.iv_share) {
                ShareDialog shareDialog = new ShareDialog();
                shareDialog.setTitle(title);
                shareDialog.setDescription(content);
                shareDialog.setUrl(url);
                // The dialog takes a list of thumbnails. Here the list holds only titleImage, even
                // when that extra was absent.
                ArrayList<String> thumbImageUrl = new ArrayList<>();
                thumbImageUrl.add(titleImage);
                shareDialog.setThumbImageUrl(thumbImageUrl);
                shareDialog.setiUiListener(iUiListener);
                shareDialog.show(getSupportFragmentManager(), "shareDialog");
            } else if (v.getId() == R.id.iv_collect) {
                MLog.e("content", "点击了收藏按钮:" + favorite);
                // A token that is empty, or the literal text "null", counts as logged out. In that
                // case the page closes and the user is asked to log in instead of the request
                // being sent.
                if (TextUtils.isEmpty(UserInfo.getInstance().getToken()) || "null".equals(UserInfo.getInstance().getToken())) {
                    finishActivity();
                    showToast("收藏文章前请先进行登陆");
                } else {
                    collectArticle();
                }
            } else if (v.getId() == R.id.shopBtn) {
                startTaoBaoShopActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            // One request serves both directions. A body of exactly "add" means the article is now
            // collected, and any other non-empty body means it is not. The icon therefore follows
            // the server's answer, not the previous state.
            if ("addCollectArticle".equals(httpTag)) {
                if (object != null && !TextUtils.isEmpty(object.toString())) {
                    if ("add".equals(object.toString())) {
                        favorite = "T";
                    } else {
                        favorite = "F";
                    }
                    showToast("操作成功。");
                    setCollectImage();
                } else {
                    showToast("操作失败。");
                }
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        if (baseResp != null) {
            switch (baseResp.errCode) {
                case 0:
                    showToast("微博分享成功");
                    break;
                case 1:
                    showToast("已取消分享");
                    break;
                case 2:
                    showToast("分享失败: " + baseResp.errMsg);
                    break;
                default:
                    break;
            }
        }
    }

    // QQ分享回调
    private IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // QQ share outcomes only reach the log; the user sees no toast for them.
            MLog.e("shareDebug", "QQ分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            MLog.e("shareDebug", "QQ分享错误：" + uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            MLog.e("shareDebug", "QQ分享 撤销--------标示下");
        }
    };

    /**
     * Only "T" and "F" change the icon. Any other favourite value, including null, keeps whatever
     * image is showing.
     */
    private void setCollectImage() {
        if ("T".equals(favorite)) {
            iv_collect.setImageResource(R.drawable.ic_collect);
        } else if ("F".equals(favorite)) {
            iv_collect.setImageResource(R.drawable.ic_collect_no);
        }
    }

    /**
     * Runs on a new thread, so the package scan in isAppInstalled stays off the UI thread. It
     * prefers the com.taobao.taobao client's shop router and falls back to a plain VIEW intent for
     * the same URI.
     */
    private void startTaoBaoShopActivity() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri content_url = Uri.parse("https://shop.example");
                if (isAppInstalled("com.taobao.taobao")) {//检测是否已经安装淘宝客户端
                    try {
                        Intent i = new Intent();
                        i.setAction("android.intent.action.VIEW");
                        i.setData(content_url);
                        // Naming the exact router class makes startActivity throw if that activity
                        // cannot be started, which sends control to the plain VIEW fallback.
                        i.setClassName("com.taobao.taobao",
                                "com.taobao.tao.shop.router.ShopUrlRouterActivity");

                        startActivity(i);
                    } catch (Exception e) {
                        //打开淘宝客户端失败，使用系统浏览器打开链接
                        Intent i = new Intent();
                        i.setAction("android.intent.action.VIEW");
                        i.setData(content_url);
                        startActivity(i);
                    }
                } else {
                    Intent i = new Intent();
                    i.setAction("android.intent.action.VIEW");
                    i.setData(content_url);
                    startActivity(i);
                }
            }
        }).start();
    }

    /**
     * Walks every installed package and compares names exactly. Returns false when the list is
     * null or no name matches.
     */
    public boolean isAppInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals(packageName)) return true;
            }
        }
        return false;
    }

    /**
     * 收藏文章
     */
    public void collectArticle() throws Exception {
        // The tag "addCollectArticle" is what handleActionSuccess matches to update the favourite
        // flag.
        userProvider.addCollectArticle("addCollectArticle", source);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key sets the same result as the on-screen back button before the
        // default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResultData();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MLog.e("shareDebug", "分享页面   onActivityResult     requestCode:" + requestCode + "      resultCode:" + resultCode);
        // QQ分享回调数据处理
        if (requestCode != 765) {
            Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A Weibo share result delivered to the running page arrives as a new Intent and is routed
        // to onResponse.
        ShareContent.getInstance().getWeiboShareAPI().handleWeiboResponse(intent, this);
    }

    /**
     * Reports the current favourite flag with RESULT_OK; a null flag is sent as a null extra.
     */
    private void setResultData() {
        Intent intent = new Intent();
        intent.putExtra("favorite", favorite);
        setResult(RESULT_OK, intent);
    }
}
