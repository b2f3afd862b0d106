// Stand-in for the map client's TransportationAnalystParameter: the weight and result setting of
// a network analysis.
package com.torrerio.android.networkAnalyst;

public class TransportationAnalystParameter {
    /** Edge field the path cost is summed from, e.g. "Length". */
    public String weightFieldName;
    public TransportationAnalystResultSetting resultSetting;
}
