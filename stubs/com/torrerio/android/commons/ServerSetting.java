// Stand-in support for the map client: the one place where the host setting of the project
// (system property transit.server) is applied to map server URLs before the client calls them.
package com.torrerio.android.commons;

/**
 * Applies the system property {@code transit.server} (for example http://127.0.0.1:18089) to a
 * URL: when it is set, it replaces the scheme, host and port of the URL and keeps the path and
 * query; when it is unset or empty, the URL is returned unchanged.
 */
public final class ServerSetting {
    public static final String PROPERTY = "transit.server";

    private ServerSetting() {
    }

    public static String apply(String url) {
        String server = System.getProperty(PROPERTY);
        if (url == null || server == null || server.trim().length() == 0) {
            return url;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        // the path starts at the first "/" after the authority; a URL without a path keeps ""
        int pathStart = url.indexOf('/', schemeEnd + 3);
        String rest = pathStart < 0 ? "" : url.substring(pathStart);
        return server + rest;
    }
}
