/*
 * Sends form-encoded POST requests and file downloads through xUtils from one application-wide
 * instance created on first use. post turns AjaxParams into the request body and, for the bus
 * server, adds the token header and, over https, a certificate socket factory. It then reports
 * start, success or failure through ResultCallBack. downLoadApp picks a download folder and an apk
 * name and passes progress straight to the caller's callback.
 */
package com.belmedor.transportsystems.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.belmedor.transportsystems.interfaces.ZhengZhouBusURL;

import net.tsz.afinal.http.AjaxParams;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.http.body.StringBody;
import org.xutils.x;

import java.io.File;
import java.io.UnsupportedEncodingException;

import javax.net.ssl.SSLContext;

/**
 * 实时公交等接口的 POST 表单请求(AjaxParams 参数), 由 xUtils 发送, 回调在主线程.
 * 实时公交服务器的请求带 token 请求头(与 ZhengZhouBusURL 的约定相同), https 时带客户端证书.
 */
public class HttpUtils {

    private static final int TIMEOUT = 15 * 1000;

    private static HttpUtils sington;

    private Context mContext;

    private HttpUtils(Context context) {
        // Keeps the application context, so that the singleton does not hold an Activity, and
        // falls back to the given context when that is null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized HttpUtils getSington(Context context) {
        if (sington == null) {
            sington = new HttpUtils(context);
        }
        return sington;
    }

    /**
     * 请求实时公交服务器
     */
    public void post(String url, AjaxParams params, ResultCallBack callBack) {
        // Every call through this overload gets the token header and, over https, the certificate
        // setup.
        post(url, params, true, callBack);
    }

    /**
     * @param busServer 是否是实时公交服务器(带 token 和证书); 其他平台接口传 false
     */
    public void post(String url, AjaxParams params, boolean busServer, final ResultCallBack callBack) {
        RequestParams requestParams = new RequestParams(url);
        requestParams.setConnectTimeout(TIMEOUT);
        requestParams.setCharset("UTF-8");
        if (params != null) {
            // 表单原样作为 x-www-form-urlencoded 正文发送(含空名字段)
            try {
                StringBody body = new StringBody(params.getParamString(), "UTF-8");
                body.setContentType("application/x-www-form-urlencoded");
                requestParams.setRequestBody(body);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        if (busServer) {
            requestParams.addHeader("token", ZhengZhouBusURL.convertToken());
            requestParams.addHeader("User-Agent", "");
            // getSSLContext may return null; the request then goes out with the default socket
            // factory.
            if (requestParams.getUri().startsWith("https")) {
                SSLContext sslContext = SSLUtil.getSSLContext(mContext);
                if (sslContext != null) {
                    requestParams.setSslSocketFactory(sslContext.getSocketFactory());
                }
            }
        }
        LogUtil.showLog("POST " + requestParams.getUri() + " " + (params == null ? "" : params.getParamString()));
        // onStart runs on the calling thread before the request is queued, so the callback runs on
        // the main thread only when post is itself called from it.
        callBack.onStart();
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A null body is passed on as an empty string, so onSuccess never sees null.
                callBack.onSuccess(result == null ? "" : result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // When isOnCallback is true the exception came from the onSuccess handler above,
                // and reporting it as a failure would fire both callbacks for one request.
                if (isOnCallback) {
                    // 调用方 onSuccess 里的异常, 不是网络错误
                    ex.printStackTrace();
                    return;
                }
                // Only HttpException carries a status code; timeouts and connection errors report
                // 0.
                int code = ex instanceof HttpException ? ((HttpException) ex).getCode() : 0;
                callBack.onFailure(ex, code, ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                callBack.onFailure(cex, 0, "cancelled");
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 下载安装包到应用的下载目录, 进度和结果(下载好的文件)通过 callback 返回
     */
    public void downLoadApp(String url, Callback.ProgressCallback<File> callback) {
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files directory is used in that case.
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(mContext.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = lastSegment(url);
        // For example, .../app.apk?v=2 keeps the name app.apk, while .../download?id=7 becomes
        // update.apk.
        if (TextUtils.isEmpty(name) || !name.toLowerCase().endsWith(".apk")) {
            name = "update.apk";
        }
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(new File(dir, name).getAbsolutePath());
        // With auto-rename off, the file keeps the chosen name; with auto-resume off, each
        // download starts from the beginning.
        params.setAutoRename(false);
        params.setAutoResume(false);
        x.http().get(params, callback);
    }

    private static String lastSegment(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        // A URL with no slash comes back whole, and one ending in a slash gives an empty name,
        // which downLoadApp replaces with update.apk.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 请求回调, 都在主线程调用
     */
    public static abstract class ResultCallBack {

        /** 请求发出前 */
        public abstract void onStart();

        /** @param t 响应正文(String) */
        public abstract void onSuccess(Object t);

        /**
         * @param errorNo HTTP 状态码, 连接失败时为 0
         */
        public abstract void onFailure(Throwable t, int errorNo, String strMsg);
    }
}
