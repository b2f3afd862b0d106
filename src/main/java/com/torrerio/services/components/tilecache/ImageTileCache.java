/*
 * Image tile cache addressed by map parameter and output option: stores encoded image bytes,
 * returns cached tile info, clears a map's tiles within bounds, lists tilesets and releases
 * resources on dispose.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TilesetInfo;

/**
 * 图片切片缓存。
 */
public interface ImageTileCache<T extends TileSourceInfo> {

    void cacheImage(MapParameter parameter, ImageOutputOption option, byte[] contentValue);

    /**
     * Unlike the store call, the lookup may throw MapException.
     */
    ImageTileInfo getImageCache(MapParameter parameter, ImageOutputOption option) throws MapException;

    void clear(String mapName, Rectangle2D bounds);

    TilesetInfo[] getTilesetInfos(String mapName);

    void dispose();
}
