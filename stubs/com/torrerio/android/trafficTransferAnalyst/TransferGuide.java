// Stand-in for the map client's TransferGuide: the legs of one transfer solution, in order.
package com.torrerio.android.trafficTransferAnalyst;

public class TransferGuide {
    public TransferGuideItem[] items;
}
