/*
 * Loops over arrays and iterables with early exit: visitors return true to stop. A null collection
 * is treated as empty. The ModifVisitor form passes the live iterator so elements can be removed
 * during the loop. Container lets anonymous visitors hand back a result, since captured locals
 * cannot be reassigned.
 */
package com.torrerio.services.util;

import java.util.Iterator;

/**
 * 遍历工具：访问者返回 true 时停止遍历。
 */
public final class IterableUtil {

    private IterableUtil() {
    }

    /**
     * 元素访问者。
     */
    public interface Visitor<T> {
        /**
         * @return true 表示停止遍历
         */
        boolean visit(T element);
    }

    /**
     * 可修改集合的访问者，可以通过 iter.remove() 删除当前元素。
     */
    public interface ModifVisitor<T> {
        /**
         * @return true 表示停止遍历
         */
        boolean visit(Iterator<T> iter, T element);
    }

    /**
     * 在匿名访问者里保存一个结果。
     */
    public static class Container<T> {
        private T value;

        public Container() {
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }

    /**
     * Null iterable is a no-op; iteration ends at the first true.
     */
    public static <T> void iterate(Iterable<T> iterable, Visitor<? super T> visitor) {
        if (iterable == null) {
            return;
        }
        for (T element : iterable) {
            if (visitor.visit(element)) {
                return;
            }
        }
    }

    /**
     * Same contract for arrays; null elements are passed to the visitor as they are.
     */
    public static <T> void iterate(T[] array, Visitor<? super T> visitor) {
        if (array == null) {
            return;
        }
        for (T element : array) {
            if (visitor.visit(element)) {
                return;
            }
        }
    }

    public static <T> void iterate(Iterable<T> iterable, ModifVisitor<T> visitor) {
        if (iterable == null) {
            return;
        }
        // An explicit iterator is used so the visitor can call iter.remove() on the current
        // element.
        Iterator<T> iter = iterable.iterator();
        while (iter.hasNext()) {
            if (visitor.visit(iter, iter.next())) {
                return;
            }
        }
    }
}
