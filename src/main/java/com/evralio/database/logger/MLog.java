/*
 * Error logging for the database module, switched off by clearing the public isDebug flag.
 */
package com.evralio.database.logger;

import android.util.Log;

/**
 * 数据库模块日志输出，isDebug 为 false 时不输出
 */
public final class MLog {

    public static boolean isDebug = true;

    private MLog() {
    }

    public static void e(String tag, String msg) {
        // String.valueOf logs a null message as the text "null".
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }
}
