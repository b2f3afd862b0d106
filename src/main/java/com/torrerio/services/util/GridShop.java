/*
 * Builds a UTFGrid JSON object for one map tile by projecting each feature's geometry from map
 * coordinates onto a square grid of cells, each pixCell pixels wide, and stamping the cells with
 * feature ids. getGrid drives the flow: getGeometryPoints picks a point, line or polygon
 * rasterizer, and markCells writes the resulting cells into an id matrix. buildData then renumbers
 * those ids into printable characters and collects keys and attribute data, and buildResult
 * serializes the rows. Grid size and tile extent come from the width, pixCell, origin and scale
 * values, so these must be set before getGrid is called.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.UTFGridResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * UTFGridShop : 生成 WebGIS 前端使用的 UTFGrid 矩阵的工具；
 */
public class GridShop {
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger LOGGER = loggerFactory.getLocLogger(DESUtil.class);

    /**
     * width / pixCell gives the number of cells per side, e.g. 256 / 4 = 64; a zero value makes
     * those divisions throw ArithmeticException.
     */
    private int pixCell = 4; // PixCell ：矩阵每个格子的像素边长
    private int width = 256; // 图片宽度
    private int height = 256; // 图片高度
    /**
     * Passed to TileTool.getPoint together with the tile column and row; the result is used as the
     * tile's left x and top y in map units.
     */
    private Point2D origin = null; // 起点

    public GridShop() {
        origin = new Point2D();
    }

    public GridShop(int width, int height, Point2D origin, int pixCell) {
        this.width = width;
        this.height = height;
        this.origin = origin;
        this.pixCell = pixCell;
    }

    public Point2D getOrigin() {
        return origin;
    }

    public void setOrigin(Point2D origin) {
        this.origin = origin;
    }

    public int getPixCell() {
        return pixCell;
    }

    public void setPixCell(int pixCell) {
        this.pixCell = pixCell;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 根据 Geometry 对象返回 UTFGrid JSON 对象
     */
    public JSONObject getGrid(long col, long row, double scale, Feature[] features) throws JSONException {
        // Both matrices are indexed [column][row] with width / pixCell cells per side; a space or
        // an id of 0 means the cell belongs to no feature.
        char[][] charGrid = createCharGrid();
        int[][] idGrid = new int[width / pixCell][width / pixCell];
        JSONArray keys = new JSONArray();
        // Key 0 is the empty string, matching the space character that toGridChar yields for index
        // 0.
        keys.put(0, "");
        JSONObject data = new JSONObject();
        if (features != null) {
            for (int i = 0, featureLength = features.length; i < featureLength; i++) {
                Feature feature = features[i];
                List<Point> mergePoints = getGeometryPoints(col, row, scale, feature.geometry);
                int length = mergePoints.size();
                int id = feature.getID();
                // 只有一个要素且覆盖全部格子时, 直接作为第一个键
                if (featureLength == 1 && length == (width / pixCell) * (width / pixCell)) {
                    keys.put(0, String.valueOf(id));
                    continue;
                }
                // Features are stamped in array order, so in a shared cell the last feature
                // overwrites earlier ones.
                markCells(idGrid, id, mergePoints);
            }
            // With a null features array this step is skipped, and the result holds an all-space
            // grid, the single "" key and empty data.
            data = buildData(charGrid, idGrid, keys, features);
        }
        return buildResult(charGrid, keys, data);
    }

    /**
     * After logging a JSONException this returns null, so callers must handle a null result.
     */
    public UTFGridResult getUTFGridResult(long col, long row, double scale, Feature[] features) {
        try {
            JSONObject grid = getGrid(col, row, scale, features);
            return UTFGridTool.getUTFGridResult(grid);
        } catch (JSONException ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
        return null;
    }

    private char[][] createCharGrid() {
        char[][] result = new char[width / pixCell][width / pixCell];
        for (int i = 0; i < result.length; i++) {
            for (int j = 0; j < result.length; j++) {
                result[i][j] = ' ';
            }
        }
        return result;
    }

    /**
     * Cells outside 0..cellSize-1 on either axis are dropped here; for point geometries this is
     * the only clipping applied.
     */
    private void markCells(int[][] idGrid, int id, List<Point> mergePoints) {
        int cellSize = idGrid.length;
        for (Point point : mergePoints) {
            int col = point.x;
            int row = point.y;
            if (col >= 0 && col < cellSize && row >= 0 && row < cellSize) {
                idGrid[col][row] = id;
            }
        }
    }

    /**
     * When a single feature already sits in keys[0], every cell stays a space and data gets only
     * that feature. Otherwise cells are scanned in reading order, and each distinct id gets the
     * next index from 1 in order of first appearance. That feature's attributes go into data, and
     * its id goes into keys at that index. Example: ids 7 then 3 seen first give 7 index 1 ('!')
     * and 3 index 2 ('#').
     */
    private JSONObject buildData(char[][] charGrid, int[][] idGrid, JSONArray keys, Feature[] features) throws JSONException {
        JSONObject data = new JSONObject();
        if (ArrayUtils.isEmpty(features)) {
            return data;
        }
        if (features.length == 1 && !StringUtils.isEmpty(keys.get(0).toString())) {
            JSONObject featureObj = featureFieldsToJson(features[0]);
            data.put(String.valueOf(features[0].geometry.id), featureObj);
            return data;
        }
        if (charGrid == null || charGrid.length <= 0) {
            return data;
        }

        int cellSize = charGrid.length;
        Map<String, String> keyMap = new HashMap<String, String>();
        for (int i = 0; i < cellSize; i++) {
            for (int j = 0; j < cellSize; j++) {
                // idGrid[j][i] uses j as the column, so the outer loop walks rows and numbering
                // follows top-to-bottom, left-to-right order.
                int currentId = idGrid[j][i];
                if (currentId == 0) {
                    continue;
                }
                String id = String.valueOf(currentId);
                if (!keyMap.containsKey(id)) {
                    int value = keyMap.size() + 1;
                    keyMap.put(id, String.valueOf(value));
                    for (Feature feature : features) {
                        if (currentId == feature.geometry.id) {
                            JSONObject featureObj = featureFieldsToJson(feature);
                            data.put(id, featureObj);
                            keys.put(value, id);
                            break;
                        }
                    }
                }
                // The index comes from keyMap even when no feature matched the id, so the cell
                // still receives a character.
                int index = Integer.valueOf(keyMap.get(id));
                charGrid[j][i] = toGridChar(index);
            }
        }
        return data;
    }

    /**
     * Names and values are paired by position, so fieldValues must be at least as long as
     * fieldNames.
     */
    private JSONObject featureFieldsToJson(Feature feature) throws JSONException {
        JSONObject json = new JSONObject();
        String[] fieldNames = feature.fieldNames;
        String[] fieldValues = feature.fieldValues;
        for (int i = 0; i < fieldNames.length; i++) {
            json.put(fieldNames[i], fieldValues[i]);
        }
        return json;
    }

    /**
     * charGrid is [column][row], so this transposes it back: each output string is one row read
     * left to right, giving cellSize strings of cellSize characters.
     */
    private JSONObject buildResult(char[][] charGrid, JSONArray keys, JSONObject data) throws JSONException {
        JSONObject result = new JSONObject();
        int cellSize = charGrid.length;
        JSONArray grid = new JSONArray();
        for (int j = 0; j < cellSize; j++) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < cellSize; i++) {
                builder.append(charGrid[i][j]);
            }
            grid.put(j, builder.toString());
        }
        result.put("grid", grid);
        result.put("keys", keys);
        result.put("data", data);
        return result;
    }

    /**
     * Returns null when the geometry or its type is null; any type other than POINT, TEXT, LINE or
     * REGION yields an empty list. Example: width 256 and scale 2 give a tile 512 map units wide
     * and, with pixCell 4, a cell 8 units wide.
     */
    private List<Point> getGeometryPoints(long col, long row, double scale, Geometry geometry) {
        List<Point> result = null;
        if (geometry != null && geometry.type != null) {
            result = new ArrayList<Point>();
            double width = this.width * scale;
            double height = this.height * scale;
            // Rows count downward from topY, since every rasterizer computes row = (topY - y) /
            // cellSize.
            Point2D point = TileTool.getPoint(col, row, width, height, origin);
            double leftX = point.x;
            double topY = point.y;
            int size = this.width / pixCell;
            double cellSize = pixCell * scale;

            switch (geometry.type) {
                case POINT:
                case TEXT:
                    result = getPointCells(geometry, leftX, topY, cellSize);
                    break;
                case LINE:
                    result = getLineCells(geometry, leftX, topY, cellSize, size);
                    break;
                case REGION:
                    result = getRegionCells(geometry, leftX, topY, cellSize, size, width, height);
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Only the first point is used. Example: leftX 0, topY 1024, cellSize 4 and point (10, 1000)
     * give col 2, row 6. The int cast truncates toward zero, so -0.5 becomes cell 0 rather than
     * -1.
     */
    private List<Point> getPointCells(Geometry geometry, double leftX, double topY, double cellSize) {
        List<Point> result = new ArrayList<Point>();
        Point2D point = geometry.points[0];
        int col = (int) ((point.x - leftX) / cellSize);
        int row = (int) ((topY - point.y) / cellSize);
        result.add(new Point(col, row));
        return result;
    }

    /**
     * Each parts entry is a count of consecutive points. With no parts, or a first count of 0, all
     * points form one polyline, and each segment between neighbours is rasterized on its own.
     */
    private List<Point> getLineCells(Geometry geometry, double leftX, double topY, double cellSize, int size) {
        List<Point> result = new ArrayList<Point>();
        int[] parts = geometry.parts;
        if (parts == null || parts.length == 0 || parts[0] == 0) {
            parts = new int[] { geometry.points.length };
        }

        for (int length = parts.length, i = 0, pointIndex = 0; i < length; i++) {
            int pointLength = parts[i];
            // j stops one short of the part's end so that j + 1 stays inside the same part.
            for (int j = pointIndex; j < pointIndex + pointLength - 1; j++) {
                Point2D p1 = geometry.points[j];
                int col1 = (int) ((p1.x - leftX) / cellSize);
                int row1 = (int) ((topY - p1.y) / cellSize);
                Point2D p2 = geometry.points[j + 1];
                int col2 = (int) ((p2.x - leftX) / cellSize);
                int row2 = (int) ((topY - p2.y) / cellSize);
                // 垂直
                if (col1 == col2) {
                    // A vertical segment outside the tile is skipped; otherwise every row between
                    // row1 and row2 inclusive, clipped to 0..size-1, is marked.
                    if (col1 < 0 || col1 >= size) {
                        continue;
                    }
                    for (int k = 0; k < size; k++) {
                        if ((k - row1) * (k - row2) <= 0) {
                            result.add(new Point(col1, k));
                        }
                    }
                } else {
                    // For a non-vertical segment, one row is computed per column between col1 and
                    // col2 inclusive, so only one cell per column is marked. Example: cells (0,0)
                    // to (4,2) give slope 0.5, offset 0 and rows 0, 0, 1, 1, 2.
                    double slope = 1d * (row2 - row1) / (col2 - col1);
                    double offset = row1 - slope * col1;
                    for (int k = 0; k < size; k++) {
                        if ((k - col1) * (k - col2) <= 0) {
                            int row = (int) (k * slope + offset);
                            if (row >= 0 && row < size) {
                                result.add(new Point(k, row));
                            }
                        }
                    }
                }
            }
            pointIndex += pointLength;
        }
        return result;
    }

    /**
     * Fills each ring with a scanline parity rule on a grid local to that ring. For every edge
     * that spans rows, each row it crosses gets a boundary cell set to 1, and all non-boundary
     * cells left of it are flipped. Cells flipped an odd number of times end inside the ring.
     * Shared vertices are counted once when both edges run the same direction, and twice, which
     * cancels, at a turning vertex.
     */
    private List<Point> getRegionCells(Geometry geometry, double leftX, double topY, double cellSize, int size, double width, double height) {
        List<Point> result = new ArrayList<Point>();
        Point2D[] points = geometry.points;
        int[] parts = geometry.parts;
        // With no parts the whole points array is one ring; with exactly one part, sublength below
        // is still points.length.
        int length = parts != null && parts.length > 0 ? parts.length : 1;
        int pointIndex = 0;
        for (int i = 0; i < length; i++) {
            // Each ring is filled separately and its cells are appended, so cells covered by
            // several rings can appear more than once.
            int[][] grid = new int[size][size];
            List<Point> headerList = new ArrayList<Point>();
            int sublength = points.length;
            if (length != 1) {
                sublength = parts[i];
            }
            // A ring of more than two points is skipped when its bounds lie wholly outside the
            // tile extent; pointIndex must still advance by the ring length so the next ring
            // starts on its own first point.
            if (sublength > 2) {
                Point2D[] subPoints = new Point2D[sublength];
                for (int j = 0; j < sublength; j++) {
                    subPoints[j] = points[pointIndex + j];
                }
                Geometry g = Geometry.fromPoint2Ds(subPoints, GeometryType.REGION);
                Rectangle2D bounds = g.getBounds();
                if (bounds.getLeft() > leftX + width || bounds.getRight() < leftX || bounds.getTop() < topY - height || bounds.getBottom() > topY) {
                    pointIndex += sublength;
                    continue;
                }
            }
            // firheadRow is the first vertex's row; headLeftTop records whether the first sloped
            // edge runs downward in rows, and headOnBottom holds the direction of the previous
            // sloped edge.
            int firheadRow = (int) ((topY - points[pointIndex].y) / cellSize);
            boolean headLeftTop = true;
            boolean headOnBottom = true;
            int yTurns = 1;
            for (int j = 0; j < sublength - 1; j++) {
                Point2D p1 = points[pointIndex];
                int col1 = (int) ((p1.x - leftX) / cellSize);
                int row1 = (int) ((topY - p1.y) / cellSize);
                pointIndex++;
                Point2D p2 = points[pointIndex];
                int col2 = (int) ((p2.x - leftX) / cellSize);
                int row2 = (int) ((topY - p2.y) / cellSize);
                // Horizontal edges add no crossings. pointIndex has already advanced, while yTurns
                // and headOnBottom stay unchanged, so the next edge is compared with the last
                // sloped one.
                if (row1 == row2) {
                    continue;
                }
                if (yTurns == 1) {
                    headLeftTop = (row2 > row1);
                }
                boolean onTop = row2 > row1;
                double midSlope = 1.0d;
                double midOffset = 0.0d;
                if (col2 != col1) {
                    midSlope = 1d * (row2 - row1) / (col2 - col1);
                    midOffset = row1 - midSlope * col1;
                }
                for (int row = 0; row < size; row++) {
                    if ((row - row1) * (row - row2) > 0) {
                        continue;
                    }
                    // On the last edge, the end row is not counted when the edge runs in the first
                    // edge's direction, since the first edge already crossed that row.
                    if (j == sublength - 2 && row == row2 && !(onTop ^ headLeftTop)) {
                        continue;
                    }
                    // 后续顶点若都落在首顶点所在行上，则直接填充这些格子
                    if (row == row2 && row2 == firheadRow && !(onTop ^ headLeftTop)) {
                        // If a later vertex leaves this row, isFill turns false and the row is
                        // processed normally, though cells marked before that vertex stay set.
                        boolean isFill = true;
                        for (int k = j + 1, idx = pointIndex; k < sublength; k++, idx++) {
                            Point2D con = points[idx];
                            int conRow = (int) ((topY - con.y) / cellSize);
                            if (conRow != row2) {
                                isFill = false;
                                break;
                            }
                            int conCol = (int) ((con.x - leftX) / cellSize);
                            if (conCol < 0 || conCol >= size) {
                                continue;
                            }
                            grid[conCol][conRow] = 1;
                            headerList.add(new Point(conCol, conRow));
                        }
                        if (isFill) {
                            continue;
                        }
                    }
                    // After the first sloped edge, the start row is skipped when this edge keeps
                    // the previous edge's direction, so a pass-through vertex toggles once.
                    if (yTurns != 1) {
                        if (row == row1 && !(headOnBottom ^ onTop)) {
                            continue;
                        }
                    }
                    int col = col1;
                    if (col1 != col2) {
                        // The boundary column inverts row = slope * col + offset and rounds to the
                        // nearest cell.
                        col = (int) Math.round((row - midOffset) / midSlope);
                    }
                    if (col < size && col >= 0) {
                        grid[col][row] = 1;
                        headerList.add(new Point(col, row));
                    }
                    // Example: a row crossed at columns 2 and 6 flips cells 0–1 twice and cells
                    // 3–5 once, while 2 and 6 are boundary cells, leaving cells 2 to 6 set.
                    for (int k = 0; k < size; k++) {
                        if (k >= col) {
                            break;
                        }
                        if (!headerList.contains(new Point(k, row))) {
                            grid[k][row] ^= 1;
                        }
                    }
                }
                yTurns++;
                headOnBottom = onTop;
            }
            // The edge loop leaves pointIndex on the ring's last point; this moves it to the next
            // ring's first point.
            pointIndex++;
            for (int col = 0; col < size; col++) {
                for (int row = 0; row < size; row++) {
                    if (grid[col][row] == 1) {
                        result.add(new Point(col, row));
                    }
                }
            }

        }
        return result;
    }

    /**
     * Adds 32, then steps over 34 (double quote) and 92 (backslash). Examples: 0 gives a space, 1
     * gives '!', 2 gives '#', 59 gives ']'.
     */
    private char toGridChar(int index) {
        int n = index + 32;
        if (n >= 34) {
            n++;
        }
        if (n >= 92) {
            n++;
        }
        return (char) n;
    }
}
