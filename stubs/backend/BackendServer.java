/*
 * Stand-in for the app's REST backend (not available here): a small working server on the JDK's
 * com.sun.net.httpserver with all state in memory. It answers the /v1/ endpoints the app calls
 * (see JOBS.md §5) with the flat envelope {result:"0000"|code, reason, ...payload}.
 * Run alone: java -cp <classes>:gson.jar backend.BackendServer [port]
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests arrive on a pool of four daemon threads. handle takes the text after the first "v1/" as
 * the route, and dispatch maps it to one handler while holding the server's lock; paths under
 * /files/ instead return bytes that storeFile kept from uploads or base64 profile fields. Handlers
 * that need a signed-in caller go through auth, which maps the authorization token to a user id
 * (HTTP 403 otherwise) and refreshes lastSeen. Point movements go through pay and record, so the
 * transaction list feeds the histories, rankings and live-show totals. An ApiError becomes the
 * envelope with its code and HTTP status, and any other runtime exception becomes result 9999. The
 * public methods let tests seed users, points and promotions and read back messages, calls, queued
 * pushes and reports without HTTP.
 */
public final class BackendServer {

    /** A non-"0000" answer. HTTP 200 unless http says otherwise (403 for an unknown token). */
    static final class ApiError extends RuntimeException {
        final String code;
        final int http;
        final JsonObject extra;
        ApiError(String code, String reason) {
            this(code, reason, 200, null);
        }
        ApiError(String code, String reason, int http, JsonObject extra) {
            super(reason);
            this.code = code;
            this.http = http;
            this.extra = extra;
        }
    }

    /** What a login hands back: the user's id and the token the app sends as "authorization". */
    public static final class Login {
        public final String userId;
        public final String token;
        public final boolean newUser;
        Login(String userId, String token, boolean newUser) {
            this.userId = userId;
            this.token = token;
            this.newUser = newUser;
        }
    }

    static final String NO_PRIZE_ID = "201904010010007";
    static final String[] POOL_PRIZE_IDS = {"201904010010008", "201904010010009", "201904010010010"};
    private static final long MINUTE = 60000L;
    private static final long DAY = 24 * 60 * MINUTE;
    private static final Set<String> READ_ONLY = new HashSet<String>(Arrays.asList(
            "user_id", "account", "points", "received_points", "sent_points", "gift_count", "sent_gift_count",
            "account_status", "admin_level", "is_vip", "is_customer", "created_at", "fans_count", "liking_count",
            "is_on_air", "guardian_info", "profile_picture", "profile_picture_thumbnail", "intro_voice",
            "id_card_picture", "id_card_picture_second", "profile_picture_rejected", "nickname_rejected",
            "bought_amount_ntd", "unread_message_count", "sayhi_visibility"));
    private static final Set<String> FILE_FIELDS = new HashSet<String>(Arrays.asList(
            "profile_picture", "profile_picture_thumbnail", "intro_voice", "id_card_picture", "id_card_picture_second"));
    private static final List<String> PRIVATE = Arrays.asList("account", "points", "bank_account_bank_name",
            "bank_account_beneficiary_name", "bank_account_branch_name", "bank_account_number", "id_card_picture",
            "id_card_picture_second", "id_number", "email", "address", "company_code", "fcm_token", "deactivate_reason");

    private final HttpServer http;
    private final ExecutorService executor;
    private final Random random = new SecureRandom();
    private final JsonObject config = defaultConfig();
    private long seq = 100000;

    private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    private final Map<String, String> userByPhone = new HashMap<String, String>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, String> lastSmsCodes = new HashMap<String, String>();
    private final Map<String, Long> lastSeen = new HashMap<String, Long>();
    private final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();
    private final Map<String, Long> likeTimes = new HashMap<String, Long>();
    private final Map<String, Set<String>> blocks = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> greeted = new HashMap<String, Set<String>>();
    private final Map<String, JsonObject> contents = new LinkedHashMap<String, JsonObject>();
    private final Map<String, Set<String>> contentLikes = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> unlocked = new HashMap<String, Set<String>>();
    private final List<JsonObject> messages = new ArrayList<JsonObject>();
    private final Map<String, Long> roomRead = new HashMap<String, Long>();
    private final Map<String, Long> roomCleared = new HashMap<String, Long>();
    private final Map<String, JsonObject> calls = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> sdp = new HashMap<String, JsonObject>();
    private final List<JsonObject> transactions = new ArrayList<JsonObject>();
    private final JsonArray gifts = defaultGifts(false);
    private final JsonArray liveGifts = defaultGifts(true);
    private final JsonArray products = defaultProducts();
    private final JsonArray promotions = new JsonArray();
    private final Map<String, Integer> lotteryUsed = new HashMap<String, Integer>();
    private final Map<String, JsonObject> liveShows = new HashMap<String, JsonObject>();
    private final List<JsonObject> liveHistory = new ArrayList<JsonObject>();
    private final Map<String, JsonObject> guards = new HashMap<String, JsonObject>();
    private final Map<String, List<JsonObject>> pastGuards = new HashMap<String, List<JsonObject>>();
    private final Map<String, JsonObject> invoices = new HashMap<String, JsonObject>();
    private final Map<String, JsonObject> beauty = new HashMap<String, JsonObject>();
    private final List<JsonObject> reports = new ArrayList<JsonObject>();
    private final List<JsonObject> purchaseChecks = new ArrayList<JsonObject>();
    private final List<JsonObject> trackings = new ArrayList<JsonObject>();
    private final Map<String, String> dailyGameDay = new HashMap<String, String>();
    private final Map<String, List<JsonObject>> pushes = new HashMap<String, List<JsonObject>>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private int jackpot = 1000;
    private String lastWinner = "";

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, task -> {
            Thread t = new Thread(task, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    // ---------------------------------------------------------------- public API for tests / start scripts

    /** Starts the server on 127.0.0.1; port 0 picks any free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not bind port " + port, e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + server.baseUrl()
                + " (run the app with -Dwhistalk.api.url=" + server.baseUrl() + ")");
        Thread.currentThread().join();
    }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The code the FirebaseAuth stand-in hands the app as its ID token for a signed-in phone. */
    public static String firebaseIdTokenFor(String phoneNumber) { return "fb:" + phoneNumber; }

    /** The last SMS code made for this phone by account/phoneAuth (null if none). */
    public synchronized String lastSmsCode(String phoneNumber) { return lastSmsCodes.get(phoneNumber); }

    /** The stored user object (live: changes apply), or null. */
    public synchronized JsonObject user(String userId) { return users.get(userId); }
    public synchronized String userIdByPhone(String phoneNumber) { return userByPhone.get(phoneNumber); }

    /** The live system config served by system_config/getSystemConfig; change it to change answers. */
    public JsonObject config() { return config; }

    /** Registers (or logs in) a user through the same rules as phoneAuth + phoneLogin + updateUserInfo. */
    public synchronized Login createUser(String phoneNumber, String gender, String nickname) {
        sendSmsCode(phoneNumber);
        JsonObject auth = login(phoneNumber, smsCodes.get(phoneNumber));
        String id = auth.getAsJsonObject("user_info").get("user_id").getAsString();
        JsonObject fields = obj("gender", gender, "nickname", nickname, "age", 20);
        updateUser(id, fields);
        return new Login(id, auth.get("jwt").getAsString(), auth.get("is_new_user").getAsInt() == 1);
    }

    /** Adds system points (a recorded "system_bonus" transaction), e.g. what a verified purchase would give. */
    public synchronized int grantPoints(String userId, int amount, String reason) {
        record(null, userId, amount, reason == null ? "system_bonus" : reason, null, null, null);
        add(need(userId), "points", amount);
        return intOf(users.get(userId), "points");
    }

    /** Adds a promotion {id,name,type,url,image_url,parameters[],promote_type,lottery_times,prizes[]}. */
    public synchronized void addPromotion(JsonObject promotion) {
        promotions.add(promotion);
    }

    /** Ends the promotion with this id (no longer served). */
    public synchronized void removePromotion(String id) {
        for (int i = promotions.size() - 1; i >= 0; i--) {
            if (id.equals(str(promotions.get(i).getAsJsonObject(), "id"))) promotions.remove(i);
        }
    }

    public JsonArray products() { return products; }
    public synchronized List<JsonObject> transactions() { return new ArrayList<JsonObject>(transactions); }

    public synchronized List<JsonObject> messages(String roomId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject m : messages) {
            if (roomId == null || roomId.equals(str(m, "room_id"))) out.add(m);
        }
        return out;
    }

    public synchronized JsonObject call(String callId) { return calls.get(callId); }

    /** Stores the call of a match pairing (MatchPairing) as startCall stores a 1:1 call: the man calls and pays, at the default rate. */
    public synchronized JsonObject startPairCall(String man, String woman) {
        JsonObject c = obj("call_id", newId("call"), "caller_user_id", man, "callee_user_id", woman, "call_type", "pair",
                "call_status", "answered", "payer_user_id", man,
                "points_per_minute", intOf(config, "default_call_points_per_minute"), "timestamp", now());
        calls.put(str(c, "call_id"), c);
        return c.deepCopy();
    }

    /** The user as a match partner sees it, with the points the partner's app times the call by. */
    public synchronized JsonObject partnerInfo(String id, String partner) {
        JsonObject u = userInfo(id, partner);
        u.add("points", need(id).get("points"));
        return u;
    }

    public synchronized JsonObject content(String contentId) { return contents.get(contentId); }
    /** The stored live show of this host (audience, banned, mutes, title), or null when not live. */
    public synchronized JsonObject liveShow(String anchorId) { return liveShows.get(anchorId); }

    /** The FCM data payloads (push_key + fields) the server would have sent to this user, oldest first. */
    public synchronized List<JsonObject> pushesFor(String userId) {
        List<JsonObject> list = pushes.get(userId);
        return list == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(list);
    }

    public synchronized List<JsonObject> reports() { return new ArrayList<JsonObject>(reports); }
    public synchronized List<JsonObject> trackings() { return new ArrayList<JsonObject>(trackings); }
    public synchronized JsonObject beautyOf(String userId) { return beauty.get(userId); }

    /** The purchases sent to verifyGooglePurchasePoint (user_id, product_id, order_id), all refused. */
    public synchronized List<JsonObject> purchaseChecks() { return new ArrayList<JsonObject>(purchaseChecks); }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").trim();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring(7));
                return;
            }
            int v1 = path.indexOf("v1/");
            String route = v1 < 0 ? "" : path.substring(v1 + 3).trim();
            while (route.endsWith("/")) route = route.substring(0, route.length() - 1);
            JsonObject out;
            int status = 200;
            try {
                ApiRequest r = new ApiRequest(ex, route);
                synchronized (this) {
                    out = dispatch(r);
                }
            } catch (ApiError e) {
                out = e.extra != null ? e.extra : new JsonObject();
                out.addProperty("result", e.code);
                out.addProperty("reason", e.getMessage());
                status = e.http;
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = new JsonObject();
                out.addProperty("result", "9999");
                out.addProperty("reason", String.valueOf(e));
            }
            send(ex, status, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data;
        synchronized (this) {
            data = files.get(name);
        }
        if (data == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, mimeOf(name, null), data);
    }

    private JsonObject dispatch(ApiRequest r) {
        String route = r.route;
        String module = route.contains("/") ? route.substring(0, route.indexOf('/')) : route;
        String action = route.substring(module.length()).replace("/", "");
        if (route.startsWith("board/")) return board(r, action);
        if (route.startsWith("ranking/") && !"getSingleLiveStream".equals(action)) return ranking(r, action);
        switch (route) {
            case "account/phoneAuth": return phoneAuth(r);
            case "account/phoneLogin": return login(trim(r.str("phone_number")), r.str("auth_code"));
            case "account/firebaseAuthenticationLogin": return firebaseLogin(r);
            case "account/logout": return logout(r);
            case "account/deactivatedAccount": return deactivate(r);
            case "system_config/getSystemConfig": return systemConfig();
            case "system_tracking/addActiveUserTracking": return track(r, "active_user");
            case "system_tracking/addShareDeepLinkTracking": return track(r, "share_deep_link");
            case "user/getUserInfo": return getUserInfo(r);
            case "user/updateUserInfo": return updateUserInfo(r);
            case "user/getUserNotificationTopics": return topics(r);
            case "user/searchUser": return searchUser(r);
            case "user/reportUser": return reportUser(r);
            case "user/reviewUser": return reviewUser(r);
            case "user/InvoiceInfo": return invoice(r);
            case "user/getBeautyConfigInfo": return beauty(r, false);
            case "user/updateBeautyConfigInfo": return beauty(r, true);
            case "chat/SayHi": return sayHi(r);
            case "chat/getChatRooms": return chatRooms(r);
            case "chat/getMessages": return getMessages(r);
            case "chat/readMessages": return readMessages(r);
            case "chat/addMessage": return addMessage(r);
            case "chat/addMassMessage": return addMassMessage(r);
            case "chat/deleteChatRoom": return deleteChatRoom(r);
            case "promote/getPromotes": return getPromotes(r);
            case "promote/getLotteryTimes": return lotteryTimes(r);
            case "promote/randomLotteryPrizes": return lotteryDraw(r);
            case "content/getTrackContents":
            case "content/getNewContents":
            case "content/getHotContents": return contentFeed(r, action);
            case "content/getContents": return getContents(r);
            case "content/likeContent": return likeContent(r);
            case "content/wholikes": return whoLikes(r);
            case "content/deleteContents": return deleteContents(r);
            case "content/updateContentInfo": return updateContentInfo(r);
            case "content/addLockMultipartContent": return addContent(r);
            case "call/startCall": return startCall(r);
            case "call/answerCall":
            case "call/cancelCall":
            case "call/rejectCall":
            case "call/callConnected":
            case "call/endCall": return callAction(r, action);
            case "call/updateSdpAndIceCandidates": return updateSdp(r);
            case "call/getSdpAndIceCandidates": return getSdp(r);
            case "call/getCallHistory": return callHistory(r);
            case "relation/updateRelation": return updateRelation(r);
            case "relation/getRelation": return getRelation(r);
            case "relation/guardians": return guardians(r);
            case "relation/getFans":
            case "relation/getLikings":
            case "relation/getBlockedUsers": return relationList(r, action);
            case "point_transaction/getPointTransactions": return pointTransactions(r);
            case "point_transaction/sendGift": return sendGift(r, false);
            case "point_transaction/sendLiveShowGift": return sendGift(r, true);
            case "point_transaction/biddingAngel": return biddingAngel(r);
            case "point_transaction/getLiveShowTransactions": return liveShowTransactions(r);
            case "point_transaction/sendCallPoints": return settleCall(r, true);
            case "point_transaction/redeemCallPoints": return settleCall(r, false);
            case "point_transaction/unLockMessage": return unlockMessage(r);
            case "point_transaction/unLockContent": return unlockContent(r);
            case "gift/getGifts": return giftList(r, gifts);
            case "gift/getLiveShowGifts": return giftList(r, liveGifts);
            case "live_stream/startLiveShow": return startLive(r);
            case "live_stream/endLiveShow": return endLive(r);
            case "live_stream/watchLiveShow": return watchLive(r);
            case "live_stream/leaveLiveShow": return leaveLive(r);
            case "live_stream/banSendMessage": return banLive(r, false);
            case "live_stream/banEnterChannel": return banLive(r, true);
            case "ranking/getSingleLiveStream": return liveRanking(r);
            case "game/guessGameInfo": return guessInfo(r);
            case "game/guessGameDrawPrize": return guessDraw(r);
            case "game/dailyGameDrawDiamond": return dailyDraw(r);
            case "purchase/getPurchaseProducts": return purchaseProducts(r);
            case "purchase/verifyGooglePurchasePoint": return verifyPurchase(r);
            default: throw new ApiError("404", "unknown endpoint v1/" + route, 404, null);
        }
    }

    // ---------------------------------------------------------------- small helpers

    /** A JSON object from key/value pairs (String, Number, Boolean or JsonElement values; null values left out). */
    private static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    private static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }

    /** The success envelope with the given payload pairs beside result and reason. */
    private static JsonObject ok(Object... kv) {
        return put(obj("result", "0000", "reason", ""), kv);
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int intOf(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || !e.isJsonPrimitive()) return 0;
        try {
            return (int) Double.parseDouble(e.getAsString());
        } catch (NumberFormatException x) {
            return 0;
        }
    }

    private static long longOf(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || !e.isJsonPrimitive() ? 0 : e.getAsLong();
    }

    private static void add(JsonObject o, String k, int delta) {
        o.addProperty(k, intOf(o, k) + delta);
    }

    private static String trim(String s) { return s == null ? null : s.trim(); }
    private static boolean empty(String s) { return s == null || s.trim().isEmpty(); }
    private static long now() { return System.currentTimeMillis(); }
    private static String today() { return new SimpleDateFormat("yyyyMMdd").format(new Date()); }
    private String newId(String prefix) { return prefix + (++seq); }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static Set<String> set(Map<String, Set<String>> map, String key) {
        Set<String> s = map.get(key);
        if (s == null) {
            s = new LinkedHashSet<String>();
            map.put(key, s);
        }
        return s;
    }

    private JsonObject need(String userId) {
        JsonObject u = userId == null ? null : users.get(userId);
        if (u == null) throw new ApiError("1005", "找不到此使用者");
        return u;
    }

    private static String required(ApiRequest r, String name) {
        String v = r.str(name);
        if (empty(v)) throw new ApiError("1000", "缺少參數: " + name);
        return v.trim();
    }

    private static void checkStatus(JsonObject u) {
        String s = str(u, "account_status");
        if ("deactivated".equals(s)) throw new ApiError("1019", "此帳號已刪除");
        if (!"active".equals(s)) throw new ApiError("1001", "此帳號已被停權");
    }

    /** The caller's user id from the "authorization" token; HTTP 403 when the token is missing or unknown. */
    private String auth(ApiRequest r) {
        String id = r.token == null ? null : tokens.get(r.token);
        if (id == null || !users.containsKey(id)) throw new ApiError("403", "登入已失效，請重新登入", 403, null);
        checkStatus(users.get(id));
        lastSeen.put(id, now());
        return id;
    }

    private boolean blockedEither(String a, String b) {
        return set(blocks, a).contains(b) || set(blocks, b).contains(a);
    }

    private boolean online(String id) {
        Long seen = lastSeen.get(id);
        return liveShows.containsKey(id) || (seen != null && now() - seen < 10 * MINUTE);
    }

    private static boolean male(JsonObject u) { return "male".equals(str(u, "gender")); }

    private String nick(String id) {
        return id == null || !users.containsKey(id) ? "" : str(users.get(id), "nickname");
    }

    private String thumb(String id) {
        return id == null || !users.containsKey(id) ? "" : str(users.get(id), "profile_picture_thumbnail");
    }

    private String storeFile(byte[] data, String ext) {
        String name = newId("f") + ext;
        files.put(name, data);
        return baseUrl() + "files/" + name;
    }

    private static String extOf(String fileName, String type) {
        String n = fileName == null ? "" : fileName.toLowerCase();
        int dot = n.lastIndexOf('.');
        if (dot >= 0 && n.length() - dot <= 5) return n.substring(dot);
        String t = type == null ? "" : type.toLowerCase();
        return t.startsWith("video") ? ".mp4" : t.startsWith("audio") ? ".aac" : ".jpg";
    }

    private static String mimeOf(String fileName, String partType) {
        String n = fileName == null ? "" : fileName.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".aac") || n.endsWith(".m4a") || n.endsWith(".3gp")) return "audio/aac";
        return empty(partType) ? "application/octet-stream" : partType;
    }

    private JsonObject page(String key, List<? extends JsonElement> all, ApiRequest r) {
        int count = r.num("count", 20);
        count = count <= 0 ? 20 : count;
        int p = Math.max(0, r.num("now_page", 0));
        int from = Math.min(all.size(), p * count);
        int to = Math.min(all.size(), from + count);
        JsonArray arr = new JsonArray();
        for (JsonElement e : all.subList(from, to)) arr.add(e);
        return ok(key, arr, "has_more", to < all.size() ? 1 : 0);
    }

    private void push(String to, String key, Object... kv) {
        JsonObject data = obj("push_key", key);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            data.addProperty((String) kv[i], v instanceof JsonElement ? v.toString() : String.valueOf(v));
        }
        List<JsonObject> list = pushes.get(to);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            pushes.put(to, list);
        }
        list.add(data);
    }

    // ---------------------------------------------------------------- points

    /** Records a movement of points; from or to null = the system. */
    private JsonObject record(String from, String to, int amount, String reason, String metaKey, JsonObject meta, String channel) {
        JsonObject t = obj("id", newId("t"));
        if (from != null) t.addProperty("from", from);
        if (to != null) t.addProperty("to", to);
        t.addProperty("amount", amount);
        t.addProperty("reason", reason);
        t.addProperty("timestamp", now());
        if (channel != null) t.addProperty("channel", channel);
        if (metaKey != null) {
            t.addProperty("meta_key", metaKey);
            t.add("meta", meta);
        }
        transactions.add(t);
        return t;
    }

    /** Moves points from one user to another (1002 when the payer has too few); to null = spent to the system. */
    private void pay(String from, String to, int amount, String reason, String metaKey, JsonObject meta, String channel) {
        if (amount < 0) throw new ApiError("1000", "點數錯誤");
        JsonObject payer = need(from);
        if (intOf(payer, "points") < amount) throw new ApiError("1002", "點數不足");
        add(payer, "points", -amount);
        add(payer, "sent_points", amount);
        if (to != null) {
            JsonObject receiver = need(to);
            add(receiver, "points", amount);
            add(receiver, "received_points", amount);
        }
        record(from, to, amount, reason, metaKey, meta, channel);
    }

    private JsonObject pointsReply(String me, Object... kv) {
        return put(ok("points", intOf(users.get(me), "points")), kv);
    }

    private JsonObject pairMeta(String prefixA, String a, String prefixB, String b) {
        JsonObject m = obj(prefixA + "_nickname", nick(a), prefixA + "_user_id", a, prefixB + "_nickname", nick(b),
                prefixB + "_user_id", b);
        return m;
    }

    // ---------------------------------------------------------------- account

    private void sendSmsCode(String phone) {
        if (empty(phone)) throw new ApiError("1000", "缺少參數: phone_number");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        lastSmsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
    }

    private JsonObject phoneAuth(ApiRequest r) {
        sendSmsCode(trim(r.str("phone_number")));
        return ok();
    }

    private JsonObject login(String phone, String code) {
        if (empty(phone)) throw new ApiError("1000", "缺少參數: phone_number");
        String expected = smsCodes.get(phone);
        if (expected == null || code == null || !expected.equals(code.trim())) throw new ApiError("1022", "驗證碼錯誤");
        smsCodes.remove(phone);
        return issueToken(phone);
    }

    private JsonObject firebaseLogin(ApiRequest r) {
        String code = r.str("code");
        if (code == null || !code.startsWith("fb:") || empty(code.substring(3))) throw new ApiError("1021", "Firebase 驗證失敗");
        return issueToken(code.substring(3).trim());
    }

    private JsonObject issueToken(String phone) {
        String id = userByPhone.get(phone);
        boolean isNew = id == null;
        if (isNew) id = createUserRecord(phone);
        else checkStatus(users.get(id));
        String token = "jwt." + randomHex(24);
        tokens.put(token, id);
        lastSeen.put(id, now());
        return ok("jwt", token, "is_new_user", isNew ? 1 : 0, "user_info", userInfo(id, id));
    }

    private String createUserRecord(String phone) {
        String id = newId("");
        JsonObject u = obj("user_id", id, "account", phone, "gender", "", "nickname", "", "age", 0,
                "profile_picture", "", "profile_picture_thumbnail", "", "points", 0);
        for (String k : new String[]{"received_points", "sent_points", "gift_count", "sent_gift_count", "is_vip",
                "is_private", "profile_picture_rejected", "nickname_rejected", "is_payout_apply", "payout_info_need_review",
                "payout_info_rejected", "payout_apply_rejected", "is_on_call"}) {
            u.addProperty(k, 0);
        }
        u.addProperty("is_live_stream", 1);
        u.addProperty("account_status", "active");
        u.addProperty("admin_level", "member");
        u.addProperty("company_code", "000");
        u.addProperty("is_customer", false);
        u.addProperty("message_points_per_time", firstTier("message_points_tiers"));
        u.addProperty("call_points_per_minute", intOf(config, "default_call_points_per_minute"));
        u.addProperty("call_video_points_per_minute", intOf(config, "default_videocall_points_per_minute"));
        u.addProperty("is_call_video", 1);
        u.addProperty("reject_calling_until", 0);
        u.addProperty("greeting", "");
        u.addProperty("intro", "");
        u.addProperty("intro_voice", "");
        u.addProperty("mass_message_visibility", "visible");
        u.add("interest_tags", new JsonArray());
        u.addProperty("created_at", now());
        users.put(id, u);
        userByPhone.put(phone, id);
        int free = intOf(config, "register_free_points");
        if (free > 0) {
            add(u, "points", free);
            record(null, id, free, "register_free_points", null, null, null);
        }
        return id;
    }

    private int firstTier(String key) {
        JsonArray a = config.getAsJsonArray(key);
        return a == null || a.size() == 0 ? 0 : a.get(0).getAsInt();
    }

    private JsonObject logout(ApiRequest r) {
        auth(r);
        tokens.remove(r.token);
        return ok();
    }

    private JsonObject deactivate(ApiRequest r) {
        String me = auth(r);
        JsonObject u = users.get(me);
        u.addProperty("account_status", "deactivated");
        u.addProperty("deactivate_reason", r.str("reason", ""));
        tokens.values().removeAll(Collections.singleton(me));
        liveShows.remove(me);
        return ok();
    }

    private JsonObject systemConfig() { return ok("system_config", config.deepCopy()); }

    private JsonObject track(ApiRequest r, String kind) {
        String me = auth(r);
        JsonObject t = obj("kind", kind, "user_id", me, "day", today(), "timestamp", now());
        if (r.str("linker_user_id") != null) t.addProperty("linker_user_id", r.str("linker_user_id"));
        trackings.add(t);
        return ok();
    }

    // ---------------------------------------------------------------- users

    /** The user as the viewer may see it, with counts computed from stored state. */
    private JsonObject userInfo(String id, String viewer) {
        JsonObject u = need(id).deepCopy();
        u.addProperty("fans_count", fans(id).size());
        u.addProperty("liking_count", set(likes, id).size());
        JsonObject g = activeGuard(id);
        if (g != null) u.add("guardian_info", g.deepCopy());
        u.addProperty("is_on_air", liveShows.containsKey(id) ? 1 : 0);
        u.addProperty("game_diamond_status",
                intOf(config, "game_diamond_status") == 1 && !today().equals(dailyGameDay.get(id)) ? 1 : 0);
        u.addProperty("sayhi_visibility", sayHiVisibility(viewer, id));
        // mass messages: women only, once a day
        u.addProperty("mass_message_visibility", !"female".equals(str(u, "gender")) ? "hidden"
                : today().equals(new SimpleDateFormat("yyyyMMdd").format(new Date(longOf(u, "mass_message_last_time"))))
                ? "visible" : "highlight");
        if (id.equals(viewer)) {
            u.addProperty("unread_message_count", unreadTotal(id));
        } else {
            for (String k : PRIVATE) u.remove(k);
        }
        return u;
    }

    private String sayHiVisibility(String viewer, String target) {
        if (viewer == null || viewer.equals(target) || !users.containsKey(viewer)) return "hidden";
        String a = str(users.get(viewer), "gender");
        String b = str(users.get(target), "gender");
        if (empty(a) || empty(b) || a.equals(b)) return "hidden";
        return set(greeted, viewer).contains(target) ? "visible" : "highlight";
    }

    private List<String> fans(String id) {
        List<String> out = new ArrayList<String>();
        for (Map.Entry<String, Set<String>> e : likes.entrySet()) {
            if (e.getValue().contains(id)) out.add(e.getKey());
        }
        return out;
    }

    private JsonObject getUserInfo(ApiRequest r) {
        String me = auth(r);
        String id = empty(r.str("user_id")) ? me : r.str("user_id").trim();
        return ok("user_info", userInfo(id, me));
    }

    private JsonObject updateUserInfo(ApiRequest r) {
        String me = auth(r);
        JsonObject fields = r.json != null ? r.json : new JsonObject();
        for (Map.Entry<String, String> e : r.form.entrySet()) fields.addProperty(e.getKey(), e.getValue());
        updateUser(me, fields);
        return ok("user_info", userInfo(me, me));
    }

    /** Merges fields into the stored user; "<field>_data" base64 values become files served from /files/. */
    private void updateUser(String id, JsonObject fields) {
        JsonObject u = need(id);
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            String k = e.getKey();
            JsonElement v = e.getValue();
            if (k.endsWith("_data") && FILE_FIELDS.contains(k.substring(0, k.length() - 5))) {
                String target = k.substring(0, k.length() - 5);
                if (v == null || v.isJsonNull() || empty(v.getAsString())) continue;
                String b64 = v.getAsString();
                if (b64.startsWith("data:") && b64.contains(",")) b64 = b64.substring(b64.indexOf(',') + 1);
                byte[] data;
                try {
                    data = Base64.getMimeDecoder().decode(b64);
                } catch (IllegalArgumentException x) {
                    throw new ApiError("1000", "檔案格式錯誤: " + k);
                }
                u.addProperty(target, storeFile(data, "intro_voice".equals(target) ? ".aac" : ".jpg"));
                if (target.startsWith("profile_picture")) u.addProperty("profile_picture_rejected", 0);
            } else if ("reject_calling_until".equals(k) && v.getAsLong() > 0) {
                u.addProperty(k, now() / 1000 + v.getAsLong()); // the app sends how long (s) to refuse calls
            } else if (!READ_ONLY.contains(k)) {
                u.add(k, v == null ? null : v.deepCopy());
                if ("nickname".equals(k)) u.addProperty("nickname_rejected", 0);
            }
        }
    }

    private JsonObject topics(ApiRequest r) {
        String me = auth(r);
        JsonArray topics = new JsonArray();
        for (String liked : set(likes, me)) topics.add(liked + "_fansclub");
        return ok("topics", topics);
    }

    private boolean listable(String me, String id) {
        JsonObject u = users.get(id);
        return !id.equals(me) && "active".equals(str(u, "account_status")) && !empty(str(u, "nickname"))
                && !blockedEither(me, id);
    }

    private JsonObject searchUser(ApiRequest r) {
        String me = auth(r);
        String kw = r.str("keyword", "").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (String id : users.keySet()) {
            if (kw.isEmpty() || !listable(me, id)) continue;
            if (id.equals(kw) || str(users.get(id), "nickname").toLowerCase().contains(kw)) {
                JsonObject item = obj("user_info", userInfo(id, me), "is_like", set(likes, me).contains(id) ? 1 : 0);
                found.add(item);
            }
        }
        return page("user_infos", found, r);
    }

    private JsonObject reportUser(ApiRequest r) {
        String me = auth(r);
        String target = required(r, "reported_user_id");
        need(target);
        JsonObject rep = obj("reporter_user_id", me, "reported_user_id", target,
                "report_reason", r.str("report_reason", ""), "timestamp", now());
        reports.add(rep);
        return ok();
    }

    private JsonObject reviewUser(ApiRequest r) {
        String me = auth(r);
        String level = str(users.get(me), "admin_level");
        if (!"admin".equals(level) && !"pm".equals(level) && !"broker".equals(level)) throw new ApiError("1004", "沒有權限");
        JsonObject u = need(required(r, "user_id"));
        if (r.str("account_suspended") != null) {
            u.addProperty("account_status", r.num("account_suspended", 0) == 1 ? "suspended" : "active");
        }
        if (r.str("profile_picture_rejected") != null) {
            boolean rejected = r.num("profile_picture_rejected", 0) == 1;
            u.addProperty("profile_picture_rejected", rejected ? 1 : 0);
            u.addProperty("profile_picture_reject_reason", rejected ? "照片未通過審核" : "");
        }
        return ok();
    }

    private JsonObject invoice(ApiRequest r) {
        String me = auth(r);
        JsonObject inv = invoices.get(me);
        if ("POST".equals(r.method)) {
            inv = new JsonObject();
            for (String k : new String[]{"title", "address", "postal_code", "vat_number", "company", "email"}) {
                inv.addProperty(k, r.str(k, ""));
            }
            invoices.put(me, inv);
        }
        return ok("invoice_info", inv == null ? new JsonObject() : inv.deepCopy());
    }

    private JsonObject beauty(ApiRequest r, boolean update) {
        String me = auth(r);
        if (update) {
            JsonElement cfg = r.element("beauty_config_info");
            if (cfg == null || !cfg.isJsonObject()) throw new ApiError("1000", "缺少參數: beauty_config_info");
            beauty.put(me, cfg.getAsJsonObject().deepCopy());
        }
        JsonObject cfg = beauty.get(me);
        if (cfg == null) {
            cfg = new JsonObject();
            for (String k : new String[]{"beauty_face_whitening", "beauty_skin_retouch", "facelift_eye_trans",
                    "facelift_face_whittle", "facelift_shrink_nose"}) {
                cfg.addProperty(k, 0.5);
            }
        }
        return ok("beauty_config_info", cfg.deepCopy());
    }

    // ---------------------------------------------------------------- board

    private JsonObject board(ApiRequest r, final String sort) {
        final String me = auth(r);
        if (!Arrays.asList("getTrackFeed", "getNewFeed", "getBestFeed", "getOnlineFeed", "getLiveShowFeed").contains(sort)) {
            throw new ApiError("404", "unknown endpoint v1/board/" + sort, 404, null);
        }
        String myGender = str(users.get(me), "gender");
        List<String> ids = new ArrayList<String>();
        if ("getLiveShowFeed".equals(sort)) {
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (JsonObject show : liveShows.values()) {
                String anchor = str(show, "anchor");
                if (blockedEither(me, anchor)) continue;
                JsonObject item = obj("user_id", anchor, "nickname", nick(anchor),
                        "profile_picture_thumbnail", thumb(anchor),
                        "viewer_count", show.getAsJsonArray("audience").size(),
                        "viewer_weighted_index", weightedIndex(show), "live_stream_title", str(show, "title"));
                items.add(item);
            }
            return page("data_infos", items, r);
        }
        for (String id : users.keySet()) {
            if (!listable(me, id)) continue;
            JsonObject u = users.get(id);
            String g = str(u, "gender");
            switch (sort) {
                case "getTrackFeed":
                    if (set(likes, me).contains(id)) ids.add(id);
                    break;
                case "getBestFeed":
                    if ("female".equals(g) && intOf(u, "is_private") != 1) ids.add(id);
                    break;
                case "getNewFeed":
                case "getOnlineFeed":
                    boolean other = empty(myGender) || !myGender.equals(g);
                    if (other && !empty(g) && intOf(u, "is_private") != 1 && ("getNewFeed".equals(sort) || online(id))) {
                        ids.add(id);
                    }
                    break;
                default:
                    throw new ApiError("404", "unknown endpoint v1/board/" + sort, 404, null);
            }
        }
        Collections.sort(ids, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                switch (sort) {
                    case "getTrackFeed": return Long.compare(likeTime(me, b), likeTime(me, a));
                    case "getBestFeed": return intOf(users.get(b), "received_points") - intOf(users.get(a), "received_points");
                    case "getOnlineFeed": return Long.compare(seen(b), seen(a));
                    default: return Long.compare(longOf(users.get(b), "created_at"), longOf(users.get(a), "created_at"));
                }
            }
        });
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (String id : ids) out.add(userInfo(id, me));
        return page("user_infos", out, r);
    }

    private long likeTime(String a, String b) {
        Long t = likeTimes.get(a + ">" + b);
        return t == null ? 0 : t;
    }

    private long seen(String id) {
        Long t = lastSeen.get(id);
        return t == null ? 0 : t;
    }

    private JsonObject sayHi(ApiRequest r) {
        String me = auth(r);
        String to = required(r, "receiver_user_id");
        need(to);
        if (!"highlight".equals(sayHiVisibility(me, to))) throw new ApiError("1006", "無法打招呼");
        set(greeted, me).add(to);
        String greeting = str(users.get(me), "greeting");
        JsonObject m = newMessage(pairRoom(me, to), me, to, "text", empty(greeting) ? "Hi~" : greeting);
        deliver(m);
        JsonObject info = obj("user_id", to, "sayhi_visibility", sayHiVisibility(me, to));
        return ok("user_info", info);
    }

    // ---------------------------------------------------------------- promotions

    /** Public, like the system config: the same promotions for every caller, signed in or not. */
    private JsonObject getPromotes(ApiRequest r) {
        String type = r.str("promote_type");
        JsonArray out = new JsonArray();
        for (JsonElement e : promotions) {
            String pt = str(e.getAsJsonObject(), "promote_type");
            if (empty(type) ? !"popup".equals(pt) : type.equals(pt)) out.add(e.deepCopy());
        }
        return ok("data_infos", out);
    }

    private JsonObject promotion(String id) {
        for (JsonElement e : promotions) {
            if (id != null && id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        throw new ApiError("1007", "找不到此活動");
    }

    private int lotteryLeft(JsonObject promo, String me) {
        Integer used = lotteryUsed.get(str(promo, "id") + "|" + me);
        int total = promo.has("lottery_times") ? intOf(promo, "lottery_times") : 1;
        return Math.max(0, total - (used == null ? 0 : used));
    }

    private JsonObject lotteryTimes(ApiRequest r) {
        String me = auth(r);
        return ok("lottery_times", lotteryLeft(promotion(r.str("promote_id")), me));
    }

    private JsonObject lotteryDraw(ApiRequest r) {
        String me = auth(r);
        JsonObject promo = promotion(r.str("promote_id"));
        if (lotteryLeft(promo, me) <= 0) throw new ApiError("4001", "抽獎次數已用完");
        JsonArray prizes = promo.getAsJsonArray("prizes");
        if (prizes == null || prizes.size() == 0) throw new ApiError("4002", "此活動沒有獎品");
        String key = str(promo, "id") + "|" + me;
        lotteryUsed.put(key, (lotteryUsed.containsKey(key) ? lotteryUsed.get(key) : 0) + 1);
        JsonObject prize = prizes.get(random.nextInt(prizes.size())).getAsJsonObject();
        int pts = intOf(prize.getAsJsonObject("points_metadata"), "points");
        if (pts > 0) {
            add(users.get(me), "points", pts);
            record(null, me, pts, "lottery", null, null, null);
        }
        JsonObject out = ok("lottery_times", lotteryLeft(promo, me));
        JsonArray won = new JsonArray();
        won.add(prize.deepCopy());
        out.add("prizes", won);
        return out;
    }

    // ---------------------------------------------------------------- contents

    private JsonObject contentInfo(JsonObject c, String viewer) {
        JsonObject o = c.deepCopy();
        String id = str(c, "content_id");
        String owner = str(c, "user_id");
        Set<String> likers = set(contentLikes, id);
        o.addProperty("is_like", likers.contains(viewer) ? 1 : 0);
        o.addProperty("like_count", likers.size());
        boolean locked = intOf(c, "content_points") > 0 && !owner.equals(viewer) && !set(unlocked, viewer).contains(id);
        o.addProperty("is_lock", locked ? 1 : 0);
        o.addProperty("nickname", nick(owner));
        o.addProperty("profile_picture_thumbnail", thumb(owner));
        if (!likers.isEmpty()) {
            String last = new ArrayList<String>(likers).get(likers.size() - 1);
            JsonObject liked = obj("user_id", last, "nickname", nick(last));
            o.add("liked_user_info", liked);
        }
        return o;
    }

    private static boolean typeMatches(String filter, JsonObject c) {
        if (empty(filter)) return true;
        String f = filter.contains("/") ? filter.substring(0, filter.indexOf('/')) : filter;
        return str(c, "content_type").startsWith(f);
    }

    private JsonObject needContent(String id) {
        JsonObject c = id == null ? null : contents.get(id.trim());
        if (c == null) throw new ApiError("1008", "找不到此內容");
        return c;
    }

    private JsonObject contentFeed(ApiRequest r, final String sort) {
        String me = auth(r);
        String lock = r.str("lock_type", "all");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : contents.values()) {
            String owner = str(c, "user_id");
            if (owner.equals(me) || !listable(me, owner) || !typeMatches(r.str("content_type"), c)) continue;
            if ("getTrackContents".equals(sort) && !set(likes, me).contains(owner)) continue;
            int pts = intOf(c, "content_points");
            if (("lock".equals(lock) && pts == 0) || ("unlock".equals(lock) && pts > 0)) continue;
            list.add(c);
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                if ("getHotContents".equals(sort)) {
                    int d = set(contentLikes, str(b, "content_id")).size() - set(contentLikes, str(a, "content_id")).size();
                    if (d != 0) return d;
                }
                return Long.compare(longOf(b, "timestamp"), longOf(a, "timestamp"));
            }
        });
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : list) out.add(contentInfo(c, me));
        return page("content_infos", out, r);
    }

    private JsonObject getContents(ApiRequest r) {
        String me = auth(r);
        String owner = empty(r.str("user_id")) ? me : r.str("user_id").trim();
        need(owner);
        JsonArray arr = new JsonArray();
        List<JsonObject> list = new ArrayList<JsonObject>(contents.values());
        Collections.reverse(list);
        for (JsonObject c : list) {
            if (owner.equals(str(c, "user_id")) && typeMatches(r.str("content_type"), c)) arr.add(contentInfo(c, me));
        }
        return ok("content_infos", arr, "has_more", 0);
    }

    private JsonObject addContent(ApiRequest r) {
        String me = auth(r);
        ApiRequest.Upload file = r.files.get("file");
        if (file == null) throw new ApiError("1000", "缺少檔案: file");
        ApiRequest.Upload thumbFile = r.files.get("thumbnail_file");
        JsonObject c = obj("content_id", newId("c"), "user_id", me,
                "content_type", mimeOf(file.fileName, file.contentType),
                "content_url", storeFile(file.data, extOf(file.fileName, file.contentType)));
        c.addProperty("content_thumbnail_url", thumbFile == null ? str(c, "content_url")
                : storeFile(thumbFile.data, extOf(thumbFile.fileName, thumbFile.contentType)));
        c.addProperty("content_title", r.str("content_title", ""));
        c.addProperty("content_points", Math.max(0, r.num("content_points", 0)));
        if (r.str("seconds") != null) c.addProperty("seconds", r.num("seconds", 0));
        c.addProperty("use_type", r.str("use_type", "home_page"));
        c.addProperty("timestamp", now());
        contents.put(str(c, "content_id"), c);
        for (String fan : fans(me)) push(fan, "follow_content", "content_info", contentInfo(c, fan));
        return ok("content_info", contentInfo(c, me));
    }

    private JsonObject likeContent(ApiRequest r) {
        String me = auth(r);
        JsonObject c = needContent(r.str("content_id"));
        Set<String> likers = set(contentLikes, str(c, "content_id"));
        if (!likers.remove(me)) likers.add(me);
        return ok("data_info", contentInfo(c, me));
    }

    private JsonObject whoLikes(ApiRequest r) {
        String me = auth(r);
        JsonObject c = needContent(r.str("content_id"));
        List<String> likers = new ArrayList<String>(set(contentLikes, str(c, "content_id")));
        Collections.reverse(likers);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (String id : likers) {
            JsonObject info = obj("user_id", id, "nickname", nick(id), "profile_picture_thumbnail", thumb(id));
            JsonObject item = obj("is_like", set(likes, me).contains(id) ? 1 : 0, "user_info", info);
            out.add(item);
        }
        return page("data_infos", out, r);
    }

    private JsonObject deleteContents(ApiRequest r) {
        String me = auth(r);
        JsonElement ids = r.element("content");
        List<String> list = new ArrayList<String>();
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement e : ids.getAsJsonArray()) list.add(e.getAsString());
        } else if (r.str("content") != null) {
            list.addAll(Arrays.asList(r.str("content").split(",")));
        }
        int deleted = 0;
        for (String id : list) {
            JsonObject c = contents.get(id.trim());
            if (c != null && me.equals(str(c, "user_id"))) {
                contents.remove(id.trim());
                deleted++;
            }
        }
        return ok("deleted_count", deleted);
    }

    private JsonObject updateContentInfo(ApiRequest r) {
        String me = auth(r);
        JsonObject c = needContent(r.str("content_id"));
        if (!me.equals(str(c, "user_id"))) throw new ApiError("1004", "沒有權限");
        c.addProperty("content_title", r.str("content_title", ""));
        return ok("content_info", contentInfo(c, me));
    }

    // ---------------------------------------------------------------- chat

    private JsonObject newMessage(String room, String from, String to, String model, String body) {
        JsonObject m = obj("message_id", newId("m"), "room_id", room, "sender_user_id", from, "receiver_user_id", to,
                "message_model", model, "message_body", body == null ? "" : body, "message_points_per_time", 0,
                "is_blocked", set(blocks, to).contains(from) ? 1 : 0, "timestamp", now());
        return m;
    }

    /** Stores the message and queues the push the receiver would get (not when blocked). */
    private void deliver(JsonObject m) {
        messages.add(m);
        String to = str(m, "receiver_user_id");
        if (intOf(m, "is_blocked") == 0) {
            String from = str(m, "sender_user_id");
            push(to, "new_message", "message_info", messageInfo(m, to), "room_id", str(m, "room_id"),
                    "room_name", nick(from), "member_infos", members(from, to));
        }
    }

    private JsonObject messageInfo(JsonObject m, String viewer) {
        JsonObject o = m.deepCopy();
        JsonObject meta = o.getAsJsonObject("content_metadata");
        if (meta != null) {
            boolean locked = intOf(m, "message_points_per_time") > 0 && viewer.equals(str(m, "receiver_user_id"))
                    && !set(unlocked, viewer).contains(str(m, "message_id"));
            meta.addProperty("is_lock", locked ? 1 : 0);
        }
        return o;
    }

    private boolean visibleTo(JsonObject m, String me) {
        String room = str(m, "room_id");
        Long cleared = roomCleared.get(room + "|" + me);
        boolean mine = me.equals(str(m, "sender_user_id"))
                || (me.equals(str(m, "receiver_user_id")) && intOf(m, "is_blocked") == 0);
        return mine && (cleared == null || longOf(m, "timestamp") > cleared);
    }

    private int unread(String room, String me) {
        Long read = roomRead.get(room + "|" + me);
        int n = 0;
        for (JsonObject m : messages) {
            if (room.equals(str(m, "room_id")) && me.equals(str(m, "receiver_user_id")) && visibleTo(m, me)
                    && (read == null || longOf(m, "timestamp") > read)) {
                n++;
            }
        }
        return n;
    }

    private int unreadTotal(String me) {
        Set<String> rooms = new HashSet<String>();
        for (JsonObject m : messages) {
            if (me.equals(str(m, "receiver_user_id"))) rooms.add(str(m, "room_id"));
        }
        int n = 0;
        for (String room : rooms) n += unread(room, me);
        return n;
    }

    private JsonArray members(String other, String me) {
        JsonArray arr = new JsonArray();
        for (String id : new String[]{other, me}) {
            JsonObject mem = obj("user_id", id, "profile_picture_thumbnail", thumb(id),
                    "is_on_air", liveShows.containsKey(id) ? 1 : 0);
            arr.add(mem);
        }
        return arr;
    }

    /** The room two users already share, else one named after the sorted pair. */
    private String pairRoom(String a, String b) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            JsonObject m = messages.get(i);
            String s = str(m, "sender_user_id");
            String t = str(m, "receiver_user_id");
            if ((a.equals(s) && b.equals(t)) || (a.equals(t) && b.equals(s))) return str(m, "room_id");
        }
        return a.compareTo(b) < 0 ? a + "_" + b : b + "_" + a;
    }

    private JsonObject chatRooms(ApiRequest r) {
        String me = auth(r);
        Map<String, JsonObject> last = new LinkedHashMap<String, JsonObject>();
        for (JsonObject m : messages) {
            if (visibleTo(m, me)) last.put(str(m, "room_id"), m);
        }
        List<JsonObject> lasts = new ArrayList<JsonObject>(last.values());
        Collections.sort(lasts, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(longOf(b, "timestamp"), longOf(a, "timestamp"));
            }
        });
        List<JsonObject> rooms = new ArrayList<JsonObject>();
        for (JsonObject m : lasts) {
            String other = me.equals(str(m, "sender_user_id")) ? str(m, "receiver_user_id") : str(m, "sender_user_id");
            JsonObject room = obj("room_id", str(m, "room_id"), "room_name", nick(other),
                    "room_badge", unread(str(m, "room_id"), me), "message_info", messageInfo(m, me),
                    "member_infos", members(other, me));
            rooms.add(room);
        }
        return page("chat_room_infos", rooms, r);
    }

    private JsonObject getMessages(ApiRequest r) {
        String me = auth(r);
        String room = r.str("room_id", ""); // "" = the mass-message room, which keeps no history
        JsonArray arr = new JsonArray(); // newest first: the app reverses the list
        for (int i = messages.size() - 1; i >= 0; i--) {
            JsonObject m = messages.get(i);
            if (room.equals(str(m, "room_id")) && visibleTo(m, me)) arr.add(messageInfo(m, me));
        }
        return ok("message_infos", arr);
    }

    private JsonObject readMessages(ApiRequest r) {
        String me = auth(r);
        roomRead.put(r.str("room_id", "") + "|" + me, now());
        return ok();
    }

    private JsonObject deleteChatRoom(ApiRequest r) {
        String me = auth(r);
        roomCleared.put(required(r, "room_id") + "|" + me, now());
        return ok();
    }

    private JsonObject giftById(JsonArray groups, String giftId) {
        for (JsonElement g : groups) {
            for (JsonElement gift : g.getAsJsonObject().getAsJsonArray("gift_infos")) {
                if (gift.getAsJsonObject().get("gift_id").getAsString().equals(giftId)) return gift.getAsJsonObject();
            }
        }
        throw new ApiError("1009", "找不到此禮物");
    }

    /** Files a multipart message carries, as content_metadata (null for a plain JSON message). */
    private JsonObject mediaMeta(ApiRequest r, String me, String messageId) {
        ApiRequest.Upload file = r.files.get("file");
        if (file == null) return null;
        ApiRequest.Upload thumbFile = r.files.get("thumbnail_file");
        JsonObject meta = obj("content_id", messageId, "user_id", me,
                "content_type", mimeOf(file.fileName, file.contentType),
                "content_url", storeFile(file.data, extOf(file.fileName, file.contentType)));
        meta.addProperty("content_thumbnail_url", thumbFile == null ? str(meta, "content_url")
                : storeFile(thumbFile.data, extOf(thumbFile.fileName, thumbFile.contentType)));
        meta.addProperty("content_points", Math.max(0, r.num("message_points_per_time", 0)));
        if (r.str("seconds") != null) meta.addProperty("seconds", r.num("seconds", 0));
        return meta;
    }

    private JsonObject addMessage(ApiRequest r) {
        String me = auth(r);
        if (empty(r.str("room_id"))) return addMassMessage(r);
        String to = required(r, "receiver_user_id");
        JsonObject receiver = need(to);
        if (to.equals(me)) throw new ApiError("1000", "不能傳訊息給自己");
        String model = r.str("message_model", "text");
        JsonObject m = newMessage(r.str("room_id").trim(), me, to, model, r.str("message_body", ""));
        boolean blocked = intOf(m, "is_blocked") == 1;
        JsonObject msgMeta = pairMeta("sender", me, "receiver", to);
        msgMeta.addProperty("message_id", str(m, "message_id"));
        msgMeta.addProperty("message_model", model);
        JsonObject media = mediaMeta(r, me, str(m, "message_id"));
        if ("gift".equals(model)) {
            JsonObject gift = giftById(gifts, required(r, "gift_id"));
            JsonObject meta = pairMeta("sender", me, "receiver", to);
            meta.addProperty("gift_name", str(gift, "gift_name"));
            pay(me, to, intOf(gift, "gift_points"), "gift", "gift_metadata", meta, null);
            add(users.get(me), "sent_gift_count", 1);
            add(receiver, "gift_count", 1);
            m.add("gift_metadata", gift.deepCopy());
            if (male(users.get(me)) && !blocked) m.addProperty("message_points_per_time", intOf(receiver, "message_points_per_time"));
        } else if (media != null) {
            int charge = r.num("points", 0);
            if (charge > 0 && !blocked) pay(me, to, charge, "message", "message_metadata", msgMeta, null);
            m.addProperty("message_points_per_time", intOf(media, "content_points"));
            m.add("content_metadata", media);
        } else {
            int rate = intOf(receiver, "message_points_per_time");
            if (male(users.get(me)) && rate > 0 && !blocked) {
                pay(me, to, rate, "message", "message_metadata", msgMeta, null);
                m.addProperty("message_points_per_time", rate);
            }
        }
        deliver(m);
        return pointsReply(me, "message_info", messageInfo(m, me));
    }

    /** Sends one message to every fan and every chat partner of the caller (not blocked either way). */
    private JsonObject addMassMessage(ApiRequest r) {
        String me = auth(r);
        String model = r.str("message_model", "text");
        Set<String> to = new LinkedHashSet<String>(fans(me));
        for (JsonObject m : messages) {
            if (me.equals(str(m, "sender_user_id"))) to.add(str(m, "receiver_user_id"));
            if (me.equals(str(m, "receiver_user_id"))) to.add(str(m, "sender_user_id"));
        }
        JsonObject sent = newMessage("", me, "", model, r.str("message_body", ""));
        JsonObject media = mediaMeta(r, me, str(sent, "message_id"));
        if (media != null) {
            sent.add("content_metadata", media);
            sent.addProperty("message_points_per_time", intOf(media, "content_points"));
        }
        int count = 0;
        for (String id : to) {
            if (id.equals(me) || blockedEither(me, id) || !"active".equals(str(users.get(id), "account_status"))) continue;
            JsonObject m = newMessage(pairRoom(me, id), me, id, model, str(sent, "message_body"));
            if (media != null) {
                JsonObject copy = media.deepCopy();
                copy.addProperty("content_id", str(m, "message_id"));
                m.add("content_metadata", copy);
                m.addProperty("message_points_per_time", intOf(media, "content_points"));
            }
            deliver(m);
            count++;
        }
        users.get(me).addProperty("mass_message_last_time", now());
        return ok("message_info", sent, "receiver_count", count);
    }

    // ---------------------------------------------------------------- calls

    private JsonObject needCall(String callId, String me) {
        JsonObject c = callId == null ? null : calls.get(callId.trim());
        if (c == null || !(me.equals(str(c, "caller_user_id")) || me.equals(str(c, "callee_user_id")))) {
            throw new ApiError("7001", "找不到此通話");
        }
        return c;
    }

    private static String otherParty(JsonObject c, String me) {
        return me.equals(str(c, "caller_user_id")) ? str(c, "callee_user_id") : str(c, "caller_user_id");
    }

    private JsonObject callReply(JsonObject c) {
        JsonObject info = obj("call_id", str(c, "call_id"),
                "ice_servers", config.getAsJsonArray("ice_servers").deepCopy(), "call_type", str(c, "call_type"),
                "call_status", str(c, "call_status"), "points_per_minute", intOf(c, "points_per_minute"));
        return ok("call_info", info);
    }

    private JsonObject startCall(ApiRequest r) {
        String me = auth(r);
        String callee = required(r, "callee_user_id");
        JsonObject other = need(callee);
        String type = r.str("call_type", "call");
        if (callee.equals(me) || blockedEither(me, callee)) throw new ApiError("7003", "無法撥打給此使用者");
        if (!"active".equals(str(other, "account_status"))
                || longOf(other, "reject_calling_until") * 1000 > now()
                || ("call_video".equals(type) && intOf(other, "is_call_video") != 1)) {
            throw new ApiError("7004", "對方目前不接受通話");
        }
        for (JsonObject c : calls.values()) {
            String st = str(c, "call_status");
            if (("calling".equals(st) || "answered".equals(st) || "connected".equals(st))
                    && (callee.equals(str(c, "caller_user_id")) || callee.equals(str(c, "callee_user_id")))) {
                throw new ApiError("7005", "對方忙線中");
            }
        }
        String payer = male(other) && !male(users.get(me)) ? callee : me;
        String earner = payer.equals(me) ? callee : me;
        int ppm = intOf(users.get(earner), "call_video".equals(type) ? "call_video_points_per_minute" : "call_points_per_minute");
        if (intOf(users.get(payer), "points") < ppm) throw new ApiError("1002", "點數不足");
        JsonObject c = obj("call_id", newId("call"), "caller_user_id", me, "callee_user_id", callee,
                "call_type", type, "call_status", "calling", "payer_user_id", payer, "points_per_minute", ppm,
                "timestamp", now());
        calls.put(str(c, "call_id"), c);
        push(callee, "new_call_notification", "caller_user_id", me, "call_type", type, "call_id", str(c, "call_id"),
                "caller_nickname", nick(me), "points_per_minute", ppm, "caller_profile_picture", thumb(me), "mute", 0);
        return callReply(c);
    }

    private JsonObject callAction(ApiRequest r, String action) {
        String me = auth(r);
        JsonObject c = needCall(r.str("call_id"), me);
        String status = str(c, "call_status");
        String other = otherParty(c, me);
        boolean ringing = "calling".equals(status);
        boolean live = "answered".equals(status) || "connected".equals(status);
        boolean caller = me.equals(str(c, "caller_user_id"));
        if ("answerCall".equals(action)) {
            if (caller || !ringing) throw new ApiError("7002", "通話已結束");
            c.addProperty("call_status", "answered");
            push(other, "answer_call_notification", "call_id", str(c, "call_id"));
            return callReply(c);
        }
        if ("callConnected".equals(action)) {
            if (!live) throw new ApiError("7002", "通話已結束");
            c.addProperty("call_status", "connected");
            if (!c.has("connected_time")) c.addProperty("connected_time", now());
            return callReply(c);
        }
        if (ringing && !"endCall".equals(action)) {
            c.addProperty("call_status", caller ? "missed_call" : "rejected");
            if (caller) {
                push(other, "missed_call_notification", "call_id", str(c, "call_id"), "caller_user_id", me, "caller_nickname", nick(me));
            } else {
                push(other, "reject_call_notification", "call_id", str(c, "call_id"));
            }
        } else if (ringing || live) {
            c.addProperty("call_status", ringing ? (caller ? "missed_call" : "rejected") : "ended");
            c.addProperty("end_time", now());
            if (r.str("points_insufficient") != null) c.addProperty("points_insufficient", r.num("points_insufficient", 0));
            push(other, ringing && caller ? "missed_call_notification" : "end_call_notification", "call_id", str(c, "call_id"),
                    "caller_user_id", str(c, "caller_user_id"), "caller_nickname", nick(str(c, "caller_user_id")));
        }
        return callReply(c);
    }

    private JsonObject updateSdp(ApiRequest r) {
        String me = auth(r);
        JsonObject c = needCall(r.str("call_id"), me);
        String role = me.equals(str(c, "caller_user_id")) ? "caller" : "callee";
        JsonObject s = obj("call_role", role, "sdp", r.str("sdp", ""), "ice_candidates", r.str("ice_candidates", "[]"));
        sdp.put(str(c, "call_id") + "|" + role, s);
        push(otherParty(c, me), "call_sdp_ice_candidates_update_notification", "call_id", str(c, "call_id"));
        return ok();
    }

    private JsonObject getSdp(ApiRequest r) {
        String me = auth(r);
        JsonObject c = needCall(r.str("call_id"), me);
        String role = r.str("call_role");
        if (empty(role)) role = me.equals(str(c, "caller_user_id")) ? "callee" : "caller";
        JsonObject s = sdp.get(str(c, "call_id") + "|" + role.trim());
        return ok("call_id", str(c, "call_id"), "call_status", str(c, "call_status"), "call_role", role.trim(),
                "sdp", s == null ? "" : str(s, "sdp"), "ice_candidates", s == null ? "[]" : str(s, "ice_candidates"));
    }

    private JsonObject callHistory(ApiRequest r) {
        String me = auth(r);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : calls.values()) {
            if (!me.equals(str(c, "caller_user_id")) && !me.equals(str(c, "callee_user_id"))) continue;
            String friend = otherParty(c, me);
            JsonObject log = obj("timestamp", longOf(c, "timestamp"), "friend_user_id", friend,
                    "friend_nickname", nick(friend), "friend_profile_picture_thumbnail", thumb(friend),
                    "is_block", set(blocks, me).contains(friend), "call_type", str(c, "call_type"),
                    "call_status", str(c, "call_status"), "callee_user_id", str(c, "callee_user_id"),
                    "caller_user_id", str(c, "caller_user_id"));
            list.add(0, log);
        }
        return page("call_history", list, r);
    }

    /** Charges the paying side of a call once; sendCallPoints comes from the payer, redeemCallPoints from the earner. */
    private JsonObject settleCall(ApiRequest r, boolean fromPayer) {
        String me = auth(r);
        JsonObject c = needCall(r.str("call_id"), me);
        if (c.has("settled")) throw new ApiError("7002", "此通話已結算");
        String payer = str(c, "payer_user_id");
        if (fromPayer != me.equals(payer)) throw new ApiError("1004", "沒有權限");
        int duration = Math.max(0, r.num("duration", 0));
        if (c.has("connected_time") && c.has("end_time")) {
            duration = (int) ((longOf(c, "end_time") - longOf(c, "connected_time")) / 1000);
        }
        int minutes = (duration + 59) / 60;
        int amount = Math.min(minutes * intOf(c, "points_per_minute"), intOf(users.get(payer), "points"));
        JsonObject meta = pairMeta("caller", str(c, "caller_user_id"), "callee", str(c, "callee_user_id"));
        meta.addProperty("duration", duration);
        pay(payer, otherParty(c, payer), amount, str(c, "call_type"), "call_metadata", meta, null);
        c.addProperty("settled", amount);
        c.addProperty("duration", duration);
        return pointsReply(me);
    }

    // ---------------------------------------------------------------- relations and guardians

    private JsonObject relationReply(String me, String friend) {
        return ok("is_like", set(likes, me).contains(friend), "is_block", set(blocks, me).contains(friend));
    }

    private JsonObject updateRelation(ApiRequest r) {
        String me = auth(r);
        String friend = required(r, "friend_user_id");
        need(friend);
        if (friend.equals(me)) throw new ApiError("1000", "不能對自己操作");
        if (r.str("like") != null) {
            if (r.num("like", 0) == 1) {
                if (set(likes, me).add(friend)) likeTimes.put(me + ">" + friend, now());
            } else {
                set(likes, me).remove(friend);
            }
        }
        if (r.str("block") != null) {
            if (r.num("block", 0) == 1) {
                set(blocks, me).add(friend);
                set(likes, me).remove(friend);
            } else {
                set(blocks, me).remove(friend);
            }
        }
        return relationReply(me, friend);
    }

    private JsonObject getRelation(ApiRequest r) {
        String me = auth(r);
        String friend = required(r, "friend_user_id");
        need(friend);
        return relationReply(me, friend);
    }

    private JsonObject relationList(ApiRequest r, String action) {
        String me = auth(r);
        List<String> ids = "getFans".equals(action) ? fans(me)
                : new ArrayList<String>(set("getLikings".equals(action) ? likes : blocks, me));
        Collections.reverse(ids);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (String id : ids) {
            if ("getBlockedUsers".equals(action) || "active".equals(str(users.get(id), "account_status"))) {
                out.add(userInfo(id, me));
            }
        }
        return page("user_infos", out, r);
    }

    private JsonObject activeGuard(String angel) {
        JsonObject g = guards.get(angel);
        if (g != null && longOf(g, "guardian_until") * 1000 <= now()) {
            guards.remove(angel);
            pastList(angel).add(0, g);
            return null;
        }
        return g;
    }

    private List<JsonObject> pastList(String angel) {
        List<JsonObject> l = pastGuards.get(angel);
        if (l == null) {
            l = new ArrayList<JsonObject>();
            pastGuards.put(angel, l);
        }
        return l;
    }

    private JsonObject guardians(ApiRequest r) {
        String me = auth(r);
        String angel = empty(r.str("user_id")) ? me : r.str("user_id").trim();
        need(angel);
        JsonObject data = new JsonObject();
        JsonObject g = activeGuard(angel);
        if (g != null) data.add("guardian_info", g.deepCopy());
        if ("past".equals(r.str("guardian_type"))) {
            JsonObject p = page("past_guardian_infos", pastList(angel), r);
            data.add("past_guardian_infos", p.get("past_guardian_infos"));
            data.add("has_more", p.get("has_more"));
        } else {
            data.addProperty("has_more", 0);
        }
        return ok("data", data);
    }

    private JsonObject biddingAngel(ApiRequest r) {
        String me = auth(r);
        String angel = required(r, "angel_user_id");
        need(angel);
        if (angel.equals(me)) throw new ApiError("1000", "不能守護自己");
        int amount = r.num("bidding_amount", 0);
        JsonObject current = activeGuard(angel);
        int min = current == null ? intOf(config, "guardian_min_bid") : intOf(current, "bid_points") + 100;
        if (amount < min) {
            JsonObject extra = new JsonObject();
            if (current != null) extra.add("guardian_info", current.deepCopy());
            extra.addProperty("points", intOf(users.get(me), "points"));
            throw new ApiError("1013", "出價需至少 " + min + " 點", 200, extra);
        }
        JsonObject meta = pairMeta("angel", angel, "guardian", me);
        pay(me, angel, amount, "guardian", "guardian_metadata", meta, null);
        if (current != null) {
            pastList(angel).add(0, current);
            push(str(current, "guardian_user_id"), "expires_guardian", "angel_user_id", angel,
                    "message_title", "守護已被取代", "message_body", nick(me) + " 以更高出價守護了 " + nick(angel));
        }
        JsonObject g = obj("guardian_user_id", me, "bid_points", amount,
                "guardian_until", (now() + intOf(config, "guardian_days") * DAY) / 1000,
                "guardian_nickname", nick(me), "guardian_profile_picture_thumbnail", thumb(me));
        guards.put(angel, g);
        push(angel, "new_guardian", "angel_user_id", angel, "message_title", "新的守護者", "message_body", nick(me) + " 成為你的守護者");
        return pointsReply(me, "guardian_info", g.deepCopy());
    }

    // ---------------------------------------------------------------- point transactions, gifts, unlocks

    private JsonObject pointTransactions(ApiRequest r) {
        String me = auth(r);
        String type = r.str("point_transaction_type", "gain");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (int i = transactions.size() - 1; i >= 0; i--) {
            JsonObject t = transactions.get(i);
            boolean payout = "payout".equals(str(t, "reason"));
            boolean match = "gain".equals(type) ? me.equals(str(t, "to"))
                    : "payout_cost".equals(type) ? me.equals(str(t, "from")) && payout
                    : me.equals(str(t, "from")) && !payout;
            if (!match) continue;
            JsonObject rec = obj("amount", intOf(t, "amount"), "is_system", t.has("from") && t.has("to") ? 0 : 1,
                    "point_transaction_reason", reasonText(str(t, "reason")));
            String other = me.equals(str(t, "to")) ? str(t, "from") : str(t, "to");
            rec.addProperty("point_transaction_picture_thumbnail", other == null ? "" : thumb(other));
            rec.addProperty("timestamp", longOf(t, "timestamp"));
            if (t.has("meta_key")) rec.add(str(t, "meta_key"), t.get("meta").deepCopy());
            out.add(rec);
        }
        return page("point_transactions", out, r);
    }

    /** The text a user reads for a transaction's reason key (the keys stay this stand-in's own bookkeeping). */
    private static String reasonText(String reason) {
        switch (reason == null ? "" : reason) {
            case "register_free_points": return "註冊贈點";
            case "system_bonus": return "系統贈點";
            case "message": return "訊息";
            case "gift": return "禮物";
            case "live_show_gift": return "直播禮物";
            case "unlock_message":
            case "content": return "解鎖";
            case "guardian": return "守護";
            case "lottery": return "抽獎";
            case "guess_game":
            case "guess_game_prize":
            case "daily_game": return "遊戲";
            case "payout": return "提領";
            case "call":
            case "pair": return "通話";
            case "call_video": return "視訊通話";
            default: return reason;
        }
    }

    private JsonObject sendGift(ApiRequest r, boolean live) {
        String me = auth(r);
        String to = required(r, live ? "anchor_user_id" : "receiver_user_id");
        JsonObject receiver = need(to);
        if (to.equals(me)) throw new ApiError("1000", "不能送禮給自己");
        String channel = null;
        if (live) {
            JsonObject show = liveShows.get(to);
            if (show == null) throw new ApiError("3002", "直播已結束");
            channel = str(show, "channel_id");
        }
        JsonObject gift = giftById(live ? liveGifts : gifts, required(r, "gift_id"));
        // the app sends the points it pays (gift_points) as gift_amount: a multiple of the price buys that many
        int amount = Math.max(1, r.num("gift_amount", 1) / Math.max(1, intOf(gift, "gift_points")));
        JsonObject meta = pairMeta("sender", me, "receiver", to);
        meta.addProperty("gift_name", str(gift, "gift_name"));
        pay(me, to, intOf(gift, "gift_points") * amount, live ? "live_show_gift" : "gift", "gift_metadata", meta, channel);
        add(users.get(me), "sent_gift_count", amount);
        add(receiver, "gift_count", amount);
        return pointsReply(me);
    }

    private JsonObject giftList(ApiRequest r, JsonArray groups) {
        auth(r);
        return ok("gift_types", groups.deepCopy());
    }

    private JsonObject unlockContent(ApiRequest r) {
        String me = auth(r);
        JsonObject c = needContent(r.str("content_id"));
        String owner = str(c, "user_id");
        String id = str(c, "content_id");
        int price = intOf(c, "content_points");
        if (!owner.equals(me) && price > 0 && !set(unlocked, me).contains(id)) {
            pay(me, owner, price, "content", "content_metadata", pairMeta("lock", owner, "unlock", me), null);
            set(unlocked, me).add(id);
        }
        return pointsReply(me);
    }

    private JsonObject unlockMessage(ApiRequest r) {
        String me = auth(r);
        String id = required(r, "message_id");
        JsonObject m = null;
        for (JsonObject x : messages) {
            if (id.equals(str(x, "message_id"))) m = x;
        }
        if (m == null || !me.equals(str(m, "receiver_user_id"))) throw new ApiError("1008", "找不到此訊息");
        int price = intOf(m, "message_points_per_time");
        if (m.has("content_metadata") && price > 0 && !set(unlocked, me).contains(id)) {
            JsonObject meta = pairMeta("sender", str(m, "sender_user_id"), "receiver", me);
            meta.addProperty("message_id", id);
            meta.addProperty("message_model", str(m, "message_model"));
            pay(me, str(m, "sender_user_id"), price, "unlock_message", "message_metadata", meta, null);
            set(unlocked, me).add(id);
        }
        return pointsReply(me);
    }

    // ---------------------------------------------------------------- live shows

    /** The weight the app multiplies viewer_count by, like its own channel weight "1.0"; no operator sets another here. */
    private double weightedIndex(JsonObject show) {
        return 1.0;
    }

    private JsonObject startLive(ApiRequest r) {
        String me = auth(r);
        if (intOf(config, "live_show_status") != 1 || intOf(users.get(me), "is_live_stream") != 1) {
            throw new ApiError("1016", "目前無法開啟直播"); // the app shows 1016's reason
        }
        JsonObject show = liveShows.get(me);
        if (show == null) {
            show = new JsonObject();
            show.addProperty("anchor", me);
            show.addProperty("channel_id", me + "_" + now());
            show.addProperty("start", now());
            show.add("audience", new JsonArray());
            show.add("viewers", new JsonArray());
            show.add("banned", new JsonArray());
            show.add("mutes", new JsonObject());
            show.addProperty("rtc_token", "rtc." + randomHex(16));
            show.addProperty("rtm_token", "rtm." + randomHex(16));
            liveShows.put(me, show);
        }
        show.addProperty("title", r.str("live_stream_title", ""));
        for (String fan : fans(me)) push(fan, "live_show_system", "live_show_status", 1, "anchor_user_id", me);
        return ok("rtc_token", str(show, "rtc_token"), "rtm_token", str(show, "rtm_token"),
                "live_stream_channel_id", str(show, "channel_id"));
    }

    private static boolean arrayHas(JsonArray a, String v) {
        for (JsonElement e : a) {
            if (e.getAsString().equals(v)) return true;
        }
        return false;
    }

    private static void arrayRemove(JsonArray a, String v) {
        for (Iterator<JsonElement> it = a.iterator(); it.hasNext(); ) {
            if (it.next().getAsString().equals(v)) it.remove();
        }
    }

    private JsonObject endLive(ApiRequest r) {
        String me = auth(r);
        JsonObject show = liveShows.remove(me);
        if (show == null) throw new ApiError("3002", "目前沒有直播");
        long start = longOf(show, "start");
        long end = now();
        int received = 0;
        for (JsonObject t : transactions) {
            if (str(show, "channel_id").equals(str(t, "channel")) && me.equals(str(t, "to"))) received += intOf(t, "amount");
        }
        int newFans = 0;
        for (String fan : fans(me)) {
            long t = likeTime(fan, me);
            if (t >= start && t <= end) newFans++;
        }
        JsonObject h = obj("anchor", me, "live_stream_channel_id", str(show, "channel_id"),
                "live_stream_title", str(show, "title"), "received_points", received,
                "live_stream_duration", (int) ((end - start) / 1000), "timestamp", start);
        liveHistory.add(h);
        int count = 0;
        for (JsonObject x : liveHistory) {
            if (me.equals(str(x, "anchor"))) count++;
        }
        return ok("received_points", received, "viewer_count", show.getAsJsonArray("viewers").size(),
                "viewer_weighted_index", weightedIndex(show), "live_shows_count", count, "new_fans_count", newFans,
                "live_stream_start_time", start, "live_stream_end_time", end);
    }

    private JsonObject watchLive(ApiRequest r) {
        String me = auth(r);
        String anchor = required(r, "anchor_user_id");
        need(anchor);
        JsonObject show = liveShows.get(anchor);
        if (show == null) throw new ApiError("1015", "直播已結束"); // the app's codes: 1015 offline, 1014 banned
        if (arrayHas(show.getAsJsonArray("banned"), me) || blockedEither(me, anchor)) {
            throw new ApiError("1014", "你已被禁止進入此直播間");
        }
        if (!arrayHas(show.getAsJsonArray("audience"), me)) show.getAsJsonArray("audience").add(me);
        if (!arrayHas(show.getAsJsonArray("viewers"), me)) show.getAsJsonArray("viewers").add(me);
        JsonArray audience = new JsonArray();
        for (JsonElement e : show.getAsJsonArray("audience")) {
            JsonObject a = obj("user_id", e.getAsString(), "profile_picture_thumbnail", thumb(e.getAsString()));
            audience.add(a);
        }
        return ok("anchor_info", userInfo(anchor, me), "audience_infos", audience,
                "live_stream_title", str(show, "title"),
                "channel_mute_until", longOf(show.getAsJsonObject("mutes"), me), "rtc_token", str(show, "rtc_token"),
                "rtm_token", str(show, "rtm_token"), "live_stream_channel_id", str(show, "channel_id"));
    }

    private JsonObject leaveLive(ApiRequest r) {
        String me = auth(r);
        JsonObject show = liveShows.get(required(r, "anchor_user_id"));
        if (show != null) arrayRemove(show.getAsJsonArray("audience"), me);
        return ok();
    }

    private JsonObject banLive(ApiRequest r, boolean kick) {
        String me = auth(r);
        String target = required(r, "audience_user_id");
        need(target);
        JsonObject show = liveShows.get(me);
        if (show == null) throw new ApiError("3002", "目前沒有直播");
        JsonObject out = ok();
        if (kick) {
            if (!arrayHas(show.getAsJsonArray("banned"), target)) show.getAsJsonArray("banned").add(target);
            arrayRemove(show.getAsJsonArray("audience"), target);
        } else {
            long until = now() + intOf(config, "live_mute_minutes") * MINUTE;
            show.getAsJsonObject("mutes").addProperty(target, until);
            out.addProperty("channel_mute_until", until);
        }
        return out;
    }

    private JsonObject liveShowTransactions(ApiRequest r) {
        String me = auth(r);
        List<JsonObject> mine = new ArrayList<JsonObject>();
        JsonObject total = new JsonObject();
        JsonObject month = new JsonObject();
        String thisMonth = new SimpleDateFormat("yyyyMM").format(new Date());
        for (JsonObject h : liveHistory) {
            if (!me.equals(str(h, "anchor"))) continue;
            mine.add(0, h);
            for (JsonObject s : thisMonth.equals(new SimpleDateFormat("yyyyMM").format(new Date(longOf(h, "timestamp"))))
                    ? new JsonObject[]{total, month} : new JsonObject[]{total}) {
                add(s, "received_points", intOf(h, "received_points"));
                add(s, "live_stream_duration", intOf(h, "live_stream_duration"));
            }
        }
        for (JsonObject s : new JsonObject[]{total, month}) {
            add(s, "received_points", 0);
            add(s, "live_stream_duration", 0);
        }
        JsonObject p = page("transaction_infos", mine, r);
        JsonObject data = obj("history_stats", total, "monthly_stats", month, "has_more", p.get("has_more"),
                "transaction_infos", p.get("transaction_infos"));
        return ok("data", data);
    }

    // ---------------------------------------------------------------- rankings

    private JsonObject rankPage(ApiRequest r, Map<String, Integer> totals, String viewer, boolean full) {
        List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(totals.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                return b.getValue() - a.getValue();
            }
        });
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Map.Entry<String, Integer> e : list) {
            if (!users.containsKey(e.getKey()) || e.getValue() <= 0) continue;
            JsonObject item = obj("top_points", e.getValue());
            if (full) {
                item.add("user_info", userInfo(e.getKey(), viewer));
            } else {
                JsonObject u = obj("user_id", e.getKey(), "nickname", nick(e.getKey()),
                        "profile_picture_thumbnail", thumb(e.getKey()));
                item.add("user_info", u);
            }
            out.add(item);
        }
        return page("data_infos", out, r);
    }

    private JsonObject ranking(ApiRequest r, String kind) {
        String me = auth(r);
        if (!Arrays.asList("getSweet", "getTipper", "getGift", "getUnlock").contains(kind)) {
            throw new ApiError("404", "unknown endpoint v1/ranking/" + kind, 404, null);
        }
        String freq = r.str("frequency", "daily");
        long since = "monthly".equals(freq) ? now() - 30 * DAY : "weekly".equals(freq) ? now() - 7 * DAY : now() - DAY;
        Map<String, Integer> totals = new HashMap<String, Integer>();
        for (JsonObject t : transactions) {
            String reason = str(t, "reason");
            if (longOf(t, "timestamp") < since || !t.has("from") || !t.has("to")) continue;
            String who;
            switch (kind) {
                case "getSweet": who = str(t, "to"); break;
                case "getTipper": who = str(t, "from"); break;
                case "getGift": who = reason.contains("gift") ? str(t, "to") : null; break;
                case "getUnlock": who = "content".equals(reason) || "unlock_message".equals(reason) ? str(t, "to") : null; break;
                default: throw new ApiError("404", "unknown endpoint v1/ranking/" + kind, 404, null);
            }
            if (who != null) totals.put(who, (totals.containsKey(who) ? totals.get(who) : 0) + intOf(t, "amount"));
        }
        return rankPage(r, totals, me, true);
    }

    private JsonObject liveRanking(ApiRequest r) {
        String me = auth(r);
        String channel = required(r, "live_stream_channel_id");
        Map<String, Integer> totals = new HashMap<String, Integer>();
        for (JsonObject t : transactions) {
            if (channel.equals(str(t, "channel")) && t.has("from")) {
                String who = str(t, "from");
                totals.put(who, (totals.containsKey(who) ? totals.get(who) : 0) + intOf(t, "amount"));
            }
        }
        return rankPage(r, totals, me, false);
    }

    // ---------------------------------------------------------------- games

    private JsonObject guessInfo(ApiRequest r) {
        auth(r);
        return ok("jackpot_pool", String.valueOf(jackpot), "last_winner_nickname", lastWinner);
    }

    /** Each draw costs guess_game_points (into the pool); 3%/5%/7% win 50%/20%/10% of the pool. */
    private JsonObject guessDraw(ApiRequest r) {
        String me = auth(r);
        if (intOf(config, "games_lobby_status") != 1) throw new ApiError("5002", "遊戲未開放");
        int cost = intOf(config, "guess_game_points");
        pay(me, null, cost, "guess_game", null, null, null);
        jackpot += cost;
        int roll = random.nextInt(100);
        int tier = roll < 3 ? 0 : roll < 8 ? 1 : roll < 15 ? 2 : -1;
        JsonObject prize = new JsonObject();
        if (tier < 0) {
            prize.addProperty("prize_id", NO_PRIZE_ID);
            prize.addProperty("prize_name", "銘謝惠顧");
        } else {
            int won = jackpot * new int[]{50, 20, 10}[tier] / 100;
            jackpot -= won;
            add(users.get(me), "points", won);
            record(null, me, won, "guess_game_prize", null, null, null);
            lastWinner = nick(me);
            prize.addProperty("prize_id", POOL_PRIZE_IDS[tier]);
            prize.addProperty("prize_name", won + " 點");
        }
        return pointsReply(me, "prize", prize, "jackpot_pool", String.valueOf(jackpot),
                "last_winner_nickname", lastWinner);
    }

    private JsonObject dailyDraw(ApiRequest r) {
        String me = auth(r);
        if (intOf(config, "game_diamond_status") != 1) throw new ApiError("5002", "遊戲未開放");
        if (today().equals(dailyGameDay.get(me))) throw new ApiError("5001", "今天已經抽過了");
        dailyGameDay.put(me, today());
        JsonArray prizes = config.getAsJsonArray("daily_game_prizes");
        int won = prizes.get(random.nextInt(prizes.size())).getAsInt();
        add(users.get(me), "points", won);
        record(null, me, won, "daily_game", null, null, null);
        return pointsReply(me, "server_time", String.valueOf(now()), "prize_points", won);
    }

    // ---------------------------------------------------------------- purchases

    private JsonObject purchaseProducts(ApiRequest r) {
        auth(r);
        int display = r.num("display_type", 0);
        boolean basic = r.num("is_basic", 0) == 1;
        Map<Integer, JsonArray> groups = new LinkedHashMap<Integer, JsonArray>();
        for (JsonElement e : products) {
            JsonObject p = e.getAsJsonObject();
            if (!arrayHas(p.getAsJsonArray("display_types"), String.valueOf(display)) || (basic && intOf(p, "is_basic") != 1)) {
                continue;
            }
            int type = intOf(p, "product_type");
            if (!groups.containsKey(type)) groups.put(type, new JsonArray());
            groups.get(type).add(p.deepCopy());
        }
        JsonArray arr = new JsonArray();
        for (Map.Entry<Integer, JsonArray> g : groups.entrySet()) {
            JsonObject group = obj("product_type", g.getKey(), "product_infos", g.getValue());
            arr.add(group);
        }
        return ok("products", arr);
    }

    /** There is no Google Play server to check a purchase token against here, so nothing is ever verified. */
    private JsonObject verifyPurchase(ApiRequest r) {
        String me = auth(r);
        purchaseChecks.add(obj("user_id", me, "product_id", required(r, "product_id"), "order_id", r.str("order_id", "")));
        throw new ApiError("1030", "無法向 Google Play 驗證此筆購買");
    }

    // ---------------------------------------------------------------- defaults

    private static JsonArray ints(int... values) {
        JsonArray a = new JsonArray();
        for (int v : values) a.add(v);
        return a;
    }

    private static JsonObject defaultConfig() {
        JsonObject c = obj("message_points_tiers", ints(0, 5, 10, 20, 30), "call_points_tiers", ints(30, 50, 80, 100),
                "call_video_points_tiers", ints(60, 90, 120, 150), "content_points_tiers", ints(0, 20, 50, 100),
                "content_video_points_tiers", ints(0, 50, 100, 200),
                "content_home_page_points_tiers", ints(0, 20, 50, 100),
                "content_video_home_page_points_tiers", ints(0, 50, 100, 200), "cashout_rate_ntd", 0.5,
                "register_free_points", 30, "min_cashout_points_ntd", 1000, "android_min_version_code", 0,
                "default_call_points_per_minute", 30, "default_videocall_points_per_minute", 60,
                "phone_auth_way", "custom", "live_show_status", 1, "daily_leaderboard", 1, "unlock_leaderboard", 1,
                "gift_leaderboard", 1, "fast_pair_status", 0);
        JsonObject fp = obj("description", "");
        c.add("fast_pair_metadata", fp);
        c.addProperty("game_diamond_status", 1);
        c.addProperty("games_lobby_status", 1);
        // server-side settings (the app's Config ignores them)
        JsonArray ice = new JsonArray();
        JsonObject stun = obj("url", "stun:127.0.0.1:3478", "username", "", "credential", "");
        ice.add(stun);
        c.add("ice_servers", ice);
        c.addProperty("guardian_min_bid", 100);
        c.addProperty("guardian_days", 7);
        c.addProperty("live_mute_minutes", 30);
        c.addProperty("guess_game_points", 10);
        c.add("daily_game_prizes", ints(1, 2, 5, 10, 20));
        return c;
    }

    private static JsonArray defaultGifts(boolean live) {
        String[][] defs = live
                ? new String[][]{{"11", "愛心", "10"}, {"12", "玫瑰", "50"}, {"13", "跑車", "500"}}
                : new String[][]{{"1", "棒棒糖", "10"}, {"2", "玫瑰", "30"}, {"3", "香水", "100"}, {"4", "鑽戒", "300"}};
        JsonArray infos = new JsonArray();
        for (String[] d : defs) {
            JsonObject g = obj("gift_id", d[0], "gift_name", d[1], "gift_points", Integer.parseInt(d[2]),
                    "background_rgba", ints(255, 182, 193, 255));
            infos.add(g);
        }
        JsonObject group = obj("type_name", live ? "直播禮物" : "禮物", "gift_infos", infos);
        JsonArray groups = new JsonArray();
        groups.add(group);
        return groups;
    }

    private static JsonArray defaultProducts() {
        Object[][] defs = {
                {"points_100", "100 點", 100, "NT$30", 0, "iab", 1, new int[]{0, 1}},
                {"whistalk_iab590", "2000 點", 2000, "NT$590", 0, "iab", 1, new int[]{0, 1}},
                {"whistalk_iab1490", "5000 點", 5000, "NT$1490", 0, "iab", 0, new int[]{0}},
                {"ec_points_1000", "1000 點", 1000, "NT$290", 1, "newebpay", 0, new int[]{0, 1}},
        };
        JsonArray arr = new JsonArray();
        for (Object[] d : defs) {
            JsonObject p = obj("product_id", (String) d[0], "product_name", (String) d[1],
                    "product_name_extension", "", "point_amount", (Integer) d[2], "price_tag", (String) d[3],
                    "product_type", (Integer) d[4], "product_purchase_channel", (String) d[5]);
            p.addProperty("product_purchase_url", "newebpay".equals(d[5])
                    ? "https://www.company.example/chatapp/newebpay/inapp.html?product_id=" + d[0] : "");
            p.addProperty("is_basic", (Integer) d[6]);
            JsonArray types = new JsonArray();
            for (int t : (int[]) d[7]) types.add(String.valueOf(t));
            p.add("display_types", types);
            arr.add(p);
        }
        return arr;
    }
}
