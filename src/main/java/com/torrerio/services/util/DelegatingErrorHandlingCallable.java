/*
 * Runs a wrapped Callable so that any exception it throws goes to an ErrorHandler and is then
 * either swallowed or rethrown as an unchecked exception. The actual call goes through one shared
 * invoker chosen once, when the class loads. That invoker uses reflection on Callable.call when
 * the method can be found and made accessible, and direct invocation otherwise. Instances add an
 * optional substitute result for failed calls and an afterCall hook. The static invokeQuietly
 * overloads give the same handling without an instance.
 */
package com.torrerio.services.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/**
 * 支持异常处理逻辑的Callable的实现类。
 * <p>
 * 将实际的Callable逻辑委托给子Callable实现，在执行出错时调用所指定的错误处理逻辑。
 */
public class DelegatingErrorHandlingCallable<T> implements Callable<T> {
    private final Callable<T> callable;
    private final ErrorHandler errorHandler;
    /**
     * When non-null, a failed call returns this value instead of null; only the first constructor
     * sets it.
     */
    private T errorResult = null;
    private boolean rethrow = false;

    /**
     * <p>
     * 设置当调用异常发生时，该Callable的返回值，不重新抛出异常<br>
     * 
     * @param callable
     * @param errorHandler
     * @param errorResult
     */
    public DelegatingErrorHandlingCallable(Callable<T> callable, ErrorHandler errorHandler, T errorResult) {
        this.callable = callable;
        this.errorHandler = errorHandler;
        this.rethrow = false;
        this.errorResult = errorResult;
    }

    /**
     * <p>
     * 设置当调用异常发生时，是否需要重新抛出异常<br>
     * 
     * 默认情况下，即执行Callable时所捕获的异常并不会重新抛出，因此该Callable的返回值为null<br>
     * 该方法将会抛出unchecked的异常（RuntimeException或Error）<br>
     * 
     * @param callable
     * @param errorHandler
     * @param rethrow 为true时重新抛出捕获的异常，RuntimeException和Error直接抛出，checked异常包装为IllegalStateException
     */

    public DelegatingErrorHandlingCallable(Callable<T> callable, ErrorHandler errorHandler, boolean rethrow) {
        this.callable = callable;
        this.errorHandler = errorHandler;
        this.rethrow = rethrow;
    }

    /**
     * 该构造函数等同于{@link #DelegatingErrorHandlingCallable(Callable, ErrorHandler, boolean)}<br>
     * 后一个参数为false
     */
    public DelegatingErrorHandlingCallable(Callable<T> callable, ErrorHandler errorHandler) {
        this(callable, errorHandler, false);
    }

    private static final CallMethodInvoker invoker;

    // 能取得Callable.call方法时通过反射调用，否则直接调用
    static {
        Method method;
        try {
            find_method:
            {
                method = null;

                // Callable declares only call(), so the loop normally ends at its first match. A
                // RuntimeException from setAccessible, such as a SecurityException, leaves method
                // null and selects NormalInvoker.
                for (Method m : Callable.class.getDeclaredMethods()) {
                    if (m.getName().equals("call")) {
                        method = m;
                        method.setAccessible(true);
                        break find_method;
                    }
                }
            }
        } catch (RuntimeException e) {
            method = null;
        }
        invoker = method != null ? new ReflectInvoker(method) : new NormalInvoker();
    }

    @Override
    public T call() {
        try {
            // With no substitute result, the invoker's own return value is passed through
            // unchanged; it is null when an error was swallowed.
            if (errorResult == null) {
                return invokeQuietly(callable, errorHandler, rethrow);
            } else {
                // The handler is wrapped so the outcome can be checked afterwards. For example,
                // with errorResult 0 and a call that throws, the wrapper reports the error and 0
                // is returned instead of null.
                RecordIfExceptionOccursWrapper errorHandler2 = new RecordIfExceptionOccursWrapper(errorHandler);
                T result = invokeQuietly(callable, errorHandler2, rethrow);
                return errorHandler2.hasErrorOccurred() ? errorResult : result;
            }
        } finally {
            // afterCall runs even when the error is rethrown.
            afterCall();
        }
    }

    /**
     * 
     * 该方法执行的时候出现异常时不会抛出异常,如果异常应该抛出的话rethrow=true. 如果rethrow=false,则异常的处理交给errorHandle
     * 
     * @param callable 要执行的任务。
     * @param errorHandler 异常处理。
     * @param rethrow 异常是否再抛的标志。异常总会先交给errorHandler处理，如果rethrow=true，则异常随后将抛出。
     * @return 返回值。
     */
    public static <T> T invokeQuietly(Callable<T> callable, ErrorHandler errorHandler, boolean rethrow) {
        return invoker.invoke(callable, errorHandler, rethrow);
    }

    /**
     * 该方法执行的时候出现异常时不会抛出异常,异常由errorHandler处理. 参见:{@link #invokeQuietly(Callable, ErrorHandler, boolean)}
     * 
     * @param callable
     * @param handler
     */
    public static <T> T invokeQuietly(Callable<T> callable, ErrorHandler handler) {
        return invokeQuietly(callable, handler, false);
    }

    /**
     * 该方法执行的时候出现异常时不会抛出异常,且异常由{@link NullErrorHandler#INSTANCE}处理.
     * 
     * @param callable
     */

    public static <T> T invokeQuietly(Callable<T> callable) {
        return invokeQuietly(callable, NullErrorHandler.INSTANCE, false);
    }

    /**
     * 该方法执行的时候出现异常时不会抛出异常,且异常由{@link NullErrorHandler#INSTANCE}处理,并且该异常在rethrow为true的情况下再抛.
     * 
     * @param callable
     * @param rethrow
     * @return  出现异常且未再抛时返回null。
     */
    public static <T> T invokeQuietly(Callable<T> callable, boolean rethrow) {
        return invokeQuietly(callable, NullErrorHandler.INSTANCE, rethrow);
    }

    /**
     * 在结束调用后执行。一般情况下不会对方法进行任何实现
     */
    protected void afterCall() {

    }

    static public interface ErrorHandler {
        /**
         * 调用发生异常后执行
         * 
         * @param t
         *            所捕获的异常，该异常已经经过了unwrap处理。
         */
        public void handleError(Throwable t);
    }

    /**
     * Unchecked throwables are rethrown as they are. A checked one, for example an IOException,
     * comes out as an IllegalStateException with the original as its cause.
     */
    private static void rethrowUnchecked(Throwable t) {
        if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
        }

        if (t instanceof Error) {
            throw (Error) t;
        }

        throw new IllegalStateException(t);
    }

    private abstract static class CallMethodInvoker {
        abstract <T> T invoke(Callable<T> callable, ErrorHandler errorHandler, boolean rethrow);
    }

    private static class NormalInvoker extends CallMethodInvoker {
        private NormalInvoker() {
        }

        @Override
        <T> T invoke(Callable<T> callable, ErrorHandler errorHandler, boolean rethrow) {
            try {
                // Only Exception is caught, so an Error thrown by call() propagates without
                // reaching the handler.
                return callable.call();
            } catch (Exception e) {
                errorHandler.handleError(e);
                if (rethrow && e != null) {
                    rethrowUnchecked(e);
                }

                return null;
            }
        }
    }

    private static class ReflectInvoker extends CallMethodInvoker {

        private static CallMethodInvoker normalInvoker = new NormalInvoker();

        private Method method;

        ReflectInvoker(Method method) {
            this.method = method;
        }

        @Override
        <T> T invoke(Callable<T> callable, ErrorHandler errorHandler, boolean rethrow) {
            try {
                // Reflection wraps anything call() throws, Errors included, in
                // InvocationTargetException, so the handler receives the unwrapped cause.
                return (T) method.invoke(callable);
            } catch (IllegalArgumentException e) {
                // When the reflective call itself cannot be made, this falls back to calling the
                // callable directly, with the same error handling.
                return normalInvoker.invoke(callable, errorHandler, rethrow);
            } catch (IllegalAccessException e) {
                return normalInvoker.invoke(callable, errorHandler, rethrow);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                errorHandler.handleError(cause);
                if (rethrow && cause != null) {
                    rethrowUnchecked(cause);
                }

                return null;
            }
        }
    }
}
