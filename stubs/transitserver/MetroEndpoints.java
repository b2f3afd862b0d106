/*
 * Part of the replacement server (see TransitServer): stands in for the api host's metro services
 * (swStation/getLineNoInfo, getSwStationInfoAndLineInfo, getStationName, getSwStationEntrance),
 * answering from the data set's "metro" key: each line lists its stations in the up direction
 * (station ids 1..n along it, the down direction runs them backwards with the same ids); pass
 * times are the first and last train times plus stopMinutes per station run; a station served by
 * more than one line is an interchange; an exit's bus lines are the bus lines of the data set with
 * a stop within EXIT_WALK metres of it. The app's line map page (APPH5Manager/pages/xyczc/
 * subway_line.html) is drawn from the same lines. The data set is WGS-84; the metro answers are BD-09, as the
 * app draws them straight on the Baidu map. It also serves the metro company's fare page
 * (lines/query/ticket): a GET form choosing two stations, answered with the distance along the lines
 * and the fare from the data set's fare table (metro.fares).
 */
package transitserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import static transitserver.TransitServer.obj;
import static transitserver.TransitServer.str;

class MetroEndpoints {

    static final String PATH = "/swStation/";
    /** 出入口到公交站的步行半径(米) */
    static final double EXIT_WALK = 300;

    private final JsonObject data;
    private final JsonObject metro;

    static void register(Map<String, Function<Map<String, String>, Object>> routes, JsonObject data) {
        MetroEndpoints m = new MetroEndpoints(data);
        routes.put(PATH + "getLineNoInfo", p -> m.lines());
        routes.put(PATH + "getSwStationInfoAndLineInfo", p -> m.lineInfo(p.get("lineNo")));
        routes.put(PATH + "getStationName", p -> m.stationsNamed(p.getOrDefault("stationName", "")));
        routes.put(PATH + "getSwStationEntrance", p -> m.entrances(p.get("lineNo"), p.get("stationId")));
        routes.put("/APPH5Manager/pages/xyczc/subway_line.html", p -> m.linePage());
        routes.put("/lines/query/ticket", p -> m.farePage(p.getOrDefault("start", ""), p.getOrDefault("end", "")));
    }

    MetroEndpoints(JsonObject data) {
        this.data = data;
        this.metro = data.getAsJsonObject("metro");
    }

    /** 线路及其上行车站名(按上行顺序) */
    static List<JsonObject> lineList(JsonObject data) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonObject("metro").getAsJsonArray("lines")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** 一个方向的车站名：0 上行，1 下行 */
    static List<String> stationNames(JsonObject line, int dir) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : line.getAsJsonArray("stations")) {
            names.add(dir == 0 ? names.size() : 0, e.getAsString());
        }
        return names;
    }

    private JsonObject findLine(String lineNo) {
        for (JsonObject l : lineList(data)) {
            if (str(l, "lineNo").equals(lineNo)) {
                return l;
            }
        }
        return null;
    }

    private static JsonObject success(JsonElement results) {
        return obj("status", "success", "results", results);
    }

    private static JsonObject fail(String msg) {
        return obj("status", "fail", "msg", msg);
    }

    private JsonObject lines() {
        JsonArray a = new JsonArray();
        for (JsonObject l : lineList(data)) {
            List<String> up = stationNames(l, 0);
            a.add(obj("id", a.size() + 1, "lineNo", str(l, "lineNo"), "lineName", str(l, "lineName"),
                    "startTime", str(l, "first"), "endTime", str(l, "last"),
                    "startStation", up.get(0), "endStation", up.get(up.size() - 1)));
        }
        return success(a);
    }

    private JsonObject lineInfo(String lineNo) {
        JsonObject l = findLine(lineNo);
        if (l == null) {
            return fail("没有该线路");
        }
        List<String> up = stationNames(l, 0);
        JsonObject stations = obj("up", direction(l, 0), "down", direction(l, 1));
        JsonArray results = new JsonArray();
        results.add(obj("lineNo", str(l, "lineNo"), "lineName", str(l, "lineName"),
                "startStation", up.get(0), "endStation", up.get(up.size() - 1),
                "startTime", str(l, "first"), "endTime", str(l, "last"), "stations", stations));
        return success(results);
    }

    /** 一个方向的车站，带首末班车经过时间 */
    private JsonArray direction(JsonObject line, int dir) {
        JsonArray a = new JsonArray();
        List<String> names = stationNames(line, dir);
        int step = line.get("stopMinutes").getAsInt();
        for (int i = 0; i < names.size(); i++) {
            int id = dir == 0 ? i + 1 : names.size() - i;
            a.add(station(line, names.get(i), id, i + 1, dir,
                    plusMinutes(str(line, "first"), i * step), plusMinutes(str(line, "last"), i * step)));
        }
        return a;
    }

    private JsonObject station(JsonObject line, String name, int id, int label, int dir, String firstPass, String lastPass) {
        JsonObject s = metro.getAsJsonObject("stations").getAsJsonObject(name);
        double[] bd = wgsToBd(s.get("lng").getAsDouble(), s.get("lat").getAsDouble());
        return obj("stationId", String.valueOf(id), "stationName", name, "lng", bd[0], "lat", bd[1],
                "labelNo", String.valueOf(label), "startPassTime", firstPass, "endPassTime", lastPass,
                "isUpDown", String.valueOf(dir), "lineNo", str(line, "lineNo"), "isTranferStation", linesThrough(name));
    }

    /** 经过该站的线路数：大于 1 即换乘站 */
    private int linesThrough(String name) {
        int n = 0;
        for (JsonObject l : lineList(data)) {
            n += stationNames(l, 0).contains(name) ? 1 : 0;
        }
        return n;
    }

    /** 名称含关键字的车站，每个站名一次(取所在的第一条线路的上行)；没有时答 fail，app 据此显示"没有找到" */
    private JsonObject stationsNamed(String keyword) {
        JsonArray a = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonObject l : lineList(data)) {
            List<String> up = stationNames(l, 0);
            int step = l.get("stopMinutes").getAsInt();
            for (int i = 0; i < up.size(); i++) {
                if (up.get(i).contains(keyword.trim()) && seen.add(up.get(i))) {
                    a.add(station(l, up.get(i), i + 1, i + 1, 0,
                            plusMinutes(str(l, "first"), i * step), plusMinutes(str(l, "last"), i * step)));
                }
            }
        }
        return a.size() == 0 ? fail("没有该站点") : success(a);
    }

    private JsonObject entrances(String lineNo, String stationId) {
        JsonObject l = findLine(lineNo);
        List<String> up = l == null ? new ArrayList<>() : stationNames(l, 0);
        int index = stationId == null || !stationId.trim().matches("\\d+") ? 0 : Integer.parseInt(stationId.trim());
        if (index < 1 || index > up.size()) {
            return fail("没有该车站");
        }
        JsonArray a = new JsonArray();
        for (JsonElement e : metro.getAsJsonObject("stations").getAsJsonObject(up.get(index - 1)).getAsJsonArray("exits")) {
            JsonArray x = e.getAsJsonArray();
            double lng = x.get(2).getAsDouble(), lat = x.get(3).getAsDouble();
            double[] bd = wgsToBd(lng, lat);
            JsonObject exit = obj("entranceMark", x.get(0).getAsString(), "lat", String.valueOf(bd[1]),
                    "lng", String.valueOf(bd[0]), "description", x.get(1).getAsString());
            List<String> buses = busLinesNear(lng, lat);
            if (!buses.isEmpty()) {
                exit.addProperty("busLines", String.join(";", buses));
            }
            a.add(exit);
        }
        return success(obj("stationEntranceInfo", a));
    }

    /** 有站点在 EXIT_WALK 米内的公交线路(按数据集中的顺序) */
    private List<String> busLinesNear(double lng, double lat) {
        Map<String, JsonObject> stops = new java.util.HashMap<>();
        for (JsonElement e : data.getAsJsonArray("stops")) {
            stops.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        List<String> names = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("lines")) {
            JsonObject line = e.getAsJsonObject();
            List<JsonElement> ids = new ArrayList<>();
            line.getAsJsonArray("up").forEach(ids::add);
            if (line.has("down")) {
                line.getAsJsonArray("down").forEach(ids::add);
            }
            for (JsonElement id : ids) {
                JsonObject s = stops.get(id.getAsString());
                if (BusNetwork.distance(lng, lat, s.get("lng").getAsDouble(), s.get("lat").getAsDouble()) <= EXIT_WALK) {
                    names.add(str(line, "name"));
                    break;
                }
            }
        }
        return names;
    }

    static String plusMinutes(String hhmm, int minutes) {
        int t = (Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3)) + minutes) % (24 * 60);
        return String.format("%02d:%02d", t / 60, t % 60);
    }

    /** WGS-84 到 BD-09：先到 GCJ-02，再加百度的偏移 */
    static double[] wgsToBd(double lng, double lat) {
        double[] gcj = TransferEndpoints.wgsToGcj(lng, lat);
        double x = gcj[0], y = gcj[1];
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        return new double[]{z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
    }

    /** 线路图页面：每条线路一行，按上行顺序列出车站，换乘站加框 */
    private String linePage() {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>地铁线路图</title>"
                + "<style>.line{margin:12px 0}.st{display:inline-block;margin:2px;padding:2px 4px;border-bottom:3px solid #c00}"
                + ".x{border:1px solid #333}</style></head><body>\n");
        for (JsonObject l : lineList(data)) {
            sb.append("<div class=\"line\"><h3>").append(str(l, "lineName")).append(" 首末车:")
                    .append(str(l, "first")).append('-').append(str(l, "last")).append("</h3>");
            for (String name : stationNames(l, 0)) {
                sb.append("<span class=\"st").append(linesThrough(name) > 1 ? " x" : "").append("\">").append(name).append("</span>");
            }
            sb.append("</div>\n");
        }
        return sb.append("</body></html>\n").toString();
    }

    /** 票价页：起点、终点两个选择(GET 表单)；两站都选了时给出沿线路(经换乘站)的距离和票价 */
    private String farePage(String start, String end) {
        List<String> names = new ArrayList<>(metro.getAsJsonObject("stations").keySet());
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>票价查询</title></head><body>\n"
                + "<form method=\"get\"><input type=\"hidden\" name=\"from\" value=\"app\">\n");
        for (String[] f : new String[][]{{"start", "起点", start}, {"end", "终点", end}}) {
            sb.append(f[1]).append(" <select name=\"").append(f[0]).append("\"><option value=\"\">请选择</option>");
            for (String n : names) {
                sb.append("<option").append(n.equals(f[2]) ? " selected>" : ">").append(n).append("</option>");
            }
            sb.append("</select>\n");
        }
        sb.append("<button type=\"submit\">查询</button></form>\n");
        if (names.contains(start) && names.contains(end)) {
            double km = Math.round(kilometres(start, end) * 10) / 10.0;
            sb.append(String.format("<p>%s → %s：%.1f 公里，票价 %d 元</p>\n", start, end, km, fare(km)));
        }
        return sb.append("</body></html>\n").toString();
    }

    /** 沿线路的最短距离(公里)：相邻两站取直线距离，在换乘站可换线 */
    private double kilometres(String from, String to) {
        Map<String, Map<String, Double>> graph = new HashMap<>();
        for (JsonObject l : lineList(data)) {
            List<String> up = stationNames(l, 0);
            for (int i = 1; i < up.size(); i++) {
                JsonObject a = metro.getAsJsonObject("stations").getAsJsonObject(up.get(i - 1));
                JsonObject b = metro.getAsJsonObject("stations").getAsJsonObject(up.get(i));
                double d = BusNetwork.distance(a.get("lng").getAsDouble(), a.get("lat").getAsDouble(),
                        b.get("lng").getAsDouble(), b.get("lat").getAsDouble());
                graph.computeIfAbsent(up.get(i - 1), k -> new HashMap<>()).put(up.get(i), d);
                graph.computeIfAbsent(up.get(i), k -> new HashMap<>()).put(up.get(i - 1), d);
            }
        }
        double metres = 0;
        List<String> path = TransferEndpoints.shortestPath(graph, from, to);
        for (int i = 1; i < path.size(); i++) {
            metres += graph.get(path.get(i - 1)).get(path.get(i));
        }
        return metres / 1000;
    }

    /** 票价表(metro.fares)：不超过某档公里数取该档；超过最后一档后每 perKm 公里(不足也算)加 addYuan */
    private int fare(double km) {
        JsonObject fares = metro.getAsJsonObject("fares");
        JsonArray steps = fares.getAsJsonArray("steps");
        for (JsonElement e : steps) {
            if (km <= e.getAsJsonArray().get(0).getAsDouble()) {
                return e.getAsJsonArray().get(1).getAsInt();
            }
        }
        JsonArray last = steps.get(steps.size() - 1).getAsJsonArray();
        return last.get(1).getAsInt() + fares.get("addYuan").getAsInt()
                * (int) Math.ceil((km - last.get(0).getAsDouble()) / fares.get("perKm").getAsDouble());
    }
}
