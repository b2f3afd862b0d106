// Stand-in for the map client's TransferStopInfo: a stop found by a stop query.
package com.torrerio.android.trafficTransferAnalyst;

import com.torrerio.android.maps.Point2D;

public class TransferStopInfo {
    public long stopID;
    public String name;
    /** Where the stop is (lon/lat), when asked for. */
    public Point2D position;
}
