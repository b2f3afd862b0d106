/*
 * Double-precision point used for map coordinates and rectangle corners. Equality is exact on x
 * and y with no tolerance, so coordinates that differ only by rounding count as different points
 * and produce different hashes.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 二维点对象，坐标为双精度。两个点的 x、y 都相等时视为相等（地图参数比较与缓存键都依赖这一点）。
 */
public class Point2D implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 横坐标。
     */
    public double x;

    /**
     * 纵坐标。
     */
    public double y;

    public Point2D() {

    }

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * 拷贝构造函数。
     */
    public Point2D(Point2D point2D) {
        if (point2D == null) {
            throw new IllegalArgumentException("Point2D(Point2D): argument is null");
        }
        this.x = point2D.x;
        this.y = point2D.y;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Point2D)) {
            return false;
        }
        Point2D rhs = (Point2D) obj;
        // EqualsBuilder compares doubles by their bit patterns, so NaN equals NaN but 0.0 and -0.0
        // are unequal.
        return new EqualsBuilder().append(this.x, rhs.x).append(this.y, rhs.y).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(11, 13).append(this.x).append(this.y).toHashCode();
    }

    @Override
    public String toString() {
        // Example: new Point2D(1, 2) prints as {x=1.0,y=2.0}.
        return "{x=" + x + ",y=" + y + "}";
    }
}
