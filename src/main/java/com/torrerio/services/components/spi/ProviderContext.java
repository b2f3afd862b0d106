package com.torrerio.services.components.spi;

/**
 * 提供者运行时的上下文，给出其配置。
 */
public interface ProviderContext {

    /**
     * 指定类型的配置对象，没有时返回 null。
     */
    <T> T getConfig(Class<T> type);
}
