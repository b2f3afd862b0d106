/*
 * Builds one vector tile for a view rectangle by querying the map provider for the visible layers
 * and turning each feature's geometry, clipped to a buffered view, into pixel or map coordinates.
 * A provider that implements TiledVectorProvider builds the tile itself. Otherwise collectLayers
 * groups visible layers by expandPixels, and queryLayers sends one bounded query per group and
 * asks again for layers missed when the row cap is reached. appendRecordSets converts the results
 * through convertRecordset, convertFeature and clipGeometry. generate then orders the record sets
 * by layer name, and any query that returns null makes the whole tile null.
 */
package com.torrerio.services.components.vectortile;

import com.torrerio.services.components.commontypes.CoordinateType;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.VectorFeature;
import com.torrerio.services.components.commontypes.VectorGeometry;
import com.torrerio.services.components.commontypes.VectorRecordSet;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.components.spi.TiledVectorProvider;
import com.torrerio.services.util.GeometryClipper;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class VectorTileGenerator {
    private static final String NAME_KEY = "name";

    /**
     * Row cap asked for in each query; a result that reaches it is treated as possibly cut short
     * in queryLayers.
     */
    private static final int MAX_QUERY_COUNT = 10000;

    /**
     * Tolerance for treating a scale bound as zero in isLayerVisible.
     */
    private static final double EPSILON = 1.0E-20;

    private VectorTileParameter parameter;
    private MapProvider mapProvider;
    private double mapUnitsPerPixel;
    private Point2D origin;
    private VectorGeometryConverter converter;
    private CoordinateType coordinateType = CoordinateType.Pixel;

    public VectorTileGenerator(VectorTileParameter parameter, MapProvider mapProvider) {
        this.parameter = parameter;
        this.mapProvider = mapProvider;
        // View width over viewer width: a view 1000 units wide drawn 256 pixels wide gives 3.90625
        // map units per pixel, which the converter uses as its resolution.
        this.mapUnitsPerPixel = parameter.viewBounds.width() / parameter.viewer.getWidth();

        //当前跟左上角对齐，为了正确计算压缩，支持的容限
        this.origin = new Point2D(parameter.viewBounds.getLeft(), parameter.viewBounds.getTop());
        this.converter = new VectorGeometryConverter(mapUnitsPerPixel, this.origin, this.parameter.compressTolerance);
        // Replaces the Pixel default and decides in clipGeometry between pixel and map output.
        this.coordinateType = parameter.coordinateType;
    }

    public VectorTileData generate() {
        // Such a provider returns the tile directly and none of the querying below runs.
        if (this.mapProvider instanceof TiledVectorProvider) {
            TiledVectorProvider vectorProvider = (TiledVectorProvider)this.mapProvider;
            return vectorProvider.getVectorTile(parameter);
        }

        Map<Integer, List<VectorTileLayer>> layerMap = new HashMap<>();
        List<String> realLayerNames = new ArrayList<>();
        collectLayers(layerMap, realLayerNames);
        List<VectorRecordSet> vectorRecordSets = queryLayers(layerMap);
        // Null means some provider query returned null; the whole tile is then null rather than
        // partial.
        if (vectorRecordSets == null) {
            return null;
        }

        List<VectorRecordSet> tileRecordsets = new ArrayList<>();
        // realLayerNames is in reverse request order, so record sets come out in that order; a
        // layer with no features gets no entry.
        for (String layerName : realLayerNames) {
            VectorRecordSet recordset = findRecordSet(layerName, vectorRecordSets);
            if (recordset == null) {
                continue;
            }

            tileRecordsets.add(recordset);
        }

        VectorTileData vectorTile = new VectorTileData();
        vectorTile.recordsets = tileRecordsets.toArray(new VectorRecordSet[tileRecordsets.size()]);

        return vectorTile;
    }

    /**
     * Returns the first record set with the name; since appendRecordSets inserts at the front,
     * that is the one added last when a layer has several.
     */
    private VectorRecordSet findRecordSet(String layerName, List<VectorRecordSet> recordsets) {
        for (VectorRecordSet recordset : recordsets) {
            if (layerName.equals(recordset.layerName)) {
                return recordset;
            }
        }

        return null;
    }

    /**
     * 获取查询参数，这里以 Tile 请求的 Layers 作为缺省的数据子集查询依据
     */
    private void collectLayers(Map<Integer, List<VectorTileLayer>> layerMap, List<String> realLayerNames) {
        // Hidden layers are skipped; each visible layer joins the group for its expandPixels so
        // layers with the same buffer share one query, and its name goes to the front, reversing
        // the request order.
        for (VectorTileLayer tileLayer : this.parameter.layers) {
            if (!isLayerVisible(tileLayer)) {
                continue;
            }

            if (!layerMap.containsKey(tileLayer.expandPixels)) {
                layerMap.put(tileLayer.expandPixels, new ArrayList<VectorTileLayer>());
            }

            layerMap.get(tileLayer.expandPixels).add(tileLayer);
            realLayerNames.add(0, tileLayer.name);
        }
    }

    private List<VectorRecordSet> queryLayers(Map<Integer, List<VectorTileLayer>> layerMap) {
        List<VectorRecordSet> vectorRecordSets = new ArrayList<>();
        // One query per expandPixels group; groups come from a HashMap and so run in no fixed
        // order.
        for (Map.Entry<Integer, List<VectorTileLayer>> inner : layerMap.entrySet()) {
            int expandPixels = inner.getKey();
            List<VectorTileLayer> layers = inner.getValue();
            QueryParameter[] layerParameters = new QueryParameter[layers.size()];
            for (int i = 0; i < layers.size(); i++) {
                QueryParameter queryByBoundsParam = new QueryParameter();
                VectorTileLayer vectorTileInnerLayer = layers.get(i);
                queryByBoundsParam.name = vectorTileInnerLayer.name;
                queryByBoundsParam.fields = vectorTileInnerLayer.fields;
                layerParameters[i] = queryByBoundsParam;
            }

            // Turns the pixel buffer into map units: 8 pixels on a 1000-unit view drawn 256 pixels
            // wide adds 31.25 units on each side.
            double expand = expandPixels * this.parameter.viewBounds.width() / this.parameter.viewer.getWidth();
            Rectangle2D queryBounds = new Rectangle2D(
                this.parameter.viewBounds.getLeft() - expand,
                this.parameter.viewBounds.getBottom() - expand,
                this.parameter.viewBounds.getRight() + expand,
                this.parameter.viewBounds.getTop() + expand);

            // Pixel-space box matching the buffered query bounds, passed on with them to the
            // record-set conversion.
            Rectangle impliedBounds = new Rectangle(-expandPixels, -expandPixels,
                this.parameter.viewer.getWidth() + expandPixels,
                this.parameter.viewer.getWidth() + expandPixels);

            QueryParameterSet queryParameterSet = new QueryParameterSet();
            // Attributes are fetched only when the tile asks for them, matching convertFeature,
            // which fills attributes only under the same flag.
            if (this.parameter.returnAttributes) {
                queryParameterSet.queryOption = QueryOption.ATTRIBUTEANDGEOMETRY;
            } else {
                queryParameterSet.queryOption = QueryOption.GEOMETRY;
            }

            queryParameterSet.expectCount = MAX_QUERY_COUNT;
            queryParameterSet.queryParams = layerParameters;
            queryParameterSet.ignoreTotalCount = true;
            QueryResult queryResult = this.mapProvider.queryByBounds(this.parameter.name, queryBounds, queryParameterSet);
            // One failed query aborts the whole tile.
            if (queryResult == null) {
                return null;
            }

            appendRecordSets(vectorRecordSets, queryResult, queryBounds, impliedBounds);

            // A result at the row cap may be truncated, so layers that got no features yet are queried
            // again on their own; the loop stops once every layer has returned something or a
            // query brings no further layer any features.
            List<String> filledLayers = new ArrayList<>();
            while (queryResult.totalCount >= MAX_QUERY_COUNT) {
                int filledCount = filledLayers.size();
                for (Recordset recordset : queryResult.recordsets) {
                    if (recordset.features.length > 0 && !filledLayers.contains(recordset.datasetName)) {
                        filledLayers.add(recordset.datasetName);
                    }
                }

                if (filledLayers.size() == filledCount) {
                    break;
                }

                // Only layers still without features are asked again, reusing the same parameter
                // set so bounds, option and row cap stay the same.
                List<QueryParameter> queryParameters = new ArrayList<>();
                for (VectorTileLayer layer : layers) {
                    if (!filledLayers.contains(layer.name)) {
                        QueryParameter queryByBoundsParam = new QueryParameter();
                        queryByBoundsParam.name = layer.name;
                        queryByBoundsParam.fields = layer.fields;
                        queryParameters.add(queryByBoundsParam);
                    }
                }

                // Every layer in the group already has features, so nothing is left to ask for.
                if (queryParameters.size() <= 0) {
                    break;
                }

                queryParameterSet.queryParams = queryParameters.toArray(new QueryParameter[queryParameters.size()]);
                queryResult = this.mapProvider.queryByBounds(this.parameter.name, queryBounds, queryParameterSet);
                if (queryResult == null) {
                    return null;
                }

                appendRecordSets(vectorRecordSets, queryResult, queryBounds, impliedBounds);
            }
        }

        return vectorRecordSets;
    }

    private void appendRecordSets(
        List<VectorRecordSet> source,
        QueryResult queryResult,
        Rectangle2D geoBounds,
        Rectangle impliedBounds) {
        for (Recordset recordset : queryResult.recordsets) {
            // Empty record sets produce nothing and are skipped before conversion.
            if (recordset.features == null || recordset.features.length == 0) {
                continue;
            }

            VectorRecordSet vectorRecordSet = convertRecordset(recordset, geoBounds, impliedBounds);
            // A record set whose features all lacked geometry or were clipped away is not added;
            // the others go to the front of the list.
            if (vectorRecordSet.features.length > 0) {
                source.add(0, vectorRecordSet);
            }
        }
    }

    /**
     * 将需要预留隐藏裁剪边的 recordset 转为前端处理的 vectorRecordSet
     */
    private VectorRecordSet convertRecordset(
            Recordset recordset,
            Rectangle2D geoBounds,
            Rectangle impliedBounds) {

        VectorRecordSet vectorRecordSet = new VectorRecordSet();
        // Field names and types are copied only when present, so the output leaves them unset for
        // empty input.
        if (ArrayUtils.isNotEmpty(recordset.fields)) {
            vectorRecordSet.fields = recordset.fields.clone();
        }

        if (ArrayUtils.isNotEmpty(recordset.fieldTypes)) {
            vectorRecordSet.fieldTypes = recordset.fieldTypes.clone();
        }

        List<VectorFeature> features = new ArrayList<>(recordset.features.length);
        for (Feature feature : recordset.features) {
            // Features without geometry have nothing to clip and are left out.
            if (feature.geometry == null) {
                continue;
            }

            VectorFeature vectorFeature = convertFeature(feature, geoBounds, impliedBounds);
            if (null != vectorFeature) {
                features.add(vectorFeature);
            }
        }

        vectorRecordSet.features = features.toArray(new VectorFeature[features.size()]);
        vectorRecordSet.layerName = recordset.datasetName;
        return vectorRecordSet;
    }

    /**
     * 判断在当前比例尺下，图层是否可见
     *
     * @param layer    待判断图层
     */
    private boolean isLayerVisible(VectorTileLayer layer) {
        // A scale bound of zero (within EPSILON) means no bound; otherwise the layer is hidden at
        // or below minScale and at or above maxScale. With minScale 0.001 and maxScale 0.01, scale
        // 0.005 shows while 0.001 and 0.01 are hidden.
        double scale = parameter.scale;
        return !(!scalesEqual(0, layer.minScale) && scale <= layer.minScale) &&
            !(!scalesEqual(0, layer.maxScale) && scale >= layer.maxScale);
    }

    /**
     * 比较两个比例尺是否相同
     *
     * @param a    比例尺 a
     * @param b    比例尺 b
     */
    private boolean scalesEqual(double a, double b) {
        return Tool.equal(a, b, EPSILON);
    }

    /**
     * 裁剪 Bounds 获取 Geometry
     *
     * @param geometry    原始几何对象
     * @param geoBounds         要裁剪的范围
     */
    private VectorGeometry clipGeometry(Geometry geometry, Rectangle2D geoBounds) {
        // Clips to the buffered query bounds; no points left means the feature lies outside and
        // yields null.
        GeometryClipper.ClipResult cipResult = GeometryClipper.clip(geometry, geoBounds);
        if (cipResult.geometry.points.length == 0) {
            return null;
        }

        VectorGeometry vectorGeometry;
        int[] theCutedges = cipResult.cutEdges;
        // Clip cut edges reach the converter only when asked for; with null cut edges the
        // simplification filter retains no vertex, so simplification is then not held at clip
        // vertices.
        if (!parameter.returnCutEdges) {
            theCutedges = null;
        }

        if (CoordinateType.Pixel.equals(this.coordinateType)) {
            vectorGeometry = converter.convertToPixelGeometry(cipResult.geometry, theCutedges);
        } else {
            vectorGeometry = converter.convertToMapGeometry(cipResult.geometry, theCutedges);
        }

        // Cleared again after conversion so the output carries no cut edges when none were asked
        // for.
        if (!parameter.returnCutEdges) {
            vectorGeometry.cutEdges = null;
        }

        return vectorGeometry;
    }

    /**
     * 将 Feature 对象转换为前端识别的 VectorFeature。
     * 这里根据当前的坐标类型进行格式转换
     *
     * @param feature        待转换的要素
     * @param geoBounds          裁剪区域范围
     */
    private VectorFeature convertFeature(
            Feature feature,
            Rectangle2D geoBounds,
            Rectangle impliedBounds) {

        VectorGeometry vectorGeometry = clipGeometry(feature.geometry, geoBounds);
        // A geometry that clipped away to nothing produces no feature.
        if (vectorGeometry == null || vectorGeometry.pointsLength() == 0) {
            return null;
        }

        VectorFeature vectorFeature = new VectorFeature();
        vectorFeature.id = feature.getID();
        vectorFeature.geometry = vectorGeometry;

        //属性值目前的处理方式为全部返回
        if (this.parameter.returnAttributes && !ArrayUtils.isEmpty(feature.fieldValues)) {
            Map<String, String> attrMap = new HashMap<>();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < feature.fieldNames.length; i++) {
                String key = feature.fieldNames[i];
                String value = feature.fieldValues[i];
                attrMap.put(key, value);
                // Values of fields whose name contains "name" in any case are joined with commas
                // into searchValues: fields NAME, Name_EN and ID with values A, B and 1 give
                // "A,B".
                if (key.toLowerCase().contains(NAME_KEY)) {
                    names.add(feature.fieldValues[i]);
                }
            }

            vectorFeature.attributes = attrMap;
            vectorFeature.searchValues = StringUtils.join(names.toArray(new String[names.size()]), ",");
        }

        return vectorFeature;
    }
}
