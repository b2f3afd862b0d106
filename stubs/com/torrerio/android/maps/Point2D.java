// Stand-in for the map client's Point2D: a map or lon/lat coordinate pair.
package com.torrerio.android.maps;

import java.io.Serializable;

public class Point2D implements Serializable {
    private static final long serialVersionUID = 1L;

    public double x;
    public double y;

    public Point2D() {
    }

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public String toString() {
        return "Point2D(" + x + ", " + y + ")";
    }
}
