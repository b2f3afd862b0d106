/*
 * Single release hook for objects that hold resources.
 */
package com.torrerio.services.components.spi;

/**
 * 可释放资源的对象。
 */
public interface Disposable {

    void dispose();
}
