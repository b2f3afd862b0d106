/*
 * Routes every map operation (rendering, panning and zooming, spatial and SQL queries,
 * measurement, resources, chart and keyword queries) to a MapProvider chosen by map name. The
 * provider comes either from the list built from a MapContext or from a ComponentContext, which
 * takes precedence once set. Around rendering it adds three optional caches: image tiles assembled
 * by the inner TileOperator, vector tiles, and UTFGrid tiles. Each cache treats an entry older
 * than expiredMinutes as stale and falls back to the stale data when regeneration returns nothing.
 * Configuration is looked up on every use, from the component context, then the map context, then
 * a built-in default with all caches off. Default map parameters can be memoized per map, and for
 * maps with configured cache scales they come from a CachedGenerator that merges those scales in.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.CacheConfig;
import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapConfig;
import com.torrerio.services.components.MapContext;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.Tileable;
import com.torrerio.services.components.commontypes.ChartFeatureInfoSpec;
import com.torrerio.services.components.commontypes.ChartQueryParameterSet;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.KeywordsQueryParameterSet;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.UTFGridParameter;
import com.torrerio.services.components.commontypes.UTFGridResult;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.ChartMapProvider;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.DynamicProjectionable;
import com.torrerio.services.components.spi.KeywordsQueryable;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.components.tilecache.DefaultImageTileCacheFactory;
import com.torrerio.services.components.tilecache.DefaultUTFGridTileCacheFactory;
import com.torrerio.services.components.tilecache.DefaultVectorTileCacheFactory;
import com.torrerio.services.components.tilecache.ImageTileCache;
import com.torrerio.services.components.tilecache.ImageTileCacheFactory;
import com.torrerio.services.components.tilecache.UTFGridTileCache;
import com.torrerio.services.components.tilecache.UTFGridTileCacheFactory;
import com.torrerio.services.components.tilecache.VectorTileCache;
import com.torrerio.services.components.tilecache.VectorTileCacheFactory;
import com.torrerio.services.components.vectortile.VectorTileGenerator;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.SMTilesTileSourceInfo;
import com.torrerio.services.tilesource.SVTilesTileSourceInfo;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.UTFGridTileInfo;
import com.torrerio.services.tilesource.UTFGridTileSourceInfo;
import com.torrerio.services.tilesource.VectorTileInfo;
import com.torrerio.services.util.GeometryClipper;
import com.torrerio.services.util.GridShop;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.cal10n.LocLogger;

@Component(type = "Map", //
		providerTypes = MapProvider.class, //
		optional = false, nameMapping = MapNameMapping.class, digestMapping = MapDigestMapping.class)
public class MapImpl implements ComponentContextAware, Map, Tileable, Disposable {
	
	protected static final String PROVIDER_FACTORY = "MapProviderFactory";

	/**
	 * Shared by all instances and assigned in the static initializer, which also builds the logger
	 * from it, so log text and exception messages come from one bundle.
	 */
	private static ResourceManager resourceManager;

	private static LocLogger logger;

	/**
	 * Provider list used only while componentContext is null. initProviders fills it from the map
	 * context unless clustering is on, in which case it stays empty. dispose always disposes every
	 * entry in it.
	 */
	private List<MapProvider> providers = new ArrayList<MapProvider>();

	/**
	 * Set only by the one-argument constructor. While non-null, getAllMapNames returns the fixed
	 * names gathered at construction instead of asking the component context.
	 */
	private MapContext mapContext;

	// 当前有引入map意味着在集群环境中
	private boolean clustering = false;

	/**
	 * Filled once by initProviders, or cleared and rebuilt under its own lock on each
	 * getAllMapNames call when a component context is present. With only a component context it
	 * stays empty until getMapNames has run, so clearCache has nothing to iterate before that.
	 */
	private List<String> mapNames;

	/**
	 * When set, it supplies providers, through a MapNameSelector, and MapConfig, and it overrides
	 * mapContext for both.
	 */
	private ComponentContext componentContext;

	/**
	 * Null unless MapConfig enables image caching when setComponentContext runs, or a
	 * package-private setter injects one. Every reader checks for null before use.
	 */
	private ImageTileCache<TileSourceInfo> imageTileCache;

	private VectorTileCache<TileSourceInfo> vectorTileCache;

	private UTFGridTileCache<TileSourceInfo> utfGridTileCache;

	/**
	 * Parameter names and message keys passed to resourceManager, so that validation failures
	 * report which argument was rejected.
	 */
	private String queryParameterSetName = "queryParameterSet";

	private String queryParamsName = "queryParameterSet.queryParams";

	private String noQueryParamsKey = "MapImpl.parameter.queryParameters.queryParams.null";

	private String noProviderKey = "MapImpl.getmapProvider.null";

	private String mapParameterName = "mapParameter";

	private String outputOptionName = "outputOption";

	/**
	 * Maps a map name to the generator that builds its default MapParameter. It is rebuilt on each
	 * setComponentContext, and getDefaultMapParameterNoCache consults it before falling back to
	 * the provider.
	 */
	private ConcurrentHashMap<String, DefaultMapParameterGenerator> cachedGenerators;

	/**
	 * Read from MapConfig in setComponentContext. Zero makes isExpired always report false, so
	 * cached tiles never go stale.
	 */
	private long expiredMinutes = 0;

	/**
	 * Memo of default parameters keyed by map name. It is read and written only while
	 * cacheDefaultMapParams is true, and no shown code ever removes an entry.
	 */
	private ConcurrentHashMap<String, MapParameter> defaultMapParams = new ConcurrentHashMap<String, MapParameter>();

	private boolean cacheDefaultMapParams;

	/**
	 * Turning this off does not clear defaultMapParams. The stored entries are only ignored until
	 * the flag is turned back on, when they are served again.
	 */
	public void useCachedDefaultMapParams(boolean cache) {
		cacheDefaultMapParams = cache;
	}

	static {
		// Runs once per class load, before any constructor, so the static logger and messages are
		// usable from the first instance.
		resourceManager = new ResourceManager("com.torrerio.services.components.components");
		logger = LogUtil.getLocLogger(MapImpl.class, resourceManager);
	}

	/**
	 * Leaves mapContext, componentContext and every cache null. Providers, names and configuration
	 * only become available after setComponentContext.
	 */
	public MapImpl() {
		mapNames = new ArrayList<String>();
		cachedGenerators = new ConcurrentHashMap<String, DefaultMapParameterGenerator>();
	}

	/**
	 * A null context is rejected before anything is stored, so initProviders can dereference
	 * mapContext without a check.
	 */
	public MapImpl(MapContext mapContext) {
		this();
		if (mapContext == null) {
			String msg = resourceManager.getMessage("MapImpl.create.argument.mapContext.null");
			throw new IllegalArgumentException(msg);
		}

		this.mapContext = mapContext;
		// Must run after mapContext is assigned, since it reads the clustering property and the
		// provider list from it.
		initProviders();
	}

	@Override
	public void clearCache(Rectangle2D bounds) throws MapException {
		if (mapNames.size() > 0) {
			// The same source getProvider uses: the context's providers when present, otherwise
			// the local list.
			List<MapProvider> mapProviders = (componentContext != null) ? componentContext
					.getProviders(MapProvider.class) : providers;
			for (String mapName : mapNames) {
				// Clearing the component cache comes first, and any failure there is only logged,
				// so provider caches are still cleared.
				clearComponentCache(mapName, bounds);
				List<MapProvider> providersWithGivenName = filterProvidersByName(mapProviders, mapName);
				for (MapProvider mapProvider : providersWithGivenName) {
					mapProvider.clearCache(mapName, bounds);
				}
			}
		}
	}

	@Override
	public void clearCache(Rectangle2D bounds, MapParameter mapParameter, ImageOutputOption imageOutputOption)
			throws MapException {
		validateParameter(mapParameter, mapParameterName);
		clearCache(bounds);
	}

	@Override
	public List<String> getMapNames() {
		return getAllMapNames();
	}

	@Override
	public MapParameter getMapParameter(String mapName) throws MapException {
		MapProvider mapProvider = getProvider(mapName);
		if (mapProvider == null) {
			String msg = MapImpl.resourceManager.getMessage(noProviderKey, mapName);
			throw new MapException(msg);
		}
		return mapProvider.getMapParameter(mapName);
	}

	@Override
	public MapImage getMapImage(MapParameter mapParameter, ImageOutputOption outOption) throws MapException {
		validateParameter(mapParameter, mapParameterName);
		validateParameter(outOption, outputOptionName);
		boolean cacheUsable = isCacheUsable(mapParameter);
		// Throws MapException when no provider serves the name, even on requests that will not use
		// tiles.
		MapParameter defaultMapParameter = getDefaultMapParameter(mapParameter.name);
		if (cacheUsable && TileTool.isDefaultMapStatus(mapParameter, defaultMapParameter)) {
			logger.debug("MapImpl: using Tile");
			TileOperator tileOp = createTileOperator(mapParameter);
			// TileOperator normalizes this path to end with a slash when it is read.
			tileOp.setOutputPath(getConfig().getOutputPath());
			// Rectifies the caller's own MapParameter against the default before tiles are taken,
			// so the caller sees the adjusted fields afterwards.
			TileTool.rectifyMapParameter(mapParameter, defaultMapParameter);
			return tileOp.takeImage(mapParameter, outOption);
		} else {
			return renderMapImage(mapParameter, outOption);
		}
	}

	@Override
	public String getResource(ResourceParameter resourceParameter) throws MapException {
		validateParameter(resourceParameter, "resourceParameter");
		if (mapNames.size() < 0) {
			String msg = resourceManager.getMessage("MapImpl.getResource.noMap.contained");
			throw new MapException(msg);
		}
		// Provider is picked by the map name inside the resource parameter, and the same name is
		// passed along to the provider.
		MapProvider mapProvider = getProvider(resourceParameter.mapName);
		if (mapProvider == null) {
			String msg = resourceManager.getMessage(noProviderKey, resourceParameter.mapName);
			throw new MapException(msg);
		}
		return mapProvider.getResource(resourceParameter.mapName, resourceParameter);
	}

	@Override
	public MeasureResult measureDistance(String mapName, Point2D[] points, MeasureParameter measureParameter)
			throws MapException {
		// Only null arrays are rejected here. Empty or short point arrays reach the provider
		// unchanged.
		validateParameter(points, "points");
		validateParameter(measureParameter, "measureParameter");
		MapProvider mapProvider = getProvider(mapName);
		if (mapProvider == null) {
			String msg = resourceManager.getMessage(noProviderKey, mapName);
			throw new MapException(msg);
		}
		return mapProvider.measureDistance(mapName, points, measureParameter);
	}

	@Override
	public MeasureResult measureArea(String mapName, Point2D[] points, MeasureParameter measureParameter)
			throws MapException {
		validateParameter(points, "points");
		validateParameter(measureParameter, "measureParameter");
		MapProvider mapProvider = getProvider(mapName);
		if (mapProvider == null) {
			String msg = MapImpl.resourceManager.getMessage(noProviderKey, mapName);
			throw new MapException(msg);
		}
		return mapProvider.measureArea(mapName, points, measureParameter);
	}

	@Override
	public QueryResult queryByDistance(String mapName, Geometry geometry, double maxDistance,
			QueryParameterSet queryParameterSet) throws MapException {
		validateParameter(queryParameterSet, this.queryParameterSetName);
		validateParameter(queryParameterSet.queryParams, this.queryParamsName);
		validateParameter(geometry, "geometry");
		if (maxDistance <= 0) {
			String msg = resourceManager.getMessage("MapImpl.parameter.maxDistance.incompetent");
			throw new IllegalArgumentException(msg);
		}
		if (queryParameterSet.queryParams.length == 0) {
			String msg = resourceManager.getMessage(noQueryParamsKey);
			throw new IllegalArgumentException(msg);
		}
		// Uses getQueryProvider, which selects providers exactly as getProvider does.
		MapProvider mapProvider = getQueryProvider(mapName);
		if (mapProvider == null) {
			String msg = resourceManager.getMessage(noProviderKey, mapName);
			throw new MapException(msg);
		}
		return mapProvider.queryByDistance(mapName, geometry, maxDistance, queryParameterSet);
	}

	@Override
	public QueryResult queryByGeometry(String mapName, Geometry geometry, SpatialQueryMode spatialQueryMode,
			QueryParameterSet queryParameterSet) throws MapException {
		validateParameter(queryParameterSet, this.queryParameterSetName);
		validateParameter(queryParameterSet.queryParams, this.queryParamsName);
		validateParameter(geometry, "geometry");
		validateParameter(spatialQueryMode, "spatialQueryMode");
		if (queryParameterSet.queryParams.length == 0) {
			String msg = resourceManager.getMessage(noQueryParamsKey);
			throw new MapException(msg);
		}
		MapProvider mapProvider = getQueryProvider(mapName);
		if (mapProvider == null) {
			String msg = resourceManager.getMessage(noProviderKey, mapName);
			throw new MapException(msg);
		}
		return mapProvider.queryByGeometry(mapName, geometry, spatialQueryMode, queryParameterSet);
	}

	@Override
	public QueryResult queryBySQL(String mapName, QueryParameterSet queryParameterSet) throws MapException {
		validateParameter(queryParameterSet, this.queryParameterSetName);
		validateParameter(queryParameterSet.queryParams, this.queryParamsName);
		if (queryParameterSet.queryParams.length == 0) {
			String msg = resourceManager.getMessage(noQueryParamsKey);
			throw new IllegalArgumentException(msg);
		}
		MapProvider mapProvider = getQueryProvider(mapName);
		if (mapProvider == null) {
			String msg = resourceManager.getMessage(noProviderKey, mapName);
			throw new MapException(msg);
		}
		return mapProvider.queryBySQL(mapName, queryParameterSet);
	}

	@Override
	public QueryResult queryByBounds(String mapName, Rectangle2D bounds, QueryParameterSet queryParameterSet)
			throws MapException {
		validateParameter(queryParameterSet, this.queryParameterSetName);
		validateParameter(queryParameterSet.queryParams, this.queryParamsName);
		validateParameter(bounds, "bounds");
		if (bounds.height() <= 0 || bounds.width() <= 0) {
			throw new IllegalArgumentException(resourceManager.getMessage("MapImpl.parameter.bounds.invalid"));
		}
		if (queryParameterSet.queryParams.length == 0) {
			String msg = resourceManager.getMessage(noQueryParamsKey);
			throw new IllegalArgumentException(msg);
		}
		MapProvider mapProvider = getQueryProvider(mapName);
		if (mapProvider == null) {
			String msg = resourceManager.getMessage(noProviderKey, mapName);
			throw new MapException(msg);
		}
		return mapProvider.queryByBounds(mapName, bounds, queryParameterSet);
	}

	@Override
	public MapParameter setDefaultMapParameter(MapParameter mapParameter) throws MapException {
		validateParameter(mapParameter, mapParameterName);
		MapProvider mapProvider = getProvider(mapParameter.name);
		if (mapProvider == null) {
			String msg = resourceManager.getMessage(noProviderKey, mapParameter.name);
			throw new MapException(msg);
		}
		return mapProvider.setDefaultMapParameter(mapParameter);
	}

	@Override
	public MapParameter getDefaultMapParameter(String mapName) throws MapException {
		MapParameter mapParameter = null;
		MapProvider mapProvider = getProvider(mapName);
		if (mapProvider == null) {
			String message = resourceManager.getMessage(noProviderKey, mapName);
			throw new MapException(message);
		}
		if (cacheDefaultMapParams) {
			if (defaultMapParams.containsKey(mapName)) {
				mapParameter = defaultMapParams.get(mapName);
			}
		}
		if (mapParameter == null) {
			mapParameter = getDefaultMapParameterNoCache(mapProvider, mapName);
		}
		if (mapParameter != null) {
			if (cacheDefaultMapParams) {
				defaultMapParams.put(mapName, mapParameter);
			}
		} else {
			return mapParameter;
		}
		// Hands back a copy so that callers, such as the in-place rectify in getMapImage, cannot
		// alter the memoized instance.
		return new MapParameter(mapParameter);
	}

	@Override
	public MapImage pan(double dx, double dy, MapParameter mapParameter, ImageOutputOption imageOutputOption)
			throws MapException {
		validateParameter(mapParameter, mapParameterName);
		validateParameter(imageOutputOption, outputOptionName);
		MapParameter newParameter = new MapParameter(mapParameter);
		newParameter.center.x += dx;
		newParameter.center.y += dy;
		newParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
		if (getProvider(newParameter.name) == null) {
			String msg = resourceManager.getMessage(noProviderKey, mapParameter.name);
			throw new MapException(msg);
		}
		return getMapImage(newParameter, imageOutputOption);
	}

	@Override
	public MapImage viewByBounds(Rectangle2D viewBounds, MapParameter mapParameter,
			ImageOutputOption imageOutputOption) throws MapException {
		logger.debug("enter MapImpl.viewByBounds");
		validateParameter(viewBounds, "bounds");
		validateParameter(mapParameter, mapParameterName);
		validateParameter(imageOutputOption, outputOptionName);
		if (getProvider(mapParameter.name) == null) {
			String msg = resourceManager.getMessage(noProviderKey, mapParameter.name);
			throw new MapException(msg);
		}
		mapParameter.viewBounds = viewBounds;
		mapParameter.rectifyType = RectifyType.BYVIEWBOUNDS;
		return getMapImage(mapParameter, imageOutputOption);
	}

	@Override
	public MapImage viewByScale(Point2D pntCenter, double dblScale, MapParameter mapParameter,
			ImageOutputOption imageOutputOption) throws MapException {
		validateParameter(pntCenter, "center");
		validateParameter(mapParameter, mapParameterName);
		validateParameter(imageOutputOption, outputOptionName);
		if (dblScale <= 0) {
			String msg = resourceManager.getMessage("MapImpl.parameter.scale.null");
			throw new IllegalArgumentException(msg);
		}
		if (getProvider(mapParameter.name) == null) {
			String msg = resourceManager.getMessage(noProviderKey, mapParameter.name);
			throw new MapException(msg);
		}
		mapParameter.scale = dblScale;
		mapParameter.center = pntCenter;
		mapParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
		return getMapImage(mapParameter, imageOutputOption);
	}

	@Override
	public MapImage zoom(Point2D pntCenter, double dblZoomRatio, MapParameter mapParameter,
			ImageOutputOption imageOutputOption) throws MapException {
		validateParameter(pntCenter, "center");
		validateParameter(mapParameter, mapParameterName);
		validateParameter(imageOutputOption, outputOptionName);
		if (dblZoomRatio == 0) {
			String msg = resourceManager.getMessage("MapImpl.parameter.ratio.incompetent");
			throw new IllegalArgumentException(msg);
		}
		mapParameter.center = pntCenter;
		mapParameter.scale = mapParameter.scale * dblZoomRatio;
		mapParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
		if (getProvider(mapParameter.name) == null) {
			String msg = resourceManager.getMessage(noProviderKey, mapParameter.name);
			throw new MapException(msg);
		}
		return getMapImage(mapParameter, imageOutputOption);
	}

	@Override
	public MapImage viewEntire(MapParameter mapParameter, ImageOutputOption imageOutputOption) throws MapException {
		validateParameter(mapParameter, mapParameterName);
		validateParameter(imageOutputOption, outputOptionName);
		MapProvider mapProvider = getProvider(mapParameter.name);
		if (mapProvider == null) {
			String msg = resourceManager.getMessage(noProviderKey, mapParameter.name);
			throw new MapException(msg);
		}
		return mapProvider.viewEntire(null, mapParameter, imageOutputOption);
	}

	@Override
	public MapImage getTrackingLayerImage(MapParameter mapParameter, ImageOutputOption imageOutputOption)
			throws MapException {
		validateParameter(mapParameter, mapParameterName);
		validateParameter(imageOutputOption, outputOptionName);
		if (getProvider(mapParameter.name) == null) {
			String msg = resourceManager.getMessage(noProviderKey, mapParameter.name);
			throw new MapException(msg);
		}
		MapParameter tempMapParameter = new MapParameter(mapParameter);
		tempMapParameter.layers = null;
		validateParameter(tempMapParameter.trackingLayer, "tempMapParameter.trackingLayer");
		validateParameter(tempMapParameter.trackingLayer.highlightTargets,
				"tempMapParameter.trackingLayer.highlightTargets");
		validateParameter(tempMapParameter.viewBounds, "tempMapParameter.bounds ");
		if (tempMapParameter.trackingLayer.highlightTargets.size() == 0) {
			String msg = resourceManager
					.getMessage("MapImpl.getTrackingLayerImage.trackingLayer.highlightTargets.null");
			throw new IllegalArgumentException(msg);
		}
		return getMapImage(tempMapParameter, imageOutputOption);
	}

	@Override
	public QueryResult findNearest(Geometry centerGeometry, double maxDistance, QueryParameterSet queryParameterSet,
			String mapName) throws MapException {
		validateParameter(queryParameterSet, this.queryParameterSetName);
		validateParameter(queryParameterSet.queryParams, this.queryParamsName);
		validateParameter(centerGeometry, "geometry");
		validateParameter(mapName, "mapName");
		if (maxDistance <= 0) {
			String msg = resourceManager.getMessage("MapImpl.parameter.maxDistance.incompetent");
			throw new IllegalArgumentException(msg);
		}
		if (queryParameterSet.queryParams.length == 0) {
			String msg = resourceManager.getMessage(noQueryParamsKey);
			throw new IllegalArgumentException(msg);
		}
		MapProvider mapProvider = getProvider(mapName);
		if (mapProvider == null) {
			String msg = resourceManager.getMessage(noProviderKey, mapName);
			throw new MapException(msg);
		}
		return mapProvider.findNearest(mapName, centerGeometry, maxDistance, queryParameterSet);
	}

	@Override
	public MapImage viewEntire(String mapName, MapParameter mapParameter, ImageOutputOption imageOutputOption)
			throws MapException {
		validateParameter(mapParameter, mapParameterName);
		validateParameter(imageOutputOption, outputOptionName);
		MapProvider mapProvider = getProvider(mapParameter.name);
		if (mapProvider == null) {
			String msg = resourceManager.getMessage(noProviderKey, mapParameter.name);
			throw new MapException(msg);
		}
		return mapProvider.viewEntire(mapName, mapParameter, imageOutputOption);
	}

	@Override
	public Overview getOverview(MapParameter mapParameter, ImageOutputOption imageOutputOption) throws MapException {
		validateParameter(mapParameter, mapParameterName);
		validateParameter(mapParameter, outputOptionName);
		MapProvider mapProvider = getProvider(mapParameter.name);
		if (mapProvider == null) {
			String msg = resourceManager.getMessage(noProviderKey, mapParameter.name);
			throw new MapException(msg);
		}
		return mapProvider.getOverview(mapParameter, imageOutputOption);
	}

	@Override
	public List<PrjCoordSys> getDynamicPrjCoordsyses(String mapName) throws MapException {
		MapProvider mapProvider = getProvider(mapName);
		if (mapProvider == null) {
			String msg = resourceManager.getMessage(noProviderKey, mapName);
			throw new MapException(msg);
		}
		List<PrjCoordSys> prjCoordSyses;
		if (mapProvider instanceof DynamicProjectionable) {
			DynamicProjectionable dynamicProjectionProvider = (DynamicProjectionable) mapProvider;
			prjCoordSyses = dynamicProjectionProvider.getDynamicPrjCoordsyses(mapName);
		} else {
			prjCoordSyses = new ArrayList<PrjCoordSys>();
			MapParameter mapParameter = mapProvider.getDefaultMapParameter(mapName);
			prjCoordSyses.add(mapParameter.prjCoordSys);
		}
		return prjCoordSyses;
	}

	@Override
	public List<ChartFeatureInfoSpec> getChartFeatureInfoSpecs(String mapName) throws MapException {
		MapProvider mapProvider = getProvider(mapName);
		if (mapProvider == null) {
			String msg = resourceManager.getMessage(noProviderKey, mapName);
			throw new MapException(msg);
		}
		if (mapProvider instanceof ChartMapProvider) {
			ChartMapProvider chartProvider = (ChartMapProvider) mapProvider;
			return chartProvider.getChartFeatureInfoSpecs();
		}
		return null;
	}

	@Override
	public QueryResult queryChart(String mapName, String[] layerNames, ChartQueryParameterSet chartQueryParameterSet)
			throws MapException {
		MapProvider mapProvider = getProvider(mapName);
		if (mapProvider == null) {
			String msg = resourceManager.getMessage(noProviderKey, mapName);
			throw new MapException(msg);
		}
		if (mapProvider instanceof ChartMapProvider) {
			ChartMapProvider chartProvider = (ChartMapProvider) mapProvider;
			return chartProvider.queryChart(mapName, layerNames, chartQueryParameterSet);
		}
		return null;
	}

	@Override
	public QueryResult queryChart(String mapName, String[] layerNames,
			ChartQueryParameterSet chartQueryParameterSet, Rectangle2D bounds)
			throws MapException {
		MapProvider mapProvider = getProvider(mapName);
		if (mapProvider == null) {
			String msg = resourceManager.getMessage(noProviderKey, mapName);
			throw new MapException(msg);
		}
		if (mapProvider instanceof ChartMapProvider) {
			ChartMapProvider chartProvider = (ChartMapProvider) mapProvider;
			return chartProvider.queryChart(mapName, layerNames, chartQueryParameterSet, bounds);
		}
		return null;
	}

	@Override
	public UTFGridResult getUTFGrid(UTFGridParameter utfGridParameter) throws MapException {
		validateParameter(utfGridParameter, "UTFGridParameter");
		String mapName = utfGridParameter.getMapName();
		validateParameter(mapName, "mapName");
		MapParameter mapParameter = getDefaultMapParameter(mapName);
		// Caching needs both the request flag and the config flag, and it can be switched off
		// below by an attribute filter.
		boolean isUTFCacheUsable = utfGridParameter.isCacheEnable() && getConfig().isUseUTFGridCache();
		boolean isCacheReadOnly = getConfig().isCacheReadOnly();
		QueryParameterSet queryParameterSet = utfGridParameter.getQueryParameterSet();
		if (queryParameterSet == null) {
			queryParameterSet = new QueryParameterSet();
			// Without a query set, the first sub-layer of the first layer is queried. This throws
			// if the default parameter has no layers or the first layer has no sub-layers.
			String fisrtSubLayerName = mapParameter.layers.get(0).subLayers.get(0).name;
			QueryParameter firstSubLayerQueryParameter = new QueryParameter();
			firstSubLayerQueryParameter.name = fisrtSubLayerName;
			queryParameterSet.queryParams = new QueryParameter[] { firstSubLayerQueryParameter };
			utfGridParameter.setQueryParameterSet(queryParameterSet);
		} else {
			// Only the first query parameter is inspected, and a filter on it turns caching off
			// for this request. A supplied set must therefore hold at least one parameter.
			if (!StringUtils.isEmpty(queryParameterSet.queryParams[0].attributeFilter)) {
				isUTFCacheUsable = false;
			}
		}
		UTFGridTileInfo utfGridCache = null;
		if (isUTFCacheUsable) {
			// Config enabled the cache but no cache object exists, for example when config changed
			// after setComponentContext or no component context was set. That state is reported as
			// IllegalStateException rather than silently rendering.
			if (utfGridTileCache == null) {
				IllegalStateException ex = new IllegalStateException("UTFGrid tile cache is not initialized");
				logger.debug("MapImpl.initUTFGridTileCache: exception", ex);
				throw ex;
			} else {
				utfGridCache = utfGridTileCache.getUTFGridCache(utfGridParameter);
				// An entry is returned only when it has data and is not expired. A stale entry is
				// kept in utfGridCache for the fallback below.
				if (utfGridCache != null && utfGridCache.tileData != null && !isExpired(utfGridCache.createTime)) {
					return (UTFGridResult) utfGridCache.tileData;
				}
			}
		}
		UTFGridResult utfGridResult = generateUTFGrid(utfGridParameter);
		// With caching off, the generated result, possibly null, is returned with no fallback.
		if (isUTFCacheUsable) {
			if (utfGridResult == null) {
				if (utfGridCache != null && utfGridCache.tileData != null) {
					return (UTFGridResult) utfGridCache.tileData; // 缓存过期了，但是更新缓存失败，就先使用旧的缓存
				}
			} else {
				if (!isCacheReadOnly) {
					utfGridTileCache.cacheUTFGrid(utfGridParameter, utfGridResult);
				}
			}
		}
		return utfGridResult;
	}

	@Override
	public VectorTileData getVectorTile(VectorTileParameter vectorTileParam) throws MapException {
		validateParameter(vectorTileParam, "vectorTileParameter");
		MapProvider provider = getProvider(vectorTileParam.name);
		if (provider == null) {
			String message = resourceManager.getMessage(noProviderKey, vectorTileParam.name);
			throw new MapException(message);
		}
		boolean useVectorTileCache = isVectorTileCacheUsable(vectorTileParam);
		boolean isCacheReadOnly = getConfig().isCacheReadOnly();
		VectorTileData vectorTileData = null;
		if (useVectorTileCache) {
			if (vectorTileCache == null) {
				IllegalStateException ex = new IllegalStateException("vector tile cache is not initialized");
				logger.debug("MapImpl.initVectorTileCache: exception", ex);
				throw ex;
			} else {
				// vectorTileData keeps the cached tile even when it is expired, so it can be
				// returned if regeneration yields nothing.
				VectorTileInfo vectorTile = vectorTileCache.getVectorCache(vectorTileParam);
				if (vectorTile != null && vectorTile.tileData != null) {
					vectorTileData = (VectorTileData) vectorTile.tileData;
					// 缓存并未过期，直接返回
					if (!isExpired(vectorTile.createTime)) {
						return vectorTileData;
					}
				}
			}
		}

		VectorTileGenerator generator = new VectorTileGenerator(vectorTileParam, provider);
		VectorTileData result = generator.generate();

		if (result == null && vectorTileData != null) {
			return vectorTileData; // 缓存过期了，但是更新缓存失败，就先使用旧的缓存
		}
		// Writes whatever the generator returned whenever caching is on and writable. This point
		// is reached only when there is no stale tile to fall back to or the result is non-null.
		if (useVectorTileCache && !isCacheReadOnly) {
			vectorTileCache.cacheVector(vectorTileParam, result);
		}
		return result;
	}

	/**
	 * The cache applies only when the request enables it, config enables vector tile caching, the
	 * request projection equals the map's default projection, and the tile origin is the map
	 * bounds' top-left corner. For bounds with left -180 and top 90, only origin (-180, 90)
	 * qualifies.
	 */
	private boolean isVectorTileCacheUsable(VectorTileParameter vectorTileParam) throws MapException {
		if (!vectorTileParam.cacheEnabled) {
			return false;
		}
		if (!getConfig().isUseVectorTileCache()) {
			return false;
		}
		MapParameter defaultMapParameter = getDefaultMapParameter(vectorTileParam.name);
		if (!defaultMapParameter.prjCoordSys.equals(vectorTileParam.prjCoordSys)) {
			return false;
		}
		// 仅当瓦片原点为地图范围左上角时才使用缓存
		Point2D mapOrigin = new Point2D(defaultMapParameter.bounds.getLeft(), defaultMapParameter.bounds.getTop());
		if (!mapOrigin.equals(vectorTileParam.originPoint)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean support(String mapName, MapCapability mapCapability) {
		MapProvider mapProvider = getProvider(mapName);
		if (MapCapability.VectorTile.equals(mapCapability)) {
			return mapProvider.support(mapName, MapCapability.SpatialQuery) || mapProvider.support(mapName, mapCapability);
		} else if (MapCapability.UTFGrid.equals(mapCapability)) {
			return mapProvider.support(mapName, MapCapability.SpatialQuery);
		}
		else if (MapCapability.Cache.equals(mapCapability)) {
			return getConfig().isUseCache() || mapProvider.support(mapName, mapCapability);
		}
		else if(MapCapability.KeywordsQuery.equals(mapCapability) && !(mapProvider instanceof KeywordsQueryable)) {
			return false;
		}
		return mapProvider.support(mapName, mapCapability);
	}
	
	@Override
	public QueryResult queryByKeywords(String mapName, KeywordsQueryParameterSet queryParameterSet)
			throws MapException {
		MapProvider mapProvider = getProvider(mapName);
		if (mapProvider == null) {
			String msg = resourceManager.getMessage(noProviderKey, mapName);
			throw new MapException(msg);
		}
		if (!(mapProvider instanceof KeywordsQueryable)) {
			throw new NotSupportedException();
		}
		return ((KeywordsQueryable)mapProvider).queryByKeywords(mapName, queryParameterSet);
	}


	/**
	 * A registered generator wins and does its own provider lookup, so the provider argument is
	 * only checked on the fallback path. The provider's default is then copied so later changes do
	 * not reach the provider's object.
	 */
	public MapParameter getDefaultMapParameterNoCache(MapProvider mapProvider, String mapName)
			throws MapException {
		DefaultMapParameterGenerator generator = cachedGenerators.get(mapName);
		if (generator != null) {
			return generator.generator();
		}

		if (mapProvider == null) {
			String message = resourceManager.getMessage(noProviderKey, mapName);
			throw new MapException(message);
		}
		MapParameter mapParameter = mapProvider.getDefaultMapParameter(mapName);
		if (mapParameter != null) {
			return new MapParameter(mapParameter);
		}
		return mapParameter;
	}

	@Override
	public void dispose() {
		dispose(false);
	}

	/**
	 * Caches are disposed before providers. Providers from the component context are disposed only
	 * when requested, since the context also hands them to others.
	 */
	public void dispose(boolean disposeContextProviders) {
		if (imageTileCache != null) {
			imageTileCache.dispose();
		}
		if (vectorTileCache != null) {
			vectorTileCache.dispose();
		}
		if (utfGridTileCache != null) {
			utfGridTileCache.dispose();
		}
		
		disposeProviders(providers);
		
		if(disposeContextProviders && componentContext != null){
			disposeProviders(componentContext.getProviders(MapProvider.class));
		}
	}
	
    /**
     * Each provider's failure is logged and skipped, so one failing dispose does not stop the
     * rest.
     */
    private void disposeProviders(List<MapProvider> providers) {
        for (MapProvider mapProvider : providers) {
            if (mapProvider instanceof Disposable) {
                try {
                    ((Disposable) mapProvider).dispose();
                } catch (Exception e) {
                    logger.warn(e.getMessage(), e.getCause());
                }
            }
        }        
    }

	@Override
	public void setComponentContext(ComponentContext componentContext) {
		Validate.notNull(componentContext);
		this.componentContext = componentContext;
		MapConfig config = getConfig();
		expiredMinutes = config.getExpired();
		if (config.isUseCache()) {
			initImageTileCache();
		}
		if (config.isUseUTFGridCache()) {
			initUTFGridTileCache();
		}
		if (config.isUseVectorTileCache()) {
			initVectorTileCache();
		}
		// Cleared before refilling so that maps dropped from the new config lose their
		// scale-merging generator.
		cachedGenerators.clear();
		CacheConfig[] cacheConfigs = config.getCacheConfigs();
		// Scale generators are registered only when an image tile cache exists, so configured
		// cache scales have no effect on default parameters without image caching.
		if (cacheConfigs != null && imageTileCache != null) {
			IterableUtil.iterate(cacheConfigs, new IterableUtil.Visitor<CacheConfig>() {

				@Override
				public boolean visit(CacheConfig cacheConfig) {
					CachedGenerator generator = new CachedGenerator(cacheConfig.mapName, cacheConfig.scales);
					cachedGenerators.put(cacheConfig.mapName, generator);
					return false;
				}
			});
		}
	}

	@Override
	public TilesetInfo[] getTilesetInfos(String mapName) {
		if (imageTileCache == null) {
			return new TilesetInfo[0];
		}
		return imageTileCache.getTilesetInfos(mapName);
	}

	/**
	 * Without a component context, a matching provider is picked at random from the local list.
	 * With one, the choice is left to the context using a selector for the map name. Either way
	 * null means no provider serves the name.
	 */
	protected MapProvider getProvider(String mapName) {
		MapProvider mapProvider;
		if (componentContext == null) {
			mapProvider = selectProvider(providers, mapName);
		} else {
			MapNameSelector selector = new MapNameSelector(mapName);
			List<ProviderSelector> selectors = new ArrayList<ProviderSelector>();
			selectors.add(selector);
			mapProvider = componentContext.getProvider(MapProvider.class, selectors);
		}
		return mapProvider;
	}

	/**
	 * Uses the same selection rules as getProvider. All query methods except findNearest use it.
	 */
	protected MapProvider getQueryProvider(String mapName) {
		MapProvider mapProvider;
		if (componentContext == null) {
			mapProvider = selectProvider(providers, mapName);
		} else {
			MapNameSelector selector = new MapNameSelector(mapName);
			List<ProviderSelector> selectors = new ArrayList<ProviderSelector>();
			selectors.add(selector);
			mapProvider = componentContext.getProvider(MapProvider.class, selectors);
		}
		return mapProvider;
	}

	/**
	 * All three must hold: config enables image caching, the request wants image data returned,
	 * and the request allows caching.
	 */
	private boolean isCacheUsable(MapParameter mapParameter) {
		return getConfig().isUseCache() && mapParameter.returnImage && mapParameter.cacheEnabled;
	}

	/**
	 * A clustering property equal to "true", ignoring case, leaves providers empty and records no
	 * map names. Otherwise every name of every provider is added, duplicates included.
	 */
	private void initProviders() {
		String clusteringSetting = mapContext.getProperty("clustering");
		clustering = "true".equalsIgnoreCase(clusteringSetting);
		if (!clustering) {
			providers = mapContext.getProviders();
			for (int i = 0; i < providers.size(); i++) {
				mapNames.addAll(providers.get(i).getNames());
			}
		}
	}

	/**
	 * Picks uniformly among providers serving the name by reducing a random number modulo the
	 * match count. With 3 matches and a random value of -7, abs gives 7 and 7 % 3 = 1, so the
	 * second match is chosen.
	 */
	private MapProvider selectProvider(List<MapProvider> providersList, String mapName) {
		List<MapProvider> providersWithGivenName = filterProvidersByName(providersList, mapName);
		int size = providersWithGivenName.size();
		if (size > 0) {
			long providerIndex = Math.abs(Tool.getRandom()) % size;
			return providersWithGivenName.get((int) providerIndex);
		} else {
			return null;
		}
	}

	/**
	 * A provider is added once for each matching entry in its name list, so one listing the same
	 * name twice gets double weight in selectProvider and is cleared twice. Null names are
	 * skipped, so a null mapName matches nothing.
	 */
	private List<MapProvider> filterProvidersByName(List<MapProvider> providersList, String mapName) {
		List<MapProvider> mapProviders = new ArrayList<MapProvider>();
		for (int i = 0; i < providersList.size(); i++) {
			MapProvider mapProvider = providersList.get(i);
			List<String> mapNames = mapProvider.getNames();
			for (String tempMapName : mapNames) {
				if (tempMapName != null && tempMapName.equals(mapName)) {
					mapProviders.add(mapProvider);
				}
			}
		}
		return mapProviders;
	}

	/**
	 * Failures are logged with the localized prefix and swallowed, so provider caches are still
	 * cleared afterwards.
	 */
	private void clearComponentCache(String mapName, Rectangle2D bounds) {
		try {
			if (imageTileCache != null) {
				imageTileCache.clear(mapName, bounds);
			}
		} catch (Exception e) {
			logger.error(resourceManager.getMessage("MapImpl.clearComponentCache.clearMBTiles.failed") + e.getMessage());
		}
	}

	/**
	 * Renders through the provider with no caching. It serves both the non-tile path of
	 * getMapImage and TileOperator's per-tile rendering on a cache miss.
	 */
	private MapImage renderMapImage(MapParameter mapParameter, ImageOutputOption imageOutputOption) throws MapException {
		MapProvider mapProvider = getProvider(mapParameter.name);
		if (mapProvider == null) {
			String msg = resourceManager.getMessage(noProviderKey, mapParameter.name);
			throw new MapException(msg);
		} else {
			return mapProvider.getMapImage(mapParameter, imageOutputOption);
		}
	}

	/**
	 * Null always raises IllegalArgumentException naming the parameter. A Rectangle2D must also
	 * have distinct corners and positive width and height, so corners (0,0) and (10,0) fail
	 * because the height is 0.
	 */
	private void validateParameter(Object parameter, String parameterName) {
		if (parameter == null) {
			String msg = resourceManager.getMessage("MapImpl.parameter.null", parameterName);
			throw new IllegalArgumentException(msg);
		} else {
			if (parameter instanceof Rectangle2D) {
				Rectangle2D bounds = (Rectangle2D) parameter;
				if (bounds.leftBottom != null && bounds.leftBottom.equals(bounds.rightTop)) {
					throw new IllegalArgumentException(resourceManager.getMessage(
							"MapImpl.parameter.bounds.unvalid", parameterName));
				}
				if (bounds.width() <= 0 || bounds.height() <= 0) {
					throw new IllegalArgumentException(
							resourceManager.getMessage("MapImpl.parameter.bounds.invalid", parameterName));
				}
			}
		}
	}

	private long getExpiredMinutes() {
		return expiredMinutes;
	}

	/**
	 * createTime is in epoch milliseconds. With 30 minutes configured the limit is 30 * 60 * 1000
	 * = 1,800,000 ms, so an entry created 31 minutes ago is expired. Zero disables expiry.
	 */
	private boolean isExpired(long createTime) {
		long expired = getExpiredMinutes();
		if (expired == 0) {
			return false;
		}
		long now = System.currentTimeMillis();
		long span = now - createTime;
		long expiredMillis = expired * 60 * 1000;
		return span >= expiredMillis;
	}

	/**
	 * A missing tile cache config becomes a default SMTiles source info, and an SMTiles config
	 * with a blank output path gets the shared cache directory. Any other config object is passed
	 * through unchanged and must be a TileSourceInfo.
	 */
	private void initImageTileCache() {
		MapConfig config = getConfig();
		ImageTileCacheFactory factory = new DefaultImageTileCacheFactory<TileSourceInfo>();
		Object conf = config.getTileCacheConfig();
		if (conf == null) {
			conf = new SMTilesTileSourceInfo();
		}
		if (conf instanceof SMTilesTileSourceInfo) {
			SMTilesTileSourceInfo smTilesConf = (SMTilesTileSourceInfo) conf;
			if (StringUtils.isBlank(smTilesConf.getOutputPath())) {
				smTilesConf.setOutputPath(getCacheOutputPath());
			}
		}

		imageTileCache = factory.newInstance((TileSourceInfo) conf);
	}

	/**
	 * Same defaulting as the image cache, using SVTiles source info.
	 */
	private void initVectorTileCache() {
		MapConfig config = getConfig();
		VectorTileCacheFactory factory = new DefaultVectorTileCacheFactory<TileSourceInfo>();
		Object conf = config.getVectorTileCacheConfig();
		if (conf == null) {
			conf = new SVTilesTileSourceInfo();
		}
		if (conf instanceof SVTilesTileSourceInfo) {
			SVTilesTileSourceInfo svTilesConf = (SVTilesTileSourceInfo) conf;
			if (StringUtils.isBlank(svTilesConf.getOutputPath())) {
				svTilesConf.setOutputPath(getCacheOutputPath());
			}
		}
		vectorTileCache = factory.newInstance((TileSourceInfo) conf);
	}

	/**
	 * Same defaulting as the image cache, using UTFGrid source info.
	 */
	private void initUTFGridTileCache() {
		MapConfig config = getConfig();
		UTFGridTileCacheFactory factory = new DefaultUTFGridTileCacheFactory<TileSourceInfo>();
		Object conf = config.getUtfGridCacheConfig();
		if (conf == null) {
			conf = new UTFGridTileSourceInfo();
		}
		if (conf instanceof UTFGridTileSourceInfo) {
			UTFGridTileSourceInfo utfGridTileConf = (UTFGridTileSourceInfo) conf;
			if (StringUtils.isBlank(utfGridTileConf.getOutputPath())) {
				utfGridTileConf.setOutputPath(getCacheOutputPath());
			}
		}

		utfGridTileCache = factory.newInstance((TileSourceInfo) conf);
	}

	/**
	 * Package-private setters replace a cache directly, bypassing config and setComponentContext.
	 * A cache replaced this way is not disposed here.
	 */
	void setVectorTileCache(VectorTileCache<TileSourceInfo> vectorTileCache) {
		this.vectorTileCache = vectorTileCache;
	}

	void setImageTileCache(ImageTileCache<TileSourceInfo> imageTileCache) {
		this.imageTileCache = imageTileCache;
	}

	void setUTFGridTileCache(UTFGridTileCache<TileSourceInfo> utfGridCache) {
		this.utfGridTileCache = utfGridCache;
	}

	/**
	 * Falls back to Tool's "output" path when config has none, then appends the platform separator
	 * and "sqlite/". For example, "/data/out" becomes "/data/out/sqlite/" on a system whose
	 * separator is "/".
	 */
	private String getCacheOutputPath() {
		String tilesOutputPath = getConfig().getOutputPath();
		if (StringUtils.isEmpty(tilesOutputPath)) {
			tilesOutputPath = Tool.getOutputPath("output");
		}
		tilesOutputPath += (File.separator + "sqlite/");
		return tilesOutputPath;
	}

	/**
	 * Looked up on every call, so config changes in either context show up without
	 * re-initialization, although the caches and expiry set in setComponentContext do not change.
	 * A context that yields null also gets the cache-free default.
	 */
	private MapConfig getConfig() {
		MapConfig config = null;
		if (componentContext != null) {
			config = componentContext.getConfig(MapConfig.class);
		} else if (mapContext != null) {
			config = mapContext.getConfig();
		} else {// 没有设置ComponentContext和MapContext时，不使用缓存
			config = createDefaultConfig();
		}
		if (config == null) {
			config = createDefaultConfig();
		}
		return config;
	}

	/**
	 * With every cache flag off, no cache is created and no request takes the tile path.
	 */
	private MapConfig createDefaultConfig() {
		MapConfig config = new MapConfig();
		config.setOutputPath("");
		config.setUseCache(false);
		config.setUseVectorTileCache(false);
		config.setUseUTFGridCache(false);
		return config;
	}

	/**
	 * With a map context, the names gathered at construction are returned. With only a component
	 * context, the names are rebuilt under a lock on mapNames, skipping nulls and duplicates. With
	 * neither, the list is empty.
	 */
	private List<String> getAllMapNames() {
		List<String> mapNamesList = new ArrayList<String>();
		if (mapContext != null) {
			mapNamesList.addAll(mapNames);
		} else if (componentContext != null) {
			synchronized (mapNames) {
				mapNames.clear();
				List<MapProvider> providers = componentContext.getProviders(MapProvider.class);
				for (int i = 0; i < providers.size(); i++) {
					MapProvider mapProvider = providers.get(i);
					if (mapProvider != null) {
						List<String> maps = mapProvider.getNames();
						if (maps != null) {
							for (String map : maps) {
								if (!mapNames.contains(map) && map != null) {
									mapNames.add(map);
								}
							}
						}
					}
				}
				mapNamesList.addAll(mapNames);
			}
		}
		return mapNamesList;
	}

	/**
	 * Chooses the tile size from the first tileset whose tile size equals the viewer size. For a
	 * 512x512 viewer with 256 and 512 tilesets, 512 is chosen. If none matches, the first
	 * tileset's size is used, or 256 when there are no tilesets or no metadata.
	 */
	private TileOperator createTileOperator(MapParameter mapParameter) {
		TileOperator tileOperator = new TileOperator();
		TilesetInfo[] tileSetInfos = getTilesetInfos(mapParameter.name);
		if (ArrayUtils.isEmpty(tileSetInfos)) {
			return tileOperator;
		}
		for (TilesetInfo tileSetInfo : tileSetInfos) {
			if (tileSetInfo.metaData == null) {
				continue;
			}
			if (tileSetInfo.metaData.tileWidth == mapParameter.viewer.getWidth()
					&& tileSetInfo.metaData.tileHeight == mapParameter.viewer.getHeight()) {
				tileOperator.tilePixWidth = tileSetInfo.metaData.tileWidth;
				tileOperator.tilePixHeight = tileSetInfo.metaData.tileHeight;
				return tileOperator;
			}
		}
		TilesetInfo tileSetInfo = tileSetInfos[0];
		if (tileSetInfo.metaData != null) {
			tileOperator.tilePixWidth = tileSetInfo.metaData.tileWidth;
			tileOperator.tilePixHeight = tileSetInfo.metaData.tileHeight;
		}
		return tileOperator;
	}

	/**
	 * unitsPerPixel is the view width divided by the grid width, so 1000 map units over 256 pixels
	 * gives 3.90625. The origin defaults to the bounds' top-left corner. Features intersecting the
	 * clip region are queried, and only the first recordset is gridded.
	 */
	private UTFGridResult generateUTFGrid(UTFGridParameter utfGridParameter) throws MapException {
		String mapName = utfGridParameter.getMapName();
		int width = utfGridParameter.getWidth();
		int height = utfGridParameter.getHeight();
		Rectangle2D bounds = utfGridParameter.getBounds();
		Point2D origin = utfGridParameter.getOrigin();
		if (origin == null) {
			origin = new Point2D(bounds.getLeft(), bounds.getTop());
		}
		Rectangle2D viewBounds = utfGridParameter.getViewBounds();
		double unitsPerPixel = viewBounds.width() / width;

		int startCol = TileTool.getTileIndex(viewBounds.getLeft(), origin.x, viewBounds.width(), width, false);
		int startRow = TileTool.getTileIndex(origin.y, viewBounds.getTop(), viewBounds.height(), height, false);
		Geometry clipRegion;
		if (utfGridParameter.getClipRegion() != null) {
			// A supplied clip region is intersected with the view, otherwise the view rectangle
			// itself is used.
			clipRegion = GeometryClipper.clip(utfGridParameter.getClipRegion(), viewBounds).geometry;
		} else {
			clipRegion = Geometry.fromRect2D(viewBounds);
		}
		// Fewer than three points cannot form an area, so an empty grid is built without querying.
		if (clipRegion.points.length < 3) {
			GridShop gridShop = new GridShop(width, height, origin, utfGridParameter.getPixCell());
			return gridShop.getUTFGridResult(startCol, startRow, unitsPerPixel, new Feature[0]);
		}
		QueryResult queryResult = queryByGeometry(mapName, clipRegion, SpatialQueryMode.INTERSECT,
				utfGridParameter.getQueryParameterSet());
		// A null result propagates, which lets getUTFGrid fall back to a stale cached grid.
		if (queryResult == null) {
			return null;
		}
		Feature[] features = null;
		// When the total count is zero, features stays null and is handed to GridShop as null.
		if (queryResult.totalCount > 0) {
			features = queryResult.recordsets[0].features;
		}
		GridShop gridShop = new GridShop(width, height, origin, utfGridParameter.getPixCell());
		return gridShop.getUTFGridResult(startCol, startRow, unitsPerPixel, features);
	}

	/**
	 * Builds the requested view from fixed-size tiles. Each tile is fetched from the image cache
	 * or rendered on a miss, and the tiles are stitched on a canvas that is then cropped to the
	 * viewer.
	 */
	class TileOperator {

		/**
		 * Tile size in pixels, overwritten by createTileOperator whenever a tileset provides
		 * metadata.
		 */
		public int tilePixWidth = 256;

		public int tilePixHeight = 256;

		public int defaultDPI = 96;

		/**
		 * Replaced by setOutputPath with the config's output path right after creation in
		 * getMapImage.
		 */
		private String outputPath = "./";

		public TileOperator() {
		}

		/**
		 * Appends a trailing slash to a non-empty path lacking one and stores it, so "out" becomes
		 * "out/". Null or empty paths are returned unchanged.
		 */
		public String getOutputPath() {
			if (outputPath != null && outputPath.length() > 0 && !outputPath.endsWith("/")) {
				outputPath += "/";
			}
			return outputPath;
		}

		public void setOutputPath(String outputPath) {
			this.outputPath = outputPath;
		}

		/**
		 * A failing default lookup is logged and rectify then receives null. Image data is
		 * produced only when returnImage is set, with unitsPerPixel taken as the view width over
		 * the viewer width, so 2000 units over 800 pixels gives 2.5.
		 */
		public MapImage takeImage(MapParameter mapParameter, ImageOutputOption imageOutputOption) throws MapException {
			logger.debug("MapImpl.TileOp: enter takeImage");
			MapImage mapImage = new MapImage();
			String mapName = mapParameter.name;
			MapParameter defaultMapParameter = null;
			try {
				defaultMapParameter = getDefaultMapParameter(mapName);
			} catch (MapException e) {
				logger.warn(e.getMessage(), e.getCause());
			}
			mapParameter.rectify(defaultMapParameter, mapParameter.rectifyType);
			// The result carries a copy of the rectified parameter marked BINARY, and no URL is
			// set because the bytes are inline.
			mapImage.mapParam = new MapParameter(mapParameter);
			if (mapParameter.returnImage) {
				mapImage.mapParam.returnType = ReturnType.BINARY;
				mapImage.imageData = renderTile(mapParameter, mapParameter.viewBounds.width() / mapParameter.viewer.getWidth(), imageOutputOption);
				mapImage.lastModified = System.currentTimeMillis();
				mapImage.imageUrl = null;
			}
			return mapImage;
		}

		/**
		 * Renders each tile in the view's index range onto one canvas, leaving tiles outside the
		 * map bounds blank, then hands the canvas to TileTool to crop to the viewer size. A view
		 * covering one tile at exactly tile size returns that tile's bytes directly.
		 */
		private byte[] renderTile(MapParameter tileParam, double unitsPerPixel, ImageOutputOption imageOutputOption)
				throws MapException {
			BufferedImage tmpImage = null; // 拼接的瓦片图
			if (imageOutputOption.format != OutputFormat.PNG && imageOutputOption.format != OutputFormat.GIF) {
				// 输出格式不支持透明则直接赋值false
				imageOutputOption.transparent = false;
			}
			// Transparency is switched off on the caller's option object itself for every format
			// other than PNG and GIF, and later tiles and the final encoding read that changed
			// flag.
			String mapName = tileParam.name;
			int width = tileParam.viewer.getWidth();
			int height = tileParam.viewer.getHeight();
			Rectangle2D bounds = tileParam.bounds;
			Point2D origin = new Point2D(bounds.getLeft(), bounds.getTop());

			// 圖層在當前範圍不可見，直接返回空白圖
			if (tileParam.viewBounds.getRight() < bounds.getLeft()
					|| tileParam.viewBounds.getLeft() > bounds.getRight()
					|| tileParam.viewBounds.getTop() < bounds.getBottom()
					|| tileParam.viewBounds.getBottom() > bounds.getTop()) {
				// The view lies entirely outside the map bounds, so a blank image of viewer size
				// is encoded without fetching any tile.
				tmpImage = TileTool.getBlankImage(width, height, imageOutputOption.transparent);
				return TileTool.getBytesFromBufferedImage(tmpImage, imageOutputOption.format.toString());
			}

			// Ground width of one tile, so 256 pixels at 2.5 units per pixel covers 640 units.
			double viewWidthUnit = tilePixWidth * unitsPerPixel;
			// Tile index range that covers the view. The loops below treat the right and bottom
			// indices as exclusive, so their differences are the canvas size in tiles.
			int inBoundsLeftIndex = TileTool.getLeft(tileParam.viewBounds.getLeft(), origin.x, unitsPerPixel,
					tilePixWidth);
			int inBoundsRightIndex = (TileTool.getRight(tileParam.viewBounds.getRight(), origin.x, unitsPerPixel,
					tilePixWidth));
			int inBoundsTopIndex = (TileTool.getTop(origin.y, tileParam.viewBounds.getTop(), unitsPerPixel,
					tilePixHeight));
			int inBoundsBottomIndex = TileTool.getBottom(origin.y, tileParam.viewBounds.getBottom(),
					unitsPerPixel, tilePixHeight);
			// Index range of tiles touching the map bounds, inclusive. Tiles outside it are drawn
			// blank without rendering.
			int leftCol = TileTool.getTileIndex(bounds.getLeft(), origin.x, viewWidthUnit, tilePixWidth, false);
			int rightCol = TileTool.getTileIndex(bounds.getRight(), origin.x, viewWidthUnit, tilePixWidth, false);
			int topRow = TileTool.getTileIndex(origin.y, bounds.getTop(), viewWidthUnit, tilePixHeight, false);
			int bottomRow = TileTool.getTileIndex(origin.y, bounds.getBottom(), viewWidthUnit, tilePixHeight, false);
			int canvasCols = inBoundsRightIndex - inBoundsLeftIndex;
			int canvasRows = inBoundsBottomIndex - inBoundsTopIndex;

			// A zero or negative tile span yields an empty byte array rather than an image.
			if (canvasCols * canvasRows <= 0) {
				// 视图范围在数据集范围外，返回空数组
				return new byte[0];
			}

			// 如果此view覆盖的offsetX/offsetY计算得到只有一个烂片，则返回的一定是这一张瓦片缩放某个比例的结果
			if (canvasCols == 1 && canvasRows == 1 && tileParam.viewer.equals(new Rectangle(0, 0, tilePixWidth, tilePixHeight))) {
				// The canvas would hold exactly one tile at the viewer's size, so that tile's
				// bytes are returned as is.
				return getTileBytes(mapName, //
						inBoundsLeftIndex, inBoundsTopIndex, unitsPerPixel, tileParam, imageOutputOption);
			} else {
				// A transparent canvas uses ARGB, whose pixels start fully transparent. An opaque
				// canvas is RGB filled white, so gaps show as white.
				int imageType = BufferedImage.TYPE_INT_RGB;
				if (imageOutputOption.transparent) {
					imageType = BufferedImage.TYPE_INT_ARGB;
					tmpImage = new BufferedImage(canvasCols * tilePixWidth, canvasRows * tilePixHeight, imageType);
				} else {
					tmpImage = new BufferedImage(tilePixWidth * canvasCols, tilePixHeight * canvasRows, imageType);
					Graphics g = tmpImage.createGraphics();
					g.setColor(Color.WHITE);
					g.fillRect(0, 0, canvasCols * tilePixWidth, canvasRows * tilePixHeight);
				}
				BufferedImage tile = null;
				int i = 0;
				// i and j count canvas slots from zero, so with inBoundsLeftIndex 5 the tile in
				// column 5 is drawn at x 0 and column 6 at x tilePixWidth.
				for (int com_ColIdx = inBoundsLeftIndex; com_ColIdx < inBoundsRightIndex; com_ColIdx++, i++) {
					int j = 0;
					for (int com_RowIdx = inBoundsTopIndex; com_RowIdx < inBoundsBottomIndex; com_RowIdx++, j++) {
						if (com_ColIdx <= rightCol && com_ColIdx >= leftCol && com_RowIdx >= topRow
								&& com_RowIdx <= bottomRow) {
							tile = TileTool.getBufferedImageFromBytes(getTileBytes(mapName, //
									com_ColIdx, com_RowIdx, unitsPerPixel, tileParam, imageOutputOption));
							// A tile that cannot be decoded or was not produced is replaced with a
							// blank tile so the canvas keeps its layout.
							if (tile == null) {
								tile = TileTool.getBlankImage(tilePixWidth, tilePixHeight, imageOutputOption.transparent);
							}
						} else {
							tile = TileTool.getBlankImage(tilePixWidth, tilePixHeight, imageOutputOption.transparent);
						}
						Graphics tmpGraphics = tmpImage.getGraphics();
						tmpGraphics.drawImage(tile, i * tilePixWidth, j * tilePixHeight, tilePixWidth, tilePixHeight,
								null);
					}
				}
			}

			// Cuts and scales the stitched canvas to the viewer size using the tile origin and
			// resolution.
			BufferedImage spiltImage = TileTool.spiltImage(tileParam, unitsPerPixel, width, height, tmpImage, true,
					imageOutputOption.transparent, origin, tilePixWidth, tilePixHeight);
			return TileTool.getBytesFromBufferedImage(spiltImage, imageOutputOption.format.toString());
		}

		/**
		 * A valid cached tile is returned as is. Otherwise the tile is rendered, cached unless it
		 * is flagged as blank or the cache is read-only, and returned. If rendering fails,
		 * whatever the cache held, possibly stale data or null, is returned.
		 */
		private byte[] getTileImageFromCache(MapParameter mapParameter, ImageOutputOption imageOutputOption)
				throws MapException {
			logger.debug("MapImpl.TileOp: enter getTileImageFromCache");
			if (imageTileCache == null) {
				IllegalStateException ex = new IllegalStateException("tile cache is not initialized");
				logger.debug("MapImpl.TileOp: exception", ex);
				throw ex;
			}
			ImageTileInfo imageTileCacheInfo = imageTileCache.getImageCache(mapParameter, imageOutputOption);

			if (!isCacheValid(imageTileCacheInfo)) {
				logger.debug("bounds:" + mapParameter.bounds + ",viewBounds:" + mapParameter.viewBounds
						+ ",not used cache of component.");
				MapImage mapImage = getMapImageQuietly(mapParameter, imageOutputOption);
				if (mapImage != null) {
					byte[] mapImageData = mapImage.imageData;
					if (ArrayUtils.isNotEmpty(mapImageData)) {
						// A "blankImage" marker in customParams keeps the tile out of the cache.
						// The marker is reset on the returned image while the bytes are still
						// returned.
						if (mapImage.mapParam.customParams.equals("blankImage")) {
							mapImage.mapParam.customParams = "";
						} else if (!getConfig().isCacheReadOnly()) {
							imageTileCache.cacheImage(mapParameter, imageOutputOption, mapImageData);
						}
						return mapImageData;
					}
				}
			} else {
				logger.debug("bounds:" + mapParameter.bounds + ",viewBounds:" + mapParameter.viewBounds
						+ ",used the cache of component.");
			}
			// 渲染失败时退回到缓存中的旧瓦片（可能没有）
			return imageTileCacheInfo == null ? null : (byte[]) imageTileCacheInfo.tileData;
		}

		/**
		 * An entry counts only if it exists, has non-empty bytes, and is within the expiry window.
		 */
		private boolean isCacheValid(ImageTileInfo imageTileCacheInfo) {
			if (imageTileCacheInfo == null) {
				return false;
			}
			if (ArrayUtils.isEmpty((byte[]) imageTileCacheInfo.tileData)) {
				return false;
			}
			return !isExpired(imageTileCacheInfo.createTime);
		}

		/**
		 * Returns an empty array for an empty map name or a missing default parameter. When tile
		 * data is found, its tileversion is copied back onto the caller's parameter.
		 */
		private byte[] getTileBytes(String mapName, int col, int row, double unitsPerPixel,
				MapParameter mapParameter, ImageOutputOption imageOutputOption) throws MapException {
			byte[] result = new byte[0];
			MapParameter defaultMapParameter = null;
			try {
				if (!mapName.isEmpty()) {
					defaultMapParameter = getDefaultMapParameter(mapName);
				} else {
					return result;
				}
			} catch (MapException e) {
				logger.error(e.getMessage(), e);
			}
			if (defaultMapParameter == null) {
				return result;
			}
			MapParameter tileParam = createTileParameter(unitsPerPixel, col, row, mapParameter);
			result = getTileImageFromCache(tileParam, imageOutputOption);
			if (result != null) {
				mapParameter.tileversion = tileParam.tileversion;
			}
			return result;
		}

		/**
		 * Turns a MapException into a logged warning and a null result, so the cache lookup can
		 * fall back to stale data.
		 */
		private MapImage getMapImageQuietly(MapParameter mapParameter, ImageOutputOption imageOutputOption) {
			MapImage image = null;
			try {
				image = renderMapImage(mapParameter, imageOutputOption);
			} catch (MapException e) {
				logger.warn(e.getMessage(), e.getCause());
			}
			return image;
		}

		/**
		 * The copy is a one-tile viewer with view bounds computed from the tile index, rectified
		 * by those bounds and returned as binary data.
		 */
		private MapParameter createTileParameter(double unitsPerPixel, int col, int row, //
				MapParameter originalMapParameter) {
			MapParameter tileParameter = new MapParameter(originalMapParameter);
			tileParameter.viewer = new Rectangle(0, 0, tilePixWidth, tilePixHeight);
			tileParameter.viewBounds = computeTileBounds(new Point2D(originalMapParameter.bounds.getLeft(),
					originalMapParameter.bounds.getTop()), unitsPerPixel, col, row);
			tileParameter.rectifyType = RectifyType.BYVIEWBOUNDS;
			tileParameter.returnType = ReturnType.BINARY;
			return tileParameter;
		}

		/**
		 * Indices count right and down from the top-left corner, and the vertical size also uses
		 * tilePixWidth, so tiles are square in map units. For corner (0, 1000), 2.5 units per
		 * pixel and 256 pixels, tile (col 2, row 1) spans left 1280, right 1920, top 360 and
		 * bottom -280.
		 */
		private Rectangle2D computeTileBounds(Point2D topLeft, double unitsPerPixel, int colIndex, int rowIndex) {
			double tileWidth = unitsPerPixel * tilePixWidth;
			Rectangle2D tmpBound = new Rectangle2D();
			double left = (topLeft.x + colIndex * (tileWidth));
			tmpBound.setLeft(left);
			tmpBound.setRight(left + tileWidth);
			double top = (topLeft.y - rowIndex * (tileWidth));
			tmpBound.setTop(top);
			tmpBound.setBottom(top - tileWidth);
			return tmpBound;
		}

		protected class TileIndex {

			public int colIndex;

			public int rowIndex;
		}
	}

	/**
	 * Returns a fresh copy of the provider's default each call, or null when the provider has
	 * none.
	 */
	private class DefaultGenerator implements DefaultMapParameterGenerator {

		private String mapName;

		public DefaultGenerator(String mapName) {
			this.mapName = mapName;
		}

		@Override
		public MapParameter generator() throws MapException {
			MapProvider mapProvider = getProvider(mapName);
			if (mapProvider == null) {
				String message = resourceManager.getMessage(noProviderKey, mapName);
				throw new MapException(message);
			}
			MapParameter mapParameter = mapProvider.getDefaultMapParameter(mapName);
			if (mapParameter != null) {
				return new MapParameter(mapParameter);
			}
			return mapParameter;
		}
	}

	/**
	 * Adds the configured cache scales to the map's visible scales, so that cached levels are
	 * among the allowed scales.
	 */
	private class CachedGenerator extends DefaultGenerator {

		private double[] scales;

		public CachedGenerator(String mapName, double[] cachedScales) {
			super(mapName);
			// Copied before sorting so the array in the CacheConfig keeps its order.
			scales = Arrays.copyOf(cachedScales, cachedScales.length);
			Arrays.sort(scales);
		}

		@Override
		public MapParameter generator() throws MapException {
			MapParameter defaultMapParameter = super.generator();
			// When the map has no scale control, scale control is enabled with exactly the
			// configured scales.
			if (!defaultMapParameter.visibleScalesEnabled) {
				// 地图默认不使用比例尺控制
				defaultMapParameter.visibleScalesEnabled = true;
				defaultMapParameter.visibleScales = Arrays.copyOf(scales, scales.length);
			} else {
				// 地图本身使用了比例尺控制，则合并配置的比例尺
				Set<Double> setScale = new HashSet<Double>();
				// Map scales [0.001, 0.0005] and configured [0.0005, 0.0002] merge through the set
				// into [0.0002, 0.0005, 0.001], ascending with duplicates removed. A null
				// visibleScales contributes nothing.
				for (int i = 0; defaultMapParameter.visibleScales != null && i < defaultMapParameter.visibleScales.length; i++) {
					setScale.add(defaultMapParameter.visibleScales[i]);
				}
				for (int i = 0; i < scales.length; i++) {
					setScale.add(scales[i]);
				}

				List<Double> sortedScale = new ArrayList<Double>(setScale);
				Collections.sort(sortedScale);
				double[] combinedScales = new double[sortedScale.size()];
				for (int i = 0; i < combinedScales.length; i++) {
					combinedScales[i] = sortedScale.get(i);
				}
				defaultMapParameter.visibleScales = combinedScales;
			}
			return defaultMapParameter;
		}
	}

	/**
	 * Produces a default MapParameter for one map. getDefaultMapParameterNoCache calls it when a
	 * generator is registered for the name.
	 */
	private interface DefaultMapParameterGenerator {

		MapParameter generator() throws MapException;
	}
}
