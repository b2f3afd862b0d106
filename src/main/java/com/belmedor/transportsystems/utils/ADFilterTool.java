/*
 * Flags a URL as an ad when its lower-cased text contains any entry of a fixed list of host and
 * path fragments. The check is a plain substring search, so a fragment can match anywhere in the
 * URL, including the query string.
 */
package com.belmedor.transportsystems.utils;

import android.content.Context;

import java.util.Locale;

/**
 * 网页广告过滤: 请求地址含有已知广告服务的域名或路径时视为广告
 */
public class ADFilterTool {

    /** 广告服务的域名和路径片段 */
    private static final String[] AD_HOSTS = {
            "googlesyndication.com",
            "googleadservices.com",
            "doubleclick.net",
            "pos.baidu.com",
            "cpro.baidu.com",
            "cpro.baidustatic.com",
            "union.baidu.com",
            "e.qq.com",
            "gdt.qq.com",
            "mobads.baidu.com",
            "adsame.com",
            "allyes.com",
            "tanx.com",
            "mediav.com",
            "/ads/",
            "/adv/"
    };

    /**
     * @return 地址是否指向广告
     */
    public static boolean hasAd(Context context, String url) {
        if (url == null) {
            return false;
        }
        // Locale.US keeps lower-casing stable under locales such as Turkish, where 'I' would
        // otherwise become a dotless i.
        String lower = url.toLowerCase(Locale.US);
        for (String host : AD_HOSTS) {
            if (lower.contains(host)) {
                return true;
            }
        }
        return false;
    }
}
