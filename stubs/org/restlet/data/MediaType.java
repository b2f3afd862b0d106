// Stand-in for Restlet's org.restlet.data.MediaType (Restlet is not served): a "main/sub" media
// type, compared by value.
package org.restlet.data;

import java.util.Locale;

public final class MediaType {

    public static final MediaType ALL = new MediaType("*/*");
    public static final MediaType APPLICATION_JSON = new MediaType("application/json");

    private final String name;

    public MediaType(String name) {
        String n = name == null ? "*/*" : name.trim();
        // Parameters such as charset are dropped here; Restlet's MediaType keeps them, and its
        // equals compares them too.
        int semicolon = n.indexOf(';');
        if (semicolon >= 0) {
            n = n.substring(0, semicolon).trim();
        }
        this.name = n.toLowerCase(Locale.ROOT);
    }

    public String getMainType() {
        int slash = name.indexOf('/');
        return slash < 0 ? name : name.substring(0, slash);
    }

    public String getSubType() {
        int slash = name.indexOf('/');
        return slash < 0 ? "*" : name.substring(slash + 1);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MediaType && ((MediaType) obj).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
