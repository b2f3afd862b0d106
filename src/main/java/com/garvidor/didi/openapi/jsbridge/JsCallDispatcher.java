/*
 * Takes a JSON request string holding cmd, id and params, and calls the Methods method named by
 * cmd. It returns a bare "success" untouched and wraps any other outcome in a JSON response that
 * carries the id and an error code.
 */
package com.garvidor.didi.openapi.jsbridge;

import android.text.TextUtils;

import com.garvidor.didi.openapi.Methods;
import com.garvidor.didi.openapi.WebActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class JsCallDispatcher {
    /**
     * Static, so each request replaces the Methods instance and id left by the previous one.
     */
    private static Methods methods;
    private static String requestId;

    public JsCallDispatcher() {
    }

    // Invokes the Methods member named by "cmd" with the "params" string
    public static String handleRequest(String request, WebActivity activity) {
        String id = null;
        try {
            JSONObject json = new JSONObject(request);
            String cmd = json.optString("cmd");
            id = json.optString("id");
            requestId = id;
            String params = json.optString("params");
            methods = new Methods(activity);
            // The method must be declared on Methods itself and take exactly one String; any other
            // name falls into the catch block.
            Method method = methods.getClass().getDeclaredMethod(cmd, new Class[]{String.class});
            String result = (String)method.invoke(methods, new Object[]{params});
            return result.equals("success") ? "success" : buildResponse(id, result);
        } catch (Exception e) {
            e.printStackTrace();
            return buildResponse(id, "");
        }
    }

    private static String buildResponse(String id, String result) {
        JSONObject response = new JSONObject();
        // A null result maps to 404, an empty one to 500, and anything else to 200; a failed
        // request therefore answers with errorcode 500.
        String errorCode = result == null?"404":(TextUtils.isEmpty(result)?"500":"200");

        try {
            response.put("id", id);
            response.put("result", result);
            response.put("errorcode", errorCode);
            return response.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
