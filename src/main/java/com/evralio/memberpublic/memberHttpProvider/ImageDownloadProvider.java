/*
 * Fetches images over HTTP and reports each one to the inherited actionHandle under the caller's
 * httpTag, either as a Bitmap or as an error message. downloadMyAvatar only builds a URL from the
 * app ID, a key derived from the secret key and the current time, and the user's token, then
 * delegates to downloadImageByUrl.
 */
package com.evralio.memberpublic.memberHttpProvider;

import android.content.Context;
import android.graphics.Bitmap;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.listener.DataParseFile;
import com.evralio.memberpublic.memberHttp.MemberImageDownloadProvider;
import com.evralio.memberpublic.util.HttpUtils;

public class ImageDownloadProvider extends MemberImageDownloadProvider{
    public ImageDownloadProvider(Context context, HttpActionListener actionHandle) {
        super(context, actionHandle);
    }
    /**下载我的头像*/
    public void downloadMyAvatar(final String httpTag) throws Exception{
        String time = HttpUtils.getSystemTime();
        String stokenKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time);
        String url = HttpMethodPublicConstants.getRequestUrlFromMap("DOWNLOAD_USER_HEAD_10") + "?A=" + HttpMethodPublicConstants.getAppId() + "&S=" + stokenKey+"&T="+ UserInfo.getInstance().getToken();
        downloadImageByUrl(httpTag, url);
    }
    /**下载网络图片通过url*/
    public void downloadImageByUrl(final String httpTag,String url) throws Exception{
        httpClient.download(httpTag,url,new DataParseFile(){

            @Override
            public void onParse(Object data) throws Exception {
                // Only a Bitmap counts as success; null or any other object from the download goes
                // to handleActionError with a fixed message, so each parse produces exactly one of
                // the two listener calls.
                if(data!=null&&data instanceof Bitmap){
                    actionHandle.handleActionSuccess(httpTag,data);
                }else{
                    actionHandle.handleActionError(httpTag,"图片不存在。");
                }
            }
        });
    }
}
