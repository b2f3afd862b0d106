// Stand-in for the map client's QueryByDistanceService: a map query for the features near a
// geometry; the request format is written at the top of QueryService ("queryMode":
// "DistanceQuery" with "distance" and "geometry").
package com.torrerio.android.maps.query;

import com.torrerio.android.commons.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryByDistanceService extends QueryService {
    public QueryByDistanceService(String url) {
        super(url);
    }

    @Override
    void putQuery(JSONObject body, QueryParameters params) throws JSONException {
        if (!(params instanceof QueryByDistanceParameters) || ((QueryByDistanceParameters) params).geometry == null) {
            throw new JSONException("a distance query needs QueryByDistanceParameters with a geometry");
        }
        QueryByDistanceParameters distanceParams = (QueryByDistanceParameters) params;
        body.put("queryMode", "DistanceQuery");
        body.put("distance", distanceParams.distance);
        body.put("geometry", JsonConverter.toJson(distanceParams.geometry));
    }
}
