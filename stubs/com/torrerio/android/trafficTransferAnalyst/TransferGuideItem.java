// Stand-in for the map client's TransferGuideItem: one leg (a walk or a ride) of a transfer guide.
package com.torrerio.android.trafficTransferAnalyst;

import com.torrerio.android.maps.Point2D;
import com.torrerio.services.components.commontypes.Route;

public class TransferGuideItem {
    public Boolean isWalking;
    /** -1 walking, 0 bus, above 0 metro. */
    public int lineType;
    /** Length of the leg, in metres. */
    public double distance;
    /** "<line name>#<direction 0|1>#<terminal stop>" for a ride. */
    public String lineName;
    public int passStopCount;
    public String startStopName;
    public String endStopName;
    /** Stop indexes on the line (0-based). */
    public int startIndex;
    public int endIndex;
    public Point2D startPosition;
    public Point2D endPosition;
    /** The leg's line on the map. */
    public Route route;
}
