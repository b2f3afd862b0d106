// Stand-in for the map client's QueryResult: what a map query delivers to its listener.
package com.torrerio.android.maps.query;

public class QueryResult {
    /** The server's answer: totalCount and the recordsets with their features. */
    public com.torrerio.services.components.commontypes.QueryResult quertyResultInfo;
}
