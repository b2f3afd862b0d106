/*
 * Part of the replacement server (see TransitServer): stands in for the real-time bus service
 * (WifiBusInterface) and the hub data of the platform host. Lines, stops and hubs come from the
 * data set; vehicles are simulated from the clock: on each line and direction a bus leaves the
 * first stop every `headway` minutes between `first` and `last`, stands 30 s at each stop and
 * reaches the next one `stopMinutes` minutes later.
 */
package transitserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import static transitserver.TransitServer.obj;
import static transitserver.TransitServer.str;

class BusNetwork {

    /** 与 app 的 utils.DESUtil 相同的密钥与模式(Base64 密文，无换行) */
    static final String DES_KEY = "zzbus@16";
    static final String DES_MODE = "DES/ECB/PKCS5Padding";

    private static final double CENTER_LNG = 113.6656, CENTER_LAT = 34.7536; // 二七广场
    private static final int DWELL = 30; // 秒

    static class Stop {
        String id, name;
        double lng, lat;
    }

    static class Line {
        String name, no, first, last, price, note;
        int headway, stopMinutes;
        boolean comfort;
        final List<List<Stop>> dirs = new ArrayList<>();
    }

    /** 某一时刻的一辆车 */
    static class Vehicle {
        int busNo, labelNo, onStation, away, fullRate;
        double lng, lat;
    }

    private final JsonObject data;
    private final Map<String, Stop> stops = new LinkedHashMap<>();
    private final List<Line> lines = new ArrayList<>();

    BusNetwork(JsonObject data) {
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("stops")) {
            JsonObject o = e.getAsJsonObject();
            Stop s = new Stop();
            s.id = str(o, "id");
            s.name = str(o, "name");
            s.lng = o.get("lng").getAsDouble();
            s.lat = o.get("lat").getAsDouble();
            stops.put(s.id, s);
        }
        for (JsonElement e : data.getAsJsonArray("lines")) {
            JsonObject o = e.getAsJsonObject();
            Line l = new Line();
            l.name = str(o, "name");
            l.no = str(o, "no");
            l.first = str(o, "first");
            l.last = str(o, "last");
            l.price = str(o, "price");
            l.note = str(o, "note");
            l.headway = o.get("headway").getAsInt();
            l.stopMinutes = o.get("stopMinutes").getAsInt();
            l.comfort = o.has("comfort") && o.get("comfort").getAsBoolean();
            List<Stop> up = stopList(o.getAsJsonArray("up"));
            List<Stop> down;
            if (o.has("down")) {
                down = stopList(o.getAsJsonArray("down"));
            } else {
                down = new ArrayList<>(up);
                Collections.reverse(down);
            }
            l.dirs.add(up);
            l.dirs.add(down);
            lines.add(l);
        }
    }

    private List<Stop> stopList(JsonArray ids) {
        List<Stop> list = new ArrayList<>();
        for (JsonElement id : ids) {
            list.add(stops.get(id.getAsString()));
        }
        return list;
    }

    /** 按线路名(带或不带“路”)或线路编号查找 */
    Line findLine(String key) {
        if (key == null) {
            return null;
        }
        String k = key.trim().replace("路", "");
        for (Line l : lines) {
            if (l.no.equals(key.trim()) || l.name.replace("路", "").equalsIgnoreCase(k)) {
                return l;
            }
        }
        return null;
    }

    // ---- 线路 ----

    JsonArray lines(String keyword) {
        JsonArray a = new JsonArray();
        String k = keyword.trim().toUpperCase(Locale.ROOT);
        for (Line l : lines) {
            if (l.name.toUpperCase(Locale.ROOT).contains(k)) {
                a.add(obj("line_name", l.name, "line_no", l.no));
            }
        }
        return a;
    }

    /** 线路全程：[上行, 下行]，站点与走向点为 WGS-84；stationId 按线路、方向各不相同(线路编号-方向-站点) */
    JsonArray lineAll(String name) {
        JsonArray a = new JsonArray();
        Line l = findLine(name);
        if (l == null) {
            return a;
        }
        for (int d = 0; d < l.dirs.size(); d++) {
            JsonArray stations = new JsonArray();
            JsonArray points = new JsonArray();
            for (Stop s : l.dirs.get(d)) {
                stations.add(obj("stationId", l.no + "-" + d + "-" + s.id, "stationName", s.name, "lng", s.lng, "lat", s.lat));
                points.add(obj("lng", s.lng, "lat", s.lat));
            }
            a.add(obj("lineInfo", "首末班:" + l.first + "-" + l.last + ";票价:" + l.price + ";" + l.note,
                    "isUpDown", d, "stations", stations, "points", points));
        }
        return a;
    }

    String comfortLines() {
        List<String> names = new ArrayList<>();
        for (Line l : lines) {
            if (l.comfort) {
                names.add(l.name.replace("路", ""));
            }
        }
        return String.join(",", names);
    }

    JsonArray detours(String name, int dir) {
        JsonArray a = new JsonArray();
        Line l = findLine(name);
        for (JsonElement e : data.getAsJsonArray("detours")) {
            JsonObject o = e.getAsJsonObject();
            if (l != null && findLine(str(o, "line")) == l && o.get("isUpDown").getAsInt() == dir) {
                a.add(obj("line_no", l.no, "is_up_down", dir, "off_line_string", str(o, "reason"),
                        "start_label_no", o.get("from"), "end_label_no", o.get("to")));
            }
        }
        return a;
    }

    /** 周边线路：每条线路每个方向取 length 米内最近的一站，按距离排序 */
    JsonArray nearLines(double lng, double lat, double length) {
        List<double[]> order = new ArrayList<>();
        List<JsonObject> found = new ArrayList<>();
        for (Line l : lines) {
            for (int d = 0; d < l.dirs.size(); d++) {
                List<Stop> list = l.dirs.get(d);
                int best = -1;
                double bestDist = length;
                for (int i = 0; i < list.size() - 1; i++) { // 终点站不算上车站
                    double dist = distance(lng, lat, list.get(i).lng, list.get(i).lat);
                    if (dist <= bestDist) {
                        best = i;
                        bestDist = dist;
                    }
                }
                if (best >= 0) {
                    order.add(new double[]{bestDist, found.size()});
                    found.add(obj("lineName", l.name, "timeInfo", l.first + "-" + l.last,
                            "stationName", list.get(best).name, "stationNum", best + 1, "isUpDown", d,
                            "toStation", list.get(list.size() - 1).name));
                }
            }
        }
        order.sort((x, y) -> Double.compare(x[0], y[0]));
        JsonArray a = new JsonArray();
        for (double[] o : order) {
            a.add(found.get((int) o[1]));
        }
        return a;
    }

    // ---- 站点：同名站点(对向站台)合为一条，passLine 为经过的线路 ----

    private Map<String, List<Stop>> stopsByName() {
        Map<String, List<Stop>> byName = new LinkedHashMap<>();
        for (Stop s : stops.values()) {
            byName.computeIfAbsent(s.name, k -> new ArrayList<>()).add(s);
        }
        return byName;
    }

    private String passLine(List<Stop> group) {
        Set<String> names = new LinkedHashSet<>();
        for (Line l : lines) {
            for (List<Stop> dir : l.dirs) {
                for (Stop s : group) {
                    if (dir.contains(s)) {
                        names.add(l.name);
                    }
                }
            }
        }
        return String.join(",", names);
    }

    private JsonObject stationInfo(String name, Stop at, List<Stop> group) {
        return obj("stationName", name, "lng", String.valueOf(at.lng), "lat", String.valueOf(at.lat), "passLine", passLine(group));
    }

    JsonArray stationsLike(String keyword) {
        JsonArray a = new JsonArray();
        if (keyword.trim().isEmpty()) {
            return a;
        }
        for (Map.Entry<String, List<Stop>> e : stopsByName().entrySet()) {
            if (e.getKey().contains(keyword.trim())) {
                a.add(stationInfo(e.getKey(), e.getValue().get(0), e.getValue()));
            }
        }
        return a;
    }

    JsonArray nearStations(double lng, double lat, double length) {
        List<Object[]> near = new ArrayList<>();
        for (Map.Entry<String, List<Stop>> e : stopsByName().entrySet()) {
            Stop nearest = null;
            double best = length;
            for (Stop s : e.getValue()) {
                double dist = distance(lng, lat, s.lng, s.lat);
                if (dist <= best) {
                    nearest = s;
                    best = dist;
                }
            }
            if (nearest != null) {
                near.add(new Object[]{best, stationInfo(e.getKey(), nearest, e.getValue())});
            }
        }
        near.sort((x, y) -> Double.compare((Double) x[0], (Double) y[0]));
        JsonArray a = new JsonArray();
        for (Object[] o : near) {
            a.add((JsonObject) o[1]);
        }
        return a;
    }

    // ---- 枢纽 ----

    JsonArray hubs() {
        JsonArray a = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("hubs")) {
            JsonObject h = e.getAsJsonObject();
            Stop first = stops.get(str(h.getAsJsonArray("platforms").get(0).getAsJsonObject(), "stop"));
            a.add(obj("hubStationId", str(h, "id"), "hubStationName", str(h, "name"), "stationName", str(h, "name"),
                    "lng", String.valueOf(first.lng), "lat", String.valueOf(first.lat)));
        }
        return a;
    }

    JsonArray hubPlatforms(String hubId) {
        JsonArray a = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("hubs")) {
            JsonObject h = e.getAsJsonObject();
            if (!str(h, "id").equals(hubId)) {
                continue;
            }
            for (JsonElement pe : h.getAsJsonArray("platforms")) {
                Stop s = stops.get(str(pe.getAsJsonObject(), "stop"));
                a.add(obj("websiteName", str(pe.getAsJsonObject(), "name"), "stationName", s.name,
                        "lng", String.valueOf(s.lng), "lat", String.valueOf(s.lat),
                        "passLine", passLine(Collections.singletonList(s))));
            }
        }
        return a;
    }

    // ---- 实时车辆 ----

    /** 当前时刻(秒)；系统属性 transit.time (HH:mm 或 HH:mm:ss) 可固定 */
    static int nowSeconds() {
        String fixed = System.getProperty("transit.time");
        return (fixed != null && !fixed.isEmpty() ? LocalTime.parse(fixed) : LocalTime.now()).toSecondOfDay();
    }

    private static int minutes(String hhmm) {
        return LocalTime.parse(hhmm).toSecondOfDay() / 60;
    }

    /** 时段拥堵系数：早晚高峰 1.0，白天 0.6，夜间 0.2 */
    private static double rush(int sec) {
        int h = sec / 3600;
        return (h >= 7 && h < 9) || (h >= 17 && h < 19) ? 1.0 : h >= 6 && h < 21 ? 0.6 : 0.2;
    }

    /** 路段拥堵程度 0 畅通 1 缓行 2 拥堵：时段系数 × 离市中心(二七广场)的远近 */
    private static int congestion(Stop a, Stop b, int sec) {
        double d = distance((a.lng + b.lng) / 2, (a.lat + b.lat) / 2, CENTER_LNG, CENTER_LAT);
        double score = rush(sec) * (1 - Math.min(d, 4000) / 4000);
        return score > 0.6 ? 2 : score > 0.3 ? 1 : 0;
    }

    List<Vehicle> vehicles(Line l, int dir, int now) {
        List<Vehicle> list = new ArrayList<>();
        List<Stop> path = l.dirs.get(dir);
        int leg = l.stopMinutes * 60;
        int trip = (path.size() - 1) * leg;
        for (int k = 0, dep = minutes(l.first) * 60; dep <= minutes(l.last) * 60; k++, dep += l.headway * 60) {
            int e = now - dep;
            if (e < 0 || e >= trip) {
                continue;
            }
            int i = e / leg;
            int inLeg = e % leg;
            Stop a = path.get(i), b = path.get(i + 1);
            double segment = distance(a.lng, a.lat, b.lng, b.lat);
            double g = inLeg < DWELL ? 0 : (inLeg - DWELL) / (double) (leg - DWELL);
            Vehicle v = new Vehicle();
            v.busNo = (lines.indexOf(l) + 1) * 1000 + dir * 500 + k;
            v.labelNo = i + 1;
            v.onStation = inLeg < DWELL ? 1 : 0;
            v.away = (int) Math.round((1 - g) * segment);
            v.lng = a.lng + (b.lng - a.lng) * g;
            v.lat = a.lat + (b.lat - a.lat) * g;
            v.fullRate = Math.min(100, (int) Math.round(20 + 60 * rush(now) + (k * 37 + i * 11) % 20));
            list.add(v);
        }
        return list;
    }

    /** 等车状态，明文 {"bus":[...],"message":"","nextTime":"HH:mm"}，DES 加密后返回 */
    String waitBusLine(String lineNo, int dir) {
        Line l = findLine(lineNo);
        JsonObject result;
        if (l == null || dir >= l.dirs.size()) {
            result = obj("bus", new JsonArray(), "message", "未查询到该线路", "nextTime", "");
        } else {
            int now = nowSeconds();
            JsonArray buses = new JsonArray();
            for (Vehicle v : vehicles(l, dir, now)) {
                buses.add(obj("busNo", v.busNo, "lng", String.format(Locale.ROOT, "%.6f", v.lng),
                        "lat", String.format(Locale.ROOT, "%.6f", v.lat), "away", v.away,
                        "onStation", v.onStation, "labelNo", v.labelNo, "fullRate", v.fullRate));
            }
            int next = minutes(l.first);
            while (next * 60 < now && next + l.headway <= minutes(l.last)) {
                next += l.headway;
            }
            boolean ended = next * 60 < now;
            String message = buses.size() == 0 && (ended || now < minutes(l.first) * 60) ? "非运营时段，首班车" + l.first : "";
            result = obj("bus", buses, "message", message,
                    "nextTime", ended ? l.first : String.format(Locale.ROOT, "%02d:%02d", next / 60, next % 60));
        }
        return encrypt(result.toString());
    }

    /** 路况：每站一项，为该站到下一站路段的拥堵程度(末站 0) */
    JsonArray roadState(String name, int dir) {
        JsonArray a = new JsonArray();
        Line l = findLine(name);
        if (l == null || dir >= l.dirs.size()) {
            return a;
        }
        List<Stop> path = l.dirs.get(dir);
        int now = nowSeconds();
        for (int i = 0; i < path.size(); i++) {
            a.add(i + 1 < path.size() ? congestion(path.get(i), path.get(i + 1), now) : 0);
        }
        return a;
    }

    /** 上车提醒：有车在第 stationNum 站之前 len 站以内(或正停在该站)时为 "1" */
    String busCome(String name, int dir, int stationNum, int len) {
        Line l = findLine(name);
        if (l == null || dir >= l.dirs.size()) {
            return "0";
        }
        for (Vehicle v : vehicles(l, dir, nowSeconds())) {
            if ((v.labelNo < stationNum && stationNum - v.labelNo <= len)
                    || (v.labelNo == stationNum && v.onStation == 1)) {
                return "1";
            }
        }
        return "0";
    }

    static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance(DES_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 两点间距离(米) */
    static double distance(double lng1, double lat1, double lng2, double lat2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }
}
