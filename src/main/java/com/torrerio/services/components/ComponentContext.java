package com.torrerio.services.components;

import com.torrerio.services.components.impl.ProviderSelector;

import java.util.List;

/**
 * 组件运行时的上下文：服务提供者与配置。
 */
public interface ComponentContext {

    /**
     * 指定类型的全部服务提供者。
     */
    <T> List<T> getProviders(Class<T> type);

    /**
     * 满足全部挑选条件的一个服务提供者，没有时返回 null。
     */
    <T> T getProvider(Class<T> type, List<ProviderSelector> selectors);

    /**
     * 指定类型的组件配置，没有时返回 null。
     */
    <T> T getConfig(Class<T> type);
}
