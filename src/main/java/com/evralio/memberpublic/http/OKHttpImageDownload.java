/*
 * Downloads an image with a GET through the shared OKHttpStringRequest, decodes the body into a
 * Bitmap and hands it to a DataParseFile on the main thread. Progress goes to the
 * HttpActionListener inherited from OKHttpProvider in a fixed order: start, then either the parser
 * or an error, then finish. Transport failures are passed to handlerOnFailure, while non-success
 * codes and decode exceptions are handled here. From the OkHttp callback on, each outcome is
 * posted to the inherited main-looper Handler, so the listener and parser are called in order on
 * the UI thread.
 */
package com.evralio.memberpublic.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evralio.core.http.OKHttpStringRequest;
import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.logger.MLog;
import com.evralio.core.util.NetUtils;
import com.evralio.memberpublic.listener.DataParseFile;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OKHTTP  参数的处理以及handle  回调的处理
 */
public class OKHttpImageDownload extends OKHttpProvider {
    private OKHttpStringRequest httpStringRequest;
    private Context context;

    /**
     * The request helper comes from OKHttpStringRequest.getinstance, and the context is kept for
     * the connectivity check in download.
     */
    public OKHttpImageDownload(Context context, HttpActionListener actionHandle) {
        super(actionHandle);
        this.httpStringRequest = OKHttpStringRequest.getinstance(context);
        this.context = context;
    }

    /**
     * Start is reported, and when offline so are error and finish, directly on the calling thread;
     * in that case download returns without sending anything, and all later callbacks arrive
     * through mHandler.
     */
    public void download(final String httpTag, String url, final DataParseFile parase) throws Exception {
        this.actionHandle.handleActionStart(httpTag, "开始请求数据");
        if (!NetUtils.isNetworkConnected(context)) {
            this.actionHandle.handleActionError(httpTag, "请检查网络连接是否正常···");
            this.actionHandle.handleActionFinish(httpTag, null);
            return;
        }
        // No params or headers are passed, so the URL is requested as given, without the S, A and
        // T fields that addParams would add.
        this.httpStringRequest.requestGet(httpTag, url, null, null, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handlerOnFailure(httpTag, e);
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        InputStream inputStream = response.body().byteStream();
                        // BitmapFactory.decodeStream returns null when the bytes are not a
                        // decodable image, so the parser can receive a null bitmap.
                        final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // An exception thrown by the parser is only printed;
                                // handleActionFinish still runs because it is posted as a separate
                                // runnable afterwards.
                                try {
                                    parase.onParse(bitmap);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // Returning inside the try still runs the finally block, which posts
                        // finish after the parse runnable, so the listener sees parse before
                        // finish.
                        return;
                    } else {
                        final String errorMsg;
                        // Maps the status to a user message; for example 502 falls to the default
                        // and yields the network message ending in CODE:502.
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
                        MLog.e("yygOKHttp", "--【请求错误 CODE:" + response.code() + "】【" + httpTag + "】-->" + new String(response.body().bytes(), "UTF-8"));
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                actionHandle.handleActionError(httpTag, errorMsg);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Reached if reading or decoding the body throws, including while reading the
                    // error body for the log; the user then gets the generic network message.
                    MLog.e("yygOKHttp", "--【解析有错  系统奔溃了】【" + httpTag + "】-->");
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            actionHandle.handleActionError(httpTag, "请检查网络连接是否正常···");
                        }
                    });
                } finally {
                    // Posted on every path through onResponse, after any parse or error runnable,
                    // so finish is always the last callback for this tag.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            actionHandle.handleActionFinish(httpTag, null);
                        }
                    });
                }
            }
        });
    }
}
