/*
 * Process-wide static holder for request URLs keyed by name, plus a serial number, secret key and
 * appId. Each getter returns whatever its setter last stored.
 */
package com.evralio.memberpublic;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 请求地址表（key → url）以及应用的版本序号、密钥和 appId
 */
public class HttpMethodPublicConstants {
    /**
     * ConcurrentHashMap rejects null keys and values, so storing or looking up null throws
     * NullPointerException. A repeated key replaces the earlier URL.
     */
    private static final ConcurrentHashMap<String, String> requestUrlMap = new ConcurrentHashMap<>();
    /**
     * Until their setters run, serial is 0 and the strings are null.
     */
    private static int serial;
    private static String secretKey;
    private static String appId;

    public static void setRequestUrlToMap(String key, String url) {
        requestUrlMap.put(key, url);
    }

    /**
     * 未注册的 key 返回 null
     */
    public static String getRequestUrlFromMap(String key) {
        return requestUrlMap.get(key);
    }

    public static int getSerial() {
        return serial;
    }

    public static void setSerial(int serial) {
        HttpMethodPublicConstants.serial = serial;
    }

    public static String getSecretKey() {
        return secretKey;
    }

    public static void setSecretKey(String secretKey) {
        HttpMethodPublicConstants.secretKey = secretKey;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        HttpMethodPublicConstants.appId = appId;
    }
}
