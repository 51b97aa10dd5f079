/*
 * Converts dp to px using the system display metrics, so it can be used without a Context.
 */
package com.ixdetec.baseframe.utils;

import android.content.res.Resources;

/**
 * 屏幕密度换算，使用系统显示参数，无需Context
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    /**
     * dp 转 px（四舍五入）
     */
    public static int dip2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel. For example, 3 dp at density 1.5 gives 4.5 +
        // 0.5, which is 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
