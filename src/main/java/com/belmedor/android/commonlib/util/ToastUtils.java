/*
 * Toast helpers that can be called from any thread. Every overload funnels into one show method,
 * which toasts at once on the main thread and otherwise posts to a lazily created main-looper
 * Handler. A null context, as before the application has started, silently drops the toast.
 */
package com.belmedor.android.commonlib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.belmedor.android.commonlib.activity.BackApplication;

/**
 * Toast工具类; the overloads without a Context use the running application.
 */
public class ToastUtils {

    private static final String TAG = "ToastUtils";

    /**
     * Created on first use from a background thread, under the class lock.
     */
    private static Handler mainHandler;

    public static void showShort(String msg) {
        show(BackApplication.context(), msg, Toast.LENGTH_SHORT);
    }

    public static void showShort(int resId) {
        show(BackApplication.context(), resId, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(BackApplication.context(), msg, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * 打印调试日志
     */
    public static void printLog(String msg) {
        // String.valueOf makes a null msg log as the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    private static void show(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        // The string resource is resolved on the calling thread, before any posting.
        show(context, context.getString(resId), duration);
    }

    /**
     * Toasts must be made on the main thread, so calls from other threads are posted there.
     */
    private static void show(final Context context, final String msg, final int duration) {
        if (context == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the toast is shown at once, keeping the order of calls made from
            // that thread.
            Toast.makeText(context, msg, duration).show();
            return;
        }
        synchronized (ToastUtils.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        // The Runnable holds the context until the main thread runs it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        });
    }
}
