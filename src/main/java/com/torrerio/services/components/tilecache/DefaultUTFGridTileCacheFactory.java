/*
 * Creates one DefaultUTFGridTileCache per tile source configuration and hands it out only when its
 * init succeeds.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.tilesource.TileSourceInfo;

/**
 * 建立 DefaultUTFGridTileCache。
 */
public class DefaultUTFGridTileCacheFactory<T extends TileSourceInfo> implements UTFGridTileCacheFactory<T> {

    public DefaultUTFGridTileCacheFactory() {
    }

    @Override
    public UTFGridTileCache<T> newInstance(T config) {
        DefaultUTFGridTileCache<T> cache = new DefaultUTFGridTileCache<T>();
        // A failed init yields null instead of a half-initialised cache, so callers must check for
        // null.
        return cache.init(config) ? cache : null;
    }
}
