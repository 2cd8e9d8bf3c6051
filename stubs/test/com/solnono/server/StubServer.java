/*
 * Stand-in for the app's HTTP server, for tests: a small working server on 127.0.0.1 that keeps
 * everything in memory and serves the endpoints of AccountApi, PersonaApi, SocialApi, VersionApi,
 * DataTracerApi and LocationService. Answers have the ContentWrapper shape
 * {"status":0,"message":"success","body":...,"uuid":...}; failures carry an HTTP error code and
 * ErrorResponse JSON {"status":...,"message":...}. The session token comes in header x-yqt-token.
 */
package com.solnono.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public static final String TOKEN_HEADER = "x-yqt-token";
    /** Error status that makes the app drop its session (see BaseActivity.onError). */
    public static final int STATUS_BAD_TOKEN = 2018;
    private static final String[] PERSONA_FIELDS = {"nickname", "gender", "baby1", "grade", "avatarUrlLarge"};
    private static final long GROUP_ID = 10000;
    private static final long ITEM_TYPE_THREAD = 1;
    private static final long SESSION_MILLIS = 30L * 24 * 3600 * 1000;
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** When true, login must carry the captcha text that show_captcha issued for the phone. */
    public volatile boolean needCaptcha;

    private final ObjectMapper mapper = new ObjectMapper();
    private final Random random = new SecureRandom();
    private final HttpServer http;

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> regCodes = new HashMap<>();
    private final Map<String, String> resetCodes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<Long, Post> threads = new LinkedHashMap<>();
    private final List<Fav> favorites = new ArrayList<>();
    private final Map<String, String> images = new HashMap<>();
    private final Map<String, Blob> files = new HashMap<>();
    private final Map<String, String> locationNames = new HashMap<>();
    private final Map<String, List<String>> subLocations = new HashMap<>();
    private final List<JsonNode> tracked = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, List<String>>> headersByPath = new HashMap<>();
    private final Map<String, Long> codeSent = new HashMap<>();
    private List<String> searchWords = new ArrayList<>();
    private Map<String, Object> version;
    private long nextUid = 10001;
    private long nextTid = 1;
    private long nextFile = 1;

    public StubServer() throws IOException {
        this(0);
    }

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** "http://127.0.0.1:PORT/" */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    // ---- test helpers ----

    /** Registers a user directly; a null phone makes an account without mainUsername. */
    public synchronized long addUser(String phone, String password, String nickname) {
        if (phone != null && byPhone(phone) != null) {
            throw new IllegalArgumentException("phone already registered: " + phone);
        }
        return newUser(phone, password, nickname).uid;
    }

    /** Opens a new session for the user and returns its token. */
    public synchronized String loginToken(long uid) {
        User u = users.get(uid);
        if (u == null) {
            throw new IllegalArgumentException("no user " + uid);
        }
        return newSession(u).token;
    }

    /** The last SMS code sent to the phone, or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** The captcha text last issued for the phone, or null. */
    public synchronized String lastCaptcha(String phone) {
        return captchas.get(phone);
    }

    public synchronized long addThread(long uid, String title, String content) {
        if (!users.containsKey(uid)) {
            throw new IllegalArgumentException("no user " + uid);
        }
        return newPost(uid, title, content, new ArrayList<>()).tid;
    }

    /** Contents of the replies made to a thread, oldest first. */
    public synchronized List<String> replies(long tid) {
        Post p = threads.get(tid);
        return p == null ? Collections.<String>emptyList() : new ArrayList<>(p.replies);
    }

    public synchronized void addFavorite(long uid, long tid) {
        if (!users.containsKey(uid) || !threads.containsKey(tid)) {
            throw new IllegalArgumentException("no user " + uid + " or thread " + tid);
        }
        if (findFav(uid, tid) == null) {
            favorites.add(new Fav(uid, tid, System.currentTimeMillis()));
        }
    }

    public synchronized void setSearchWords(String... words) {
        searchWords = new ArrayList<>(Arrays.asList(words));
    }

    /** The newest version offered to clients; a null versionCode clears it. */
    public synchronized void setVersion(String versionCode, int status, String description, String downloadUrl,
                                        String md5DigestUrl) {
        if (versionCode == null) {
            version = null;
            return;
        }
        version = map("bundleVersion", versionCode, "bundleVersionString", versionCode,
                "description", description, "downloadUrl", downloadUrl, "md5DigestUrl", md5DigestUrl,
                "releaseTs", System.currentTimeMillis(), "status", status);
    }

    /** Serves the bytes at GET path, with Range support. */
    public synchronized void setPackage(String path, byte[] bytes) {
        files.put(path.startsWith("/") ? path : "/" + path, new Blob("application/octet-stream", bytes.clone()));
    }

    public synchronized void addLocation(String parentCode, String code, String name) {
        locationNames.put(code, name);
        if (parentCode != null) {
            subLocations.computeIfAbsent(parentCode, k -> new ArrayList<>()).add(code);
        }
    }

    /** Bodies received by PUT /t, in order. */
    public List<JsonNode> tracked() {
        return tracked;
    }

    /** The headers of the last request to that path. */
    public synchronized Map<String, List<String>> headersOf(String path) {
        return headersByPath.get(path);
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex, readAll(ex.getRequestBody()));
            Object out;
            synchronized (this) {
                headersByPath.put(r.path, new HashMap<>(ex.getRequestHeaders()));
                out = route(r);
            }
            if (out instanceof Raw) {
                send(ex, (Raw) out);
            } else {
                send(ex, json(200, wrapper(0, out)));
            }
        } catch (Fail f) {
            send(ex, json(f.code, map("status", f.status, "message", f.getMessage())));
        } catch (Exception e) {
            // Like a server that crashes on input it did not expect: a plain page, no JSON.
            send(ex, new Raw(500, "text/plain", "Internal Server Error".getBytes(StandardCharsets.UTF_8)));
        } finally {
            ex.close();
        }
    }

    private Object route(Req r) throws Exception {
        String accounts = "/v1/accounts/main/";
        String groupThreads = "/v1/social/groups/" + GROUP_ID + "/threads";
        if (r.is("GET", accounts + "need_captcha")) {
            return map("need", needCaptcha);
        }
        if (r.is("POST", accounts + "show_captcha")) {
            return captcha(phone(r.form("phone")));
        }
        if (r.is("GET", accounts + "check_user_exists/*") || r.is("GET", accounts + "link_check_phone/*")) {
            return map("result", byPhone(r.var(0)) != null);
        }
        if (r.is("POST", accounts + "send_reg_sms_vcode")) {
            String phone = phone(r.form("phone"));
            if (byPhone(phone) != null) {
                throw new Fail(400, "该手机号已注册");
            }
            return sendCode(regCodes, phone);
        }
        if (r.is("POST", accounts + "send_user_reset_password_code")) {
            return sendCode(resetCodes, registered(r.form("phone")).phone);
        }
        if (r.is("POST", accounts + "register")) {
            String phone = phone(r.form("username"));
            if (byPhone(phone) != null) {
                throw new Fail(400, "该手机号已注册");
            }
            String password = password(r.form("credential"));
            useCode(regCodes, phone, r.form("vcode"));
            User u = newUser(phone, password, null);
            return loginContent(newSession(u), true);
        }
        if (r.is("POST", accounts + "login")) {
            return login(r);
        }
        if (r.is("POST", accounts + "link")) {
            return link(r);
        }
        if (r.is("POST", accounts + "reset_app_user_password")) {
            User u = registered(r.form("phone"));
            String password = password(r.form("newCredential"));
            useCode(resetCodes, u.phone, r.form("vcode"));
            u.password = password;
            u.updateTs = System.currentTimeMillis();
            return loginContent(newSession(u), false);
        }
        if (r.is("POST", "/v1/accounts/weixin/app/oauth_login")) {
            return oauth("weixin", r.form("code"));
        }
        if (r.is("POST", "/v1/accounts/weibo/app/oauth_login")) {
            return oauth("weibo", r.form("oauthUid"));
        }
        if (r.is("POST", "/v1/accounts/qq/app/oauth_login")) {
            return oauth("qq", r.form("oauthUid"));
        }
        if (r.is("GET", "/v1/accounts/authenticate")) {
            return loginContent(session(r.query.get("token")), false);
        }
        if (r.is("POST", accounts + "logout")) {
            sessions.remove(session(r.form("token")).token);
            return map();
        }
        if (r.is("GET", "/v1/persona/users/*/profile")) {
            return map("attributes", user(r.var(0)).persona);
        }
        if (r.is("PUT", "/v1/persona/users/*/profile")) {
            User u = own(r, r.var(0));
            JsonNode in = jsonBody(r);
            for (String f : PERSONA_FIELDS) {
                if (in.hasNonNull(f)) {
                    u.persona.put(f, in.get(f).asText());
                }
            }
            u.updateTs = System.currentTimeMillis();
            return map();
        }
        if (r.is("POST", accounts + "*/avatar")) {
            User u = own(r, r.var(0));
            u.persona.put("avatarUrlLarge", store(r));
            u.updateTs = System.currentTimeMillis();
            return map();
        }
        if (r.is("GET", "/v1/rec/dynamic/search")) {
            int n = intParam(r, "rowNum", 20);
            return map("items", new ArrayList<>(searchWords.subList(0, Math.min(n, searchWords.size()))));
        }
        if (r.is("POST", groupThreads + "/upload")) {
            authed(r);
            String id = String.valueOf(nextFile);
            images.put(id, store(r));
            return map("imageId", id);
        }
        if (r.is("POST", groupThreads)) {
            return postThread(r);
        }
        if (r.is("POST", groupThreads + "/*/replies")) {
            User u = authed(r);
            Post p = post(r.var(0));
            String content = r.form("content");
            if (content == null || content.trim().isEmpty()) {
                throw new Fail(400, "回复内容不能为空");
            }
            p.replies.add(content);
            p.replyCount++;
            p.lastReplyTs = System.currentTimeMillis();
            return map();
        }
        if (r.is("GET", groupThreads + "/*/favorites/count")) {
            Session s = sessions.get(r.header(TOKEN_HEADER));
            List<Object> items = new ArrayList<>();
            for (String t : r.var(0).split(",")) {
                long tid = Long.parseLong(t.trim());
                long count = favorites.stream().filter(f -> f.tid == tid).count();
                boolean mine = s != null && findFav(s.uid, tid) != null;
                items.add(map("count", count, "favorite", mine, "itemId", tid, "itemType", ITEM_TYPE_THREAD));
            }
            return map("items", items);
        }
        if (r.is("GET", "/v1/users/*/threads")) {
            long uid = user(r.var(0)).uid;
            List<Object> all = new ArrayList<>();
            for (Post p : threads.values()) {
                if (p.uid == uid) {
                    all.add(0, threadJson(p));
                }
            }
            return page(r, all, "threads");
        }
        if (r.is("GET", "/v1/favorites/users/*/threads")) {
            long uid = user(r.var(0)).uid;
            List<Object> all = new ArrayList<>();
            for (Fav f : favorites) {
                if (f.uid == uid) {
                    all.add(0, favoriteJson(f));
                }
            }
            Map<String, Object> out = page(r, all, "items");
            out.put("totalCount", all.size());
            return out;
        }
        if (r.is("DELETE", "/v1/favorites/users/*/threads/*")) {
            User u = own(r, r.var(0));
            Fav f = findFav(u.uid, Long.parseLong(r.var(1)));
            if (f == null) {
                throw new Fail(404, "收藏不存在");
            }
            favorites.remove(f);
            return map();
        }
        if (r.is("GET", "/v1/favorites/users/*/threads/favorites/total_count")) {
            long uid = user(r.var(0)).uid;
            return map("total", favorites.stream().filter(f -> f.uid == uid).count());
        }
        if (r.is("GET", "/v1/stats/users/*/liked/total_count")) {
            long uid = user(r.var(0)).uid;
            return map("total", favorites.stream().filter(f -> f.uid != uid && threads.get(f.tid).uid == uid).count());
        }
        if (r.is("GET", "/v1/clients/android/versions/*")) {
            boolean offer = version != null && newer((String) version.get("bundleVersion"), r.var(0));
            int status = offer ? (Integer) version.get("status") : 0;
            return json(200, wrapper(status, offer ? version : null));
        }
        if (r.is("PUT", "/t")) {
            tracked.add(jsonBody(r));
            return json(200, map());
        }
        if (r.is("GET", "/v1/locations/*")) {
            String code = r.var(0);
            if (!locationNames.containsKey(code)) {
                throw new Fail(404, "地区不存在");
            }
            List<Object> subs = new ArrayList<>();
            for (String c : subLocations.getOrDefault(code, Collections.<String>emptyList())) {
                subs.add(map("name", locationNames.get(c), "code", c));
            }
            return map("code", code, "name", locationNames.get(code), "subLocations", subs);
        }
        Blob b = files.get(r.path);
        if (b != null && r.method.equals("GET")) {
            return serveFile(r, b);
        }
        // No route: a plain page, as a web server answers.
        return new Raw(404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    // ---- accounts ----

    private Object login(Req r) throws Fail {
        String phone = r.form("username");
        if (needCaptcha) {
            String issued = phone == null ? null : captchas.remove(phone);
            String given = r.form("captcha");
            if (issued == null || given == null || !issued.equalsIgnoreCase(given.trim())) {
                throw new Fail(400, "图形验证码错误");
            }
        }
        User u = phone == null ? null : byPhone(phone);
        if (u == null) {
            throw new Fail(400, "该手机号未注册");
        }
        if (u.password == null || !u.password.equals(r.form("credential"))) {
            throw new Fail(400, "用户名或密码错误");
        }
        return loginContent(newSession(u), false);
    }

    private Object link(Req r) throws Fail {
        Session s = session(r.form("token"));
        User u = users.get(s.uid);
        if (u.phone != null) {
            throw new Fail(400, "该账号已绑定手机号");
        }
        String phone = phone(r.form("username"));
        if (byPhone(phone) != null) {
            throw new Fail(400, "该手机号已注册");
        }
        String password = password(r.form("credential"));
        useCode(regCodes, phone, r.form("vcode"));
        u.phone = phone;
        u.password = password;
        u.updateTs = System.currentTimeMillis();
        return loginContent(s, false);
    }

    private Object oauth(String kind, String id) throws Fail {
        if (id == null || id.isEmpty()) {
            throw new Fail(400, "授权失败");
        }
        for (User u : users.values()) {
            if (id.equals(u.oauth.get(kind))) {
                return loginContent(newSession(u), false);
            }
        }
        User u = newUser(null, null, null);
        u.oauth.put(kind, id);
        return loginContent(newSession(u), true);
    }

    private Object sendCode(Map<String, String> codes, String phone) throws IOException {
        // A second code within a minute is refused inside a normal answer, as its wrapper says.
        String key = (codes == regCodes ? "reg:" : "reset:") + phone;
        Long sent = codeSent.get(key);
        if (sent != null && System.currentTimeMillis() - sent < 60_000) {
            return json(200, map("status", 1, "message", "验证码发送过于频繁，请稍后再试", "body", map("errorcode", 1)));
        }
        codeSent.put(key, System.currentTimeMillis());
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        lastCodes.put(phone, code);
        return map("errorcode", 0);
    }

    private void useCode(Map<String, String> codes, String phone, String given) throws Fail {
        String code = codes.get(phone);
        if (code == null || !code.equals(given)) {
            throw new Fail(400, "验证码错误");
        }
        codes.remove(phone);
    }

    private Raw captcha(String phone) throws IOException {
        String text = String.format("%04d", random.nextInt(10000));
        captchas.put(phone, text);
        return new Raw(200, "image/png", Captcha.png(text, random));
    }

    private User newUser(String phone, String password, String nickname) {
        User u = new User(nextUid++, phone, password);
        u.persona.put("nickname", nickname != null ? nickname
                : "用户" + (phone != null ? phone.substring(phone.length() - 4) : u.uid));
        users.put(u.uid, u);
        return u;
    }

    private Session newSession(User u) {
        Session s = new Session(UUID.randomUUID().toString().replace("-", ""), u.uid);
        sessions.put(s.token, s);
        return s;
    }

    private Map<String, Object> loginContent(Session s, boolean newUser) {
        User u = users.get(s.uid);
        Object avatar = u.persona.get("avatarUrlLarge");
        Map<String, Object> account = map("avatarUrlLarge", avatar, "avatarUrlNormal", avatar,
                "avatarUrlSmall", avatar, "createTs", u.createTs, "enabled", true, "mainUsername", u.phone,
                "nickname", u.persona.get("nickname"), "qqUid", u.oauth.get("qq"), "uid", u.uid,
                "updateTs", u.updateTs, "weiboUid", u.oauth.get("weibo"), "weixinUid", u.oauth.get("weixin"));
        Map<String, Object> session = map("createTs", s.createTs, "expirationTs", s.createTs + SESSION_MILLIS,
                "level", 0, "token", s.token, "uid", s.uid);
        return map("newUser", newUser, "session", session, "user", account);
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone != null && u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private User registered(String phone) throws Fail {
        User u = byPhone(phone(phone));
        if (u == null) {
            throw new Fail(400, "该手机号未注册");
        }
        return u;
    }

    private static String phone(String phone) throws Fail {
        if (phone == null || !PHONE.matcher(phone).matches()) {
            throw new Fail(400, "手机号格式不正确");
        }
        return phone;
    }

    private static String password(String password) throws Fail {
        if (password == null || password.length() < 6) {
            throw new Fail(400, "密码至少6位");
        }
        return password;
    }

    private Session session(String token) throws Fail {
        Session s = token == null ? null : sessions.get(token);
        if (s == null) {
            throw new Fail(401, STATUS_BAD_TOKEN, "登录已失效，请重新登录");
        }
        return s;
    }

    private User authed(Req r) throws Fail {
        if (r.header(TOKEN_HEADER) == null) {
            // No token at all: refused without a message.
            throw new Fail(401, null);
        }
        return users.get(session(r.header(TOKEN_HEADER)).uid);
    }

    /** The token's user, who must be the one named in the path. */
    private User own(Req r, String uid) throws Fail {
        User u = authed(r);
        if (u.uid != Long.parseLong(uid)) {
            throw new Fail(403, "无权操作");
        }
        return u;
    }

    private User user(String uid) throws Fail {
        User u = users.get(Long.parseLong(uid));
        if (u == null) {
            throw new Fail(404, "用户不存在");
        }
        return u;
    }

    // ---- social ----

    private Object postThread(Req r) throws Exception {
        User u = authed(r);
        JsonNode in = jsonBody(r);
        String content = in.path("content").asText("");
        if (content.trim().isEmpty()) {
            throw new Fail(400, "内容不能为空");
        }
        List<String> urls = new ArrayList<>();
        for (JsonNode id : in.path("imageIds")) {
            String url = images.get(id.asText());
            if (url == null) {
                throw new Fail(400, "图片不存在: " + id.asText());
            }
            urls.add(url);
        }
        newPost(u.uid, in.path("title").asText(""), content, urls);
        return map();
    }

    private Post newPost(long uid, String title, String content, List<String> imageUrls) {
        Post p = new Post(nextTid++, uid, title, content, imageUrls);
        threads.put(p.tid, p);
        return p;
    }

    private Post post(String tid) throws Fail {
        Post p = threads.get(Long.parseLong(tid));
        if (p == null) {
            throw new Fail(404, "帖子不存在");
        }
        return p;
    }

    private Fav findFav(long uid, long tid) {
        for (Fav f : favorites) {
            if (f.uid == uid && f.tid == tid) {
                return f;
            }
        }
        return null;
    }

    private Map<String, Object> threadJson(Post p) {
        String first = p.imageUrls.isEmpty() ? null : p.imageUrls.get(0);
        return map("gid", GROUP_ID, "title", p.title, "uid", p.uid, "content", p.content,
                "contentShort", p.contentShort(), "createTs", p.createTs, "enabled", true,
                "imageUrls", p.imageUrls, "lastReplyTs", p.lastReplyTs, "replyCount", p.replyCount,
                "tid", p.tid, "updateTs", p.createTs, "thumbnail", first == null ? null : map("url", first));
    }

    private Map<String, Object> favoriteJson(Fav f) {
        Post p = threads.get(f.tid);
        User author = users.get(p.uid);
        Object avatar = author.persona.get("avatarUrlLarge");
        return map("author", map("avatarUrlLarge", avatar, "avatarUrlNormal", avatar, "avatarUrlSmall", avatar,
                        "nickname", author.persona.get("nickname")),
                "contentShort", p.contentShort(), "createTs", f.createTs, "itemId", p.tid,
                "itemType", ITEM_TYPE_THREAD, "thumbnailUrl", p.imageUrls.isEmpty() ? null : p.imageUrls.get(0),
                "title", p.title);
    }

    private static Map<String, Object> page(Req r, List<Object> all, String key) throws Fail {
        int start = intParam(r, "rowStart", 0);
        int num = intParam(r, "rowNum", 10);
        int end = (int) Math.min((long) start + num, all.size());
        List<Object> items = start < end ? new ArrayList<>(all.subList(start, end)) : new ArrayList<>();
        return map(key, items, "hasMore", end < all.size());
    }

    private static int intParam(Req r, String name, int defaultValue) throws Fail {
        String v = r.query.get(name);
        int n = v == null ? defaultValue : Integer.parseInt(v);
        if (n < 0) {
            throw new Fail(400, "参数错误: " + name);
        }
        return n;
    }

    /** Keeps the request body as a file on this server; returns its URL. */
    private String store(Req r) throws Fail {
        if (r.body.length == 0) {
            throw new Fail(400, "文件为空");
        }
        String type = r.header("Content-Type");
        String path = "/files/" + nextFile++;
        files.put(path, new Blob(type == null ? "application/octet-stream" : type, r.body));
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    // ---- version, files ----

    private static boolean newer(String offered, String client) {
        try {
            return Long.parseLong(offered) > Long.parseLong(client);
        } catch (NumberFormatException e) {
            return !offered.equals(client);
        }
    }

    private static Raw serveFile(Req r, Blob b) {
        int len = b.bytes.length;
        String range = r.header("Range");
        Matcher matcher = range == null ? null : RANGE.matcher(range.trim());
        if (matcher == null || !matcher.matches()) {
            Raw out = new Raw(200, b.type, b.bytes);
            out.headers.put("Accept-Ranges", "bytes");
            return out;
        }
        long start = Long.parseLong(matcher.group(1));
        long end = matcher.group(2).isEmpty() ? len - 1 : Math.min(Long.parseLong(matcher.group(2)), len - 1);
        if (start >= len || start > end) {
            Raw out = new Raw(416, b.type, new byte[0]);
            out.headers.put("Content-Range", "bytes */" + len);
            return out;
        }
        Raw out = new Raw(206, b.type, Arrays.copyOfRange(b.bytes, (int) start, (int) end + 1));
        out.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + len);
        return out;
    }

    // ---- JSON and wire helpers ----

    private Map<String, Object> wrapper(int status, Object body) {
        return map("status", status, "message", "success", "body", body, "uuid", UUID.randomUUID().toString());
    }

    private Raw json(int code, Object value) throws IOException {
        return new Raw(code, "application/json; charset=utf-8", mapper.writeValueAsBytes(value));
    }

    private JsonNode jsonBody(Req r) throws Fail {
        try {
            JsonNode n = mapper.readTree(r.body);
            if (n != null && n.isObject()) {
                return n;
            }
        } catch (IOException e) {
            // falls through to the error below
        }
        throw new Fail(400, "请求内容不是有效的JSON");
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static void send(HttpExchange ex, Raw raw) throws IOException {
        ex.getResponseHeaders().set("Content-Type", raw.type);
        for (Map.Entry<String, String> h : raw.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(raw.code, raw.bytes.length == 0 ? -1 : raw.bytes.length);
        if (raw.bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(raw.bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> decode(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    // ---- records ----

    private static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> query;
        final Map<String, String> formFields;
        final byte[] body;
        List<String> vars = new ArrayList<>();

        Req(HttpExchange ex, byte[] body) {
            this.ex = ex;
            this.body = body;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            query = decode(ex.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            formFields = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? decode(new String(body, StandardCharsets.UTF_8)) : Collections.<String, String>emptyMap();
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String form(String name) {
            return formFields.get(name);
        }

        String var(int i) {
            return vars.get(i);
        }

        /** Matches method and path; each "*" segment is captured into vars. */
        boolean is(String verb, String pattern) {
            String[] parts = pattern.split("/");
            String[] segments = path.split("/", -1);
            if (!method.equals(verb) || parts.length != segments.length) {
                return false;
            }
            List<String> found = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("*")) {
                    found.add(segments[i]);
                } else if (!parts[i].equals(segments[i])) {
                    return false;
                }
            }
            vars = found;
            return true;
        }
    }

    private static final class Fail extends Exception {
        final int code;
        final int status;

        Fail(int code, String message) {
            this(code, code, message);
        }

        Fail(int code, int status, String message) {
            super(message);
            this.code = code;
            this.status = status;
        }
    }

    private static final class Raw {
        final int code;
        final String type;
        final byte[] bytes;
        final Map<String, String> headers = new LinkedHashMap<>();

        Raw(int code, String type, byte[] bytes) {
            this.code = code;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static final class Blob {
        final String type;
        final byte[] bytes;

        Blob(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static final class User {
        final long uid;
        final long createTs = System.currentTimeMillis();
        long updateTs = createTs;
        String phone;
        String password;
        final Map<String, String> oauth = new HashMap<>();
        final Map<String, Object> persona = new LinkedHashMap<>();

        User(long uid, String phone, String password) {
            this.uid = uid;
            this.phone = phone;
            this.password = password;
        }
    }

    private static final class Session {
        final String token;
        final long uid;
        final long createTs = System.currentTimeMillis();

        Session(String token, long uid) {
            this.token = token;
            this.uid = uid;
        }
    }

    private static final class Post {
        final long tid;
        final long uid;
        final String title;
        final String content;
        final List<String> imageUrls;
        final long createTs = System.currentTimeMillis();
        final List<String> replies = new ArrayList<>();
        long replyCount;
        long lastReplyTs;

        Post(long tid, long uid, String title, String content, List<String> imageUrls) {
            this.tid = tid;
            this.uid = uid;
            this.title = title;
            this.content = content;
            this.imageUrls = imageUrls;
        }

        String contentShort() {
            return content.length() > 50 ? content.substring(0, 50) + "..." : content;
        }
    }

    private static final class Fav {
        final long uid;
        final long tid;
        final long createTs;

        Fav(long uid, long tid, long createTs) {
            this.uid = uid;
            this.tid = tid;
            this.createTs = createTs;
        }
    }
}
