package com.garvidor.didi.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.garvidor.didi.openapi.annotation.KeepSource;
import com.garvidor.didi.openapi.utils.SdkLog;

import java.util.HashMap;
import java.util.Map;

@KeepSource
public class DIOpenSDK {
    // Entry page of the DiDi H5 service; the launch parameters are added as its query
    private static final String PAGE_URL = "https://open.didi.example/sdk/webapp";

    private static String sAppId;
    private static String sSecret;

    // Keeps the app id and secret issued to the host app; call once, before showDDPage
    public static void registerApp(Context context, String appId, String secret) {
        sAppId = appId;
        sSecret = secret;
        SdkLog.debug("register", "appid " + appId);
    }

    // Opens the DiDi page with the given parameters (maptype, fromlat, fromlng, ...)
    public static void showDDPage(Context context, HashMap<String, String> params) {
        if (TextUtils.isEmpty(sAppId)) {
            SdkLog.error("showDDPage", "registerApp has not been called");
            return;
        }
        Uri.Builder builder = Uri.parse(PAGE_URL).buildUpon().appendQueryParameter("appid", sAppId);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (TextUtils.isEmpty(entry.getKey())) continue;
                builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_URL, builder.build().toString());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
