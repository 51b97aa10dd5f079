/*
 * Sends plain GET or POST requests through the shared client from OkHttpClientManager. requestGet
 * and requestPost only fix the method. request builds the headers and the request with the
 * inherited helpers, then enqueues the call so callBack runs asynchronously.
 */
package com.evralio.core.http;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.evralio.core.OkHttpClientManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;

/**
 *
 *  OKHttp  字符串请求
 *
 */

public class OKHttpStringRequest extends OKHttpRequest {
    /**
     * OKHttp数据请求实例(单例模式，不支持多线程)
     */
    private static OKHttpStringRequest httpStringRequest;

    private OKHttpStringRequest() {

    }

    /**
     * 获取OKHttpStringRequest单例
     */
    public static OKHttpStringRequest getinstance(Context activity) {

        // The first check avoids taking the lock once the instance exists; the second stops two
        // threads that both passed the first check from each building an instance.
        if (httpStringRequest == null) {
            synchronized (OKHttpStringRequest.class) {
                if (httpStringRequest == null) {
                    httpStringRequest = new OKHttpStringRequest();
                }
            }
        }
        return httpStringRequest;
    }

    public void requestGet(String httpTag, String url, ArrayMap<String, Object> params, ArrayMap<String, String> heads, Callback callBack) throws Exception {
        request(httpTag, url, OKHttpMethod.GET, params, heads, callBack);
    }

    public void requestPost(String httpTag, String url, ArrayMap<String, Object> params, ArrayMap<String, String> heads, Callback callBack) throws Exception {
        request(httpTag, url, OKHttpMethod.POST, params, heads, callBack);
    }

    public void request(String httpTag, String url, OKHttpMethod method, ArrayMap<String, Object> params, ArrayMap<String, String> heads, Callback callBack) throws Exception {
        Headers.Builder headersBuilder = createHeadBuilder(httpTag, heads);
        Request.Builder requestBuilder = createRequestBuilder(httpTag, url, method, params);
        // Request.Builder.headers replaces any headers already on the builder with this built set.
        requestBuilder.headers(headersBuilder.build());
        Call call = OkHttpClientManager.getInstance().getHttpClient().newCall(requestBuilder.build());
        // enqueue returns at once; the callback receives the response or the failure on an OkHttp
        // worker thread, not the main thread.
        call.enqueue(callBack);
    }
}
