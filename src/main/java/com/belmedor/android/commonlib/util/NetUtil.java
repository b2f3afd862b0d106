/*
 * Network helpers. One checks for an active, connected network through ConnectivityManager. The
 * other turns a request failure into one of three toasts, choosing by connectivity first and by
 * exception type second.
 */
package com.belmedor.android.commonlib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belmedor.android.commonlib.R;
import com.belmedor.android.commonlib.activity.BackApplication;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 网络工具类
 */
public class NetUtil {

    /**
     * 当前是否有可用网络 (checked through the running application)
     */
    public static boolean isNetConnected() {
        // Returns false before BackApplication.onCreate has run, because context() is null then.
        return isNetConnected(BackApplication.context());
    }

    /**
     * 当前是否有可用网络
     */
    public static boolean isNetConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * 提示网络请求失败: no network, server unreachable, or any other failure.
     */
    public static void showNetError(Context context, Throwable ex) {
        if (context == null) {
            return;
        }
        // Connectivity is checked first, so with no network even a timeout shows
        // common_network_error. With a network, a SocketTimeoutException gives
        // common_connect_Exception, and any other exception, including null, gives net_error.
        if (!isNetConnected(context)) {
            ToastUtils.showShort(context, R.string.common_network_error);
        } else if (ex instanceof ConnectException || ex instanceof SocketTimeoutException
                || ex instanceof UnknownHostException) {
            ToastUtils.showShort(context, R.string.common_connect_Exception);
        } else {
            ToastUtils.showShort(context, R.string.net_error);
        }
    }
}
