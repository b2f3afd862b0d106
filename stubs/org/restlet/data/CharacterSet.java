// Stand-in for Restlet's org.restlet.data.CharacterSet (Restlet is not served): a named character
// set.
package org.restlet.data;

import java.nio.charset.Charset;

public final class CharacterSet {

    public static final CharacterSet UTF_8 = new CharacterSet("UTF-8");

    private final String name;

    public CharacterSet(String name) {
        this.name = name;
    }

    public Charset toCharset() {
        return Charset.forName(name);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CharacterSet && ((CharacterSet) obj).name.equalsIgnoreCase(name);
    }

    @Override
    public int hashCode() {
        return name.toUpperCase().hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
