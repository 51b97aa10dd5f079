/*
 * Base for image download providers: at construction it pairs an OKHttpImageDownload client with
 * the caller's HttpActionListener, so subclasses start downloads through httpClient and report
 * through actionHandle.
 */
package com.evralio.memberpublic.memberHttp;

import android.content.Context;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.memberpublic.http.OKHttpImageDownload;

/**
 * 图片下载 Provider 的基类
 */
public class MemberImageDownloadProvider {
    protected Context context;
    protected HttpActionListener actionHandle;
    protected OKHttpImageDownload httpClient;

    public MemberImageDownloadProvider(Context context, HttpActionListener actionHandle) {
        this.context = context;
        this.actionHandle = actionHandle;
        this.httpClient = new OKHttpImageDownload(context, actionHandle);
    }
}
