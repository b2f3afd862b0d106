/*
 * A static helper that rewrites a backend URL each time it is called. It reads the property on
 * every call, so a change applies to later calls.
 */
package com.belmedor.transportsystems.base;

/**
 * 服务器地址设置: the system property transit.server (for example http://127.0.0.1:18089)
 * replaces the scheme, host and port of a backend URL; unset, the URL stays as given.
 */
public final class ServerHost {

    private ServerHost() {
    }

    public static String of(String url) {
        String server = System.getProperty("transit.server");
        int host = url.indexOf("://");
        // A URL without "://" is returned unchanged, as is any URL when the property is missing or
        // empty.
        if (server == null || server.isEmpty() || host < 0) {
            return url;
        }
        // The path search starts after the "://" separator. A URL whose path is /img/a.png becomes
        // the property value followed by /img/a.png. A URL with no path becomes the property value
        // alone.
        int path = url.indexOf('/', host + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }
}
