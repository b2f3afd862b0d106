/*
 * Creates one DefaultImageTileCache per tile source configuration and hands it out only when its
 * init succeeds.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.tilesource.TileSourceInfo;

/**
 * 建立 DefaultImageTileCache。
 */
public class DefaultImageTileCacheFactory<T extends TileSourceInfo> implements ImageTileCacheFactory<T> {

    public DefaultImageTileCacheFactory() {
    }

    @Override
    public ImageTileCache<T> newInstance(T config) {
        DefaultImageTileCache<T> cache = new DefaultImageTileCache<T>();
        // A failed init yields null instead of a half-initialised cache, so callers must check for
        // null.
        return cache.init(config) ? cache : null;
    }
}
