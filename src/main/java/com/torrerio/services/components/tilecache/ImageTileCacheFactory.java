package com.torrerio.services.components.tilecache;

import com.torrerio.services.tilesource.TileSourceInfo;

/**
 * 按切片源配置建立 ImageTileCache。
 */
public interface ImageTileCacheFactory<T extends TileSourceInfo> {

    /** 已初始化的缓存；切片源打不开时返回 null。 */
    ImageTileCache<T> newInstance(T config);
}
