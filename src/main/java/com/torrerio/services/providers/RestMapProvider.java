/*
 * Adapts a remote REST map service to the MapProvider, ChartMapProvider and DynamicProjectionable
 * interfaces by building URLs under a configured service root and decoding the JSON or image
 * replies. Setup runs through initMapProvider, reached from the setting constructor or from
 * setProviderContext, and sets the initialized flag that getClient checks at the start of most
 * public map calls. Map names, per-map default parameters, last-used parameters and dynamic
 * coordinate systems live in instance maps filled lazily from the server, so the first call for a
 * map causes several round trips. Image calls copy and validate the caller's MapParameter, align
 * it with the map's defaults and encode mostly the fields that differ from those defaults into the
 * query string. Queries and measurements post or get JSON and return null after logging a failure
 * or passing it to handleExeption.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.ChartFeatureInfoSpec;
import com.torrerio.services.components.commontypes.ChartQueryParameterSet;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.spi.ChartMapProvider;
import com.torrerio.services.components.spi.DynamicProjectionable;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.RestProviderSetting;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.providers.resource.RMPResource;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.MapContent;
import com.torrerio.services.rest.commontypes.QueryMode;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.MapRestUtil;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.cache.ImageCacheHelper;
import com.torrerio.services.util.cache.ImageCacheHelperImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.Request;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.slf4j.cal10n.LocLogger;

/**
 * RestMapProvider基于REST服务实现的MapProvider
 *
 */
public class RestMapProvider extends RestProviderBase implements ChartMapProvider, DynamicProjectionable, MapProvider,
        ProviderContextAware {

    private static final String MAPS_PATH = "/maps";

    private static final String LAYERS_PATH = "/layers";

    private static final String QUERY_SEPARATOR = "?";

    private static final String ENCODING = "UTF-8";

    private static final String MAP_NAME_KEY = "mapName";

    private static final String MAPS_PREFIX = "/maps/";

    private static final String GEOMETRY_KEY = "geometry";

    private static final String QUERY_MODE_KEY = "queryMode";

    private static final String QUERY_PARAMETER_SET_KEY = "queryParameterSet";

    private static final String QUERY_RESULTS_PATH = "/queryResults";

    /**
     * Joined after the returnContent key to form the query string that the query methods share,
     * for example root/maps/World/queryResults.java?returnContent=true.
     */
    private static final String RETURN_CONTENT_SUFFIX = "=true";

    private static final String QUERY_PARAMETERS_KEY = "queryParameters";

    /**
     * Top-level folder, under the configured output path, that getResource writes into and that
     * isInsideDirectory checks written files against.
     */
    private static final String RESOURCES_DIR = "resources";

    /**
     * Shared static encoder that turns styles and point arrays into JSON text for URL parameters
     * in fetchResourceImageUrl and measure.
     */
    private static final JsonEncoder JSON_ENCODER = new JsonEncoder();

    private static final org.restlet.data.Method HTTP_GET = org.restlet.data.Method.GET;

    /**
     * Message bundle keyed by RMPResource names; the logger below and every exception message in
     * this class take their text from it.
     */
    private static ResourceManager RESOURCE_MANAGER = new ResourceManager(
            "com.torrerio.services.providers.RMPResource");

    private static LocLogger LOGGER = LogUtil.getLocLogger(RestMapProvider.class, RESOURCE_MANAGER);

    /**
     * Trimmed service root with trailing slashes removed; set only when initMapProvider accepts
     * the URL, and every URL in this class is built by appending to it.
     */
    private String serviceRootUrl;

    /**
     * Becomes true only at the end of a successful initMapProvider; getClient throws while it is
     * false.
     */
    private boolean initialized = false;

    /**
     * Per map name, holds the parameter last produced by getMapImage, or the default built on the
     * first getMapParameter call for that map.
     */
    private Map<String, MapParameter> mapParameterCache = new HashMap<>();

    /**
     * Per map name, holds the default parameter read from the server or set by
     * setDefaultMapParameter; the map object itself is also the lock for loading and replacing
     * defaults.
     */
    private Map<String, MapParameter> defaultMapParameterCache = new HashMap<>();

    /**
     * Loaded lazily by getNames; an empty list counts as not loaded, so a server that reports no
     * maps is asked again on every call.
     */
    private List<String> names = new ArrayList<>();

    /**
     * Per map name, the coordinate systems the server allows for dynamic projection; filled once
     * per map while its default parameter is loaded.
     */
    private Map<String, List<PrjCoordSys>> dynamicPrjCoordSysCache = new HashMap<>();

    private RestMapProviderSetting mapProviderSetting;

    /**
     * Shared argument guard for the query and measure methods; a null value raises
     * IllegalArgumentException whose message names the parameter.
     */
    static protected void checkParameterNull(Object param, String paramName) {
        if (param == null) {
            throw new IllegalArgumentException(
                    RESOURCE_MANAGER.getMessage(RMPResource.PARAM_NULL.toString(), paramName));
        }
    }

    /**
     * Leaves the provider uninitialized until setProviderContext supplies a
     * RestMapProviderSetting; calls that use getClient fail before then.
     */
    public RestMapProvider() {
    }

    public RestMapProvider(RestMapProviderSetting setting) {
        initMapProvider(setting);
    }

    /**
     * 初始化
     */
    @Override
    public void setProviderContext(ProviderContext providerContext) {
        // The config is fetched as Object and type-checked; any other type only logs an error,
        // which leaves initialized false.
        Object config = providerContext.getConfig(Object.class);
        if (config instanceof RestMapProviderSetting) {
            initMapProvider((RestMapProviderSetting) config);
        } else {
            LOGGER.error(RESOURCE_MANAGER.getMessage(RMPResource.INVALID_CONFIG_TYPE.toString()));
        }
    }

    /**
     * 获取地图名
     */
    @Override
    public List<String> getNames() {
        // Checked first so an uninitialized provider throws instead of building URLs from a null
        // root.
        getClient();
        // The list is replaced only while empty, so after the first non-empty answer later calls
        // return the same list object without a request.
        if (names.size() == 0) {
            names = getToken();
        }
        return names;
    }

    /**
     * 为地图获取MapParameter
     * 
     */
    @Override
    public MapParameter getMapParameter(String mapName) {
        // Unknown names give null. The first call for a map returns the object from
        // getDefaultMapParameter and caches a separate MapParameter built from it; later calls
        // return that cached object as is, so a caller changing it changes what the next call
        // sees.
        MapParameter mapParam;
        getClient();
        List<String> mapNames = getNames();
        if (!mapNames.contains(mapName)) {
            return null;
        } else {
            mapParam = mapParameterCache.get(mapName);
            if (mapParam == null) {
                mapParam = getDefaultMapParameter(mapName);
                mapParameterCache.put(mapName, new MapParameter(mapParam));
            }
        }
        return mapParam;
    }

    /**
     * 清除HTTP缓存
     */
    @Override
    public void clearCache(String mapName, Rectangle2D bounds) {
        // Both arguments are ignored; the call only delegates to the base class clearCache.
        super.clearCache();
    }

    /**
     * 获取地图图片
     */
    @Override
    public MapImage getMapImage(MapParameter mapParam, ImageOutputOption outputOption) {
        // Validates, rectifies and then either returns the parameter alone, renders a highlight
        // image, or builds an image URL and optionally downloads it; the resulting parameter is
        // cached per map name.
        getClient();

        // The caller's object is wrapped before prepareParameter, which may fill layers on its
        // argument, so only the wrapper is changed there and the caller's layers stay as they
        // were.
        MapParameter param = prepareParameter(new MapParameter(mapParam));
        // A null output option throws here; otherwise the copy gets a white background and PNG
        // when the format is null or DEFAULT.
        ImageOutputOption option = normalizeOption(outputOption);
        TileTool.rectifyMapParameter(param, getDefaultMapParameter(param.name));
        MapImage mapImage;
        // With returnImage false no request is made and nothing is cached; only the prepared
        // parameter is returned inside a MapImage.
        if (!mapParam.returnImage) {
            return new MapImage(param);
        }
        String imageUrl;
        // Highlight targets switch to the three-request tracking-layer path, which receives the
        // caller's own MapParameter and rectifies it in place.
        if (mapParam.trackingLayer != null && mapParam.trackingLayer.highlightTargets.size() > 0) {
            mapImage = getHighlightImage(mapParam);
        } else {
            imageUrl = buildImageUrl(param, option);
            mapImage = new MapImage();
            mapImage.mapParam = param;
            // BINARY downloads the bytes now; a failed download yields an empty array rather than
            // null, and imageUrl is cleared so callers use the data.
            if (mapParam.returnType != null && mapParam.returnType.equals(ReturnType.BINARY)) {
                if (mapImage.imageData == null) {
                    mapImage.imageData = fetchImageBytes(imageUrl);
                }
                mapImage.lastModified = System.currentTimeMillis();
                mapImage.imageUrl = null;
            } else if (mapParam.returnType != null && mapParam.returnType.equals(ReturnType.BUFFEREDIMAGE)) {
                if (mapImage.image == null) {
                    mapImage.image = fetchImage(imageUrl);
                }
                mapImage.lastModified = System.currentTimeMillis();
                mapImage.imageUrl = null;
            } else {
                // Any other return type, including null, hands back only the URL and leaves the
                // download to the caller.
                mapImage.imageUrl = imageUrl;
            }
        }
        // Only the highlight path can produce null here, when its image request fails; nothing is
        // cached then.
        if (mapImage != null) {
            mapParameterCache.put(mapImage.mapParam.name, new MapParameter(mapImage.mapParam));
        }
        return mapImage;
    }

    /**
     * Compares canonical paths, which resolve ".." and links, so resources/../x.png is reported as
     * outside. A separator is appended to the folder path so that a sibling such as resources2
     * does not pass a plain prefix test. Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            if (!dirPath.endsWith(File.separator)) {
                dirPath += File.separator;
            }
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    private BufferedImage fetchImage(String imageUrl) {
        // On a failed download this receives the empty array from fetchImageBytes and passes it to
        // the decoder unchanged.
        byte[] imageData = fetchImageBytes(imageUrl);
        return TileTool.getBufferedImageFromBytes(imageData);
    }

    /**
     * 根据地图名称获取资源
     */
    @Override
    public String getResource(String mapName, ResourceParameter resourceParam) {
        // Asks the server for a symbol image URL, downloads it, writes it under
        // outputPath/resources and returns the public URL that points at the written file.
        String imageUrl = fetchResourceImageUrl(mapName, resourceParam);
        byte[] imageData = fetchImageBytes(imageUrl);
        String filePath = buildResourceFileName(mapName, resourceParam);
        String outputFilePath = mapProviderSetting.getOutputPath() + "/" + filePath;
        File file = new File(outputFilePath);
        File resourcesDir = new File(mapProviderSetting.getOutputPath() + "/" + RESOURCES_DIR);
        // The relative path is built from map names supplied by the caller, so it is resolved and
        // rejected with IllegalArgumentException if it lands outside the resources folder.
        if (!isInsideDirectory(resourcesDir, file)) {
            throw new IllegalArgumentException(String.format("invalid resource path(%s)", filePath));
        }
        File dir = new File(file.getParent());
        // An existing file is deleted first; a failed delete is only logged and the write below is
        // still attempted.
        if (file.exists()) {
            boolean delFileFlag = file.delete();
            if (!delFileFlag) {
                LOGGER.warn(String.format("delete file(%s) failed", file.getAbsolutePath()));
            }
        }
        // Missing parent folders are created; a failed mkdirs is logged and the write is still
        // attempted.
        if (!dir.exists()) {
            Boolean mkdir = dir.mkdirs();
            if (!mkdir) {
                LOGGER.error(String.format("Create dir(%s) failed", dir.getAbsolutePath()));
            }
        }
        // A write error is only logged, and the URL is returned even though the file may not
        // exist.
        try {
            FileUtils.writeByteArrayToFile(file, imageData);
        } catch (IOException e) {
            LOGGER.error(e.getMessage());
        }
        return toOutputUrl(filePath);
    }

    /**
     * 量算距离
     */
    @Override
    public MeasureResult measureDistance(String mapName, Point2D[] pointArray, MeasureParameter measureParam) {
        // The type string becomes the URL segment, giving root/maps/<map>/distance.json.
        return measure(mapName, pointArray, measureParam, "distance");
    }

    /**
     * 量算面积
     */
    @Override
    public MeasureResult measureArea(String mapName, Point2D[] pointArray, MeasureParameter measureParam) {
        // Same request as measureDistance with the area segment, root/maps/<map>/area.json.
        return measure(mapName, pointArray, measureParam, "area");
    }

    /**
     * 根据距离查询
     */
    @Override
    public QueryResult queryByDistance(String mapName, Geometry geometry, double distance,
            QueryParameterSet queryParameterSet) {
        // A null spatial mode makes queryWithGeometry send a DistanceQuery carrying this distance.
        return queryWithGeometry(mapName, geometry, null, distance, queryParameterSet);
    }

    /**
     * 根据空间查询
     */
    @Override
    public QueryResult queryByGeometry(String mapName, Geometry geometry, SpatialQueryMode mode,
            QueryParameterSet queryParameterSet) {
        // The -1 distance is not sent when mode is non-null; a null mode would instead send a
        // DistanceQuery with distance -1.
        return queryWithGeometry(mapName, geometry, mode, -1, queryParameterSet);
    }

    /**
     * 根据范围查询
     */
    @Override
    public QueryResult queryByBounds(String mapName, Rectangle2D bounds, QueryParameterSet queryParameterSet) {
        // Posts a BoundsQuery body holding the formatted bounds and query parameters to the map's
        // queryResults resource and decodes a QueryResult.
        checkParameterNull(mapName, MAP_NAME_KEY);
        checkParameterNull(bounds, "bounds");
        checkParameterNull(queryParameterSet, QUERY_PARAMETER_SET_KEY);
        StringBuilder urlBuffer = new StringBuilder(serviceRootUrl);
        urlBuffer.append(MAPS_PREFIX);
        urlBuffer.append(mapName);
        urlBuffer.append(QUERY_RESULTS_PATH);
        urlBuffer.append(".java");
        urlBuffer.append(QUERY_SEPARATOR);
        urlBuffer.append("returnContent");
        urlBuffer.append(RETURN_CONTENT_SUFFIX);
        Request request = new Request(org.restlet.data.Method.POST, urlBuffer.toString());
        QueryResult result;
        JSONObject jsonObject = new JSONObject();
        try {
            // The body carries queryMode, bounds and queryParameters; a JSONException returns null
            // before any request is made.
            jsonObject.put(QUERY_MODE_KEY, QueryMode.BoundsQuery);
            jsonObject.put("bounds", jsonConverter.toFormatedObject(bounds));
            jsonObject.put(QUERY_PARAMETERS_KEY, jsonConverter.toFormatedObject(queryParameterSet));
        } catch (JSONException e) {
            LOGGER.error(e.getMessage());
            return null;
        }

        request.setEntity(new JsonRepresentation(jsonObject));

        try {
            result = executeRequest(request, QueryResult.class);
        } catch (RestRequestException e) {
            // Server error code 1001 is only logged; any other error goes to handleExeption, and
            // null is returned if that call returns.
            if (e.code == 1001) {
                LOGGER.error(e.getMessage());
                return null;
            } else {
                handleExeption(e);
                return null;
            }
        } finally {
            // Released in finally so the request's resources are freed on success, on handled
            // errors and on any other exception.
            if (request != null) {
                request.release();
            }
        }
        return result;
    }

    /**
     * 根据SQL查询
     */
    @Override
    public QueryResult queryBySQL(String mapName, QueryParameterSet queryParameterSet) {
        // Same URL and flow as queryByBounds with an SqlQuery body holding only the query
        // parameters; every request error goes to handleExeption, with no special case for code
        // 1001.
        checkParameterNull(mapName, MAP_NAME_KEY);
        checkParameterNull(queryParameterSet, QUERY_PARAMETER_SET_KEY);

        StringBuilder urlBuffer = new StringBuilder(serviceRootUrl);
        urlBuffer.append(MAPS_PREFIX);
        urlBuffer.append(mapName);
        urlBuffer.append(QUERY_RESULTS_PATH);
        urlBuffer.append(".java");
        urlBuffer.append(QUERY_SEPARATOR);
        urlBuffer.append("returnContent");
        urlBuffer.append(RETURN_CONTENT_SUFFIX);
        Request request = new Request(org.restlet.data.Method.POST, urlBuffer.toString());
        QueryResult result;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(QUERY_MODE_KEY, QueryMode.SqlQuery);
            jsonObject.put(QUERY_PARAMETERS_KEY, jsonConverter.toFormatedObject(queryParameterSet));
        } catch (JSONException e) {
            LOGGER.warn(e.getMessage());
            return null;
        }

        request.setEntity(new JsonRepresentation(jsonObject));

        try {
            result = executeRequest(request, QueryResult.class);
        } catch (RestRequestException e) {
            handleExeption(e);
            return null;
        } finally {
            if (request != null) {
                request.release();
            }
        }
        return result;
    }

    /**
     * 设置默认的MapParameter
     */
    @Override
    public MapParameter setDefaultMapParameter(MapParameter mapParameter) {
        // The new default is taken from getMapImage, so it is validated and rectified first, and
        // when returnImage is set an image request is made as a side effect.
        getClient();
        // Holding the lock makes concurrent loads in getDefaultMapParameter wait until the
        // replacement is stored; the nested getMapImage calls re-enter the same lock without
        // blocking.
        synchronized (defaultMapParameterCache) {
            MapImage mapImage = getMapImage(mapParameter, new ImageOutputOption());
            MapParameter cachedMapParam = mapImage.mapParam;
            defaultMapParameterCache.put(cachedMapParam.name, cachedMapParam);
            // The caller receives a new MapParameter built from the stored default rather than the
            // cached instance.
            return new MapParameter(cachedMapParam);
        }
    }

    /**
     * 获取默认的MapParameter
     */
    @Override
    public MapParameter getDefaultMapParameter(String mapName) {
        // Unknown names give null. A cache miss takes the lock and fetches root/maps/<name>.json,
        // the dynamic coordinate systems and the layer list, then stores the combined parameter;
        // the result is always returned as a new MapParameter.
        MapParameter mapParam;
        getClient();
        List<String> mapNames = getNames();
        if (false == mapNames.contains(mapName)) {
            return null;
        } else {
            mapParam = defaultMapParameterCache.get(mapName);
            if (mapParam == null) {
                synchronized (defaultMapParameterCache) {
                    StringBuilder urlBuffer = new StringBuilder(serviceRootUrl);
                    urlBuffer.append(MAPS_PATH);
                    urlBuffer.append('/');
                    urlBuffer.append(mapName);
                    urlBuffer.append(".json");
                    Request request = new Request(HTTP_GET, urlBuffer.toString());
                    try {
                        // Decodes the map description; the dynamic coordinate systems below
                        // re-execute this same request to read the raw JSON text.
                        MapContent mapContent = executeRequest(request, MapContent.class, CacheModel.WHENDISCONNECTED);
                        // 缓存服务端配置的动态投影坐标系集合
                        if (false == dynamicPrjCoordSysCache.containsKey(mapName)) {
                            // Stored only when absent, so getDynamicPrjCoordsyses later serves
                            // this server-provided list.
                            List<PrjCoordSys> prjCoordSyses = encodeResourceRef(request);
                            dynamicPrjCoordSysCache.put(mapName, prjCoordSyses);
                        }

                        List<Layer> layers = getLayers(mapName);

                        // If either the map description or the layer list is missing, mapParam
                        // stays null and nothing is cached, so the next call tries again.
                        if (mapContent != null && layers != null) {
                            ArrayList listLayer = new ArrayList();
                            listLayer.addAll(layers);
                            mapParam = MapRestUtil.getMapParameter(mapContent, listLayer);
                        }
                        if (null != mapParam) {
                            defaultMapParameterCache.put(mapParam.name, mapParam);
                        }
                    } catch (RestRequestException e) {
                        handleExeption(e);
                    } finally {
                        if (request != null) {
                            request.release();
                        }
                    }
                }
            }
        }
        return new MapParameter(mapParam);
    }

    /**
     * 显示全图
     */
    @Override
    public MapImage viewEntire(String mapName, MapParameter mapParam, ImageOutputOption outputOption) {
        // Computes the full extent from the default layers, converts it when dynamic projection is
        // on, then serves a cached image file or renders and optionally caches one.
        getClient();
        // Defaults are looked up by mapParam.name, while the mapName argument is compared against
        // layer names in the loop below.
        MapParameter defaultMapParameter = this.getDefaultMapParameter(mapParam.name);
        List<Layer> defaultLayers = defaultMapParameter.layers;
        // Starts with inverted extremes so the first layer sets all four sides; for layers
        // (0,0)-(10,10) and (5,-2)-(20,8) the union becomes (0,-2)-(20,10).
        Rectangle2D viewBounds = new Rectangle2D(Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE,
                -Double.MAX_VALUE);

        for (Layer cachedLayer : defaultLayers) {
            // A layer named like mapName replaces the accumulated union with its own bounds and
            // ends the loop, discarding what earlier layers contributed.
            if (cachedLayer.name.equals(mapName)) {
                viewBounds = new Rectangle2D(cachedLayer.bounds);
                break;
            }
            Rectangle2D layerBounds = cachedLayer.bounds;
            // Layers without bounds fall back to the caller's map bounds so they still widen the
            // union.
            if (layerBounds == null) {
                layerBounds = mapParam.bounds;
            }

            if (viewBounds.leftBottom.x > layerBounds.leftBottom.x) {
                viewBounds.leftBottom.x = layerBounds.leftBottom.x;
            }

            if (viewBounds.leftBottom.y > layerBounds.leftBottom.y) {
                viewBounds.leftBottom.y = layerBounds.leftBottom.y;
            }

            if (viewBounds.rightTop.x < layerBounds.rightTop.x) {
                viewBounds.rightTop.x = layerBounds.rightTop.x;
            }

            if (viewBounds.rightTop.y < layerBounds.rightTop.y) {
                viewBounds.rightTop.y = layerBounds.rightTop.y;
            }
        }

        MapParameter param = new MapParameter(mapParam);
        param.viewBounds = viewBounds;
        // With a null mapName no layer matches, and the union from the loop is replaced by the
        // caller's full map bounds.
        if (mapName == null) {
            param.viewBounds = new Rectangle2D(param.bounds);
        }

        // The extent is expressed in the map's default coordinate system, so it is converted to
        // the requested system before being sent.
        if (mapParam.dynamicProjection) {
            param.viewBounds = CoordinateConversionTool.convert(param.viewBounds,
                    getDefaultMapParameter(mapParam.name).prjCoordSys, param.prjCoordSys);
        }

        // Forces rectification by view bounds so appendKVPParams sends viewBounds rather than
        // center and scale.
        param.rectifyType = RectifyType.BYVIEWBOUNDS;
        // The file cache is consulted only when an image is wanted and caching is on; a miss falls
        // through to a fresh render.
        if (param.returnImage && param.cacheEnabled) {
            MapImage cachedImage = getCachedImage(param, outputOption);
            if (cachedImage != null) {
                return cachedImage;
            }
        }
        MapImage mapImage = getMapImage(param, outputOption);
        // Only renders that carry bytes, which is the BINARY return type, are written to the cache
        // file; URL-only results leave the cache empty. Write errors are only logged.
        if (mapParam.cacheEnabled && mapImage != null && ArrayUtils.isNotEmpty(mapImage.imageData)) {
            ImageCacheHelper imageCacheHelper = new ImageCacheHelperImpl(this.mapProviderSetting.getOutputPath(),
                    this.mapProviderSetting.getOutputSite());
            File imgFile = new File(imageCacheHelper.getImageFileName(param, outputOption));
            try {
                FileUtils.writeByteArrayToFile(imgFile, mapImage.imageData);
            } catch (IOException e) {
                LOGGER.error(e.getMessage());
            }
        }
        return mapImage;
    }

    /**
     * 获取鹰眼图层
     */
    @Override
    public Overview getOverview(MapParameter mapParam, ImageOutputOption option) {
        // normalizeOption runs before option.transparent is read, so a null option gives
        // IllegalArgumentException rather than NullPointerException; the query string starts with
        // "?" and is appended to root/maps/<name>/overview.json.
        String kvpPart = createMapParamKVPPart(prepareParameter(mapParam), normalizeOption(option).format,
                option.transparent);
        StringBuilder builder = buildOverviewUrl(mapParam.name);
        builder.append(".json");
        builder.append(kvpPart);
        return requestOverview(builder.toString());
    }

    /**
     * 查最近地图要素
     */
    @Override
    public QueryResult findNearest(String mapName, Geometry geometry, double distance, QueryParameterSet queryParameterSet) {
        // Same URL and error flow as queryBySQL; the body carries distance, a FindNearest query
        // mode, the geometry and the query parameters.
        checkParameterNull(mapName, MAP_NAME_KEY);
        checkParameterNull(geometry, GEOMETRY_KEY);
        checkParameterNull(queryParameterSet, QUERY_PARAMETER_SET_KEY);

        StringBuilder urlBuffer = new StringBuilder(serviceRootUrl);
        urlBuffer.append(MAPS_PREFIX);
        urlBuffer.append(mapName);
        urlBuffer.append(QUERY_RESULTS_PATH);
        urlBuffer.append(".java");
        urlBuffer.append(QUERY_SEPARATOR);
        urlBuffer.append("returnContent");
        urlBuffer.append(RETURN_CONTENT_SUFFIX);
        Request request = new Request(org.restlet.data.Method.POST, urlBuffer.toString());
        QueryResult result;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("distance", distance);
            jsonObject.put(QUERY_MODE_KEY, QueryMode.FindNearest);
            jsonObject.put(GEOMETRY_KEY, jsonConverter.toFormatedObject(geometry));
            jsonObject.put(QUERY_PARAMETERS_KEY, jsonConverter.toFormatedObject(queryParameterSet));

        } catch (JSONException e) {
            LOGGER.warn(e.getMessage());
            return null;
        }

        request.setEntity(new JsonRepresentation(jsonObject));
        try {
            result = executeRequest(request, QueryResult.class);
        } catch (RestRequestException e) {
            handleExeption(e);
            return null;
        } finally {
            if (request != null) {
                request.release();
            }
        }
        return result;
    }

    @Override
    protected RestProviderSetting getRestProviderSetting() {
        // Supplies the base class with the stored setting; it is null until initMapProvider has
        // run.
        return mapProviderSetting;
    }

    /**
     * 实现DynamicProjectionable接口
     * <p>
     * 对于RestMapProvider，可以结合服务端返回信息，以JSONArray的值填充dynamicPrjCoordSysCache
     * </p>
     */
    @Override
    public List<PrjCoordSys> getDynamicPrjCoordsyses(String mapName) {
        // A cached list is returned when loading defaults stored one; otherwise a new one-element
        // list with the default coordinate system is built and not cached. On the first call the
        // default load may fill the cache, yet this call still returns the one-element list.
        if (dynamicPrjCoordSysCache.containsKey(mapName)) {
            return dynamicPrjCoordSysCache.get(mapName);
        }
        List<PrjCoordSys> list = new ArrayList<>();
        MapParameter defaultMapParameter = getDefaultMapParameter(mapName);
        PrjCoordSys prjCoordSys = defaultMapParameter.prjCoordSys;
        list.add(prjCoordSys);
        return list;
    }

    /**
     * 获取专题图要素信息集合
     */
    @Override
    public List<ChartFeatureInfoSpec> getChartFeatureInfoSpecs() {
        // Reads the specs from the first map the server lists; with no maps, get(0) on the empty
        // list throws IndexOutOfBoundsException.
        String atomLinkURL = serviceRootUrl;

        // 使用第一个地图的名称
        String mapName = getNames().get(0);
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(atomLinkURL);
        urlBuilder.append(MAPS_PATH);
        urlBuilder.append("/");
        urlBuilder.append(mapName);
        urlBuilder.append("/");
        urlBuilder.append("chartFeatureInfoSpecs");
        urlBuilder.append(".json");
        urlBuilder.append("?");

        // 建Request
        Request request = new Request(HTTP_GET, urlBuilder.toString());
        ChartFeatureInfoSpec[] chartFeatureInfoSpecs;
        List<ChartFeatureInfoSpec> results;
        try {
            // A null reply gives an empty list, while a request error goes to handleExeption and
            // null is returned if that call returns.
            chartFeatureInfoSpecs = executeRequest(request, ChartFeatureInfoSpec[].class, true);
            results = new ArrayList<>();
            if (chartFeatureInfoSpecs == null) {
                return results;
            }
            Collections.addAll(results, chartFeatureInfoSpecs);
        } catch (RestRequestException e) {
            handleExeption(e);
            return null;
        } finally {
            if (request != null) {
                request.release();
            }
        }
        return results;
    }

    /**
     * Fetches root/maps/<name>/layers.java as a list of Layer; errors are logged and give null,
     * which leaves prepareParameter's layers unset and getDefaultMapParameter without a result.
     */
    protected List<Layer> getLayers(String mapName) {
        StringBuilder urlBuffer = new StringBuilder(serviceRootUrl);
        urlBuffer.append(MAPS_PATH);
        urlBuffer.append('/');
        urlBuffer.append(mapName);
        urlBuffer.append(LAYERS_PATH);
        urlBuffer.append(".java");
        Request request = new Request(HTTP_GET, urlBuffer.toString());
        try {
            return executeRequestForList(request, Layer.class, CacheModel.WHENDISCONNECTED);
        } catch (RestRequestException e) {
            LOGGER.error(e.getMessage());
            return null;
        } finally {
            if (request != null) {
                request.release();
            }
        }
    }

    /**
     * Starting the builder with "?" makes appendParam add no separator before the first pair,
     * giving for example "?viewBounds=...&noLayers=true&transparent=false".
     */
    protected String createMapParamKVPPart(MapParameter mapParam, OutputFormat format, boolean transparent) {
        StringBuilder kvpPart = new StringBuilder(QUERY_SEPARATOR);
        appendKVPParams(kvpPart, mapParam, format, transparent);
        return kvpPart.toString();
    }

    /**
     * Only guards the initialized flag; it throws IllegalStateException when initMapProvider has
     * not completed.
     */
    private void getClient() {
        if (!initialized) {
            throw new IllegalStateException(RESOURCE_MANAGER.getMessage(RMPResource.NOT_INITED.toString()));
        }
    }

    /**
     * 校验与服务端通信的restServiceRootUrl的合法性
     */
    private void initMapProvider(RestMapProviderSetting setting) {
        // The setting is stored and the base class is initialised before validation, so a bad URL
        // still leaves mapProviderSetting set. initialized stays false in that case, and getClient will
        // throw.
        mapProviderSetting = setting;
        super.init(mapProviderSetting);
        String serviceRoot;
        // An empty or null URL stops initialization here, after the setting has already been
        // stored and the base class initialized.
        if (StringUtils.isEmpty(setting.restServiceRootURL)) {
            LOGGER.error(message.getMessage(RMPResource.INVALID_SERVICE_URL.toString(), setting.restServiceRootURL));
            return;
        }
        serviceRoot = setting.restServiceRootURL.trim();
        while (serviceRoot.endsWith("/")) {
            serviceRoot = serviceRoot.substring(0, serviceRoot.length() - 1);
        }
        // A URL made only of slashes, such as "///", is empty after stripping and is rejected like
        // an empty one.
        if (serviceRoot.length() == 0) {
            LOGGER.error(RESOURCE_MANAGER.getMessage(RMPResource.INVALID_SERVICE_URL.toString(),
                    setting.restServiceRootURL));
            return;
        }
        serviceRootUrl = serviceRoot;
        // Registers that MapParameter.layers decodes as a List of Layer, so decoded parameters
        // carry typed layers instead of generic JSON values.
        JsonConverter.FieldInfo fieldInfo = new JsonConverter.FieldInfo();
        fieldInfo.type = List.class;
        fieldInfo.elementTypes = new Class[] { Layer.class };
        jsonDecoder.addTypeRestrict(MapParameter.class, "layers", fieldInfo);
        initialized = true;
    }

    /**
     * 对地图资源返回的结果进行解码
     */
    private List<PrjCoordSys> encodeResourceRef(Request request) {
        // Re-runs the map request to read its raw JSON and decodes each string entry of the
        // dynamicPrjCoordSyses array; a missing key gives an empty list. Malformed JSON raises
        // ServiceRuntimeException, while request errors go to handleExeption and the entries
        // collected so far are returned.
        List<PrjCoordSys> dynamicPrjCoordSyses = new ArrayList<>();
        try {
            String jsonObjectText = executeRequestForText(request, CacheModel.WHENDISCONNECTED);
            JSONObject jsonObject = new JSONObject(jsonObjectText);
            if (jsonObject.has("dynamicPrjCoordSyses")) {
                String jsonArrayText = jsonObject.get("dynamicPrjCoordSyses").toString();
                JSONArray jsonArray = new JSONArray(jsonArrayText);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String prjCoordSysText = jsonArray.getString(i);
                    PrjCoordSys prjCoordSys = jsonDecoder.toObject(prjCoordSysText, PrjCoordSys.class);
                    dynamicPrjCoordSyses.add(prjCoordSys);
                }
            }
        } catch (JSONException e) {
            throw new ServiceRuntimeException(RESOURCE_MANAGER.getMessage(
                    RMPResource.DECODE_RESULT_EXCEPTION.toString(), request.getResourceRef().toString()), e);
        } catch (RestRequestException e) {
            handleExeption(e);
        }
        return dynamicPrjCoordSyses;
    }

    /**
     * 构造地图图片的请求地址
     */
    private String buildImageUrl(MapParameter mapParam, ImageOutputOption option) {
        // Produces root/maps/<encoded name>/image.<format>?...; for PNG that is image.png followed
        // by the query string, relying on normalizeOption having replaced a null format.
        StringBuilder urlBuilder = buildImageUrlBase(mapParam.name);
        String kvpPart = createMapParamKVPPart(mapParam, option.format, option.transparent);
        return urlBuilder.toString() + "." + option.format.toString().toLowerCase() + kvpPart;
    }

    /**
     * Posts the highlight targets to the tracking layer to get a temporary resource ID, requests
     * highlightImage.json with that ID and the view, then deletes the temporary resource. The
     * passed parameter is rectified in place.
     */
    private MapImage getHighlightImage(MapParameter mapParam) {
        MapParameter defaultMapParam = getDefaultMapParameter(mapParam.name);
        mapParam.rectify(defaultMapParam, mapParam.rectifyType);

        StringBuilder sb = buildMapUrl(mapParam.name, "highlightImage");
        sb.append(".json");
        StringBuilder trackingLayerUrl = buildMapUrl(mapParam.name, "trackingLayer");
        trackingLayerUrl.append(".json");
        String content = toJsonString(mapParam.trackingLayer.highlightTargets);
        Request trackingLayerRequest = new Request(Method.POST, trackingLayerUrl.toString(), new StringRepresentation(content));
        String jsonObjectText = null;
        try {
            // A request error goes to handleExeption and leaves the text null for the parse step
            // below.
            jsonObjectText = executeRequestForText(trackingLayerRequest);
        } catch (RestRequestException e) {
            handleExeption(e);
        } finally {
            if (trackingLayerRequest != null) {
                trackingLayerRequest.release();
            }
        }
        String newResourceID;
        try {
            JSONObject jsonObject = new JSONObject(jsonObjectText);
            // A reply whose succeed flag is false has its server errorMsg thrown as
            // IllegalArgumentException; parse failures are rethrown the same way.
            boolean bSuccedd = jsonObject.getBoolean("succeed");
            if (!bSuccedd) {
                String errorMsg = ((JSONObject) jsonObject.get("error")).getString("errorMsg");
                throw new IllegalArgumentException(errorMsg);
            }
            newResourceID = jsonObject.getString("newResourceID");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }

        sb.append("?&highlightTargetSetID=");
        sb.append(newResourceID);
        sb.append("&center=");
        // The center is formatted with %f in the root locale, which keeps six decimals, for
        // example {"x":12.500000 ,"y":3.000000}.
        sb.append(String.format(Locale.ROOT, "{\"x\":%f ,\"y\":%f}", mapParam.viewBounds.center().x,
                mapParam.viewBounds.center().y));
        sb.append("&scale=");
        sb.append(mapParam.scale);
        sb.append("&width=");
        sb.append(mapParam.viewer.getWidth());
        sb.append("&height=");
        sb.append(mapParam.viewer.getHeight());

        // The coordinate system is sent only for a positive EPSG code, as {"epsgCode":4326} for
        // example; otherwise the server's own system applies.
        if (mapParam.prjCoordSys.epsgCode > 0) {
            sb.append("&prjCoordSys=");
            sb.append(String.format("{\"epsgCode\":%d}", mapParam.prjCoordSys.epsgCode));
        }

        // The image is requested while the temporary tracking resource still exists; it is deleted
        // only afterwards.
        MapImage mapImage = requestMapImage(sb.toString(), mapParam);

        sb = buildMapUrl(mapParam.name, "trackingLayer");
        sb.append(String.format("/%s", newResourceID));
        sb.append("?_method=DELETE");
        Request request3 = new Request(Method.DELETE, sb.toString());

        // A failed delete is only logged, and the image from the previous step is still returned.
        try {
            jsonObjectText = executeRequestForText(request3);
        } catch (RestRequestException e) {
            LOGGER.error(e.getMessage());
        } finally {
            if (request3 != null) {
                request3.release();
            }
        }
        return mapImage;
    }

    /**
     * A decoded MapImage is returned when the server sends one; an empty body yields a MapImage
     * holding only the request URL and the given parameter, and a request error yields null.
     */
    private MapImage requestMapImage(String url, MapParameter mapParam) {
        MapImage mapImage = null;
        Request request = new Request(HTTP_GET, url);
        try {
            mapImage = executeRequest(request, MapImage.class, true);
            if (mapImage == null) {
                mapImage = new MapImage();
                mapImage.imageUrl = url;
                mapImage.mapParam = mapParam;
            }
        } catch (RestRequestException e) {
            LOGGER.error(e.getMessage());
        } finally {
            if (request != null) {
                request.release();
            }
        }
        return mapImage;
    }

    /**
     * Request errors are logged and give an empty array, so callers see no bytes rather than null
     * for a failed download.
     */
    private byte[] fetchImageBytes(String url) {
        Request getMapImageRequest = null;
        byte[] imageBytes = null;
        try {
            getMapImageRequest = new Request(org.restlet.data.Method.GET, url);
            imageBytes = executeRequestForByteArray(getMapImageRequest, true);
        } catch (RestRequestException e) {
            LOGGER.error(e.getMessage());
            return new byte[0];
        } finally {
            if (getMapImageRequest != null) {
                getMapImageRequest.release();
            }
        }
        return imageBytes;
    }

    /**
     * Rectangles are built by hand from their two corner points, and other objects go through
     * jsonConverter. A null object or blank text gives null, which appendKVPParams reads as
     * nothing to send; any exception is wrapped in ServiceRuntimeException.
     */
    private String toJsonString(Object obj) {
        if (obj == null) {
            return null;
        }

        String jsonString = null;
        try {
            Object current;
            if (obj instanceof Rectangle2D) {
                Rectangle2D rectangle2D = (Rectangle2D) obj;
                JSONObject currentJsonObject = new JSONObject();
                current = currentJsonObject;
                JSONObject leftBottom = (JSONObject) jsonConverter.toFormatedObject(rectangle2D.leftBottom);
                JSONObject rightTop = (JSONObject) jsonConverter.toFormatedObject(rectangle2D.rightTop);
                currentJsonObject.put("leftBottom", leftBottom);
                currentJsonObject.put("rightTop", rightTop);
            } else if (obj instanceof Rectangle) {
                Rectangle rectangle = (Rectangle) obj;
                JSONObject currentJsonObject = new JSONObject();
                current = currentJsonObject;
                JSONObject leftTop = (JSONObject) jsonConverter.toFormatedObject(rectangle.leftTop);
                JSONObject rightBottom = (JSONObject) jsonConverter.toFormatedObject(rectangle.rightBottom);
                currentJsonObject.put("leftTop", leftTop);
                currentJsonObject.put("rightBottom", rightBottom);
            } else {
                current = jsonConverter.toFormatedObject(obj);
            }
            jsonString = current.toString();
            if (jsonString == null || jsonString.trim().length() == 0) {
                jsonString = null;
            }
        } catch (Exception e) {
            throw new ServiceRuntimeException(RESOURCE_MANAGER.getMessage(RMPResource.ENCODE_EXCEPTION.toString(),
                    obj.toString()), e);
        }
        return jsonString;
    }

    /**
     * Builds the image query string; each parameter is added through appendParam.
     */
    private void appendKVPParams(StringBuilder builder, MapParameter mapParam, OutputFormat format,
            boolean transparent) {
        // Reads public fields reflectively but sends only the names listed below; any other public
        // field is never sent this way.
        Field[] definedFields = MapParameter.class.getFields();
        String[] needConstructFields = { "viewer", "customParams", "rectifyType", "clipRegion",
                "customEntireBounds", "colorMode", "cacheEnabled", "clipRegionEnabled",
                "customEntireBoundsEnabled", "angle", "antialias", "markerAngleFixed",
                "dynamicProjection", "maxVisibleTextSize", "maxVisibleVertex", "minVisibleTextSize",
                "overlapDisplayed", "paintBackground", "textAngleFixed", "textOrientationFixed" };

        MapParameter defaultMapParameter = getDefaultMapParameter(mapParam.name);
        List<String> necessaryFieldlist = Arrays.asList(needConstructFields);

        for (Field temp : definedFields) {
            String fieldName = temp.getName();
            if (necessaryFieldlist.contains(fieldName)) {

                Class<?> fieldClass = temp.getType();
                try {
                    Object currentValue = temp.get(mapParam);
                    Object defaultValue = temp.get(defaultMapParameter);

                    // A field equal to the map default is skipped to keep the URL short; for
                    // example an angle of 30.0 against a default of 0.0 is sent as angle=30.0.
                    if (currentValue != null && currentValue.equals(defaultValue)) {
                        continue;
                    }

                    String valueString;
                    // Primitive values use toString; object values go through toJsonString, and a
                    // null result, as for a null field, means the field is not sent.
                    if (fieldClass.isPrimitive()) {
                        valueString = currentValue.toString();
                    } else {
                        valueString = toJsonString(currentValue);
                        if (valueString == null) {
                            continue;
                        }
                    }
                    appendParam(builder, fieldName, valueString);
                } catch (IllegalArgumentException e) {
                    continue;
                } catch (IllegalAccessException e) {
                    continue;
                }
            }
        }

        String mapName = mapParam.name;
        if (defaultMapParameter == null) {
            throw new ServiceRuntimeException(RESOURCE_MANAGER.getMessage(RMPResource.MAP_NAME_NOT_EXIST.toString(),
                    mapName));
        }

        // The background style is sent only when it is set and differs from the map default.
        if (mapParam.backgroundStyle != null && !defaultMapParameter.backgroundStyle.equals(mapParam.backgroundStyle)) {
            appendParam(builder, "backgroundStyle", toJsonString(mapParam.backgroundStyle));
        }

        // With dynamic projection on, the coordinate system is always sent, even when it matches
        // the default.
        if (mapParam.dynamicProjection) {
            appendParam(builder, "prjCoordSys", toJsonString(mapParam.prjCoordSys));
        }

        // The rectify type decides how the view is described: view bounds, or center plus scale;
        // other types send neither.
        if (RectifyType.BYVIEWBOUNDS.equals(mapParam.rectifyType)) {
            appendParam(builder, "viewBounds", toJsonString(mapParam.viewBounds));
        } else if (RectifyType.BYCENTERANDMAPSCALE.equals(mapParam.rectifyType)) {
            appendParam(builder, "center", toJsonString(mapParam.center));
            appendParam(builder, "scale", toJsonString(mapParam.scale));
        }

        // layersID is sent only when the layer list differs from the default in size, order or
        // content.
        if (false == isSameLayers((ArrayList<Layer>) mapParam.layers, mapParam.name)) {
            appendParam(builder, "layersID", buildLayersIdParam(mapParam));
        }

        // BINARY and DEFAULT formats omit imageFormat, since the format already appears in the URL
        // extension.
        if (format != null && !format.equals(OutputFormat.BINARY) && !format.equals(OutputFormat.DEFAULT)) {
            appendParam(builder, "imageFormat", format.name());
        }
        // noLayers should always be true
        appendParam(builder, "noLayers", "true");
        appendParam(builder, "transparent", String.valueOf(transparent));
    }

    /**
     * Compares position by position with equals after checking sizes, so defaults [A,B] against a
     * request of [B,A] count as different. A null list raises ServiceRuntimeException, and a map
     * without defaults raises one as well.
     */
    private boolean isSameLayers(List<Layer> layerlist, String mapName) {
        if (layerlist == null) {
            throw new ServiceRuntimeException(RESOURCE_MANAGER.getMessage(RMPResource.LAYERSNULL.toString()));
        }

        MapParameter cachedMapParameter = defaultMapParameterCache.get(mapName);

        if (cachedMapParameter == null) {
            cachedMapParameter = getDefaultMapParameter(mapName);
            if (cachedMapParameter == null) {
                throw new ServiceRuntimeException(RESOURCE_MANAGER.getMessage(RMPResource.MAP_NOTEXIST.toString(),
                        "mapName"));
            }
        }

        List<Layer> cachedLayers = cachedMapParameter.layers;
        int layerSize = cachedLayers.size();

        boolean result = true;
        if (layerSize != layerlist.size())
            return false;

        for (int i = 0; i < cachedLayers.size(); i++) {
            Layer cachedLayer = cachedLayers.get(i);
            Layer currentLayer = layerlist.get(i);

            if (cachedLayer == null && currentLayer == null) {
                continue;
            }

            if (cachedLayer == null || currentLayer == null || !cachedLayer.equals(currentLayer)) {
                return false;
            }
        }
        return result;
    }

    /**
     * Encodes the requested layers as indexes into the default layers, each root written as
     * "index:" followed by its visible sublayer indexes. With root 0 showing sublayers 0 and 2 and
     * root 1 without sublayers, the result is "[0:0,2,1:]". Roots missing from the defaults are
     * skipped, and a null layer list gives an empty string without brackets.
     */
    private String buildLayersIdParam(MapParameter mapParam) {
        if (mapParam.layers == null) {
            return "";
        }
        MapParameter defaultMapParameter = getDefaultMapParameter(mapParam.name);
        StringBuilder layersID = new StringBuilder();
        for (Layer temp : mapParam.layers) {
            int rootLayerIndex = indexOfLayer(temp, defaultMapParameter.layers);
            if (rootLayerIndex < 0) {
                continue;
            }

            if (layersID.length() != 0) {
                layersID.append(",");
            }
            layersID.append(rootLayerIndex);
            layersID.append(":");

            if (temp.subLayers == null) {
                continue;
            }

            StringBuilder subLayersID = new StringBuilder();
            for (int n = 0; n < temp.subLayers.size(); n++) {
                // Hidden sublayers are left out; roots are listed whatever their own visibility.
                if (!temp.subLayers.get(n).visible) {
                    continue;
                }
                int subLayerIndex = indexOfLayerInCollection(temp.subLayers.get(n),
                        defaultMapParameter.layers.get(rootLayerIndex).subLayers);

                if (subLayerIndex < 0) {
                    continue;
                }
                if (subLayersID.length() != 0) {
                    subLayersID.append(",");
                }
                subLayersID.append(subLayerIndex);
            }
            layersID.append(subLayersID.toString());
        }
        return "[" + layersID.toString() + "]";
    }

    /**
     * Returns the index of the first default layer with the same name, or -1 when there is no
     * match or either argument is null.
     */
    private int indexOfLayer(Layer layer, List<Layer> layers) {
        if (layer == null || layers == null) {
            return -1;
        }
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).name.equals(layer.name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches by name first; for two UGCLayers it copies the candidate under the requested name
     * and compares with equals. A match renames the requested layer to the collection's name, so
     * the caller's layer object is changed.
     */
    private int indexOfLayerInCollection(Layer layer, LayerCollection layerCollection) {
        if (layer == null || layerCollection == null) {
            return -1;
        }
        for (int i = 0; i < layerCollection.size(); i++) {
            if (layerCollection.get(i).name.equals(layer.name)) {
                return i;
            }
            if (layer instanceof UGCLayer && layerCollection.get(i) instanceof UGCLayer) {
                UGCLayer newLayer = new UGCLayer((UGCLayer) layerCollection.get(i));
                newLayer.name = layer.name;
                if (newLayer.equals(layer)) {
                    layer.name = layerCollection.get(i).name;
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Adds "?" to an empty builder, nothing after a trailing "?", and "&" otherwise; "?" plus
     * noLayers=true gives "?noLayers=true", and adding transparent=false then gives
     * "?noLayers=true&transparent=false". Names and values are form-encoded, so spaces become "+".
     */
    private StringBuilder appendParam(StringBuilder builder, String name, String value) {
        if (builder.length() == 0) {
            builder.append('?');
        } else {
            if (builder.charAt(builder.length() - 1) != '?') {
                builder.append('&');
            }
        }

        try {
            builder.append(URLEncoder.encode(name, ENCODING));
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 always supported, but just in case, we return an
            // unencoded
            // string instead
            builder.append(name);
        }
        builder.append('=');
        try {
            builder.append(URLEncoder.encode(value, ENCODING));
        } catch (UnsupportedEncodingException ex) {
            builder.append(value); // unencoded string again
        }
        return builder;
    }

    private StringBuilder buildImageUrlBase(String mapName) {
        return buildMapUrl(mapName, "image");
    }

    /**
     * Returns root/maps/<encoded name>/<segment>; "World Map" becomes "World+Map". If UTF-8 were
     * unavailable, the raw name would be used after the warning.
     */
    private StringBuilder buildMapUrl(String mapName, String urlSegment) {
        try {
            /*
             * 如果mapName包含"?","#","/"等特殊字符，那么需要将其进行Encode转码
             */
            mapName = URLEncoder.encode(mapName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            LOGGER.warn("encoding utf-8 is not supported");
        }
        StringBuilder urlBuilder = new StringBuilder(serviceRootUrl);
        urlBuilder.append(MAPS_PATH);
        urlBuilder.append('/');
        urlBuilder.append(mapName);
        urlBuilder.append('/');
        urlBuilder.append(urlSegment);
        return urlBuilder;
    }

    /**
     * Works on a copy so the caller's option is unchanged; a null option throws
     * IllegalArgumentException. A null background becomes white and a null or DEFAULT format
     * becomes PNG.
     */
    private ImageOutputOption normalizeOption(ImageOutputOption originalOption) {
        if (originalOption == null) {
            throw new IllegalArgumentException(RESOURCE_MANAGER.getMessage(RMPResource.NULL_MAPPARAMETER.toString()));
        }
        ImageOutputOption outputOption = new ImageOutputOption(originalOption);
        if (outputOption.backColor == null) {
            // default white background if not set
            outputOption.backColor = new Color(255, 255, 255);
        }
        if (originalOption.format == null || OutputFormat.DEFAULT.equals(originalOption.format)) {
            outputOption.format = OutputFormat.PNG;
        }
        return outputOption;
    }

    /**
     * 获取MapParameter对象，保障输入地图参数非空
     */
    private MapParameter prepareParameter(MapParameter mapParam) {
        // Rejects a null parameter, an unknown map name or a missing or invalid viewer with
        // IllegalArgumentException. Missing layers are fetched and set on the argument itself
        // before a new MapParameter is returned.
        if (mapParam == null) {
            throw new IllegalArgumentException(RESOURCE_MANAGER.getMessage(RMPResource.NULL_MAPPARAMETER.toString()));
        }
        if (!getNames().contains(mapParam.name)) {
            throw new IllegalArgumentException(RESOURCE_MANAGER.getMessage(
                    RMPResource.MAP_NAME_NOT_EXIST.toString(), mapParam.name));
        }
        if (mapParam.viewer == null || !mapParam.viewer.isValid()) {
            throw new IllegalArgumentException(RESOURCE_MANAGER.getMessage(RMPResource.MAP_NAME_NOT_EXIST.toString(),
                    mapParam.name));
        }
        if (null == mapParam.layers) {
            mapParam.layers = getLayers(mapParam.name);
        }
        return new MapParameter(mapParam);
    }

    /**
     * Decodes an Overview from the given URL; request errors are logged and give null.
     */
    private Overview requestOverview(String url) {
        Request request = new Request(HTTP_GET, url);
        try {
            return executeRequest(request, Overview.class, true);
        } catch (RestRequestException e) {
            LOGGER.error(e.getMessage());
            return null;

        } finally {
            if (request != null) {
                request.release();
            }
        }
    }

    private StringBuilder buildOverviewUrl(String mapName) {
        StringBuilder urlBuilder = new StringBuilder(serviceRootUrl);
        urlBuilder.append(MAPS_PATH).append('/').append(mapName).append('/').append("overview");
        return urlBuilder;
    }

    /**
     * 获取服务端的地图名称列表
     */
    private List<String> getToken() {
        // Lists root/maps.json and collects the child resource names in server order. A null list
        // or a URISyntaxException wrapped in IllegalArgumentException gives an empty list; request
        // errors are logged and also leave it empty, and other IllegalArgumentExceptions are
        // rethrown.
        List<String> mapNames = new ArrayList<>();
        StringBuilder mapUrl = new StringBuilder(serviceRootUrl);
        mapUrl.append(MAPS_PATH).append(".json");
        Request request = new Request(HTTP_GET, mapUrl.toString());
        try {
            List<ChildResourceInfo> mapInfoList = executeRequestForList(request, ChildResourceInfo.class,
                    CacheModel.WHENDISCONNECTED);
            if (mapInfoList == null) {
                return mapNames;
            }
            for (ChildResourceInfo temp : mapInfoList) {
                mapNames.add(temp.name);
            }
        } catch (RestRequestException e) {
            LOGGER.error(e.getMessage());
        } catch (IllegalArgumentException ex) {
            if (ex.getCause() instanceof URISyntaxException) {
                return mapNames;
            }
            throw ex;
        } finally {
            if (request != null) {
                request.release();
            }
        }
        return mapNames;
    }

    /**
     * Joins the output site, with a slash added if missing, to the relative path after backslashes
     * are turned into slashes, so "resources\\World\\x.png" becomes "resources/World/x.png" before
     * encoding.
     */
    private String toOutputUrl(String path) {
        String outputSite = mapProviderSetting.getOutputSite();
        if (!outputSite.endsWith("/")) {
            outputSite += "/";
        }
        return outputSite + Tool.encodeURLWithUTF8(path.replaceAll("\\\\", "/"));
    }

    /**
     * Builds resources/<map>/<TYPE>/_<hash>.<format>, preferring resourceParam.mapName when it is
     * not blank. The hash adds the style hash to the hash of ",width,height", for example ",16,16"
     * for a 16 by 16 symbol; the int sum may wrap or turn negative, as in _-123.png, and two
     * inputs with equal sums share one file.
     */
    private String buildResourceFileName(String mapName, ResourceParameter resourceParam) {
        final Style style = resourceParam.style;
        final int width = resourceParam.width;
        final int height = resourceParam.height;
        final ResourceType type = resourceParam.type;
        final String format = resourceParam.outputOption.format.name();

        StringBuilder filePathBuilder = new StringBuilder();
        filePathBuilder.append(RESOURCES_DIR);
        filePathBuilder.append(File.separator);
        if (StringUtils.isNotBlank(resourceParam.mapName)) {
            filePathBuilder.append(resourceParam.mapName);
        } else {
            filePathBuilder.append(mapName);
        }
        filePathBuilder.append(File.separator);
        filePathBuilder.append(type.name());
        filePathBuilder.append(File.separator);

        String fileName = "," + width + "," + height;
        int hashCodeIndex = style.hashCode() + fileName.hashCode();
        filePathBuilder.append("_");
        filePathBuilder.append(hashCodeIndex);
        filePathBuilder.append(".");
        filePathBuilder.append(format.toLowerCase());
        return filePathBuilder.toString();
    }

    /**
     * 根据地图名称和资源获取到资源图片地址
     * 
     */
    private String fetchResourceImageUrl(String mapName, ResourceParameter resourceParam) {
        // Requests root/maps/<map>/symbol.json with the resource type, JSON style, picture size
        // and transparency, and returns the server's resourceImageUrl. A reply containing a
        // success key has its errorMsg thrown as IllegalArgumentException; request errors go to
        // handleExeption and give null if that call returns.
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(serviceRootUrl);
        urlBuilder.append(MAPS_PREFIX);
        urlBuilder.append(mapName);
        urlBuilder.append("/symbol.json?");
        urlBuilder.append("resourceType=");
        urlBuilder.append(urlEncodeUtf8(resourceParam.type.toString()));

        Representation representation = JSON_ENCODER.toRepresentation(MediaType.APPLICATION_JSON, resourceParam.style);
        try {
            urlBuilder.append("&style=");
            // If reading the encoded style fails, the warning is logged and the style parameter is
            // left empty.
            urlBuilder.append(urlEncodeUtf8(representation.getText()));
        } catch (IOException e) {
            LOGGER.warn(RESOURCE_MANAGER.getMessage("RestMapProvider.IOException"), e);
        }

        urlBuilder.append("&picWidth=").append(resourceParam.width);
        urlBuilder.append("&&picHeight=").append(resourceParam.height);
        urlBuilder.append("&transparent=").append(resourceParam.outputOption.transparent);
        Request request = new Request(HTTP_GET, urlBuilder.toString());
        String jsonObjectText = null;
        try {
            jsonObjectText = executeRequestForText(request);
            JSONObject jsonObject = new JSONObject(jsonObjectText);
            if (jsonObject.has("success")) {
                String errorMsg = ((JSONObject) jsonObject.get("error")).getString("errorMsg");
                throw new IllegalArgumentException(errorMsg);
            }
            return jsonObject.getString("resourceImageUrl");
        } catch (RestRequestException e) {
            handleExeption(e);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } finally {
            if (request != null) {
                request.release();
            }
        }
        return null;
    }

    /**
     * Form-encodes a value as UTF-8 for query strings, returning the input unchanged if the
     * charset were unavailable.
     */
    private String urlEncodeUtf8(String string) {
        try {
            return URLEncoder.encode(string, "utf-8");
        } catch (UnsupportedEncodingException e) {
            LOGGER.warn("encoding utf-8 is not supported");
        }
        return string;
    }

    /**
     * 测量距离/面积
     * 
     */
    private MeasureResult measure(String mapName, Point2D[] pointArray, MeasureParameter measureParam,
            String type) {
        // Sends a GET to root/maps/<map>/<type>.json with point2Ds and unit; mapName and
        // measureParam must be non-null, and request errors go to handleExeption with null
        // returned.
        checkParameterNull(mapName, MAP_NAME_KEY);
        if (measureParam == null) {
            throw new IllegalArgumentException(
                    RESOURCE_MANAGER.getMessage(RMPResource.PARAM_NULL, "measureParam"));
        }
        // Without points, the point2Ds parameter is sent empty. The encoded points are passed
        // through toJsonString and URL-encoded, since their quotes are not allowed in a URI.
        String point2Ds = "";
        if (pointArray != null && pointArray.length > 0) {
            Representation entity = JSON_ENCODER.toRepresentation(MediaType.APPLICATION_JSON, pointArray);
            try {
                point2Ds = urlEncodeUtf8(toJsonString(entity.getText()));
            } catch (IOException e) {
                LOGGER.error(e.getMessage());
            }
        }

        StringBuilder urlBuffer = new StringBuilder(serviceRootUrl);
        urlBuffer.append(MAPS_PREFIX);
        urlBuffer.append(mapName);
        urlBuffer.append("/");
        urlBuffer.append(type);
        urlBuffer.append(".json");
        urlBuffer.append(QUERY_SEPARATOR);
        urlBuffer.append("point2Ds=");
        urlBuffer.append(point2Ds);
        urlBuffer.append("&unit=");
        // The unit is appended through its string form without URL encoding.
        urlBuffer.append(measureParam.unit);
        Request request;
        request = new Request(org.restlet.data.Method.GET, urlBuffer.toString());

        MeasureResult result;
        try {
            result = executeRequest(request, MeasureResult.class);
        } catch (RestRequestException e) {
            handleExeption(e);
            return null;
        } finally {
            if (request != null) {
                request.release();
            }
        }
        return result;
    }

    /**
     * 根据几何对象进行查询
     * 
     */
    private QueryResult queryWithGeometry(String mapName, Geometry geometry, SpatialQueryMode spatialQueryMode,
            double distance, QueryParameterSet queryParameterSet) {
        // Shared by queryByDistance and queryByGeometry: a non-null spatial mode sends a
        // SpatialQuery with that mode, otherwise a DistanceQuery with the distance. The URL and
        // the handling of error code 1001 match queryByBounds.
        checkParameterNull(mapName, MAP_NAME_KEY);
        checkParameterNull(geometry, GEOMETRY_KEY);
        checkParameterNull(queryParameterSet, QUERY_PARAMETER_SET_KEY);
        StringBuilder urlBuffer = new StringBuilder(serviceRootUrl);
        urlBuffer.append(MAPS_PREFIX);
        urlBuffer.append(mapName);
        urlBuffer.append(QUERY_RESULTS_PATH);
        urlBuffer.append(".java");
        urlBuffer.append(QUERY_SEPARATOR);
        urlBuffer.append("returnContent");
        urlBuffer.append(RETURN_CONTENT_SUFFIX);
        Request request = new Request(Method.POST, urlBuffer.toString());
        QueryResult result;
        JSONObject jsonObject = new JSONObject();
        try {
            if (spatialQueryMode != null) {
                jsonObject.put("spatialQueryMode", spatialQueryMode);
                jsonObject.put(QUERY_MODE_KEY, QueryMode.SpatialQuery);
            } else {
                jsonObject.put("distance", distance);
                jsonObject.put(QUERY_MODE_KEY, QueryMode.DistanceQuery);
            }
            jsonObject.put(QUERY_PARAMETERS_KEY, jsonConverter.toFormatedObject(queryParameterSet));
            jsonObject.put(GEOMETRY_KEY, jsonConverter.toFormatedObject(geometry));
        } catch (JSONException e) {
            LOGGER.error(e.getMessage());
            return null;
        }

        request.setEntity(new JsonRepresentation(jsonObject));

        try {
            result = executeRequest(request, QueryResult.class);
        } catch (RestRequestException e) {
            if (e.code == 1001) {
                LOGGER.error(e.getMessage());
                return null;
            } else {
                handleExeption(e);
                return null;
            }
        } finally {
            if (request != null) {
                request.release();
            }
        }
        return result;
    }

    /**
     * 获取缓存影像的MapImage对象
     */
    private MapImage getCachedImage(MapParameter param, ImageOutputOption option) {
        // Looks for a file named from the parameter and option by ImageCacheHelperImpl; a hit is
        // returned in the requested form, and a miss gives null so viewEntire renders a new image.
        ImageCacheHelper imageCacheHelper = new ImageCacheHelperImpl(this.mapProviderSetting.getOutputPath(),
                this.mapProviderSetting.getOutputSite());
        File file = new File(imageCacheHelper.getImageFileName(param, option));
        if (file.exists()) {
            MapImage mapImage = new MapImage();
            mapImage.mapParam = param;
            // A null returnType is treated as URL. BUFFEREDIMAGE is decoded from the cached file.
            ReturnType forecastReturnType = ReturnType.URL;
            if (param.returnType != null) {
                forecastReturnType = param.returnType;
            }
            if (ReturnType.URL.equals(forecastReturnType)) {
                mapImage.imageUrl = imageCacheHelper.pathToUrl(file.getPath());
            }

            if (ReturnType.BINARY.equals(forecastReturnType)) {
                try {
                    // A read error is only logged, and the MapImage is still returned without
                    // data.
                    mapImage.imageData = FileUtils.readFileToByteArray(file);
                } catch (IOException e) {
                    LOGGER.error(e.getMessage());
                }
            }
            if (ReturnType.BUFFEREDIMAGE.equals(forecastReturnType)) {
                try {
                    mapImage.image = TileTool.getBufferedImageFromBytes(FileUtils.readFileToByteArray(file));
                } catch (IOException e) {
                    LOGGER.error(e.getMessage());
                }
            }
            return mapImage;
        }
        return null;
    }

    @Override
    public QueryResult queryChart(String mapName, String[] layerNames, ChartQueryParameterSet parameters) {
        return null;
    }

    @Override
    public QueryResult queryChart(String mapName, String[] layerNames, ChartQueryParameterSet parameters, Rectangle2D bounds) {
        return null;
    }

    @Override
    public boolean support(String name, MapCapability capability) {
        return true;
    }

}
