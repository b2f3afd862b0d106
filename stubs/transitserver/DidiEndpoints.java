/*
 * Stands in for the DiDi open server (open.didi.example) that the DiDi part's DIOpenSDK asks before it
 * shows the DiDi page: the SDK config with the homepage (/openapi/config) and the host app's openid
 * (/openapi/openid), both for an app registered in data.json key "didi" with its secret (an unknown
 * appid or a wrong secret answers a non-zero errno), and the homepage itself (/openapi/webapp), a plain
 * page listing the launch parameters it was opened with.
 */
package transitserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

import static transitserver.TransitServer.obj;
import static transitserver.TransitServer.str;

final class DidiEndpoints {

    private DidiEndpoints() {
    }

    /** url gives the server's own address for the homepage it answers with. */
    static void register(Map<String, Function<Map<String, String>, Object>> routes, JsonObject data, Supplier<String> url) {
        routes.put("/openapi/config", p -> answer(data, p, app -> obj("timestamp", System.currentTimeMillis(),
                "homepage", url.get() + "/openapi/webapp")));
        routes.put("/openapi/openid", p -> answer(data, p, app -> obj("openid", "o" + UUID.nameUUIDFromBytes(
                str(app, "appid").getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""), "channel", str(app, "channel"))));
        routes.put("/openapi/webapp", DidiEndpoints::homepage);
    }

    /** BaseResult's form: errno 0 with data for a registered appid and its secret, otherwise an error. */
    private static JsonObject answer(JsonObject data, Map<String, String> p, Function<JsonObject, JsonObject> result) {
        for (JsonElement e : data.getAsJsonObject("didi").getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            if (str(app, "appid").equals(p.get("appid"))) {
                return str(app, "secret").equals(p.get("secret")) ? obj("errno", 0, "errmsg", "ok", "data", result.apply(app))
                        : obj("errno", 40002, "errmsg", "secret 错误");
            }
        }
        return obj("errno", 40001, "errmsg", "appid 未注册");
    }

    private static String homepage(Map<String, String> p) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>滴滴出行</title></head><body><h3>滴滴出行</h3><dl>");
        for (Map.Entry<String, String> e : new java.util.TreeMap<>(p).entrySet()) {
            sb.append("<dt>").append(escape(e.getKey())).append("</dt><dd>").append(escape(e.getValue())).append("</dd>");
        }
        return sb.append("</dl></body></html>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
