// Stand-in for the map client's FindPathService: a REST client of a network analyst URL of the
// map server (e.g. .../iserver/services/transportationanalyst-TM410100/rest/networkanalyst/
// RoadNetwork@TM410100).
//
// Request (the replacement server answers this; each value is URL-encoded JSON):
//   GET {url}/path.json?nodes=[{"x":lon,"y":lat},...]
//       &parameter={"weightFieldName":"Length",
//                   "resultSetting":{"returnEdgeFeatures":false,"returnEdgeGeometry":false,
//                                    "returnRoutes":true}}
// Answer (200, JSON):
//   {"pathList":[{"route":{"type":"LINEM","points":[{"x","y"},...],"parts":[n]}}, ...]}
// The listener gets a FindPathResult with PROCESS_COMPLETE, or null with PROCESS_FAILED, on the
// request's background thread.
package com.torrerio.android.networkAnalyst;

import com.torrerio.android.commons.EventStatus;
import com.torrerio.android.commons.JsonConverter;
import com.torrerio.android.commons.RestClient;
import com.torrerio.android.commons.ServiceCall;
import com.torrerio.android.commons.ServiceListener;
import com.torrerio.services.components.commontypes.Path;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPathService {
    private final String url;

    public abstract static class FindPathEventListener extends ServiceListener {
        public abstract void onFindPathStatusChanged(Object sourceObject, EventStatus status);
    }

    public FindPathService(String url) {
        this.url = url;
    }

    public void process(final FindPathParameters params, final FindPathEventListener listener) {
        new ServiceCall(listener) {
            @Override
            protected Object call() throws Exception {
                String answer = RestClient.get(RestClient.resource(url, "path.json") + "?" + query(params));
                return parse(new JSONObject(answer));
            }

            @Override
            protected void deliver(Object result, EventStatus status) {
                listener.onFindPathStatusChanged(result, status);
            }
        }.start();
    }

    private static String query(FindPathParameters params) throws JSONException {
        StringBuilder query = new StringBuilder();
        query.append("nodes=").append(RestClient.encode(JsonConverter.toJson(params.nodes).toString()));
        if (params.parameter != null) {
            JSONObject parameter = new JSONObject();
            if (params.parameter.weightFieldName != null) {
                parameter.put("weightFieldName", params.parameter.weightFieldName);
            }
            TransportationAnalystResultSetting setting = params.parameter.resultSetting;
            if (setting != null) {
                JSONObject resultSetting = new JSONObject();
                resultSetting.put("returnEdgeFeatures", setting.returnEdgeFeatures);
                resultSetting.put("returnEdgeGeometry", setting.returnEdgeGeometry);
                resultSetting.put("returnRoutes", setting.returnRoutes);
                parameter.put("resultSetting", resultSetting);
            }
            query.append("&parameter=").append(RestClient.encode(parameter.toString()));
        }
        return query.toString();
    }

    private static FindPathResult parse(JSONObject json) {
        FindPathResult result = new FindPathResult();
        JSONArray paths = json.optJSONArray("pathList");
        if (paths != null) {
            result.pathList = new Path[paths.length()];
            for (int i = 0; i < paths.length(); i++) {
                JSONObject p = paths.optJSONObject(i);
                Path path = new Path();
                if (p != null) {
                    path.route = JsonConverter.toRoute(p.optJSONObject("route"));
                }
                result.pathList[i] = path;
            }
        }
        return result;
    }
}
