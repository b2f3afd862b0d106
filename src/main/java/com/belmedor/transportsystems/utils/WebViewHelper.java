/*
 * Applies one shared set of WebView settings and sends downloads to the given WebActivity. That
 * activity must implement DownloadListener, or setDownloadListener would not accept it.
 */
package com.belmedor.transportsystems.utils;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belmedor.transportsystems.activity.WebActivity;

/**
 * WebView 公共设置
 */
public class WebViewHelper {

    /**
     * 打开脚本和本地存储, 适配屏幕宽度, 关闭缩放按钮, 下载交给页面所在的 WebActivity
     */
    public static void initWebView(WebActivity activity, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport together with overview mode makes pages follow their viewport tag and
        // open zoomed out to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays on through the built-in controls, while the on-screen zoom buttons are
        // hidden.
        settings.setDisplayZoomControls(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Mixed content mode only exists from Lollipop onwards; there it lets an https page load
        // some http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDownloadListener(activity);
    }
}
