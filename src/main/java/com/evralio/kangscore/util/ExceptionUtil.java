/*
 * Turns an exception's full stack trace into a string, returning an empty string for null.
 */
package com.evralio.kangscore.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常信息
 */
public class ExceptionUtil {

    /**
     * 异常的完整堆栈文本
     */
    public static String getStackTraceInfo(Exception e) {
        if (e == null) {
            return "";
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        try {
            e.printStackTrace(printWriter);
            printWriter.flush();
            return stringWriter.toString();
        } finally {
            // The text is taken before the finally block runs, so closing the writer here cannot
            // lose it.
            printWriter.close();
        }
    }
}
