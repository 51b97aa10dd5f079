/*
 * Static wrappers over android.util.Log that print only while the public isDebug flag is true.
 */
package com.evralio.core.logger;

import android.util.Log;

/**
 * 日志输出，isDebug 为 false 时不输出
 */
public final class MLog {

    /**
     * The flag can be changed at runtime; setting it to false silences every level.
     */
    public static boolean isDebug = true;

    private MLog() {
    }

    public static void e(String tag, String msg) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        if (isDebug) Log.v(tag, String.valueOf(msg));
    }
}
