/*
 * Turns an error into a JAX-RS exception that carries its own minimal Response: the numeric code
 * of a Restlet Status, the message as a plain-text UTF-8 body and a single Content-Type header,
 * backed by a local header map.
 */
package com.torrerio.services.rest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.restlet.data.Status;

/**
 * 以指定 HTTP 状态码应答的请求异常；应答体为异常消息。
 */
public class HttpException extends WebApplicationException {

    private static final long serialVersionUID = 1L;

    private final String message;

    public HttpException(Status status, String message, Throwable cause) {
        // Only the numeric code of the Restlet status is used, so a not-found status becomes a 404
        // response whose entity is the message.
        super(cause, new ErrorResponse(status.getCode(), message));
        this.message = message;
    }

    @Override
    public String getMessage() {
        // Returns exactly the text sent as the response body, whatever the cause says.
        return message;
    }

    /**
     * 不依赖 JAX-RS 实现（RuntimeDelegate）的应答。
     */
    private static final class ErrorResponse extends Response {
        private final int code;
        private final String entity;
        private final Headers headers = new Headers();

        ErrorResponse(int code, String entity) {
            this.code = code;
            this.entity = entity;
            // Set once at construction; a null message still gives this header with a null entity.
            headers.putSingle("Content-Type", "text/plain;charset=UTF-8");
        }

        @Override
        public Object getEntity() {
            return entity;
        }

        @Override
        public int getStatus() {
            return code;
        }

        @Override
        public MultivaluedMap<String, Object> getMetadata() {
            return headers;
        }
    }

    private static final class Headers extends HashMap<String, List<Object>> implements MultivaluedMap<String, Object> {
        private static final long serialVersionUID = 1L;

        /**
         * Replaces any existing values for the key with a fresh one-element list.
         */
        @Override
        public void putSingle(String key, Object value) {
            List<Object> values = new ArrayList<Object>();
            values.add(value);
            put(key, values);
        }

        /**
         * Appends to the key's list, creating the list on first use.
         */
        @Override
        public void add(String key, Object value) {
            List<Object> values = get(key);
            if (values == null) {
                values = new ArrayList<Object>();
                put(key, values);
            }
            values.add(value);
        }

        /**
         * An absent key and an empty list both give null.
         */
        @Override
        public Object getFirst(String key) {
            List<Object> values = get(key);
            return values == null || values.isEmpty() ? null : values.get(0);
        }
    }
}
