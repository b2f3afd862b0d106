/*
 * Null-safe string checks plus two URL parsers. Blank input gives null for a domain but an empty
 * string for a file name.
 */
package com.belmedor.android.commonlib.util;

import android.net.Uri;

import java.util.UUID;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * null或长度为0
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null、空串或只含空白字符
     */
    public static boolean isBlank(String str) {
        // trim strips all characters up to and including the space character, so " \t\n" counts as
        // blank.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * 随机UUID
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 取url的域名, e.g. "www.a.com" for "http://www.a.com/b?c=1"; null when the url has no host.
     */
    public static String getUrlDomain(String url) {
        if (isBlank(url)) {
            return null;
        }
        // Trimmed first. A url without a scheme such as "a.com/b" has no authority part, so
        // getHost gives null.
        return Uri.parse(url.trim()).getHost();
    }

    /**
     * 取url中的文件名: the last path segment, without query or fragment.
     */
    public static String getFileNameByUrl(String url) {
        if (isBlank(url)) {
            return "";
        }
        String path = url.trim();
        int end = path.length();
        int query = path.indexOf('?');
        // The url is cut at whichever of the first '?' or the first '#' comes earlier; the name is
        // then whatever follows the last '/'.
        if (query >= 0) {
            end = query;
        }
        int fragment = path.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        path = path.substring(0, end);
        String name = path.substring(path.lastIndexOf('/') + 1);
        return Uri.decode(name);
    }
}
