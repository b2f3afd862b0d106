/*
 * Stores UTFGrid results as tiles in the tile source opened by TileCacheBase.init, reads them
 * back, and lists the tilesets recorded for a map. cacheUTFGrid and getUTFGridCache build UTFGrid
 * metadata from the parameter and fetch the matching tileset, with create set to true when writing
 * and false when reading. The metadata maps the view bounds and a viewer rectangle to one tile,
 * and no tile version is passed. The read, write and listing methods call insureInited, so init
 * must have succeeded before them.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.UTFGridParameter;
import com.torrerio.services.components.commontypes.UTFGridResult;
import com.torrerio.services.tilesource.MapMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.UTFGridMetaData;
import com.torrerio.services.tilesource.UTFGridTileInfo;
import com.torrerio.services.tilesource.UTFGridTileset;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.cal10n.LocLogger;

/**
 * UTFGrid切片缓存类。
 * 
 * 
 */
public class DefaultUTFGridTileCache<T extends TileSourceInfo> extends TileCacheBase<T> implements UTFGridTileCache<T> {
	static final ResourceManager resourceManager3 = new ResourceManager(
			"resource.TileCache"); //$NON-NLS-1$
	static final LocLogger logger3 = LogUtil.getLocLogger(
			DefaultUTFGridTileCache.class, resourceManager3);

	/**
	 * 缓存指定UTFGrid数据
	 * 
	 * @param parameter
	 * @param result
	 */
	@Override
	public void cacheUTFGrid(UTFGridParameter parameter, UTFGridResult result) {

		insureInited();
		UTFGridTileset tileset = createUTFGridTileset(parameter, true);

		// The viewer is the output size placed at the origin; width 256 and height 256 give
		// Rectangle(0, 0, 256, 256). The version argument is null.
		Tile tile = ((UTFGridMetaData) tileset.getMetaData()).tile(
				parameter.getViewBounds(), new Rectangle(0, 0, parameter.getWidth(), parameter.getHeight()), null);
		if (tile == null) {
			return;
		}
		// A PutTileFailedException is caught and ignored, so the caller is not told about a failed
		// write.
		try {
			tileset.put(new UTFGridTileInfo(tile, result));
		} catch (PutTileFailedException e) {
		}
	}

	/**
	 * 缓存获取指定地图、坐标系、地图范围等信息，采用切片缓存UTFGrid数据
	 * 
	 * @param parameter
	 * @return
	 */
	@Override
	public UTFGridTileInfo getUTFGridCache(UTFGridParameter parameter) {

		insureInited();
		UTFGridTileset tileset = createUTFGridTileset(parameter, false);

		// A missing tileset on read is a miss and yields an empty UTFGridTileInfo, not null.
		if (tileset == null) {
			logger3.debug("DefaultTileCache.createTilesetIfNecessary.fail"); //$NON-NLS-1$
			return new UTFGridTileInfo();
		}
		Tile tile = ((UTFGridMetaData) tileset.getMetaData()).tile(
				parameter.getViewBounds(), new Rectangle(0, 0, parameter.getWidth(), parameter.getHeight()), null);

		// A null tile, or one with a negative column or row, also yields an empty UTFGridTileInfo;
		// the debug line records the requested bounds and the metadata origin and bounds.
		if (tile == null || tile.x < 0 || tile.y < 0) {
			logger3.debug("tile is null,cache unavailable! mapParameter.bounds:" + parameter.getBounds() + ", MetaData.originalPoint:" + ((UTFGridMetaData) tileset.getMetaData()).originalPoint + ", MetaData.bounds" + ((UTFGridMetaData) tileset.getMetaData()).bounds); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			return new UTFGridTileInfo();
		}
		logger3.debug("DefaultTileCache.getImageCache tile is " + tile.toString()); //$NON-NLS-1$

		return (UTFGridTileInfo) tileset.get(tile);
	}

	@Override
	public void clear(String mapName, Rectangle2D bounds) {
	}

	/**
	 * Returns the source to the shared container along with this cache, the same pair that
	 * createTileSource gave to get; before init, tilesource is null and nothing is released.
	 */
	@Override
	public void dispose() {
		if (tilesource != null) {
			tileSourceContainer.remove(tilesource, this);
		}
	}

	/**
	 * Returns null when the source has no tileset array, and an empty array when no tileset
	 * matches.
	 */
	@Override
	public TilesetInfo[] getUTFGridTilesetInfos(String mapName) {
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
				// Only tilesets with MapMetaData are kept. The name test calls equals on the
				// stored name, so a null mapName argument matches nothing.
				if (metaData != null && metaData instanceof MapMetaData) {
					MapMetaData mapMetaData = (MapMetaData) metaData;
					if (mapMetaData.mapName != null
							&& mapMetaData.mapName.equals(mapName)) {
						TilesetInfo info = new TilesetInfo(tileset.getName(),
								metaData, versions);
						infos.add(info);
					}
				}
				return false;
			}

		});

		return infos.toArray(new TilesetInfo[infos.size()]);
	}

	/**
	 * The create flag is passed through unchanged: true from cacheUTFGrid, false from
	 * getUTFGridCache.
	 */
	private UTFGridTileset createUTFGridTileset(UTFGridParameter parameter,
			boolean create) {
		UTFGridMetaData metaData = UTFGridMetaData.from(parameter);
		return (UTFGridTileset) tilesource.getTileset(metaData, create);
	}
}
