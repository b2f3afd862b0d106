/*
 * Walks a class and then each superclass in turn, collecting the declared fields or methods that
 * pass a Guava predicate into a new hash set that is returned to the caller. Private and static
 * members are included, members declared only on interfaces are not, and the set has no order.
 */
package com.torrerio.services.util;

import com.google.common.base.Predicate;
import com.google.common.collect.Sets;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * 反射相关工具类
 */
public final class ReflectUtils {

    /**
     * 收集所有字段
     */
    private static final Predicate<Field> acceptAll = new Predicate<Field>() {
        @Override
        public boolean apply(Field input) {
            return true;
        }
    };

    private ReflectUtils() {
    }

    /**
     * 获取clazz的所有字段
     */
    public static Collection<Field> getAllFields(Class<?> clazz) {
        Set<Field> fields = Sets.newHashSet();
        collectFields(fields, clazz, acceptAll);
        return fields;
    }

    /**
     * 获取clazz中满足predicate的字段
     */
    public static Collection<Field> getFileds(Class<?> clazz,Predicate<Field> predicate) {
        Set<Field> fields = Sets.newHashSet();
        collectFields(fields, clazz, predicate);
        return fields;
    }

    /**
     * Recursion ends when getSuperclass returns null, as it does after Object and for interfaces
     * and primitives, so a null class gives an empty set. A field shadowed in a subclass is kept
     * at both levels because Field equality includes the declaring class.
     */
    private static void collectFields(Set<Field> fields,Class<?> clazz,Predicate<Field> predicate) {
        if (clazz == null) {
            return;
        }
        for (Field field : clazz.getDeclaredFields()) {
            if (predicate.apply(field)) {
                fields.add(field);
            }
        }
        collectFields(fields, clazz.getSuperclass(), predicate);
    }

    /**
     * 获取指定类中满足predicate的方法
     */
    public static Collection<Method> getMethods(Class<?> clazz,Predicate<Method> predicate){
        Set<Method> methods=Sets.newHashSet();
        collectMethods(clazz,methods,predicate);
        return methods;
    }

    /**
     * An overriding method and the method it overrides are both collected, one for each declaring
     * class.
     */
    private static void collectMethods(Class<?> clazz, Set<Method> methods, Predicate<Method> predicate) {
        if(clazz==null){
            return;
        }
        for (Method method : clazz.getDeclaredMethods()){
            if(predicate.apply(method)){
                methods.add(method);
            }
        }
        collectMethods(clazz.getSuperclass(),methods,predicate);
    }
}
