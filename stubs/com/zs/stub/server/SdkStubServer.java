/*
 * Stand-in for the SDK's game server (NOT the real server). It answers the endpoints named in
 * HttpContract on loopback, from in-memory state, every reply computed from its request. It never
 * marks an order paid: only test code may set Order.status. Web pages and the pay-channel icon
 * are in StubPages.
 */
package com.zs.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkStubServer {

    // ---------------- settings: a run or a test may change them at any time ----------------
    /** user.init show_privacy: "1" box ticked, "2" unticked, "3" no agreement check. */
    public volatile String showPrivacy = "1";
    /** user.init show_float_win: "1" shows the float ball after a yzxsdk login. */
    public volatile String showFloatWin = "1";
    /** user.init partner_out: 1 makes the framework load the own-account plugin. */
    public volatile int partnerOut = 0;
    /** user.init ad_sdk_type: "none" / "up_pay_100" / "up_pay_70" / "up_pay_50". */
    public volatile String adSdkType = "none";
    /** user.init service_kf; null = this server's own page (kf.html?ct=kf). */
    public volatile String serviceKf = null;
    /** user.init h5_url; null = this server's own placeholder game page. */
    public volatile String h5Url = null;
    public volatile String h5TestUrl = "";
    /** non-zero: user.init fails with this code (result 2). */
    public volatile int initCode = 0;
    /** id_check given to users created from now on: "0" / "1" / "2". */
    public volatile String idCheck = "1";
    /** open_id_check of every login reply: "0" / "1" / "2". */
    public volatile String openIdCheck = "0";
    /** user.editIdCheck: 0 = check the request (bad id 118, under 18 → 212); else fail with this code. */
    public volatile int editIdCheckCode = 0;
    /** curfew of every user (login and tipsOnline); null = none. */
    public volatile Curfew curfew = null;
    /** curfew of one user by username, before the general one. */
    public final Map<String, Curfew> userCurfews = new ConcurrentHashMap<>();
    /** getPartnerPayStatus is_zs_pay and partner_out. */
    public volatile int isZsPay = 1;
    public volatile int payPartnerOut = 0;
    /** getPartnerPayStatus: 0 answers; else refuses with this code. */
    public volatile int payStatusCode = 0;
    /** partner/order payType: 2 opens the pay page, other values go to the caller. */
    public volatile int partnerPayType = 1;
    /** pay.order / partner/order: 0 accepts; else refuses with this code (991 = real-name needed). */
    public volatile int payOrderCode = 0;
    /** pay channels of pay.order; icoUrl null = this server's own PNG. */
    public final List<PayChannel> payChannels = new CopyOnWriteArrayList<>();
    /** user.phoneAuthLogin: access_token → the phone the carrier would confirm (unknown token fails, 108). */
    public final Map<String, String> oneKeyPhones = new ConcurrentHashMap<>();
    /** true: every connection is closed unanswered, as when the network is lost. */
    public volatile boolean offline = false;
    /** Milliseconds each POST waits before its answer, as on a slow network (0: none). */
    public volatile int delayMillis = 0;

    // ---------------- state ----------------
    /** Every order by order id. The stand-in only creates them; tests alone may set status paid. */
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** Params of every user.log request (events "type=event", role logs "create"/"enter"/"levelup"). */
    public final List<Map<String, String>> logs = new CopyOnWriteArrayList<>();
    /** Every request received, in order. */
    public final List<Req> requests = new CopyOnWriteArrayList<>();

    private final String key;
    private final int wantedPort;
    private HttpServer server;
    private final Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<>();        // by user_id
    private final Map<String, String> smsCodes = new HashMap<>();         // phone|type → code
    private final Map<String, String> lastSms = new ConcurrentHashMap<>(); // phone → code
    private int nextUserId = 100000 + new Random().nextInt(800000);
    private int orderSeq = 0;

    public SdkStubServer(String key, int port) {
        this.key = key;
        this.wantedPort = port;
        payChannels.add(new PayChannel("支付宝", "alipay", null));
        payChannels.add(new PayChannel("微信支付", "wechath5pay", null));
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                SdkStubServer.this.handle(exchange);
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Last SMS code sent to the phone (any type), null when none. */
    public String lastSmsCode(String phone) {
        return lastSms.get(phone == null ? null : phone.trim());
    }

    /** A user by name (live object), null when none. */
    public synchronized User findUser(String username) {
        for (User u : users.values()) {
            if (u.username.equals(username)) return u;
        }
        return null;
    }

    /** A new account as user.userReg makes it (id_check from idCheck); the caller may set its phone. */
    public synchronized User addUser(String username, String password) {
        User u = newUser(username, 1);
        u.passwordMd5 = md5(password);
        return u;
    }

    /** The newest order, null when none. */
    public Order lastOrder() {
        Order last = null;
        for (Order o : orders.values()) {
            if (last == null || o.seq > last.seq) last = o;
        }
        return last;
    }

    /** Event names of user.log "event" requests, in order. */
    public List<String> events() {
        List<String> names = new ArrayList<>();
        for (Map<String, String> p : logs) {
            if ("event".equals(p.get("type"))) names.add(p.get("event"));
        }
        return names;
    }

    // ---------------- HTTP ----------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (offline) return;
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            String route = route(path, query);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                Map<String, String> params = parseForm(readAll(ex.getRequestBody()));
                requests.add(new Req("POST", route, params));
                java.util.concurrent.locks.LockSupport.parkNanos(delayMillis * 1000000L);
                JSONObject reply;
                if (!sign(params).equals(params.get("sign"))) {
                    reply = new JSONObject().put("state", 0).put("message", "sign error");
                } else {
                    synchronized (this) {
                        reply = post(route, params);
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", reply.toString());
            } else {
                requests.add(new Req("GET", route, query));
                if (path.startsWith("/ico/") && path.endsWith(".png")) {
                    byte[] png = StubPages.png(path.substring(5, path.length() - 4));
                    ex.getResponseHeaders().set("Content-Type", "image/png");
                    ex.sendResponseHeaders(200, png.length);
                    ex.getResponseBody().write(png);
                    return;
                }
                String html;
                synchronized (this) {
                    html = page(path, route, query);
                }
                if (html == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found");
                } else {
                    send(ex, 200, "text/html; charset=utf-8", html);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** "user.init" for /?method=…, else the path and ct/ac as HttpContract writes them. */
    private static String route(String path, Map<String, String> query) {
        if ("/".equals(path) && query.containsKey("method")) return query.get("method");
        String route = path.substring(1);
        if (query.containsKey("ct")) {
            route += "?ct=" + query.get("ct") + (query.containsKey("ac") ? "&ac=" + query.get("ac") : "");
        }
        return route;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** k=v&k=v& (URL-encoded, trailing & allowed); a later key wins. */
    static Map<String, String> parseForm(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null) return map;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // web-view URLs carry values unencoded
        }
    }

    /** As Http.createSign: all params but sign in TreeMap order, "k=v" joined by "&", KEY, MD5 hex. */
    String sign(Map<String, String> params) {
        StringBuilder base = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getKey().equals("sign") || e.getValue() == null) continue;
            if (base.length() > 0) base.append('&');
            base.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(base + key);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("state", 1).put("data", data);
    }

    private static JSONObject fail(String message, int code) throws JSONException {
        return new JSONObject().put("state", 0).put("message", message).put("code", code);
    }

    // ---------------- POST endpoints ----------------

    private JSONObject post(String route, Map<String, String> p) throws JSONException {
        switch (route) {
            case "user.init": return init(p);
            case "user.log": logs.add(p); return ok(new JSONObject());
            case "user.getRandUser":
                return ok(new JSONObject().put("username", freeName("zs", 8)).put("password", randomText(8)));
            case "user.userReg": return register(p);
            case "user.login": return login(p);
            case "user.tokenLogin": {
                User u = authed(p);
                return u == null ? fail("登录已失效，请重新登录", 102) : loginData(u, false, p);
            }
            case "user.sendSmsCode": return sendSms(p);
            case "user.loginV4": return mobileLogin(p);
            case "user.editIdCheck": return editIdCheck(p);
            case "user.bindPhone":
            case "user.changeBindPhone": return bindPhone(p);
            case "user.editPwdByOld": return editPwdByOld(p);
            case "user.editPwd": return editPwd(p);
            case "user.guestLogin": return guestLogin(p);
            case "user.tipsOnline": return tipsOnline(p);
            case "user.phoneAuthLogin": return phoneAuthLogin(p);
            case "pay.order": return order(p, false);
            case "partner/order": return order(p, true);
            case "pay.check": return payCheck(p);
            case "game/?ct=Games&ac=getPartnerPayStatus": {
                if (!users.containsKey(str(p, "user_id"))) return fail("用户不存在", 110);
                if (payStatusCode != 0) return fail("支付暂不可用", payStatusCode);
                return ok(new JSONObject().put("is_zs_pay", isZsPay).put("partner_out", payPartnerOut));
            }
            case "partner/auth": return partnerAuth(p);
            default: return fail("unknown method " + route, 404);
        }
    }

    private JSONObject init(Map<String, String> p) throws JSONException {
        if (initCode != 0) return fail("初始化失败", initCode);
        JSONObject d = new JSONObject();
        d.put("show_privacy", showPrivacy);
        d.put("show_float_win", showFloatWin);
        d.put("partner_out", partnerOut);
        d.put("ad_sdk_type", adSdkType);
        d.put("service_kf", serviceKf != null ? serviceKf : getBaseUrl() + "kf.html?ct=kf");
        d.put("h5_url", h5Url != null ? h5Url : getBaseUrl() + "h5/index.html");
        d.put("h5_test_url", h5TestUrl);
        d.put("game_id", str(p, "game_id"));
        return ok(d);
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String name = str(p, "username");
        String pwd = str(p, "password");
        if (!name.matches("[A-Za-z0-9_]{6,12}")) return fail("用户名格式错误,用户名为6-12个字母或数字", 278);
        if (!pwd.matches("[0-9a-f]{32}")) return fail("密码格式错误", 278);
        if (findUser(name) != null) return fail("用户名已存在", 279);
        User u = newUser(name, 1);
        u.passwordMd5 = pwd;
        return loginData(u, true, p);
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        User u = findUser(str(p, "username"));
        if (u == null || u.passwordMd5 == null || !u.passwordMd5.equals(str(p, "password"))) {
            return fail("用户名或密码错误", 101);
        }
        return loginData(u, false, p);
    }

    private JSONObject sendSms(Map<String, String> p) throws JSONException {
        String phone = str(p, "phone").trim();
        String type = str(p, "type");
        String uid = str(p, "uid");
        if (!phone.matches("1\\d{10}")) return fail("手机号码格式错误", 103);
        User owner = userByPhone(phone);
        if (type.equals("editpwd")) {
            if (owner == null || (!uid.isEmpty() && !owner.userId.equals(uid))) return fail("该手机号未绑定账号", 104);
        } else if (type.equals("bind")) {
            if (owner != null) return fail("该手机号已绑定其他账号", 106);
        } else if (!type.equals("general")) {
            return fail("验证码类型错误", 103);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "|" + type, code);
        lastSms.put(phone, code);
        System.out.println("[SdkStubServer] SMS code for " + phone + " (" + type + "): " + code);
        return ok(new JSONObject().put("phone", phone));
    }

    /** True once for the code last sent to phone with that type. */
    private boolean useCode(String phone, String type, String code) {
        String want = smsCodes.get(phone + "|" + type);
        if (want == null || !want.equals(code)) return false;
        smsCodes.remove(phone + "|" + type);
        return true;
    }

    private JSONObject mobileLogin(Map<String, String> p) throws JSONException {
        String phone = str(p, "phone").trim();
        if (!useCode(phone, "general", str(p, "code"))) return fail("验证码错误", 105);
        return phoneLogin(phone, p);
    }

    private JSONObject editIdCheck(Map<String, String> p) throws JSONException {
        User u = authed(p);
        if (u == null) return fail("登录已失效，请重新登录", 102);
        if (editIdCheckCode != 0) {
            String msg = editIdCheckCode == 212 ? "根据国家规定，未成年人需在规定时间内进行游戏" : "实名认证失败";
            return fail(msg, editIdCheckCode);
        }
        String name = str(p, "truename").trim();
        String idno = str(p, "idno").trim().toUpperCase();
        if (name.isEmpty() || !idno.matches("\\d{17}[\\dX]|\\d{15}")) return fail("身份证信息有误", 118);
        if (age(idno) < 18) return fail("根据国家规定，未成年人需在规定时间内进行游戏", 212);
        u.idCheck = "1";
        u.idno = idno;
        u.truename = name;
        return ok(new JSONObject().put("id_check", 1));
    }

    /** Age from the birth date in an id number (15 digits: 19yyMMdd). */
    private static int age(String idno) {
        String birth = idno.length() == 18 ? idno.substring(6, 14) : "19" + idno.substring(6, 12);
        Calendar now = Calendar.getInstance();
        int y = Integer.parseInt(birth.substring(0, 4));
        int md = Integer.parseInt(birth.substring(4));
        int age = now.get(Calendar.YEAR) - y;
        if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < md) age--;
        return age;
    }

    private JSONObject bindPhone(Map<String, String> p) throws JSONException {
        User u = authed(p);
        if (u == null) return fail("登录已失效，请重新登录", 102);
        String phone = str(p, "phone").trim();
        if (!useCode(phone, "bind", str(p, "code"))) return fail("验证码错误", 105);
        User owner = userByPhone(phone);
        if (owner != null && owner != u) return fail("该手机号已绑定其他账号", 106);
        u.phone = phone;
        return ok(new JSONObject().put("phone", phone).put("bind_phone", 1));
    }

    private JSONObject editPwdByOld(Map<String, String> p) throws JSONException {
        User u = authed(p);
        if (u == null) return fail("登录已失效，请重新登录", 102);
        if (u.passwordMd5 == null || !u.passwordMd5.equals(str(p, "old_password"))) return fail("原密码错误", 107);
        if (!str(p, "password").matches("[0-9a-f]{32}")) return fail("密码格式错误", 278);
        u.passwordMd5 = str(p, "password");
        return ok(new JSONObject());
    }

    private JSONObject editPwd(Map<String, String> p) throws JSONException {
        String phone = str(p, "phone").trim();
        if (!useCode(phone, "editpwd", str(p, "code"))) return fail("验证码错误", 105);
        User u = userByPhone(phone);
        if (u == null) return fail("该手机号未绑定账号", 104);
        if (!str(p, "password").matches("[0-9a-f]{32}")) return fail("密码格式错误", 278);
        u.passwordMd5 = str(p, "password");
        return ok(new JSONObject().put("user_name", u.username).put("user_id", u.userId));
    }

    private JSONObject guestLogin(Map<String, String> p) throws JSONException {
        String device = str(p, "zs_device");
        if (device.isEmpty()) return fail("设备号为空", 109);
        User u = null;
        for (User x : users.values()) {
            if (device.equals(x.device)) u = x;
        }
        boolean isNew = u == null;
        if (isNew) {
            u = newUser(freeName("yk", 8), 3);
            u.device = device;
        }
        return loginData(u, isNew, p);
    }

    private JSONObject tipsOnline(Map<String, String> p) throws JSONException {
        User u = users.get(str(p, "user_id"));
        if (u == null) return fail("用户不存在", 110);
        u.onlineReports++;
        JSONObject d = new JSONObject().put("online_reports", u.onlineReports);
        Curfew c = curfewOf(u);
        if (c != null) d.put("curfew", curfewJson(c, u));
        return ok(d);
    }

    /** Logs in the user bound to phone, or a new mobile user for it. */
    private JSONObject phoneLogin(String phone, Map<String, String> p) throws JSONException {
        User u = userByPhone(phone);
        boolean isNew = u == null;
        if (isNew) {
            u = newUser(findUser(phone) == null ? phone : freeName("m", 10), 2);
            u.phone = phone;
        }
        return loginData(u, isNew, p);
    }

    private JSONObject phoneAuthLogin(Map<String, String> p) throws JSONException {
        String phone = oneKeyPhones.get(str(p, "access_token"));
        if (phone == null) return fail("一键登录校验失败", 108);
        return phoneLogin(phone, p);
    }

    /** Channel login: the channel's user id in partner_uid (or uid); one account per channel user. */
    private JSONObject partnerAuth(Map<String, String> p) throws JSONException {
        String uid = p.containsKey("partner_uid") ? str(p, "partner_uid") : str(p, "uid");
        if (uid.isEmpty()) return fail("渠道用户信息为空", 111);
        String device = "partner:" + str(p, "partner_id") + ":" + uid;
        User u = null;
        for (User x : users.values()) {
            if (device.equals(x.device)) u = x;
        }
        boolean isNew = u == null;
        if (isNew) {
            u = newUser(freeName("qd", 8), 1);
            u.device = device;
        }
        return loginData(u, isNew, p);
    }

    private JSONObject order(Map<String, String> p, boolean partner) throws JSONException {
        User u = users.get(str(p, "user_id"));
        if (u == null) return fail("用户不存在", 110);
        if (payOrderCode != 0) {
            String msg = payOrderCode == 991 ? "根据国家规定，充值前请先完成实名认证" : "下单失败";
            return fail(msg, payOrderCode);
        }
        double money;
        try {
            money = Double.parseDouble(str(p, "money"));
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (money <= 0) return fail("金额错误", 112);
        Order o = new Order(++orderSeq, "ZS" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%04d", orderSeq % 10000), u.userId, p);
        orders.put(o.orderId, o);
        JSONArray channels = new JSONArray();
        for (PayChannel c : payChannels) {
            channels.put(new JSONObject().put("name", c.name).put("pay", c.pay)
                    .put("ico_url", c.icoUrl != null ? c.icoUrl : getBaseUrl() + "ico/" + c.pay + ".png"));
        }
        JSONObject d = new JSONObject().put("orderId", o.orderId).put("money", o.money).put("payChannel", channels);
        if (partner) d.put("payType", partnerPayType);
        return ok(d);
    }

    private JSONObject payCheck(Map<String, String> p) throws JSONException {
        Order o = orders.get(str(p, "order_id"));
        if (o == null) return fail("订单不存在", 113);
        return ok(new JSONArray().put(new JSONObject().put("order_id", o.orderId)
                .put("status", o.status).put("money", o.money)));
    }

    // ---------------- accounts ----------------

    private User newUser(String name, int type) {
        User u = new User(String.valueOf(nextUserId++), name, type, idCheck);
        u.sdkToken = randomHex();
        users.put(u.userId, u);
        return u;
    }

    /** The user of user_id when sdk_token is the one issued to it, else null. */
    private User authed(Map<String, String> p) {
        User u = users.get(str(p, "user_id"));
        return u != null && u.sdkToken.equals(str(p, "sdk_token")) ? u : null;
    }

    private User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone)) return u;
        }
        return null;
    }

    private Curfew curfewOf(User u) {
        Curfew c = userCurfews.get(u.username);
        return c != null ? c : curfew;
    }

    private static JSONObject curfewJson(Curfew c, User u) throws JSONException {
        return new JSONObject().put("status", c.status).put("tips", c.tips).put("id_check", Integer.parseInt(u.idCheck));
    }

    /** Login data of §2.1 / §2.3; a fresh game token per login. */
    private JSONObject loginData(User u, boolean isNew, Map<String, String> p) throws JSONException {
        u.token = randomHex();
        JSONObject d = new JSONObject();
        d.put("user_id", u.userId);
        d.put("username", u.username);
        d.put("nick_name", u.username);
        d.put("token", u.token);
        d.put("sdk_token", u.sdkToken);
        d.put("id_check", u.idCheck);
        d.put("open_id_check", openIdCheck);
        d.put("bind_phone", u.phone.isEmpty() ? 0 : 1);
        d.put("user_type", u.userType);
        d.put("phone", u.phone);
        d.put("idno", u.idno);
        d.put("truename", u.truename);
        d.put("specialUser", "0");
        d.put("userStatus", 1);
        d.put("channelId", str(p, "ad_code"));
        d.put("gameId", str(p, "game_id"));
        d.put("is_new", isNew ? 1 : 0);
        d.put("action_type", isNew ? "reg" : "login");
        Curfew c = curfewOf(u);
        if (c != null) d.put("curfew", curfewJson(c, u));
        return ok(d);
    }

    private String freeName(String prefix, int digits) {
        while (true) {
            StringBuilder b = new StringBuilder(prefix);
            for (int i = 0; i < digits; i++) b.append(random.nextInt(10));
            if (findUser(b.toString()) == null) return b.toString();
        }
    }

    private String randomText(int n) {
        String abc = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(abc.charAt(random.nextInt(abc.length())));
        return b.toString();
    }

    private String randomHex() {
        return md5(System.nanoTime() + ":" + random.nextLong());
    }

    private static String str(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    // ---------------- GET pages ----------------

    private String page(String path, String route, Map<String, String> q) {
        Map<String, String> signed = new HashMap<>(q);
        signed.remove("method");
        signed.remove("ct");
        signed.remove("ac");
        String signState = !q.containsKey("sign") ? "" : sign(signed).equals(q.get("sign")) ? "sign ok" : "sign mismatch";
        if (route.equals("pay.pay")) {
            Order o = orders.get(str(q, "order_id"));
            if (o != null) o.payChannel = str(q, "pay_channel");
            return StubPages.payPage(o, str(q, "order_id"), str(q, "pay_channel"), signState);
        }
        if (route.equals("game/?ct=goUrl")) return StubPages.agreementPage(str(q, "page"), str(q, "licence"), signState);
        if (path.equals("/h5/index.html")) return StubPages.gamePage();
        if (path.equals("/kf.html")) {
            User u = users.get(str(q, "user_id"));
            return StubPages.kfPage(u == null ? "" : u.username, signState);
        }
        return null;
    }

    // ---------------- types ----------------

    /** One account. Fields are live; tests may read them. */
    public static final class User {
        public final String userId;
        public final String username;
        public final int userType;          // 1 account, 2 mobile, 3 guest
        public volatile String passwordMd5;   // as the client sends it (lower-case MD5)
        public volatile String sdkToken;
        public volatile String token = "";
        public volatile String idCheck;
        public volatile String phone = "";
        public volatile String idno = "";
        public volatile String truename = "";
        public volatile String device;
        public volatile int onlineReports;

        User(String userId, String username, int userType, String idCheck) {
            this.userId = userId;
            this.username = username;
            this.userType = userType;
            this.idCheck = idCheck;
        }
    }

    /** A curfew: status 0 stops login / shows the time-out dialog with tips; other status lets play go on. */
    public static final class Curfew {
        public final int status;
        public final String tips;

        public Curfew(int status, String tips) {
            this.status = status;
            this.tips = tips;
        }
    }

    public static final class PayChannel {
        public final String name;
        public final String pay;
        public final String icoUrl;

        public PayChannel(String name, String pay, String icoUrl) {
            this.name = name;
            this.pay = pay;
            this.icoUrl = icoUrl;
        }
    }

    /** An order as pay.order / partner/order made it. status 0 unpaid; only tests may set it to 1. */
    public static final class Order {
        final int seq;
        public final String orderId;
        public final String userId;
        public final String money;
        public final Map<String, String> params;
        public volatile String payChannel = "";
        public volatile int status = 0;

        Order(int seq, String orderId, String userId, Map<String, String> params) {
            this.seq = seq;
            this.orderId = orderId;
            this.userId = userId;
            this.money = str(params, "money");
            this.params = params;
        }
    }

    /** One received request: GET or POST, its route ("user.init", "partner/order", …) and params. */
    public static final class Req {
        public final String verb;
        public final String route;
        public final Map<String, String> params;

        Req(String verb, String route, Map<String, String> params) {
            this.verb = verb;
            this.route = route;
            this.params = params;
        }

        @Override
        public String toString() {
            return verb + " " + route + " " + params;
        }
    }
}
