// Stand-in for the map client's TransferSolutionService: a REST client of a traffic transfer
// analyst URL of the map server (e.g. .../iserver/services/traffictransferanalyst-ZhengZhou/
// restjsr/traffictransferanalyst/transferNetwork-ZhengZhou).
//
// Request (the replacement server answers this; each value is URL-encoded JSON or text):
//   GET {url}/solutions.json?points=[{"x":lon,"y":lat},{"x":lon,"y":lat}]&transferTactic=LESS_TIME
//       (transferTactic: LESS_TIME | LESS_TRANSFER | LESS_WALK | MIN_DISTANCE)
// Answer (200, JSON):
//   {"suggestWalking": false,
//    "solutionItems": [{"transferCount": 1,
//                       "linesItems": [{"lineItems": [{"lineID": 3, "lineName": "1路#0#火车站",
//                                                      "startStopIndex": 2, "endStopIndex": 7}]},
//                                      ...]}]}
// The listener gets a TransferSolutionResult with PROCESS_COMPLETE, or null with PROCESS_FAILED,
// on the request's background thread.
package com.torrerio.android.trafficTransferAnalyst;

import com.torrerio.android.commons.EventStatus;
import com.torrerio.android.commons.JsonConverter;
import com.torrerio.android.commons.RestClient;
import com.torrerio.android.commons.ServiceCall;
import com.torrerio.android.commons.ServiceListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferSolutionService {
    private final String url;

    public abstract static class TransferSolutionEventListener extends ServiceListener {
        public abstract void onTransferSolutionStatusChanged(Object sourceObject, EventStatus status);
    }

    public TransferSolutionService(String url) {
        this.url = url;
    }

    public void process(final TransferSolutionParameters params, final TransferSolutionEventListener listener) {
        new ServiceCall(listener) {
            @Override
            protected Object call() throws Exception {
                StringBuilder query = new StringBuilder("?points=");
                query.append(RestClient.encode(JsonConverter.toJson(params.points).toString()));
                if (params.transferTactic != null) {
                    query.append("&transferTactic=").append(params.transferTactic.name());
                }
                String answer = RestClient.get(RestClient.resource(url, "solutions.json") + query);
                return parse(new JSONObject(answer));
            }

            @Override
            protected void deliver(Object result, EventStatus status) {
                listener.onTransferSolutionStatusChanged(result, status);
            }
        }.start();
    }

    private static TransferSolutionResult parse(JSONObject json) {
        TransferSolutionResult result = new TransferSolutionResult();
        result.suggestWalking = json.optBoolean("suggestWalking");
        JSONArray solutions = json.optJSONArray("solutionItems");
        if (solutions == null) {
            return result;
        }
        result.solutionItems = new TransferSolution[solutions.length()];
        for (int i = 0; i < solutions.length(); i++) {
            JSONObject s = solutions.optJSONObject(i);
            if (s == null) {
                continue;
            }
            TransferSolution solution = new TransferSolution();
            solution.transferCount = s.optInt("transferCount");
            JSONArray linesItems = s.optJSONArray("linesItems");
            if (linesItems != null) {
                solution.linesItems = new TransferLines[linesItems.length()];
                for (int k = 0; k < linesItems.length(); k++) {
                    solution.linesItems[k] = toLines(linesItems.optJSONObject(k));
                }
            }
            result.solutionItems[i] = solution;
        }
        return result;
    }

    private static TransferLines toLines(JSONObject json) {
        TransferLines lines = new TransferLines();
        JSONArray items = json == null ? null : json.optJSONArray("lineItems");
        lines.lineItems = new TransferLine[items == null ? 0 : items.length()];
        for (int i = 0; i < lines.lineItems.length; i++) {
            JSONObject l = items.optJSONObject(i);
            if (l == null) {
                continue;
            }
            TransferLine line = new TransferLine();
            line.lineID = l.optLong("lineID");
            line.lineName = l.isNull("lineName") ? null : l.optString("lineName");
            line.startStopIndex = l.optInt("startStopIndex");
            line.endStopIndex = l.optInt("endStopIndex");
            lines.lineItems[i] = line;
        }
        return lines;
    }
}
