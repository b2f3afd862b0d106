/*
 * Wraps another error handler so a caller can later ask whether any error was reported.
 * handleError sets the flag before handing the throwable on. The flag is never cleared, so one
 * wrapper records whether an error happened at any point, not per call.
 */
package com.torrerio.services.util;

/**
 * 包装一个错误处理器，并记录是否发生过异常。
 */
public class RecordIfExceptionOccursWrapper implements DelegatingErrorHandlingCallable.ErrorHandler {

    private final DelegatingErrorHandlingCallable.ErrorHandler delegate;
    /**
     * volatile, so a thread calling hasErrorOccurred sees a flag that handleError set on another
     * thread.
     */
    private volatile boolean errorOccurred;

    public RecordIfExceptionOccursWrapper(DelegatingErrorHandlingCallable.ErrorHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public void handleError(Throwable t) {
        errorOccurred = true;
        // A null delegate is allowed; the wrapper then only records the error.
        if (delegate != null) {
            delegate.handleError(t);
        }
    }

    public boolean hasErrorOccurred() {
        return errorOccurred;
    }
}
