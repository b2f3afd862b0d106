// Stand-in for the map client's TransportationAnalystResultSetting: what a network analysis
// answer should contain.
package com.torrerio.android.networkAnalyst;

public class TransportationAnalystResultSetting {
    public boolean returnEdgeFeatures;
    public boolean returnEdgeGeometry;
    public boolean returnRoutes;
}
