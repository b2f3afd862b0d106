/*
 * Callback that receives an Event.
 */
package com.torrerio.services.util;

/**
 * 事件监听器。
 */
public interface EventListener<T, K> {

    void eventActivated(Event<T, K> event);
}
