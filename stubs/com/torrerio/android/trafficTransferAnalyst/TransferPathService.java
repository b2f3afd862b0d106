// Stand-in for the map client's TransferPathService: a REST client of a traffic transfer analyst
// URL of the map server (the same URL as TransferSolutionService).
//
// Request (the replacement server answers this; each value is URL-encoded JSON):
//   GET {url}/path.json?points=[{"x":lon,"y":lat},{"x":lon,"y":lat}]
//       &transferLines=[{"lineID":3,"lineName":"1路#0#火车站","startStopIndex":2,"endStopIndex":7},...]
//       (empty slots of the app's transferLines array are left out)
// Answer (200, JSON): the transfer guide
//   {"items": [{"isWalking": false, "lineType": 0, "distance": 2310.5,
//               "lineName": "1路#0#火车站", "passStopCount": 6,
//               "startStopName": "...", "endStopName": "...", "startIndex": 2, "endIndex": 7,
//               "startPosition": {"x","y"}, "endPosition": {"x","y"},
//               "route": {"type": "LINE", "points": [{"x","y"},...], "parts": [n]}}, ...]}
// The listener gets a TransferPathResult with PROCESS_COMPLETE, or null with PROCESS_FAILED, on
// the request's background thread.
package com.torrerio.android.trafficTransferAnalyst;

import com.torrerio.android.commons.EventStatus;
import com.torrerio.android.commons.JsonConverter;
import com.torrerio.android.commons.RestClient;
import com.torrerio.android.commons.ServiceCall;
import com.torrerio.android.commons.ServiceListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferPathService {
    private final String url;

    public abstract static class TransferPathEventListener extends ServiceListener {
        public abstract void onTransferPathStatusChanged(Object sourceObject, EventStatus status);
    }

    public TransferPathService(String url) {
        this.url = url;
    }

    public void process(final TransferPathParameters params, final TransferPathEventListener listener) {
        new ServiceCall(listener) {
            @Override
            protected Object call() throws Exception {
                String query = "?points=" + RestClient.encode(JsonConverter.toJson(params.points).toString())
                        + "&transferLines=" + RestClient.encode(toJson(params.transferLines).toString());
                String answer = RestClient.get(RestClient.resource(url, "path.json") + query);
                return parse(new JSONObject(answer));
            }

            @Override
            protected void deliver(Object result, EventStatus status) {
                listener.onTransferPathStatusChanged(result, status);
            }
        }.start();
    }

    private static JSONArray toJson(TransferLine[] lines) throws JSONException {
        JSONArray array = new JSONArray();
        if (lines != null) {
            for (TransferLine line : lines) {
                if (line == null) {
                    continue;
                }
                JSONObject json = new JSONObject();
                json.put("lineID", line.lineID);
                if (line.lineName != null) {
                    json.put("lineName", line.lineName);
                }
                json.put("startStopIndex", line.startStopIndex);
                json.put("endStopIndex", line.endStopIndex);
                array.put(json);
            }
        }
        return array;
    }

    private static TransferPathResult parse(JSONObject json) {
        TransferPathResult result = new TransferPathResult();
        TransferGuide guide = new TransferGuide();
        JSONArray items = json.optJSONArray("items");
        if (items != null) {
            guide.items = new TransferGuideItem[items.length()];
            for (int i = 0; i < items.length(); i++) {
                guide.items[i] = toItem(items.optJSONObject(i));
            }
        }
        result.transferGuide = guide;
        return result;
    }

    private static TransferGuideItem toItem(JSONObject json) {
        if (json == null) {
            return null;
        }
        TransferGuideItem item = new TransferGuideItem();
        item.isWalking = json.optBoolean("isWalking");
        item.lineType = json.optInt("lineType");
        item.distance = json.optDouble("distance", 0);
        item.lineName = json.isNull("lineName") ? null : json.optString("lineName");
        item.passStopCount = json.optInt("passStopCount");
        item.startStopName = json.isNull("startStopName") ? null : json.optString("startStopName");
        item.endStopName = json.isNull("endStopName") ? null : json.optString("endStopName");
        item.startIndex = json.optInt("startIndex");
        item.endIndex = json.optInt("endIndex");
        item.startPosition = JsonConverter.toMapPoint(json.optJSONObject("startPosition"));
        item.endPosition = JsonConverter.toMapPoint(json.optJSONObject("endPosition"));
        item.route = JsonConverter.toRoute(json.optJSONObject("route"));
        return item;
    }
}
