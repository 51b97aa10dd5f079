/*
 * Shares a web page card to Sina Weibo, reusing a token saved in shared preferences. The
 * string-URL `share` resolves a thumbnail, either by downloading it or by falling back to the
 * placeholder drawable. It then always ends in the bitmap `share`, which builds the message and
 * sends it through the `IWeiboShareAPI` held by `ShareContent`. On success that callback writes
 * the returned token back under the same keys the constructor reads, so the next instance starts
 * from it.
 */
package com.evralio.memberpublic.share;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.BitmapUtils;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.memberpublic.memberHttpProvider.ImageDownloadProvider;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

public class ShareToSina {

	//SharedPreferences 中保存 Token 的键
	private static final String KEY_UID           = "sina_share_uid";
	/**
	 * These keys are written in `onComplete` and read in the constructor under the
	 * "PatientSetting" preferences file, so both places must stay in step.
	 */
	private static final String KEY_ACCESS_TOKEN  = "sina_share_access_token";
	private static final String KEY_EXPIRES_IN    = "sina_share_expires_in";
	private static final String KEY_REFRESH_TOKEN = "sina_share_refresh_token";
	
	//新浪微博授权信息
	private AuthInfo authInfo=null;
	
	//Activity
	private Activity mActivity=null;
	
	//token
	private String token=null;
 	
	
	/**
	 * The `AuthInfo` is built from `ShareContent` values, so `init` must already have run. Missing
	 * preference entries load as empty strings and an expiry time of 0.
	 */
	public ShareToSina(Activity mActivity){
		this.mActivity=mActivity;
        authInfo = new AuthInfo(mActivity, ShareContent.getInstance().getSinaAppKey(), ShareContent.getInstance().getSinaRedirectUrl(), ShareContent.getInstance().getSinaScope());
    	SharedPreferences pref = mActivity.getSharedPreferences("PatientSetting", Context.MODE_PRIVATE);
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        accessToken.setUid(pref.getString(KEY_UID, ""));
        accessToken.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        accessToken.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
        accessToken.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0L));
        if(accessToken!=null){
        	token=accessToken.getToken();
        }
	}
	
	
	/**
	 *分享到新浪微博 
	 *@param shareUrl 分享的网址
	 *@param shareTitle 分享的标题
	 *@param shareContent 分享的描述
	 *@param thumbBitmapUrl 小图网址
	 * @throws Exception 
	 */
	public void share(String shareUrl,String shareTitle,String shareContent,String thumbBitmapUrl) throws Exception{
		// A null or empty URL skips the download and decodes the placeholder drawable at once.
		if(TextUtils.isEmpty(thumbBitmapUrl)){
			share(shareUrl, shareTitle, shareContent,BitmapFactory.decodeResource(mActivity.getResources(), GlideImageLoaderUtils.getInstance().getPlaceholderResId()));
		}else{
			Toast.makeText(mActivity,"正在压缩图片,请耐心等待。", Toast.LENGTH_SHORT).show();
			//下载小图,失败时使用占位图
			ImageDownloadProvider imageDownloadProvider=new ImageDownloadProvider(mActivity, new HttpActionListener() {
				@Override
				public void handleActionStart(String callBackTag, Object obj) {
				}
				
				@Override
				public void handleActionFinish(String callBackTag, Object obj) {
				}
				
				@Override
				public void handleActionError(String callBackTag, Object errObj) {
					try {
						share(shareUrl, shareTitle, shareContent, BitmapFactory.decodeResource(mActivity.getResources(),GlideImageLoaderUtils.getInstance().getPlaceholderResId()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void handleActionSuccess(String callBackTag, Object obj) {
					try {
						Bitmap object=(Bitmap)obj;
						if(object!=null && !object.isRecycled()){
							share(shareUrl, shareTitle, shareContent, object);
						}else{
							share(shareUrl, shareTitle, shareContent, BitmapFactory.decodeResource(mActivity.getResources(),GlideImageLoaderUtils.getInstance().getPlaceholderResId()));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Appending the current time in milliseconds gives each download its own callback tag.
			imageDownloadProvider.downloadImageByUrl("imageDownloadProvider"+System.currentTimeMillis(), thumbBitmapUrl);
		}
	}
	
	/**
	 *分享到新浪微博 
	 *@param shareUrl 分享的网址
	 *@param shareTitle 分享的标题
	 *@param shareContent 分享的描述
	 *@param thumbBitmap 小图
	 * @throws Exception 
	 */
	 public void share(String shareUrl,String shareTitle,String shareContent,Bitmap thumbBitmap) throws Exception{
		 WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		 WebpageObject mediaObject = new WebpageObject();
	        //设置媒体数据
		 mediaObject.identify = Utility.generateGUID();//获取媒体数据唯一标识
		 mediaObject.title = shareTitle;//获取媒体标题
		 mediaObject.description = shareContent;
		 
		 // Scales the thumbnail to 80×80 with filtering before compressing it with 100, whereas
		 // the WeChat path compresses with 32.
		 thumbBitmap = Bitmap.createScaledBitmap(thumbBitmap,80, 80, true);
		 //压缩图片
		 Bitmap resultBitmap=BitmapUtils.compressImageSize(thumbBitmap,100);
		
		 mediaObject.setThumbImage(resultBitmap);
		 mediaObject.actionUrl = shareUrl;
		 mediaObject.defaultText = "Webpage 默认文案";
		 weiboMessage.mediaObject = mediaObject;
		 SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		 // 用transaction唯一标识一个请求
		 request.transaction = String.valueOf(System.currentTimeMillis());
		 request.multiMessage = weiboMessage;
		 // 发送请求消息到微博，唤起微博分享界面
		 MLog.e("shareDebug", "新浪分享  开始");
		 // Passes the stored token and the `AuthInfo`. The listener below handles only the Weibo
		 // result and shows a toast for each outcome.
		 ShareContent.getInstance().getWeiboShareAPI().sendRequest(mActivity, request, authInfo, token, new WeiboAuthListener() {
				@Override
				public void onWeiboException(WeiboException e) {
					MLog.e("shareDebug", "新浪分享  失败");
					e.printStackTrace();
					Toast.makeText(mActivity, "分享失败:"+e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onComplete(Bundle bundle) {
					// Parses the token returned with the result and persists it, so the next
					// `ShareToSina` constructor picks it up.
					Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
					MLog.e("shareDebug", "新浪分享  成功");
					SharedPreferences pref = mActivity.getSharedPreferences("PatientSetting", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
			        editor.putString(KEY_UID, newToken.getUid());
			        editor.putString(KEY_ACCESS_TOKEN, newToken.getToken());
			        editor.putString(KEY_REFRESH_TOKEN, newToken.getRefreshToken());
			        editor.putLong(KEY_EXPIRES_IN, newToken.getExpiresTime());
			        // `commit` writes synchronously, so the token is on disk before the success
			        // toast appears.
			        editor.commit();
					Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onCancel() {
					MLog.e("shareDebug", "新浪分享  已经取消");
					Toast.makeText(mActivity, "已取消分享", Toast.LENGTH_SHORT).show();
				}
			});
	}
}
