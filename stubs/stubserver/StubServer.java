/*
 * A stand-in for the app's backend (and for the WeChat sign-in host), which can't be had; not the
 * real service. It answers the paths the app calls with data of its own (data.json beside this
 * file), keeps what the app changes while it runs, and serves small files from files/ (also
 * under /upload/images/, as the app's image host).
 *
 * - Binds 127.0.0.1 only. start(0) takes a free port. Each start loads the data file afresh.
 * - Data file: system property "stubserver.data", default "stubs/stubserver/data.json"; the files
 *   are served from the "files" directory beside it. "{base}" in the data becomes url().
 * - Answers of /project/api/*: {"code":1,"error":"","data":...}; code 0 with an error text when a
 *   request can't be done. The user is named by the token in the API_KEY_ADL header. Where a user
 *   is needed and the token is missing or unknown: HTTP 403 (getUserLog: HTTP 200, body code 403).
 * - Parameters are read from the query string and from a form body (any method).
 * - Lists are paged by 10, page numbers start at 1. getAlbumById with page 0 gives all episodes.
 * - Nothing is bought unless markBought is called.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;

public final class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final int PAGE_SIZE = 10;
    private static final String API = "/project/api/";
    /** Keys of an album in the data file that are the server's own and are not sent. */
    private static final Set<String> SERVER_ONLY = new HashSet<>(Arrays.asList("goods", "types", "best"));
    private static final Map<String, String> PAGES = new HashMap<>();

    static {
        PAGES.put("/project/agreement.html", page("用户协议", "这是替身服务器的用户协议页面。"));
        PAGES.put("/project/album.html", page("专辑分享", "这是替身服务器的专辑分享页面。"));
        PAGES.put("/project/register.html", page("注册", "这是替身服务器的注册页面。"));
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path filesDir;
    private final JsonObject db;
    /** token -> ids of the albums marked bought, in the order they were marked. */
    private final Map<String, Set<Integer>> bought = new HashMap<>();
    /** /project/api/NAME -> the HTTP status its requests get instead of an answer (0: the connection drops). */
    private final Map<String, Integer> failing = new HashMap<>();

    private StubServer(HttpServer http, ExecutorService pool, Path dataFile, JsonObject db) {
        this.http = http;
        this.pool = pool;
        this.filesDir = dataFile.toAbsolutePath().getParent().resolve("files");
        this.db = db;
    }

    /** Starts on the given port (0 = a free one) on 127.0.0.1, with fresh state from the data file. */
    public static StubServer start(int port) throws IOException {
        Path dataFile = Paths.get(System.getProperty("stubserver.data", "stubs/stubserver/data.json"));
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        JsonObject db = JsonParser.parseString(text).getAsJsonObject();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        StubServer server = new StubServer(http, pool, dataFile, db);
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The only way anything becomes bought: the user with this token now owns the album. */
    public synchronized void markBought(String token, int albumId) {
        bought.computeIfAbsent(token, k -> new LinkedHashSet<>()).add(albumId);
    }

    /** A test's own call: requests to /project/api/NAME get this HTTP status (0: no answer) until recover. */
    public synchronized void fail(String name, int status) {
        failing.put(name, status);
    }

    public synchronized void recover(String name) {
        failing.remove(name);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer server = start(port);
        System.out.println("stub server at " + server.url());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/upload/images/")) {
                path = "/files/" + path.substring("/upload/images/".length());
            }
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            if (PAGES.containsKey(path)) {
                send(ex, 200, "text/html; charset=utf-8", PAGES.get(path));
                return;
            }
            Req r = readRequest(ex);
            int status = 200;
            String body;
            synchronized (this) {
                Integer failStatus = path.startsWith(API) ? failing.get(path.substring(API.length())) : null;
                if (failStatus != null) {
                    if (failStatus > 0) {
                        send(ex, failStatus, "text/plain; charset=utf-8", "failed");
                    }
                    return;
                }
                r.user = userByToken(r.token);
                if (path.equals("/sns/oauth2/access_token")) {
                    body = GSON.toJson(wechatToken(r));
                } else if (path.equals("/api/users/getBandOpenid")) {
                    body = GSON.toJson(bandOpenid(r));
                } else if (path.startsWith(API)) {
                    try {
                        body = wrap(1, "", api(path.substring(API.length()), r));
                    } catch (Fail f) {
                        status = f.status;
                        body = wrap(f.code, f.getMessage(), JsonNull.INSTANCE);
                    }
                } else {
                    status = 404;
                    body = wrap(404, "no such path", JsonNull.INSTANCE);
                }
            }
            send(ex, status, "application/json; charset=utf-8", body.replace("{base}", url()));
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=utf-8", wrap(500, String.valueOf(e), JsonNull.INSTANCE));
        } finally {
            ex.close();
        }
    }

    private static String wrap(int code, String error, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("error", error);
        o.add("data", data);
        return GSON.toJson(o);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        sendBytes(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /**
     * Serves files/NAME. A name holding "_mp4_" is the video file; a name that only starts with
     * a file's name (an image URL with a thumbnail suffix added) is that file.
     */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        String found = null;
        if (!name.contains("/") && !name.contains("\\") && !name.startsWith(".")) {
            if (Files.isRegularFile(filesDir.resolve(name))) {
                found = name;
            } else if (name.contains("_mp4_")) {
                found = "video.mp4";
            } else {
                String[] names = filesDir.toFile().list();
                for (String n : names == null ? new String[0] : names) {
                    if (name.startsWith(n) && (found == null || n.length() > found.length())) {
                        found = n;
                    }
                }
            }
        }
        if (found == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        sendBytes(ex, 200, contentType(found), Files.readAllBytes(filesDir.resolve(found)));
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    /** Query string and form body together (the body wins), plus the token header. */
    private static Req readRequest(HttpExchange ex) throws IOException {
        Req r = new Req();
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            String body = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
            if (!body.isEmpty() && !body.startsWith("{") && !body.startsWith("[")) {
                parseForm(body, r.p);
            }
        }
        String token = ex.getRequestHeaders().getFirst("API_KEY_ADL");
        r.token = token == null ? "" : token.trim();
        return r;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static final class Req {
        final Map<String, String> p = new HashMap<>();
        String token;
        JsonObject user;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int d) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return d;
            }
        }
    }

    /** An answer other than success: the HTTP status, the body code and the error text. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final int code;

        Fail(int status, int code, String message) {
            super(message, null, false, false);
            this.status = status;
            this.code = code;
        }
    }

    private static Fail refuse(String message) {
        return new Fail(200, 0, message);
    }

    private JsonObject needUser(Req r) {
        if (r.user == null) {
            throw new Fail(403, 403, "登录已过期");
        }
        return r.user;
    }

    // ---------------------------------------------------------------- the API

    private JsonElement api(String name, Req r) {
        switch (name) {
            case "getAlbumCate":
                return obj("data", db.get("categories"));
            case "getHomeAlbumByHot_new":
                return home(r);
            case "getAllAdv":
                return allAdv();
            case "getAdvByAdvId":
                return obj("adv", advList(r.s("advId")));
            case "morefree":
                return albumPage(albums(a -> price(a) == 0, byId()), r);
            case "moreHistoryRecommend":
                return albumPage(albums(a -> bool(a, "best"), newestFirst()), r);
            case "moreRecent":
                return albumPage(albums(a -> true, newestFirst()), r);
            case "getAlbumByType":
                return albumByType(r);
            case "getCateAlbum_new":
                return cateAlbums(r);
            case "getBestAlbum":
                return bestAlbums(r);
            case "getRecommendAlbum":
                return albumPage(albums(a -> true, Comparator.comparingInt(a -> -gi(a, "subCount"))), r);
            case "getAlbumByIds":
                return albumsByIds(r);
            case "getAlbum":
                return search(r);
            case "getSearchKeyword":
                return keywords();
            case "getAlbumById":
                return albumById(r);
            case "getGoods":
                return goodById(r);
            case "saveUserSubAlbum":
                return subscribe(r, true);
            case "deleteUserSubAlbum":
                return subscribe(r, false);
            case "getUserAlbum":
                return albumPage(albumsOf(ints(needUser(r).getAsJsonArray("subs"))), r);
            case "getUserOrder":
                needUser(r);
                return albumPage(albumsOf(bought.getOrDefault(r.token, new LinkedHashSet<>())), r);
            case "getUserIncome":
                return income(r, true);
            case "getUserIncomeByDate":
                return income(r, false);
            case "getUserAccount":
                return obj("lockMoney", gd(needUser(r), "lockMoney"));
            case "getUserLog":
                return userLog(r);
            case "moveEarnToWallet":
                return moveEarnToWallet(r);
            case "getMyRecommend":
                return myRecommend(r);
            case "getSystemMessage":
                return messages(r);
            case "getShareInfo":
                return shareInfo(r);
            case "getShareModel":
                return obj("shareModel", shareModel(r.user));
            case "getAlbumEvaDetails":
                return comments(r);
            case "saveOrderComment":
                return saveComment(r);
            case "deleteOrderComment":
                return deleteComment(r);
            case "updateNickName":
                return rename(r);
            case "recharge":
                needUser(r);
                throw refuse("未支付");
            case "checkVersion":
                return version(r);
            default:
                throw new Fail(404, 404, "no such api: " + name);
        }
    }

    // ---- albums and episodes

    private JsonObject home(Req r) {
        JsonArray groups = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("home")) {
            JsonObject g = e.getAsJsonObject();
            JsonArray list = new JsonArray();
            for (JsonObject a : albumsOf(ints(g.getAsJsonArray("ids")))) {
                list.add(albumOut(a, r));
            }
            JsonObject o = new JsonObject();
            o.add("title", g.get("title"));
            o.add("publishTime", g.get("publishTime"));
            o.add("albumList", list);
            groups.add(o);
        }
        return obj("data", groups);
    }

    /** Type 1 (热门) is every album, most paid first; 2..5 are the albums tagged with it. */
    private JsonObject albumByType(Req r) {
        int type = r.i("type", 1);
        if (type == 1) {
            return albumPage(albums(a -> true, Comparator.comparingInt(a -> -gi(a, "payCount"))), r);
        }
        return albumPage(albums(a -> ints(a.getAsJsonArray("types")).contains(type), newestFirst()), r);
    }

    /** A parent category gives the albums of all its sub-categories; 0 or none gives all. */
    private JsonObject cateAlbums(Req r) {
        int cateId = r.i("cateId", 0);
        Set<Integer> ids = new HashSet<>();
        ids.add(cateId);
        for (JsonElement e : db.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (gi(c, "id") == cateId && c.has("cates")) {
                for (JsonElement s : c.getAsJsonArray("cates")) {
                    ids.add(gi(s.getAsJsonObject(), "id"));
                }
            }
        }
        return albumPage(albums(a -> cateId == 0 || ids.contains(gi(a, "cateId")), newestFirst()), r);
    }

    /** isFree=1: free albums, isFree=0: paid ones, else all; most paid first. */
    private JsonObject bestAlbums(Req r) {
        String isFree = r.s("isFree");
        Predicate<JsonObject> p = a -> "1".equals(isFree) ? price(a) == 0
                : "0".equals(isFree) ? price(a) > 0 : true;
        return albumPage(albums(p, Comparator.comparingInt(a -> -gi(a, "payCount"))), r);
    }

    /** The albums named, in the order named; unknown ids are left out. A stale token gets 403. */
    private JsonObject albumsByIds(Req r) {
        if (!r.token.isEmpty() && r.user == null) {
            throw new Fail(403, 403, "登录已过期");
        }
        List<Integer> ids = new ArrayList<>();
        for (String s : r.s("albumIds").split(",")) {
            try {
                ids.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException ignored) {
                // not an id
            }
        }
        List<JsonObject> list = albumsOf(ids);
        JsonArray arr = new JsonArray();
        for (JsonObject a : list) {
            arr.add(albumOut(a, r));
        }
        JsonObject o = obj("sdGoodAlbum", arr);
        o.add("page", pageInfo(1, list.size(), PAGE_SIZE));
        return o;
    }

    /** Albums whose name, brief, author or sub-category name holds keyWords. */
    private JsonObject search(Req r) {
        String k = r.s("keyWords").toLowerCase(Locale.ROOT);
        return albumPage(albums(a -> !k.isEmpty() && (gs(a, "name") + " " + gs(a, "brief") + " " + gs(a, "userName")
                + " " + cateName(gi(a, "cateId"))).toLowerCase(Locale.ROOT).contains(k), byId()), r);
    }

    private JsonObject keywords() {
        JsonArray arr = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("keywords")) {
            arr.add(obj("keyword", e));
        }
        return obj("data", arr);
    }

    /** The album with its episodes (page 1.. by 10; page 0 = all of them) and share data. */
    private JsonObject albumById(Req r) {
        JsonObject a = album(r.i("albumId", 0));
        if (a == null) {
            throw refuse("专辑不存在");
        }
        int page = r.i("page", 1);
        List<JsonObject> goods = objects(a.getAsJsonArray("goods"));
        JsonObject out = albumOut(a, r);
        out.add("shareData", shareData(a, r.user));
        JsonArray arr = new JsonArray();
        int from = page < 1 ? 0 : (page - 1) * PAGE_SIZE;
        int to = page < 1 ? goods.size() : Math.min(goods.size(), page * PAGE_SIZE);
        for (int k = from; k < to; k++) {
            arr.add(goodOut(a, goods.get(k), r));
        }
        out.add("goods", arr);
        JsonObject o = obj("sdGoodAlbum", out);
        o.add("page", pageInfo(Math.max(page, 1), goods.size(), page < 1 ? Math.max(goods.size(), 1) : PAGE_SIZE));
        return o;
    }

    private JsonObject goodById(Req r) {
        int id = r.i("id", 0);
        for (JsonObject a : objects(db.getAsJsonArray("albums"))) {
            for (JsonObject g : objects(a.getAsJsonArray("goods"))) {
                if (gi(g, "id") == id) {
                    return goodOut(a, g, r);
                }
            }
        }
        throw refuse("节目不存在");
    }

    /** An album as the lists send it: the data's fields plus counts and this user's buy flag. */
    private JsonObject albumOut(JsonObject a, Req r) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : a.entrySet()) {
            if (!SERVER_ONLY.contains(e.getKey())) {
                o.add(e.getKey(), e.getValue());
            }
        }
        int id = gi(a, "id");
        int goods = a.getAsJsonArray("goods").size();
        List<JsonObject> cs = commentsWhere(c -> gi(c, "albumId") == id && gi(c, "articleId") == 0);
        float score = cs.isEmpty() ? (float) gd(a, "commentScroe") : 0;
        for (JsonObject c : cs) {
            score += gd(c, "score") / cs.size();
        }
        o.addProperty("goodsCount", goods);
        o.addProperty("goodsCountMaybe", goods);
        o.addProperty("subCount", gi(a, "subCount") + subscribers(id));
        o.addProperty("buyCount", gi(a, "payCount"));
        o.addProperty("commentCount", cs.size());
        o.addProperty("commentScroe", Math.round(score * 10) / 10f);
        o.addProperty("buy", isBought(r.token, id));
        return o;
    }

    /** An episode with its album's fields (album*), fileType (1 audio, 2 video), buy and sub. */
    private JsonObject goodOut(JsonObject a, JsonObject g, Req r) {
        JsonObject ao = albumOut(a, r);
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : g.entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        int id = gi(g, "id");
        o.addProperty("albumId", gi(a, "id"));
        o.addProperty("fileType", gs(g, "urlPath").contains("_mp4_") ? 2 : 1);
        o.addProperty("commentCount", commentsWhere(c -> gi(c, "goodId") == id).size());
        o.add("albumName", a.get("name"));
        o.add("albumBrief", a.get("brief"));
        o.add("albumBriefHtml", a.get("briefHtml"));
        o.add("albumCover", a.get("cover"));
        o.addProperty("albumCateId", gi(a, "cateId"));
        o.addProperty("albumCateName", cateName(gi(a, "cateId")));
        o.addProperty("albumPrice", price(a));
        o.addProperty("albumDiscount", gd(a, "discount"));
        o.addProperty("albumIsBest", bool(a, "best") ? 1 : 0);
        o.add("albumSubCount", ao.get("subCount"));
        o.add("albumPayCount", ao.get("payCount"));
        o.add("albumBuyCount", ao.get("buyCount"));
        o.add("albumCommentCount", ao.get("commentCount"));
        o.add("albumCommentScroe", ao.get("commentScroe"));
        o.add("albumGoodsCount", ao.get("goodsCount"));
        o.addProperty("buy", isBought(r.token, gi(a, "id")));
        o.addProperty("sub", r.user != null && ints(r.user.getAsJsonArray("subs")).contains(gi(a, "id")));
        o.add("shareData", shareData(a, r.user));
        return o;
    }

    private JsonObject albumPage(List<JsonObject> list, Req r) {
        return paged(list, r.i("page", 1), "sdGoodAlbum", a -> albumOut(a, r));
    }

    private List<JsonObject> albums(Predicate<JsonObject> p, Comparator<JsonObject> order) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : objects(db.getAsJsonArray("albums"))) {
            if (p.test(a)) {
                list.add(a);
            }
        }
        list.sort(order);
        return list;
    }

    private List<JsonObject> albumsOf(Iterable<Integer> ids) {
        List<JsonObject> list = new ArrayList<>();
        for (int id : ids) {
            JsonObject a = album(id);
            if (a != null) {
                list.add(a);
            }
        }
        return list;
    }

    private JsonObject album(int id) {
        for (JsonObject a : objects(db.getAsJsonArray("albums"))) {
            if (gi(a, "id") == id) {
                return a;
            }
        }
        return null;
    }

    private static Comparator<JsonObject> byId() {
        return Comparator.comparingInt(a -> gi(a, "id"));
    }

    private static Comparator<JsonObject> newestFirst() {
        return Comparator.<JsonObject>comparingLong(a -> -gl(a, "createTime")).thenComparingInt(a -> gi(a, "id"));
    }

    private static float price(JsonObject a) {
        return (float) gd(a, "price");
    }

    private String cateName(int cateId) {
        for (JsonElement e : db.getAsJsonArray("categories")) {
            for (JsonElement s : e.getAsJsonObject().getAsJsonArray("cates")) {
                if (gi(s.getAsJsonObject(), "id") == cateId) {
                    return gs(s.getAsJsonObject(), "name");
                }
            }
        }
        return "";
    }

    private boolean isBought(String token, int albumId) {
        return bought.getOrDefault(token, new HashSet<>()).contains(albumId);
    }

    private int subscribers(int albumId) {
        int n = 0;
        for (JsonObject u : objects(db.getAsJsonArray("users"))) {
            if (u.has("subs") && ints(u.getAsJsonArray("subs")).contains(albumId)) {
                n++;
            }
        }
        return n;
    }

    /** Subscribing puts the album first in the user's list; both directions are idempotent. */
    private JsonElement subscribe(Req r, boolean add) {
        JsonObject u = needUser(r);
        int id = r.i("albumId", 0);
        if (album(id) == null) {
            throw refuse("专辑不存在");
        }
        List<Integer> subs = ints(u.getAsJsonArray("subs"));
        subs.remove(Integer.valueOf(id));
        if (add) {
            subs.add(0, id);
        }
        JsonArray arr = new JsonArray();
        subs.forEach(arr::add);
        u.add("subs", arr);
        return JsonNull.INSTANCE;
    }

    // ---- share data

    /** The share model of the "分享有礼" screens; the earn line only for a signed-in user. */
    private JsonObject shareModel(JsonObject user) {
        JsonObject s = db.getAsJsonObject("share").deepCopy();
        if (user == null) {
            s.addProperty("shareGainMoney", "0.0");
        } else {
            s.addProperty("shareUserId", gi(user, "id"));
            s.addProperty("shareUserName", gs(user, "userName"));
            s.addProperty("shareCode", "S" + gi(user, "id"));
            s.addProperty("shareUrl", gs(s, "shareUrl") + "?r=" + gi(user, "id"));
        }
        return s;
    }

    /** An album's share data; shareGainMoney is "0.0" (no earn line) unless signed in and paid. */
    private JsonObject shareData(JsonObject a, JsonObject user) {
        JsonObject s = new JsonObject();
        int id = gi(a, "id");
        String rate = gs(db.getAsJsonObject("share"), "shareInviteRate");
        double gain = user == null ? 0 : price(a) * gd(a, "discount") * Double.parseDouble(rate) / 100;
        s.addProperty("id", id);
        s.addProperty("albumId", id);
        s.addProperty("shareUserId", user == null ? 0 : gi(user, "id"));
        s.addProperty("shareUserName", user == null ? "" : gs(user, "userName"));
        s.addProperty("shareCode", user == null ? "" : "S" + gi(user, "id"));
        s.addProperty("shareInviteRate", rate);
        s.add("shareTitle", a.get("name"));
        s.add("shareContent", a.get("brief"));
        s.add("shareImage", a.get("cover"));
        s.addProperty("shareUrl", "{base}/project/album.html?albumId=" + id + (user == null ? "" : "&r=" + gi(user, "id")));
        s.addProperty("shareGainMoney", gain <= 0 ? "0.0" : money(gain));
        s.addProperty("shareQrCode", "{base}/files/banner.png");
        s.addProperty("shareImageQrCode", "{base}/files/banner.png");
        s.addProperty("clickCount", "0");
        s.addProperty("buyCount", String.valueOf(gi(a, "payCount")));
        return s;
    }

    private JsonObject shareInfo(Req r) {
        JsonObject u = needUser(r);
        JsonObject a = album(r.i("albumId", 0));
        if (a == null) {
            throw refuse("专辑不存在");
        }
        return shareData(a, u);
    }

    // ---- adverts, version

    private JsonObject allAdv() {
        JsonObject adv = new JsonObject();
        for (String slot : new String[]{"HOME_TOP", "HOME_PPT", "HOME_BOTTOM", "LISTEN_TOP", "DISCOVER_TOP"}) {
            adv.add(slot, advList(slot));
        }
        return obj("adv", adv);
    }

    private JsonArray advList(String slot) {
        JsonObject all = db.getAsJsonObject("adv");
        return all.has(slot) ? all.getAsJsonArray(slot) : new JsonArray();
    }

    /** hasUpgrade when the app's version code is below the data's versionCode (0 = never). */
    private JsonObject version(Req r) {
        JsonObject v = db.getAsJsonObject("version");
        JsonObject o = new JsonObject();
        o.addProperty("hasUpgrade", r.i("version", Integer.MAX_VALUE) < gi(v, "versionCode"));
        o.add("upgradeConstraint", v.get("upgradeConstraint"));
        o.add("version", v.get("version"));
        o.add("upgradeContent", v.get("upgradeContent"));
        o.add("file", v.get("file"));
        return o;
    }

    // ---- users, money, logs

    private JsonObject userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (JsonObject u : objects(db.getAsJsonArray("users"))) {
            if (token.equals(gs(u, "token"))) {
                return u;
            }
        }
        return null;
    }

    private JsonObject userById(int id) {
        for (JsonObject u : objects(db.getAsJsonArray("users"))) {
            if (gi(u, "id") == id) {
                return u;
            }
        }
        return null;
    }

    /** Earnings (log type 3); with logs (paged) for getUserIncome, totals only for ByDate. */
    private JsonObject income(Req r, boolean withLogs) {
        JsonObject u = needUser(r);
        JsonObject o = withLogs ? paged(logs(gi(u, "id"), new HashSet<>(Arrays.asList(3))),
                r.i("page", 1), "sdUserLog", this::logOut) : new JsonObject();
        o.addProperty("money", gd(u, "money"));
        o.addProperty("lockMoney", gd(u, "lockMoney"));
        o.add("incomeByYesterday", u.get("incomeByYesterday"));
        o.add("incomeByWeek", u.get("incomeByWeek"));
        o.add("incomeByMonth", u.get("incomeByMonth"));
        return o;
    }

    /** Logs of the kinds in "type" (e.g. "1,11" recharges, "2,12" spending; none = all). */
    private JsonObject userLog(Req r) {
        if (r.user == null) {
            throw new Fail(200, 403, "登录已过期");
        }
        Set<Integer> types = new HashSet<>();
        for (String s : r.s("type").split(",")) {
            try {
                types.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException ignored) {
                // not a type
            }
        }
        return paged(logs(gi(r.user, "id"), types), r.i("page", 1), "sdUserLog", this::logOut);
    }

    private List<JsonObject> logs(int userId, Set<Integer> types) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject l : objects(db.getAsJsonArray("logs"))) {
            if (gi(l, "userId") == userId && (types.isEmpty() || types.contains(gi(l, "logType")))) {
                list.add(l);
            }
        }
        list.sort(Comparator.<JsonObject>comparingLong(l -> -gl(l, "logTime")).thenComparingInt(l -> -gi(l, "id")));
        return list;
    }

    private JsonObject logOut(JsonObject l) {
        JsonObject o = l.deepCopy();
        o.addProperty("logTimeFormat", formatTime(gl(l, "logTime")));
        return o;
    }

    /** Moves all earnings into the wallet and writes a log of type 11 (shown with recharges). */
    private JsonElement moveEarnToWallet(Req r) {
        JsonObject u = needUser(r);
        double money = gd(u, "money");
        if (money <= 0) {
            throw refuse("收益为0，不能提取");
        }
        u.addProperty("lockMoney", new BigDecimal(money(gd(u, "lockMoney") + money)));
        u.addProperty("money", 0);
        JsonObject l = new JsonObject();
        l.addProperty("id", nextId("logs"));
        l.addProperty("userId", gi(u, "id"));
        l.addProperty("logType", 11);
        l.addProperty("logContent", "收益提取到钱包");
        l.addProperty("money", 0);
        l.addProperty("lockMoney", new BigDecimal(money(money)));
        l.addProperty("logTime", System.currentTimeMillis() / 1000);
        db.getAsJsonArray("logs").add(l);
        return new JsonPrimitive(money(money));
    }

    /** The users this user brought in (their referrerId), newest first, as a bare list. */
    private JsonElement myRecommend(Req r) {
        int me = gi(needUser(r), "id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : objects(db.getAsJsonArray("users"))) {
            if (gi(u, "referrerId") == me) {
                list.add(u);
            }
        }
        list.sort(Comparator.comparingLong(u -> -gl(u, "createTime")));
        return paged(list, r.i("page", 1), "list", u -> {
            JsonObject o = new JsonObject();
            o.add("id", u.get("id"));
            o.add("userName", u.get("userName"));
            o.add("avatar", u.get("avatar"));
            o.add("createTime", u.get("createTime"));
            return o;
        }).get("list");
    }

    private JsonElement rename(Req r) {
        JsonObject u = needUser(r);
        String name = r.s("nickName").isEmpty() ? r.s("userName") : r.s("nickName");
        if (name.isEmpty()) {
            throw refuse("昵称不能为空");
        }
        u.addProperty("userName", name);
        return new JsonPrimitive(name);
    }

    /** type=0 system messages (userId 0), type=1 this user's messages; newest first. */
    private JsonObject messages(Req r) {
        int userId = "1".equals(r.s("type")) ? gi(needUser(r), "id") : 0;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : objects(db.getAsJsonArray("messages"))) {
            if (gi(m, "userId") == userId) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparingInt(m -> -gi(m, "id")));
        return paged(list, r.i("page", 1), "messageList", m -> m);
    }

    // ---- comments

    /** articleId (> 0) gives an article's comments; else albumId, narrowed by goodId when > 0. */
    private JsonObject comments(Req r) {
        int articleId = r.i("articleId", 0);
        int albumId = r.i("albumId", 0);
        int goodId = r.i("goodId", 0);
        List<JsonObject> list = commentsWhere(c -> articleId > 0 ? gi(c, "articleId") == articleId
                : gi(c, "articleId") == 0 && gi(c, "albumId") == albumId && (goodId <= 0 || gi(c, "goodId") == goodId));
        list.sort(Comparator.<JsonObject>comparingLong(c -> -gl(c, "createTime")).thenComparingInt(c -> -gi(c, "id")));
        return paged(list, r.i("page", 1), "OrderComment", c -> {
            JsonObject o = c.deepCopy();
            JsonObject u = userById(gi(c, "userId"));
            o.addProperty("userName", u == null ? "" : gs(u, "userName"));
            o.addProperty("avatar", u == null ? "" : gs(u, "avatar"));
            return o;
        });
    }

    private List<JsonObject> commentsWhere(Predicate<JsonObject> p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : objects(db.getAsJsonArray("comments"))) {
            if (p.test(c)) {
                list.add(c);
            }
        }
        return list;
    }

    private JsonElement saveComment(Req r) {
        JsonObject u = needUser(r);
        int albumId = r.i("albumId", 0);
        int articleId = r.i("articleId", 0);
        String content = r.s("content");
        if (articleId <= 0 && album(albumId) == null) {
            throw refuse("专辑不存在");
        }
        if (content.isEmpty()) {
            throw refuse("请输入评论内容");
        }
        float score;
        try {
            score = Math.max(0, Math.min(5, Float.parseFloat(r.s("score"))));
        } catch (NumberFormatException e) {
            score = 5;
        }
        int id = nextId("comments");
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("albumId", articleId > 0 ? 0 : albumId);
        c.addProperty("goodId", Math.max(0, r.i("goodId", 0)));
        c.addProperty("articleId", Math.max(0, articleId));
        c.addProperty("userId", gi(u, "id"));
        c.addProperty("score", score);
        c.addProperty("content", content);
        c.addProperty("createTime", System.currentTimeMillis() / 1000);
        db.getAsJsonArray("comments").add(c);
        return new JsonPrimitive(String.valueOf(id));
    }

    private JsonElement deleteComment(Req r) {
        JsonObject u = needUser(r);
        int id = r.i("orderCommentId", 0);
        JsonArray all = db.getAsJsonArray("comments");
        for (int k = 0; k < all.size(); k++) {
            JsonObject c = all.get(k).getAsJsonObject();
            if (gi(c, "id") == id) {
                if (gi(c, "userId") != gi(u, "id")) {
                    throw refuse("只能删除自己的评论");
                }
                all.remove(k);
                return JsonNull.INSTANCE;
            }
        }
        throw refuse("评论不存在");
    }

    // ---- WeChat sign-in host and the openid binding

    private JsonObject wechatToken(Req r) {
        JsonObject codes = db.getAsJsonObject("wechatCodes");
        String code = r.s("code");
        JsonObject o = new JsonObject();
        // Only the code is checked, against the data file's wechatCodes, and the same code works
        // any number of times. WeChat's own access_token endpoint also rejects a wrong appid or
        // secret, and it accepts each code only once, shortly after it is issued.
        if (!codes.has(code)) {
            o.addProperty("errcode", 40029);
            o.addProperty("errmsg", "invalid code");
            return o;
        }
        // The tokens are built from the code rather than newly issued, so a repeated call returns
        // the same values. Under WeChat a repeated call fails instead, because the code has
        // already been used.
        o.addProperty("access_token", "stub-access-" + code);
        o.addProperty("expires_in", 7200);
        o.addProperty("refresh_token", "stub-refresh-" + code);
        o.add("openid", codes.get(code));
        o.addProperty("scope", "snsapi_userinfo");
        return o;
    }

    private JsonObject bandOpenid(Req r) {
        String openid = r.s("openid");
        JsonObject o = new JsonObject();
        for (JsonObject u : objects(db.getAsJsonArray("users"))) {
            if (!openid.isEmpty() && openid.equals(gs(u, "openid"))) {
                JsonObject d = new JsonObject();
                d.add("id", u.get("id"));
                d.add("mobile", u.get("mobile"));
                d.add("avatar", u.get("avatar"));
                d.add("userName", u.get("userName"));
                d.add("userToken", obj("token", u.get("token")));
                o.addProperty("code", "2000");
                o.addProperty("message", "ok");
                o.add("data", d);
                return o;
            }
        }
        o.addProperty("code", "4000");
        o.addProperty("message", "该微信未绑定账号");
        o.add("data", JsonNull.INSTANCE);
        return o;
    }

    // ---------------------------------------------------------------- small helpers

    private static <T> JsonObject paged(List<T> all, int page, String key, Function<T, JsonElement> f) {
        int p = Math.max(page, 1);
        JsonArray arr = new JsonArray();
        for (int k = (p - 1) * PAGE_SIZE; k < Math.min(all.size(), p * PAGE_SIZE); k++) {
            arr.add(f.apply(all.get(k)));
        }
        JsonObject o = obj(key, arr);
        o.add("page", pageInfo(p, all.size(), PAGE_SIZE));
        return o;
    }

    private static JsonObject pageInfo(int page, int total, int size) {
        JsonObject o = new JsonObject();
        o.addProperty("currentPage", page);
        o.addProperty("pageSize", size);
        o.addProperty("totalSize", total);
        o.addProperty("totalPage", (total + size - 1) / size);
        return o;
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject obj(String key, Number value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private int nextId(String list) {
        int max = 0;
        for (JsonObject o : objects(db.getAsJsonArray(list))) {
            max = Math.max(max, gi(o, "id"));
        }
        return max + 1;
    }

    private static List<JsonObject> objects(JsonArray arr) {
        List<JsonObject> list = new ArrayList<>();
        if (arr != null) {
            for (JsonElement e : arr) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static List<Integer> ints(JsonArray arr) {
        List<Integer> list = new ArrayList<>();
        if (arr != null) {
            for (JsonElement e : arr) {
                list.add(e.getAsInt());
            }
        }
        return list;
    }

    private static boolean has(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull();
    }

    private static int gi(JsonObject o, String k) {
        return has(o, k) ? o.get(k).getAsInt() : 0;
    }

    private static long gl(JsonObject o, String k) {
        return has(o, k) ? o.get(k).getAsLong() : 0;
    }

    private static double gd(JsonObject o, String k) {
        return has(o, k) ? o.get(k).getAsDouble() : 0;
    }

    private static String gs(JsonObject o, String k) {
        return has(o, k) ? o.get(k).getAsString() : "";
    }

    private static boolean bool(JsonObject o, String k) {
        return has(o, k) && o.get(k).getAsBoolean();
    }

    private static String money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String formatTime(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date(seconds * 1000));
    }
}
