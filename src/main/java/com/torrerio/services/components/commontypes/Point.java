/*
 * Integer pixel point with value equality. equals and hashCode use the same two fields, so points
 * behave correctly as map or set keys.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 整数坐标点（像素坐标）。
 */
public class Point implements Serializable {

    private static final long serialVersionUID = 1L;

    public int x;

    public int y;

    public Point() {

    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point(Point point) {
        if (point == null) {
            throw new IllegalArgumentException("Point(Point): argument is null");
        }
        this.x = point.x;
        this.y = point.y;
    }

    @Override
    public boolean equals(Object obj) {
        // Because this uses instanceof, a subclass instance can equal a plain Point with the same
        // coordinates.
        if (!(obj instanceof Point)) {
            return false;
        }
        Point rhs = (Point) obj;
        return new EqualsBuilder().append(x, rhs.x).append(y, rhs.y).isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder rejects even seeds, so both numbers must stay odd if they are changed.
        return new HashCodeBuilder(19, 21).append(x).append(y).toHashCode();
    }
}
