/*
 * Marine chart operations a provider may offer: listing chart feature info specs and running chart
 * queries over named layers of a map, with an overload that also takes bounds.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.ChartFeatureInfoSpec;
import com.torrerio.services.components.commontypes.ChartQueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.List;

/**
 * 提供海图查询的地图服务提供者。
 */
public interface ChartMapProvider {

    List<ChartFeatureInfoSpec> getChartFeatureInfoSpecs();

    QueryResult queryChart(String mapName, String[] layerNames, ChartQueryParameterSet parameters);

    QueryResult queryChart(String mapName, String[] layerNames, ChartQueryParameterSet parameters, Rectangle2D bounds);
}
