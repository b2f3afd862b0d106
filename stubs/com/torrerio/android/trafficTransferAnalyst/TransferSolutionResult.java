// Stand-in for the map client's TransferSolutionResult: the solutions a transfer query found.
package com.torrerio.android.trafficTransferAnalyst;

public class TransferSolutionResult {
    public TransferSolution[] solutionItems;
    /** True when start and end are close enough to walk. */
    public boolean suggestWalking;
}
