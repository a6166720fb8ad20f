// Stand-in for the game's remote config host, its login-verify server and the publisher SDK server
// (RiverSDK "37games" server with its install report, parameter upload and Facebook social server): one
// local HTTP server on 127.0.0.1:18037 that answers from what it is sent and keeps its state in memory.
package standin;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * The game's servers on this machine.
 * <ul>
 * <li>GET /config: the remote game config (MainActivity).</li>
 * <li>GET /verify?uid&amp;timeStamp&amp;sign: the game's login verify server (Sdk37Worker); the sign is the SDK
 * login sign MD5(userId + timeStamp + SECRETKEY).</li>
 * <li>POST /sdk/&lt;path&gt;: the SDK server (SDKConfig.SDK_HOST). Requests are signed as
 * WebRequestUtil.getRequestEntity signs them (MD5(SECRETKEY + the values of the other fields in key order)),
 * except install (unsigned), order/finish (the purchase sign) and game/update (UpdatePlugin's sign).
 * Replies are {"result":1|0,"msg":..,"data":{..}}.</li>
 * <li>POST /index.php: SDKUtil.uploadADParams (reached through the JVM's http proxy setting).</li>
 * <li>POST /fb/common/time, /fb/social/...: the social server of SocialWebRequestUtil, signed like the SDK
 * server.</li>
 * </ul>
 * Every request is recorded through Trace.add("Server", ...). Tests may set the switches below; reset()
 * clears the switches and all accounts, sessions and orders.
 */
public final class StandInServer {

    public static final int PORT = 18037;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT + "/";

    private static final String SECRET = SDKConfig.SECRETKEY;
    private static final String GUEST = "GUEST_TYPE";

    private static StandInServer instance;

    private final HttpServer server;

    // ---- switches a test may set
    private boolean maintenance;
    private boolean verifyFailing;
    private boolean verifyHttpError;
    private boolean loginFailing;
    private boolean refuseDelivery;
    private boolean thirdPayment;
    private boolean configHttpError;
    private String configReply;
    private boolean update;
    private String downloadUrl = "";

    // ---- state
    /** userId -> account. */
    private final Map<String, Account> accounts = new HashMap<>();
    /** device id -> userId of that device's guest account. */
    private final Map<String, String> guestAccounts = new HashMap<>();
    /** "&lt;UserType name&gt;:&lt;third-party id&gt;" -> userId the platform account is bound to. */
    private final Map<String, String> thirdAccounts = new HashMap<>();
    /** login token -> session. */
    private final Map<String, Session> sessions = new HashMap<>();
    /** SDK order id -> order. */
    private final Map<String, Order> orders = new HashMap<>();
    /** social user key -> social counters and records. */
    private final Map<String, Social> socials = new HashMap<>();
    private int orderCount;

    private static final class Account {
        final String userId;
        final String loginAccount;
        /** Device of a guest account, "" for an account made by a third-party login. */
        final String device;
        /** UserType name -> {third-party id, name}. */
        final Map<String, String[]> binds = new TreeMap<>();
        String serverId = "";

        Account(String userId, String loginAccount, String device) {
            this.userId = userId;
            this.loginAccount = loginAccount;
            this.device = device;
        }
    }

    private static final class Session {
        final String userId;
        /** UserType name the user logged in with. */
        final String userType;

        Session(String userId, String userType) {
            this.userId = userId;
            this.userType = userType;
        }
    }

    private static final class Order {
        final String orderId;
        final String userId;
        final String productId;
        boolean delivered;

        Order(String orderId, String userId, String productId) {
            this.orderId = orderId;
            this.userId = userId;
            this.productId = productId;
        }
    }

    private static final class Social {
        boolean liked;
        final List<String> invitees = new ArrayList<>();
        final List<String> shares = new ArrayList<>();
        final JSONArray records = new JSONArray();
        final List<String> giftsSent = new ArrayList<>();
    }

    private static final class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /**
     * Starts the server once per JVM and returns it; later calls return the running server.
     */
    public static synchronized StandInServer start() {
        if (instance == null) {
            instance = new StandInServer();
        }
        return instance;
    }

    private StandInServer() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in server: port " + PORT, e);
        }
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        }));
        // The server's dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(server::start, "standin-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---------------------------------------------------------------- switches

    /** Verify answers code "-1" (maintenance). */
    public synchronized void setMaintenance(boolean on) {
        maintenance = on;
    }

    /** Verify answers code "1" (verify failed). */
    public synchronized void setVerifyFailing(boolean on) {
        verifyFailing = on;
    }

    /** Verify answers HTTP 500. */
    public synchronized void setVerifyHttpError(boolean on) {
        verifyHttpError = on;
    }

    /** SDK logins (login/guest, login/auto, login/third) answer result 0. */
    public synchronized void setLoginFailing(boolean on) {
        loginFailing = on;
    }

    /** order/finish answers HTTP 500, so the client keeps the purchase for resupply. */
    public synchronized void setRefuseDelivery(boolean on) {
        refuseDelivery = on;
    }

    /** Login replies carry thirdPayment "1". */
    public synchronized void setThirdPayment(boolean on) {
        thirdPayment = on;
    }

    /** /config answers this text as it is; null restores the normal config. */
    public synchronized void setConfigReply(String raw) {
        configReply = raw;
    }

    /** /config answers HTTP 500. */
    public synchronized void setConfigHttpError(boolean on) {
        configHttpError = on;
    }

    /** game/update answers UPDATE 1 and this DOWNLOAD_URL when on, UPDATE 0 otherwise. */
    public synchronized void setUpdate(boolean on, String url) {
        update = on;
        downloadUrl = url == null ? "" : url;
    }

    /** Switches off and forgets every account, session, order and record. */
    public synchronized void reset() {
        maintenance = false;
        verifyFailing = false;
        verifyHttpError = false;
        loginFailing = false;
        refuseDelivery = false;
        thirdPayment = false;
        configHttpError = false;
        configReply = null;
        update = false;
        downloadUrl = "";
        accounts.clear();
        guestAccounts.clear();
        thirdAccounts.clear();
        sessions.clear();
        orders.clear();
        socials.clear();
        orderCount = 0;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> fields = new TreeMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), fields);
            if ("POST".equals(method)) {
                parseForm(readBody(exchange.getRequestBody()), fields);
            }
            Trace.add("Server", method + " " + path + " " + fields);
            reply = route(method, path, fields);
        } catch (Exception e) {
            reply = new Reply(500, "stand-in server error: " + e);
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                reply.body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString(StandardCharsets.UTF_8);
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

    private synchronized Reply route(String method, String path, Map<String, String> f) throws JSONException {
        if ("GET".equals(method) && "/config".equals(path)) {
            return config();
        }
        if ("GET".equals(method) && "/verify".equals(path)) {
            return verify(f);
        }
        if ("POST".equals(method)) {
            if (path.startsWith("/sdk/")) {
                return sdk(path.substring("/sdk/".length()), f);
            }
            if (path.startsWith("/fb/")) {
                return social(path.substring("/fb/".length()), f);
            }
            if ("/index.php".equals(path)) {
                return ok(new JSONObject().put("received", f.size()));
            }
        }
        return new Reply(404, "not found: " + method + " " + path);
    }

    // ---------------------------------------------------------------- config and verify

    private Reply config() throws JSONException {
        if (configHttpError) {
            return new Reply(500, "config unavailable");
        }
        if (configReply != null) {
            return new Reply(200, configReply);
        }
        JSONObject json = new JSONObject();
        json.put("ShareTitle", "Idle Gods");
        json.put("ShareDesc", "Gather the gods and build your pantheon.");
        json.put("ShareWebUrl", BASE_URL + "share");
        json.put("ShareImageUrl", BASE_URL + "share/icon.png");
        json.put("ShareResourceType", 1);
        json.put("VerifyURL", BASE_URL + "verify");
        json.put("ReportRoot", BASE_URL + "report/");
        return new Reply(200, json.toString());
    }

    private Reply verify(Map<String, String> f) throws JSONException {
        if (verifyHttpError) {
            return new Reply(500, "verify server error");
        }
        if (maintenance) {
            return verifyCode("-1", "The server is under maintenance");
        }
        if (verifyFailing) {
            return verifyCode("1", "verify failed");
        }
        String uid = value(f, "uid");
        String timeStamp = value(f, "timeStamp");
        if (!MD5Util.getMd5(uid + timeStamp + SECRET).equals(value(f, "sign"))) {
            return verifyCode("2", "sign error");
        }
        Account account = accounts.get(uid);
        if (account == null) {
            return verifyCode("3", "account not found");
        }
        String serverId = account.serverId.isEmpty() ? "1" : account.serverId;
        String serverName = "Server " + serverId;
        String now = String.valueOf(System.currentTimeMillis());
        JSONObject data = new JSONObject();
        data.put("gatewayUrl", "127.0.0.1:" + PORT);
        data.put("timestamp", now);
        data.put("sign", MD5Util.getMd5(uid + now + SECRET));
        data.put("uid", uid);
        data.put("lastServer", serverId + "_" + serverName);
        data.put("serverName", serverName);
        data.put("announcementTitle", "Welcome");
        data.put("announcementContent", "Welcome to " + serverName + ".");
        data.put("announcementDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        JSONObject json = new JSONObject();
        json.put("code", "0");
        json.put("data", data);
        return new Reply(200, json.toString());
    }

    private static Reply verifyCode(String code, String msg) throws JSONException {
        return new Reply(200, new JSONObject().put("code", code).put("msg", msg).toString());
    }

    // ---------------------------------------------------------------- SDK server

    private Reply sdk(String path, Map<String, String> f) throws JSONException {
        switch (path) {
            case "install":
                return ok(new JSONObject().put("device", value(f, "device")));
            case "order/finish":
                return orderFinish(f);
            case "game/update":
                return gameUpdate(f);
            default:
                break;
        }
        if (!signed(f)) {
            return fail("sign error");
        }
        switch (path) {
            case "login/guest":
                return loginGuest(f);
            case "login/auto":
                return loginAuto(f);
            case "login/third":
                return loginThird(f);
            case "account/bind":
                return bind(f);
            case "account/unbind":
                return unbind(f);
            case "role/report":
                return roleReport(f);
            case "gdpr/report":
                return gdprReport(f);
            case "order/create":
                return orderCreate(f, "productId");
            case "order/huawei":
                return orderCreate(f, "productNo");
            default:
                return new Reply(404, "not found: /sdk/" + path);
        }
    }

    /** MD5(SECRETKEY + the values of every field but "sign", in key order). */
    private static boolean signed(Map<String, String> f) {
        StringBuilder source = new StringBuilder(SECRET);
        for (Map.Entry<String, String> entry : new TreeMap<>(f).entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                source.append(entry.getValue());
            }
        }
        return MD5Util.getMd5(source.toString()).equals(f.get("sign"));
    }

    private Reply loginGuest(Map<String, String> f) throws JSONException {
        if (loginFailing) {
            return fail("Login failed, please try again later");
        }
        String device = value(f, "device");
        if (device.isEmpty()) {
            return fail("device is empty");
        }
        String userId = guestAccounts.get(device);
        if (userId == null) {
            userId = newUserId("guest:" + device);
            accounts.put(userId, new Account(userId, "guest_" + userId, device));
            guestAccounts.put(device, userId);
        }
        return loginReply(accounts.get(userId), GUEST, f);
    }

    private Reply loginAuto(Map<String, String> f) throws JSONException {
        if (loginFailing) {
            return fail("Login failed, please try again later");
        }
        Session session = sessions.remove(value(f, "loginToken"));
        if (session == null || !session.userId.equals(value(f, "userId"))) {
            return fail("The login has expired, please log in again");
        }
        return loginReply(accounts.get(session.userId), session.userType, f);
    }

    private Reply loginThird(Map<String, String> f) throws JSONException {
        if (loginFailing) {
            return fail("Login failed, please try again later");
        }
        String type = value(f, "thirdType");
        String thirdId = value(f, "thirdId");
        if (flagPrefix(type) == null || thirdId.isEmpty()) {
            return fail("Unsupported login: " + type);
        }
        String key = type + ":" + thirdId;
        String userId = thirdAccounts.get(key);
        if (userId == null) {
            userId = newUserId("third:" + key);
            accounts.put(userId, new Account(userId, flagPrefix(type) + "_" + thirdId, ""));
            thirdAccounts.put(key, userId);
        }
        Account account = accounts.get(userId);
        account.binds.put(type, new String[]{thirdId, value(f, "thirdName")});
        return loginReply(account, type, f);
    }

    private Reply loginReply(Account account, String userType, Map<String, String> f) throws JSONException {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String loginToken = MD5Util.getMd5(account.userId + ":" + userType + ":" + timeStamp + ":" + sessions.size());
        sessions.put(loginToken, new Session(account.userId, userType));
        JSONObject data = accountData(account, userType, f);
        data.put("loginAccount", account.loginAccount);
        data.put("loginToken", loginToken);
        data.put("timeStamp", timeStamp);
        data.put("sign", MD5Util.getMd5(account.userId + timeStamp + SECRET));
        data.put("thirdPayment", thirdPayment ? "1" : "0");
        return ok(data);
    }

    /** userType, userId, device, gameCode, channelId and the bind flags and names of the account. */
    private static JSONObject accountData(Account account, String userType, Map<String, String> f) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("userType", userType);
        data.put("userId", account.userId);
        data.put("device", value(f, "device"));
        data.put("gameCode", value(f, "gameCode"));
        data.put("channelId", value(f, "channelId"));
        for (String type : new String[]{"GOOGLE_TYPE", "FACEBOOK_TYPE", "TWITTER_TYPE", "HUAWEI_TYPE"}) {
            String[] bind = account.binds.get(type);
            data.put("is_" + flagPrefix(type) + "_bind", bind == null ? "0" : "1");
            data.put(flagPrefix(type) + "_name", bind == null ? "" : bind[1]);
        }
        return data;
    }

    /** The prefix of a platform's bind flag ("is_fb_bind", "fb_name"); null for a type that cannot be bound. */
    private static String flagPrefix(String type) {
        switch (type) {
            case "FACEBOOK_TYPE":
                return "fb";
            case "GOOGLE_TYPE":
                return "gp";
            case "TWITTER_TYPE":
                return "tw";
            case "HUAWEI_TYPE":
                return "hw";
            default:
                return null;
        }
    }

    /** The session of a valid userId + loginToken pair, else null. */
    private Session session(Map<String, String> f) {
        Session session = sessions.get(value(f, "loginToken"));
        return session != null && session.userId.equals(value(f, "userId")) ? session : null;
    }

    private Reply bind(Map<String, String> f) throws JSONException {
        Session session = session(f);
        if (session == null) {
            return fail("Please log in first");
        }
        String type = value(f, "thirdType");
        String thirdId = value(f, "thirdId");
        if (flagPrefix(type) == null || thirdId.isEmpty()) {
            return fail("Unsupported platform: " + type);
        }
        Account account = accounts.get(session.userId);
        String owner = thirdAccounts.get(type + ":" + thirdId);
        if (owner != null && !owner.equals(account.userId)) {
            return fail("This account is already bound to another game account");
        }
        String[] bound = account.binds.get(type);
        if (bound != null && !bound[0].equals(thirdId)) {
            return fail("This game account is already bound to another account of that platform");
        }
        account.binds.put(type, new String[]{thirdId, value(f, "thirdName")});
        thirdAccounts.put(type + ":" + thirdId, account.userId);
        return ok(accountData(account, session.userType, f));
    }

    private Reply unbind(Map<String, String> f) throws JSONException {
        Session session = session(f);
        if (session == null) {
            return fail("Please log in first");
        }
        String type = value(f, "thirdType");
        Account account = accounts.get(session.userId);
        String[] bound = account.binds.remove(type);
        if (bound == null) {
            return fail("This game account is not bound to " + type);
        }
        thirdAccounts.remove(type + ":" + bound[0]);
        boolean logout = type.equals(session.userType);
        if (logout) {
            sessions.remove(value(f, "loginToken"));
        }
        JSONObject data = accountData(account, session.userType, f);
        data.put("isLogout", logout ? "1" : "0");
        return ok(data);
    }

    private Reply roleReport(Map<String, String> f) throws JSONException {
        Account account = accounts.get(value(f, "userId"));
        if (account == null) {
            return fail("account not found");
        }
        account.serverId = value(f, "serverId");
        return ok(new JSONObject().put("userId", account.userId).put("serverId", account.serverId)
                .put("roleId", value(f, "roleId")));
    }

    private Reply gdprReport(Map<String, String> f) throws JSONException {
        String status = value(f, "status");
        if (!status.isEmpty() && !"0".equals(status) && !"1".equals(status)) {
            return fail("bad status: " + status);
        }
        return ok(new JSONObject().put("status", status).put("device", value(f, "device")));
    }

    /** order/create (product field productId) and order/huawei (productNo); both need a logged-in user. */
    private Reply orderCreate(Map<String, String> f, String productField) throws JSONException {
        Session session = session(f);
        if (session == null) {
            return fail("Please log in first");
        }
        String product = value(f, productField);
        if (product.isEmpty()) {
            return fail(productField + " is empty");
        }
        orderCount++;
        String orderId = "RV" + MD5Util.getMd5(session.userId + product + value(f, "cpOrderId")
                + value(f, "timeStamp") + orderCount).substring(0, 16);
        orders.put(orderId, new Order(orderId, session.userId, product));
        JSONObject data = new JSONObject();
        data.put("orderId", orderId);
        data.put(productField, product);
        data.put("price", value(f, "price"));
        data.put("cpOrderId", value(f, "cpOrderId"));
        return ok(data);
    }

    /** The entity Games37PurchasePresenterImpl.requestSDKServerSendGoods builds (also sent again by resupply). */
    private Reply orderFinish(Map<String, String> f) throws JSONException {
        if (refuseDelivery) {
            return new Reply(500, "delivery refused");
        }
        String source = SECRET + value(f, "purchaseData") + value(f, "dataSignature") + value(f, "orderId")
                + value(f, "timeStamp");
        if (!MD5Util.getMd5(source).equals(value(f, "sign"))) {
            return fail("sign error");
        }
        Order order = orders.get(value(f, "orderId"));
        if (order == null) {
            return fail("order not found");
        }
        if (!order.productId.equals(value(f, "productId"))) {
            return fail("the product does not match the order");
        }
        // A resupply sends the same entity again; the goods are delivered once and the answer repeats.
        boolean repeated = order.delivered;
        order.delivered = true;
        return ok(new JSONObject().put("orderId", order.orderId).put("productId", order.productId)
                .put("userId", order.userId).put("repeated", repeated ? 1 : 0));
    }

    /** UpdatePlugin's sign: MD5(packageName + "android" + gameId + timeStamp + packageVersion + SECRETKEY). */
    private Reply gameUpdate(Map<String, String> f) throws JSONException {
        String source = value(f, "packageName") + "android" + value(f, "gameId") + value(f, "timeStamp")
                + value(f, "packageVersion") + SECRET;
        if (!MD5Util.getMd5(source).equals(value(f, "sign"))) {
            return fail("sign error");
        }
        return ok(new JSONObject().put("UPDATE", update ? 1 : 0).put("DOWNLOAD_URL", update ? downloadUrl : ""));
    }

    // ---------------------------------------------------------------- social server

    private Reply social(String path, Map<String, String> f) throws JSONException {
        if (!signed(f)) {
            return fail("sign error");
        }
        String user = value(f, "userId").isEmpty() ? value(f, "fbId") : value(f, "userId");
        Social social = socials.computeIfAbsent(user, k -> new Social());
        JSONObject data = new JSONObject();
        switch (path) {
            case "common/time":
                data.put("timestamp", System.currentTimeMillis());
                break;
            case "social/basic":
                data.put("userId", user);
                data.put("liked", social.liked ? 1 : 0);
                data.put("invitedCount", social.invitees.size());
                data.put("sharedCount", social.shares.size());
                break;
            case "social/share_content":
                data.put("FACEBOOK", shareContent(f, "FACEBOOK"));
                data.put("LINE", shareContent(f, "LINE"));
                break;
            case "social/like":
                social.liked = true;
                data.put("liked", 1);
                break;
            case "social/invite":
                for (String id : split(value(f, "invitees"))) {
                    if (!social.invitees.contains(id)) {
                        social.invitees.add(id);
                    }
                }
                data.put("invitedCount", social.invitees.size());
                break;
            case "social/reward_list":
                data.put("reward_list", rewardList(social));
                break;
            case "social/reward": {
                String rewardType = value(f, "rewardType");
                JSONObject record = new JSONObject();
                record.put("rewardId", value(f, "rewardId").isEmpty() ? rewardType : value(f, "rewardId"));
                record.put("rewardType", rewardType);
                record.put("time", System.currentTimeMillis());
                social.records.put(record);
                data.put("rewardType", rewardType);
                break;
            }
            case "social/reward_record":
                data.put("record_list", social.records);
                break;
            case "social/share":
                social.shares.add(value(f, "postId"));
                data.put("shareType", value(f, "shareType"));
                break;
            case "social/getfriendlist": {
                JSONArray friends = new JSONArray();
                for (String id : split(value(f, "friendList"))) {
                    friends.put(new JSONObject().put("fbId", id).put("invited", social.invitees.contains(id) ? 1 : 0)
                            .put("gift", social.giftsSent.contains(id) ? 1 : 0));
                }
                data.put("friend_list", friends);
                break;
            }
            case "social/initstatus":
                data.put("like", social.liked ? 0 : 1);
                data.put("reward", rewardList(social).length() > social.records.length() ? 1 : 0);
                break;
            case "social/receivegift":
                data.put("received", split(value(f, "list")).size());
                break;
            case "social/sendgift": {
                JSONArray sent = new JSONArray();
                for (String id : split(value(f, "list"))) {
                    social.giftsSent.add(id);
                    sent.put(id);
                }
                data.put("list", sent);
                break;
            }
            default:
                return new Reply(404, "not found: /fb/" + path);
        }
        return ok(data);
    }

    private static JSONObject shareContent(Map<String, String> f, String platform) throws JSONException {
        JSONObject content = new JSONObject();
        content.put("platform", platform);
        content.put("title", "Idle Gods");
        content.put("content", "Join me in Idle Gods!");
        content.put("url", BASE_URL + "share?gameId=" + value(f, "gameId") + "&platform=" + platform);
        return content;
    }

    /** One reward for liking, one for sharing and one per three invited friends. */
    private static JSONArray rewardList(Social social) throws JSONException {
        JSONArray list = new JSONArray();
        list.put(reward("like", "like", social.liked));
        list.put(reward("share", "share", !social.shares.isEmpty()));
        for (int i = 1; i <= social.invitees.size() / 3; i++) {
            list.put(reward("invite" + i, "invite", true));
        }
        return list;
    }

    private static JSONObject reward(String id, String type, boolean reached) throws JSONException {
        return new JSONObject().put("rewardId", id).put("rewardType", type).put("status", reached ? 1 : 0);
    }

    private static List<String> split(String list) {
        List<String> result = new ArrayList<>();
        for (String item : list.split(",")) {
            if (!item.trim().isEmpty()) {
                result.add(item.trim());
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- helpers

    /** A nine-digit user id derived from the seed; another seed that hashes to the same id gets the next free one. */
    private String newUserId(String seed) {
        long id = Long.parseLong(MD5Util.getMd5(seed).substring(0, 12), 16) % 900000000L + 100000000L;
        while (accounts.containsKey(String.valueOf(id))) {
            id = id >= 999999999L ? 100000000L : id + 1;
        }
        return String.valueOf(id);
    }

    private static String value(Map<String, String> f, String key) {
        String value = f.get(key);
        return value == null ? "" : value;
    }

    private static Reply ok(JSONObject data) throws JSONException {
        return new Reply(200, new JSONObject().put("result", 1).put("msg", "success").put("data", data).toString());
    }

    private static Reply fail(String msg) throws JSONException {
        return new Reply(200, new JSONObject().put("result", 0).put("msg", msg).put("data", new JSONObject()).toString());
    }
}
