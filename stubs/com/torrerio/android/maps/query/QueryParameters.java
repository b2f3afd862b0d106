// Stand-in for the map client's QueryParameters: the common part of a map query (layers and
// paging).
package com.torrerio.android.maps.query;

public class QueryParameters {
    public FilterParameter[] filterParameters;
    /** Index of the first record to return (0-based). */
    public int startRecord;
    /** Number of records to return. */
    public int expectCount;
}
