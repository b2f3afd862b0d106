package com.torrerio.services.components;

import com.torrerio.services.components.impl.ProviderSelector;
import com.torrerio.services.components.spi.MapProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 地图组件的运行环境：地图服务提供者、组件配置与属性（如 "clustering"）。它同时是组件上下文：
 * MapImpl 可经 setComponentContext 用它挑选提供者、读取配置并建立切片缓存。
 */
public class MapContext implements ComponentContext {

    private final List<MapProvider> providers;
    private final MapConfig config;
    private final Properties properties;

    public MapContext(List<MapProvider> providers, MapConfig config) {
        this(providers, config, new Properties());
    }

    public MapContext(List<MapProvider> providers, MapConfig config, Properties properties) {
        this.providers = providers == null ? new ArrayList<MapProvider>() : providers;
        this.config = config;
        this.properties = properties == null ? new Properties() : properties;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public List<MapProvider> getProviders() {
        return providers;
    }

    public MapConfig getConfig() {
        return config;
    }

    @Override
    public <T> List<T> getProviders(Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (MapProvider provider : providers) {
            if (type.isInstance(provider)) {
                result.add(type.cast(provider));
            }
        }
        return result;
    }

    /** 第一个满足全部挑选条件的提供者。 */
    @Override
    public <T> T getProvider(Class<T> type, List<ProviderSelector> selectors) {
        for (T provider : getProviders(type)) {
            boolean selected = true;
            for (ProviderSelector selector : selectors) {
                selected &= selector.select(provider);
            }
            if (selected) {
                return provider;
            }
        }
        return null;
    }

    @Override
    public <T> T getConfig(Class<T> type) {
        return type.isInstance(config) ? type.cast(config) : null;
    }
}
