/*
 * Simplifies map-coordinate geometries part by part and returns them either as map coordinates or
 * as whole-pixel offsets from a top-left origin, carrying any cut-edge index pairs along. Each
 * public convert call builds a fresh InnerConverter holding the geometry and a copy of the
 * cut-edge array. compressParts copies each part into a flat x,y array and thins lines and regions
 * with a recursive farthest-point split that keeps cut-edge vertices. It drops parts left with too
 * few points and records where each cut-edge vertex landed in the output. The pixel or map builder
 * then copies the kept points and rewrites the cut-edge pairs onto output indexes, joining pairs
 * that meet end to start.
 */
package com.torrerio.services.components.vectortile;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryText;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.MapGeometry;
import com.torrerio.services.components.commontypes.MapGeometryText;
import com.torrerio.services.components.commontypes.PixelGeometry;
import com.torrerio.services.components.commontypes.PixelGeometryText;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.TextStyle;
import com.torrerio.services.components.commontypes.VectorGeometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Pixel 转换
 */
public class VectorGeometryConverter {


    /**
     * Parts of these types keep only their first point and are not simplified.
     */
    private static final GeometryType[] pointTextTypes = { GeometryType.POINT, GeometryType.TEXT };
    /**
     * lineTypes and regionTypes set the minimum point counts of 2 and 3 that a simplified part
     * must keep in isValidPointCount.
     */
    private static final GeometryType[] lineTypes = { GeometryType.LINE, GeometryType.LINEM };
    private static final GeometryType[] regionTypes = { GeometryType.REGION, GeometryType.RECTANGLE };

    private Point2D origin;
    private double resolution;
    /**
     * Distance in map units below which simplifyRange drops interior points; the constructor
     * always overwrites this initial value.
     */
    private double tolerance = 0.5;
    private int compressTolerance;

    /**
     * 构造 VectorGeometryConverter
     * @param resolution 分辨率
     * @param origin 原点
     * @param compressTolerance 压缩容限（用 “像素” 表示）
     */
    public VectorGeometryConverter(double resolution, Point2D origin, int compressTolerance) {
        this.resolution = resolution;
        this.origin = new Point2D(origin);
        this.compressTolerance = compressTolerance;
        // Turns the pixel tolerance into map units with an extra half pixel: compressTolerance 1
        // at resolution 2 gives (1 + 0.5) * 2 = 3 map units.
        this.tolerance = (compressTolerance + 0.5) * resolution;
    }

    /**
     * 将地图坐标的几何对象转换成像素坐标矢量对象
     *
     * @param geo 要转换的几何对象
     * @return 转换后的矢量数据对象
     */
    public PixelGeometry convertToPixelGeometry(Geometry geo, int[] cutEdges) {
        // A new InnerConverter per call keeps the geometry and cut edges out of this object's
        // fields, so one converter can serve many features in turn.
        InnerConverter converter = new InnerConverter(geo, cutEdges);
        return converter.convertToPixelGeometry();
    }

    /**
     * 将地图坐标的几何对象转换成带切边的结构对象
     */
    public MapGeometry convertToMapGeometry(Geometry geo, int[] cutEdges) {
        InnerConverter converter = new InnerConverter(geo, cutEdges);
        return converter.convertToMapGeometry();
    }

    /**
     * Holds one geometry and its cut-edge indexes for a single conversion; both conversion methods
     * run compressParts first and only then map the cut edges onto its output.
     */
    private class InnerConverter {

        private int[] cutEdgeIndexes;

        private Geometry geometry;

        public InnerConverter(Geometry geometry, int[] cutEdges) {
            // Cut edges are flat pairs of vertex indexes into geometry.points, counted across all
            // parts; the clone keeps later changes to the caller's array out of this conversion.
            cutEdgeIndexes = cutEdges == null ? null : cutEdges.clone();
            this.geometry = geometry;
        }

        /**
         * 验证点数目是否合法
         * <p>
         * 注意只是验证合法，如果非法不采取任何操作，比如不修改几何对象等等;
         * </p>
         *
         * @param count 点数目
         * @param type 几何对象类型
         */
        private boolean isValidPointCount(int count, GeometryType type) {
            // POINT passes with exactly one point; a POINT with any other count, like TEXT or any
            // other type, falls through to the last branch and also passes.
            if (type.equals(GeometryType.POINT) && count == 1) {
                return true;
            }
            if (ArrayUtils.contains(lineTypes, type)) {
                return count >= 2;
            } else if (ArrayUtils.contains(regionTypes, type)) {
                return count >= 3;
            } else {
                return true;
            }
        }

        private int[] toIntArray(List<Integer> list) {
            int[] array = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                array[i] = list.get(i);
            }

            return array;
        }

        /**
         * Gives the output index of an original vertex, or -1 when simplification or a dropped
         * part removed it; the index list is searched first and the mapping built by
         * appendPartPoints is the fallback.
         */
        private int mapToResultIndex(int index, CompressResult compressResult) {
            int result = compressResult.mapPointsIndex.indexOf(index);
            if (result < 0 && compressResult.cutEdgesToResultPointsIndexMapping.containsKey(index)) {
                result = compressResult.cutEdgesToResultPointsIndexMapping.get(index);
            }

            return result;
        }

        private void applyCutEdges(CompressResult result, int[] cutEdges, VectorGeometry vector) {
            if (ArrayUtils.isEmpty(cutEdges)) {
                return;
            }

            // Each pair is mapped onto output indexes and kept only if both ends survive and do
            // not land on the same output point; the array must hold whole pairs, since i + 1 is
            // read without a bounds check.
            List<Integer> indexes = new ArrayList<>(cutEdges.length);
            for (int i = 0; i < cutEdges.length; i += 2) {
                int start = mapToResultIndex(cutEdges[i], result);
                int end = mapToResultIndex(cutEdges[i + 1], result);
                if (start >= 0 && end >= 0 && start != end) {
                    indexes.add(start);
                    indexes.add(end);
                }
            }

            List<Integer> actualIndexes = mergeCutEdges(indexes);
            // When no pair survives, the vector's cutEdges is left as it was.
            if (indexes.size() > 0) {
                vector.cutEdges = ArrayUtils.toPrimitive(actualIndexes.toArray(new Integer[actualIndexes.size()]));
            }
        }

        /**
         * 计算点到线段的最短距离
         *
         * @param px 点 x 坐标
         * @param py 点 y 坐标
         * @param sx 线段起点 x 坐标
         * @param sy 线段起点 y 坐标
         * @param ex 线段终点 x 坐标
         * @param ey 线段终点 y 坐标
         */
        private double pointToLineDistance(double px, double py, double sx, double sy, double ex, double ey) {

            double distToEnd = distance(px, py, ex, ey);
            // 当起点和终点重合时
            if (sx == ex && sy == ey) {
                // A zero-length segment would make the division below divide by zero, so the plain
                // distance to that point is returned.
                return distToEnd;
            }

            // 通过海伦公式计算面积求高
            double distToStart = distance(sx, sy, ex, ey);
            double distToPointer = distance(px, py, sx, sy);
            double halfLength = (distToStart + distToEnd + distToPointer) / 2;
            // h=2S/a
            return 2 * Math.sqrt(halfLength * (halfLength - distToStart) * (halfLength - distToEnd) * (halfLength - distToPointer)) / distToStart;
        }

        private double distance(double x1, double y1, double x2, double y2) {
            return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
        }

        /**
         * Adds start and end (part-relative) to indexes without duplicates, finds the interior
         * point farthest from the start–end line, and if it lies at least tolerance away splits
         * there and recurses on both halves; otherwise every interior point is dropped. With
         * tolerance 0.5, points (0,0), (1,0.2), (2,0) keep only indexes 0 and 2, since 0.2 < 0.5.
         */
        private void simplifyRange(double[] points, int start, int end, List<Integer> indexes, PointFilter filter) {
            if (end - start < 1) {
                return;
            }

            if (!indexes.contains(start)) {
                indexes.add(start);
            }

            if (!indexes.contains(end)) {
                indexes.add(end);
            }

            double sx = points[2 * start];
            double sy = points[2 * start + 1];
            double ex = points[2 * end];
            double ey = points[2 * end + 1];

            int index = -1;
            // Starting at the smallest positive double means a range with no interior points
            // leaves index at -1 and returns at the tolerance check instead of recursing.
            double max = Double.MIN_VALUE;
            for (int i = start + 1; i < end; i++) {
                int offset = 2 * i;
                double distance = pointToLineDistance(points[offset], points[offset + 1], sx, sy, ex, ey);
                // The first interior vertex the filter retains wins at once with the largest
                // distance, forcing a split there so that cut-edge vertices always stay in the
                // output.
                if (filter != null && filter.retain(i)) {
                    index = i;
                    max = Double.MAX_VALUE;
                    break;
                }
                if (distance > max) {
                    max = distance;
                    index = i;
                }
            }

            if (max < tolerance) {
                return;
            }

            // Both halves share the split point; the contains checks above keep it from being
            // listed twice.
            simplifyRange(points, start, index, indexes, filter);
            simplifyRange(points, index, end, indexes, filter);
        }

        public PixelGeometry convertToPixelGeometry() {
            CompressResult result = compressParts();
            PixelGeometry vectorGeo = createPixelGeometry();
            // The output holds only the finalTotal points kept by compressParts, as x,y pairs.
            int[] vectors = new int[result.finalTotal * 2];
            for (int k = 0; k < result.finalTotal; k++) {
                // x grows rightward and y downward from the top-left origin, both rounded to whole
                // pixels: with origin (100, 200) and resolution 0.5, map point (101, 199) becomes
                // (2, 2).
                vectors[2 * k] = (int) Math.round((result.mapPoints[2 * k] - origin.x) / resolution);
                vectors[2 * k + 1] = (int) Math.round((origin.y - result.mapPoints[2 * k + 1]) / resolution);
            }
            vectorGeo.points = vectors;
            vectorGeo.parts = result.parts;
            vectorGeo.type = geometry.type;

            // Cut edges are mapped last because they must index into the compressed output, not
            // the source points.
            applyCutEdges(result, cutEdgeIndexes, vectorGeo);
            return vectorGeo;
        }

        public MapGeometry convertToMapGeometry() {
            CompressResult result = compressParts();
            MapGeometry mapGeo = createMapGeometry();
            // The trimmed map-unit coordinates are used as they are, with no pixel rounding.
            mapGeo.points = result.mapPoints;
            mapGeo.parts = result.parts;
            mapGeo.type = geometry.type;

            applyCutEdges(result, cutEdgeIndexes, mapGeo);
            return mapGeo;
        }

        /**
         * 对多部件几何体每个部件逐个转换
         */
        private CompressResult compressParts() {
            int[] parts = geometry.parts;
            if (null == parts) {
                // With no parts array the whole geometry is read as one part covering all of its
                // points.
                parts = new int[] { geometry.points.length };
            }

            List<Integer> actualParts = new ArrayList<>();
            // Sized for every source point, since simplification only removes points; trimmed to
            // finalTotal after the loop.
            double[] resultPoints = new double[geometry.points.length * 2];
            List<Integer> mapPointsIndex = ArrayUtils.isNotEmpty(cutEdgeIndexes) ? new ArrayList<Integer>() : null;
            CompressResult result = new CompressResult();
            int index = 0;
            for (int i = 0; i < parts.length; i++) {
                int partCount = parts[i];
                // index is the part's offset into geometry.points and grows by the full part size
                // even when the part is dropped, so later parts still read the right points.
                final CaculatePartPointsResult partPoints = extractPart(geometry.points, partCount, index, cutEdgeIndexes);
                List<Integer> partIndexes = new ArrayList<>();
                if (ArrayUtils.contains(pointTextTypes, geometry.type)) {
                    // 对于点对象和文本对象。可以不用压缩。
                    partIndexes.add(0);
                } else {
                    double[] mapPoints = partPoints.mapPoints;
                    // 注意这里计算获得的是相对于部件的 index
                    simplifyRange(mapPoints, 0, partPoints.pointsCount - 1, partIndexes, new PointFilter() {
                        @Override
                        public boolean retain(int index) {
                            if (ArrayUtils.isEmpty(cutEdgeIndexes)) {
                                return false;
                            }

                            int realIndex = partPoints.partStartIndex + index;
                            return ArrayUtils.contains(cutEdgeIndexes, realIndex);
                        }
                    });
                }

                // A part left with too few points is dropped together with its cut-edge vertices,
                // which then map to -1 in applyCutEdges.
                if (isValidPointCount(partIndexes.size(), geometry.type)) {
                    appendPartPoints(result, partIndexes, partPoints, actualParts, resultPoints);
                }

                index += partCount;
            }

            result.parts = toIntArray(actualParts);
            // Trims the output to the points actually kept.
            double[] trimMapPoints = new double[result.finalTotal * 2];
            System.arraycopy(resultPoints, 0, trimMapPoints, 0, result.finalTotal * 2);
            result.mapPoints = trimMapPoints;
            if (ArrayUtils.isNotEmpty(cutEdgeIndexes)) {
                result.mapPointsIndex = mapPointsIndex;
            }
            return result;
        }

        private void appendPartPoints(CompressResult result, List<Integer> partIndexes, CaculatePartPointsResult partPoints, List<Integer> actualParts, double[] resultPoints) {
            // Records the kept part's point count, then sorts because simplifyRange adds indexes
            // in recursion order, so the points are copied in their original order.
            actualParts.add(partIndexes.size());
            Collections.sort(partIndexes);
            for (int i : partIndexes) {
                resultPoints[2 * result.finalTotal] = partPoints.mapPoints[2 * i];
                resultPoints[2 * result.finalTotal + 1] = partPoints.mapPoints[2 * i + 1];
                if (ArrayUtils.isNotEmpty(cutEdgeIndexes)) {
                    int realIndex = partPoints.partStartIndex + i;
                    // A kept vertex listed among the cut edges is mapped from its geometry-wide
                    // index to its position in the output.
                    int existsIndex = ArrayUtils.indexOf(cutEdgeIndexes, realIndex);
                    if (existsIndex >= 0) {
                        result.cutEdgesToResultPointsIndexMapping.put(cutEdgeIndexes[existsIndex], result.finalTotal);
                    }
                }
                result.finalTotal++;
            }
        }

        /**
         * 获取部件的点数据
         */
        private CaculatePartPointsResult extractPart(Point2D[] points, int size, int index, int[] cutEdges) {
            // Copies size points starting at index into a flat x,y array; the part sizes must sum
            // to at most points.length or points[realIndex] is read out of range.
            double[] vectors = new double[size * 2];
            CaculatePartPointsResult result = new CaculatePartPointsResult();
            result.mapPointIndexes = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                int realIndex = index + i;
                Point2D point2D = points[realIndex];
                int currentOffset = 2 * i;
                vectors[currentOffset] = point2D.x;
                vectors[currentOffset + 1] = point2D.y;
                if (ArrayUtils.isNotEmpty(cutEdges)) {
                    result.mapPointIndexes.add(realIndex);
                }
            }

            result.pointsCount = size;
            result.mapPoints = vectors;
            result.partStartIndex = index;
            return result;
        }

        /**
         * 创建地图矢量对象
         *
         * @return 地图矢量对象
         */
        private MapGeometry createMapGeometry() {
            MapGeometry resultGeomertry;
            if (geometry instanceof GeometryText) {
                GeometryText text = (GeometryText)geometry;
                MapGeometryText mapGeoText = new MapGeometryText();
                resultGeomertry = mapGeoText;

                // For text geometries the texts, rotations and a new TextStyle built from the
                // source style are carried over, so the result keeps the labels of the input.
                mapGeoText.texts = ArrayUtils.clone(text.texts);
                mapGeoText.textStyle = new TextStyle(text.textStyle);
                if (ArrayUtils.isNotEmpty(text.rotations)) {
                    mapGeoText.rotations = text.rotations.clone();
                }
            } else {
                resultGeomertry = new MapGeometry();
            }

            return resultGeomertry;

        }

        /**
         * 创建像素矢量对象
         *
         * @return 像素矢量对象
         */
        private PixelGeometry createPixelGeometry() {
            PixelGeometry resultGeometry;
            if (geometry instanceof GeometryText) {
                GeometryText text = (GeometryText)geometry;
                PixelGeometryText pixelGeoText = new PixelGeometryText();
                resultGeometry = pixelGeoText;
                if (ArrayUtils.isNotEmpty(text.texts)) {
                    pixelGeoText.texts = text.texts.clone();
                }

                if (ArrayUtils.isNotEmpty(text.rotations)) {
                    pixelGeoText.rotations = text.rotations.clone();
                }

                pixelGeoText.textStyle = new TextStyle(text.textStyle);
            } else {
                resultGeometry = new PixelGeometry();
            }

            return resultGeometry;
        }

        /**
         * Chains a pair onto the one before it when its start equals the current end and emits one
         * start,end pair per chain: [2,3, 3,5, 7,8] becomes [2,5, 7,8]. Only pairs that follow
         * each other directly are joined, and the source must hold whole pairs.
         */
        private List<Integer> mergeCutEdges(List<Integer> source) {
            List<Integer> realCutEdges = new ArrayList<>(source.size());
            int i = 0;
            while (i < source.size()) {
                int start = source.get(i);
                realCutEdges.add(start);
                int end = source.get(i + 1);
                do {
                    i += 2;
                    if (i < source.size() && source.get(i) == end) {
                        end = source.get(i + 1);
                    } else {
                        // Steps back so the outer i += 2 lands on the first pair that was not
                        // joined.
                        i -= 2;
                        break;

                    }
                }
                while (true);
                realCutEdges.add(end);
                i += 2;
            }

            return realCutEdges;
        }
    }


    /**
     * 点过滤器，用于过滤融合点中一部分不必要的点
     */
    private interface PointFilter {

        /**
         * Receives a part-relative index; returning true makes simplifyRange keep and split at
         * that vertex.
         */
        boolean retain(int index);
    }

    /**
     * 获取部件点结果数据，表示当前部件的点经过融合后返回的结果数据
     */
    private static class CaculatePartPointsResult {

        /**
         * Flat x,y coordinates of one part; partStartIndex is the part's offset into the full
         * geometry's points.
         */
        public double[] mapPoints;
        public List<Integer> mapPointIndexes;
        public int pointsCount;
        public int partStartIndex = 0;
    }

    /**
     * 压缩点集合的结果，包括融合后点数据，点个数，以及原始对象与压缩所对象切边的映射
     */
    private static class CompressResult {

        /**
         * mapPoints holds finalTotal x,y pairs, parts the point count of each kept part, and the
         * mapping links an original cut-edge vertex index to its output index.
         */
        public double[] mapPoints;
        public int[] parts;
        public List<Integer> mapPointsIndex;
        public Map<Integer, Integer> cutEdgesToResultPointsIndexMapping = new HashMap<>();
        public int finalTotal = 0;
    }
}
