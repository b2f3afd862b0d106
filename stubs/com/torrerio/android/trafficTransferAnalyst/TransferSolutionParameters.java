// Stand-in for the map client's TransferSolutionParameters: start and end point and the tactic.
package com.torrerio.android.trafficTransferAnalyst;

import com.torrerio.android.maps.Point2D;

public class TransferSolutionParameters {
    /** Start and end, lon/lat. */
    public Point2D[] points;
    public TransferTactic transferTactic;
}
