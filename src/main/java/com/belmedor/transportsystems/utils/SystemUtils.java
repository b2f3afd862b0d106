/*
 * Converts dp to pixels using the screen density, adding 0.5 so the cast rounds: 10dp at density
 * 1.5 gives 15.5, which becomes 15.
 */
package com.belmedor.transportsystems.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class SystemUtils {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
