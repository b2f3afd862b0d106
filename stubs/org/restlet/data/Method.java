// Stand-in for Restlet's org.restlet.data.Method (Restlet is not served): an HTTP method name.
package org.restlet.data;

public final class Method {

    public static final Method GET = new Method("GET");
    public static final Method POST = new Method("POST");
    public static final Method DELETE = new Method("DELETE");

    private final String name;

    private Method(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
