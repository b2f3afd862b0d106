/*
 * UTFGrid tile cache: stores a UTFGridResult under its request parameter, returns the cached tile
 * info for a parameter, lists a map's UTFGrid tilesets, clears a map's tiles within bounds and
 * releases resources on dispose.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.UTFGridParameter;
import com.torrerio.services.components.commontypes.UTFGridResult;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.UTFGridTileInfo;

/**
 * UTFGrid 切片缓存。
 */
public interface UTFGridTileCache<T extends TileSourceInfo> {

    void cacheUTFGrid(UTFGridParameter parameter, UTFGridResult result);

    UTFGridTileInfo getUTFGridCache(UTFGridParameter parameter);

    TilesetInfo[] getUTFGridTilesetInfos(String mapName);

    void clear(String mapName, Rectangle2D bounds);

    void dispose();
}
