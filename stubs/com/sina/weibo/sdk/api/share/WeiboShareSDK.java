// Stand-in for the Sina Weibo share SDK, which no registry serves: answers as when the Weibo app is not installed.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 微博未安装：注册失败，没有微博返回的结果，分享请求返回 false 并经 listener.onWeiboException 报"未安装微博客户端"。
 */
public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
                // Always fails and opens nothing, while the real call passes the share to the
                // Weibo client or a web page.
                if (listener != null) listener.onWeiboException(new WeiboException("未安装微博客户端"));
                return false;
            }
        };
    }
}
