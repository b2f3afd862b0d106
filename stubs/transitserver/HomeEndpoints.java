/*
 * Stands in for the api host's weather service (weather/baidu/v3) and long-distance coach station
 * list (passtra/getAllStationList.do), and the MTPS platform's app use statistic
 * (terminalApplication/appStatistic.do), which the map home (FrameActivity) and its app grid call.
 * Data: the "home" key of data.json (climate normals per city, coach stations in WGS-84).
 */
package transitserver;

import com.baidu.mapapi.utils.CoordTransform;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

import static transitserver.TransitServer.PLATFORM;
import static transitserver.TransitServer.obj;
import static transitserver.TransitServer.ok;
import static transitserver.TransitServer.str;

final class HomeEndpoints {

    private final JsonObject home;
    private final JsonObject data;
    private final BusNetwork bus;
    /** appH5Id → times used */
    private final Map<String, Integer> appUses = new HashMap<>();

    private HomeEndpoints(JsonObject data, BusNetwork bus) {
        this.data = data;
        this.home = data.getAsJsonObject("home");
        this.bus = bus;
    }

    static void register(Map<String, Function<Map<String, String>, Object>> routes, JsonObject data, BusNetwork bus) {
        HomeEndpoints h = new HomeEndpoints(data, bus);
        routes.put("/weather/baidu/v3", h::weather);
        routes.put("/passtra/getAllStationList.do", p -> obj("status", "success", "results", h.coachStations()));
        routes.put(PLATFORM + "/terminalApplication/appStatistic.do", h::appStatistic);
    }

    /**
     * Today's weather of the city asked (param city, default the first city of the data): the
     * sky is drawn from the month's rainy-day share with a seed of city and date, so it holds all
     * day; the temperature follows the month's normal low (at 02:00) and high (at 14:00). The
     * traffic index is the mean congestion of every line's road sections now.
     */
    private Object weather(Map<String, String> p) {
        JsonArray cities = home.getAsJsonArray("climate");
        String asked = p.getOrDefault("city", "").replace("市", "");
        JsonObject city = null;
        for (JsonElement e : cities) {
            if (asked.isEmpty() || asked.equals(str(e.getAsJsonObject(), "city"))) {
                city = e.getAsJsonObject();
                break;
            }
        }
        if (city == null) {
            return obj("status", "fail", "results", new JsonObject());
        }
        LocalDate today = LocalDate.now();
        int m = today.getMonthValue() - 1;
        double high = city.getAsJsonArray("high").get(m).getAsDouble();
        double low = city.getAsJsonArray("low").get(m).getAsDouble();
        double rainShare = city.getAsJsonArray("rainDays").get(m).getAsDouble() / today.lengthOfMonth();
        // The seed is the String.hashCode of the city name joined to the ISO date (for example
        // "<city>2024-05-01"), so every call on one day gets the same sky and shift; a live
        // weather service instead changes its answer as the observed conditions change.
        Random random = new Random((str(city, "city") + today).hashCode());
        boolean wet = random.nextDouble() < rainShare;
        double sky = random.nextDouble();
        String weather = wet ? (high <= 3 ? "小雪" : "小雨") : sky < 0.45 ? "晴" : sky < 0.8 ? "多云" : "阴";
        double shift = random.nextInt(5) - 2 - (wet ? 2 : 0);
        double hour = BusNetwork.nowSeconds() / 3600.0;
        double temp = (high + low) / 2 + shift + (high - low) / 2 * Math.cos(2 * Math.PI * (hour - 14) / 24);
        return obj("status", "success", "results", obj("currentCity", str(city, "city"),
                "currentTemperature", String.valueOf(Math.round(temp)), "weather", weather,
                "trafficIndex", trafficIndex()));
    }

    /** 畅通 / 缓行 / 拥堵 by the mean congestion level (0..2) of all sections in both directions */
    private String trafficIndex() {
        double sum = 0;
        int n = 0;
        for (JsonElement line : bus.lines("")) {
            for (int dir = 0; dir < 2; dir++) {
                for (JsonElement level : bus.roadState(str(line.getAsJsonObject(), "line_name"), dir)) {
                    sum += level.getAsInt();
                    n++;
                }
            }
        }
        double mean = n == 0 ? 0 : sum / n;
        return mean < 0.5 ? "畅通" : mean < 1.2 ? "缓行" : "拥堵";
    }

    /** The coach stations, with lat/lng in BD-09: the app puts them on the Baidu map as they are */
    private JsonArray coachStations() {
        JsonArray a = new JsonArray();
        for (JsonElement e : home.getAsJsonArray("coachStations")) {
            JsonObject s = e.getAsJsonObject();
            double[] gcj = CoordTransform.wgs84ToGcj02(s.get("lat").getAsDouble(), s.get("lng").getAsDouble());
            double[] bd = CoordTransform.gcj02ToBd09(gcj[0], gcj[1]);
            a.add(obj("stationId", str(s, "stationId"), "stationName", str(s, "stationName"),
                    "lat", bd[0], "lng", bd[1], "address", str(s, "address"), "phone", str(s, "phone")));
        }
        return a;
    }

    /** Counts one use of a published app (by its id in the "apps" list) */
    private synchronized Object appStatistic(Map<String, String> p) {
        String id = p.getOrDefault("appH5Id", "");
        for (JsonElement e : data.getAsJsonArray("apps")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) {
                int times = appUses.merge(id, 1, Integer::sum);
                return ok(obj("appH5Id", id, "appH5Version", p.getOrDefault("appH5Version", ""), "times", times));
            }
        }
        return obj("resultCode", "999999", "msg", "应用不存在");
    }
}
