/*
 * Unchecked exception without a message, thrown by a provider for an operation it does not offer.
 */
package com.torrerio.services.components.spi;

/**
 * 提供者不支持所请求的操作。
 */
public class NotSupportedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NotSupportedException() {
        super();
    }
}
