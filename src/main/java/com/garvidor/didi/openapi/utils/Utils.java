package com.garvidor.didi.openapi.utils;

import android.content.Context;
import android.os.Build;

public class Utils {
    // Version of this SDK part, sent in the User-Agent as "didi.sdk<version>"
    private static final String SDK_VERSION = "1.0.0";

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5F);
    }

    public static String getCurrentVersion() {
        return SDK_VERSION;
    }

    // AsyncTask.executeOnExecutor exists from API 11
    public static boolean isExecutorSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
