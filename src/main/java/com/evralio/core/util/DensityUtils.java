/*
 * Converts dp and sp values to pixels using the context's display metrics.
 */
package com.evralio.core.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp、sp 与像素的转换
 */
public class DensityUtils {

    public static int dp2px(Context context, float dpVal) {
        // The cast truncates: 10.5 dp at density 1.5 is 15.75, which returns 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }

    public static int sp2px(Context context, float spVal) {
        // sp also applies the user's font scale, so the result grows with the system text size.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spVal, context.getResources().getDisplayMetrics());
    }
}
