/*
 * Reduces the points of geometries and checks their part layout. Each entry of parts counts
 * consecutive points in the flat points array, so both methods walk parts with a running offset.
 * simpleCompress keeps each part's first point and any later point at least tolerance from the
 * last kept one, re-closes region parts and rebuilds the counts; valid checks that region parts
 * have at least four points and are closed, and that the counts add up to the point count.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public final class GeometryUtil {

	/**
	 * Simple point reduction for each geometry.
	 *
	 * @param geometrys
	 *            geometries to compress
	 * @param tolerance
	 *            points closer than this to the previously kept point are dropped
	 */
	public static Geometry[] simpleCompress(Geometry[] geometrys, double tolerance) {
		Geometry[] retGeoms = new Geometry[geometrys.length];
		for (int i = 0; i < geometrys.length; i++) {
			retGeoms[i] = simpleCompress(geometrys[i], tolerance);
		}
		return retGeoms;
	}

	/**
	 * Simple point reduction.
	 *
	 * @param geometry
	 *            geometry to compress
	 * @param tolerance
	 *            points closer than this to the previously kept point are dropped
	 */
	public static Geometry simpleCompress(Geometry geometry, double tolerance) {
		Geometry retGeom = new Geometry(geometry);
		List<Integer> parts = new ArrayList<Integer>();
		List<Point2D> points = new ArrayList<Point2D>(geometry.points.length);

		int offset = 0;
		for (int part : geometry.parts) {
			int partSize = 0;
			for (int i = 0; i < part; i++) {
				Point2D p = geometry.points[offset + i];
				if (i == 0) {
					points.add(new Point2D(p));
					partSize++;
				} else {
					Point2D lastP = points.get(points.size() - 1);
					// Distance is measured to the last kept point, not to the previous input
					// point: with tolerance 1, the points (0,0), (0.6,0), (1.2,0) keep only (0,0)
					// and (1.2,0).
					if (distance(lastP, p) < tolerance) {
						continue;
					} else {
						points.add(new Point2D(p));
						partSize++;
					}
				}
			}

			// each region part ends with its first point
			if (GeometryType.REGION.equals(geometry.type) && !points.get(points.size() - 1).equals(geometry.points[offset])) {
				points.add(new Point2D(geometry.points[offset]));
				partSize++;
			}

			parts.add(partSize);

			// Advances by the input count, since partSize counts only the kept points.
			offset += part;
		}

		retGeom.parts = ArrayUtils.toPrimitive(parts.toArray(new Integer[parts.size()]));
		retGeom.points = points.toArray(new Point2D[points.size()]);
		return retGeom;
	}

	public static double distance(Point2D p1, Point2D p2) {
		return Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
	}

	public static boolean valid(Geometry[] geos) {
		for (Geometry geo : geos) {
			if (!valid(geo)) {
                return false;
            }
		}
		return true;
	}

	public static boolean valid(Geometry geo) {
		int counter = 0;
		if (ArrayUtils.isEmpty(geo.parts)) {
            return false;
        }
		for (int part : geo.parts) {
			if (GeometryType.REGION.equals(geo.type) && part < 4) {
                return false;
            }
			// The length test comes first, so a part that runs past the array returns false
			// instead of indexing out of bounds.
			if (GeometryType.REGION.equals(geo.type) && (counter + part > geo.points.length || !geo.points[counter].equals(geo.points[counter + part - 1]))) {
                return false;
            }
			counter += part;
		}

		// Leftover points not covered by any part also make the geometry invalid.
		return counter == geo.points.length;
	}

}
