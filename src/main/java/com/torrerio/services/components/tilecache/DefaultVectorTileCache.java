/*
 * Stores vector tile data as tiles in the tile source opened by TileCacheBase.init, reads it back,
 * and lists tilesets by map name. cacheVector and getVectorCache build vector metadata from the
 * parameter and fetch the matching tileset, passing create as true when writing and false when
 * reading. The view bounds and viewer then map to one tile, with a null version in both paths.
 * Misses here return null, unlike the image and UTFGrid caches, which return an empty tile info.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.tilesource.MapMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.VectorMetaData;
import com.torrerio.services.tilesource.VectorTileInfo;
import com.torrerio.services.tilesource.VectorTileset;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.cal10n.LocLogger;

/**
 * 矢量切片缓存类。
 * 
 * 
 */
public class DefaultVectorTileCache<T extends TileSourceInfo> extends
		TileCacheBase<T> implements VectorTileCache<T> {
	static final ResourceManager resourceManager4 = new ResourceManager(
			"resource.TileCache"); //$NON-NLS-1$
	static final LocLogger logger4 = LogUtil.getLocLogger(
			DefaultVectorTileCache.class, resourceManager4);

	/**
	 * 缓存指定矢量切片数据
	 * 
	 * @param parameter
	 * @param result
	 */
	@Override
	public void cacheVector(VectorTileParameter parameter,
			VectorTileData result) {
		insureInited();
		VectorTileset tileset = createVectorTileset(parameter, true);
		// The version argument is null, so the tile depends only on the view bounds and the
		// viewer.
		Tile tile = ((VectorMetaData) tileset.getMetaData()).tile(
				parameter.viewBounds, parameter.viewer, null);
		if (tile == null) {
			return;
		}
		// A PutTileFailedException is caught and dropped, so the caller is not told when the write
		// fails.
		try {
			tileset.put(new VectorTileInfo(tile, result));
		} catch (PutTileFailedException e) {
		}
	}

	/**
	 * 缓存获取指定地图、坐标系、地图范围等信息，采用切片缓存矢量切片数据
	 * 
	 * @param vectorTileParameter
	 * @return
	 */
	@Override
	public VectorTileInfo getVectorCache(VectorTileParameter vectorTileParameter) {
		insureInited();
		VectorTileset tileset = createVectorTileset(vectorTileParameter, false);

		// With no matching tileset the result is null, so callers must test for null to detect a
		// miss.
		if (tileset == null) {
			logger4.debug("DefaultTileCache.createTilesetIfNecessary.fail"); //$NON-NLS-1$
			return null;
		}
		Tile tile = ((VectorMetaData) tileset.getMetaData()).tile(
				vectorTileParameter.viewBounds, vectorTileParameter.viewer,
				null);

		// A null tile, or one with a negative column or row, is also a miss returning null; the
		// log line shows the view bounds and the metadata origin.
		if (tile == null || tile.x < 0 || tile.y < 0) {
			logger4.debug("tile is null,cache unavailable! vectorTileParameter.viewBounds:" + vectorTileParameter.viewBounds + ", MetaData.originalPoint:" + ((VectorMetaData) tileset.getMetaData()).originalPoint); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return null;
		}
		logger4.debug("DefaultTileCache.getImageCache tile is " + tile.toString()); //$NON-NLS-1$

		return (VectorTileInfo) tileset.get(tile);
	}

	@Override
	public void clear(String mapName, Rectangle2D bounds) {
	}

	/**
	 * Releases this cache's hold on the tile source by handing the source and this cache back to
	 * the shared container; nothing happens before init.
	 */
	@Override
	public void dispose() {
		if (tilesource != null) {
			tileSourceContainer.remove(tilesource, this);
		}
	}

	/**
	 * Returns null when the source reports no tileset array, and an empty array when none belongs
	 * to the map.
	 */
	@Override
	public TilesetInfo[] getVectorTilesetInfos(String mapName) {
		insureInited();
		Tileset[] tilesets = tilesource.getTilesets();
		if (tilesets == null) {
			return null;
		}

		final List<TilesetInfo> infos = new ArrayList<TilesetInfo>();
		IterableUtil.iterate(tilesets, new IterableUtil.Visitor<Tileset>() {

			@Override
            public boolean visit(Tileset tileset) {
				MetaData metaData = tileset.getMetaData();
				List<TileVersion> versions = tileset.getVersions();
				// Only MapMetaData tilesets are considered. Because equals is called on the stored
				// name, a null mapName argument finds nothing.
				if (metaData != null && metaData instanceof MapMetaData) {
					MapMetaData mapMetaData = (MapMetaData) metaData;
					if (mapMetaData.mapName != null
							&& mapMetaData.mapName.equals(mapName)) {
						infos.add(new TilesetInfo(tileset.getName(), metaData,
								versions));
					}
				}
				return false;
			}

		});

		return infos.toArray(new TilesetInfo[infos.size()]);
	}

	/**
	 * The create flag is passed unchanged: true from cacheVector, false from getVectorCache.
	 */
	private VectorTileset createVectorTileset(VectorTileParameter parameter,
			boolean create) {
		VectorMetaData metaData = VectorMetaData.from(parameter);
		return (VectorTileset) tilesource.getTileset(metaData, create);
	}
}
