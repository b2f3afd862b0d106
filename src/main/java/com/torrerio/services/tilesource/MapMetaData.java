/*
 * Describes a map tileset and turns views into tile keys and tile keys back into map bounds.
 * name() combines map name, tile size and a hash of the state string that subclasses fill in, so
 * any change in those puts tiles into a separate tileset. tile() keys a view on a grid anchored at
 * originalPoint, where columns grow to the right and rows grow downward. boundsOf() inverts that
 * mapping, and SQLiteTileSource uses it when clearing a region.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;

/**
 * 地图切片集的元信息：地图名、切片原点（左上角）、地图范围，以及决定切片内容的出图状态。
 * 地图名、切片大小与出图状态相同的切片属于同一切片集。
 */
public class MapMetaData extends MetaData {
    private static final long serialVersionUID = 1L;

    public String mapName;

    public Point2D originalPoint;

    public Rectangle2D bounds;

    /** 出图状态的描述，由各子类的 from 方法给出。 */
    String state = "";

    /** 切片集名称：地图名_宽x高_出图状态的散列。 */
    String name() {
        // Example: mapName "world" with 256x256 tiles yields "world_256x256_" followed by the hex
        // hash of state.
        return mapName + "_" + tileWidth + "x" + tileHeight + "_" + Integer.toHexString(state.hashCode());
    }

    /**
     * 与视图对应的切片：视图像素大小须等于切片大小，视图范围须与原点起的切片格网对齐（误差半个像素内），
     * 否则返回 null。原点以左、以上的视图得到负的行列号。
     */
    public Tile tile(Rectangle2D viewBounds, Rectangle viewer, String version) {
        if (viewBounds == null || viewer == null || originalPoint == null
                || viewer.getWidth() != tileWidth || viewer.getHeight() != tileHeight || !viewBounds.isValid()) {
            return null;
        }
        // Map units per pixel, taken from the width only: a view 512 units wide over 256 pixels
        // gives 2.
        double resolution = viewBounds.width() / tileWidth;
        double tileGroundWidth = resolution * tileWidth;
        double tileGroundHeight = resolution * tileHeight;
        // Round to the nearest grid cell. With origin x 0, resolution 2 and 256 px tiles, the
        // ground width is 512, so a view whose left edge is 1024 gets column 2. The row is
        // measured downward from the origin's top.
        long x = Math.round((viewBounds.getLeft() - originalPoint.x) / tileGroundWidth);
        long y = Math.round((originalPoint.y - viewBounds.getTop()) / tileGroundHeight);
        // Half a pixel in map units. The third check rejects views whose height implies a
        // different vertical resolution.
        double tolerance = resolution / 2;
        if (Math.abs(originalPoint.x + x * tileGroundWidth - viewBounds.getLeft()) > tolerance
                || Math.abs(originalPoint.y - y * tileGroundHeight - viewBounds.getTop()) > tolerance
                || Math.abs(viewBounds.height() - tileGroundHeight) > tolerance) {
            return null;
        }
        return new Tile(x, y, resolution, version);
    }

    /** 切片的地图范围。 */
    Rectangle2D boundsOf(long x, long y, double resolution) {
        // Row y lies y tile heights below the origin, so the top is origin.y minus that distance
        // and the bottom is one more tile height down.
        double left = originalPoint.x + x * resolution * tileWidth;
        double top = originalPoint.y - y * resolution * tileHeight;
        return new Rectangle2D(left, top - resolution * tileHeight, left + resolution * tileWidth, top);
    }
}
