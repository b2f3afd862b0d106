/*
 * Sends xUtils GET and POST requests. Each method applies the shared connect timeout to the
 * caller's params, logs the verb and URI through LogUtil, and then hands the params and callback
 * to x.http().
 */
package com.belmedor.transportsystems.utils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * ServerURLYDH 接口的请求: xUtils 发送, 回调在主线程, 结果为原始文本
 */
public class HttpUtilsYDH {

    /**
     * Connect timeout in milliseconds (15 seconds), set on every request before it is sent.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * GET, 参数放在查询串里
     */
    public static void get(RequestParams params, Callback.CommonCallback<String> callback) {
        params.setConnectTimeout(TIMEOUT);
        LogUtil.showLog("GET " + params.getUri());
        x.http().get(params, callback);
    }

    /**
     * POST 表单
     */
    public static void post(RequestParams params, Callback.CommonCallback<String> callback) {
        params.setConnectTimeout(TIMEOUT);
        LogUtil.showLog("POST " + params.getUri());
        x.http().post(params, callback);
    }
}
