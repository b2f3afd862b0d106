// Stand-in for the map client's TransferPathParameters: start, end and the rides of one solution.
package com.torrerio.android.trafficTransferAnalyst;

import com.torrerio.android.maps.Point2D;

public class TransferPathParameters {
    /** Start and end, lon/lat. */
    public Point2D[] points;
    public TransferLine[] transferLines;
}
