// Stand-in for Restlet's org.restlet.data.Status (Restlet is not served): an HTTP status code
// with its reason phrase.
package org.restlet.data;

public final class Status {

    public static final Status CLIENT_ERROR_BAD_REQUEST = new Status(400);

    private final int code;

    public Status(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The standard reason phrase of the code, or "Status NNN" for others.
     */
    public String getDescription() {
        // Here this gives the short reason phrase; in Restlet that phrase comes from
        // getReasonPhrase, and getDescription gives a longer explanatory sentence.
        switch (code) {
            case 200:
                return "OK";
            case 201:
                return "Created";
            case 204:
                return "No Content";
            case 301:
                return "Moved Permanently";
            case 302:
                return "Found";
            case 304:
                return "Not Modified";
            case 400:
                return "Bad Request";
            case 401:
                return "Unauthorized";
            case 403:
                return "Forbidden";
            case 404:
                return "Not Found";
            case 405:
                return "Method Not Allowed";
            case 408:
                return "Request Timeout";
            case 500:
                return "Internal Server Error";
            case 502:
                return "Bad Gateway";
            case 503:
                return "Service Unavailable";
            case 504:
                return "Gateway Timeout";
            default:
                return "Status " + code;
        }
    }

    /**
     * True for 2xx codes.
     */
    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Status && ((Status) obj).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public String toString() {
        return code + " " + getDescription();
    }
}
