/*
 * Application subclass that stores itself in a static field in onCreate, which gives static
 * helpers such as ToastUtils and NetUtil a Context without being passed one.
 */
package com.belmedor.android.commonlib.activity;

import android.app.Application;
import android.content.Context;

/**
 * 基础Application: keeps the running application so that code without a Context (toasts, URL
 * builders, callbacks) can reach it through context().
 */
public class BackApplication extends Application {

    private static BackApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * 当前运行的Application; null until onCreate has run.
     */
    public static Context context() {
        return instance;
    }
}
