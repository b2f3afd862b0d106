/*
 * Holds the tile source and the init state shared by the image, UTFGrid and vector caches. init
 * takes a TileSource for the config from the single TileSourceContainer instance and marks the
 * cache initialized. clear and getTilesetInfos call insureInited first, which throws until init
 * has succeeded. Both select tilesets whose MapMetaData carries the given map name, and dispose
 * hands the source back to the container.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.MapMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.cal10n.LocLogger;

public class TileCacheBase<T extends TileSourceInfo> {
	/**
	 * One container object from getInstance serves every cache instance; it is read once, when the
	 * class loads.
	 */
	static final TileSourceContainer tileSourceContainer = TileSourceContainer
			.getInstance();
	static final ResourceManager resourceManager = new ResourceManager(
			"resource.TileCache"); //$NON-NLS-1$
	static final LocLogger logger = LogUtil.getLocLogger(TileCacheBase.class,
			resourceManager);
	/**
	 * Set only by a successful init; while it is null, isAvailable returns false and dispose does
	 * nothing.
	 */
	protected TileSource<T> tilesource;
	/**
	 * Becomes true together with tilesource; a failed init leaves it false, so init can be called
	 * again.
	 */
	private AtomicBoolean initialized = new AtomicBoolean(false);

	/**
	 * 初始化缓存
	 * 
	 * @param tileconfig
	 * @return
	 */
	public boolean init(T tileconfig) {
		if (tileconfig == null) {
			throw new IllegalArgumentException();
		}
		// Once init has succeeded, later calls return true at once and ignore the new config.
		if (initialized.get()) {
			return true;
		}
		TileSource<T> tileSource = createTileSource(tileconfig);
		// When no source comes back, the method returns false and the cache stays uninitialized.
		if (tileSource == null) {
			logger.debug("fail open tilesource " + tileconfig.toString()); //$NON-NLS-1$
			return false;
		}
		tilesource = tileSource;
		initialized.set(true);
		return true;
	}

	/**
	 * Passes this cache along with the config; dispose later gives the container the same cache in
	 * remove.
	 */
	TileSource<T> createTileSource(T tileConfig) {
		return tileSourceContainer.get(tileConfig, this);
	}

	protected void insureInited() {
		if (!initialized.get()) {
			throw new IllegalArgumentException(
					"DefaultTileCache is  not initialized"); //$NON-NLS-1$
		}
	}

	/**
	 * 释放资源。
	 */
	public void dispose() {
		if (tilesource != null) {
			tileSourceContainer.remove(tilesource, this);
		}
	}

	/**
	 * 清除缓存切片,首先获得与地图名mapName的相关的缓存切片数组，再从相应缓存切片数组中删除与bounds相关的切片。
	 * 
	 * @param mapName
	 *            地图名称
	 * @param bounds
	 *            指定要删除范围
	 */
	public void clear(String mapName, final Rectangle2D bounds) {
		insureInited();
		if (!isAvailable()) {
			return;
		}
		TilesetInfo[] tilesets = getTilesetInfos(mapName);
		if (tilesets == null) {
			return;
		}
		for (TilesetInfo tileset : tilesets) {
			// Each listed tileset is fetched again with create false, and the tiles covered by
			// bounds are cleared.
			tilesource.getTileset(tileset.metaData, false).clear(bounds);
		}
	}

	/**
	 * 获取根据地图名称获取缓存切片详细信息，包括缓存切片列表信息和版本等等信息。
	 * 
	 * @param mapName
	 * @return
	 */
	public TilesetInfo[] getTilesetInfos(String mapName) {
		insureInited();
		if (!isAvailable()) {
			return null;
		}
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
	 * 获取当前采用创建tilesource的状态，缓存可用时返回true
	 * 
	 * @return
	 */
	public boolean isAvailable() {
		// Returns false both before init and when the source reports it is not connected.
		return tilesource != null ? tilesource.isConnected() : false;
	}

}
