/*
 * Hosts a WebView that shows the page returned by pageUrl(). onCreateView inflates the layout,
 * sets up the WebView, attaches a plain WebViewClient and loads the address, so a subclass only
 * has to change the address.
 */
package com.belmedor.transportsystems.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.ServerURLYDH;

/**
 * 地铁线路图: shows the line map page (ServerURLYDH.url_subwayLine) in a WebView.
 */
public class YDHSubwayLineFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ydh_subway_web, container, false);
        WebView webView = (WebView) view.findViewById(R.id.webview);
        // Pages that rely on script or on localStorage would not run without these two settings.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Wide viewport together with overview mode lays the page out at its declared width and
        // then zooms out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // 页面内的链接留在本页打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(pageUrl());
        return view;
    }

    /** The page this tab shows. */
    protected String pageUrl() {
        return ServerURLYDH.url_subwayLine;
    }
}
