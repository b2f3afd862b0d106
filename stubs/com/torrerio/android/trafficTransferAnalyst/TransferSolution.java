// Stand-in for the map client's TransferSolution: one way from start to end, as its rides.
package com.torrerio.android.trafficTransferAnalyst;

public class TransferSolution {
    public int transferCount;
    public TransferLines[] linesItems;
}
