// Stand-in for the map client's QueryService: a REST client of a map resource URL of the map
// server (e.g. .../iserver/services/map-China2014spr/rest/maps/China).
//
// Request (the replacement server answers this):
//   POST {url}/queryResults.json?returnContent=true
//   Content-Type: application/json; charset=UTF-8
//   {"queryMode": "SqlQuery" | "DistanceQuery",
//    "queryParameters": {"queryParams": [{"name": layer, "attributeFilter": sql or absent,
//                                         "fields": [..]}, ...],
//                        "startRecord": n, "expectCount": n},
//    // DistanceQuery only:
//    "distance": metres,
//    "geometry": {"type": "POINT", "points": [{"x": lon, "y": lat}], "parts": [1], "id": 0}}
// Answer (200, JSON):
//   {"totalCount": n, "currentCount": n,
//    "recordsets": [{"datasetName": layer,
//                    "features": [{"fieldNames": [..], "fieldValues": [..],
//                                  "geometry": {"type", "points": [{"x","y"}], "parts", "id"}}]}]}
// The listener gets a QueryResult with PROCESS_COMPLETE, or null with PROCESS_FAILED, on the
// request's background thread.
package com.torrerio.android.maps.query;

import com.torrerio.android.commons.EventStatus;
import com.torrerio.android.commons.JsonConverter;
import com.torrerio.android.commons.RestClient;
import com.torrerio.android.commons.ServiceCall;
import com.torrerio.android.commons.ServiceListener;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Recordset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class QueryService {
    private final String url;

    public abstract static class QueryEventListener extends ServiceListener {
        public abstract void onQueryStatusChanged(Object sourceObject, EventStatus status);
    }

    protected QueryService(String url) {
        this.url = url;
    }

    /** Adds the query mode and its own parameters to the request body. */
    abstract void putQuery(JSONObject body, QueryParameters params) throws JSONException;

    public void process(QueryParameters params, final QueryEventListener listener) {
        String body = null;
        try {
            body = toJson(params).toString();
        } catch (Exception e) {
            body = null;
        }
        final String request = body;
        new ServiceCall(listener) {
            @Override
            protected Object call() throws Exception {
                if (request == null) {
                    throw new IllegalArgumentException("invalid query parameters");
                }
                String answer = RestClient.postJson(RestClient.resource(url, "queryResults.json?returnContent=true"), request);
                return parse(new JSONObject(answer));
            }

            @Override
            protected void deliver(Object result, EventStatus status) {
                listener.onQueryStatusChanged(result, status);
            }
        }.start();
    }

    private JSONObject toJson(QueryParameters params) throws JSONException {
        JSONObject body = new JSONObject();
        putQuery(body, params);
        JSONArray queryParams = new JSONArray();
        if (params.filterParameters != null) {
            for (FilterParameter filter : params.filterParameters) {
                if (filter == null) {
                    continue;
                }
                JSONObject q = new JSONObject();
                q.put("name", filter.name);
                if (filter.attributeFilter != null) {
                    q.put("attributeFilter", filter.attributeFilter);
                }
                if (filter.fields != null) {
                    q.put("fields", JsonConverter.toJson(filter.fields));
                }
                queryParams.put(q);
            }
        }
        JSONObject queryParameters = new JSONObject();
        queryParameters.put("queryParams", queryParams);
        queryParameters.put("startRecord", params.startRecord);
        queryParameters.put("expectCount", params.expectCount);
        body.put("queryParameters", queryParameters);
        return body;
    }

    private static QueryResult parse(JSONObject json) {
        com.torrerio.services.components.commontypes.QueryResult info = new com.torrerio.services.components.commontypes.QueryResult();
        info.totalCount = json.optInt("totalCount");
        info.currentCount = json.optInt("currentCount");
        JSONArray recordsets = json.optJSONArray("recordsets");
        if (recordsets != null) {
            info.recordsets = new Recordset[recordsets.length()];
            for (int i = 0; i < recordsets.length(); i++) {
                JSONObject r = recordsets.optJSONObject(i);
                if (r == null) {
                    continue;
                }
                Recordset recordset = new Recordset();
                recordset.datasetName = r.optString("datasetName", null);
                JSONArray features = r.optJSONArray("features");
                if (features != null) {
                    recordset.features = new Feature[features.length()];
                    for (int k = 0; k < features.length(); k++) {
                        recordset.features[k] = JsonConverter.toFeature(features.optJSONObject(k));
                    }
                }
                info.recordsets[i] = recordset;
            }
        }
        QueryResult result = new QueryResult();
        result.quertyResultInfo = info;
        return result;
    }
}
