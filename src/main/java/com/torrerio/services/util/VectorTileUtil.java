/*
 * Works out how many pixels each vector layer's features are expanded by for tiles, and builds the
 * VectorTileLayer descriptors that carry that value. getDefaultExpands writes an expand string
 * with an "index:" header per layer, listing only text sub-layers. getVectorLayers reads such a
 * string back through parseExpand in two passes: first the layer's section, then the sub-layer's
 * entry. When no value is configured, getDefaultExpandPixels derives one from marker size or line
 * width converted from millimetres to pixels.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.commontypes.VectorTileLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class VectorTileUtil {
    private static final String SEPARATOR = ",:"; // expand 分离的标记
    /**
     * Filled with the layer index and matched against the expand string plus SEPARATOR. Group 2 is
     * the optional "_pixels" after the index, and group 3 is the text up to the next ",name:"
     * header. For "0:2_5,1:" plus ",:", index 0 gives group 3 "2_5" and index 1 gives "". The
     * appended ",:" supplies the header that ends the last section.
     */
    private static final String EXPAND_PATTERN = ".*?(%d(_[0-9]+)?:(.*?)),[^,:]*:.*?";
    private static final String NAME_FIELD = "Name";

    /**
     * 根据 MapProduct 的 expand 设置生成 WMTS 的 expand 配置
     * 
     * WMTS expand 格式：layner0Index:ex,layer1Index:ex..;<br>
     * MapProduct expand 格式：layer0Index:layerField1Index:ex,layerField2Index:ex..;layer1...
     * 
     * @param mapParam
     * @param expandByTextPixels
     * @return
     */
    public static String getDefaultExpands(MapParameter mapParam, int expandByTextPixels) {
        StringBuilder expandBuilder = new StringBuilder();
        // 从 0 开始遍历无法过滤 queryable=false 的图层
        for (int layerIndex = 0; layerIndex < mapParam.layers.size(); layerIndex++) {
            // Every layer gets a header even with no text sub-layers, so positions line up with
            // mapParam.layers. For two layers where layer 0 has a text sub-layer at 1 and
            // expandByTextPixels is 4, the result is "0:1_4,1:".
            expandBuilder.append(String.format("%d:", layerIndex));
            Layer layer = mapParam.layers.get(layerIndex);
            // 从 0 开始遍历无法过滤 queryable=false 的子图层
            boolean hasAdded = false;
            for (int layerFieldIndex = 0; layerFieldIndex < layer.subLayers.size(); layerFieldIndex++) {
                Layer layerField = layer.subLayers.get(layerFieldIndex);
                // Only text sub-layers are written; the others fall back to getDefaultExpandPixels
                // when parsed. datasetInfo must be non-null on vector layers.
                if (layerField instanceof UGCVectorLayer && ((UGCVectorLayer)layerField).datasetInfo.type.equals(DatasetType.TEXT)) {
                    // hasAdded puts a comma between sub-layer entries but not before the first.
                    if (hasAdded) {
                        expandBuilder.append(String.format(","));
                    } else {
                        hasAdded = true;
                    }
                    expandBuilder.append(String.format("%d_%d", layerFieldIndex, expandByTextPixels));
                }
            }

            if (layerIndex < mapParam.layers.size() - 1) {
                expandBuilder.append(String.format(","));
            }
        }
        return expandBuilder.toString();
    }

    public static VectorTileLayer[] getVectorLayers(MapParameter mapParam, String expands, int expandByTextPixels) {
        List<VectorTileLayer> vecLayers = new ArrayList<VectorTileLayer>();
        for (int layerIndex = 0; layerIndex < mapParam.layers.size(); layerIndex++) {
            Layer layer = mapParam.layers.get(layerIndex);
            // A "_N" right after the layer index becomes the default for all its sub-layers;
            // otherwise the default is -1.
            LayerExpand layerExpand = parseExpand(layerIndex, 0, expands, -1);
            for (int layerFieldIndex = 0; layerFieldIndex < layer.subLayers.size(); layerFieldIndex++) {
                Layer layerField = layer.subLayers.get(layerFieldIndex);
                // subLayers must be non-null here, unlike in findLayer.
                if (!isVectorLayerQueryable(layerField)) {
                    continue;
                }
                // With no entry for this sub-layer it inherits the layer's value; a result still
                // below 0 means nothing was configured.
                int expandPixels = parseExpand(layerFieldIndex, layerExpand.depth + 1, layerExpand.expression,
                        layerExpand.expandPixel).expandPixel;
                if (expandPixels < 0) {
                    expandPixels = getDefaultExpandPixels(mapParam, layerField, expandByTextPixels);
                }
                VectorTileLayer vecLayer = new VectorTileLayer();
                vecLayer.name = layerField.name;
                vecLayer.expandPixels = expandPixels;
                if (layerField instanceof UGCMapLayer) {
                    UGCMapLayer mapLayer = (UGCMapLayer)layerField;
                    vecLayer.minScale = mapLayer.minScale;
                    vecLayer.maxScale = mapLayer.maxScale;
                }
                vecLayer.searchFields = new String[] { NAME_FIELD }; // 暂时只支持按 name 属性查询
                vecLayers.add(vecLayer);
            }
        }
        return vecLayers.toArray(new VectorTileLayer[vecLayers.size()]);
    }

    /**
     * Points use half the marker size, lines and regions half the line width, converted to pixels
     * and rounded up. A 4 mm marker at 96 DPI gives 2 * 96 / 25.4 ≈ 7.56, so 8. Other layers get
     * 2, and non-text results are raised to at least 2: a 0.1 mm line (about 0.19 px, ceiling 1)
     * still gets 2.
     */
    public static int getDefaultExpandPixels(MapParameter mapParam, Layer layer, int expandByTextPixels) {
        int expandPixels = 0;
        // 大多数图层的扩展像素都来自这里
        if (layer instanceof UGCVectorLayer) {
            UGCVectorLayer vectorLayer = (UGCVectorLayer)layer;
            if (vectorLayer.datasetInfo.type.equals(DatasetType.POINT)) {
                expandPixels = (int)Math.ceil(convertMmToPixels(mapParam, vectorLayer.style.markerSize / 2.0));
            } else if (vectorLayer.datasetInfo.type.equals(DatasetType.TEXT)) {
                expandPixels = expandByTextPixels; // 特殊处理文本层
                return expandPixels; // 文本的扩展不用处理边界过小问题
            } else {
                // 线、面
                expandPixels = (int)Math.ceil(convertMmToPixels(mapParam, vectorLayer.style.lineWidth / 2.0));
            }
        } else {
            expandPixels = 2;
        }

        // 处理边界为0的情况
        return expandPixels < 2 ? 2 : expandPixels;
    }

    /**
     * Returns 0 when no layer or sub-layer has that name, which is below the minimum of 2 the
     * layer overload applies.
     */
    public static int getDefaultExpandPixels(MapParameter mapParam, String layerName, int expandByTextPixels) {
        Layer layer = findLayer(mapParam, layerName);
        if (layer == null) {
            return 0;
        }
        return getDefaultExpandPixels(mapParam, layer, expandByTextPixels);
    }

    private static Layer findLayer(MapParameter mapParam, String layerName) {
        // Checks layers in list order, preferring a top-level name match, then one level of
        // sub-layers by name; deeper levels are not searched.
        for (Layer layer : mapParam.layers) {
            if (layer.name.equals(layerName)) {
                return layer;
            } else {
                if (layer.subLayers == null) {
                    continue;
                }
                Layer subLayer = layer.subLayers.get(layerName);
                if (subLayer != null) {
                    return subLayer;
                }
            }
        }
        return null;
    }

    private static double convertMmToPixels(MapParameter mapParam, double mm) {

        double dpi = 96.0; // 客户端显示时默认 DPI 是 96的。
        // With a coordinate system, TileTool derives the DPI from the scale and the map units per
        // pixel (view-bounds width over viewer width).
        if (mapParam.prjCoordSys != null) {
            Unit mapUnit = mapParam.prjCoordSys.coordUnit;
            dpi = TileTool.getDpiByScaleAndResolution(mapParam.scale, (mapParam.viewBounds.width()) / mapParam.viewer.getWidth(), mapUnit);
        }
        // 25.4 is millimetres per inch, so mm times DPI over 25.4 gives pixels.
        return (mm * dpi / 25.4);
    }

    private static boolean isVectorLayerQueryable(Layer layer) {
        boolean queryable = layer.queryable;

        // UGC 图层按数据集类型和可见性判断
        if (layer instanceof UGCLayer) {
            UGCLayer ugcLayer = (UGCLayer)layer;
            queryable = ArrayUtils.contains(new DatasetType[] { DatasetType.POINT, DatasetType.TEXT, DatasetType.LINE,
                    DatasetType.REGION }, ugcLayer.datasetInfo.type)
                    && ugcLayer.visible;
        }
        return queryable;
    }

    /**
     * Returns defaultExpandValue unless the string holds an entry for this index. A failed depth-0
     * match leaves expression null, so the depth-1 call returns the default at once.
     */
    private static LayerExpand parseExpand(int layerIndex, int layerDepth, String expandStr, int defaultExpandValue) {
        LayerExpand layerExpand = new LayerExpand();
        layerExpand.depth = layerDepth;
        // expandStr 不为空时，如果不存在分层配置信息，则返回默认值
        layerExpand.expandPixel = defaultExpandValue;
        if (StringUtils.isEmpty(expandStr)) {
            return layerExpand;
        }
        // 初次判断有哪些图层配置
        if (layerDepth == 0) {
            Matcher matcher = Pattern.compile(String.format(EXPAND_PATTERN, layerIndex)).matcher(expandStr + SEPARATOR);
            if (!matcher.matches()) {
                return layerExpand;
            }
            // 解析编号后的 "_像素" 部分
            String expandPixelStr = matcher.group(2);
            if (!StringUtils.isEmpty(expandPixelStr)) {
                // substring(1) drops the underscore; a digit run too long for an int throws
                // NumberFormatException.
                layerExpand.expandPixel = Integer.parseInt(expandPixelStr.substring(1));
            }
            layerExpand.expression = matcher.group(3);
        } else if (layerDepth == 1) {
            // The leading comma and trailing ",:" let every entry match as ",index...,". For
            // section "2_5" and index 2, the input ",2_5,:" gives group 1 "_5", so 5 pixels.
            Matcher matcher = Pattern.compile(String.format(".*?,%d(_[0-9]+)?([^,]*),.*", layerIndex)).matcher(
                    "," + expandStr + SEPARATOR);
            if (!matcher.matches()) {
                return layerExpand;
            }
            String expandPixelStr = matcher.group(1);
            if (!StringUtils.isEmpty(expandPixelStr)) {
                layerExpand.expandPixel = Integer.parseInt(expandPixelStr.substring(1));
            }
            layerExpand.expression = matcher.group(2);
        }
        return layerExpand;
    }

    /**
     * expression carries the layer's section text into the sub-layer pass; expandPixel -1 means no
     * value was found.
     */
    private static class LayerExpand {
        public int depth;
        public String expression;
        public int expandPixel = -1;
    }
}
