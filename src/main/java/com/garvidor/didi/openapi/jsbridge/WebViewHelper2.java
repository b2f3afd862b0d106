/*
 * Prepares a WebView when constructed: enables JavaScript, appends the sdk marker to the user
 * agent and sets storage and cache options. executeJs runs a page request through JsCallDispatcher
 * on a background AsyncTask. When the result is not a bare "success", it passes that result back
 * to the page as a javascript: URL that calls window.didi.sdk._callback. setTasks must supply the
 * task list before executeJs is used, because both starting and finishing a task touch that list.
 * openUrl passes a URL to an external VIEW intent.
 */
package com.garvidor.didi.openapi.jsbridge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garvidor.didi.openapi.WebActivity;
import com.garvidor.didi.openapi.utils.SdkLog;
import com.garvidor.didi.openapi.utils.Utils;

import java.util.ArrayList;

public class WebViewHelper2 {

    private WebView webView;
    private ArrayList<AsyncTask> tasks;

    public WebViewHelper2(WebView webView) {
        this.webView = webView;
        configureSettings(this.webView);
    }

    private void configureSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);

        String ua = settings.getUserAgentString();
        String didi = "didi.sdk";
        String realua = ua;
        // The marker is added only when it is not already there, so building a second helper on
        // the same WebView does not append it twice.
        if (!ua.contains(didi)) {
            realua = new StringBuilder(ua).append(" ").append(didi).append(Utils.getCurrentVersion()).toString();
        }

        settings.setUserAgentString(realua);
        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        // Below API 19 the database path is set by hand, to the databases folder under the app's
        // own data directory.
        if (Build.VERSION.SDK_INT < 19) {
            settings.setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
        }
    }


    @SuppressLint("StaticFieldLeak")
    public void executeJs(final String request, final WebActivity activity) {
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String[] strings) {
                return runRequest(strings);
            }

            protected String runRequest(String[] params) {
                if (params == null || params.length == 0) return "";
                // A cancelled task returns "", which handleResult only logs before stopping.
                if (isCancelled()) return "";
                return JsCallDispatcher.handleRequest(params[0], activity);
            }

            @Override
            protected void onPostExecute(String result) {
                handleResult(result);
            }

            protected void handleResult(String result) {
                // A bare "success" means the dispatcher has no response for the page, so nothing
                // is called back.
                if (result.equals("success")) return;
                SdkLog.debug("jscalljava", result);
                tasks.remove(this);
                if (TextUtils.isEmpty(result)) {
                    SdkLog.debug("processRequest", "onPostExecute return null");
                    return;
                }

                // The result is JSON object text pasted in as the argument, and the && chain makes
                // the call do nothing if window.didi or window.didi.sdk is missing.
                String jscode = String.format("javascript:window.didi&&window.didi.sdk&&window.didi.sdk._callback(%s);", result);
                webView.loadUrl(jscode);
            }
        };

        // Utils.isExecutorSupported decides between the shared thread pool and plain execute().
        if (Utils.isExecutorSupported()) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        } else {
            task.execute(request);
        }

        tasks.add(task);
    }

    @SuppressLint("StaticFieldLeak")
    public void openUrl(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.addFlags(268435456);
            // Exceptions from startActivity, such as no app being able to handle the URL, are
            // printed and swallowed.
            this.webView.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps a reference to the caller's list instead of copying it, so the caller sees the tasks
     * that are added and removed.
     */
    public void setTasks(ArrayList<AsyncTask> tasks) {
        this.tasks = tasks;
    }

}
