// Stand-in for Restlet's org.restlet.Client (Restlet is not served): an HTTP client connector
// doing real HTTP with HttpURLConnection. As in Restlet, a failed exchange (no connection, time
// out) is answered with status 1001 (connector communication error) and no body.
package org.restlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.restlet.data.MediaType;
import org.restlet.data.Protocol;
import org.restlet.data.Status;
import org.restlet.representation.Representation;

public class Client {

    private static final int TIMEOUT_MILLIS = 30000;

    private final Context context;

    /**
     * The protocol argument is ignored and every request goes through HttpURLConnection; Restlet's
     * Client picks a connector helper for the given protocol.
     */
    public Client(Context context, Protocol protocol) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Response handle(Request request) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.getResourceRef().toString()).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestMethod(request.getMethod().toString());
            if (request.getReferrer() != null) {
                conn.setRequestProperty("Referer", request.getReferrer());
            }
            Representation body = request.getEntity();
            if (body != null) {
                MediaType type = body.getMediaType();
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", (type == null ? "text/plain" : type.toString())
                        + "; charset=" + (body.getCharacterSet() == null ? "UTF-8" : body.getCharacterSet()));
                try (InputStream in = body.getStream(); OutputStream out = conn.getOutputStream()) {
                    if (in != null) {
                        in.transferTo(out);
                    }
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] bytes = new byte[0];
            if (in != null) {
                try (InputStream stream = in) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    stream.transferTo(out);
                    bytes = out.toByteArray();
                }
            }
            Status status = new Status(code);
            Representation entity = null;
            if (status.isSuccess() || bytes.length > 0) {
                entity = new BytesRepresentation(bytes);
                String type = conn.getContentType();
                if (type != null) {
                    entity.setMediaType(new MediaType(type));
                }
            }
            return new Response(request, status, entity);
        } catch (IOException e) {
            return new Response(request, new Status(1001), null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Does nothing in this stub; Restlet's Client stops its connector helper here.
     */
    public void stop() throws Exception {
    }

    private static final class BytesRepresentation extends Representation {

        private final byte[] bytes;

        BytesRepresentation(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public InputStream getStream() {
            return new ByteArrayInputStream(bytes);
        }
    }
}
