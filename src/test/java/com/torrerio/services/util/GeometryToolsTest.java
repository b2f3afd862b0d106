/*
 * Drives the geometry helpers with small hand-built shapes whose clipped, compressed or centred
 * results can be worked out by hand, mostly against a 10 by 10 box at the origin. pts turns a flat
 * x,y list into points, so each literal reads as coordinate pairs. parts arrays give the point
 * count of each part, and those counts must add up to the number of points for a geometry to be
 * valid.
 */
package com.torrerio.services.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.Test;

/** Job 9: clipping, compression and validation of geometries. */
public class GeometryToolsTest {

    /**
     * Pairs xy[2i] with xy[2i+1]; an odd trailing value is dropped by the integer division.
     */
    private static Point2D[] pts(double... xy) {
        Point2D[] points = new Point2D[xy.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Point2D(xy[2 * i], xy[2 * i + 1]);
        }
        return points;
    }

    @Test
    public void clipsPointsLinesAndRegionsToTheRectangle() {
        Rectangle2D rect = new Rectangle2D(0, 0, 10, 10);
        Geometry points = new Geometry();
        points.type = GeometryType.POINT;
        // Three single-point parts: (20, 5) lies outside and is dropped, while (10, 10) sits on
        // the corner and is kept, so points on the border count as inside.
        points.points = pts(1, 1, 20, 5, 10, 10);
        points.parts = new int[] { 1, 1, 1 };
        Geometry kept = GeometryClipper.clip(points, rect).geometry;
        assertArrayEquals(pts(1, 1, 10, 10), kept.points);

        // A line leaving and re-entering the rectangle is split into two chains.
        Geometry line = Geometry.fromPoint2Ds(pts(-5, 5, 5, 5, 5, 15, 8, 15, 8, 5), GeometryType.LINE);
        // The line goes (-5,5) to (5,5), up to (5,15), across to (8,15) and down to (8,5). It
        // enters at x = 0, leaves at (5,10) and re-enters at (8,10), so the first chain runs from
        // (0,5) to (5,10).
        Geometry chains = GeometryClipper.clip(line, rect).geometry;
        assertEquals(2, chains.parts.length);
        assertEquals(new Point2D(0, 5), chains.points[0]);
        assertEquals(new Point2D(5, 10), chains.points[chains.parts[0] - 1]);
    }

    @Test
    public void lineStartingInsideKeepsItsFirstPointOnce() {
        Geometry line = Geometry.fromPoint2Ds(pts(1, 1, 5, 5, 15, 5), GeometryType.LINE);
        // The inside start (1,1) appears once, and the segment leaving from (5,5) towards (15,5)
        // is cut at the border, at (10,5).
        assertArrayEquals(pts(1, 1, 5, 5, 10, 5), GeometryClipper.clip(line, new Rectangle2D(0, 0, 10, 10)).geometry.points);
    }

    @Test
    public void regionClipRecordsTheEdgesOnTheClipBorder() {
        Rectangle2D rect = new Rectangle2D(0, 0, 10, 10);
        Geometry square = Geometry.fromPoint2Ds(pts(5, 5, 15, 5, 15, 15, 5, 15, 5, 5), GeometryType.REGION);
        GeometryClipper.ClipResult result = GeometryClipper.clip(square, rect);
        Geometry clipped = result.geometry;
        // The square from (5,5) to (15,15) overlaps the box only in [5,10] by [5,10]; the result
        // starts at (10,5), where the first edge meets the box, and is closed by repeating that
        // point.
        assertArrayEquals(pts(10, 5, 10, 10, 5, 10, 5, 5, 10, 5), clipped.points);
        // Edges 0 (x = 10) and 1 (y = 10) run along the border; edge 3 (y = 5) is inside.
        List<Integer> cut = Arrays.asList(ArrayUtils.toObject(result.cutEdges));
        assertTrue(cut.toString(), cut.contains(0) && cut.contains(1) && !cut.contains(3));
        // A region entirely outside leaves nothing.
        Geometry outside = Geometry.fromPoint2Ds(pts(20, 20, 30, 20, 30, 30, 20, 20), GeometryType.REGION);
        // The expected result is a geometry with an empty parts array, not a missing geometry.
        assertEquals(0, GeometryClipper.clip(outside, rect).geometry.parts.length);
    }

    /** The center of a U-shaped region is in an arm on the middle scan line, not in the notch between them. */
    @Test
    public void centerOfAURegionLiesInAnArm() {
        Geometry u = Geometry.fromPoint2Ds(pts(0, 0, 0, 4, 1, 4, 1, 1, 3, 1, 3, 4, 4, 4, 4, 0, 0, 0), GeometryType.REGION);
        // The U spans 0 to 4 with a notch over x 1 to 3 from y = 1 up. On the middle scan line y =
        // 2 the interior runs are [0,1] and [3,4], and the midpoint of the first, (0.5, 2), is
        // expected.
        assertEquals(new Point2D(0.5, 2), u.getCenter());
    }

    @Test
    public void compressesAndValidates() {
        // Points closer than the tolerance to the last kept one are dropped; rings stay closed.
        Geometry ring = Geometry.fromPoint2Ds(pts(0, 0, 0.01, 0, 5, 0, 5, 5, 5.05, 5, 0, 5, 0, 0), GeometryType.REGION);
        // With tolerance 0.1, (0.01,0) lies 0.01 from (0,0) and (5.05,5) lies 0.05 from (5,5), so
        // both go; seven points drop to five and parts becomes {5}.
        Geometry compressed = GeometryUtil.simpleCompress(ring, 0.1);
        assertArrayEquals(pts(0, 0, 5, 0, 5, 5, 0, 5, 0, 0), compressed.points);
        assertArrayEquals(new int[] { 5 }, compressed.parts);
        Geometry line = Geometry.fromPoint2Ds(pts(0, 0, 3, 4), GeometryType.LINE);
        // A 3-4-5 right triangle, so the distance is exactly 5.
        assertEquals(5.0, GeometryUtil.distance(new Point2D(0, 0), new Point2D(3, 4)), 1e-12);
        assertTrue(GeometryUtil.valid(line));
        // An open ring, and parts that do not add up to the point count, are invalid.
        Geometry open = Geometry.fromPoint2Ds(pts(0, 0, 5, 0, 5, 5, 0, 5), GeometryType.REGION);
        assertFalse(GeometryUtil.valid(open));
        // One part of one point while the line has two points, so the part counts no longer add up
        // to the point count.
        line.parts = new int[] { 1 };
        assertFalse(GeometryUtil.valid(line));
        // fromRect2D turns the rectangle into a polygon for the point test; (1,1) is the middle of
        // the 2 by 2 square.
        assertTrue(Geometry.isPointInPolygon(new Point2D(1, 1), Geometry.fromRect2D(new Rectangle2D(0, 0, 2, 2))));
    }
}
