/*
 * Writes info-level messages under one shared tag, but only while the public DEBUG switch is true;
 * a null message prints as "null".
 */
package com.belmedor.transportsystems.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUtil {

    private static final String TAG = "transportsystems";

    public static boolean DEBUG = true;

    public static void showLog(String msg) {
        if (DEBUG) {
            Log.i(TAG, String.valueOf(msg));
        }
    }
}
