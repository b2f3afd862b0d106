/*
 * Builds tileset metadata for vector tile requests. Tile size comes from the viewer, so
 * parameter.viewer must not be null. The state string joins the coordinate system code, coordinate
 * type, tolerance, attribute and cut-edge flags, and each layer with its fields. Any difference
 * among these yields a separate tileset name.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.components.commontypes.VectorTileParameter;

import java.util.Arrays;

/**
 * 矢量切片集的元信息。
 */
public class VectorMetaData extends MapMetaData {
    private static final long serialVersionUID = 1L;

    /**
     * 切片大小取视图像素大小，原点取参数的原点；出图状态含坐标系、坐标类型、压缩容限、返回属性与裁剪边、
     * 图层及其字段。
     */
    public static VectorMetaData from(VectorTileParameter parameter) {
        VectorMetaData metaData = new VectorMetaData();
        metaData.mapName = parameter.name;
        metaData.tileWidth = parameter.viewer.getWidth();
        metaData.tileHeight = parameter.viewer.getHeight();
        // No bounds are set here, and a null origin leaves originalPoint null, which makes
        // MapMetaData.tile return null for every view.
        metaData.originalPoint = parameter.originPoint == null ? null : new Point2D(parameter.originPoint);
        // A missing coordinate system is written as 0, e.g. "0,..." instead of "3857,...".
        StringBuilder state = new StringBuilder()
                .append(parameter.prjCoordSys == null ? 0 : parameter.prjCoordSys.epsgCode).append(',')
                .append(parameter.coordinateType).append(',').append(parameter.compressTolerance).append(',')
                .append(parameter.returnAttributes).append(',').append(parameter.returnCutEdges);
        // Layers are appended in order, so the same layers in another order give a different state
        // and tileset.
        if (parameter.layers != null) {
            for (VectorTileLayer layer : parameter.layers) {
                state.append(',').append(layer.name).append(Arrays.toString(layer.fields));
            }
        }
        metaData.state = state.toString();
        return metaData;
    }
}
