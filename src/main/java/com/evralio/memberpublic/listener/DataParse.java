/*
 * Callback that gets a response's raw text so the caller can parse and report it.
 */
package com.evralio.memberpublic.listener;

/**
 * 接口返回数据的解析回调
 */
public interface DataParse {
    void onParse(String data) throws Exception;
}
