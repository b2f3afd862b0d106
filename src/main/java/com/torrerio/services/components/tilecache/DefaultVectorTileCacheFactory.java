/*
 * Creates one DefaultVectorTileCache per tile source configuration and hands it out only when its
 * init succeeds.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.tilesource.TileSourceInfo;

/**
 * 建立 DefaultVectorTileCache。
 */
public class DefaultVectorTileCacheFactory<T extends TileSourceInfo> implements VectorTileCacheFactory<T> {

    public DefaultVectorTileCacheFactory() {
    }

    @Override
    public VectorTileCache<T> newInstance(T config) {
        DefaultVectorTileCache<T> cache = new DefaultVectorTileCache<T>();
        // A failed init yields null instead of a half-initialised cache, so callers must check for
        // null.
        return cache.init(config) ? cache : null;
    }
}
