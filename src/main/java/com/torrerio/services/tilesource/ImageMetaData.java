/*
 * Describes a set of image tiles drawn from one map output configuration. from reads the map
 * parameter and the output options and builds a state string. Two tile sets share a state only
 * when their drawing status, coordinate system, format, transparency and origin all match.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;

/**
 * 图片切片集的元信息。
 */
public class ImageMetaData extends MapMetaData {
    /**
     * Fixed serialization version for stored metadata.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 由出图参数得到元信息：切片大小取视图像素大小，原点取地图范围左上角；出图状态含绘制状态散列
     * （图层、风格等，不含视图位置与比例尺）、坐标系、图片格式与透明。
     */
    public static ImageMetaData from(MapParameter parameter, ImageOutputOption option) {
        ImageMetaData metaData = new ImageMetaData();
        metaData.mapName = parameter.name;
        metaData.tileWidth = parameter.viewer.getWidth();
        metaData.tileHeight = parameter.viewer.getHeight();
        metaData.bounds = new Rectangle2D(parameter.bounds);
        metaData.originalPoint = new Point2D(parameter.bounds.getLeft(), parameter.bounds.getTop());
        // The state is six comma-separated values: status hash, EPSG code (0 when no coordinate
        // system is set), format, transparency, origin x, origin y. Shifting the map bounds
        // therefore changes the state even when the status hash does not.
        metaData.state = parameter.toMapStatusHashCode() + "," + (parameter.prjCoordSys == null ? 0 : parameter.prjCoordSys.epsgCode)
                + "," + option.format + "," + option.transparent + "," + metaData.originalPoint.x + "," + metaData.originalPoint.y;
        return metaData;
    }
}
