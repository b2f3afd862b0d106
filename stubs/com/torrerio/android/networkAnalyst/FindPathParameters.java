// Stand-in for the map client's FindPathParameters: the points a path must pass, in order.
package com.torrerio.android.networkAnalyst;

import com.torrerio.android.maps.Point2D;

public class FindPathParameters {
    public Point2D[] nodes;
    public TransportationAnalystParameter parameter;
}
