/*
 * Keeps the share settings and SDK handles for the whole process in one lazily created instance,
 * which the QQ, Sina Weibo and WeChat share classes read from `getInstance()`. `init` must run
 * before a `ShareToSina` is constructed, because its constructor reads the Sina key, redirect URL
 * and scope. The `Tencent`, `IWXAPI` and `IWeiboShareAPI` handles must be stored through their
 * setters before a share call. Until then their getters return null and the share classes call
 * straight into that null.
 */
package com.evralio.memberpublic.share;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

public class ShareContent {
	
	/**
	 * Stays null until the first `getInstance` call creates the single object.
	 */
	private static ShareContent instance=null;
	//微信AppId
	private String wxAppId=null;
	
	//QQAppId
	private String qqAppId=null;
	
	//新浪微博AppKey
	private String sinaAppKey=null;
	
	//新浪微博回调地址
	private String sinaRedirectUrl=null;
	
	//新浪微博scope
	private String sinaScope=null;
	
	//分享小图标
	private String shareImageUrl=null;
	
	//分享标题
	private String shareTitle=null;
	
	//分享内容
	private String shareContent=null;
	
	//分享地址
	private String shareUrl=null;
	
	//微信对象
	private IWXAPI wxapi=null;
	
	//QQ对象
	private Tencent tencent=null;
	
	//新浪微博对象
	private IWeiboShareAPI weiboShareAPI=null;
	
	/**
	 * `ShareToWeiXin` handles `WEI_XIN` and `CIRCLE`, and `ShareToQQ` handles `QQ` and `QZONE`.
	 */
	public enum Scene{
		WEI_XIN,CIRCLE,QQ,QZONE
	}
	
	private ShareContent(){
		
	}
	
	public static ShareContent getInstance(){
		// Taking the class lock on every call means two threads cannot each see null and build two
		// instances.
		synchronized(ShareContent.class){
			if(instance==null){
				instance=new ShareContent();
			}
			return instance;
		}
	}
	
	/**
	 * Overwrites all five values together, so passing null for any one clears what an earlier call
	 * stored.
	 */
	public void init(String wxAppId,String qqAppId,String sinaAppKey,String sinaRedirectUrl,String sinaScope){
		this.wxAppId=wxAppId;
		this.qqAppId=qqAppId;
		this.sinaAppKey=sinaAppKey;
		this.sinaRedirectUrl=sinaRedirectUrl;
		this.sinaScope=sinaScope;
	}

	public String getWxAppId() {
		return wxAppId;
	}

	public String getQqAppId() {
		return qqAppId;
	}

	public String getSinaAppKey() {
		return sinaAppKey;
	}

	public String getSinaRedirectUrl() {
		return sinaRedirectUrl;
	}

	public String getSinaScope() {
		return sinaScope;
	}

	public String getShareImageUrl() {
		return shareImageUrl;
	}

	public void setShareImageUrl(String shareImageUrl) {
		this.shareImageUrl = shareImageUrl;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public IWXAPI getWxapi() {
		return wxapi;
	}

	public void setWxapi(IWXAPI wxapi) {
		this.wxapi = wxapi;
	}

	public Tencent getTencent() {
		return tencent;
	}

	public void setTencent(Tencent tencent) {
		this.tencent = tencent;
	}

	public IWeiboShareAPI getWeiboShareAPI() {
		return weiboShareAPI;
	}

	public void setWeiboShareAPI(IWeiboShareAPI weiboShareAPI) {
		this.weiboShareAPI = weiboShareAPI;
	}
	
}
