/*
 * Builds tileset metadata for UTFGrid requests, copying tile size, bounds and origin from the
 * parameter. The state string records the pixel cell size and each queried layer with its fields,
 * so requests that differ in any of these land in different tilesets through MapMetaData.name().
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.UTFGridParameter;

import java.util.Arrays;

/**
 * UTFGrid 切片集的元信息。
 */
public class UTFGridMetaData extends MapMetaData {
    private static final long serialVersionUID = 1L;

    /**
     * 切片大小取格网的像素宽高，原点取参数的原点（没有时为地图范围左上角）；出图状态含像素单元大小与
     * 查询的图层和字段。
     */
    public static UTFGridMetaData from(UTFGridParameter parameter) {
        UTFGridMetaData metaData = new UTFGridMetaData();
        metaData.mapName = parameter.getMapName();
        metaData.tileWidth = parameter.getWidth();
        metaData.tileHeight = parameter.getHeight();
        Rectangle2D bounds = parameter.getBounds();
        // Copies the rectangle so later changes to the parameter do not alter the stored metadata.
        metaData.bounds = bounds == null ? null : new Rectangle2D(bounds);
        Point2D origin = parameter.getOrigin();
        // If both origin and bounds are null, originalPoint stays null and MapMetaData.tile
        // returns null for every view.
        metaData.originalPoint = origin != null ? new Point2D(origin)
                : bounds == null ? null : new Point2D(bounds.getLeft(), bounds.getTop());
        // Example: pixel cell 4 and one query on layer roads with fields NAME and ID give
        // "4,roads[NAME, ID]".
        StringBuilder state = new StringBuilder().append(parameter.getPixCell());
        if (parameter.getQueryParameterSet() != null && parameter.getQueryParameterSet().queryParams != null) {
            for (QueryParameter query : parameter.getQueryParameterSet().queryParams) {
                state.append(',').append(query.name).append(Arrays.toString(query.fields));
            }
        }
        metaData.state = state.toString();
        return metaData;
    }
}
