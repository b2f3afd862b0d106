package com.torrerio.services.util;

import java.util.concurrent.Callable;

/**
 * <p>
 * 功能：finally 块中调用一列方法<br>
 * <p>
 * 
 * <pre>
 * 一般情况下使用try-finally块的代码是这样的： 
 * try  { 
 *     doSomething(); 
 *  } 
 * finally { 
 *     clear();
 * } 
 * </pre>
 * 此种情况finally中的语句调用出错时,方法会抛出异常,从而不利于我们跟踪异常出现的真正原因。<br>
 * 若 finally 中有多个语句，比如程序释放资源时不会做to short-circuit，即可以使用本类来重构十分简洁：
 * 
 * <pre>
 * try  { 
 *     doSomething(); 
 * } 
 * finally { 
 *     FinallyCallUtil.call(
 *         new Callable<Void>() {
 *         @Override
 *         public Void call () throws Exception {
 *             clear2();
 *             return null;
 *         }
 *     },
 *     new Callable<Void>() {
 *         @Override
 *         public Void call () throws Exception {
 *             clear1();
 *             return null;
 *         }
 *     }
 * }
 * </pre>
 */
public final class FinallyCallUtil {

    private FinallyCallUtil() {
        super();
    }

    /**
     * 
     * <p>
     * 功能：依次执行所有Callable<br>
     * 若任一方法出现异常，剩余方法仍会被执行，调用该方法的方法会抛出最后出现的异常（checked异常包装为InvocationTargetException） <br>
     * 
     * @param callables
     *            说明：Callable列表
     */
    public static void call(Callable<?>... callables) {
        callAll(callables, 0);
    }

    private static void callAll(Callable<?>[] callables, int index) {
        try {
            // Runs callables in order; the first failure propagates, but the finally below still
            // runs the rest.
            while (index < callables.length) {
                try {
                    callables[index].call();
                } catch (Exception exp) {
                    if (exp instanceof RuntimeException) {
                        throw (RuntimeException) exp;
                    } else {
                        // Checked exceptions are wrapped in this class's own
                        // InvocationTargetException, not the reflection one.
                        throw new InvocationTargetException(exp);
                    }
                }
                index++;
            }
        } finally {
            if (index < callables.length) {
                // Recursion skips the failed index; if a later callable also fails, its exception
                // replaces the earlier one, so the last failure wins.
                callAll(callables, index + 1);
            }
        }
    }

    /**
     * <p>
     * Callable执行时发生异常，wrapper异常的外壳
     * 
     */
    public static class InvocationTargetException extends RuntimeException {

        private static final long serialVersionUID = 471307428575071762L;

        public InvocationTargetException(Throwable t) {
            super(t);
        }
    }
}
