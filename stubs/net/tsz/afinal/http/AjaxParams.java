// Stand-in for afinal's AjaxParams (a small working replacement): the key/value parameters of
// a request, in the order they were put; toString() gives them URL-encoded as "k1=v1&k2=v2".
package net.tsz.afinal.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

    private static final String ENCODING = "UTF-8";

    protected final Map<String, String> urlParams = new LinkedHashMap<String, String>();

    public AjaxParams() {
    }

    /** A null key or value is left out. */
    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : urlParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), ENCODING)).append('=')
                        .append(URLEncoder.encode(e.getValue(), ENCODING));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getParamString();
    }
}
