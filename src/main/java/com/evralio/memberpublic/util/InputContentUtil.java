package com.evralio.memberpublic.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 输入内容校验
 */
public class InputContentUtil {
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]+$");
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9·•\\s]+$");

    /**
     * 手机号：1 开头的 11 位数字
     */
    public static boolean phoneNumberFiltration(String phoneNumber) {
        return phoneNumber != null && PHONE.matcher(phoneNumber.trim()).matches();
    }

    /**
     * 密码：非空，只由字母与数字组成
     */
    public static boolean stringFiltration(String content) {
        return content != null && PASSWORD.matcher(content).matches();
    }

    /**
     * 姓名、搜索内容：非空，由汉字、字母、数字组成，不含特殊符号
     */
    public static boolean nameFiltration(String name) {
        return name != null && name.trim().length() > 0 && NAME.matcher(name.trim()).matches();
    }

    /**
     * 空或 "null" 时返回 ""，否则原样返回
     */
    public static String stringVerify(String content) {
        return TextUtils.isEmpty(content) || "null".equals(content) ? "" : content;
    }

    /**
     * 空或 "null" 时返回 ""，否则返回去掉首尾空白的内容
     */
    public static String removeNull(String content) {
        return TextUtils.isEmpty(content) || "null".equals(content) ? "" : content.trim();
    }
}
