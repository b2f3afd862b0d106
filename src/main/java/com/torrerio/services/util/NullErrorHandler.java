/*
 * Error handler that discards every error, for callers that need a handler but not the error.
 */
package com.torrerio.services.util;

/**
 * 忽略异常的错误处理器。
 */
public final class NullErrorHandler implements DelegatingErrorHandlingCallable.ErrorHandler {

    /**
     * Single shared instance; the private constructor prevents others.
     */
    public static final NullErrorHandler INSTANCE = new NullErrorHandler();

    private NullErrorHandler() {
    }

    @Override
    public void handleError(Throwable t) {
        // 什么也不做
    }
}
