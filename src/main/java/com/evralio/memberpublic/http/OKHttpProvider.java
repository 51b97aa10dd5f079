/*
 * Base class for the OkHttp-backed providers: it holds the HttpActionListener and a main-looper
 * Handler and turns raw OkHttp outcomes into listener and parser calls on the UI thread. addParams
 * adds a time-based S value, the app id A and, when one is available, the user token T to a
 * request's parameter map. handlerOnResponse, handlerOnFailure and handlerOnFailureCode each post
 * one runnable that reports success or an error and then calls handleActionFinish. Subclasses
 * therefore only pick which handler to call from their OkHttp callback.
 */
package com.evralio.memberpublic.http;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.JsonUtils;
import com.evralio.memberpublic.BaseMemberApplication;
import com.evralio.memberpublic.HttpMethodPublicConstants;
import com.evralio.memberpublic.bean.UserInfo;
import com.evralio.memberpublic.listener.DataParse;
import com.evralio.memberpublic.util.HttpUtils;

import java.io.IOException;

import okhttp3.Response;

/**
 * OKHTTP  参数的处理以及handle  回调的处理
 *
 */
public class OKHttpProvider {
    /**
     * Shared with subclasses, which call its start, error and finish methods directly before a
     * request is sent.
     */
    protected HttpActionListener actionHandle = null;
    protected Handler mHandler = null;

    public OKHttpProvider(HttpActionListener actionHandle) {
        this.actionHandle = actionHandle;
        // The Handler binds to the main looper, whichever thread constructs the provider.
        mHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * Changes and returns the same map it is given, creating one when params is null; any existing
     * S, A or T entries are overwritten.
     */
    protected ArrayMap<String, Object> addParams(ArrayMap<String, Object> params) throws Exception {
        if (params == null) {
            params = new ArrayMap<>();
        }
        // S is derived from the secret key and the current system time, so calls made at different
        // times can yield different values.
        String key = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
        params.put("S", key);
        params.put("A", HttpMethodPublicConstants.getAppId());
        // An empty token, or the literal text null, triggers a reload of the user data from the
        // application before the token is read again.
        if (TextUtils.isEmpty(UserInfo.getInstance().getToken()) || "null".equals(UserInfo.getInstance().getToken())) {
            UserInfo.getInstance().restData(BaseMemberApplication.getInstance());
        }
        // T is added only if the token is still usable after the reload; otherwise the request
        // goes out with S and A alone.
        if (!TextUtils.isEmpty(UserInfo.getInstance().getToken()) && !"null".equals(UserInfo.getInstance().getToken())) {
            params.put("T", UserInfo.getInstance().getToken());
        }
        return params;
    }

    /**
     * The caller reads the bytes before this is posted, so the runnable only decodes and
     * dispatches them on the main thread.
     */
    protected void handlerOnResponse(final String url, final String httpTag, final byte[] resultByte, final DataParse parase) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (resultByte != null && resultByte.length > 0) {
                        String result = new String(resultByte, "UTF-8");
                        MLog.e("yygOKHttp", "--【请求结果】【" + httpTag + "】-->" + result);
                        // Results from this host go to the parser as the raw string, without any
                        // check of a code field.
                        if (url.startsWith("http://jisukdcx.market.alicloudapi.com/")) {//此接口的结果不做解析，直接返回
                            parase.onParse(result);
                        } else {
                            // For example, a body whose code field is 10000 passes its data field
                            // to the parser, while a code of 1 sends the whole body text to
                            // handleActionError.
                            String code = JsonUtils.getFiledData(result, "code");
                            if (TextUtils.isEmpty(code)) {
                                MLog.e("yyg", "--【GET】【解析有错  接口返回的CODE为空】【" + httpTag + "】-->");
                                actionHandle.handleActionError(httpTag, "请检查网络连接是否正常···");
                            } else if ("0".equals(code)|| "10000".equals(code)|| "00000".equals(code)) {
                                parase.onParse(JsonUtils.getFiledData(result, "data"));
                            } else {
                                MLog.e("yyg", "--【GET】【解析有错  接口返回的CODE不是0】【" + httpTag + "】-->");
                                actionHandle.handleActionError(httpTag, result);
                            }
                        }
                    } else {
                        // A null or zero-length body is treated as a network error.
                        actionHandle.handleActionError(httpTag, "请检查网络连接是否正常···");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Covers exceptions from the parser as well as failures in decoding and JSON
                    // extraction.
                    actionHandle.handleActionError(httpTag, "解析数据有错。");
                } finally {
                    // Runs after success and after every error branch, so each posted response
                    // ends with a single finish call.
                    actionHandle.handleActionFinish(httpTag, null);
                }
            }
        });
    }

    protected void handlerOnFailure(final String httpTag, IOException e) {
        MLog.e("yygOKHttp", "--【请求错误 onFailure】【" + httpTag + "】-->" + e.toString());
        e.printStackTrace();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Error and finish are sent from one runnable, so no other posted callback can run
                // between them.
                actionHandle.handleActionError(httpTag, "请求错误，请稍后重试。");
                actionHandle.handleActionFinish(httpTag, null);
            }
        });
    }

    /**
     * Handles a non-success response: 403, 500 and 404 get fixed messages, and any other code gets
     * the network message with the code appended, for example CODE:503 for a 503.
     */
    protected void handlerOnFailureCode(final String httpTag, Response response) {
        final String errorMsg;
        switch (response.code()) {
            case 403:
                errorMsg = "服务器拒绝请求，请稍后再试。";
                break;
            case 500:
                errorMsg = "服务器异常，请稍后再试。";
                break;
            case 404:
                errorMsg = "无效的请求";
                break;
            default:
                errorMsg = "请检查网络连接是否正常CODE:" + response.code();
                break;
        }
        // The error body is read only for logging; if reading it fails, the exception is printed
        // and the error is still reported.
        try {
            MLog.e("yygOKHttp", "--【请求错误 CODE:" + response.code() + "】【" + httpTag + "】-->" + new String(response.body().bytes(), "UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                actionHandle.handleActionError(httpTag, errorMsg);
                actionHandle.handleActionFinish(httpTag, null);
            }
        });
    }
}
