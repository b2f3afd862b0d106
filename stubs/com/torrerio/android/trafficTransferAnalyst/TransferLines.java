// Stand-in for the map client's TransferLines: the lines that can serve one ride of a solution.
package com.torrerio.android.trafficTransferAnalyst;

public class TransferLines {
    public TransferLine[] lineItems;
}
