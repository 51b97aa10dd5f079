/*
 * Writes debug messages to logcat under one fixed tag, and only while the static debugEnabled
 * switch is true.
 */
package com.ixdetec.baseframe.utils;

import android.util.Log;

/**
 * 日志工具，基于 android.util.Log
 */
public final class KJLoger {

    /**
     * 是否打印调试日志（DaoConfig 创建时据此决定是否打印sql语句）
     */
    public static boolean debugEnabled = true;

    private static final String TAG = "debug";

    private KJLoger() {
    }

    public static void debug(String msg) {
        // The flag is read on every call, so changing it takes effect at once for all callers.
        if (debugEnabled) {
            Log.d(TAG, msg);
        }
    }
}
