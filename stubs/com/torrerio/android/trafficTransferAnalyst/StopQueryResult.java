// Stand-in for the map client's StopQueryResult: the stops a keyword matched.
package com.torrerio.android.trafficTransferAnalyst;

public class StopQueryResult {
    public TransferStopInfo[] transferStopInfos;
}
