// Stand-in for the map client's TransferLine: one ride of a transfer solution (a line between two
// of its stops); sent back unchanged to ask for the ride's path.
package com.torrerio.android.trafficTransferAnalyst;

public class TransferLine {
    public long lineID;
    /** "<line name>#<direction 0|1>#<terminal stop>". */
    public String lineName;
    /** Stop indexes on the line where the ride starts and ends (0-based). */
    public int startStopIndex;
    public int endStopIndex;
}
