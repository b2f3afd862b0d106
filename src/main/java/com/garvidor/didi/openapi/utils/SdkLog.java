package com.garvidor.didi.openapi.utils;

import android.util.Log;

public class SdkLog {
    private static final String PREFIX = "didi.sdk.";

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }
}
