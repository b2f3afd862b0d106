/*
 * Stands in for the MTPS platform's account services (userManage, verificationCode, passwordManage,
 * IntegralManage logs, terminalApplication/feedback): registration with SMS codes, password change
 * and recovery, profile fields and avatar, the points and experience logs, and feedback. Users are
 * the "users" array of data.json, kept and changed in memory; no SMS can be sent, so each code is
 * printed to the console ("verification code for <phone>: <code>").
 */
package transitserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static transitserver.TransitServer.PLATFORM;
import static transitserver.TransitServer.obj;
import static transitserver.TransitServer.str;

final class AccountEndpoints {

    private static final long CODE_LIFE = 5 * 60 * 1000L;
    private static final long RESEND_AFTER = 60 * 1000L;
    private static final int MAX_IMAGE = 512 * 1024;

    private final JsonArray users;
    private final Map<String, String> tokens;
    private final Map<String, List<JsonObject>> pointLogs;
    /** phone → {code, time sent} */
    private final Map<String, String[]> codes = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private AccountEndpoints(JsonObject data, Map<String, String> tokens, Map<String, List<JsonObject>> pointLogs) {
        this.users = data.getAsJsonArray("users");
        this.tokens = tokens;
        this.pointLogs = pointLogs;
    }

    /** tokens (token → userId) and pointLogs (userId → log rows) are the login and points state of TransitServer. */
    static void register(Map<String, Function<Map<String, String>, Object>> routes, JsonObject data,
                         Map<String, String> tokens, Map<String, List<JsonObject>> pointLogs) {
        AccountEndpoints a = new AccountEndpoints(data, tokens, pointLogs);
        routes.put(PLATFORM + "/userManage/checkPhoneNumber.do", a::checkPhoneNumber);
        routes.put(PLATFORM + "/verificationCode/getVerificationCode.do", a::getVerificationCode);
        routes.put(PLATFORM + "/verificationCode/checkVerificationCode.do",
                p -> a.checkCode(p.get("username"), p.get("verificationCode")));
        routes.put(PLATFORM + "/userManage/registered.do", a::registered);
        routes.put(PLATFORM + "/passwordManage/retrievePassword.do", a::retrievePassword);
        routes.put(PLATFORM + "/passwordManage/updatePassword.do", a::updatePassword);
        routes.put(PLATFORM + "/userManage/setUsername.do", a::setUsername);
        routes.put(PLATFORM + "/userManage/update.do", a::update);
        routes.put(PLATFORM + "/userManage/updateHeadImage.do", a::updateHeadImage);
        routes.put(PLATFORM + "/IntegralManage/getIntegralLog.do", p -> a.log(p, "integral"));
        routes.put(PLATFORM + "/IntegralManage/getExperienceLog.do", p -> a.log(p, "experience"));
        routes.put(PLATFORM + "/terminalApplication/feedback.do", a::feedback);
    }

    // ---- 手机号与验证码 ----

    private synchronized Object checkPhoneNumber(Map<String, String> p) {
        String phone = p.getOrDefault("phoneNumber", "");
        if (!isMobile(phone)) {
            return fail("MTPS-000001", "手机号不合法");
        }
        return find(phone) != null ? fail("UMS-000004", "手机号已注册") : done("手机号可用");
    }

    private synchronized Object getVerificationCode(Map<String, String> p) {
        String phone = p.getOrDefault("username", "");
        if (!isMobile(phone)) {
            return fail("MTPS-000001", "手机号不合法");
        }
        String[] last = codes.get(phone);
        long now = System.currentTimeMillis();
        if (last != null && now - Long.parseLong(last[1]) < RESEND_AFTER) {
            return fail("MTPS-002003", "验证码发送太频繁，请稍候再获取");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, new String[]{code, String.valueOf(now)});
        System.out.println("verification code for " + phone + ": " + code);
        return done("验证码已发送");
    }

    /** The code stays valid after a check: registered.do and retrievePassword.do send it again. */
    private synchronized JsonObject checkCode(String phone, String code) {
        String[] sent = codes.get(phone == null ? "" : phone);
        if (sent == null) {
            return fail("MTPS-002007", "没有获取验证码，请先获取验证码");
        }
        if (System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_LIFE) {
            return fail("MTPS-002001", "验证码失效");
        }
        return sent[0].equals(code) ? done("验证通过") : fail("MTPS-002002", "验证码错误");
    }

    // ---- 注册、密码 ----

    private synchronized Object registered(Map<String, String> p) {
        String phone = p.getOrDefault("phoneNumber", "");
        JsonObject check = checkCode(phone, p.get("verificationCode"));
        if (!"0".equals(str(check, "resultCode"))) {
            return check;
        }
        JsonObject bad = badPasswords(p.get("password"), p.get("rePassword"));
        if (bad != null) {
            return bad;
        }
        if (find(phone) != null) {
            return fail("MTPS-000004", "手机号已被使用");
        }
        JsonObject user = obj("userId", String.format("U%04d", users.size() + 1), "username", "", "phoneNum", phone,
                "password", p.get("password"), "nickname", "", "name", "", "photoPath", "", "sex", "", "address", "",
                "email", "", "status", "1", "regionCode", "410100", "regionName", "郑州市");
        users.add(user);
        codes.remove(phone);
        return done("注册成功");
    }

    private synchronized Object retrievePassword(Map<String, String> p) {
        String phone = p.getOrDefault("username", "");
        JsonObject user = find(phone);
        if (user == null) {
            return fail("MTPS-001001", "用户名不存在");
        }
        JsonObject check = checkCode(phone, p.get("verificationFlag"));
        if (!"0".equals(str(check, "resultCode"))) {
            return check;
        }
        JsonObject bad = badPasswords(p.get("newPassword"), p.get("reNewPassword"));
        if (bad != null) {
            return bad;
        }
        user.addProperty("password", p.get("newPassword"));
        codes.remove(phone);
        revokeTokens(user);
        return done("密码已重置");
    }

    private synchronized Object updatePassword(Map<String, String> p) {
        JsonObject user = find(p.get("username"));
        if (user == null) {
            return fail("MTPS-001001", "用户名不存在");
        }
        if (p.getOrDefault("oldPassword", "").isEmpty()) {
            return fail("MTPS-001016", "旧密码不能为空");
        }
        if (!str(user, "password").equals(p.get("oldPassword"))) {
            return fail("MTPS-001004", "密码错误");
        }
        JsonObject bad = badPasswords(p.get("newPassword"), p.get("reNewPassword"));
        if (bad != null) {
            return bad;
        }
        user.addProperty("password", p.get("newPassword"));
        revokeTokens(user);
        return done("修改成功");
    }

    private static JsonObject badPasswords(String password, String again) {
        if (password == null || password.isEmpty()) {
            return fail("MTPS-001008", "密码不能为空");
        }
        if (!password.equals(again)) {
            return fail("MTPS-001002", "两次输入的密码不一致");
        }
        return password.length() < 6 || password.length() > 12 ? fail("MTPS-001008", "密码长度6~12位") : null;
    }

    private void revokeTokens(JsonObject user) {
        synchronized (tokens) {
            tokens.values().removeIf(str(user, "userId")::equals);
        }
    }

    // ---- 资料、头像 ----

    private synchronized Object setUsername(Map<String, String> p) {
        JsonObject user = find(p.get("phoneNumber"));
        if (user == null) {
            return fail("MTPS-001001", "用户名不存在");
        }
        String name = p.getOrDefault("username", "");
        if (!str(user, "username").isEmpty()) {
            return fail("MTPS-003001", "用户名不能重复设置");
        }
        // 字母开头, 字母数字下划线, 不能是纯数字(以免与手机号混淆)
        if (!name.matches("[A-Za-z][A-Za-z0-9_]{3,10}")) {
            return fail("MTPS-000002", "用户名不合法");
        }
        if (find(name) != null) {
            return fail("MTPS-000005", "用户名已被使用");
        }
        user.addProperty("username", name);
        return done("保存成功");
    }

    private synchronized Object update(Map<String, String> p) {
        JsonObject user = find(p.get("userId"));
        if (user == null) {
            return fail("MTPS-001012", "用户ID不能为空");
        }
        for (String field : new String[]{"name", "nickname", "sex", "email"}) {
            String value = p.get(field);
            if (value == null) {
                continue;
            }
            if ("email".equals(field) && !value.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
                return fail("MTPS-000003", "邮箱不合法");
            }
            if ("sex".equals(field) && !value.matches("[12]")) {
                return fail("999999", "性别不合法");
            }
            user.addProperty(field, value);
            return done("保存成功");
        }
        return fail("999999", "没有要修改的资料");
    }

    /** username is the phone, or the userId on the app's retry; image is Base64 (line breaks allowed). */
    private synchronized Object updateHeadImage(Map<String, String> p) {
        JsonObject user = find(p.get("username"));
        if (user == null) {
            return fail("MTPS-001001", "用户名不存在");
        }
        String type = p.getOrDefault("type", "").toLowerCase();
        if (!type.matches("jpg|jpeg|png")) {
            return fail("UMS-003004", "头像类型不支持");
        }
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(p.getOrDefault("image", ""));
        } catch (IllegalArgumentException e) {
            return fail("MTPS-003002", "图片格式不支持");
        }
        boolean jpeg = image.length > 3 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
        boolean png = image.length > 8 && image[0] == (byte) 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
        if (!jpeg && !png) {
            return fail("MTPS-003002", "图片格式不支持");
        }
        if (image.length > MAX_IMAGE) {
            return fail("MTPS-003003", "图片过大");
        }
        user.addProperty("photoPath", Base64.getEncoder().encodeToString(image));
        return done("上传成功");
    }

    // ---- 积分、经验、反馈 ----

    /** The user's log rows that carry the given value (integral or experience), newest first. */
    private Object log(Map<String, String> p, String value) {
        JsonObject user;
        synchronized (this) {
            user = find(p.get("username"));
        }
        if (user == null) {
            return obj("ok", false, "msg", "用户名不存在");
        }
        JsonArray rows = new JsonArray();
        synchronized (pointLogs) {
            for (JsonObject row : new ArrayList<>(pointLogs.getOrDefault(str(user, "userId"), new ArrayList<>()))) {
                rows.add(obj("taskName", str(row, "taskName"), value, row.get(value), "updateTime", str(row, "updateTime")));
            }
        }
        return obj("ok", true, "msg", "", "data", rows);
    }

    private synchronized Object feedback(Map<String, String> p) {
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            return fail("999999", "反馈内容不能为空");
        }
        String id = String.valueOf(feedback.size() + 1);
        feedback.add(obj("id", id, "content", content, "userId", p.getOrDefault("userId", ""),
                "appVersion", p.getOrDefault("appVersion", ""), "phoneModel", p.getOrDefault("phoneModel", ""),
                "sdkVersion", p.getOrDefault("sdkVersion", ""), "phoneFrimware", p.getOrDefault("phoneFrimware", ""),
                "time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
        return obj("resultCode", "0", "ok", true, "msg", "ok", "data", id);
    }

    // ---- 小工具 ----

    /** A user by phone, user name or userId. */
    private JsonObject find(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            if (key.equals(str(u, "phoneNum")) || key.equals(str(u, "username")) || key.equals(str(u, "userId"))) {
                return u;
            }
        }
        return null;
    }

    private static boolean isMobile(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    private static JsonObject done(String msg) {
        return obj("resultCode", "0", "ok", true, "msg", msg);
    }

    private static JsonObject fail(String code, String msg) {
        return obj("resultCode", code, "ok", false, "msg", msg);
    }
}
