/*
 * Holds a context for local storage, keeping the application context where one exists so that a
 * passed-in activity is not kept alive.
 */
package com.belmedor.transportsystems.utils;

import android.content.Context;

/**
 * 本地存储目录
 */
public class LocalStorageUtils {

    private Context mContext;

    public LocalStorageUtils(Context context) {
        this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
