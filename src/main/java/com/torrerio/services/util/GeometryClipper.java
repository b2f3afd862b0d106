package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryText;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TextStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class GeometryClipper {

	public static class ClipResult {
		public Geometry geometry;
		public int[] cutEdges;

		public ClipResult() {
		}

		public ClipResult(Geometry geometry) {
			this.geometry = geometry;
		}
	}

	private static final int OUT_RIGHT = 0x02; // 0b0010;
	private static final int OUT_TOP = 0x08; // 0b1000;
	private static final int OUT_BOTTOM = 0x04; // 0b0100;
	private static final int OUT_LEFT = 0x01; // 0b0001;

	private Rectangle2D clipRect;
	private double left, bottom, right, top;
	private static final double EPSILON = 1.0E-20;

	public GeometryClipper(Rectangle2D dstRect) {
		this.left = dstRect.getLeft();
		this.bottom = dstRect.getBottom();
		this.right = dstRect.getRight();
		this.top = dstRect.getTop();
		this.clipRect = dstRect;
	}

	public static ClipResult clip(Geometry geometry, Rectangle2D dstRect) {
		GeometryClipper clipper = new GeometryClipper(dstRect);
		return clipper.clip(geometry);
	}

	public ClipResult clip(Geometry geometry) {
		switch (geometry.type) {
		case TEXT:
		case POINT:
			return clipPoints(geometry);
		case LINE:
		case LINEM:
		case RECTANGLE:
		case REGION:
			return clipParts(geometry);
		default:
			// Unsupported types come back as an unclipped copy with no cut edges.
			return new ClipResult(new Geometry(geometry));
		}
	}

	private ClipResult clipPoints(Geometry geometry) {
		if (geometry.points == null) {
            return new ClipResult(new Geometry(geometry));
        }

		List<Point2D> retPoints = new ArrayList<Point2D>();
		List<Integer> droppedIndices = new ArrayList<Integer>();
		int index = 0;
		for (Point2D p : geometry.points) {
			// Points are kept or dropped whole; each kept point becomes its own one-point part.
			if (this.clipRect.contains(p)) {
                retPoints.add(p);
            } else {
                droppedIndices.add(index);
            }
			index++;
		}

		Geometry retGeom;
		if (geometry instanceof GeometryText) {
			retGeom = new GeometryText();
			GeometryText retTextGeo = (GeometryText) retGeom;
			GeometryText textGeo = (GeometryText) geometry;
			// Texts and rotations are filtered with the points, so they stay aligned with the
			// kept points.
			if (ArrayUtils.isNotEmpty(textGeo.texts)) {
				retTextGeo.texts = ArrayUtils.removeAll(textGeo.texts,
						indicesBelow(droppedIndices, textGeo.texts.length));
			}
			if (ArrayUtils.isNotEmpty(textGeo.rotations)) {
				retTextGeo.rotations = ArrayUtils.removeAll(textGeo.rotations,
						indicesBelow(droppedIndices, textGeo.rotations.length));
			}
			retTextGeo.textStyle = new TextStyle(textGeo.textStyle);
		} else {
			retGeom = new Geometry();
		}

		retGeom.points = new Point2D[retPoints.size()];
		retPoints.toArray(retGeom.points);
		retGeom.parts = new int[retGeom.points.length];
		Arrays.fill(retGeom.parts, 1);
		retGeom.type = geometry.type;

		retGeom.id = geometry.id;

		return new ClipResult(retGeom);
	}

	private static int[] indicesBelow(List<Integer> indices, int length) {
		List<Integer> result = new ArrayList<Integer>();
		for (Integer index : indices) {
			if (index < length) {
				result.add(index);
			}
		}
		return ArrayUtils.toPrimitive(result.toArray(new Integer[result.size()]));
	}

	private ClipResult clipParts(Geometry geometry) {

		List<List<Point2D>> oldParts = new LinkedList<List<Point2D>>();
		// indices (in the result points, base 0) of points whose edge lies on the clip border
		List<Integer> cutEdges = new ArrayList<Integer>();

		GeometryType[] regionTypes = new GeometryType[] { GeometryType.REGION, GeometryType.RECTANGLE,
				GeometryType.REGION3D };

		List<Point2D> tmpPart;
		int coordIndex = 0;
		int newPointCount = 0;
		for (int part : geometry.parts) {
			if (ArrayUtils.contains(regionTypes, geometry.type)) {
				List<Integer> currCutEdges = new ArrayList<Integer>();
				tmpPart = clipLineSegment(geometry, coordIndex, coordIndex + part - 1, currCutEdges);
				// Rings with three points or fewer (a closed triangle needs four) are dropped
				// along with their cut edges.
				if (tmpPart.size() > 3) {
					oldParts.add(tmpPart);

					for (Integer edge : currCutEdges) {
						// Cut-edge indices are local to the ring; shifting by the points already
						// kept makes them indices into the merged result.
						cutEdges.add(edge + newPointCount);
					}
					newPointCount += tmpPart.size();
				}
			} else {
				// a line part may be split into several chains
				oldParts.addAll(clipChains(geometry, coordIndex, coordIndex + part - 1));
			}
			coordIndex += part;
		}

		int[] newParts = new int[oldParts.size()];
		List<Point2D> newPoints = new LinkedList<Point2D>();
		for (int i = 0; i < oldParts.size(); i++) {
			newParts[i] = oldParts.get(i).size();
			newPoints.addAll(oldParts.get(i));
		}

		Geometry retGeom = new Geometry();
		retGeom.type = geometry.type;
		retGeom.points = new Point2D[newPoints.size()];
		retGeom.points = newPoints.toArray(retGeom.points);
		retGeom.parts = newParts;
		retGeom.id = geometry.id;

		ClipResult result = new ClipResult(retGeom);
		if (cutEdges.size() > 0) {
			Integer[] integers = cutEdges.toArray(new Integer[cutEdges.size()]);
			result.cutEdges = ArrayUtils.toPrimitive(integers);
		}
		return result;
	}

	private static class IntHolder {
		public int value = 0;

		public IntHolder(int index) {
			this.value = index;
		}
	}

	/**
	 * Clips one closed ring against the clip rectangle using a parametric (Liang-Barsky style) approach.
	 * Edges of the result that lie on the rectangle border are recorded in cutEdges.
	 */
	private List<Point2D> clipLineSegment(Geometry geometry, final int startIdx, final int endIdx,
			List<Integer> cutEdges) {
		List<Point2D> pList = new ArrayList<Point2D>(endIdx - startIdx + 1);

		double x1, y1;
		double x2, y2;
		double p1, p2, q1, q2, r1, r2;
		int p1outcode, p2outcode;

		int i = startIdx;

		int out1, out2;
		IntHolder firstOutcode = new IntHolder(0);
		IntHolder lastOutcode = new IntHolder(0);

		// Walks edges (i, i+1) of the ring; the second bound keeps i + 1 inside the points array
		// even when parts overstate the point count.
		while (i < endIdx && i < geometry.points.length - 1) {
			x1 = geometry.points[i].x;
			x2 = geometry.points[i + 1].x;
			y1 = geometry.points[i].y;
			y2 = geometry.points[i + 1].y;
			p1 = x2 - x1;
			p2 = y2 - y1;
			// q1/r1 are the borders the edge heads toward (exit side) and q2/r2 the borders it
			// comes from (entry side); a vertical or horizontal edge picks the side by where its
			// fixed coordinate lies.
			if (p1 > 0 || (p1 == 0 && x1 > right)) {
				q1 = right;
				q2 = left;
				out2 = OUT_LEFT;
				p1outcode = OUT_RIGHT;
			} else {
				q1 = left;
				q2 = right;
				out2 = OUT_RIGHT;
				p1outcode = OUT_LEFT;
			}

			if (p2 > 0 || (p2 == 0 && y1 > top)) {
				r1 = top;
				r2 = bottom;

				out1 = OUT_BOTTOM;
				p2outcode = OUT_TOP;
			} else {
				r1 = bottom;
				r2 = top;

				out1 = OUT_TOP;
				p2outcode = OUT_BOTTOM;
			}

			// Parametric exit values: t at which the edge reaches the exit border in x and y. An
			// edge parallel to an axis gets +MAX when it lies within that slab, so it never exits
			// there, and -MAX otherwise.
			double rx1 = p1 != 0 ? (q1 - x1) / p1 : (x1 <= right && left <= x1 ? Double.MAX_VALUE : -Double.MAX_VALUE);
			double ry1 = p2 != 0 ? (r1 - y1) / p2 : (y1 <= top && bottom <= y1 ? Double.MAX_VALUE : -Double.MAX_VALUE);
			double rx2, ry2, rin1;
			double rin2, rout2;
			// The smaller exit parameter is where the edge actually leaves the rectangle (rout2);
			// the larger one (rin2) is where it enters the exit corner region.
			if (rx1 < ry1) {
				rin2 = ry1;
				rout2 = rx1;
			} else {
				rin2 = rx1;
				rout2 = ry1;
			}

			// rin2 <= 0 means the edge starts beyond both exit borders, so nothing of this edge is
			// emitted except possibly a corner below.
			if (rin2 > 0) {
				rx2 = p1 != 0 ? (q2 - x1) / p1 : -Double.MAX_VALUE;
				ry2 = p2 != 0 ? (r2 - y1) / p2 : -Double.MAX_VALUE;
				if (rx2 < ry2) {
					rin1 = ry2;
				} else {
					rin1 = rx2;
				}

				// When the entry parameter exceeds the exit parameter the edge misses the
				// rectangle; if it still leaves a slab within the edge, the matching corner is
				// emitted so the ring follows the border.
				if (rin1 > rout2) {
					if (0 < rout2 && rout2 <= 1) {
						if (rx2 < ry2) {
							addPoint(pList, cutEdges, q1, r2, p1outcode | out1, firstOutcode, lastOutcode);
						} else {
							addPoint(pList, cutEdges, q2, r1, out2 | p2outcode, firstOutcode, lastOutcode);
						}
					}
				} else {
					// The edge crosses the rectangle: emit the entry point when it lies on the
					// edge (0 <= rin1), then either the end vertex or the exit point.
					if (0 < rout2 && rin1 <= 1) {
						if (0 <= rin1) {
							if (rx2 > ry2) {
								addPoint(pList, cutEdges, q2, y1 + rx2 * p2, out2, firstOutcode, lastOutcode);
							} else {
								addPoint(pList, cutEdges, x1 + ry2 * p1, r2, out1, firstOutcode, lastOutcode);
							}
						}

						if (1 < rout2) {
							// end point of the segment
							addPoint(pList, cutEdges, x2, y2, 0, firstOutcode, lastOutcode);
						} else {
							if (rx1 < ry1) {
								addPoint(pList, cutEdges, q1, y1 + rx1 * p2, p1outcode, firstOutcode, lastOutcode);
							} else {
								addPoint(pList, cutEdges, x1 + ry1 * p1, r1, p2outcode, firstOutcode, lastOutcode);
							}
						}
					}
				}
			}

			// Passing into the exit corner region adds that corner, keeping the clipped ring
			// wrapped around the rectangle instead of cutting across it.
			if (0 < rin2 && rin2 <= 1) {
				addPoint(pList, cutEdges, q1, r1, p1outcode | p2outcode, firstOutcode, lastOutcode);
			}

			i++;
		}

		// close the ring
		if (pList.size() > 0 && !pList.get(pList.size() - 1).equals(pList.get(0))) {
			// Reuses the outcode of the first point, so a closing edge that runs along the same
			// border is recorded as a cut edge too.
			addPoint(pList, cutEdges, pList.get(0).x, pList.get(0).y, firstOutcode.value, firstOutcode, lastOutcode);
		}

		return pList;
	}

	/**
	 * Adds a clipped point, skipping duplicates and merging collinear points.
	 *
	 * @param pList
	 *            points of the current ring
	 * @param outcode
	 *            border code of the point, 0 for a point inside the rectangle
	 */
	private void addPoint(List<Point2D> pList, List<Integer> cutEdges, double x, double y, int outcode,
			IntHolder firstOutcode, IntHolder lastOutcode) {
		Point2D newPoint = new Point2D(x, y);
		// Duplicates within 1e-20 are skipped before the first-outcode capture, so the first kept
		// point's code is the one stored.
		if (pList.size() > 0 && samePoint(pList.get(pList.size() - 1), newPoint)) {
			return;
		}

		if (pList.size() == 0) {
			firstOutcode.value = outcode;
		}

		// A collinear point replaces the last one instead of being appended, so runs along a
		// border collapse into one edge.
		if (isCollinearWithLast(pList, newPoint)) {
			Point2D last = pList.get(pList.size() - 1);
			last.x = newPoint.x;
			last.y = newPoint.y;
			lastOutcode.value = outcode;
		} else {
			pList.add(newPoint);

			// both points on the same border: the edge between them is a cut edge
			if ((lastOutcode.value & outcode) > 0) {
				cutEdges.add(pList.size() - 2);
				cutEdges.add(pList.size() - 1);
			}

			lastOutcode.value = outcode;
		}
	}

	private boolean samePoint(Point2D p, Point2D q) {
		return Tool.equal(p.x, q.x, EPSILON) && Tool.equal(p.y, q.y, EPSILON);
	}

	private boolean nearlyEqual(double a, double b) {
		return Tool.equal(a, b, EPSILON);
	}

	/**
	 * Checks whether the new point lies on the line through the last two points of the list.
	 *
	 * @param pList
	 *            points collected so far
	 * @param newPoint
	 *            point to test
	 */
	private boolean isCollinearWithLast(List<Point2D> pList, Point2D newPoint) {
		int npsize = pList.size();

		if (npsize < 2) {
			return false;
		}

		double vx = pList.get(npsize - 1).x - pList.get(npsize - 2).x;
		double vy = pList.get(npsize - 1).y - pList.get(npsize - 2).y;
		double ux = newPoint.x - pList.get(npsize - 2).x;
		double uy = newPoint.y - pList.get(npsize - 2).y;

		// Cross product of the last edge and the edge to the new point; zero within 1e-20 means
		// collinear.
		return nearlyEqual(vx * uy, ux * vy);
	}

	/**
	 * Clips a line part, splitting it into the chains that lie inside the rectangle.
	 */
	private List<List<Point2D>> clipChains(Geometry geometry, int start, int end) {
		List<List<Point2D>> chains = new LinkedList<List<Point2D>>();
		List<Point2D> chain = new LinkedList<Point2D>();

		// The first point is read here; the loop starts from the second point.
		double X1 = geometry.points[start].x;
		double Y1 = geometry.points[start].y;
		double X2;
		double Y2;

		boolean isInside1 = isInside(X1, Y1);
		if (isInside1) {
			chain.add(new Point2D(X1, Y1));
		}
		boolean isInside2;

		double[] segment = new double[4];

		start = start + 1;
		while (start <= end && start < geometry.points.length) {
			X2 = geometry.points[start].x;
			Y2 = geometry.points[start].y;

			isInside2 = isInside(X2, Y2);
			if (isInside2 == isInside1) {
				if (isInside2) {
					// both inside
					chain.add(new Point2D(X2, Y2));
				} else {
					// both outside: the segment may still cross the rectangle
					boolean outside = sharesOutsideSide(X1, Y1, X2, Y2);
					if (!outside) {
						segment[0] = X1;
						segment[1] = Y1;
						segment[2] = X2;
						segment[3] = Y2;
						double[] clipped = clipSegmentToRect(segment);

						if (clipped != null && clipped.length > 0) {
							List<Point2D> onechain = new LinkedList<Point2D>();
							onechain.add(new Point2D(clipped[0], clipped[1]));
							onechain.add(new Point2D(clipped[2], clipped[3]));
							chains.add(onechain);
						}
					}
				}
			} else {
				// one inside, one outside
				segment[0] = X1;
				segment[1] = Y1;
				segment[2] = X2;
				segment[3] = Y2;
				double[] clipped = clipSegmentToRect(segment);

				if (clipped != null) {
					// Leaving the rectangle appends the exit point and ends the chain; entering
					// starts the chain with the entry point and the clipped end.
					if (isInside1) {
						chain.add(new Point2D(clipped[2], clipped[3]));
					} else {
						chain.add(new Point2D(clipped[0], clipped[1]));
						chain.add(new Point2D(clipped[2], clipped[3]));
					}

					if (isInside1) {
						// leaving the rectangle closes the current chain
						chains.add(chain);
						chain = new LinkedList<Point2D>();
					}
				}
			}

			X1 = X2;
			Y1 = Y2;
			isInside1 = isInside2;

			start = start + 1;
		}

		// A chain that never left the rectangle is kept only if it has at least two points.
		if (chain.size() > 1) {
			chains.add(chain);
		}

		return chains;
	}

	/**
	 * Clips a segment to the rectangle (Cohen-Sutherland).
	 *
	 * @param coords x1, y1, x2, y2 of the segment; overwritten with the clipped segment
	 * @return the clipped coordinates, an empty array if the segment is outside, or null if it degenerates to a point
	 */
	private double[] clipSegmentToRect(double[] coords) {
		double x1 = coords[0];
		double y1 = coords[1];
		double x2 = coords[2];
		double y2 = coords[3];
		double tmpX, tmpY;
		int outcode1 = outcode(x1, y1, left, bottom, right, top);
		int outcode2 = outcode(x2, y2, left, bottom, right, top);
		int outcodeOut;

		int attemp = 0;
		// Each pass moves one endpoint onto a border; after five passes the segment is treated as
		// outside.
		while (((outcode1 | outcode2) != 0) && attemp < 5) {
			// A shared outside bit means the segment cannot reach the rectangle.
			if ((outcode1 & outcode2) > 0) {
				// both points outside on the same side
				return new double[0];
			}

			outcodeOut = outcode1 != 0 ? outcode1 : outcode2;

			if ((outcodeOut & OUT_TOP) != 0) { // point is above the clip rectangle
				tmpX = x1 + (x2 - x1) * (top - y1) / (y2 - y1);
				tmpY = top;
			} else if ((outcodeOut & OUT_BOTTOM) != 0) { // point is below the
															// clip rectangle
				tmpX = x1 + (x2 - x1) * (bottom - y1) / (y2 - y1);
				tmpY = bottom;
			} else if ((outcodeOut & OUT_RIGHT) != 0) { // point is to the
														// right of clip
														// rectangle
				tmpY = y1 + (y2 - y1) * (right - x1) / (x2 - x1);
				tmpX = right;
			} else { // point is to the left of clip rectangle
				tmpY = y1 + (y2 - y1) * (left - x1) / (x2 - x1);
				tmpX = left;
			}

			if (outcodeOut == outcode1) {
				x1 = tmpX;
				y1 = tmpY;
				outcode1 = outcode(x1, y1, left, bottom, right, top);
			} else {
				x2 = tmpX;
				y2 = tmpY;
				outcode2 = outcode(x2, y2, left, bottom, right, top);
			}

			attemp++;
		}

		if (attemp < 5) {
			// A segment that shrinks to a single point returns null, which callers treat as no
			// crossing.
			if (Tool.equal(x1, x2, EPSILON) && Tool.equal(y1, y2, EPSILON)) {
				return null;
			}

			coords[0] = x1;
			coords[1] = y1;
			coords[2] = x2;
			coords[3] = y2;
			return coords;
		}

		return new double[0];
	}

	private boolean isInside(double px, double py) {
		// Strict comparisons: points on the border count as outside here, while outcode treats
		// them as inside.
		return px > left && px < right && py > bottom && py < top;
	}

	private boolean sharesOutsideSide(double px, double py, double qx, double qy) {
		int p1outcode = outcode(px, py, left, bottom, right, top);
		int p2outcode = outcode(qx, qy, left, bottom, right, top);
		return (p1outcode & p2outcode) > 0;
	}

	/**
	 * @param x
	 *            x coordinate of the point
	 * @param y
	 *            y coordinate of the point
	 * @return outcode of the point relative to the rectangle
	 */
	private int outcode(double x, double y, double xmin, double ymin, double xmax, double ymax) {
		int code = 0;
		// Only one of TOP/BOTTOM and one of RIGHT/LEFT is ever set, so a corner point carries two
		// bits.
		if (y > ymax) {
			code |= OUT_TOP;
		} else if (y < ymin) {
			code |= OUT_BOTTOM;
		}

		if (x > xmax) {
			code |= OUT_RIGHT;
		} else if (x < xmin) {
			code |= OUT_LEFT;
		}

		return code;
	}
}
