// Stand-in support for the map client's remote services: the HTTP calls they make to the map
// server (GET, or POST of a JSON body), after the transit.server host setting is applied.
package com.torrerio.android.commons;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class RestClient {
    private static final int TIMEOUT = 15000;

    private RestClient() {
    }

    /** The URL of a resource below a service URL, e.g. resource(url, "path.json"). */
    public static String resource(String serviceUrl, String name) {
        String base = serviceUrl;
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + "/" + name;
    }

    /** Encodes one query value, e.g. a JSON text, for a URL. */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String get(String url) throws IOException {
        return send(url, "GET", null);
    }

    public static String postJson(String url, String json) throws IOException {
        return send(url, "POST", json);
    }

    private static String send(String url, String method, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(ServerSetting.apply(url)).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Accept", "application/json");
            if (body != null) {
                byte[] data = body.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buf.write(chunk, 0, n);
                }
                return new String(buf.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
