/*
 * Holds the server root address and fixed app parameters. The address is read once from a system
 * property when the class loads, and its trailing slashes are removed.
 */
package com.evralio.demo.member;

/**
 * 接口地址及应用参数；服务器地址取自系统属性 "member.server"（默认 http://127.0.0.1:8080）
 */
public class HttpConstants {
    /**
     * 服务器根地址，末尾不带 "/"；三类接口（会员、送药、支付等）路径互不重叠，共用同一根地址
     */
    public static String BASE_URL = trim(System.getProperty("member.server", "http://127.0.0.1:8080"));
    /**
     * HOST and HOST_ONE copy BASE_URL when the class loads, so later assignments to BASE_URL do
     * not reach them.
     */
    public static String HOST = BASE_URL;
    public static String HOST_ONE = BASE_URL;
    /**
     * 当前应用的版本序号，小于服务器返回的 serial 时提示更新
     */
    public static final int SERIAL = 1;
    public static final String SECRET_KEY = "DemoMemberKey016";
    public static final String APP_ID = "demo.member.app";

    private static String trim(String url) {
        // Removes every trailing slash, e.g. "a/b//" becomes "a/b".
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
