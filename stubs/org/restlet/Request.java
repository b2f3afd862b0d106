// Stand-in for Restlet's org.restlet.Request (Restlet is not served): an HTTP request to send
// through a Client: method, target reference, optional body and referrer.
package org.restlet;

import java.io.IOException;

import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.representation.Representation;

public class Request {

    private final Method method;
    private Reference resourceRef;
    private Representation entity;
    private String referrer;

    public Request(Method method, String resourceUri) {
        this(method, resourceUri, null);
    }

    public Request(Method method, String resourceUri, Representation entity) {
        this.method = method;
        this.resourceRef = new Reference(resourceUri);
        this.entity = entity;
    }

    /** A copy with its own reference, sharing the (re-readable) body. */
    public Request(Request request) {
        this(request.method, request.resourceRef.toString(), request.entity);
        this.referrer = request.referrer;
    }

    public Reference getResourceRef() {
        return resourceRef;
    }

    public void setResourceRef(String uri) {
        this.resourceRef = new Reference(uri);
    }

    public void setReferrerRef(String referrer) {
        this.referrer = referrer;
    }

    /**
     * Package-private here and gives plain text, whereas Restlet exposes the referrer publicly as
     * a Reference through getReferrerRef.
     */
    String getReferrer() {
        return referrer;
    }

    public Representation getEntity() {
        return entity;
    }

    public void setEntity(Representation entity) {
        this.entity = entity;
    }

    public String getEntityAsText() {
        try {
            return entity == null ? null : entity.getText();
        } catch (IOException e) {
            return null;
        }
    }

    public Method getMethod() {
        return method;
    }

    public void release() {
        if (entity != null) {
            entity.release();
        }
    }
}
