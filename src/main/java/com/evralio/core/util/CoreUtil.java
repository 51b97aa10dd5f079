/*
 * Static helpers: a click debounce shared by the whole process, a single current Toast, an
 * 11-digit phone number check, and a length count that weighs non-ASCII characters as two.
 */
package com.evralio.core.util;

import android.text.TextUtils;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * 常用工具方法
 */
public class CoreUtil {

    /**
     * 两次点击的最小间隔（毫秒）
     */
    private static final long FAST_CLICK_TIME = 500;
    private static long lastClickTime = 0;
    private static Toast mToast = null;

    /**
     * 是否为快速重复点击：距上次点击不足 FAST_CLICK_TIME 时返回 true
     */
    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        // A click 300 ms after the last accepted one is rejected without moving lastClickTime, so
        // clicks at 0, 300 and 600 ms accept the first and the third. A clock that went backwards
        // counts as a new click.
        if (time - lastClickTime < FAST_CLICK_TIME && time >= lastClickTime) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 记录新的 Toast，并取消上一个还在显示的 Toast
     */
    public static synchronized void setToast(Toast toast) {
        // Passing the same Toast again does not cancel it.
        if (mToast != null && mToast != toast) {
            mToast.cancel();
        }
        mToast = toast;
    }

    /**
     * 是否为11位手机号码
     */
    public static boolean isPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // Needs a leading 1, a second digit from 3 to 9, and nine more digits. For example,
        // 13812345678 passes and 12812345678 does not.
        return Pattern.matches("^1[3-9]\\d{9}$", phone);
    }

    /**
     * 字符串长度，汉字等非 ASCII 字符按 2 计算
     */
    public static int getStringLenght(String value) {
        if (value == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < value.length(); i++) {
            // Counts per UTF-16 unit, so ab中 has length 4 and a character outside the BMP counts
            // as 4.
            length += value.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }
}
