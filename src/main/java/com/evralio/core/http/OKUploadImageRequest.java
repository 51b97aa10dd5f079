/*
 * Posts a multipart form holding both plain fields and files through the shared OkHttp client,
 * without waiting for the reply. It reuses the inherited header and multipart builders, tags the
 * request with httpTag and hands the result to callBack asynchronously.
 */
package com.evralio.core.http;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.evralio.core.OkHttpClientManager;
import com.evralio.core.logger.MLog;

import java.io.File;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.Request;

/**
 *
 * OKHttp  文件上传请求
 *
 */

public class OKUploadImageRequest extends OKHttpRequest {
    /**
     * OKHttp数据请求实例(单例模式，不支持多线程)
     */
    private static OKUploadImageRequest uploadImageRequest;

    private OKUploadImageRequest() {

    }

    /**
     * 获取OKUploadImageRequest单例
     */
    public static OKUploadImageRequest getinstance(Context activity) {

        // The same lazily created single instance as the string request.
        if (uploadImageRequest == null) {
            synchronized (OKUploadImageRequest.class) {
                if (uploadImageRequest == null) {
                    uploadImageRequest = new OKUploadImageRequest();
                }
            }
        }
        return uploadImageRequest;
    }

    public void request(String httpTag, String url, ArrayMap<String, Object> params, ArrayMap<String, String> heads, ArrayMap<String, File> files, Callback callBack) throws Exception {
        Headers.Builder headersBuilder = createHeadBuilder(httpTag, heads);
        MultipartBody.Builder multipartBodyBuilder = createMultipartBodyBuilder(httpTag, params, files);

        Request.Builder requestBuilder = new Request.Builder().tag(httpTag);
        // Uploads always use POST; the URL is used as given, and params travel in the body rather
        // than the query string.
        requestBuilder.headers(headersBuilder.build()).url(url).post(multipartBodyBuilder.build());
        MLog.e("yygOKHttp", "--【请求地址】【" + httpTag + "】-->" + url);
        Call call = OkHttpClientManager.getInstance().getHttpClient().newCall(requestBuilder.build());
        call.enqueue(callBack);
    }
}
