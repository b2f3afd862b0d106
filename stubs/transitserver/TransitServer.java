/*
 * Stands in for the app's backend hosts: the MTPS platform (app.transit.example/platform.mtps),
 * the api host (api.transit.example), the manage host (manage.transit.example), the real-time bus
 * hosts (transit.example and bus-service.example /WifiBusInterface) and the map server
 * (/iserver/services). A replacement for tests and the start command: one process on the loopback
 * interface, routing by path (the app keeps the original paths when the system property
 * transit.server points it here), answering from the request, the clock and the data set in
 * stubs/transitserver/data.json (system property transit.data overrides the file).
 */
package transitserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class TransitServer {

    static final String PLATFORM = "/platform.mtps/platform.mtps.service";
    static final String WIFIBUS = "/WifiBusInterface/transfer/";
    /** 参数表里放 JSON 请求体的键 */
    static final String JSON_BODY = "body";

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;
    private final BusNetwork bus;
    private final Map<String, Function<Map<String, String>, Object>> routes = new HashMap<>();

    // 账户状态：登录失败次数、锁定截止时间、令牌、积分日志
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, Long> lockedUntil = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, List<JsonObject>> pointLogs = new HashMap<>();

    private TransitServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(
                System.getProperty("transit.data", "stubs/transitserver/data.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
        bus = new BusNetwork(data);
        routes.put(PLATFORM + "/userAuthenticate/login.do", this::login);
        routes.put(PLATFORM + "/userAuthenticate/logout.do", this::logout);
        routes.put(PLATFORM + "/IntegralManage/addIntegralLog.do", this::addIntegralLog);
        AccountEndpoints.register(routes, data, tokens, pointLogs);
        HomeEndpoints.register(routes, data, bus);
        routes.put(PLATFORM + "/terminalApplication/getPublishApp.do", p -> ok(data.get("apps")));
        routes.put(PLATFORM + "/trafficservice/getVenueList.do", p -> ok(data.get("venues")));
        routes.put(PLATFORM + "/trafficservice/switchNationalGames.do", p -> ok(data.get("nationalGames")));
        routes.put(PLATFORM + "/trafficservice/getTrafficHubStation.do", p -> ok(bus.hubs()));
        routes.put(PLATFORM + "/trafficservice/getTrafficHubStationLine.do", p -> ok(bus.hubPlatforms(p.get("hubId"))));
        routes.put("/admin/getNewApp.htm", this::newApp);
        routes.put(downloadPath(), p -> "transit " + str(data.getAsJsonObject("version"), "version") + " apk");
        routes.put("/tbNews/getRollList", p -> obj("status", "success", "results", obj("list", news())));
        routes.put("/APPH5Manager/gjds/trafficInfoMsg/detail.do", this::newsPage);
        for (JsonElement n : data.getAsJsonArray("news")) {
            routes.put(java.net.URI.create(str(n.getAsJsonObject(), "newsPic")).getPath(), p -> picture());
        }
        JsonArray apps = data.getAsJsonArray("apps");
        for (int i = 0; i < apps.size(); i++) {
            int rgb = java.awt.Color.HSBtoRGB(i / (float) apps.size(), 0.6f, 0.85f);
            routes.put(str(apps.get(i).getAsJsonObject(), "logo"), p -> logo(rgb));
        }
        routes.put(WIFIBUS + "line!getAllLines.action", p -> bus.lines(""));
        routes.put(WIFIBUS + "line!getLineLike.action", p -> bus.lines(p.getOrDefault("lineName", "")));
        routes.put(WIFIBUS + "line!getLineAll.action", p -> bus.lineAll(p.get("lineName")));
        routes.put(WIFIBUS + "line!getNearLine.action", p -> bus.nearLines(num(p, "lng"), num(p, "lat"), num(p, "length")));
        routes.put(WIFIBUS + "line!getComfortLine.action", p -> bus.comfortLines());
        routes.put(WIFIBUS + "line!getAway.action", p -> bus.detours(p.get("lineName"), direction(p)));
        routes.put(WIFIBUS + "station!getStationLikeMore.action", p -> bus.stationsLike(p.getOrDefault("stationName", "")));
        routes.put(WIFIBUS + "station!getNearStation.action", p -> bus.nearStations(num(p, "lng"), num(p, "lat"), num(p, "length")));
        routes.put(WIFIBUS + "bus!WaitBusLine.action", p -> bus.waitBusLine(p.get("lineNo"), direction(p)));
        routes.put(WIFIBUS + "bus!queryRoadState.action", p -> bus.roadState(p.get("lineName"), direction(p)));
        routes.put(WIFIBUS + "bus!getBusCome.action", p -> bus.busCome(p.get("lineName"), direction(p),
                (int) num(p, "stationNum"), (int) num(p, "len")));
        TransferEndpoints.register(routes, data);
        MapEndpoints.register(routes, data, this::url);
        PlaceEndpoints.register(routes, data);
        MetroEndpoints.register(routes, data);
        DidiEndpoints.register(routes, data, this::url);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** 在回环地址上启动，port 为 0 时取任一空闲端口 */
    public static TransitServer start(int port) {
        try {
            return new TransitServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("transit server: " + e.getMessage(), e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        TransitServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        System.out.println("transit server listening on " + s.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        byte[] binary = null;
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] raw = readAll(ex.getRequestBody());
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.startsWith("application/json")) {
                params.put(JSON_BODY, new String(raw, StandardCharsets.UTF_8));
            } else if (contentType.startsWith("multipart/form-data")) {
                parseMultipart(raw, contentType.substring(contentType.indexOf("boundary=") + 9), params);
            } else {
                parseForm(new String(raw, StandardCharsets.UTF_8), params);
            }
            Function<Map<String, String>, Object> route = routes.get(ex.getRequestURI().getPath());
            Object answer = route == null ? null : route.apply(params);
            if (answer == null) {
                status = 404;
                body = obj("resultCode", "999999", "msg", "no such endpoint: " + ex.getRequestURI().getPath()).toString();
            } else if (answer instanceof byte[]) {
                type = ex.getRequestURI().getPath().endsWith(".png") ? "image/png" : "application/octet-stream";
                binary = (byte[]) answer;
                body = "";
            } else if (answer instanceof JsonElement) {
                body = answer.toString();
            } else {
                body = answer.toString();
                type = body.startsWith("<!DOCTYPE html>") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
            }
        } catch (RuntimeException e) {
            status = 500;
            body = obj("resultCode", "999999", "msg", "系统异常: " + e).toString();
        }
        byte[] bytes = binary != null ? binary : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- 平台：账户、积分 ----

    private JsonObject findUser(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (name.equals(str(u, "phoneNum")) || name.equals(str(u, "username")) || name.equals(str(u, "userId"))) {
                return u;
            }
        }
        return null;
    }

    private synchronized Object login(Map<String, String> p) {
        JsonObject user = findUser(p.get("username"));
        if (user == null) {
            return obj("resultCode", "MTPS-001001", "msg", "用户名不存在");
        }
        String id = str(user, "userId");
        if (lockedUntil.getOrDefault(id, 0L) > System.currentTimeMillis()) {
            return obj("resultCode", "UMS-002004", "msg", "账户锁定中，请稍后重试");
        }
        if (!str(user, "password").equals(p.get("password"))) {
            int n = failures.getOrDefault(id, 0) + 1;
            if (n >= 5) {
                failures.remove(id);
                lockedUntil.put(id, System.currentTimeMillis() + 10 * 60 * 1000L);
                return obj("resultCode", "UMS-001005", "msg", "错误次数达到5次,将锁定10分钟");
            }
            failures.put(id, n);
            return obj("resultCode", "MTPS-001004", "msg", "密码错误");
        }
        failures.remove(id);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id);
        JsonObject info = user.deepCopy();
        info.remove("password");
        JsonObject result = obj("resultCode", "0", "ok", true, "msg", "登录成功", "data", info);
        result.addProperty("token", token);
        return result;
    }

    private synchronized Object logout(Map<String, String> p) {
        String token = p.get("token");
        if (token == null || token.isEmpty()) {
            return obj("resultCode", "MTPS-001014", "msg", "TOKEN不能为空");
        }
        return tokens.remove(token) == null ? obj("resultCode", "MTPS-001015", "msg", "认证失败")
                : obj("resultCode", "0", "ok", true, "msg", "退出成功");
    }

    /** 按任务规则记一次积分：每条规则在其周期(day/ever)内最多 times 次 */
    private synchronized Object addIntegralLog(Map<String, String> p) {
        JsonObject user = findUser(p.get("username"));
        if (user == null) {
            return obj("resultCode", "MTPS-001001", "msg", "用户名不存在");
        }
        String code = p.getOrDefault("taskCode", "");
        JsonObject rule = data.getAsJsonObject("tasks").getAsJsonObject(code);
        if (rule == null) {
            return obj("resultCode", "999999", "msg", "");
        }
        List<JsonObject> logs = pointLogs.computeIfAbsent(str(user, "userId"), k -> new ArrayList<>());
        String today = LocalDate.now().toString();
        int done = 0;
        for (JsonObject log : logs) {
            if (code.equals(str(log, "taskCode")) && ("ever".equals(str(rule, "period")) || str(log, "updateTime").startsWith(today))) {
                done++;
            }
        }
        if (done >= rule.get("times").getAsInt()) {
            return obj("resultCode", "0", "ok", true, "msg", "");
        }
        logs.add(0, obj("taskCode", code, "taskName", str(rule, "name"), "integral", rule.get("integral"),
                "experience", rule.get("experience"), "logType", p.getOrDefault("logType", "1"),
                "updateTime", LocalDateTime.now().format(TIME)));
        return obj("resultCode", "0", "ok", true, "msg", str(rule, "name") + " 积分+" + rule.get("integral")
                + " 经验+" + rule.get("experience"));
    }

    // ---- 版本、新闻 ----

    private Object newApp(Map<String, String> p) {
        JsonObject latest = data.getAsJsonObject("version");
        String asked = p.getOrDefault("version", "");
        if (!asked.isEmpty() && compareVersions(asked, str(latest, "version")) >= 0) {
            return obj("version", "nothing", "link", "", "description", "");
        }
        JsonObject answer = latest.deepCopy();
        answer.addProperty("link", url() + downloadPath());
        return answer;
    }

    /** 安装包由本服务器提供: 下载链接指向这里 */
    private String downloadPath() {
        return java.net.URI.create(str(data.getAsJsonObject("version"), "link")).getPath();
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? leadingInt(x[i]) : 0, i < y.length ? leadingInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int leadingInt(String s) {
        int n = 0;
        for (char c : s.toCharArray()) {
            if (c < '0' || c > '9') {
                break;
            }
            n = n * 10 + (c - '0');
        }
        return n;
    }

    /** 新闻按发布时间从新到旧 */
    /** 资讯详情页: 标题和发布时间 */
    private Object newsPage(Map<String, String> p) {
        for (JsonElement e : data.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            if (str(n, "id").equals(p.get("id"))) {
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + str(n, "title") + "</title></head><body><h3>"
                        + str(n, "title") + "</h3><p>" + str(n, "time") + "</p></body></html>";
            }
        }
        return null;
    }

    private JsonArray news() {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("news")) {
            items.add(e.getAsJsonObject());
        }
        items.sort((a, b) -> str(b, "time").compareTo(str(a, "time")));
        JsonArray list = new JsonArray();
        for (JsonObject n : items) {
            // 图片由本服务器提供: 地址指向这里
            list.add(obj("id", str(n, "id"), "title", str(n, "title"),
                    "newsPic", url() + java.net.URI.create(str(n, "newsPic")).getPath()));
        }
        return list;
    }

    /** 新闻配图: 一张纯灰色的 PNG 占位图 */
    private static byte[] picture() {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 27, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xCCCCCC);
            }
        }
        return png(image);
    }

    /** An app's logo: a disc in the app's own colour on a clear ground. */
    private static byte[] logo(int rgb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(rgb));
        g.fillOval(0, 0, 48, 48);
        g.dispose();
        return png(image);
    }

    private static byte[] png(java.awt.image.BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- 小工具 ----

    static JsonObject ok(JsonElement dataElement) {
        return obj("resultCode", "0", "ok", true, "msg", "", "data", dataElement);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        Gson gson = new Gson();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double num(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(p.getOrDefault(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 方向字段：app 以空名字段发送，也接受 isUpDown/upDown/direction；缺省为 0 */
    private static int direction(Map<String, String> p) {
        for (String key : new String[]{"", "isUpDown", "upDown", "direction"}) {
            String v = p.get(key);
            if (v != null && v.trim().matches("\\d+")) {
                return Integer.parseInt(v.trim());
            }
        }
        return 0;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data 的文本字段 */
    private static void parseMultipart(byte[] raw, String boundary, Map<String, String> into) {
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote("--" + boundary.replace("\"", "")))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            into.put(new String(part.substring(name + 6, part.indexOf('"', name + 6)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
                    new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
