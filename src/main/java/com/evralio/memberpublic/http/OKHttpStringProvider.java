/*
 * Sends GET and POST requests with a parameter map through the shared OKHttpStringRequest and
 * routes their results through the OKHttpProvider handlers. The eight convenience methods only
 * choose whether the params map goes through addParams and whether headers are sent, then call
 * requestPost or requestGet. Both of these report start, and when offline they report error and
 * finish and stop. Otherwise OkHttp's callback sends 2xx responses to handlerOnResponse, other
 * status codes to handlerOnFailureCode, and transport errors to handlerOnFailure.
 */
package com.evralio.memberpublic.http;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.evralio.core.http.OKHttpStringRequest;
import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.util.NetUtils;
import com.evralio.memberpublic.listener.DataParse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OKHTTP  参数的处理以及handle  回调的处理
 *
 */
public class OKHttpStringProvider extends OKHttpProvider {
    private OKHttpStringRequest httpStringRequest;
    private Context context;

    /**
     * The request helper comes from OKHttpStringRequest.getinstance, and the context is kept only
     * for the connectivity checks.
     */
    public OKHttpStringProvider(Context context, HttpActionListener actionHandle) {
        super(actionHandle);
        this.httpStringRequest = OKHttpStringRequest.getinstance(context);
        this.context = context;
    }

    /**
     * addParams runs before requestPost, so an exception it throws reaches the caller before
     * handleActionStart is reported.
     */
    public void requestPostAddParamsAddHead(final String httpTag, final String url, ArrayMap<String, Object> params, ArrayMap<String, String> headers, final DataParse parase) throws Exception {
        requestPost(httpTag, url, addParams(params), headers, parase);
    }

    public void requestPostAddParamsNoHead(final String httpTag, final String url, ArrayMap<String, Object> params, final DataParse parase) throws Exception {
        requestPost(httpTag, url, addParams(params), null, parase);
    }

    /**
     * The params map is sent as given, without the S, A and T fields.
     */
    public void requestPostNoAddParamsNoHead(final String httpTag, final String url, ArrayMap<String, Object> params, final DataParse parase) throws Exception {
        requestPost(httpTag, url, params, null, parase);
    }

    public void requestPostNoAddParamsAddHead(final String httpTag, final String url, ArrayMap<String, Object> params, ArrayMap<String, String> headers, final DataParse parase) throws Exception {
        requestPost(httpTag, url, params, headers, parase);
    }

    /**
     * Offline handling happens synchronously on the caller's thread; once the OkHttp callback
     * fires, the base class posts every listener call to the main thread.
     */
    public void requestPost(final String httpTag, final String url, ArrayMap<String, Object> params, ArrayMap<String, String> headers, final DataParse parase) throws Exception {
        this.actionHandle.handleActionStart(httpTag, "开始请求数据");
        if (!NetUtils.isNetworkConnected(context)) {
            this.actionHandle.handleActionError(httpTag, "请检查网络连接是否正常···");
            this.actionHandle.handleActionFinish(httpTag, null);
            return;
        }
        this.httpStringRequest.requestPost(httpTag, url, params, headers, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport-level failures, such as timeouts or unreachable hosts, land here and
                // end with an error and a finish.
                handlerOnFailure(httpTag, e);
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read into a byte array here, before handlerOnResponse posts to
                    // the main thread; the url is passed along because the base class passes
                    // results from one host through raw.
                    handlerOnResponse(url, httpTag, response.body().bytes(), parase);
                } else {
                    // Any status outside 2xx goes to the code-to-message mapping instead of the
                    // parser.
                    handlerOnFailureCode(httpTag, response);
                }
            }
        });
    }

    /**
     * As with the POST variant, the signed fields and token are added before requestGet and the
     * headers are forwarded.
     */
    public void requestGetAddParamsAddHead(final String httpTag, final String url, ArrayMap<String, Object> params, ArrayMap<String, String> headers, final DataParse parase) throws Exception {
        requestGet(httpTag, url, addParams(params), headers, parase);
    }

    public void requestGetAddParamsNoHead(final String httpTag, final String url, ArrayMap<String, Object> params, final DataParse parase) throws Exception {
        requestGet(httpTag, url, addParams(params), null, parase);
    }

    public void requestGetNoAddParamsNoHead(final String httpTag, final String url, ArrayMap<String, Object> params, final DataParse parase) throws Exception {
        requestGet(httpTag, url, params, null, parase);
    }

    public void requestGetNoAddParamsAddHead(final String httpTag, final String url, ArrayMap<String, Object> params, ArrayMap<String, String> headers, final DataParse parase) throws Exception {
        requestGet(httpTag, url, params, headers, parase);
    }

    /**
     * Mirrors requestPost step for step; only the OKHttpStringRequest method used to send the
     * request differs.
     */
    public void requestGet(final String httpTag, final String url, ArrayMap<String, Object> params, ArrayMap<String, String> headers, final DataParse parase) throws Exception {
        this.actionHandle.handleActionStart(httpTag, "开始请求数据");
        if (!NetUtils.isNetworkConnected(context)) {
            this.actionHandle.handleActionError(httpTag, "请检查网络连接是否正常···");
            this.actionHandle.handleActionFinish(httpTag, null);
            return;
        }
        this.httpStringRequest.requestGet(httpTag, url, params, headers, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handlerOnFailure(httpTag, e);
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    handlerOnResponse(url, httpTag, response.body().bytes(), parase);
                } else {
                    handlerOnFailureCode(httpTag, response);
                }
            }
        });
    }

}
