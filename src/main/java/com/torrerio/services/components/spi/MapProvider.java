/*
 * Contract of a map service provider for the maps it names: reading and setting map parameters,
 * rendering images and overviews, clearing cache, resolving resource URLs, measuring distance and
 * area, and several kinds of feature query. Most calls take the map name first; MapNameSelector
 * picks a provider by its getNames list, and support reports whether a given MapCapability is
 * offered for a map.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.SpatialQueryMode;

import java.util.List;

/**
 * 地图服务提供者：出图、量算、查询与地图状态。
 */
public interface MapProvider {

    /**
     * 提供的地图名称。
     */
    List<String> getNames();

    MapParameter getMapParameter(String mapName);

    MapParameter getDefaultMapParameter(String mapName);

    /**
     * Takes no map name, so the map is identified from inside the parameter; the answer is again a
     * MapParameter.
     */
    MapParameter setDefaultMapParameter(MapParameter mapParameter);

    void clearCache(String mapName, Rectangle2D bounds);

    /**
     * As with getOverview, the map is identified by mapParam alone.
     */
    MapImage getMapImage(MapParameter mapParam, ImageOutputOption outputOption);

    /**
     * 全幅显示；mapName 为 null 时用 mapParam 中的地图名。
     */
    MapImage viewEntire(String mapName, MapParameter mapParam, ImageOutputOption outputOption);

    Overview getOverview(MapParameter mapParam, ImageOutputOption outputOption);

    /**
     * 地图资源（如符号图片）的 URL。
     */
    String getResource(String mapName, ResourceParameter resourceParam);

    MeasureResult measureDistance(String mapName, Point2D[] points, MeasureParameter measureParam);

    MeasureResult measureArea(String mapName, Point2D[] points, MeasureParameter measureParam);

    /**
     * queryByDistance and findNearest take the same argument list of geometry, distance and query
     * set.
     */
    QueryResult queryByDistance(String mapName, Geometry geometry, double distance,
            QueryParameterSet queryParameterSet);

    /**
     * mode selects the spatial relation tested between the geometry and the features.
     */
    QueryResult queryByGeometry(String mapName, Geometry geometry, SpatialQueryMode mode,
            QueryParameterSet queryParameterSet);

    QueryResult queryByBounds(String mapName, Rectangle2D bounds, QueryParameterSet queryParameterSet);

    QueryResult queryBySQL(String mapName, QueryParameterSet queryParameterSet);

    QueryResult findNearest(String mapName, Geometry geometry, double distance, QueryParameterSet queryParameterSet);

    /**
     * 是否对该地图提供某项能力。
     */
    boolean support(String mapName, MapCapability capability);
}
