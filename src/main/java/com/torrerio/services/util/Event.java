/*
 * Immutable event carrying its source, a payload and an integer type.
 */
package com.torrerio.services.util;

/**
 * 事件：事件源、触发事件的数据与事件类型。
 */
public class Event<T, K> {

    private final T source;
    private final K params;
    private final int type;

    public Event(T source, K params, int type) {
        this.source = source;
        this.params = params;
        this.type = type;
    }

    public T getSource() {
        return source;
    }

    public K getParams() {
        return params;
    }

    /**
     * 事件激活类型。
     */
    public int getType() {
        return type;
    }
}
