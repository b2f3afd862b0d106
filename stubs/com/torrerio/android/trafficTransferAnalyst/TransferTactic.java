// Stand-in for the map client's TransferTactic: what a transfer solution query optimises.
package com.torrerio.android.trafficTransferAnalyst;

public enum TransferTactic {
    /** Shortest travel time. */
    LESS_TIME,
    /** Fewest transfers. */
    LESS_TRANSFER,
    /** Least walking. */
    LESS_WALK,
    /** Shortest distance. */
    MIN_DISTANCE
}
