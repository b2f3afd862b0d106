/*
 * Unchecked exception that wraps the underlying cause of an XML serialization failure, so callers
 * need no throws clause.
 */
package com.torrerio.services.util;

/**
 * XML 序列化失败。
 */
public class XMLSerializeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public XMLSerializeException(Throwable cause) {
        super(cause);
    }
}
