package com.torrerio.services.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 需要灵活插入统计代码时, 可以使用这个工具, 不用自己实现一个 java.lang.reflect.InvocationHandler. 指定一个
 * ProxyFactory, 就可以灵活地根据 interface 类型生成代理对象.
 *
 */
public final class InvokeStatisticsUtil {

    public static interface ProxyFactory {
        /**
         * 根据需要的拦截接口, 拦截对象 target, 组合出代理对象
         *
         * @param interfaces 需要拦截出的接口数组
         * @param target 需要被拦截的对象
         * @return 组合好的拦截后的对象
         */
        Object newProxy(Class<?>[] interfaces, Object target);

    }

    private static ProxyFactory proxyFactory = null;

    private InvokeStatisticsUtil() {
    }

    /**
     * 指定生成代理类的具体拦截逻辑
     *
     * @param interfaceType 拦截出的接口类型
     * @param target 需要拦截出的实例对象
     * @return 组合好的拦截后的对象
     */
    public static <T> T wrapForStatistics(Class<T> interfaceType, T target) {
        // Checked before the factory, so a non-interface type throws even when no factory is set.
        if (!interfaceType.isInterface()) {
            throw new IllegalStateException(interfaceType.getCanonicalName() + " is not a interface.");
        }
        // With no factory, the target is returned unwrapped.
        if (null == proxyFactory) {
            return target;
        }
        return interfaceType.cast(proxyFactory.newProxy(new Class[] { interfaceType }, target));
    }

    /**
     * 设置用于生成代理类的拦截逻辑工厂.
     */
    public static void setInvocationHandlerFactory(ProxyFactory factory) {
        // null turns wrapping off. This affects later calls only; objects already wrapped keep
        // their proxy.
        InvokeStatisticsUtil.proxyFactory = factory;
    }

    /**
     * 按类型及其父类实现的全部接口生成代理对象; 未设置工厂或没有接口时返回原对象.
     *
     * @return 组合好的拦截后的对象
     */
    public static Object wrapAllInterfaceForStatistics(Class<?> type, Object target) {
        if (null == proxyFactory) {
            return target;
        }

        Class<?>[] interfaces = collectInterfaces(type);
        if (ArrayUtils.isEmpty(interfaces)) {
            return target;
        }
        return proxyFactory.newProxy(interfaces, target);
    }

    /**
     * Interfaces declared directly on type and on each superclass, stopping at the class whose
     * superclass is Object or absent. The subclass's interfaces come first.
     */
    static Class<?>[] collectInterfaces(Class<?> type) {
        Class<?> superCls = type.getSuperclass();
        if (null == superCls || Object.class.equals(superCls)) {
            return type.getInterfaces();
        }
        return mergeUniqueClasses(type.getInterfaces(), collectInterfaces(superCls));
    }

    /**
     * Keeps the order of first occurrence and drops duplicates.
     */
    private static Class<?>[] mergeUniqueClasses(Class<?>[]... typeArrays) {
        List<Class<?>> clses = new ArrayList<Class<?>>();
        for (int i = 0, len_i = typeArrays.length; i < len_i; i++) {
            Class<?>[] classes = typeArrays[i];
            for (int j = 0, len_j = classes.length; j < len_j; j++) {
                Class<?> cls = classes[j];
                if (!clses.contains(cls)) {
                    clses.add(cls);
                }
            }
        }
        return clses.toArray(new Class<?>[clses.size()]);
    }

    public static ProxyFactory getInvocationHandlerFactory() {
        return proxyFactory;
    }

}
