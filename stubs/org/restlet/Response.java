// Stand-in for Restlet's org.restlet.Response (Restlet is not served): the answer to a Request,
// its status and its body held in memory.
package org.restlet;

import java.io.IOException;

import org.restlet.data.Status;
import org.restlet.representation.Representation;

public class Response {

    private final Request request;
    private final Status status;
    private final Representation entity;

    Response(Request request, Status status, Representation entity) {
        this.request = request;
        this.status = status;
        this.entity = entity;
    }

    public Request getRequest() {
        return request;
    }

    public Status getStatus() {
        return status;
    }

    /** The body; null when the exchange failed or an error came without a body. */
    public Representation getEntity() {
        return entity;
    }

    public String getEntityAsText() {
        try {
            return entity == null ? null : entity.getText();
        } catch (IOException e) {
            return null;
        }
    }

    public void release() {
        if (entity != null) {
            entity.release();
        }
    }
}
