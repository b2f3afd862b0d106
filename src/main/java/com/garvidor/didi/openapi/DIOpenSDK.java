/*
 * Opens a web page of a remote service inside WebActivity for the host app. registerApp stores the
 * app id and secret in static fields, and showDDPage refuses to run until the id is set. It then
 * posts both values, in a background task, to two endpoints of OPEN_SERVER: one returns a config
 * carrying the homepage, the other the app's openid and channel. Back on the main thread, if both
 * replies report success, open appends the ids and the caller's parameters to the homepage URL and
 * starts WebActivity with it.
 */
package com.garvidor.didi.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belmedor.transportsystems.base.ServerHost;
import com.garvidor.didi.openapi.annotation.KeepSource;
import com.garvidor.didi.openapi.http.HttpUtil;
import com.garvidor.didi.openapi.result.OpenIdInfo;
import com.garvidor.didi.openapi.result.ServerConfig;
import com.garvidor.didi.openapi.utils.SdkLog;

import java.util.HashMap;
import java.util.Map;

@KeepSource
public class DIOpenSDK {
    // The DiDi open server: it gives the SDK config (the page to show) and the host app's openid
    private static final String OPEN_SERVER = ServerHost.of("https://open.didi.example");

    private static String sAppId;
    private static String sSecret;

    // Keeps the app id and secret issued to the host app; call once, before showDDPage
    public static void registerApp(Context context, String appId, String secret) {
        sAppId = appId;
        sSecret = secret;
        SdkLog.debug("register", "appid " + appId);
    }

    // Asks the open server, off the main thread, for the config and the app's openid, then opens the
    // config's homepage with the given parameters (maptype, fromlat, fromlng, ...) and the openid
    public static void showDDPage(final Context context, final HashMap<String, String> params) {
        // Only the app id is checked here before the call goes ahead.
        if (TextUtils.isEmpty(sAppId)) {
            SdkLog.error("showDDPage", "registerApp has not been called");
            return;
        }
        new AsyncTask<Void, Void, OpenIdInfo>() {
            // Created with the task, filled in doInBackground and read in onPostExecute, which
            // runs after the background work has completed.
            private final ServerConfig config = new ServerConfig();

            @Override
            protected OpenIdInfo doInBackground(Void... nothing) {
                // Both requests send the same map holding appid and secret, one after the other on
                // the worker thread.
                Map<String, String> request = new HashMap<String, String>();
                request.put("appid", sAppId);
                request.put("secret", sSecret);
                config.parse(HttpUtil.post(OPEN_SERVER + "/openapi/config", request));
                OpenIdInfo openId = new OpenIdInfo();
                openId.parse(HttpUtil.post(OPEN_SERVER + "/openapi/openid", request));
                return openId;
            }

            @Override
            protected void onPostExecute(OpenIdInfo openId) {
                // Either failure ends the call with a log line and no page; the caller is not
                // told.
                if (!config.isSuccess() || !openId.isSuccess()) {
                    SdkLog.error("showDDPage", config.getErrmsg() + " / " + openId.getErrmsg());
                    return;
                }
                open(context, config.getHomepage(), openId, params);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void open(Context context, String homepage, OpenIdInfo openId, HashMap<String, String> params) {
        // Uri.Builder encodes the query values; appid, openid and channel always come first,
        // followed by the caller's params in HashMap iteration order, which is unspecified.
        Uri.Builder builder = Uri.parse(homepage).buildUpon().appendQueryParameter("appid", sAppId)
                .appendQueryParameter("openid", openId.getOpenid()).appendQueryParameter("channel", openId.getChannel());
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with an empty or null key are skipped, and null values become empty
                // strings, e.g. an entry maptype with a null value gives "maptype=".
                if (TextUtils.isEmpty(entry.getKey())) continue;
                builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_URL, builder.build().toString());
        // A non-Activity context, such as the application context, has no task to start into, so
        // the new-task flag is required.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
