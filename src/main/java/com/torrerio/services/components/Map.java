package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.ChartFeatureInfoSpec;
import com.torrerio.services.components.commontypes.ChartQueryParameterSet;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.KeywordsQueryParameterSet;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.UTFGridParameter;
import com.torrerio.services.components.commontypes.UTFGridResult;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;

import java.util.List;

/**
 * 地图组件：出图、浏览、量算、查询、UTFGrid 与矢量瓦片。
 */
public interface Map {

    List<String> getMapNames();

    MapParameter getMapParameter(String mapName) throws MapException;

    MapParameter getDefaultMapParameter(String mapName) throws MapException;

    MapParameter setDefaultMapParameter(MapParameter mapParameter) throws MapException;

    MapImage getMapImage(MapParameter mapParameter, ImageOutputOption outputOption) throws MapException;

    MapImage pan(double dx, double dy, MapParameter mapParameter, ImageOutputOption outputOption)
            throws MapException;

    MapImage viewByBounds(Rectangle2D viewBounds, MapParameter mapParameter, ImageOutputOption outputOption)
            throws MapException;

    MapImage viewByScale(Point2D center, double scale, MapParameter mapParameter, ImageOutputOption outputOption)
            throws MapException;

    MapImage zoom(Point2D center, double zoomRatio, MapParameter mapParameter, ImageOutputOption outputOption)
            throws MapException;

    MapImage viewEntire(MapParameter mapParameter, ImageOutputOption outputOption) throws MapException;

    MapImage viewEntire(String mapName, MapParameter mapParameter, ImageOutputOption outputOption)
            throws MapException;

    MapImage getTrackingLayerImage(MapParameter mapParameter, ImageOutputOption outputOption) throws MapException;

    Overview getOverview(MapParameter mapParameter, ImageOutputOption outputOption) throws MapException;

    String getResource(ResourceParameter resourceParameter) throws MapException;

    void clearCache(Rectangle2D bounds) throws MapException;

    void clearCache(Rectangle2D bounds, MapParameter mapParameter, ImageOutputOption outputOption)
            throws MapException;

    MeasureResult measureDistance(String mapName, Point2D[] points, MeasureParameter measureParameter)
            throws MapException;

    MeasureResult measureArea(String mapName, Point2D[] points, MeasureParameter measureParameter)
            throws MapException;

    QueryResult queryByDistance(String mapName, Geometry geometry, double distance,
            QueryParameterSet queryParameterSet) throws MapException;

    QueryResult queryByGeometry(String mapName, Geometry geometry, SpatialQueryMode mode,
            QueryParameterSet queryParameterSet) throws MapException;

    QueryResult queryBySQL(String mapName, QueryParameterSet queryParameterSet) throws MapException;

    QueryResult queryByBounds(String mapName, Rectangle2D bounds, QueryParameterSet queryParameterSet)
            throws MapException;

    QueryResult queryByKeywords(String mapName, KeywordsQueryParameterSet queryParameterSet) throws MapException;

    QueryResult findNearest(Geometry geometry, double distance, QueryParameterSet queryParameterSet, String mapName)
            throws MapException;

    List<PrjCoordSys> getDynamicPrjCoordsyses(String mapName) throws MapException;

    List<ChartFeatureInfoSpec> getChartFeatureInfoSpecs(String mapName) throws MapException;

    QueryResult queryChart(String mapName, String[] layerNames, ChartQueryParameterSet parameters)
            throws MapException;

    QueryResult queryChart(String mapName, String[] layerNames, ChartQueryParameterSet parameters,
            Rectangle2D bounds) throws MapException;

    UTFGridResult getUTFGrid(UTFGridParameter parameter) throws MapException;

    VectorTileData getVectorTile(VectorTileParameter parameter) throws MapException;

    /**
     * 地图是否支持某项能力。
     */
    boolean support(String mapName, MapCapability capability);
}
