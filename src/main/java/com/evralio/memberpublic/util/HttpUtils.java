package com.evralio.memberpublic.util;

/**
 * 请求参数的加密与时间戳：encryption(key, content) = 大写十六进制( AES(content 的 UTF-8 字节, key) )，算法见 AesUtil
 */
public class HttpUtils {

    /**
     * 当前时间（毫秒数字符串）
     */
    public static String getSystemTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 用 key 加密 content；失败返回 ""
     */
    public static String encryption(String key, String content) {
        try {
            return AesUtil.toHex(AesUtil.aesEncrypt(content.getBytes("UTF-8"), key));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * encryption 的逆运算；失败返回 null
     */
    public static String decryption(String key, String content) {
        try {
            return new String(AesUtil.aesDecrypt(AesUtil.fromHex(content), key), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
