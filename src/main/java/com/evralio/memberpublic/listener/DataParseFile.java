/*
 * Callback that gets a download result as an untyped object for the caller to handle.
 */
package com.evralio.memberpublic.listener;

/**
 * 文件（图片）下载结果的解析回调
 */
public interface DataParseFile {
    void onParse(Object data) throws Exception;
}
