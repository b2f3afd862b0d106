// Stand-in for Restlet's org.restlet.data.Protocol (Restlet is not served): the protocol of a
// client connector; only HTTP is used.
package org.restlet.data;

public final class Protocol {

    public static final Protocol HTTP = new Protocol("HTTP");

    private final String name;

    private Protocol(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
