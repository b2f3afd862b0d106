/*
 * Callback through which a provider receives its ProviderContext and with it its configuration.
 */
package com.torrerio.services.components.spi;

/**
 * 需要得到提供者上下文的提供者。
 */
public interface ProviderContextAware {

    void setProviderContext(ProviderContext providerContext);
}
