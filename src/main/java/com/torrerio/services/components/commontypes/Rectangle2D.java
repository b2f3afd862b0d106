/*
 * Axis-aligned rectangle stored as two corner points. Nothing forces leftBottom to lie left of and
 * below rightTop, so width() and height() can be negative; isValid() is the check for a correctly
 * ordered, non-empty rectangle. The setters write into the existing corner objects, while
 * moveToCenter replaces both corners with new ones.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 二维矩形，由左下角与右上角两个点确定。无参构造的两个角点不为 null（均为原点）。
 */
public class Rectangle2D implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 左下角点。
     */
    public Point2D leftBottom;

    /**
     * 右上角点。
     */
    public Point2D rightTop;

    public Rectangle2D() {
        leftBottom = new Point2D();
        rightTop = new Point2D();
    }

    public Rectangle2D(double left, double bottom, double right, double top) {
        leftBottom = new Point2D(left, bottom);
        rightTop = new Point2D(right, top);
    }

    /**
     * 拷贝构造函数，角点为新对象。
     */
    public Rectangle2D(Rectangle2D rect) {
        if (rect == null) {
            throw new IllegalArgumentException("Rectangle2D(Rectangle2D): argument is null");
        }
        // A null corner in the source becomes the origin, so the copy's methods can always read
        // both corners.
        leftBottom = rect.leftBottom == null ? new Point2D() : new Point2D(rect.leftBottom);
        rightTop = rect.rightTop == null ? new Point2D() : new Point2D(rect.rightTop);
    }

    public double width() {
        // Signed difference: corners (10,0) and (2,5) give a width of -8.
        return rightTop.x - leftBottom.x;
    }

    public double height() {
        return rightTop.y - leftBottom.y;
    }

    public Point2D center() {
        // Midpoint of the two corners; for example (0,0)-(10,4) gives (5,2).
        return new Point2D((leftBottom.x + rightTop.x) / 2, (leftBottom.y + rightTop.y) / 2);
    }

    /**
     * 点在矩形内或边上时返回 true。
     */
    public boolean contains(Point2D point) {
        if (point == null) {
            return false;
        }
        // Edges count as inside: for (0,0)-(10,4), the point (10,4) is contained.
        return point.x >= leftBottom.x && point.x <= rightTop.x && point.y >= leftBottom.y && point.y <= rightTop.y;
    }

    /**
     * 宽、高都大于 0 时有效。
     */
    public boolean isValid() {
        // The null checks run first, so width() and height() never read a null corner. A
        // zero-width rectangle is not valid.
        return leftBottom != null && rightTop != null && width() > 0 && height() > 0;
    }

    /**
     * 保持宽高不变，把矩形中心移到给定点。
     */
    public void moveToCenter(Point2D center) {
        double halfWidth = width() / 2;
        double halfHeight = height() / 2;
        // Example: moving (0,0)-(10,4) to center (5,5) gives halves of 5 and 2, so the new corners
        // are (0,3) and (10,7).
        leftBottom = new Point2D(center.x - halfWidth, center.y - halfHeight);
        rightTop = new Point2D(center.x + halfWidth, center.y + halfHeight);
    }

    public double getLeft() {
        return leftBottom.x;
    }

    public double getBottom() {
        return leftBottom.y;
    }

    public double getRight() {
        return rightTop.x;
    }

    public double getTop() {
        return rightTop.y;
    }

    public void setLeft(double left) {
        // Writes into the current corner object, so any other holder of that Point2D sees the
        // change.
        leftBottom.x = left;
    }

    public void setBottom(double bottom) {
        leftBottom.y = bottom;
    }

    public void setRight(double right) {
        rightTop.x = right;
    }

    public void setTop(double top) {
        rightTop.y = top;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Rectangle2D)) {
            return false;
        }
        Rectangle2D rhs = (Rectangle2D) obj;
        return new EqualsBuilder().append(leftBottom, rhs.leftBottom).append(rightTop, rhs.rightTop).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(15, 17).append(leftBottom).append(rightTop).toHashCode();
    }

    @Override
    public String toString() {
        return "{leftBottom=" + leftBottom + ",rightTop=" + rightTop + "}";
    }
}
