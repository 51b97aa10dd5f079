/*
 * Builds the parameter bundles for QQ and QZone and hands them to the shared `Tencent` handle.
 * Every public entry point funnels into `share`, which picks the bundle builder by scene and
 * reports the outcome to the listener given at construction.
 */
package com.evralio.memberpublic.share;

import android.app.Activity;
import android.os.Bundle;

import com.evralio.core.logger.MLog;
import com.tencent.tauth.IUiListener;

import java.util.ArrayList;

public class ShareToQQ {
	
	//核心类
	private Activity mActivity=null;
	
	//结果监听
	private IUiListener listener=null;
	
	
	/**
	 * The activity is the one the Tencent SDK shares from, and the listener receives that SDK's
	 * result callbacks for every share made through this object.
	 */
	public ShareToQQ(Activity mActivity,IUiListener listener){
		this.mActivity=mActivity;
		this.listener=listener;
	}
	

	//QQ分享图文
	public void shareToQQImageAndText(String title,String description,String url,ArrayList<String> thumbUrl){
		// Fixes the share type at 1, which `createQQBundle` puts into `req_type`.
		shareToQQ(title, description, url, thumbUrl, 1);
	}
	
		
	//QQ分享
	public void shareToQQ(String title,String description,String url,ArrayList<String> thumbUrl,int shareType){
		share(ShareContent.Scene.QQ, title, description, url, thumbUrl, shareType);
	}
	
	//QQ空间分享图文
	public void shareToQZoneImageAndText(String title,String description,String url,ArrayList<String> thumbUrl){
		// Same as the QQ image-and-text path, with share type 1, but routed to the QZone bundle.
		shareToQZon(title, description, url, thumbUrl, 1);
	}
	
	//QQ空间分享
	public void shareToQZon(String title,String description,String url,ArrayList<String> thumbUrl,int shareType){
		share(ShareContent.Scene.QZONE, title, description, url, thumbUrl, shareType);
	}
	
	//QQ和空间通用分享实现
	public void share(ShareContent.Scene scene,String title,String description,String url,ArrayList<String> thumbUrl,int shareType){
		MLog.e("shareDebug", "启动QQ分享");
		// QQ takes only the first image URL, so an empty list throws here. QZone receives the
		// whole list. A scene other than `QQ` or `QZONE` does nothing.
		if(scene==ShareContent.Scene.QQ){
			Bundle params = createQQBundle(title, description, url,thumbUrl.get(0),shareType);
			// Needs `setTencent` to have been called on `ShareContent` first.
			ShareContent.getInstance().getTencent().shareToQQ(mActivity, params, listener);
		}else if(scene==ShareContent.Scene.QZONE){
			Bundle params = createQZoneBundle(title, description, url,thumbUrl,shareType);
			ShareContent.getInstance().getTencent().shareToQzone(mActivity, params, listener);
		}
	}
	
	
	/*
	 * QQ空间分享资源
	 * req_type 分享内容类型
	 * targetUrl 目标地址
	 * title 标题
	 * imageUrl 分享的图片地址列表
	 * summary 分享的文本
	 * appName 应用名称
	 */
    private Bundle createQZoneBundle(String title,String description,String url,ArrayList<String> thumbUrl,int shareType) {
        Bundle shareParams = new Bundle();
        shareParams.putInt("req_type",shareType);
        shareParams.putString("targetUrl",url);
        shareParams.putString("title",title);
        shareParams.putStringArrayList("imageUrl",thumbUrl);
        shareParams.putString("summary",description);
        // Both bundles send the same fixed literal as the app name.
        shareParams.putString("appName", "??我在测试");
        return shareParams;
    }
    
    /*
	 * QQ分享资源
	 * req_type 分享内容类型
	 * targetUrl 目标地址
	 * title 标题
	 * imageUrl 分享的图片地址
	 * summary 分享的文本
	 * appName 应用名称
	 */
    private Bundle createQQBundle(String title,String description,String url,String thumbUrl,int shareType) {
    	Bundle params = new Bundle();
		params.putInt("req_type", shareType);
		params.putString("targetUrl", url);
		params.putString("title", title);
		params.putString("imageUrl", thumbUrl);
		params.putString("summary", description);
		params.putString("appName", "??我在测试");
        return params;
    }
}
