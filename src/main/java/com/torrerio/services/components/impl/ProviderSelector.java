package com.torrerio.services.components.impl;

/**
 * 从组件上下文的多个服务提供者中挑选提供者的条件。
 */
public interface ProviderSelector {

    /** 提供者是否满足条件。 */
    boolean select(Object provider);
}
