/*
 * Holds a geometry as a flat vertex array plus a parts array of vertex counts, with a type, style
 * and projection. Part j's vertices start at the sum of the counts before it, and every method
 * that walks parts depends on that layout. The static factories check vertex counts against the
 * type and build new instances from copies of the input points. isPointInPolygon first tests the
 * region's edges and then applies an even-odd crossing test to each part. getCenter chooses a
 * strategy by type; for regions, calcPolygonCenter uses getBounds, intersectLineSect, quickSort
 * and median to find the widest interior span on a horizontal scan line.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * SuperMap Geometry 对象，该类仅用来传递几何信息，提供简单的设置获取几何信息、
 * 符号信息、投影信息等方法。
 */
public class Geometry implements Serializable {

    /**
     * Message key shared by all four count checks in the two-argument fromPoint2Ds, so those
     * failures all produce the same message.
     */
    private static final String GEOMETRY_FROMPOINT2DS_POINTS_ILLEGAL = "Geometry.fromPoint2Ds.points.illegal";
    // 容限值
    private static final double SMALL_VALUE = 1E-10D;
    private static final long serialVersionUID = 1L;
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

    /**
     * Geometry 的 ID
     */
    public int id;

    /**
     * Geometry 的顶点称为 Geometry 对象的节点。当 Geometry 的 type 是 POINT 时，该属性表示点的位置。节点可通过线连接在一起，
     * 构成线段（当Geometry 的 type 是 LINE 时），或构成区域（当Geometry 的 type 是 REGION 时）
     */
    public Point2D[] points;

    /**
     * 将 Geometry 分割为多个部分。例如，一个复合区域 Geometry 有三个分开的区域构成，Part 数组就有三个元素，分别对应每一个区域的边界节点的数目。
     */
    public int[] parts;

    /**
     * Geometry 的类型，可以是：点、线、区域、文本、影像。
     */
    public GeometryType type;

    /**
     * Geometry 的符号信息。
     */
    public Style style;

    /**
     * Geometry 的投影参数。
     */
    public PrjCoordSys prjCoordSys;

    /**
     * 不带参数的构造函数，实例化一个 Geometry 对象。
     */
    public Geometry() {

    }

    /**
     * 拷贝构造函数，通过源对象的拷贝信息，构造一个 Geometry 对象。
     * 
     * @param geometry 给定的Geometry 对象，用于创建当前的 Geometry 对象。
     */
    public Geometry(Geometry geometry) {
        // A null source is rejected, so a copy always starts from a real object.
        if (geometry == null) {
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", Geometry.class.getName()));
        }

        this.id = geometry.id;
        // Each element becomes a new Point2D made by its copy constructor, so the copy and the
        // source never share point objects. A null array in the source stays null here.
        if (geometry.points != null) {
            points = new Point2D[geometry.points.length];
            for (int i = 0; i < geometry.points.length; i++) {
                points[i] = new Point2D(geometry.points[i]);
            }
        }
        if (geometry.parts != null) {
            parts = new int[geometry.parts.length];
            for (int i = 0; i < geometry.parts.length; i++) {
                parts[i] = geometry.parts[i];
            }
        }
        // The type is assigned by reference, while style and projection get new instances through
        // their copy constructors.
        if (geometry.type != null) {
            type = geometry.type;
        }
        if (geometry.style != null) {
            style = new Style(geometry.style);
        }
        if (geometry.prjCoordSys != null) {
            prjCoordSys = new PrjCoordSys(geometry.prjCoordSys);
        }
    }

    /**
     * 由二维点对象数组创建 Geometry 对象。数组表示若构成的 Geometry为 Point 类型，只能有一个节点；若构成的 Geometry为 Line
     * 类型，至少需要两个节点，表示至少一条弧段；若构成的 Geometry为 REGION 类型，至少需要三个节点，表示至少一个区域节点。
     * 
     * @param points 二维点对象数组。
     * @param type Geometry的类型，可以是 Point、Line或 Region。
     * @return 创建后的二维 Geometry 对象。
     */
    public static Geometry fromPoint2Ds(Point2D[] points, GeometryType type) {
        // The checks run in order: the array must be non-empty, then each type has its own
        // minimum. For example, a LINE with one point fails, and a REGION needs at least 3 points.
        // A type other than POINT, LINE or REGION, including null, only needs a non-empty array,
        // because the comparisons use == and no branch matches.
        if (points == null || points.length == 0) {
            String mess = RESOURCE.getMessage(GEOMETRY_FROMPOINT2DS_POINTS_ILLEGAL);
            throw new IllegalArgumentException(mess);
        } else if (type == GeometryType.POINT && points.length != 1) {
            String mess = RESOURCE.getMessage(GEOMETRY_FROMPOINT2DS_POINTS_ILLEGAL);
            throw new IllegalArgumentException(mess);
        } else if (type == GeometryType.LINE && points.length < 2) {
            String mess = RESOURCE.getMessage(GEOMETRY_FROMPOINT2DS_POINTS_ILLEGAL);
            throw new IllegalArgumentException(mess);
        } else if (type == GeometryType.REGION && points.length < 3) {
            String mess = RESOURCE.getMessage(GEOMETRY_FROMPOINT2DS_POINTS_ILLEGAL);
            throw new IllegalArgumentException(mess);
        }
        // A single part covers every point, so 4 points give parts {4}.
        Geometry geometry = new Geometry();
        geometry.type = type;
        geometry.parts = new int[]{points.length};
        geometry.points = new Point2D[points.length];
        for (int i = 0; i < points.length; i++) {
            // A null element aborts the whole call, and the message reports its 1-based position:
            // a null at points[2] is reported as "3".
            if (points[i] == null) {
                String mess = RESOURCE.getMessage("Geometry.fromPoint2Ds.points.elementnull", String.valueOf(i + 1));
                throw new IllegalArgumentException(mess);
            }
            geometry.points[i] = new Point2D(points[i]);
        }
        return geometry;
    }

    /**
     * 由二维点对象数组创建 SuperMap Geometry 子对象。用于构成SuperMap Geometry子对象的二维点对象数组可包含多个子对象，
     * 通过parts数组指定哪些点用于构成一个 Geometry 子对象。若构成的 Geometry为 Point类型，只能有一个节点，
     * 构成parts 数组中的每个元素值只能是1；若构成的 Geometry 为 Line类型，至少需要两个节点，表示至少一条弧段，
     * 构成parts 数组中的每个元素值至少是2；若构成的Geometry为 REGION 类型，至少需要三个节点，表示至少一个区域节点，
     * 构成parts 数组中的每个元素值至少是3。
     * 
     * @param points 用于构成SuperMap Geometry 子对象的二维点对象数组。
     * @param type SuperMap Geometry 对象的类型。
     * @param parts SuperMap Geometry 对象的子对象构成状态数组，每个值表示一个子对象的点个数。
     * @return SuperMap Geometry 对象。
     */
    public static Geometry fromPoint2Ds(Point2D[] points, GeometryType type, int[] parts) {

        // All three arguments are required, unlike the two-argument overload, which accepts a null
        // type.
        if ((points == null) || (type == null) || (parts == null)) {
            throw new IllegalArgumentException(RESOURCE.getMessage("Geometry.fromPoint2DsByparts.argument.null"));
        }
        int length = 0;
        // Each part count is checked against its type's minimum, and the counts are summed. For
        // example, REGION with parts {4, 3} needs exactly 7 points, and REGION with {4, 2} fails
        // on the second part. Types other than POINT, LINE and REGION get no per-part check.
        for (int i = 0; i < parts.length; i++) {

            if (GeometryType.POINT.equals(type) && parts[i] != 1) {
                throw new IllegalArgumentException(RESOURCE.getMessage("Geometry.fromPoint2DsByparts.parts.illegal"));
            }

            if (GeometryType.LINE.equals(type) && parts[i] < 2) {
                throw new IllegalArgumentException(RESOURCE.getMessage("Geometry.fromPoint2DsByparts.parts.illegal"));
            }

            if (GeometryType.REGION.equals(type) && parts[i] < 3) {
                throw new IllegalArgumentException(RESOURCE.getMessage("Geometry.fromPoint2DsByparts.parts.illegal"));
            }
            length += parts[i];
        }
        // The summed part counts must equal the number of points, so the offset walks in the other
        // methods stay inside the array.
        if (length != points.length) {
            throw new IllegalArgumentException(RESOURCE.getMessage("Geometry.fromPoint2DsByparts.partspointsnomatch"));
        }

        Geometry geometry = new Geometry();
        geometry.points = new Point2D[points.length];

        // 放点
        for (int i = 0; i < geometry.points.length; i++) {
            geometry.points[i] = new Point2D(points[i]);
        }

        // 放Part
        geometry.parts = new int[parts.length];
        // The parts are copied into a new array, so later changes to the caller's array do not
        // affect the geometry.
        System.arraycopy(parts, 0, geometry.parts, 0, geometry.parts.length);
        geometry.type = type;
        return geometry;
    }

    /**
     * 由二维点对象创建点类型的 Geometry 对象。二维点为null时，返回 null。
     * 
     * @param pt 二维点对象。
     * @return 创建后点类型的 Geometry 对象。
     */
    public static Geometry fromPoint2D(Point2D pt) {
        // A null point yields null rather than an exception, unlike the fromPoint2Ds overloads.
        if (pt == null) {
            return null;
        }
        Geometry geometry = new Geometry();
        geometry.type = GeometryType.POINT;
        geometry.parts = new int[] {1};
        geometry.points = new Point2D[1];
        geometry.points[0] = new Point2D(pt);
        return geometry;
    }

    /**
     * 判断给定点是否在给定的多边形对象内部。
     * 
     * @param point 给定的二维点对象。
     * @param polygon 给定的多边形对象。
     * @return 注意：若给定点在候选多边形对象的边或顶点上也认为是在多边形对象内部。
     */
    public static boolean isPointInPolygon(Point2D point, Geometry polygon) {
        // Only REGION geometries can contain a point. Both arguments must be non-null, and the
        // polygon must have points, because getBounds throws on an empty array.
        if (polygon.type != GeometryType.REGION) {
            return false;
        }
        // The bounding-box test rejects far points cheaply. A point exactly on the box edge passes
        // on to the edge test.
        Rectangle2D polygonRect = polygon.getBounds();
        if ((point.x < polygonRect.leftBottom.x) || (point.x > polygonRect.rightTop.x)) {
            return false;
        }
        if ((point.y < polygonRect.leftBottom.y) || (point.y > polygonRect.rightTop.y)) {
            return false;
        }

        // 先判断点是否在多边形构成的边界线上
        boolean isSrcPtinLine = false;
        int startPtIndex = 0;
        Point2D beginPt;
        Point2D endPt;
        // The first pass walks every edge of every part. startPtIndex is the offset of the current
        // part in the flat points array.
        for (int j = 0; j < polygon.parts.length; j++) {
            for (int k = 0; k < polygon.parts[j]; k++) {
                beginPt = polygon.points[startPtIndex + k];
                // The last vertex of a part pairs with the part's first vertex, so each ring is
                // closed even if its first vertex is not repeated at the end.
                if (k == polygon.parts[j] - 1) {
                    endPt = polygon.points[startPtIndex];
                } else {
                    endPt = polygon.points[startPtIndex + k + 1];
                }

                // Zero-length edges are skipped, because every point would look collinear with
                // them. Examples are repeated consecutive vertices, or the closing pair when a
                // ring already ends on its first vertex.
                if ((beginPt.x == endPt.x) && (beginPt.y == endPt.y)) {
                    continue;
                }

                // m is the cross product of (point − begin) and (end − begin). Zero means the
                // point is collinear with the edge, and the box checks then confine it to the
                // segment. For edge (0,0)–(4,0) and point (2,0): m = 2·0 − 0·4 = 0, and both
                // bounds hold, so the point lies on the boundary. The comparison is exact, with no
                // tolerance.
                double m = (point.x - beginPt.x) * (endPt.y - beginPt.y) - (point.y - beginPt.y) * (endPt.x - beginPt.x);
                boolean inBoundX = point.x <= Math.max(beginPt.x, endPt.x) && point.x >= Math.min(beginPt.x, endPt.x);
                boolean inBoundY = point.y <= Math.max(beginPt.y, endPt.y) && point.y >= Math.min(beginPt.y, endPt.y);

                if ((m == 0) && (inBoundX) && (inBoundY)) {
                    isSrcPtinLine = true;
                    break;
                }
            }

            // The inner break only leaves the part loop, so the outer loop needs its own exit.
            if (isSrcPtinLine) {
                break;
            }
            startPtIndex += polygon.parts[j];
        }

        if (isSrcPtinLine) {
            return true;
        }

        // 判断点是否在多边形内
        boolean inside = false;
        // The second pass is an even-odd ray cast toward negative x, done per part, with the
        // offset reset to the first part.
        startPtIndex = 0;
        for (int i = 0; i < polygon.parts.length; i++) {
            int pointCount = polygon.parts[i];

            double[] yCoords = new double[pointCount];
            double[] xCoords = new double[pointCount];
            double pX = point.x;
            double pY = point.y;
            for (int j = 0; j < pointCount; j++) {
                xCoords[j] = polygon.points[startPtIndex + j].x;
                yCoords[j] = polygon.points[startPtIndex + j].y;
            }

            boolean intersectFlag;
            // k trails j by one with wrap-around, so each iteration tests edge j→k and the last
            // vertex links back to vertex 0.
            for (int j = 0, k = 0; j < pointCount; j++) {
                if (++k == pointCount) {
                    k = 0;
                }

                // An edge counts only if it straddles pY with one end strictly below and the other
                // at or above. A vertex lying exactly on the ray is therefore counted once, not
                // twice. This also guarantees yCoords[k] ≠ yCoords[j] in the division on the next
                // line.
                boolean condition1 = yCoords[j] < pY && yCoords[k] >= pY;
                boolean condition2 = yCoords[k] < pY && yCoords[j] >= pY;
                intersectFlag = condition1 || condition2;
                // The x where the edge crosses y = pY is interpolated. A crossing left of the
                // point flips the parity.
                if (intersectFlag && ((xCoords[j] + (pY - yCoords[j]) / (yCoords[k] - yCoords[j]) * (xCoords[k] - xCoords[j])) < pX)) {
                    inside = !inside;
                }
            }
            // A part is only left when inside is false, so every part starts from false. The
            // result is true when the point is inside any single part by parity, and a part lying
            // within another is not subtracted as a hole.
            if (inside) {
                break;
            }
            startPtIndex += pointCount;
        }
        return inside;

    }

    /**
     * 判断给定的Geometry对象的类型是否属于CAD类型。
     * 
     * @param geo 给定的Geometry对象。
     * @return 若属于CAD类型的Geometry则返回true，否则返回false。
     */
    public static boolean isGeometryCAD(Geometry geo) {
        // This is a pure instanceof test against the listed subclasses. A null argument or a plain
        // Geometry gives false.
        return geo instanceof GeoCircle || geo instanceof GeoArc || geo instanceof GeoBSpline || geo instanceof GeoRoundRectangle
                        || geo instanceof GeoRectangle || geo instanceof GeoPie || geo instanceof GeoEllipticArc || geo instanceof GeoCurve
                        || geo instanceof GeoEllipse || geo instanceof GeoChord || geo instanceof GeoCardinal;
    }

    /**
     * 根据指定二维矩形范围创建 Geometry 对象。
     * 
     * @param rect 用于创建Geometry对象的二维矩形范围。
     * @return 创建后的 Geometry 对象。如果指定矩形范围无效（左下角点或右上角点为空），则返回 <code>null</code>。
     */
    public static Geometry fromRect2D(Rectangle2D rect) {

        // 矩形为空或左下角点、右上角点为空
        if (rect == null || (rect.leftBottom == null) || (rect.rightTop == null)) {
            // A missing rectangle or corner gives null instead of an exception.
            return null;
        }

        // The rectangle becomes one closed ring of five points, going counter-clockwise from
        // leftBottom and ending on it again. For (0,0)–(2,1) the ring is
        // (0,0),(2,0),(2,1),(0,1),(0,0).
        Geometry geometry = new Geometry();
        geometry.type = GeometryType.REGION;
        geometry.parts = new int[] {5};
        geometry.points = new Point2D[5];

        // 放点
        geometry.points[0] = new Point2D(rect.leftBottom);
        geometry.points[1] = new Point2D(rect.rightTop.x, rect.leftBottom.y);
        geometry.points[2] = new Point2D(rect.rightTop);
        geometry.points[3] = new Point2D(rect.leftBottom.x, rect.rightTop.y);
        geometry.points[4] = new Point2D(rect.leftBottom);

        return geometry;

    }

    /**
     * 计算 Geometry 对象的二维外接矩形区域。<br>
     * Geometry 对象可为点、线、区域、文本类型的对象。
     * 
     * @return 计算得到的 Geometry 对象的二维外接矩形区域。
     */
    public Rectangle2D getBounds() {

        // This throws for null or empty points, so isPointInPolygon and the REGION branch of
        // getCenter inherit the same precondition.
        if (points == null || points.length == 0) {
            String mess = RESOURCE.getMessage("Geometry.getBounds.nopoints");
            throw new IllegalArgumentException(mess);
        }

        // The extremes are seeded from the first point and widened by the rest. Parts are ignored,
        // so the box covers every part together.
        double xLeft = points[0].x;
        double yBottom = points[0].y;
        double xRight = xLeft;
        double yTop = yBottom;
        for (int i = 1, length = points.length; i < length; i++) {

            if (points[i].x < xLeft) {
                xLeft = points[i].x;
            }
            if (points[i].y < yBottom) {
                yBottom = points[i].y;
            }
            if (points[i].x > xRight) {
                xRight = points[i].x;
            }
            if (points[i].y > yTop) {
                yTop = points[i].y;
            }

        }

        return new Rectangle2D(xLeft, yBottom, xRight, yTop);
    }

    /**
     * 设置 Geometry 对象的中心点。该方法不做任何操作，请调用 Geometry 中的 getCenter 方法获得中心点。
     * 
     * @param center 中心点。
     */
    public void setCenter(Point2D center) {

    }

    /**
     * 获取 Geometry 对象的中心点。
     * 
     *     <ul>
     *     <li>对于 Point 和 Text，中心点为第一个节点。
     *     <li>对于 Line，为节点最多的部分的中间位置。
     *     <li>对于 Polygon，可能不在其内部，如月牙。
     *     </ul>
     * 
     * @return Geometry 对象的中心点。
     */
    public Point2D getCenter() {
        // A null type gives null. Any type other than POINT, TEXT, LINE or REGION also falls
        // through and returns null.
        if (this.type == null) {
            return null;
        }

        Point2D returnPoint = null;
        // POINT and TEXT return a new point with the first vertex's coordinates, so points must
        // hold at least one element.
        if (this.type.equals(GeometryType.POINT) || this.type.equals(GeometryType.TEXT)) {
            returnPoint = new Point2D();
            returnPoint.x = this.points[0].x;
            returnPoint.y = this.points[0].y;
        } else if (this.type.equals(GeometryType.LINE)) {
            returnPoint = calcLineCenter(this.points, this.parts);
        } else if (this.type.equals(GeometryType.REGION)) {
            // 计算面的中心
            if (this.points != null && this.points.length > 0 && this.parts != null && this.parts.length > 0) {
                Rectangle2D bound = this.getBounds();
                returnPoint = calcPolygonCenter(this.points, this.parts, bound);
            }
        }
        return returnPoint;

    }

    /**
     * 返回是否等于另一个给定的对象。
     * 
     * @param obj 另一个给定的对象。
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Geometry)) {
            return false;
        }

        Geometry rhs = (Geometry)obj;
        // EqualsBuilder compares the points and parts arrays element by element, using exact
        // coordinates. The instanceof check lets subclass instances compare equal to a Geometry
        // with the same fields.
        EqualsBuilder builder = new EqualsBuilder().append(this.id, rhs.id).append(this.points, rhs.points).append(this.parts, rhs.parts)
                        .append(this.type, rhs.type).append(this.style, rhs.style).append(this.prjCoordSys, rhs.prjCoordSys);
        return builder.isEquals();
    }

    /**
     * 判断给定的两个几何对象是否相等。
     * 
     * @param obj1 给定的第一个对象。
     * @param obj2 给定的第二个对象。
     * @param tolerance 浮点数容许的精度。
     * @return 若相等则返回true，否则false。
     */
    public static boolean equals(Geometry obj1, Geometry obj2, final double tolerance) {

        // Every field except points is compared exactly. Coordinates match when each x and y
        // differ by at most tolerance: with tolerance 0.001, x values 1.0 and 1.0005 match. Both
        // geometries and their points arrays must be non-null.
        EqualsBuilder builder = new EqualsBuilder().append(obj1.id, obj2.id).append(obj1.parts, obj2.parts).append(obj1.type, obj2.type)
                        .append(obj1.style, obj2.style).append(obj1.prjCoordSys, obj2.prjCoordSys);
        if (!builder.isEquals()) {
            return false;
        }
        // Arrays of different lengths are rejected before the loop, so the loop's indexes stay
        // valid in obj2.
        if (obj1.points.length != obj2.points.length) {
            return false;
        }

        for (int i = 0, length = obj1.points.length; i < length; i++) {
            if (Math.abs(obj1.points[i].x - obj2.points[i].x) > tolerance || Math.abs(obj1.points[i].y - obj2.points[i].y) > tolerance) {
                return false;
            }
        }
        return true;

    }

    /**
     * 获取本对象的哈希值。
     * 
     * @return 返回本对象的哈希值。
     */
    @Override
    public int hashCode() {

        // The same fields as equals feed the hash. The type is hashed through name() rather than
        // the enum's identity-based hashCode, so its contribution is the same across JVM runs.
        HashCodeBuilder builder = new HashCodeBuilder(21, 23).append(this.id).append(this.points).append(this.parts).append(this.style)
                        .append(this.prjCoordSys);
        if (type != null) {
            builder.append(this.type.name());
        }
        return builder.toHashCode();

    }

    /**
     * 计算线对象的中心点。
     * 
     * @param pGeoPoint 线对象的节点。
     * @param nSubPtNum 各部分的节点数。
     * @return 中心点。
     */
    private Point2D calcLineCenter(Point2D[] pGeoPoint, int[] nSubPtNum) {
        // Without vertices there is no center.
        if (pGeoPoint == null) {
            return null;
        }
        Point2D centerPoint = new Point2D();

        int subPtNum[] = null;
        // Missing or empty parts are treated as one part holding every vertex.
        if (nSubPtNum == null || nSubPtNum.length < 1) {
            subPtNum = new int[] {pGeoPoint.length};
        } else {
            subPtNum = new int[nSubPtNum.length];
            System.arraycopy(nSubPtNum, 0, subPtNum, 0, nSubPtNum.length);
        }
        long maxLength = subPtNum[0];
        int maxLenID = 0;
        // The <= comparison lets ties go to the later part: parts {3, 5, 5} choose index 2.
        for (int i = 0; i < subPtNum.length; i++) {
            if (maxLength <= subPtNum[i]) {
                maxLength = subPtNum[i];
                maxLenID = i;
            }
        }

        int i = 0;

        // The chosen part's offset is the sum of the counts before it: {3, 5, 5} gives i = 8.
        for (int j = 0; j < maxLenID; j++) {
            i += subPtNum[j];
        }

        // A two-vertex part returns the midpoint of its two vertices. Otherwise the vertex at
        // offset count/2 is returned: a 5-vertex part gives offset+2, as does a 4-vertex part. The
        // result is not weighted by segment length.
        if (subPtNum[maxLenID] == 2) {
            centerPoint.x = (pGeoPoint[i].x + pGeoPoint[i + 1].x) / 2.0;
            centerPoint.y = (pGeoPoint[i].y + pGeoPoint[i + 1].y) / 2.0;
        } else {
            centerPoint.x = pGeoPoint[i + subPtNum[maxLenID] / 2].x;
            centerPoint.y = pGeoPoint[i + subPtNum[maxLenID] / 2].y;
        }

        return centerPoint;

    }

    /**
     * 计算面对象的中心点。
     * 
     * @param pGeoPoint 面对象的节点。
     * @param nSubPtNum 各部分的节点数。
     * @param outSideRect 面对象的外接矩形。
     * @return 中心点。
     */
    private Point2D calcPolygonCenter(Point2D[] pGeoPoint, int[] nSubPtNum, Rectangle2D outSideRect) {

        // ARRAY_LENGTH is the starting size of the intersection array. The local SMALL_VALUE
        // shadows the field with the same value.
        final int ARRAY_LENGTH = 1;
        final double SMALL_VALUE = 1E-10D;

        int subPtNum[] = null;

        Point2D centerPoint = new Point2D();
        if (nSubPtNum == null || nSubPtNum.length < 1) {
            // This fallback sizes the single part from this.points. getCenter passes this.points
            // as pGeoPoint, so the two lengths agree.
            subPtNum = new int[] {this.points.length};
        } else {
            subPtNum = new int[nSubPtNum.length];
            System.arraycopy(nSubPtNum, 0, subPtNum, 0, nSubPtNum.length);
        }

        // 找出point数组中最大的Part
        int maxLength = subPtNum[0];
        int maxLenID = 0;
        // As in calcLineCenter, ties pick the later part.
        for (int i = 0; i < subPtNum.length; i++) {
            if (maxLength <= subPtNum[i]) {
                maxLength = subPtNum[i];
                maxLenID = i;
            }
        }

        // 找到最大子面的起始下标及其 Y 方向范围
        int i = 0;
        for (int j = 0; j < maxLenID; j++) {
            i += subPtNum[j];
        }
        // The y range of the largest part is scanned, and its middle becomes the scan line. For y
        // values from 0 to 10, the line is y = 5.
        double nMaxY = pGeoPoint[i].y;
        double nMinY = pGeoPoint[i].y;
        for (int j = 0; j < subPtNum[maxLenID]; j++) {
            if (nMaxY <= pGeoPoint[i + j].y) {
                nMaxY = pGeoPoint[i + j].y;
            }
            if (nMinY >= pGeoPoint[i + j].y) {
                nMinY = pGeoPoint[i + j].y;
            }
        }

        nMaxY = (nMaxY + nMinY) / 2.0;

        // 水平线的左右端点取在外接矩形之外
        double nLeftX = outSideRect.leftBottom.x - Math.abs(outSideRect.rightTop.x - outSideRect.leftBottom.x);
        double nRightX = outSideRect.rightTop.x + Math.abs(outSideRect.rightTop.x - outSideRect.leftBottom.x);

        // The intersection array grows by one slot per hit. nXTemp is the y of the line's right
        // end; it starts equal to nMaxY, so the line is horizontal.
        double nXInterSect[] = new double[ARRAY_LENGTH];
        double nXTemp = nMaxY;

        // 遍历所有线段，找到与水平线的所有交点
        int nIntersectNum = 0;
        int nSubLength = 0;
        double nCurY = 0;

        // Edges link only consecutive stored vertices k−1 and k, so closing a ring relies on its
        // last vertex repeating the first, as fromRect2D produces. nSubLength is the current
        // part's offset.
        for (int j = 0; j < subPtNum.length; j++) {

            double nStartX;
            double nStartY;
            double nEndX;
            double nEndY;

            int nCurX;
            boolean bIntersect = false;
            double nDeltaYMax;
            int nPartIntersectNum = 0;

            for (int k = 1; k < subPtNum[j]; k++) {
                double nDelY;

                bIntersect = false;
                nStartX = pGeoPoint[nSubLength + k - 1].x;
                nStartY = pGeoPoint[nSubLength + k - 1].y;
                nEndX = pGeoPoint[nSubLength + k].x;
                nEndY = pGeoPoint[nSubLength + k].y;

                nDelY = nEndY - nStartY;
                // Edges flatter than SMALL_VALUE are never intersected, because bIntersect stays
                // false.
                if (nDelY > SMALL_VALUE || nDelY < -SMALL_VALUE) {
                    // An endpoint within tolerance of the scan line snaps both ends of the line to
                    // that exact y. This keeps the line horizontal and makes later endpoint
                    // comparisons exact.
                    if ((nStartY - nMaxY) > -SMALL_VALUE && (nStartY - nMaxY) < SMALL_VALUE) {
                        nXTemp = nStartY;
                        nMaxY = nXTemp;
                    } else if ((nEndY - nMaxY) > -SMALL_VALUE && (nEndY - nMaxY) < SMALL_VALUE) {
                        nMaxY = nEndY;
                        nXTemp = nMaxY;
                    }

                    // 将这条线的顶点与其它的顶点进行判断，如果在同一侧，那么不求交
                    if (k == 1) {
                        nDeltaYMax = pGeoPoint[nSubLength + subPtNum[j] - 2].y - pGeoPoint[nSubLength + 0].y;
                        nCurX = subPtNum[j] - 2;
                    } else {
                        nDeltaYMax = pGeoPoint[nSubLength + k - 2].y - pGeoPoint[nSubLength + k - 1].y;
                        nCurX = k - 2;
                    }

                    // When the start vertex lies on the scan line, the previous edge already
                    // counted it as its end. The loop walks back past vertices at the same height.
                    // This edge then counts the vertex again only if the previous vertex and this
                    // edge's end lie on the same side, so a touching vertex yields two hits and a
                    // pass-through vertex yields one.
                    if ((nStartY - nMaxY) > -SMALL_VALUE && (nStartY - nMaxY) < SMALL_VALUE) {
                        while ((nDeltaYMax > -SMALL_VALUE && nDeltaYMax < SMALL_VALUE)) {
                            nCurX--;
                            if (nCurX < 0) {
                                nCurX = subPtNum[j] - 2;
                            }
                            nDeltaYMax = pGeoPoint[nSubLength + nCurX].y - pGeoPoint[nSubLength + k - 1].y;
                        }
                        bIntersect = (((nDeltaYMax) * (nDelY)) > 0);

                    } else {
                        bIntersect = true;
                    }

                }

                // 与水平线求交，同一部分中连续两个交点重合时视情况去掉一个
                Point2D interSectPt = new Point2D();
                // intersectLineSect writes the hit into interSectPt only when it returns true.
                if (bIntersect
                                && intersectLineSect(nLeftX, nMaxY, nRightX, nXTemp, nStartX, nStartY, nEndX, nEndY, interSectPt) == true) {
                    nIntersectNum++;
                    double[] tempArray = new double[nIntersectNum];
                    System.arraycopy(nXInterSect, 0, tempArray, 0, nXInterSect.length);
                    nXInterSect = tempArray;
                    nXInterSect[nIntersectNum - 1] = interSectPt.x;
                    nPartIntersectNum++;
                    // When two hits in a row within a part share the same x, the count drops back
                    // by one if (previous hitting edge's start y − this start y) × this edge's
                    // height change is negative. The next hit then overwrites that slot.
                    if (nPartIntersectNum > 1) {
                        if (nXInterSect[nIntersectNum - 1] == nXInterSect[nIntersectNum - 2]) {
                            if ((nCurY - nStartY) * (nDelY) < 0) {
                                nIntersectNum--;
                                nPartIntersectNum--;
                            }
                        }
                    }
                    nCurY = nStartY;
                }

            }

            // 最后一个交点与第一个交点相同时，视首节点两侧节点的位置去掉重复的交点
            int nLastIndex = nIntersectNum - 1;
            // The last hit is compared with element 0 of the whole array. If they are equal and
            // the first vertex's neighbours lie on opposite sides of it in y, the last hit is
            // dropped.
            if (nLastIndex >= 0 && nLastIndex < nXInterSect.length && nXInterSect[nLastIndex] == nXInterSect[0]) {
                nCurY = pGeoPoint[nSubLength + 1].y;
                double nFirstY = pGeoPoint[nSubLength].y;
                if ((nCurY - nFirstY) * (pGeoPoint[nSubLength + subPtNum[j] - 1].y - nFirstY) < 0) {
                    nIntersectNum--;
                }
            }
            nSubLength += Math.abs(subPtNum[j]);

        }

        // A center needs an even number of hits, at least two. Otherwise the unset Point2D is
        // returned.
        if (nIntersectNum % 2 == 0 && nIntersectNum >= 2) {
            // 用快速排序法对交点数组进行升序排序
            quickSort(nXInterSect, 0, nIntersectNum - 1);

            // 依次取数组的两个值作为X轴区间一段，计算出每一段的长度，从而找出最长的一段

            double nLineLength;
            double nCurLength = -1.7E308;
            int nMaxSegID = -1;

            // After sorting, the pairs (0,1), (2,3) and so on are interior spans under even-odd.
            // The widest span wins, with the first one kept on ties because of the strict >. For
            // sorted hits {1, 3, 4, 9}, the spans are 2 and 5, so x = 6.5 on the scan line.
            for (int j = 0; j <= (nIntersectNum / 2 - 1); j++) {
                nLineLength = nXInterSect[2 * j + 1] - nXInterSect[2 * j];
                if (nLineLength > nCurLength) {
                    nCurLength = nLineLength;
                    nMaxSegID = j;
                }
            }
            centerPoint.x = (nXInterSect[2 * nMaxSegID + 1] + nXInterSect[2 * nMaxSegID]) / 2.0;
            centerPoint.y = nMaxY;
        }
        return centerPoint;

    }

    /**
     * 对一维数组进行快速排序，升序
     * 
     * @param a 待排序数组
     * @param lo0 起始下标
     * @param hi0 结束下标
     */
    private void quickSort(double[] a, int lo0, int hi0) {

        // Ranges of zero or one element need no work, and two elements need at most one swap.
        int range = hi0 - lo0;
        if (range < 1) {
            return;
        }
        if (range == 1) {
            if (a[lo0] > a[hi0]) {
                double T = a[lo0];
                a[lo0] = a[hi0];
                a[hi0] = T;
            }
            return;
        }

        // 三数取中，分区元素放在 hi0 - 1 处
        double mid = median(a, lo0, hi0);
        int pivotIndex = hi0 - 1;
        int lo = lo0;
        int hi = pivotIndex;

        // loop through the array until indices cross
        while (lo < hi) {
            do {
                ++lo;
            } while (a[lo] < mid);

            do {
                --hi;
            } while (a[hi] > mid);

            // if the indexes have not crossed, swap
            if (lo < hi) {
                double T = a[lo];
                a[lo] = a[hi];
                a[hi] = T;
            }
        }

        // The pivot moves from hi0−1 into its final slot lo. The halves [lo0, hi] and [lo, hi0]
        // are then sorted recursively.
        a[pivotIndex] = a[lo];
        a[lo] = mid;

        if (hi > lo0) {
            quickSort(a, lo0, hi);
        }

        if (lo < hi0) {
            quickSort(a, lo, hi0);
        }

    }

    /**
     * Sorts a[m], a[mid] and a[n] in place, moves the median to n−1 and returns it. For {5, 1, 3}
     * with m = 0 and n = 2: the first swap gives {3, 1, 5}, the second gives {1, 3, 5}, and the
     * result is 3.
     */
    private double median(double[] a, int m, int n) {

        // The mid index is computed as m + (n-m)/2, not (m+n)/2, which stays in int range. For m=3,
        // n=7 it gives 5.
        int mid = m + (n - m) / 2;
        if (a[m] > a[n]) {
            double T = a[m];
            a[m] = a[n];
            a[n] = T;
        }
        if (a[m] > a[mid]) {
            double T = a[m];
            a[m] = a[mid];
            a[mid] = T;
        }
        if (a[mid] > a[n]) {
            double T = a[mid];
            a[mid] = a[n];
            a[n] = T;
        }
        double T = a[n - 1];
        a[n - 1] = a[mid];
        a[mid] = T;

        return a[n - 1];

    }

    /**
     * 计算线段是否相交，并返回一交点。
     * 入口参数：水平线的起点坐标，终点坐标，与另一线段的起点坐标，终点坐标
     * 出口参数：若相交，返回true,否则返回false;
     * 
     */
    private boolean intersectLineSect(double x1, double y1, double x2, double y2, double xc1, double yc1, double xc2, double yc2,
                    Point2D interPoint) {
        
        boolean bIntersect = false;
        double u, v, w;

        // u and w are the direction of the first segment (the horizontal line), and v is the
        // x-direction of the second.
        u = x2 - x1;
        v = xc2 - xc1;
        w = y2 - y1;

        // temp is the cross product of the two directions; near zero means the segments are
        // parallel, so there is no hit. The next step checks only the parameter along the second
        // segment to lie in [0, 1] with tolerance, because the first segment is long enough to
        // span the polygon.
        double temp = (yc2 - yc1) * u - v * w;
        if (Math.abs(temp) > SMALL_VALUE) {
            temp = ((y1 - yc1) * u - w * (x1 - xc1)) / temp;// 单位化的bc的系数
            if (temp > -SMALL_VALUE && temp < 1 + SMALL_VALUE) {
                bIntersect = true;
            }
        }

        // The branches handle vertical or horizontal segments separately to avoid dividing by a
        // zero run. For line y = 5 from x −2 to 10 and edge (0,0)–(4,10): temp = 120, the
        // parameter is 0.5, the y1−y2 branch applies, and x = (−4·5)/(−10) = 2.
        if (bIntersect) {
            if (Math.abs(x1 - x2) < SMALL_VALUE) {
                interPoint.x = x1;
                interPoint.y = ((yc1 - yc2) * x1 + xc1 * yc2 - xc2 * yc1) / (xc1 - xc2);
            } else if (Math.abs(xc1 - xc2) < SMALL_VALUE) {
                interPoint.x = xc1;
                interPoint.y = ((y1 - y2) * xc1 + x1 * y2 - x2 * y1) / (x1 - x2);
            } else if (Math.abs(y1 - y2) < SMALL_VALUE) {
                interPoint.y = y1;
                interPoint.x = ((xc1 - xc2) * y1 + yc1 * xc2 - yc2 * xc1) / (yc1 - yc2);
            } else if (Math.abs(yc1 - yc2) < SMALL_VALUE) {
                interPoint.y = yc1;
                interPoint.x = ((x1 - x2) * yc1 + y1 * x2 - y2 * x1) / (y1 - y2);
            } else {
                // The general case writes both segments in slope-intercept form and solves for
                // where they meet.
                double ka = (y1 - y2) / (x1 - x2);
                double kb = (yc1 - yc2) / (xc1 - xc2);

                double fb = (y1 * x2 - y2 * x1) / u;
                double fbc = (xc2 * yc1 - yc2 * xc1) / v;

                interPoint.x = (fbc - fb) / (ka - kb);
                interPoint.y = (fb * kb - fbc * ka) / (kb - ka);

            }

        }

        return bIntersect;
    }
}
