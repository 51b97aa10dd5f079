/*
 * Builds WeChat messages for text, images and web pages, and sends them through the `IWXAPI` held
 * by `ShareContent`. The scene decides whether a message goes to a chat or to the timeline. Every
 * public method ends in `sendRequest`. The string-URL `shareWeb` first fetches a thumbnail
 * asynchronously, falling back to the placeholder drawable, and then calls the bitmap `shareWeb`.
 */
package com.evralio.memberpublic.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.BitmapUtils;
import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.memberpublic.memberHttpProvider.ImageDownloadProvider;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class ShareToWeiXin {
	
	//Context
	private Context mContext=null;
	
	/**
	 * This context is stored but never read. `shareWeb` uses the context passed to it instead.
	 */
	public ShareToWeiXin(Context mContext){
		this.mContext=mContext;
	}
	
	
	
	/**
	 * 微信分享文本
	 *@param shareContent 分享的文字
	 *@param scene  分享的场景
	 */
	public  void shareText(String shareContent,ShareContent.Scene scene){
		// The same string becomes both the text object's content and the message description.
		WXTextObject textObj = new WXTextObject();
		textObj.text=shareContent;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = shareContent;
		sendRequest(scene, msg);
	}
	
	/**
	 * 微信分享图片
	 *@param scene  分享的场景
	 *@param bitmap 分享的图片,同时用作小图
	 * @throws Exception 
	 */
	public  void shareImageByBitmap(final ShareContent.Scene scene,final Bitmap bitmap) throws Exception{
		// One bitmap serves as both the shared image and its thumbnail.
		WXImageObject imageObject = new WXImageObject(bitmap);
		shareImage(scene, imageObject,bitmap);
	}
	
	
	
	/**
	 * 微信分享一张图片
	 * @param scene
	 * @param wxImageObject
	 * @param bitmap 小图,可为空
	 * @throws Exception
	 */
	public  void shareImage(final ShareContent.Scene scene,final WXImageObject wxImageObject,Bitmap bitmap) throws Exception{
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = wxImageObject;
		// A null bitmap leaves `thumbData` unset, so the image is sent without a thumbnail.
		if(bitmap!=null){
			byte[] resultBytes=BitmapUtils.getBytes(bitmap);
	        msg.thumbData = resultBytes;
		}
        sendRequest(scene, msg);
	}
	
	
	/**
	 * 微信分享网址
	 *@param context
	 *@param scene
	 *@param shareUrl 分享的网址
	 *@param shareTitle 分享标题
	 *@param shareContent 分享内容
	 *@param bitmapUrl 分享的时候小图网址
	 * @throws Exception 
	 */
	public  void shareWeb(Context context,final ShareContent.Scene scene,final String shareUrl,final String shareTitle,final String shareContent,String bitmapUrl) throws Exception{
		// A null or empty URL decodes the placeholder drawable at once with no download.
		if(TextUtils.isEmpty(bitmapUrl)){
			shareWeb(scene, shareUrl, shareTitle, shareContent,BitmapFactory.decodeResource(context.getResources(),GlideImageLoaderUtils.getInstance().getPlaceholderResId()));
		}else{
			Toast.makeText(context,"正在压缩图片,请耐心等待。", Toast.LENGTH_SHORT).show();
			MLog.e("shareDebug","------【微信分享图片地址】----->"+bitmapUrl);
			//下载小图,失败时使用占位图
			ImageDownloadProvider imageDownloadProvider=new ImageDownloadProvider(context, new HttpActionListener() {
				@Override
				public void handleActionStart(String callBackTag, Object obj) {
				}
				
				@Override
				public void handleActionFinish(String callBackTag, Object obj) {
				}
				
				@Override
				public void handleActionError(String callBackTag, Object errObj) {
					try {
						shareWeb(scene, shareUrl, shareTitle, shareContent, BitmapFactory.decodeResource(context.getResources(), GlideImageLoaderUtils.getInstance().getPlaceholderResId()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void handleActionSuccess(String callBackTag, Object obj) {
					try {
						Bitmap object=(Bitmap)obj;
						if(object!=null && !object.isRecycled()){
							//根据回调的图片进行分享
							shareWeb(scene, shareUrl, shareTitle, shareContent, object);
						}else{
							shareWeb(scene, shareUrl, shareTitle, shareContent, BitmapFactory.decodeResource(context.getResources(),GlideImageLoaderUtils.getInstance().getPlaceholderResId()));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// The current time in milliseconds keeps each download tag distinct.
			imageDownloadProvider.downloadImageByUrl("imageDownloadProvider"+System.currentTimeMillis(), bitmapUrl);
		}
	}
	
	/**
	 * 微信分享网址
	 *@param scene
	 *@param shareUrl 分享的网址
	 *@param shareTitle 分享标题
	 *@param shareContent 分享内容
	 *@param thumbBitmap 分享图片
	 * @throws Exception 
	 */
	public  void shareWeb(final ShareContent.Scene scene,final String shareUrl,final String shareTitle,final String shareContent,final Bitmap thumbBitmap) throws Exception{
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage();
		MLog.e("shareDebug","【微信】分享  "+"标题："+shareTitle+"    \n"+"描述:"+shareContent+"  \n"+"场景:"+scene.name()+"    \n"+"分享的地址"+shareUrl);
		msg.title = shareTitle;
		msg.description = shareContent;
		// Scales the thumbnail to 80×80, compresses it with 32, and serialises the result into the
		// message's `thumbData`.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumbBitmap,80,80, true);
		Bitmap resultBitmap=BitmapUtils.compressImageSize(thumbBmp,32);
		byte[] resultBytes=BitmapUtils.getBytes(resultBitmap);
        msg.thumbData = resultBytes;
		msg.mediaObject = webpage;
		sendRequest(scene, msg);
		// Both the scaled bitmap and the caller's bitmap are recycled after sending, so the caller
		// must not draw with its bitmap afterwards. This includes a bitmap delivered by the
		// download callback.
		thumbBmp.recycle();
		thumbBitmap.recycle();
	}
	
	
	//分享到微信
	private void sendRequest(ShareContent.Scene scene,WXMediaMessage msg){
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the current time in milliseconds, as in the Sina request.
        req.transaction = String.valueOf("" + System.currentTimeMillis());
        req.message = msg;
        // `WEI_XIN` maps to a chat session and `CIRCLE` to the timeline. For `QQ` or `QZONE`,
        // `req.scene` keeps its default.
        if(scene==ShareContent.Scene.WEI_XIN){
        	req.scene =SendMessageToWX.Req.WXSceneSession; 
        }else if(scene==ShareContent.Scene.CIRCLE){
        	req.scene =SendMessageToWX.Req.WXSceneTimeline; 
        }
        // `setWxapi` must have been called beforehand. The boolean result is only logged and not
        // returned, so callers cannot tell whether the send was accepted.
        boolean result = ShareContent.getInstance().getWxapi().sendReq(req);
        MLog.e("shareDebug","【微信】分享  结果："+result);
	}
}
