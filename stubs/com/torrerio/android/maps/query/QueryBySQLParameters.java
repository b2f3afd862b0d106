// Stand-in for the map client's QueryBySQLParameters: a map query by attribute filter only.
package com.torrerio.android.maps.query;

public class QueryBySQLParameters extends QueryParameters {
}
