package com.evralio.core.http;

/**
 * OKHttp 的网络请求方式
 *
 */

public enum OKHttpMethod {
    /**
     * Requests compare a method's ordinal against POST; anything other than POST builds a GET URL.
     */
    POST,
    GET;
}
