// Stand-in for the map client's QueryByDistanceParameters: a map query for the features within a
// distance of a geometry.
package com.torrerio.android.maps.query;

import com.torrerio.services.components.commontypes.Geometry;

public class QueryByDistanceParameters extends QueryParameters {
    public Geometry geometry;
    /** Search radius, in metres. */
    public double distance;
}
