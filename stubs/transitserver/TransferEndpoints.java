/*
 * Part of the replacement server (see TransitServer): stands in for the map server's traffic
 * transfer analyst (solutions.json, path.json under .../traffictransferanalyst/transferNetwork-
 * ZhengZhou), its network analyst (path.json under .../networkanalyst/RoadNetwork@TM410100) and
 * the platform's trip time (trafficservice/getTransTime.do). Transfer solutions are searched over
 * the bus lines and stops of the data set and its metro lines (key "metro"; lineType 1, named
 * "地铁" + line name, which the app strips to find the line in its metro line table): each line
 * and direction a ride, with walks to, between and from stops; they are ordered by the tactic
 * asked. Walking paths are shortest paths over the road graph in the data set's "roads" key,
 * each end joining it at its nearest point on a street (that street segment split there).
 * The map server works in GCJ-02 lon/lat (the app sends its points so), the data set in WGS-84:
 * stops, stations and crossings are turned into GCJ-02 when read. A path leg's startPosition and
 * endPosition are the Web Mercator metres of their GCJ-02 points, as the app reads them.
 */
package transitserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.function.Function;

import static transitserver.TransitServer.obj;
import static transitserver.TransitServer.str;

/**
 * Loads each bus line as two one-direction routes (the down list, or the up list reversed when it
 * is absent), each metro line as two routes, and the road crossings as an undirected graph
 * weighted by straight-line length, all in GCJ-02. solutions runs extend, a depth-first search
 * that boards any route at a stop within reach of the current point and rides to every later stop.
 * It keeps rides ending within ACCESS_WALK of the end, stops at MAX_RIDES rides and never reuses a
 * line name. search then prices each journey with cost, sorts by tactic, drops dominated ones and
 * keeps the first journey per line-name chain. transferPath rebuilds a chosen solution's legs by
 * lineID or by the name#direction in lineName, joined by straight walks, while walkingPath joins
 * each consecutive pair of points to copies of the road graph and runs Dijkstra between them.
 * transTime prices legs with the same waiting and per-stop rule as cost.
 */
class TransferEndpoints {

    static final String TRANSFER = "/iserver/services/traffictransferanalyst-ZhengZhou/restjsr/traffictransferanalyst/transferNetwork-ZhengZhou/";
    static final String NETWORK = "/iserver/services/transportationanalyst-TM410100/rest/networkanalyst/RoadNetwork@TM410100/";

    /** 步行速度(米/分钟, 1.2 m/s) */
    static final double WALK_SPEED = 72;
    /** 起终点直线距离在此以内时建议步行(米) */
    static final double SUGGEST_WALK = 500;
    /** 起点到上车站、下车站到终点的步行半径(米) */
    static final double ACCESS_WALK = 1000;
    /** 换乘时两站间的步行半径(米) */
    static final double TRANSFER_WALK = 500;
    /** 地铁发车间隔(分钟)：数据集只给首末班与站间分钟 */
    static final int METRO_HEADWAY = 6;
    static final int MAX_RIDES = 3;
    static final int MAX_SOLUTIONS = 5;

    static class Stop {
        String name;
        double x, y; // GCJ-02 lon/lat
    }

    /** 一条线路的一个方向 */
    static class Route {
        int id, type, headway, stopMinutes;
        String name, lineNo;
        final List<Stop> stops = new ArrayList<>();

        String fullName(int dir) {
            return name + "#" + dir + "#" + stops.get(stops.size() - 1).name;
        }
    }

    /** 一次乘车：route 上从第 from 站到第 to 站(从 0 起) */
    static class Ride {
        Route route;
        int dir, from, to;

        Ride(Route route, int dir, int from, int to) {
            this.route = route;
            this.dir = dir;
            this.from = from;
            this.to = to;
        }
    }

    /** 一个方案及其代价 */
    static class Journey {
        final List<Ride> rides = new ArrayList<>();
        double walk, ride, minutes;

        String key() {
            StringBuilder sb = new StringBuilder();
            for (Ride r : rides) {
                sb.append(r.route.name).append('>');
            }
            return sb.toString();
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Map<Integer, Integer> dirOf = new HashMap<>();
    private final Map<String, double[]> crossings = new LinkedHashMap<>();
    private final Map<String, Map<String, Double>> roads = new HashMap<>();

    static void register(Map<String, Function<Map<String, String>, Object>> routes, JsonObject data) {
        TransferEndpoints t = new TransferEndpoints(data);
        routes.put(TRANSFER + "solutions.json", t::solutions);
        routes.put(TRANSFER + "path.json", t::transferPath);
        routes.put(NETWORK + "path.json", t::walkingPath);
        routes.put(TransitServer.PLATFORM + "/trafficservice/getTransTime.do", t::transTime);
    }

    TransferEndpoints(JsonObject data) {
        Map<String, JsonObject> stops = new HashMap<>();
        for (JsonElement e : data.getAsJsonArray("stops")) {
            stops.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("lines")) {
            JsonObject o = e.getAsJsonObject();
            List<JsonArray> dirs = new ArrayList<>();
            dirs.add(o.getAsJsonArray("up"));
            if (o.has("down")) {
                dirs.add(o.getAsJsonArray("down"));
            } else {
                JsonArray down = new JsonArray();
                for (int i = o.getAsJsonArray("up").size() - 1; i >= 0; i--) {
                    down.add(o.getAsJsonArray("up").get(i));
                }
                dirs.add(down);
            }
            for (int d = 0; d < dirs.size(); d++) {
                Route r = new Route();
                r.id = routes.size() + 1;
                r.type = 0;
                r.name = str(o, "name");
                r.lineNo = str(o, "no");
                r.headway = o.get("headway").getAsInt();
                r.stopMinutes = o.get("stopMinutes").getAsInt();
                for (JsonElement id : dirs.get(d)) {
                    JsonObject s = stops.get(id.getAsString());
                    Stop stop = new Stop();
                    stop.name = str(s, "name");
                    double[] gcj = wgsToGcj(s.get("lng").getAsDouble(), s.get("lat").getAsDouble());
                    stop.x = gcj[0];
                    stop.y = gcj[1];
                    r.stops.add(stop);
                }
                dirOf.put(r.id, d);
                routes.add(r);
            }
        }
        JsonObject metroStations = data.getAsJsonObject("metro").getAsJsonObject("stations");
        for (JsonObject l : MetroEndpoints.lineList(data)) {
            for (int d = 0; d < 2; d++) {
                Route r = new Route();
                r.id = routes.size() + 1;
                r.type = 1;
                r.name = "地铁" + str(l, "lineName");
                r.lineNo = r.name; // the app sends a metro leg's name as its lineNo to getTransTime.do
                r.headway = METRO_HEADWAY;
                r.stopMinutes = l.get("stopMinutes").getAsInt();
                for (String name : MetroEndpoints.stationNames(l, d)) {
                    JsonObject s = metroStations.getAsJsonObject(name);
                    Stop stop = new Stop();
                    stop.name = name;
                    double[] gcj = wgsToGcj(s.get("lng").getAsDouble(), s.get("lat").getAsDouble());
                    stop.x = gcj[0];
                    stop.y = gcj[1];
                    r.stops.add(stop);
                }
                dirOf.put(r.id, d);
                routes.add(r);
            }
        }
        JsonObject roadData = data.getAsJsonObject("roads");
        for (Map.Entry<String, JsonElement> n : roadData.getAsJsonObject("nodes").entrySet()) {
            JsonArray p = n.getValue().getAsJsonArray();
            crossings.put(n.getKey(), wgsToGcj(p.get(0).getAsDouble(), p.get(1).getAsDouble()));
        }
        for (JsonElement s : roadData.getAsJsonArray("streets")) {
            JsonArray ids = s.getAsJsonObject().getAsJsonArray("nodes");
            for (int i = 0; i + 1 < ids.size(); i++) {
                String a = ids.get(i).getAsString(), b = ids.get(i + 1).getAsString();
                double length = distance(crossings.get(a), crossings.get(b));
                roads.computeIfAbsent(a, k -> new HashMap<>()).put(b, length);
                roads.computeIfAbsent(b, k -> new HashMap<>()).put(a, length);
            }
        }
    }

    // ---- 换乘方案 ----

    private Object solutions(Map<String, String> p) {
        JsonArray points = JsonParser.parseString(p.get("points")).getAsJsonArray();
        double[] start = point(points.get(0)), end = point(points.get(points.size() - 1));
        String tactic = p.getOrDefault("transferTactic", "LESS_TIME");
        JsonArray items = new JsonArray();
        boolean walk = distance(start, end) <= SUGGEST_WALK;
        if (!walk) {
            for (Journey j : search(start, end, tactic)) {
                JsonArray linesItems = new JsonArray();
                for (Ride r : j.rides) {
                    JsonArray lineItems = new JsonArray();
                    lineItems.add(obj("lineID", r.route.id, "lineName", r.route.fullName(r.dir),
                            "startStopIndex", r.from, "endStopIndex", r.to,
                            "startStopName", r.route.stops.get(r.from).name, "endStopName", r.route.stops.get(r.to).name));
                    linesItems.add(obj("lineItems", lineItems));
                }
                items.add(obj("transferCount", j.rides.size() - 1, "linesItems", linesItems));
            }
        }
        return obj("suggestWalking", walk, "solutionItems", items);
    }

    /** 按策略排序的方案：去掉多换乘而无所得的，同一串线路名(app 以此区分方案)只留最好的一个 */
    List<Journey> search(double[] start, double[] end, String tactic) {
        List<Journey> found = new ArrayList<>();
        extend(new ArrayList<>(), start, end, found);
        for (Journey j : found) {
            cost(j, start, end);
        }
        Comparator<Journey> byTime = Comparator.comparingDouble(j -> j.minutes);
        Comparator<Journey> order;
        switch (tactic) {
            case "LESS_TRANSFER":
                order = Comparator.<Journey>comparingInt(j -> j.rides.size()).thenComparing(byTime);
                break;
            case "LESS_WALK":
                order = Comparator.<Journey>comparingDouble(j -> j.walk).thenComparing(byTime);
                break;
            case "MIN_DISTANCE":
                order = Comparator.<Journey>comparingDouble(j -> j.walk + j.ride).thenComparing(byTime);
                break;
            default:
                order = byTime.thenComparingInt(j -> j.rides.size());
                break;
        }
        Collections.sort(found, order);
        Map<String, Journey> best = new LinkedHashMap<>();
        for (Journey j : found) {
            if (!dominated(j, found)) {
                best.putIfAbsent(j.key(), j);
            }
        }
        List<Journey> result = new ArrayList<>(best.values());
        return result.subList(0, Math.min(MAX_SOLUTIONS, result.size()));
    }

    /** 有换乘更少的方案在时间、步行、路程上都不差：多出的换乘毫无所得 */
    private static boolean dominated(Journey j, List<Journey> all) {
        for (Journey o : all) {
            if (o.rides.size() < j.rides.size() && o.minutes <= j.minutes && o.walk <= j.walk
                    && o.walk + o.ride <= j.walk + j.ride) {
                return true;
            }
        }
        return false;
    }

    /** 从 at(起点或上一程的下车站)出发，接一程车；到得了终点的记为方案 */
    private void extend(List<Ride> rides, double[] start, double[] end, List<Journey> found) {
        Stop last = rides.isEmpty() ? null : rides.get(rides.size() - 1).route.stops.get(rides.get(rides.size() - 1).to);
        double[] at = last == null ? start : new double[]{last.x, last.y};
        double radius = last == null ? ACCESS_WALK : TRANSFER_WALK;
        for (Route r : routes) {
            if (usesLine(rides, r)) {
                continue;
            }
            for (int i = 0; i + 1 < r.stops.size(); i++) {
                if (distance(at, r.stops.get(i)) > radius) {
                    continue;
                }
                for (int k = i + 1; k < r.stops.size(); k++) {
                    List<Ride> next = new ArrayList<>(rides);
                    next.add(new Ride(r, dirOf.get(r.id), i, k));
                    if (distance(end, r.stops.get(k)) <= ACCESS_WALK) {
                        Journey j = new Journey();
                        j.rides.addAll(next);
                        found.add(j);
                    } else if (next.size() < MAX_RIDES) {
                        extend(next, start, end, found);
                    }
                }
            }
        }
    }

    private static boolean usesLine(List<Ride> rides, Route r) {
        for (Ride ride : rides) {
            if (ride.route.name.equals(r.name)) {
                return true;
            }
        }
        return false;
    }

    /** 步行米数、乘车米数与分钟：步行按 WALK_SPEED，每程候车半个发车间隔，每站 stopMinutes */
    private void cost(Journey j, double[] start, double[] end) {
        double[] at = start;
        for (Ride r : j.rides) {
            Stop board = r.route.stops.get(r.from);
            j.walk += distance(at, board);
            j.ride += along(r.route, r.from, r.to);
            j.minutes += r.route.headway / 2.0 + (r.to - r.from) * r.route.stopMinutes;
            Stop off = r.route.stops.get(r.to);
            at = new double[]{off.x, off.y};
        }
        j.walk += distance(at, end);
        j.minutes += j.walk / WALK_SPEED;
    }

    private static double along(Route r, int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i++) {
            sum += distance(r.stops.get(i), r.stops.get(i + 1));
        }
        return sum;
    }

    // ---- 方案路径：步行段与乘车段 ----

    private Object transferPath(Map<String, String> p) {
        JsonArray points = JsonParser.parseString(p.get("points")).getAsJsonArray();
        double[] start = point(points.get(0)), end = point(points.get(points.size() - 1));
        JsonArray lines = JsonParser.parseString(p.getOrDefault("transferLines", "[]")).getAsJsonArray();
        JsonArray items = new JsonArray();
        double[] at = start;
        String atName = "起点";
        double total = 0;
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            Route r = route(line);
            int from = line.get("startStopIndex").getAsInt(), to = line.get("endStopIndex").getAsInt();
            Stop board = r.stops.get(from), off = r.stops.get(to);
            total += addWalk(items, at, atName, new double[]{board.x, board.y}, board.name);
            JsonArray route = new JsonArray();
            for (int i = from; i <= to; i++) {
                route.add(xy(r.stops.get(i).x, r.stops.get(i).y));
            }
            double length = along(r, from, to);
            total += length;
            items.add(obj("isWalking", false, "lineType", r.type, "distance", length,
                    "lineName", r.fullName(dirOf.get(r.id)), "passStopCount", to - from + 1,
                    "startStopName", board.name, "endStopName", off.name, "startIndex", from, "endIndex", to,
                    "startPosition", mercator(board.x, board.y), "endPosition", mercator(off.x, off.y),
                    "route", obj("type", "LINE", "points", route, "parts", parts(route.size()))));
            at = new double[]{off.x, off.y};
            atName = off.name;
        }
        total += addWalk(items, at, atName, end, "终点");
        return obj("count", items.size(), "totalDistance", total, "transferCount", Math.max(0, lines.size() - 1), "items", items);
    }

    private Route route(JsonObject line) {
        int id = line.has("lineID") ? line.get("lineID").getAsInt() : 0;
        for (Route r : routes) {
            if (r.id == id) {
                return r;
            }
        }
        String[] name = str(line, "lineName").split("#");
        for (Route r : routes) {
            if (r.name.equals(name[0]) && name.length > 1 && String.valueOf(dirOf.get(r.id)).equals(name[1])) {
                return r;
            }
        }
        throw new IllegalArgumentException("no such line: " + line);
    }

    /** 加一段步行(两点重合时不加)，返回其米数 */
    private static double addWalk(JsonArray items, double[] from, String fromName, double[] to, String toName) {
        double length = distance(from, to);
        if (length < 1) {
            return 0;
        }
        JsonArray route = new JsonArray();
        route.add(xy(from[0], from[1]));
        route.add(xy(to[0], to[1]));
        items.add(obj("isWalking", true, "lineType", -1, "distance", length, "passStopCount", 0,
                "startStopName", fromName, "endStopName", toName,
                "startPosition", mercator(from[0], from[1]), "endPosition", mercator(to[0], to[1]),
                "route", obj("type", "LINE", "points", route, "parts", parts(2))));
        return length;
    }

    // ---- 步行路径：路网上按 Length 的最短路 ----

    private Object walkingPath(Map<String, String> p) {
        JsonArray nodes = JsonParser.parseString(p.get("nodes")).getAsJsonArray();
        JsonArray points = new JsonArray();
        double weight = 0;
        for (int i = 0; i + 1 < nodes.size(); i++) {
            double[] a = point(nodes.get(i)), b = point(nodes.get(i + 1));
            Map<String, double[]> at = new HashMap<>(crossings);
            Map<String, Map<String, Double>> graph = new HashMap<>(roads);
            join(graph, at, "A", a);
            join(graph, at, "B", b);
            List<double[]> leg = new ArrayList<>();
            leg.add(a);
            for (String n : shortestPath(graph, "A", "B")) {
                leg.add(at.get(n));
            }
            leg.add(b);
            for (int k = 0; k < leg.size(); k++) {
                if (k > 0) {
                    weight += distance(leg.get(k - 1), leg.get(k));
                }
                if (i == 0 || k > 0) {
                    points.add(xy(leg.get(k)[0], leg.get(k)[1]));
                }
            }
        }
        JsonArray pathList = new JsonArray();
        pathList.add(obj("weight", weight, "route", obj("type", "LINEM", "points", points, "parts", parts(points.size()))));
        return obj("pathList", pathList);
    }

    /** p 在最近街段上的最近点作为路口 id 接入 graph：那一段在此断开(graph 只换被改的邻接表) */
    private static void join(Map<String, Map<String, Double>> graph, Map<String, double[]> at, String id, double[] p) {
        String[] seg = null;
        double[] foot = null;
        for (Map.Entry<String, Map<String, Double>> e : graph.entrySet()) {
            for (String b : e.getValue().keySet()) {
                double[] q = foot(p, at.get(e.getKey()), at.get(b));
                if (foot == null || distance(p, q) < distance(p, foot)) {
                    seg = new String[]{e.getKey(), b};
                    foot = q;
                }
            }
        }
        at.put(id, foot);
        graph.put(id, new HashMap<>());
        for (int k = 0; k < 2; k++) {
            Map<String, Double> edges = new HashMap<>(graph.get(seg[k]));
            edges.remove(seg[1 - k]);
            edges.put(id, distance(foot, at.get(seg[k])));
            graph.put(seg[k], edges);
            graph.get(id).put(seg[k], edges.get(id));
        }
    }

    /** 线段 ab 上离 p 最近的点(小范围内把经纬度当平面，经度乘 cos 纬度) */
    private static double[] foot(double[] p, double[] a, double[] b) {
        double k = Math.cos(Math.toRadians(p[1])), dx = (b[0] - a[0]) * k, dy = b[1] - a[1];
        double t = dx == 0 && dy == 0 ? 0 : ((p[0] - a[0]) * k * dx + (p[1] - a[1]) * dy) / (dx * dx + dy * dy);
        t = Math.max(0, Math.min(1, t));
        return new double[]{a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1])};
    }

    /** Dijkstra：graph 上 from 到 to 经过的路口(含两端) */
    static List<String> shortestPath(Map<String, Map<String, Double>> graph, String from, String to) {
        Map<String, Double> dist = new HashMap<>();
        Map<String, String> prev = new HashMap<>();
        PriorityQueue<Object[]> queue = new PriorityQueue<>(Comparator.comparingDouble(o -> (Double) o[1]));
        dist.put(from, 0.0);
        queue.add(new Object[]{from, 0.0});
        while (!queue.isEmpty()) {
            Object[] top = queue.poll();
            String n = (String) top[0];
            if ((Double) top[1] > dist.get(n)) {
                continue;
            }
            if (n.equals(to)) {
                break;
            }
            for (Map.Entry<String, Double> e : graph.getOrDefault(n, Collections.emptyMap()).entrySet()) {
                double d = dist.get(n) + e.getValue();
                if (d < dist.getOrDefault(e.getKey(), Double.MAX_VALUE)) {
                    dist.put(e.getKey(), d);
                    prev.put(e.getKey(), n);
                    queue.add(new Object[]{e.getKey(), d});
                }
            }
        }
        List<String> path = new ArrayList<>();
        for (String n = to; n != null; n = prev.get(n)) {
            path.add(0, n);
            if (n.equals(from)) {
                break;
            }
        }
        return path.get(0).equals(from) ? path : Collections.singletonList(from);
    }

    // ---- 出行时间 ----

    /** 各乘车段(逗号分隔的同位项)：候车半个发车间隔 + 所乘站数×每站分钟；加步行米数/WALK_SPEED */
    private Object transTime(Map<String, String> p) {
        String[] lineNos = p.getOrDefault("lineNo", "").split(",");
        String[] updowns = p.getOrDefault("updown", "").split(",");
        String[] starts = p.getOrDefault("startName", "").split(",");
        String[] ends = p.getOrDefault("endName", "").split(",");
        String[] nums = p.getOrDefault("stationNum", "").split(",");
        double minutes = number(p.get("walk")) / WALK_SPEED;
        for (int i = 0; i < lineNos.length; i++) {
            if (lineNos[i].trim().isEmpty()) {
                continue;
            }
            Route r = byLine(lineNos[i].trim(), (int) number(at(updowns, i)));
            if (r == null) {
                return obj("resultCode", "999999", "ok", false, "msg", "未查询到线路" + lineNos[i]);
            }
            int from = indexOf(r, at(starts, i), 0);
            int to = indexOf(r, at(ends, i), Math.max(from, 0) + 1);
            int stations = from >= 0 && to > from ? to - from : (int) number(at(nums, i));
            minutes += r.headway / 2.0 + stations * r.stopMinutes;
        }
        return TransitServer.ok(new JsonPrimitive((int) Math.round(minutes)));
    }

    private Route byLine(String lineNo, int dir) {
        for (Route r : routes) {
            if ((r.lineNo.equals(lineNo) || r.name.replace("路", "").equals(lineNo.replace("路", "")))
                    && dirOf.get(r.id) == dir) {
                return r;
            }
        }
        return null;
    }

    private static int indexOf(Route r, String name, int from) {
        for (int i = from; i < r.stops.size(); i++) {
            if (r.stops.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    // ---- 小工具 ----

    private static String at(String[] values, int i) {
        return i < values.length ? values[i].trim() : "";
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double[] point(JsonElement e) {
        JsonObject o = e.getAsJsonObject();
        return new double[]{o.get("x").getAsDouble(), o.get("y").getAsDouble()};
    }

    private static JsonObject xy(double x, double y) {
        return obj("x", x, "y", y);
    }

    /** 一段的起止点(startPosition/endPosition)：app 按 Web Mercator 米读 */
    private static JsonObject mercator(double x, double y) {
        double[] m = PlaceEndpoints.mercator(x, y);
        return xy(m[0], m[1]);
    }

    private static JsonArray parts(int n) {
        JsonArray a = new JsonArray();
        a.add(n);
        return a;
    }

    private static double distance(double[] a, Stop b) {
        return BusNetwork.distance(a[0], a[1], b.x, b.y);
    }

    private static double distance(Stop a, Stop b) {
        return BusNetwork.distance(a.x, a.y, b.x, b.y);
    }

    private static double distance(double[] a, double[] b) {
        return BusNetwork.distance(a[0], a[1], b[0], b[1]);
    }

    /** WGS-84 → GCJ-02(国测局公式) */
    static double[] wgsToGcj(double lon, double lat) {
        double a = 6378245.0, ee = 0.00669342162296594323;
        double x = lon - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = dLat * 180.0 / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLon = dLon * 180.0 / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lon + dLon, lat + dLat};
    }
}
