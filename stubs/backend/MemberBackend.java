/* Stand-in for the member app's backend server (BASE_URL, HOST, HOST_ONE, the courier API and the agreement page); see the class comment. */
package backend;

import com.evralio.demo.member.HttpConstants;
import com.evralio.memberpublic.util.AesUtil;
import com.evralio.memberpublic.util.HttpUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for the member app's backend server (the hosts behind HttpConstants.BASE_URL, HOST and HOST_ONE, the courier
 * API jisukdcx.market.alicloudapi.com and the agreement page www.memberapp.example), on the JDK's own HTTP server.
 * Accounts, tokens, SMS codes and everything a user stores live in memory for one run; read-only catalogue data comes
 * from stubs/backend/catalogue.json (system property member.catalogue overrides the path).
 * Replies use the envelope the app parses: {"code":…, "data":…}, "0" meaning success.
 */
public class MemberBackend {
    private static final Gson GSON = new Gson();
    private static final String SECRET_KEY = HttpConstants.SECRET_KEY;
    private static final String APP_ID = HttpConstants.APP_ID;
    private static final byte[] DEFAULT_IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR4nGM4gwMwDC0JAMg9mQEkEhIxAAAAAElFTkSuQmCC");
    /** 路由的校验方式：PUB 校验 A/S（用户可选），USER 需要有效 token，ANY 同 PUB 但未知 token 视为未登录，RAW 不校验 */
    private static final int PUB = 0, USER = 1, ANY = 2, RAW = 3;

    private static HttpServer server;
    private static String baseUrl;
    private static JsonObject cat;
    private static final Object LOCK = new Object();
    private static final Map<String, Route> routes = new HashMap<>();
    private static final AtomicLong seq = new AtomicLong(1000);
    private static final SecureRandom random = new SecureRandom();

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, Account> tokens = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, JsonObject> pending = new HashMap<>();
    private static final Map<Long, byte[]> images = new HashMap<>();
    private static final Map<Long, Long> booked = new HashMap<>();
    private static final Set<String> usedFaceCodes = new LinkedHashSet<>();

    /** 一个会员：登录信息、资料（UserBean 的字段）、头像及其名下的各类记录 */
    static class Account {
        long id;
        String tel, password, constitution = "";
        JsonObject u = new JsonObject();
        byte[] avatar;
        Map<String, List<JsonObject>> lists = new HashMap<>();

        List<JsonObject> list(String name) {
            return lists.computeIfAbsent(name, k -> new ArrayList<>());
        }
    }

    /** 一次请求：路径、合并后的参数（查询串 + 表单）、上传的文件、调用者和 S 中的时间 */
    static class Req {
        HttpExchange ex;
        String path, time;
        Map<String, String> p = new HashMap<>();
        byte[] file;
        Account u;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int i(String k, int def) {
            try {
                return (int) Double.parseDouble(s(k));
            } catch (Exception e) {
                return def;
            }
        }

        JsonElement json(String k) {
            return s(k).isEmpty() ? new JsonObject() : JsonParser.parseString(s(k));
        }

        /** 用 S 中的时间解密 userInfo/password 字段 */
        JsonObject enc(String k) {
            String text = time == null || s(k).isEmpty() ? null : HttpUtils.decryption(time, s(k));
            if (text == null) {
                throw new Fail("69005", "解码错误");
            }
            return JsonParser.parseString(text).getAsJsonObject();
        }
    }

    record Reply(int status, String type, byte[] body) {
    }

    record Route(int auth, Handler h) {
    }

    interface Handler {
        Object on(Req r) throws Exception;
    }

    /** 处理中途的错误回复 */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    // ---------------------------------------------------------------- 启动与测试接口

    /**
     * 启动服务器（port 为 0 时取一个空闲端口，只绑定 127.0.0.1），返回根地址 "http://127.0.0.1:<port>"；已启动时返回正在运行的地址
     */
    public static synchronized String start(int port) {
        if (server != null) {
            return baseUrl;
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            baseUrl = "http://127.0.0.1:" + s.getAddress().getPort();
            String path = System.getProperty("member.catalogue", "stubs/backend/catalogue.json");
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            cat = JsonParser.parseString(text.replace("{base}", baseUrl)).getAsJsonObject();
            if (routes.isEmpty()) {
                routes();
            }
            s.createContext("/", MemberBackend::exchange);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            log("started at " + baseUrl + " (catalogue " + path + ")");
            return baseUrl;
        } catch (Exception e) {
            throw new RuntimeException("backend: cannot start on port " + port, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            log("stopped");
        }
    }

    /**
     * 最近一次"发送"到该手机号的短信验证码，没有时为 null
     */
    public static String lastSmsCode(String tel) {
        synchronized (LOCK) {
            return smsCodes.get(tel);
        }
    }

    /**
     * 测试用：该手机号的账户（不存在时以此密码建立）登录，返回新 token；密码不符时抛出 IllegalArgumentException
     */
    public static String issueTestToken(String tel, String password) {
        synchronized (LOCK) {
            Account a = accounts.get(tel);
            if (a == null) {
                a = create(tel, password, new JsonObject());
            } else if (!a.password.equals(password)) {
                throw new IllegalArgumentException("wrong password for " + tel);
            }
            return str(login(a), "token");
        }
    }

    /**
     * 测试用：服务器发布一个版本，之后 getNewVersion 答它（catalogue.json 的 version 只是启动时的版本）
     */
    public static void publishVersion(long serial, String version, String updateNote) {
        synchronized (LOCK) {
            cat.add("version", o("serial", serial, "version", version, "updateNote", updateNote));
        }
    }

    /**
     * 测试用：客服为该手机号的会员绑定私人医生团队（应用里的"绑定"只拨打客服电话，绑定在服务端办理）
     */
    public static void bindPrivateDoctor(String tel, String teamID) {
        bindPrivateDoctor(tel, teamID, LocalDate.now(), LocalDate.now().plusMonths(1));
    }

    /** 测试用：同上，服务期为 begin 至 end；服务期已结束的即既往私人医生 */
    public static void bindPrivateDoctor(String tel, String teamID, LocalDate begin, LocalDate end) {
        synchronized (LOCK) {
            JsonObject t = need(find(cat("teams"), "teamID", teamID), "团队");
            accounts.get(tel).list("privateDoctors").add(o("orderID", id(), "doctorID", t.get("doctorID"), "teamID", teamID,
                    "beginTime", begin.toString(), "endTime", end.toString()));
        }
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    private static void log(String msg) {
        System.out.println("[backend] " + msg);
    }

    // ---------------------------------------------------------------- 传输层

    private static void exchange(HttpExchange ex) {
        Reply reply;
        try {
            Req r = read(ex);
            Route route = routes.get(r.path);
            synchronized (LOCK) {
                if (route != null) {
                    reply = run(route, r);
                } else if (cat.getAsJsonObject("pages").has(r.path)) {
                    reply = html(cat.getAsJsonObject("pages").get(r.path).getAsString());
                } else if (r.path.startsWith("/images/")) {
                    reply = image(null);
                } else {
                    reply = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static Req read(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.ex = ex;
        r.path = ex.getRequestURI().getPath();
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/form-data")) {
            multipart(body, ct, r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        return r;
    }

    private static void form(String text, Map<String, String> into) throws Exception {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String ct, Req r) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!m.find()) {
            return;
        }
        byte[] delim = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd + 4);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (head.contains("filename=")) {
                r.file = data;
            } else if (name.find()) {
                r.p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** 校验 A/S（或 getNewUrl 的签名）和 token，然后执行路由 */
    private static Reply run(Route route, Req r) throws Exception {
        try {
            if (route.auth() != RAW) {
                String appId = r.p.containsKey("A") ? r.s("A") : r.s("appid");
                if (appId.isEmpty()) {
                    return err("69002", "AppId为空");
                }
                if (!APP_ID.equals(appId)) {
                    return err("69001", "appId不存在");
                }
                if (r.p.containsKey("sign")) {
                    String[] parts = {r.s("token"), r.s("appid"), r.s("time"), SECRET_KEY};
                    Arrays.sort(parts);
                    String sign = AesUtil.md5(String.join("", parts).getBytes(StandardCharsets.UTF_8));
                    if (!r.s("sign").equalsIgnoreCase(sign)) {
                        return err("69003", "签名错误");
                    }
                    r.time = r.s("time");
                }
                if (r.p.containsKey("S")) {
                    r.time = HttpUtils.decryption(SECRET_KEY, r.s("S"));
                    if (r.time == null) {
                        return err("69003", "secret错误");
                    }
                }
                if (r.time == null) {
                    return err("69006", "secret为空");
                }
                String token = r.p.containsKey("T") ? r.s("T") : r.s("token");
                r.u = tokens.get(token);
                if ((r.u == null && !token.isEmpty() && route.auth() != ANY) || (r.u == null && route.auth() == USER)) {
                    return err("59001", "未登录");
                }
            }
            Object out = route.h().on(r);
            return out instanceof Reply ? (Reply) out : ok(out);
        } catch (Fail f) {
            return err(f.code, f.getMessage());
        }
    }

    private static Reply envelope(String code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        if (msg != null) {
            o.addProperty("msg", msg);
        }
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return new Reply(200, "application/json;charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(Object data) {
        return envelope("0", null, data);
    }

    private static Reply err(String code, String msg) {
        return envelope(code, msg, JsonNull.INSTANCE);
    }

    private static Reply raw(JsonElement body) {
        return new Reply(200, "application/json;charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply image(byte[] data) {
        return new Reply(200, "image/png", data == null ? DEFAULT_IMAGE : data);
    }

    private static Reply html(String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "</head><body>" + body + "</body></html>";
        return new Reply(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- 小工具

    private static void r(String path, int auth, Handler h) {
        routes.put(path, new Route(auth, h));
    }

    /** 由键值对组成 JSON 对象 */
    private static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long num(JsonObject o, String k) {
        try {
            return (long) Double.parseDouble(str(o, k));
        } catch (Exception e) {
            return 0;
        }
    }

    private static List<JsonObject> cat(String k) {
        List<JsonObject> out = new ArrayList<>();
        cat.getAsJsonArray(k).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private static JsonObject find(List<JsonObject> list, String field, String value) {
        for (JsonObject o : list) {
            if (!value.isEmpty() && str(o, field).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject need(JsonObject o, String what) {
        if (o == null) {
            throw new Fail("59006", what + "不存在");
        }
        return o;
    }

    private static JsonObject doctor(String id) {
        return find(cat("doctors"), "objectID", id);
    }

    /** 回复中的医生：去掉只供替身排班用的字段 */
    private static JsonObject view(JsonObject d) {
        JsonObject out = d.deepCopy();
        out.remove("visitDays");
        out.remove("visitTimes");
        return out;
    }

    private static JsonObject team(String doctorID) {
        return find(cat("teams"), "doctorID", doctorID);
    }

    /** 复制 src 的指定字段，缺少的为 "" */
    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            JsonElement e = src == null ? null : src.get(k);
            o.add(k, e == null || e.isJsonNull() ? new JsonPrimitive("") : e.deepCopy());
        }
        return o;
    }

    private static JsonArray arr(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    /** 按请求的 page（从 1 开始）和 rows 取一页；rows 为 0 或缺省时取全部 */
    private static JsonArray page(List<? extends JsonElement> list, Req r) {
        int rows = r.i("rows", 0), page = Math.max(1, r.i("page", 1));
        if (rows <= 0) {
            return arr(list);
        }
        int from = Math.min(list.size(), (page - 1) * rows);
        return arr(list.subList(from, Math.min(list.size(), from + rows)));
    }

    private static JsonObject counted(List<? extends JsonElement> list, Req r) {
        return o("count", list.size(), "data", page(list, r));
    }

    private static String id() {
        return String.valueOf(seq.incrementAndGet());
    }

    private static String fmt(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    private static long midnight(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static LocalDate day(long ms) {
        return java.time.Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * Unlike a real backend, the code is only written to the log and kept for lastSmsCode; no
     * message reaches the phone.
     */
    private static void sms(String tel) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(tel, code);
        log("SMS code for " + tel + ": " + code);
    }

    private static void checkCode(String tel, String code) {
        if (code.isEmpty()) {
            throw new Fail("99010", "验证码为空");
        }
        if (!code.equals(smsCodes.get(tel))) {
            throw new Fail("99005", "验证码错误");
        }
        smsCodes.remove(tel);
    }

    /** 建立账户；profile 给出 realName、birthday、sex */
    private static Account create(String tel, String password, JsonObject profile) {
        Account a = new Account();
        a.id = seq.incrementAndGet();
        a.tel = tel;
        a.password = password;
        a.u = o("memberID", a.id, "userID", "member" + a.id, "realName", str(profile, "realName"), "headIcon", 0,
                "sex", str(profile, "sex"), "operationHistory", "", "email", "", "idType", "", "idNumber", "",
                "birthday", str(profile, "birthday"), "runsInFamilies", "", "allergyHistory", "",
                "appID", str(cat, "imAppID"), "appToken", UUID.randomUUID().toString().replace("-", ""),
                "tel", tel, "userName", tel);
        accounts.put(tel, a);
        seedVisits(a);
        log("account created for " + tel);
        return a;
    }

    /** 登录成功时返回的 UserBean（带一个新 token） */
    private static JsonObject login(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        JsonObject bean = a.u.deepCopy();
        bean.addProperty("token", token);
        return bean;
    }

    private static Reply htmlPage(String title, String body) {
        return html("<h3>" + title + "</h3>" + body);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- 路由表

    private static void routes() {
        account();
        doctors();
        bookings();
        records();
        monitoring();
        delivery();
        articles();
    }

    /** 账户：注册、验证、登录、资料、头像、密码、手机号、IM 信息 */
    private static void account() {
        r("/userBehavior/active", PUB, r -> {
            if (r.u != null) {
                r.u.u.addProperty("lastActive", System.currentTimeMillis());
            }
            return null;
        });
        r("/userBehavior/userPhoneType", USER, r -> {
            r.u.list("phones").add(r.json("userphoneType").getAsJsonObject());
            return null;
        });
        r("/shareApp/getShareAppInfo", PUB, r -> cat.get("share"));
        r("/am/versionService/getNewVersion", PUB, r -> cat.get("version"));
        r("/system/isLogin", ANY, r -> r.u == null ? "null" : "true");
        r("/memberManagerExt/memberRegediter", PUB, r -> {
            JsonObject in = r.enc("userInfo");
            String tel = str(in, "tel"), password = str(in, "password");
            if (tel.isEmpty()) {
                return err("99001", "手机号码为空");
            }
            if (password.isEmpty()) {
                return err("99002", "密码为空");
            }
            Account a = accounts.get(tel);
            if (a != null) {
                return a.password.equals(password) ? envelope("99006", "用户登录成功", login(a)) : err("99008", "该账号已存在");
            }
            String invite = str(in, "userID");
            if (!invite.isEmpty() && accounts.values().stream().noneMatch(x -> str(x.u, "userID").equals(invite))) {
                return err("99016", "邀请码有误");
            }
            // 注册页带 userID（邀请码）字段，验证码页的"重新获取"不带：前者成功，后者回 99004
            boolean resend = pending.containsKey(tel) && !in.has("userID");
            JsonObject reg = resend ? pending.get(tel) : in;
            reg.addProperty("password", password);
            pending.put(tel, reg);
            sms(tel);
            return resend ? err("99004", "发送验证码成功") : null;
        });
        r("/memberManagerExt/verifyCode", PUB, r -> {
            JsonObject in = r.enc("userInfo");
            String tel = str(in, "tel");
            JsonObject reg = pending.get(tel);
            if (reg == null) {
                return accounts.containsKey(tel) ? err("99003", "手机号码已注册") : err("99007", "用户不存在");
            }
            checkCode(tel, str(in, "id_code"));
            pending.remove(tel);
            return envelope("99006", "用户登录成功", login(create(tel, str(reg, "password"), in)));
        });
        r("/memberManagerExt/memberLogin", PUB, r -> {
            JsonObject in = r.enc("userInfo");
            Account a = accounts.get(str(in, "tel"));
            if (a == null) {
                return err("99007", "用户不存在");
            }
            if (!a.password.equals(str(in, "password"))) {
                return err("99008", "登录密码错误");
            }
            return login(a);
        });
        r("/memberManager/logout", USER, r -> {
            tokens.remove(r.s("T"));
            return err("99009", "退出登录成功");
        });
        r("/memberManager/modifyMemberInfomation", USER, r -> {
            JsonObject in = r.enc("userInfo");
            for (String k : new String[]{"birthday", "operationHistory", "realName", "sex", "allergyHistory", "idType",
                    "email", "idNumber", "runsInFamilies"}) {
                if (in.has(k)) {
                    r.u.u.addProperty(k, str(in, k));
                }
            }
            return null;
        });
        r("/fileManage/uploadHeadIcon", USER, r -> {
            if (r.file == null || r.file.length == 0) {
                return err("99009", "上传图片失败");
            }
            long img = seq.incrementAndGet();
            images.put(img, r.file);
            r.u.avatar = r.file;
            r.u.u.addProperty("headIcon", img);
            return null;
        });
        r("/fileManage/getMyHeadIcon", USER, r -> image(r.u.avatar));
        r("/memberManagerExt/getVerifyCodeExt", USER, r -> {
            String tel = r.s("tel");
            if (tel.isEmpty()) {
                return err("99001", "手机号码为空");
            }
            if (accounts.containsKey(tel)) {
                return err("99003", "手机号码被占用");
            }
            sms(tel);
            return null;
        });
        r("/memberManagerExt/modifyTel", USER, r -> {
            JsonObject in = r.enc("userInfo");
            String newTel = str(in, "newTel");
            if (!r.u.tel.equals(str(in, "oldTel"))) {
                return err("99015", "原手机号码不正确");
            }
            if (!r.u.password.equals(str(in, "password"))) {
                return err("99008", "密码错误");
            }
            if (accounts.containsKey(newTel)) {
                return err("99003", "手机号码被占用");
            }
            checkCode(newTel, str(in, "code"));
            accounts.remove(r.u.tel);
            r.u.tel = newTel;
            r.u.u.addProperty("tel", newTel);
            r.u.u.addProperty("userName", newTel);
            accounts.put(newTel, r.u);
            return null;
        });
        r("/memberManager/getVerifyCode", PUB, r -> {
            if (!accounts.containsKey(r.s("tel"))) {
                return err("99015", "手机号码不存在");
            }
            sms(r.s("tel"));
            return err("99004", "发送验证码成功");
        });
        r("/memberManager/forgetPassword", PUB, r -> {
            JsonObject in = r.enc("userInfo");
            Account a = accounts.get(str(in, "tel"));
            if (a == null) {
                return err("99015", "手机号码不存在");
            }
            if (str(in, "password").isEmpty()) {
                return err("99014", "新密码为空");
            }
            checkCode(a.tel, str(in, "code"));
            a.password = str(in, "password");
            return null;
        });
        r("/memberManager/modifyPassword", USER, r -> {
            JsonObject in = r.enc("password");
            if (str(in, "old").isEmpty()) {
                return err("99012", "旧密码为空");
            }
            if (!r.u.password.equals(str(in, "old"))) {
                return err("99013", "旧密码错误");
            }
            if (str(in, "new").isEmpty()) {
                return err("99014", "新密码为空");
            }
            r.u.password = str(in, "new");
            return null;
        });
        r("/cloopen/getIMLoginInfo", USER, r -> {
            JsonObject im = pick(r.u.u, "userID", "appID", "appToken");
            byte[] enc = AesUtil.aesEncrypt(im.toString().getBytes(StandardCharsets.UTF_8), SECRET_KEY);
            return Base64.getUrlEncoder().encodeToString(enc);
        });
        r("/memberManager/getConstitution", USER, r -> r.u.constitution);
    }

    /** 医生、科室、私人医生团队、出诊时间、收藏医生、当面诊疗、消息中的医生信息 */
    private static void doctors() {
        r("/member/doctorInformation/getDepartmentTree", PUB, r -> o("nodes", cat.get("departments")));
        r("/member/doctorInformation/getDoctorByAdvancedSearch", PUB, r -> {
            Set<Integer> weekdays = new LinkedHashSet<>();
            for (String ms : r.s("planDates").replaceAll("[\\[\\]\\s]", "").split(",")) {
                if (!ms.isEmpty()) {
                    weekdays.add(day(Long.parseLong(ms)).getDayOfWeek().getValue());
                }
            }
            Set<String> titles = new LinkedHashSet<>();
            Matcher m = Pattern.compile("[A-Z]+").matcher(r.s("titles"));
            while (m.find()) {
                titles.add(m.group());
            }
            String dep = r.s("departmentID");
            Comparator<JsonObject> order = "2".equals(r.s("sortType")) ? Comparator.comparingDouble(d -> d.get("distance").getAsDouble())
                    : "3".equals(r.s("sortType")) ? Comparator.comparingLong(d -> -num(d, "evaluateCount"))
                    : Comparator.comparingLong(d -> num(d, "objectID"));
            List<JsonObject> list = cat("doctors").stream()
                    .filter(d -> weekdays.isEmpty() || d.getAsJsonArray("visitDays").asList().stream().anyMatch(x -> weekdays.contains(x.getAsInt())))
                    .filter(d -> titles.isEmpty() || titles.contains(str(d, "title")))
                    .filter(d -> dep.isEmpty() || dep.equals(str(d, "departmentID")) || dep.equals(parentDepartment(str(d, "departmentID"))))
                    .sorted(order).map(MemberBackend::view).collect(Collectors.toList());
            return counted(list, r);
        });
        r("/member/doctorInformation/searchProfessionDoctorInfoTemp", PUB, r -> {
            String kw = r.s("keyword").startsWith("{") ? str(r.json("keyword").getAsJsonObject(), "keyword") : r.s("keyword");
            String type = r.s("type");
            List<String> fields = "realname".equals(type) ? List.of("realName") : "department".equals(type) ? List.of("department")
                    : "hospital".equals(type) ? List.of("hospital") : List.of("realName", "department", "hospital");
            List<JsonObject> list = cat("doctors").stream()
                    .filter(d -> fields.stream().anyMatch(f -> str(d, f).contains(kw))).map(MemberBackend::view).collect(Collectors.toList());
            return o("data", page(list, r));
        });
        r("/member/doctorInformation/getInformation", PUB, r -> {
            JsonObject d = view(need(doctor(r.s("doctorID")), "医生"));
            d.addProperty("favorite", r.u != null && find(r.u.list("favDoctors"), "objectID", r.s("doctorID")) != null ? "Y" : "N");
            return d;
        });
        r("/memberVisitPlan/doctorVisitPlanDate", PUB, r -> {
            JsonObject d = need(doctor(r.s("doctorID")), "医生");
            LocalDate first = LocalDate.of(r.i("year", LocalDate.now().getYear()), r.i("month", LocalDate.now().getMonthValue()), 1);
            JsonArray out = new JsonArray();
            for (LocalDate x = first; x.getMonth() == first.getMonth(); x = x.plusDays(1)) {
                if (!x.isBefore(LocalDate.now()) && visits(d, x)) {
                    long count = slots(d, x).stream().filter(s -> "O".equals(str(s, "status"))).count();
                    out.add(o("planDate", midnight(x), "e", String.valueOf(count)));
                }
            }
            return out;
        });
        r("/memberVisitPlan/doctorVisitPlanTime", PUB, r -> {
            JsonObject d = need(doctor(r.s("doctorID")), "医生");
            LocalDate x = day(Long.parseLong(r.s("date")));
            return visits(d, x) ? arr(slots(d, x)) : new JsonArray();
        });
        r("/member/offLineOutpatient/getDoctorOffLineOutpatient", PUB, r ->
                arr(cat("offline").stream().filter(x -> str(x, "doctorID").equals(r.s("doctorID"))).collect(Collectors.toList())));
        r("/privateDoctor/getDoctorTeamList", PUB, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : cat("teams")) {
                JsonObject d = view(doctor(str(t, "doctorID")));
                d.add("teamID", t.get("teamID"));
                d.add("w", t.get("w"));
                d.add("m", t.get("m"));
                d.add("y", t.get("y"));
                list.add(d);
            }
            return o("data", page(list, r));
        });
        r("/privateDoctor/getDoctorTeamMemberList", PUB, r -> {
            JsonObject t = need(find(cat("teams"), "teamID", r.s("teamID")), "团队");
            JsonArray out = new JsonArray();
            t.getAsJsonArray("members").forEach(id -> out.add(pick(doctor(id.getAsString()), "objectID", "realName", "headIcon")));
            return out;
        });
        r("/privateDoctor/getPrivateDoctorInfoList", PUB, r -> o("data", page(cat("teamServices"), r)));
        r("/privateDoctor/getMyPrivateDoctor", USER, r -> {
            JsonArray out = new JsonArray();
            for (JsonObject bound : privateDoctors(r.u, true)) {
                JsonObject t = find(cat("teams"), "teamID", str(bound, "teamID"));
                JsonObject d = view(doctor(str(t, "doctorID")));
                for (String k : new String[]{"teamID", "w", "m", "y"}) {
                    d.add(k, t.get(k));
                }
                out.add(d);
            }
            return out;
        });
        r("/privateDoctor/getMyPastPrivateDoctor", USER, r -> o("data", page(privateDoctors(r.u, false).stream()
                .map(b -> view(doctor(str(find(cat("teams"), "teamID", str(b, "teamID")), "doctorID")))).collect(Collectors.toList()), r)));
        r("/member/favorite/addDoctorFavorite", USER, r -> {
            need(doctor(r.s("source")), "医生");
            return toggle(r.u.list("favDoctors"), r.s("source"));
        });
        r("/member/favorite/doctorFavorite", USER, r -> {
            List<JsonObject> list = r.u.list("favDoctors").stream().map(f -> view(doctor(str(f, "objectID")))).collect(Collectors.toList());
            return o("data", page(list, r));
        });
        r("/order/getDoctorInfo", USER, r -> {
            JsonObject face = faceCode(r.s("code"));
            JsonObject d = doctor(str(face, "doctorID"));
            return o("realName", str(d, "realName"), "title", str(d, "title"), "headIcon", d.get("headIcon"), "cost", face.get("cost"));
        });
        r("/order/faceDiagnose", USER, r -> {
            JsonObject face = faceCode(r.s("code"));
            usedFaceCodes.add(r.s("code"));
            r.u.list("faceOrders").add(o("orderID", id(), "doctorID", face.get("doctorID"), "cost", face.get("cost"),
                    "code", r.s("code"), "createTime", System.currentTimeMillis()));
            return null;
        });
        r("/member/messageCenter/getDoctorsInfo", USER, r -> {
            List<String> ids = Arrays.asList(r.s("userIDs").split(","));
            return arr(cat("doctors").stream().filter(d -> ids.contains(str(d, "userID")))
                    .map(d -> pick(d, "objectID", "realName", "title", "headIcon", "userID")).collect(Collectors.toList()));
        });
        r("/memberVisitPlan/getDoctorVisitSettingByUserID", USER, r -> {
            JsonArray out = new JsonArray();
            JsonObject d = find(cat("doctors"), "userID", r.s("userID"));
            if (d != null) {
                out.add(o("visitTime", d.get("videoMinutes")));
            }
            return out;
        });
    }

    private static String parentDepartment(String id) {
        for (JsonElement top : cat.getAsJsonArray("departments")) {
            for (JsonElement child : top.getAsJsonObject().getAsJsonArray("nodes")) {
                if (str(child.getAsJsonObject(), "id").equals(id)) {
                    return str(top.getAsJsonObject(), "id");
                }
            }
        }
        return "";
    }

    private static JsonObject faceCode(String code) {
        if (code.isEmpty()) {
            throw new Fail("59008", "code为空");
        }
        JsonObject face = find(cat("faceCodes"), "code", code);
        if (face == null || usedFaceCodes.contains(code)) {
            throw new Fail("59007", "code不存在或过期");
        }
        return face;
    }

    /** 收藏的开关：已收藏则取消并返回 "delete"，否则加入并返回 "add" */
    private static String toggle(List<JsonObject> favs, String id) {
        JsonObject f = find(favs, "objectID", id);
        if (f != null) {
            favs.remove(f);
            return "delete";
        }
        favs.add(0, o("objectID", id));
        return "add";
    }

    private static boolean visits(JsonObject d, LocalDate x) {
        return d.getAsJsonArray("visitDays").asList().stream().anyMatch(v -> v.getAsInt() == x.getDayOfWeek().getValue());
    }

    /** 医生某天的时段；时段 objectID（visitID）= 日序号 × 1000000 + 医生 objectID × 100 + 时段序号 */
    private static List<JsonObject> slots(JsonObject d, LocalDate x) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray times = d.getAsJsonArray("visitTimes");
        for (int i = 0; i < times.size(); i++) {
            String[] t = times.get(i).getAsString().split("-");
            long visitID = x.toEpochDay() * 1000000L + num(d, "objectID") * 100 + i;
            String status = booked.containsKey(visitID) ? "O" : LocalDateTime.of(x, LocalTime.parse(t[0])).isBefore(LocalDateTime.now()) ? "TO" : "E";
            out.add(o("objectID", visitID, "beginTime", t[0], "endTime", t[1], "status", status, "type", 1));
        }
        return out;
    }

    /** 单次视频预约、支付、我的医生、我的服务、代预约关系、消费 */
    private static void bookings() {
        r("/mv/COMService/singleOrderVisit", USER, r -> {
            long visitID = Long.parseLong(r.s("visitID"));
            LocalDate x = LocalDate.ofEpochDay(visitID / 1000000L);
            JsonObject d = need(doctor(String.valueOf(visitID % 1000000L / 100)), "医生");
            JsonObject slot = visits(d, x) ? find(slots(d, x), "objectID", r.s("visitID")) : null;
            if (slot == null || !"E".equals(str(slot, "status"))) {
                return err("59006", "该时段不可预约");
            }
            boolean other = "true".equals(r.s("other"));
            boolean free = num(d, "single") <= 0;
            String orderID = id();
            r.u.list("orders").add(0, o("orderID", orderID, "doctorID", d.get("objectID"), "visitID", visitID, "planDate", midnight(x),
                    "beginTime", str(slot, "beginTime"), "endTime", str(slot, "endTime"), "cost", d.get("single"), "paid", free,
                    "cancelled", false, "other", other, "tel", other ? r.s("tel") : r.u.tel,
                    "realName", other ? r.s("realName") : str(r.u.u, "realName"), "reports", new JsonArray()));
            booked.put(visitID, Long.parseLong(orderID));
            if (other && find(r.u.list("relations"), "tel", r.s("tel")) == null) {
                long rid = Long.parseLong(id());
                r.u.list("relations").add(0, o("relationsID", rid, "objectID", rid, "realName", r.s("realName"), "tel", r.s("tel"), "headIcon", ""));
            }
            return o("orderID", orderID, "order", free);
        });
        r("/mv/COMService/myDoctors", USER, r -> {
            JsonArray out = new JsonArray();
            for (JsonObject bound : privateDoctors(r.u, true)) {
                JsonObject t = find(cat("teams"), "teamID", str(bound, "teamID"));
                JsonObject d = doctor(str(t, "doctorID"));
                out.add(o("type", "private", "orderID", str(bound, "orderID"), "doctorID", str(d, "objectID"), "doctorUserID", str(d, "userID"), "doctorName", str(d, "realName"),
                        "headIcon", str(d, "headIcon"), "title", str(d, "title"), "hospital", str(d, "hospital"), "department",
                        str(d, "department"), "cost", str(t, "m"), "beginTime", str(bound, "beginTime"), "endTime", str(bound, "endTime")));
            }
            for (JsonObject order : activeOrders(r.u)) {
                JsonObject d = doctor(str(order, "doctorID"));
                out.add(o("type", finished(order) ? "completed" : "uncomplated", "orderID", str(order, "orderID"),
                        "doctorID", str(d, "objectID"), "doctorUserID", str(d, "userID"), "doctorName", str(d, "realName"),
                        "headIcon", str(d, "headIcon"), "title", str(d, "title"), "hospital", str(d, "hospital"),
                        "department", str(d, "department"), "cost", str(order, "cost"), "beginTime", str(order, "beginTime"),
                        "endTime", str(order, "endTime"), "planDate", fmt(num(order, "planDate"), "yyyy-MM-dd")));
            }
            return out;
        });
        r("/order/recentOrderDoctor", USER, r -> {
            JsonArray out = new JsonArray();
            activeOrders(r.u).stream().filter(x -> !finished(x)).sorted(Comparator.comparingLong(x -> num(x, "planDate")))
                    .forEach(x -> {
                        JsonObject d = doctor(str(x, "doctorID"));
                        out.add(o("realName", str(d, "realName"), "title", str(d, "title"), "beginTime", str(x, "beginTime"),
                                "planDate", str(x, "planDate"), "headIcon", str(d, "headIcon"), "objectID", str(d, "objectID")));
                    });
            return out;
        });
        r("/order/cancelOrderVisit", USER, r -> {
            JsonObject order = need(find(r.u.list("orders"), "orderID", r.s("orderID")), "订单");
            order.addProperty("cancelled", true);
            booked.remove(num(order, "visitID"));
            return null;
        });
        r("/memberMyService/getPayService", USER, r -> o("data", page(services(r.u, true), r)));
        r("/memberMyService/getNotPayService", USER, r -> o("data", page(services(r.u, false), r)));
        r("/mv/payService/getSinglePayInfo", USER, r -> {
            JsonObject order = need(find(activeOrders(r.u), "orderID", r.s("orderID")), "订单");
            if (order.get("paid").getAsBoolean()) {
                return err("59006", "订单已支付");
            }
            JsonObject params = payParams(r, "singleVideo", r.s("orderID"), num(order, "cost") * 100);
            JsonObject pay = r.u.list("pays").get(r.u.list("pays").size() - 1);
            pay.add("doctorID", order.get("doctorID"));
            pay.addProperty("realName", str(doctor(str(order, "doctorID")), "realName"));
            return params;
        });
        r("/mv/payService/getPayResult", USER, r -> payResult(r));
        r("/sm/payService/getPayResult", USER, r -> payResult(r));
        r("/payService/alipayNotify", RAW, r -> payNotify(r));
        r("/sm/payService/getPayServiceCharge", USER, r -> {
            JsonObject h = need(find(cat("hospitals"), "hospitalID", r.s("hospitalID")), "送药点");
            need(prescription(r.u, r.s("prescriptionID")), "处方");
            if (!"yes".equals(str(h, "isCharge")) || find(r.u.list("paidCharges"), "prescriptionID", r.s("prescriptionID")) != null) {
                return err("980005", "无需支付服务费");
            }
            return payParams(r, "serviceCharge", r.s("prescriptionID"), num(h, "charge"));
        });
        r("/sm/payService/getPayMedicineCost", USER, r -> {
            JsonObject sm = need(find(r.u.list("smOrders"), "smOrderID", r.s("smOrderID")), "送药订单");
            if (!"order_unpaid".equals(str(sm, "status"))) {
                return err("59006", "订单当前状态不能支付");
            }
            return payParams(r, "medicineCost", r.s("smOrderID"), Math.round(Double.parseDouble(str(sm, "totalCost")) * 100));
        });
        r("/mv/relationsService/getMyRelations", USER, r -> arr(r.u.list("relations")));
        r("/mv/relationsService/deleteMyRelation", USER, r -> {
            r.u.list("relations").remove(need(find(r.u.list("relations"), "relationsID", r.s("relationsID")), "关系"));
            return null;
        });
        r("/mv/relationsService/getMyNewOtherOrder", USER, r -> {
            JsonObject last = r.u.list("orders").stream().filter(x -> x.get("other").getAsBoolean()).findFirst().orElse(null);
            return last == null ? null : pick(last, "realName", "tel");
        });
        r("/mb/shareService/getMyDoctorShareInfo", USER, r -> {
            JsonObject order = need(find(r.u.list("private".equals(r.s("type")) ? "privateDoctors" : "orders"), "orderID", r.s("orderID")), "订单");
            JsonObject d = doctor(str(order, "doctorID"));
            return o("picture", str(d, "headIcon"), "url", str(cat.getAsJsonObject("share"), "url"),
                    "title", "推荐医生：" + str(d, "realName") + "（" + str(d, "hospital") + "）",
                    "describe", str(d, "department") + " " + str(d, "description"));
        });
        r("/member/Check/getAllCheckSum", USER, r -> {
            JsonArray out = new JsonArray();
            out.add(o("countMoney", money(paid(r.u, ""))));
            return out;
        });
        r("/member/Check/getYearListByData", USER, r -> {
            JsonArray out = new JsonArray();
            paid(r.u, "").stream().map(p -> fmt(num(p, "payTime"), "yyyy")).distinct().forEach(y -> out.add(o("Year", y)));
            return out;
        });
        r("/member/Check/getMonthCheckSumByYear", USER, r -> {
            Map<String, List<JsonObject>> byMonth = new LinkedHashMap<>();
            paid(r.u, r.s("year")).forEach(p -> byMonth.computeIfAbsent(fmt(num(p, "payTime"), "yyyy-MM"), k -> new ArrayList<>()).add(p));
            JsonArray out = new JsonArray();
            byMonth.forEach((ym, l) -> out.add(o("YM", ym, "countMoney", money(l))));
            return out;
        });
        r("/member/Check/getCheckListByYear", USER, r -> {
            List<JsonObject> list = paid(r.u, r.s("year")).stream().map(p -> o("OBJECTID", str(p, "payOrderID"),
                    "paycanal", str(p, "payCanal"), "type", "pay", "APPLYPAYTIME", fmt(num(p, "payTime"), "yyyy-MM-dd HH:mm:ss"),
                    "actualPay", String.valueOf(num(p, "amount") / 100.0), "cost", String.valueOf(num(p, "amount") / 100.0),
                    "doctorID", str(p, "doctorID"), "REALNAME", str(p, "realName"), "PAYTYPE", str(p, "kind"),
                    "payOrderID", str(p, "payOrderID"))).collect(Collectors.toList());
            return o("data", page(list, r));
        });
    }

    /** 客服绑定的私人医生：current 为服务期未结束的，否则为已结束的（既往） */
    private static List<JsonObject> privateDoctors(Account a, boolean current) {
        return a.list("privateDoctors").stream().filter(b -> LocalDate.parse(str(b, "endTime")).isBefore(LocalDate.now()) != current)
                .collect(Collectors.toList());
    }

    private static List<JsonObject> activeOrders(Account a) {
        return a.list("orders").stream().filter(x -> !x.get("cancelled").getAsBoolean()).collect(Collectors.toList());
    }

    /** 预约时段已结束即视为已完成 */
    private static boolean finished(JsonObject order) {
        LocalDateTime end = LocalDateTime.of(day(num(order, "planDate")), LocalTime.parse(str(order, "endTime")));
        return end.isBefore(LocalDateTime.now());
    }

    private static List<JsonObject> services(Account a, boolean paid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject bound : paid ? privateDoctors(a, true) : new ArrayList<JsonObject>()) {
            JsonObject t = find(cat("teams"), "teamID", str(bound, "teamID"));
            JsonObject d = doctor(str(t, "doctorID"));
            out.add(o("type", "privateDoctor", "realName", str(d, "realName"), "title", str(d, "title"), "hospital", str(d, "hospital"),
                    "department", str(d, "department"), "cost", str(t, "m"), "beginTime", str(bound, "beginTime"),
                    "endTime", str(bound, "endTime"), "headIcon", d.get("headIcon"), "objectID", d.get("objectID"),
                    "teamID", num(t, "teamID"), "w", num(t, "w"), "m", num(t, "m")));
        }
        for (JsonObject order : activeOrders(a)) {
            if (order.get("paid").getAsBoolean() == paid) {
                JsonObject d = doctor(str(order, "doctorID"));
                JsonObject t = team(str(d, "objectID"));
                out.add(o("type", "singleVideo", "realName", str(d, "realName"), "title", str(d, "title"), "hospital", str(d, "hospital"),
                        "department", str(d, "department"), "cost", str(order, "cost"), "planDate", str(order, "planDate"),
                        "beginTime", str(order, "beginTime"), "endTime", str(order, "endTime"), "headIcon", d.get("headIcon"),
                        "objectID", d.get("objectID"), "teamID", num(t, "teamID"), "w", num(t, "w"), "m", num(t, "m"),
                        "orderID", str(order, "orderID")));
            }
        }
        return out;
    }

    /** 生成一笔支付单并返回支付参数（微信 wx 或支付宝 zfb）；金额单位为分 */
    private static JsonObject payParams(Req r, String kind, String target, long amount) {
        String canal = r.s("payCanal");
        if (!"wx".equals(canal) && !"zfb".equals(canal)) {
            throw new Fail("59006", "支付方式不存在");
        }
        String payOrderID = id();
        r.u.list("pays").add(o("payOrderID", payOrderID, "kind", kind, "target", target, "payCanal", canal, "amount", amount,
                "paid", false, "createTime", System.currentTimeMillis()));
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        if ("wx".equals(canal)) {
            // The prepay ID is built here from the pay-order number, whereas a real backend
            // obtains it from WeChat Pay.
            String prepay = "wx" + payOrderID;
            String sign = AesUtil.md5(("appid=" + str(cat, "imAppID") + "&noncestr=" + nonce + "&prepayid=" + prepay + "&timestamp=" + ts)
                    .getBytes(StandardCharsets.UTF_8));
            return o("appid", str(cat, "imAppID"), "partnerid", "1000000001", "prepayid", prepay, "package", "Sign=WXPay",
                    "noncestr", nonce, "timestamp", ts, "sign", sign, "payOrderID", payOrderID);
        }
        String info = "out_trade_no=" + payOrderID + "&total_amount=" + amount / 100.0 + "&subject=" + kind + "&timestamp=" + ts
                + "&notify_url=" + java.net.URLEncoder.encode(baseUrl + "/payService/alipayNotify", StandardCharsets.UTF_8);
        return o("sign", info + "&sign=" + AesUtil.md5(info.getBytes(StandardCharsets.UTF_8)), "payOrderID", payOrderID);
    }

    /** 支付单付款前为 88003；付款由支付渠道的异步通知（/payService/alipayNotify）告知 */
    private static Reply payResult(Req r) {
        JsonObject pay = need(find(r.u.list("pays"), "payOrderID", r.s("payOrderID")), "支付单");
        return pay.get("paid").getAsBoolean() ? ok(null) : err("88003", "订单尚未支付");
    }

    /**
     * 支付渠道的异步通知（支付宝 notify_url 的做法）：out_trade_no 为支付单号，trade_status 为 TRADE_SUCCESS，total_amount 须与支付单相符。
     * 支付单记为已付款，并按支付单的种类落到它的对象上：单次视频订单、送药服务费、送药药费。回复 "success"，否则 "failure"。
     */
    private static Reply payNotify(Req r) {
        for (Account a : accounts.values()) {
            JsonObject pay = find(a.list("pays"), "payOrderID", r.s("out_trade_no"));
            if (pay == null) {
                continue;
            }
            if (!"TRADE_SUCCESS".equals(r.s("trade_status")) || Math.round(Double.parseDouble("0" + r.s("total_amount")) * 100) != num(pay, "amount")) {
                break;
            }
            if (!pay.get("paid").getAsBoolean()) {
                pay.addProperty("paid", true);
                pay.addProperty("payTime", System.currentTimeMillis());
                String target = str(pay, "target");
                switch (str(pay, "kind")) {
                    case "singleVideo":
                        need(find(a.list("orders"), "orderID", target), "订单").addProperty("paid", true);
                        break;
                    case "serviceCharge":
                        a.list("paidCharges").add(o("prescriptionID", target));
                        break;
                    case "medicineCost":
                        status(need(find(a.list("smOrders"), "smOrderID", target), "送药订单"), "order_paid");
                        break;
                    default:
                        break;
                }
            }
            return new Reply(200, "text/plain", "success".getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, "text/plain", "failure".getBytes(StandardCharsets.UTF_8));
    }

    private static List<JsonObject> paid(Account a, String year) {
        return a.list("pays").stream().filter(p -> p.get("paid").getAsBoolean())
                .filter(p -> year.isEmpty() || fmt(num(p, "payTime"), "yyyy").equals(year)).collect(Collectors.toList());
    }

    private static String money(List<JsonObject> pays) {
        return String.valueOf(pays.stream().mapToLong(p -> num(p, "amount")).sum() / 100.0);
    }

    /** 检查报告、舌象、线下处方、病情与处方、电子病历、睡眠与体质评测 */
    private static void records() {
        r("/member/report/getReportCategories", USER, r -> o("data", cat.get("reportCategories")));
        r("/member/report/addOrModifyReport", USER, r -> {
            JsonObject in = r.json("report").getAsJsonObject();
            String categoriesID = str(in, "categoriesID");
            JsonObject c = find(cat("reportCategories"), "objectID", categoriesID);
            if (c == null && !"-1".equals(categoriesID) && !"-400".equals(categoriesID)) {
                return err("59006", "报告类型不存在");
            }
            JsonObject rep = find(r.u.list("reports"), "objectID", str(in, "objectID"));
            if (rep == null) {
                rep = o("objectID", Long.parseLong(id()), "imgID", "", "createTime", System.currentTimeMillis());
                r.u.list("reports").add(0, rep);
            }
            rep.addProperty("categoriesID", categoriesID);
            rep.addProperty("name", c != null ? str(c, "name") : "-1".equals(categoriesID) ? "线下处方" : "舌象");
            rep.addProperty("reportDate", str(in, "reportDate"));
            rep.addProperty("description", str(in, "description"));
            return str(rep, "objectID");
        });
        r("/member/report/uploadInspectionReport", USER, r -> {
            JsonObject rep = need(find(r.u.list("reports"), "objectID", r.s("reportID")), "报告");
            if (r.file == null || r.file.length == 0) {
                return err("99009", "上传图片失败");
            }
            long img = seq.incrementAndGet();
            images.put(img, r.file);
            rep.addProperty("imgID", str(rep, "imgID").isEmpty() ? String.valueOf(img) : str(rep, "imgID") + "," + img);
            return null;
        });
        r("/member/report/myReportList", USER, r -> counted(reports(r.u, x -> str(x, "categoriesID").equals(r.s("categoryID")))
                .stream().map(x -> pick(x, "objectID", "reportDate", "name", "description", "imgID")).collect(Collectors.toList()), r));
        r("/member/report/deleteReport", USER, r -> {
            r.u.list("reports").remove(need(find(r.u.list("reports"), "objectID", r.s("reportID")), "报告"));
            return null;
        });
        r("/member/report/myReport", USER, r -> {
            JsonArray out = new JsonArray();
            out.add(pick(need(find(r.u.list("reports"), "objectID", r.s("reportID")), "报告"), "objectID", "name", "reportDate", "description", "imgID"));
            return out;
        });
        r("/member/report/myGroupReportList", USER, r -> counted(reports(r.u, MemberBackend::inspection).stream()
                .map(x -> str(x, "reportDate")).distinct().map(d -> o("reportDate", d)).collect(Collectors.toList()), r));
        r("/member/report/myReportCategories", USER, r -> {
            if (!r.s("reportDate").isEmpty()) {
                return counted(reports(r.u, x -> inspection(x) && str(x, "reportDate").equals(r.s("reportDate"))).stream()
                        .map(x -> pick(x, "objectID", "name", "reportDate")).collect(Collectors.toList()), r);
            }
            Set<String> used = reports(r.u, MemberBackend::inspection).stream().map(x -> str(x, "categoriesID")).collect(Collectors.toSet());
            return counted(cat("reportCategories").stream().filter(c -> used.contains(str(c, "objectID")))
                    .map(c -> pick(c, "objectID", "name")).collect(Collectors.toList()), r);
        });
        r("/prescription/modifyPrescription", USER, r -> {
            JsonObject in = r.json("prescription").getAsJsonObject();
            JsonObject order = need(find(activeOrders(r.u), "orderID", str(in, "orderID")), "订单");
            JsonObject p = find(r.u.list("prescriptions"), "objectID", str(in, "objectID"));
            if (p == null) {
                p = find(r.u.list("prescriptions"), "orderID", str(in, "orderID"));
            }
            if (p == null) {
                p = o("objectID", Long.parseLong(id()), "orderID", num(order, "orderID"), "doctorID", num(order, "doctorID"),
                        "planDate", num(order, "planDate"), "detail", "", "diagnosis", "", "dietary", "", "herbsMethod", "",
                        "note", "", "sports", "", "actualEndDate", "", "MarkRead", "", "evaluateValue", "");
                r.u.list("prescriptions").add(0, p);
            }
            for (String k : new String[]{"description", "allergyHistory", "operationHistory", "runsInFamilies"}) {
                p.addProperty(k, str(in, k));
            }
            return null;
        });
        r("/prescription/relatePrescriptionReport", USER, r -> {
            for (JsonElement e : r.json("report").getAsJsonArray()) {
                JsonObject link = e.getAsJsonObject();
                JsonObject order = need(find(r.u.list("orders"), "orderID", str(link, "orderID")), "订单");
                need(find(r.u.list("reports"), "objectID", str(link, "reportID")), "报告");
                if (!order.getAsJsonArray("reports").contains(new JsonPrimitive(str(link, "reportID")))) {
                    order.getAsJsonArray("reports").add(str(link, "reportID"));
                }
            }
            return null;
        });
        r("/prescription/getPrescriptionById", USER, r -> bean(find(r.u.list("prescriptions"), "objectID", r.s("Prescription"))));
        r("/prescription/getPrescription", USER, r -> bean(find(r.u.list("prescriptions"), "orderID", r.s("orderID"))));
        r("/prescription/getNewTopPrescription", USER, r -> bean(r.u.list("prescriptions").stream()
                .max(Comparator.comparingLong(x -> num(x, "planDate"))).orElse(null)));
        r("/prescription/getOrderVisitReport", USER, r -> {
            JsonObject order = need(find(r.u.list("orders"), "orderID", r.s("orderID")), "订单");
            JsonArray out = new JsonArray();
            order.getAsJsonArray("reports").forEach(id -> {
                JsonObject rep = find(r.u.list("reports"), "objectID", id.getAsString());
                if (rep != null) {
                    out.add(o("NAME", str(rep, "name"), "objectID", str(rep, "objectID")));
                }
            });
            return out;
        });
        r("/prescription/getMyPrescriptionList", USER, r -> o("data", page(r.u.list("prescriptions").stream()
                .sorted(Comparator.comparingLong(x -> -num(x, "planDate")))
                .map(x -> o("planDate", str(x, "planDate"), "detail", str(x, "detail"), "doctorID", str(x, "doctorID"),
                        "objectID", str(x, "objectID"))).collect(Collectors.toList()), r)));
        r("/member/EMR/getEMR", USER, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject rep : r.u.list("reports")) {
                list.add(o("type", "report", "planDate", str(rep, "reportDate") + " 00:00:00", "NAME", str(rep, "name"),
                        "note", str(rep, "description"), "imgID", str(rep, "imgID"), "objectID", str(rep, "objectID")));
            }
            for (JsonObject p : r.u.list("prescriptions")) {
                JsonObject d = doctor(str(p, "doctorID"));
                JsonObject row = pick(d, "headIcon", "realName", "title", "hospital", "department");
                row.addProperty("type", "prescription");
                row.addProperty("planDate", fmt(num(p, "planDate"), "yyyy-MM-dd HH:mm:ss"));
                row.addProperty("NAME", "咨询方案");
                row.addProperty("note", str(p, "description"));
                row.addProperty("imgID", "");
                row.addProperty("objectID", str(p, "objectID"));
                row.addProperty("doctorID", str(p, "doctorID"));
                list.add(row);
            }
            for (JsonObject s : r.u.list("sleep")) {
                list.add(o("type", "psqi", "planDate", str(s, "askDate") + ":00", "NAME", "睡眠评测",
                        "note", "总分：" + str(s, "totalScore"), "imgID", "", "objectID", str(s, "objectID")));
            }
            list.sort(Comparator.comparing((JsonObject x) -> str(x, "planDate")).reversed());
            return counted(list, r);
        });
        r("/member/scientificResearch/getSleepReview", USER, r -> baseUrl + "/pages/sleep?T=" + r.s("T"));
        r("/member/scientificResearch/getSleepGraphs", USER, r -> baseUrl + "/pages/sleep/graph?T=" + r.s("T"));
        r("/member/scientificResearch/getSleepReviewList", USER, r -> o("data", page(r.u.list("sleep"), r)));
        r("/member/scientificResearch/getHabitusReview", USER, r -> baseUrl + "/pages/habitus?T=" + r.s("T"));
        r("/member/scientificResearch/getHabitusReviewList", USER, r -> o("data", page(r.u.list("habitus"), r)));
        r("/member/sur/getMyPQSITotalScore", USER, r -> {
            JsonObject s = r.u.list("sleep").isEmpty() ? null : r.u.list("sleep").get(0);
            return s == null ? "" : o("commitTime", fmt(num(s, "commitTime"), "yyyy-MM-dd HH:mm:ss"),
                    "totalScore", s.get("totalScore").getAsDouble());
        });
        pages();
    }

    /** 目录中登记给该手机号（tels）的既往就诊（visits）：医生已完成的预约和医生写下的方案，随账户建立 */
    private static void seedVisits(Account a) {
        for (JsonElement e : cat.has("visits") ? cat.getAsJsonArray("visits") : new JsonArray()) {
            JsonObject v = e.getAsJsonObject();
            JsonObject d = doctor(str(v, "doctorID"));
            if (!v.getAsJsonArray("tels").contains(new JsonPrimitive(a.tel)) || d == null) {
                continue;
            }
            long planDate = midnight(LocalDate.parse(str(v, "planDate")));
            String orderID = id();
            a.list("orders").add(o("orderID", orderID, "doctorID", d.get("objectID"), "visitID", 0, "planDate", planDate,
                    "beginTime", str(v, "beginTime"), "endTime", str(v, "endTime"), "cost", d.get("single"), "paid", true,
                    "cancelled", false, "other", false, "tel", a.tel, "realName", str(a.u, "realName"), "reports", new JsonArray()));
            JsonObject p = pick(v, "description", "allergyHistory", "operationHistory", "runsInFamilies", "detail", "diagnosis",
                    "dietary", "herbsMethod", "note", "sports");
            p.addProperty("objectID", Long.parseLong(id()));
            p.addProperty("orderID", Long.parseLong(orderID));
            p.add("doctorID", d.get("objectID"));
            p.addProperty("planDate", planDate);
            p.addProperty("actualEndDate", fmt(planDate, "yyyy-MM-dd") + " " + str(v, "endTime") + ":00");
            p.addProperty("MarkRead", "");
            p.addProperty("evaluateValue", "");
            a.list("prescriptions").add(p);
        }
    }

    private static boolean inspection(JsonObject rep) {
        return !"-1".equals(str(rep, "categoriesID")) && !"-400".equals(str(rep, "categoriesID"));
    }

    private static List<JsonObject> reports(Account a, Predicate<JsonObject> filter) {
        return a.list("reports").stream().filter(filter).sorted(Comparator.comparing((JsonObject x) -> str(x, "reportDate")).reversed())
                .collect(Collectors.toList());
    }

    /** 处方加上医生的信息，即 LinePrescriptionBean */
    private static JsonObject bean(JsonObject p) {
        if (p == null) {
            return null;
        }
        JsonObject out = p.deepCopy();
        JsonObject d = doctor(str(p, "doctorID"));
        out.add("userID", d.get("userID"));
        out.add("headIcon", d.get("headIcon"));
        for (String k : new String[]{"realName", "title", "hospital", "department"}) {
            out.addProperty(k, str(d, k));
        }
        out.addProperty("tel", "");
        return out;
    }

    private static JsonObject prescription(Account a, String id) {
        return find(a.list("prescriptions"), "objectID", id);
    }

    /** 睡眠（PSQI）和体质问卷的网页：问卷、提交、记录和曲线 */
    private static void pages() {
        r("/pages/sleep", RAW, r -> {
            StringBuilder sb = new StringBuilder("<form action=\"/pages/sleep/submit\" method=\"post\"><input type=\"hidden\" name=\"T\" value=\""
                    + esc(r.s("T")) + "\"><p>近一个月的匹兹堡睡眠质量指数（PSQI）总分：<select name=\"totalScore\">");
            for (int i = 0; i <= 21; i++) {
                sb.append("<option>").append(i).append("</option>");
            }
            return htmlPage("睡眠评测", sb.append("</select></p><button type=\"submit\">提交</button></form>").toString());
        });
        r("/pages/sleep/submit", RAW, r -> {
            Account a = tokens.get(r.s("T"));
            if (a == null) {
                return htmlPage("睡眠评测", "<p>请先登录。</p>");
            }
            String id = id();
            long now = System.currentTimeMillis();
            a.list("sleep").add(0, o("objectID", id, "askDate", fmt(now, "yyyy-MM-dd HH:mm"), "commitTime", now,
                    "totalScore", r.i("totalScore", 0), "url", baseUrl + "/pages/sleep/record?T=" + r.s("T") + "&id=" + id));
            return htmlPage("睡眠评测", "<p>提交成功，总分 " + r.i("totalScore", 0) + "。</p>");
        });
        r("/pages/sleep/record", RAW, r -> {
            Account a = tokens.get(r.s("T"));
            JsonObject s = a == null ? null : find(a.list("sleep"), "objectID", r.s("id"));
            return htmlPage("睡眠评测记录", s == null ? "<p>记录不存在。</p>" : "<p>" + str(s, "askDate") + "　总分：" + str(s, "totalScore") + "</p>");
        });
        r("/pages/sleep/graph", RAW, r -> {
            Account a = tokens.get(r.s("T"));
            StringBuilder sb = new StringBuilder("<ul>");
            if (a != null) {
                for (JsonObject s : a.list("sleep")) {
                    sb.append("<li>").append(str(s, "askDate")).append("：").append("■".repeat((int) num(s, "totalScore")))
                            .append(" ").append(str(s, "totalScore")).append("</li>");
                }
            }
            return htmlPage("睡眠曲线", sb.append("</ul>").toString());
        });
        r("/pages/habitus", RAW, r -> {
            StringBuilder sb = new StringBuilder("<form action=\"/pages/habitus/submit\" method=\"post\"><input type=\"hidden\" name=\"T\" value=\""
                    + esc(r.s("T")) + "\"><p>您最符合的体质表现：</p>");
            for (JsonElement c : cat.getAsJsonArray("constitutions")) {
                sb.append("<p><label><input type=\"radio\" name=\"result\" value=\"").append(c.getAsString()).append("\">")
                        .append(c.getAsString()).append("</label></p>");
            }
            return htmlPage("体质量表", sb.append("<button type=\"submit\">提交</button></form>").toString());
        });
        r("/pages/habitus/submit", RAW, r -> {
            Account a = tokens.get(r.s("T"));
            if (a == null || r.s("result").isEmpty()) {
                return htmlPage("体质量表", a == null ? "<p>请先登录。</p>" : "<p>请选择一项。</p>");
            }
            String id = id();
            a.constitution = r.s("result");
            a.list("habitus").add(0, o("objectID", id, "askDate", fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"),
                    "result", r.s("result"), "url", baseUrl + "/pages/habitus/record?T=" + r.s("T") + "&id=" + id));
            return htmlPage("体质量表", "<p>提交成功，您的体质：" + esc(r.s("result")) + "。</p>");
        });
        r("/pages/habitus/record", RAW, r -> {
            Account a = tokens.get(r.s("T"));
            JsonObject h = a == null ? null : find(a.list("habitus"), "objectID", r.s("id"));
            return htmlPage("体质测试记录", h == null ? "<p>记录不存在。</p>" : "<p>" + str(h, "askDate") + "　体质：" + esc(str(h, "result")) + "</p>");
        });
    }

    /** 血压、血糖：按 createTime 增改、列出、删除 */
    private static void monitoring() {
        String[] bpKeys = {"objectID", "memberID", "inputType", "remark", "hypotension", "hypertension", "heartRate", "tel",
                "reportDate", "reportTime", "createTime", "isTakeMedicine", "difference"};
        String[] bgKeys = {"objectID", "memberID", "createTime", "bloodGlucose", "reportDate", "reportTime", "remark", "tel",
                "inputType", "bloodBlucoseTime"};
        r("/member/booldPressure/addOrModifyBloodPressure", USER, r -> {
            JsonObject bp = upsert(r.u, "bp", r.json("bloodPressure").getAsJsonObject(), bpKeys);
            if (r.p.containsKey("Medicine")) {
                List<JsonObject> meds = r.u.list("bpMed");
                meds.removeIf(m -> str(m, "bloodPressureID").equals(str(bp, "objectID")));
                for (JsonElement e : r.json("Medicine").getAsJsonArray()) {
                    JsonObject m = pick(e.getAsJsonObject(), "medicineName", "dsosage", "takeDate", "takeTime");
                    m.addProperty("bloodPressureID", str(bp, "objectID"));
                    meds.add(m);
                }
            }
            return null;
        });
        r("/member/booldPressure/getBloodPressure", USER, r -> o("data", arr(r.u.list("bp")), "BloodPressureMedicine", arr(r.u.list("bpMed"))));
        r("/member/booldPressure/removeBloodPressure", USER, r -> {
            JsonObject bp = need(find(r.u.list("bp"), "createTime", r.s("createTime")), "血压记录");
            r.u.list("bp").remove(bp);
            r.u.list("bpMed").removeIf(m -> str(m, "bloodPressureID").equals(str(bp, "objectID")));
            return null;
        });
        r("/member/booldGlucose/addOrModifyBloodGlucose", USER, r -> {
            upsert(r.u, "bg", r.json("bloodGlucose").getAsJsonObject(), bgKeys);
            return null;
        });
        r("/member/booldGlucose/getBloodGlucose", USER, r -> o("data", arr(r.u.list("bg"))));
        r("/member/booldGlucose/removeBloodGlucose", USER, r -> {
            r.u.list("bg").remove(need(find(r.u.list("bg"), "createTime", r.s("createTime")), "血糖记录"));
            return null;
        });
    }

    /** 按 createTime 新增或修改一条测量记录 */
    private static JsonObject upsert(Account a, String list, JsonObject in, String[] keys) {
        if (str(in, "createTime").isEmpty()) {
            throw new Fail("59006", "createTime为空");
        }
        JsonObject rec = find(a.list(list), "createTime", str(in, "createTime"));
        if (rec == null) {
            rec = o("objectID", id(), "memberID", String.valueOf(a.id));
            a.list(list).add(rec);
        }
        for (String k : keys) {
            if (in.has(k) && !k.equals("objectID") && !k.equals("memberID")) {
                rec.addProperty(k, str(in, k));
            } else if (!rec.has(k)) {
                rec.addProperty(k, "");
            }
        }
        if (str(rec, "tel").isEmpty()) {
            rec.addProperty("tel", a.tel);
        }
        a.list(list).sort(Comparator.comparing((JsonObject x) -> str(x, "reportDate") + str(x, "reportTime")).reversed());
        return rec;
    }

    /** 送药上门：送药点、地址、订单、评价、图片、快递 */
    private static void delivery() {
        r("/SendMedicine/api/getHospital", PUB, r -> cat.get("hospitals"));
        r("/SendMedicine/api/address/AddDeliveryAddress", USER, r -> {
            JsonObject a = o("addressID", id());
            setAddress(r, a);
            r.u.list("addresses").add(a);
            return sm(str(a, "addressID"));
        });
        r("/SendMedicine/api/address/ModifyDeliveryAddress", USER, r -> {
            setAddress(r, need(find(r.u.list("addresses"), "addressID", r.s("addressID")), "地址"));
            return null;
        });
        r("/SendMedicine/api/address/DeleteDeliveryAddress", USER, r -> {
            r.u.list("addresses").remove(need(find(r.u.list("addresses"), "addressID", r.s("addressID")), "地址"));
            return null;
        });
        r("/SendMedicine/api/address/GetDeliveryAddress", USER, r -> sm(arr(r.u.list("addresses"))));
        r("/SendMedicine/api/order/GenerateSendMedicineOrder", USER, r -> {
            JsonObject p = prescription(r.u, r.s("prescriptionID"));
            JsonObject h = find(cat("hospitals"), "hospitalID", r.s("hospitalID"));
            if (p == null || h == null) {
                return o("code", "980001", "msg", p == null ? "处方不存在" : "送药点不存在");
            }
            if (smOrder(r.u, r.s("prescriptionID")) != null) {
                return o("code", "980001", "msg", "该处方已有送药订单");
            }
            if ("yes".equals(str(h, "isCharge")) && find(r.u.list("paidCharges"), "prescriptionID", r.s("prescriptionID")) == null) {
                return o("code", "980001", "msg", "请先支付服务费");
            }
            long now = System.currentTimeMillis();
            JsonObject sm = o("smOrderID", id(), "prescriptionID", num(p, "objectID"), "hospitalID", str(h, "hospitalID"),
                    "medicineType", str(h, "medicineType"), "note", r.s("note"), "name", "", "tel", "", "address", "",
                    "totalCost", 0, "medicalCost", 0, "transit", num(h, "transit") / 100.0, "sendSerialNumber", "", "picture", "",
                    "operateTime", now, "statusLog", new JsonArray());
            status(sm, "order_waiting");
            r.u.list("smOrders").add(0, sm);
            JsonObject def = r.u.list("addresses").stream().filter(a -> "yes".equals(str(a, "isDefault"))).findFirst()
                    .orElse(r.u.list("addresses").isEmpty() ? null : r.u.list("addresses").get(0));
            if (def != null) {
                copyAddress(sm, def);
                price(sm, h);
                return o("code", "980003", "msg", "订单已生成", "smOrderID", str(sm, "smOrderID"));
            }
            return o("code", "980002", "msg", "订单已生成，请填写送药地址", "smOrderID", str(sm, "smOrderID"));
        });
        r("/SendMedicine/api/order/GetSendMedicineOrder", USER, r -> sm(smOrder(r.u, r.s("prescriptionID"))));
        r("/SendMedicine/api/order/ModifyOrderAddress", USER, r -> {
            JsonObject sm = need(smOrder(r.u, r.s("prescriptionID")), "送药订单");
            if (!"order_waiting".equals(str(sm, "status")) && !"order_unpaid".equals(str(sm, "status"))) {
                return err("59006", "订单当前状态不容许修改送药地址");
            }
            copyAddress(sm, need(find(r.u.list("addresses"), "addressID", r.s("addressID")), "地址"));
            if ("order_waiting".equals(str(sm, "status"))) {
                price(sm, find(cat("hospitals"), "hospitalID", str(sm, "hospitalID")));
            }
            return null;
        });
        r("/SendMedicine/api/order/SendMedicineEvaluation", USER, r -> {
            JsonObject sm = need(find(r.u.list("smOrders"), "smOrderID", r.s("smOrderID")), "送药订单");
            if (!"order_finished".equals(str(sm, "status"))) {
                return err("59006", "订单当前状态不能评价");
            }
            if (r.i("attitude", 0) < 1 || r.i("attitude", 0) > 5 || r.i("logistics", 0) < 1 || r.i("logistics", 0) > 5) {
                return err("59006", "评分应为1到5");
            }
            sm.addProperty("attitude", r.s("attitude"));
            sm.addProperty("logistics", r.s("logistics"));
            status(sm, "all_done");
            return null;
        });
        r("/SendMedicine/api/order/CancelSendMedicineOrder", USER, r -> {
            JsonObject sm = need(find(r.u.list("smOrders"), "smOrderID", r.s("smOrderID")), "送药订单");
            if (!"order_waiting".equals(str(sm, "status")) && !"order_unpaid".equals(str(sm, "status"))) {
                return o("code", "980008", "msg", "订单当前状态不能取消");
            }
            status(sm, "cancelled");
            return o("code", "980007", "msg", "订单已取消");
        });
        r("/SendMedicine/api/order/ReceivedMedicine", USER, r -> {
            JsonObject sm = need(find(r.u.list("smOrders"), "smOrderID", r.s("smOrderID")), "送药订单");
            long now = System.currentTimeMillis();
            if ("order_paid".equals(str(sm, "status"))) {
                // 药房收到已付款的订单后发货：交给快递，得到运单号，附上发票图片
                JsonObject courier = cat("expressTypes").get(0);
                sm.addProperty("sendSerialNumber", str(courier, "type") + "," + str(courier, "type").charAt(0) + str(sm, "smOrderID"));
                sm.add("courierLog", new JsonArray());
                sm.getAsJsonArray("courierLog").add(o("time", fmt(now, "yyyy-MM-dd HH:mm:ss"),
                        "status", str(courier, "name") + "已揽收，发往" + str(sm, "address")));
                sm.addProperty("picture", str(sm, "picture") + "," + picture());
                status(sm, "order_delivering");
                return null;
            }
            if (!"order_delivering".equals(str(sm, "status"))) {
                return err("59006", "当前状态不能确认收货");
            }
            JsonArray log = new JsonArray();
            log.add(o("time", fmt(now, "yyyy-MM-dd HH:mm:ss"), "status", "已签收，签收人：" + str(sm, "name")));
            log.addAll(sm.getAsJsonArray("courierLog"));
            sm.add("courierLog", log);
            status(sm, "order_finished");
            return null;
        });
        r("/SendMedicine/api/order/GetOrderList", USER, r -> {
            boolean finished = "finished".equals(r.s("type"));
            List<JsonObject> list = r.u.list("smOrders").stream().filter(x -> !"cancelled".equals(str(x, "status")))
                    .filter(x -> finished == ("order_finished".equals(str(x, "status")) || "all_done".equals(str(x, "status"))))
                    .map(x -> pick(x, "prescriptionID", "medicineType", "status", "operateTime", "smOrderID")).collect(Collectors.toList());
            return o("data", page(list, r));
        });
        r("/SendMedicine/api/image/DownloadImage", PUB, r -> {
            try {
                return image(images.get(Long.parseLong(r.s("picture"))));
            } catch (NumberFormatException e) {
                return image(null);
            }
        });
        r("/fileManage/downloadAppThumbnail", PUB, r -> image(objectImage(r.s("objectID"))));
        r("/doctor/image/download", PUB, r -> image(objectImage(r.s("objectID"))));
        r("/express/type", RAW, r -> raw(o("status", "0", "msg", "ok", "result", cat.get("expressTypes"))));
        r("/express/query", RAW, r -> {
            for (Account a : accounts.values()) {
                for (JsonObject sm : a.list("smOrders")) {
                    String[] serial = str(sm, "sendSerialNumber").split(",");
                    if (serial.length == 2 && serial[1].equals(r.s("number"))) {
                        return raw(o("status", "0", "msg", "ok", "result", o("number", serial[1], "type", serial[0],
                                "deliverystatus", "order_finished".equals(str(sm, "status")) ? "3" : "1", "issign", "0",
                                "list", sm.has("courierLog") ? sm.get("courierLog") : new JsonArray())));
                    }
                }
            }
            return raw(o("status", "205", "msg", "没有信息", "result", ""));
        });
    }

    /** 送药服务的结果形式 {code, msg, data} */
    private static JsonObject sm(JsonElement data) {
        return o("code", "0", "msg", "ok", "data", data);
    }

    private static JsonObject sm(String data) {
        return sm(new JsonPrimitive(data));
    }

    private static byte[] objectImage(String id) {
        try {
            return images.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void setAddress(Req r, JsonObject a) {
        for (String k : new String[]{"name", "tel", "region", "address", "isDefault"}) {
            if (r.p.containsKey(k) || !a.has(k)) {
                a.addProperty(k, r.s(k));
            }
        }
        if ("yes".equals(str(a, "isDefault"))) {
            r.u.list("addresses").stream().filter(x -> x != a).forEach(x -> x.addProperty("isDefault", "no"));
        }
    }

    /** 药房为有送药地址的订单核价：药费、运费、合计（元），附上处方图片，订单转为待付款 */
    private static void price(JsonObject sm, JsonObject h) {
        sm.addProperty("medicalCost", num(h, "medicineCost") / 100.0);
        sm.addProperty("totalCost", (num(h, "medicineCost") + num(h, "transit")) / 100.0);
        sm.addProperty("picture", picture());
        status(sm, "order_unpaid");
    }

    /** 药房上传的一张图片，返回其名称（供 DownloadImage 的 picture） */
    private static String picture() {
        String id = id();
        images.put(Long.parseLong(id), DEFAULT_IMAGE);
        return id;
    }

    private static void copyAddress(JsonObject sm, JsonObject a) {
        sm.addProperty("addressID", str(a, "addressID"));
        sm.addProperty("name", str(a, "name"));
        sm.addProperty("tel", str(a, "tel"));
        sm.addProperty("address", str(a, "region") + str(a, "address"));
    }

    private static JsonObject smOrder(Account a, String prescriptionID) {
        return a.list("smOrders").stream().filter(x -> str(x, "prescriptionID").equals(prescriptionID))
                .filter(x -> !"cancelled".equals(str(x, "status"))).findFirst().orElse(null);
    }

    private static void status(JsonObject sm, String status) {
        long now = System.currentTimeMillis();
        sm.addProperty("status", status);
        sm.addProperty("operateTime", now);
        sm.getAsJsonArray("statusLog").add(o("status", status, "operateTime", now));
    }

    /** 百科文章、滚动图、文章收藏 */
    private static void articles() {
        r("/article/getmarqueeURL", PUB, r -> o("data", cat.get("banners")));
        r("/article/getArticleList", PUB, r -> o("data", page(cat("articles").stream().map(x -> article(r.u, x)).collect(Collectors.toList()), r)));
        r("/member/favorite/addArticleFavorite", USER, r -> {
            need(find(cat("articles"), "objectID", r.s("source")), "文章");
            return toggle(r.u.list("favArticles"), r.s("source"));
        });
        r("/member/favorite/articleFavorite", USER, r -> o("data", page(r.u.list("favArticles").stream()
                .map(f -> article(r.u, find(cat("articles"), "objectID", str(f, "objectID")))).collect(Collectors.toList()), r)));
    }

    private static JsonObject article(Account a, JsonObject x) {
        JsonObject out = x.deepCopy();
        out.addProperty("favorite", a != null && find(a.list("favArticles"), "objectID", str(x, "objectID")) != null ? "T" : "F");
        return out;
    }
}
