// Stand-in for the map client's StopQueryService: a REST client of a traffic transfer analyst
// URL of the map server (the same URL as TransferSolutionService).
//
// Request (the replacement server answers this):
//   GET {url}/stops/keyword/{URL-encoded keyword}.json?returnPosition=true|false
// Answer (200, JSON): the matching stops
//   [{"stopID": 12, "name": "火车站", "position": {"x": lon, "y": lat}}, ...]
//   (position only when returnPosition=true)
// The listener gets a StopQueryResult with PROCESS_COMPLETE, or null with PROCESS_FAILED, on the
// request's background thread.
package com.torrerio.android.trafficTransferAnalyst;

import com.torrerio.android.commons.EventStatus;
import com.torrerio.android.commons.JsonConverter;
import com.torrerio.android.commons.RestClient;
import com.torrerio.android.commons.ServiceCall;
import com.torrerio.android.commons.ServiceListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class StopQueryService {
    private final String url;

    public abstract static class StopQueryEventListener extends ServiceListener {
        public abstract void onStopQueryStatusChanged(Object sourceObject, EventStatus status);
    }

    public StopQueryService(String url) {
        this.url = url;
    }

    public void process(final StopQueryParameters params, final StopQueryEventListener listener) {
        new ServiceCall(listener) {
            @Override
            protected Object call() throws Exception {
                String keyword = params.keyWord == null ? "" : params.keyWord;
                // a space is %20 in a path segment, not "+"
                String segment = RestClient.encode(keyword).replace("+", "%20");
                String answer = RestClient.get(RestClient.resource(url, "stops/keyword/" + segment + ".json")
                        + "?returnPosition=" + params.returnPosition);
                return parse(new JSONArray(answer));
            }

            @Override
            protected void deliver(Object result, EventStatus status) {
                listener.onStopQueryStatusChanged(result, status);
            }
        }.start();
    }

    private static StopQueryResult parse(JSONArray stops) {
        StopQueryResult result = new StopQueryResult();
        result.transferStopInfos = new TransferStopInfo[stops.length()];
        for (int i = 0; i < stops.length(); i++) {
            JSONObject s = stops.optJSONObject(i);
            if (s == null) {
                continue;
            }
            TransferStopInfo stop = new TransferStopInfo();
            stop.stopID = s.optLong("stopID");
            stop.name = s.isNull("name") ? null : s.optString("name");
            stop.position = JsonConverter.toMapPoint(s.optJSONObject("position"));
            result.transferStopInfos[i] = stop;
        }
        return result;
    }
}
