/*
 * Base for providers that call endpoints returning text: it builds one OKHttpStringProvider bound
 * to the caller's HttpActionListener, so subclasses send through httpClient and report through
 * actionHandle. getNewUrl adds the signed query parameters that some endpoints need, using
 * getToken for the token.
 */
package com.evralio.memberpublic.memberHttp;

import android.content.Context;
import android.text.TextUtils;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.http.OKHttpStringProvider;
import com.evralio.memberpublic.util.AesUtil;

import java.util.Arrays;

/**
 * 字符串接口的 Provider 基类：提供请求客户端、结果回调以及带签名参数的地址
 */
public class BaseMemberHttpProvider {
    protected Context context;
    protected HttpActionListener actionHandle;
    protected OKHttpStringProvider httpClient;

    public BaseMemberHttpProvider(Context context, HttpActionListener actionHandle) {
        this.context = context;
        this.actionHandle = actionHandle;
        this.httpClient = new OKHttpStringProvider(context, actionHandle);
    }

    /**
     * 为请求地址拼接 token、appid、time 和 sign（四者按字典序排序后拼接的 MD5，大写十六进制）
     */
    protected String getNewUrl(String url) throws Exception {
        String token = getToken();
        String appId = HttpMethodPublicConstants.getAppId();
        // The timestamp is in milliseconds and goes into both the query and the signed string, so
        // the sign matches only that exact time value.
        String time = String.valueOf(System.currentTimeMillis());
        String[] array = new String[]{token, appId, time, HttpMethodPublicConstants.getSecretKey()};
        // Sorting makes the signed text independent of the order of the four values; the secret
        // key is part of the signed text but never appears in the URL.
        Arrays.sort(array);
        StringBuilder sign = new StringBuilder();
        for (String tmp : array) {
            sign.append(tmp);
        }
        return url + "?token=" + token + "&appid=" + appId + "&time=" + time
                + "&sign=" + AesUtil.md5(sign.toString().getBytes("UTF-8"));
    }

    /**
     * 当前用户的 token，没有时先尝试从本地恢复，仍没有则为 ""
     */
    private String getToken() {
        String token = UserInfo.getInstance().getToken();
        // The text "null" counts as no token too, the same as an empty one.
        if (TextUtils.isEmpty(token) || "null".equals(token)) {
            try {
                // restData reloads user info from local storage through context; a failure is only
                // logged, and the missing token is kept.
                token = UserInfo.getInstance().restData(context).getToken();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The check runs again so the URL never carries "null"; a token that is still missing is
        // sent as an empty value.
        return TextUtils.isEmpty(token) || "null".equals(token) ? "" : token;
    }
}
