/*
 * Stores rendered map images as tiles in the tile source opened by TileCacheBase.init, and reads
 * them back. cacheImage and getImageCache both build image metadata from the map parameter and
 * output option and fetch the matching image tileset, passing create as true when writing and
 * false when reading. That metadata then turns the view bounds, viewer and tile version into a
 * single tile. Every call needs a successful init first; while the source is not connected, writes
 * do nothing and reads return null.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.List;

import org.slf4j.cal10n.LocLogger;

/**
 * 图片切片缓存类。
 * 
 * 
 */
public class DefaultImageTileCache<T extends TileSourceInfo> extends TileCacheBase<T> implements ImageTileCache<T> {
	static final ResourceManager resourceManager2 = new ResourceManager(
			"resource.TileCache"); //$NON-NLS-1$
	static final LocLogger logger2 = LogUtil.getLocLogger(
			DefaultImageTileCache.class, resourceManager2);

	/**
	 * 缓存指定图片数据
	 * 
	 * @param parameter
	 * @param contentValue
	 */
	@Override
	public void cacheImage(MapParameter parameter, ImageOutputOption option,
			byte[] contentValue) {
		// Throws IllegalArgumentException unless init has succeeded, so this order must hold even
		// when the source is offline.
		insureInited();
		if (!isAvailable()) {
			return;
		}
		ImageTileset tileset = createTileset(parameter, option, true);

		Tile tile = ((ImageMetaData) tileset.getMetaData()).tile(
				parameter.viewBounds, parameter.viewer, parameter.tileversion);
		if (tile == null) {
			return;
		}
		try {
			// A PutTileFailedException is caught and dropped, so the caller is not told when the
			// write fails.
			tileset.put(new ImageTileInfo(tile, contentValue));
		} catch (PutTileFailedException e) {
		}
	}

	/**
	 * 缓存获取指定地图、坐标系、地图范围等信息，采用切片缓存图片数据
	 * 
	 * @param parameter
	 * @return
	 */
	@Override
	public ImageTileInfo getImageCache(MapParameter parameter,
			ImageOutputOption option) throws MapException {
		// Reads keep the same order as writes: the init check first, then the availability check,
		// which returns null while the source is not connected.
		insureInited();
		if (!isAvailable()) {
			return null;
		}

		ImageTileset tileset = createTileset(parameter, option, false);

		if (tileset == null) {
			logger2.debug("DefaultTileCache.createTilesetIfNecessary.fail"); //$NON-NLS-1$
			return new ImageTileInfo();
		}
		// With no version given, the last entry of the tileset's version list is used and written
		// back into the caller's parameter; versions [a, b, c] give c, and a null or empty list
		// leaves it null.
		if (parameter.tileversion == null) {
			List<TileVersion> versions = tileset.getVersions();
			if (versions != null && versions.size() > 0) {
				parameter.tileversion = versions.get(versions.size() - 1).name;
			}
		}
		Tile tile = ((ImageMetaData) tileset.getMetaData()).tile(
				parameter.viewBounds, parameter.viewer, parameter.tileversion);

		// A null tile, or one with a negative column or row, counts as a miss and returns an empty
		// ImageTileInfo rather than null.
		if (tile == null || tile.x < 0 || tile.y < 0) {
			logger2.debug("tile 为 null 缓存不可用! mapParameter.bounds:" + parameter.bounds + ", MetaData.originalPoint:" + ((ImageMetaData) tileset.getMetaData()).originalPoint + ", MetaData.bounds" + ((ImageMetaData) tileset.getMetaData()).bounds); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			return new ImageTileInfo();
		}
		logger2.debug("DefaultTileCache.getImageCache tile is " + tile.toString()); //$NON-NLS-1$

		// An IllegalArgumentException from the lookup is rethrown as MapException with the same
		// message and cause.
		try {
			return (ImageTileInfo) tileset.get(tile);
		} catch (IllegalArgumentException e) {
			throw new MapException(e.getMessage(), e);
		}
	}

	/**
	 * The create flag goes straight to the tile source: true from cacheImage, false from
	 * getImageCache.
	 */
	private ImageTileset createTileset(MapParameter parameter,
			ImageOutputOption option, boolean create) {
		ImageMetaData metaData = ImageMetaData.from(parameter, option);
		return (ImageTileset) tilesource.getTileset(metaData, create);
	}
}
