/*
 * Unchecked exception for service access failures, with constructors for a message, a message plus
 * cause, or a cause alone.
 */
package com.torrerio.services.components.spi;

/**
 * 提供者访问服务时发生的运行时异常。
 */
public class ServiceRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServiceRuntimeException(String message) {
        super(message);
    }

    public ServiceRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceRuntimeException(Throwable cause) {
        super(cause);
    }
}
