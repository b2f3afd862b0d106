// Stand-in for Restlet's org.restlet.data.Reference (Restlet is not served): a URI reference kept
// as text, with its path, its query as a form, and query parameters appended in place.
package org.restlet.data;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Reference {

    private String uri;

    public Reference(String uri) {
        this.uri = uri;
    }

    /** The path between the authority and the query or fragment, as written. */
    public String getPath() {
        String rest = uri;
        int scheme = rest.indexOf("://");
        if (scheme >= 0) {
            int slash = rest.indexOf('/', scheme + 3);
            rest = slash < 0 ? "" : rest.substring(slash);
        }
        int end = rest.length();
        for (char c : new char[] {'?', '#'}) {
            int i = rest.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        return rest.substring(0, end);
    }

    public Form getQueryAsForm() {
        int q = uri.indexOf('?');
        if (q < 0) {
            return new Form(null);
        }
        int hash = uri.indexOf('#', q);
        return new Form(hash < 0 ? uri.substring(q + 1) : uri.substring(q + 1, hash));
    }

    /** Appends name=value (URL-encoded) to the query string. */
    public Reference addQueryParameter(String name, String value) {
        String param = URLEncoder.encode(name, StandardCharsets.UTF_8)
                + (value == null ? "" : "=" + URLEncoder.encode(value, StandardCharsets.UTF_8));
        int hash = uri.indexOf('#');
        String head = hash < 0 ? uri : uri.substring(0, hash);
        String fragment = hash < 0 ? "" : uri.substring(hash);
        if (head.indexOf('?') < 0) {
            head += "?";
        } else if (!head.endsWith("?") && !head.endsWith("&")) {
            head += "&";
        }
        uri = head + param + fragment;
        return this;
    }

    @Override
    public String toString() {
        return uri;
    }
}
