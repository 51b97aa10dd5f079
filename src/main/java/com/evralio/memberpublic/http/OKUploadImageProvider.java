/*
 * Uploads one or more files through the shared OKUploadImageRequest and reports the server's
 * answer through the OKHttpProvider handlers. The four named variants only decide whether params
 * go through addParams and whether headers are sent, then call uploadImage. uploadImage checks
 * connectivity and the file map before sending anything. Its OkHttp callback then hands successful
 * bodies to handlerOnResponse and other outcomes to the failure handlers.
 */
package com.evralio.memberpublic.http;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.evralio.core.http.OKUploadImageRequest;
import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.util.NetUtils;
import com.evralio.memberpublic.listener.DataParse;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OKHTTP  参数的处理以及handle  回调的处理
 */
public class OKUploadImageProvider extends OKHttpProvider {
    private OKUploadImageRequest uploadImageRequest;
    private Context context;

    /**
     * The upload helper comes from OKUploadImageRequest.getinstance, and the context is kept for
     * the connectivity check.
     */
    public OKUploadImageProvider(Context context, HttpActionListener actionHandle) {
        super(actionHandle);
        this.uploadImageRequest = OKUploadImageRequest.getinstance(context);
        this.context = context;
    }

    /**
     * 多文件上传-->添加加密数据和请求头
     *
     * @see OKUploadImageProvider#uploadImage(String, String, ArrayMap, ArrayMap, ArrayMap, DataParse)
     */
    public void uploadImageMultipleFileAddParamsAddHead(String httpTag, String url, ArrayMap<String, Object> params, ArrayMap<String, String> headerParams, ArrayMap<String, File> fileParams, DataParse dataParse) throws Exception {
        // addParams can throw before uploadImage starts, in which case no start callback is
        // reported.
        uploadImage(httpTag, url, addParams(params), headerParams, fileParams, dataParse);
    }

    /**
     * 多文件上传-->不添加加密数据，添加请求头
     *
     * @see OKUploadImageProvider#uploadImage(String, String, ArrayMap, ArrayMap, ArrayMap, DataParse)
     */
    public void uploadImageMultipleFileNoAddParamsAddHead(String httpTag, String url, ArrayMap<String, Object> params, ArrayMap<String, String> headerParams, ArrayMap<String, File> fileParams, DataParse dataParse) throws Exception {
        uploadImage(httpTag, url, params, headerParams, fileParams, dataParse);
    }

    /**
     * 多文件上传-->添加加密数据，不添加请求头
     *
     * @see OKUploadImageProvider#uploadImage(String, String, ArrayMap, ArrayMap, ArrayMap, DataParse)
     */
    public void uploadImageMultipleFileAddParamsNoHead(String httpTag, String url, ArrayMap<String, Object> params, ArrayMap<String, File> fileParams, DataParse dataParse) throws Exception {
        // Null headers are passed, so only the signed params and the files are sent.
        uploadImage(httpTag, url, addParams(params), null, fileParams, dataParse);
    }

    /**
     * 多文件上传-->不添加加密数据和请求头
     *
     * @see OKUploadImageProvider#uploadImage(String, String, ArrayMap, ArrayMap, ArrayMap, DataParse)
     */
    public void uploadImageMultipleFileNoAddParamsNoHead(String httpTag, String url, ArrayMap<String, Object> params, ArrayMap<String, File> fileParams, DataParse dataParse) throws Exception {
        uploadImage(httpTag, url, params, null, fileParams, dataParse);
    }


    /**
     * Both early exits report start, error and finish synchronously on the calling thread and send
     * nothing.
     */
    public void uploadImage(final String httpTag, final String url, ArrayMap<String, Object> params, ArrayMap<String, String> headerParams, final ArrayMap<String, File> fileParams, final DataParse dataParse) throws Exception {
        this.actionHandle.handleActionStart(httpTag, "开始请求数据");
        if (!NetUtils.isNetworkConnected(context)) {
            this.actionHandle.handleActionError(httpTag, "请检查网络连接是否正常。");
            this.actionHandle.handleActionFinish(httpTag, null);
            return;
        }
        // A null or empty file map is rejected only after the network check, so a call that is
        // offline and has no files reports just the network message.
        if (fileParams == null || fileParams.isEmpty()) {
            this.actionHandle.handleActionError(httpTag, "上传的文件不能为空。");
            this.actionHandle.handleActionFinish(httpTag, null);
            return;
        }
        // Params, headers and the file map are forwarded to the request helper as they are.
        this.uploadImageRequest.request(httpTag, url, params, headerParams, fileParams, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerOnFailure(httpTag, e);
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The bytes are read before posting, and the url lets the base class apply its
                    // host-specific raw pass-through.
                    handlerOnResponse(url, httpTag, response.body().bytes(), dataParse);
                } else {
                    // Status codes outside 2xx are mapped to messages and end with finish, as in
                    // the other providers.
                    handlerOnFailureCode(httpTag, response);
                }
            }
        });
    }

}
