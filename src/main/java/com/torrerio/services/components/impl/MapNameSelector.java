/*
 * Accepts a provider only when it is a MapProvider whose getNames list contains the selector's map
 * name; every other object is rejected.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.spi.MapProvider;

/**
 * 挑选提供指定地图的地图服务提供者。
 */
public class MapNameSelector implements ProviderSelector {

    private final String mapName;

    public MapNameSelector(String mapName) {
        this.mapName = mapName;
    }

    @Override
    public boolean select(Object provider) {
        return provider instanceof MapProvider && ((MapProvider) provider).getNames().contains(mapName);
    }
}
