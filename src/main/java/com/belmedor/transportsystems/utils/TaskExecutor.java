/*
 * Runs tasks on the main thread after a delay, posting them through one Handler on the main looper
 * that is created the first time it is needed.
 */
package com.belmedor.transportsystems.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程上延时执行任务
 */
public class TaskExecutor {

    private static Handler mainHandler;

    /**
     * Synchronized, so that threads calling at the same time still share a single handler.
     */
    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * @param delayMillis 延时毫秒数
     * @param task        在主线程运行的任务
     */
    public static void scheduleTaskOnUiThread(int delayMillis, Runnable task) {
        getMainHandler().postDelayed(task, delayMillis);
    }
}
