// Stand-in for the map client's TransferPathResult: the guide of one transfer solution.
package com.torrerio.android.trafficTransferAnalyst;

public class TransferPathResult {
    public TransferGuide transferGuide;
}
