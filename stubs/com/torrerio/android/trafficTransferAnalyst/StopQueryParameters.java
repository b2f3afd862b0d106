// Stand-in for the map client's StopQueryParameters: a stop name keyword.
package com.torrerio.android.trafficTransferAnalyst;

public class StopQueryParameters {
    public String keyWord;
    public boolean returnPosition;
}
