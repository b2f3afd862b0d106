// Stand-in for the Baidu map SDK (a renderer): start-up keeps the application context, which
// the other stand-ins use to decode marker icons; no key check and no native library.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The context given to initialize, or null before it. */
    public static Context getContext() {
        return appContext;
    }
}
