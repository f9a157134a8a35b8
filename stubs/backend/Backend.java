/*
 * Stand-in for the app's back-end server: the API of AppRestService (reached at the base_url
 * setting), the APK download host (apk_download_host) and Qiniu's upload host (qiniu_upload_host,
 * see PersonApi), in memory, on the JDK's
 * com.sun.net.httpserver, with Gson for JSON. Its data is read once from the one data file
 * stubs/backend/seed.json, found from the working directory (the project root, where Maven and
 * the README run it).
 *
 * Answers: every API answer is HTTP 200 with the JSON envelope that BaseResponse reads,
 * {"status", "message", "data"}; status "2000" is success. An unknown path is HTTP 404.
 *
 * Token rule: logging in issues a new random token, kept in the token table (token -> phone of
 * the user it was issued to). The app sends it unchanged in the Authorization header. An
 * endpoint that needs the user looks the header up with user(request): no header, a token that
 * was never issued or one that was dropped from the table (log-out, new login, token refresh,
 * phone change) gives null, and the endpoint answers tokenInvalid(), status "4001", on which
 * BasePresenter.checkCode sends the user to the login.
 *
 * Adding an endpoint: one handler method (Request -> envelope) and one route(...) line in routes().
 * Each method and path has one handler: route(...) refuses a second one.
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {
    static final String SUCCESS = "2000";
    static final String TOKEN_INVALID = "4001";
    static final String SEED_FILE = "stubs/backend/seed.json";
    /** MyUtils.getDownloadApkUrl: apk_download_host + "app_user_<version>.apk" */
    private static final Pattern APK_PATH = Pattern.compile("/app_user_(.+)\\.apk");
    private static final Gson GSON = new Gson();

    final Seed seed;
    private final Map<String, Endpoint> routes = new ConcurrentHashMap<>();
    /** Token table: token -> phone of the user it was issued to. */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Users keyed by phone number. */
    final Map<String, User> users = new ConcurrentHashMap<>();
    /** SMS codes issued (LoginApi) and not yet used. */
    final java.util.Set<String> smsCodes = ConcurrentHashMap.newKeySet();
    volatile String lastSmsCode;
    /** PayApi's pay orders for WeChat/Alipay, by number. */
    final Map<String, PayApi.PayOrder> payOrders = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private Backend(int port, Seed seed) throws IOException {
        this.seed = seed;
        for (User user : seed.users) {
            users.put(user.phone, user);
        }
        routes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Reads the seed and serves on the given port of this machine until stop(). */
    public static Backend start(int port) {
        try (Reader reader = Files.newBufferedReader(Paths.get(SEED_FILE), StandardCharsets.UTF_8)) {
            Backend backend = new Backend(port, GSON.fromJson(reader, Seed.class));
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Publishes another app version, as the operator does after a release. */
    public void publishVersion(String versionNo, String isForceUpdate) {
        seed.version.versionNo = versionNo;
        seed.version.isForceUpdate = isForceUpdate;
    }

    /** Issues a token for the phone's user (a new user when unknown): where a login ends, and where tests start logged in. */
    public String signIn(String phone) {
        User user = users.computeIfAbsent(phone, User::new);
        tokens.values().removeIf(phone::equals);
        String token = java.util.UUID.randomUUID().toString();
        tokens.put(token, user.phone);
        return token;
    }

    /** For tests: the SMS code last issued, as the user reads it from the message. */
    public String lastSmsCode() {
        return lastSmsCode;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("backend: listening on port " + port);
    }

    // ---- endpoints ------------------------------------------------------------------------

    private void routes() {
        route("GET", "/api/version", this::checkVersion);
        route("GET", "/api/user/info", this::queryUserInfo);
        PackageApi.register(this);
        WalletApi.register(this);
        ShopApi.register(this);
        LoginApi.register(this);
        SettingApi.register(this);
        OrderApi.register(this);
        CouponApi.register(this);
        BatteryApi.register(this);
        PersonApi.register(this);
        PayApi.register(this);
        AuthApi.register(this);
    }

    /** AppRestService.queryUserInfo: UserResponse.UserInfo; status as Constants.UserStatus. */
    Object queryUserInfo(Request request) {
        User user = user(request);
        if (user == null) return tokenInvalid();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("identifier", user.phone);
        info.put("avatar", user.avatar);
        info.put("nikeName", user.nikeName);
        info.put("loginName", user.phone);
        info.put("point", String.valueOf(user.point));
        info.put("status", String.valueOf(user.status()));
        info.put("category", user.category);
        return ok(info);
    }

    /** AppRestService.checkVersion: the seed's version (VersionResponse.Version). */
    private Object checkVersion(Request request) {
        return ok(seed.version);
    }

    /** The APK of the seed's version: a body of the seed's size, sent in chunks. */
    private void downloadApk(HttpExchange exchange, String version) throws IOException {
        if (!version.equals(seed.version.versionNo)) {
            send(exchange, 404, "text/plain; charset=utf-8", "no such version".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] pattern = ("app_user_" + version + ".apk\n").getBytes(StandardCharsets.UTF_8);
        int size = seed.apk.size;
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, size == 0 ? -1 : size);
        OutputStream out = exchange.getResponseBody();
        byte[] chunk = new byte[8192];
        for (int sent = 0; sent < size; ) {
            int n = Math.min(chunk.length, size - sent);
            for (int i = 0; i < n; i++) {
                chunk[i] = pattern[(sent + i) % pattern.length];
            }
            out.write(chunk, 0, n);
            out.flush();
            sent += n;
        }
    }

    // ---- plumbing -------------------------------------------------------------------------

    interface Endpoint {
        Object handle(Request request) throws IOException;
    }

    void route(String method, String path, Endpoint endpoint) {
        if (routes.putIfAbsent(method + " " + path, endpoint) != null) {
            throw new IllegalStateException("route registered twice: " + method + " " + path);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Matcher apk = APK_PATH.matcher(path);
            if ("GET".equals(method) && apk.matches()) {
                downloadApk(exchange, apk.group(1));
                return;
            }
            Endpoint endpoint = routes.get(method + " " + path);
            if (endpoint == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object answer = endpoint.handle(new Request(exchange));
            if (answer instanceof Reply) {
                Reply reply = (Reply) answer;
                reply.headers.forEach(exchange.getResponseHeaders()::set);
                send(exchange, reply.code, reply.type, reply.body);
                return;
            }
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    /** The user whose token the request carries, or null: then answer tokenInvalid(). */
    User user(Request request) {
        String phone = request.token == null ? null : tokens.get(request.token);
        return phone == null ? null : users.get(phone);
    }

    static Map<String, Object> ok(Object data) {
        return envelope(SUCCESS, "成功", data);
    }

    static Map<String, Object> fail(String status, String message) {
        return envelope(status, message, null);
    }

    static Map<String, Object> tokenInvalid() {
        return fail(TOKEN_INVALID, "token已失效，请重新登录");
    }

    private static Map<String, Object> envelope(String status, String message, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("message", message);
        answer.put("data", data);
        return answer;
    }

    /** An answer sent as it is, with its own HTTP status, type and headers (no JSON envelope). */
    static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** One call: its token, its query and form parameters, and its raw body. */
    static final class Request {
        final String token;
        final Map<String, String> params = new HashMap<>();
        final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            token = auth == null ? null : auth.replaceFirst("^Bearer ", "");
            body = readAll(exchange.getRequestBody());
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        String param(String name) {
            return params.get(name);
        }

        private void parseForm(String form) throws UnsupportedEncodingException {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** A user; seed.json's "users" hold the ones there at the start. */
    static final class User {
        String phone;
        String nikeName;
        String avatar;
        String address;
        /** Real name and ID number once the real-name check passed. */
        String realName;
        String idCard;
        /** "1" a person, "2" a team. */
        String category = "1";
        double deposit;
        double balance;
        int point;
        /**
         * The package (PackageApi's catalog, paid through PayApi): its id, rent start and end
         * (yyyy-MM-dd), days stored; null id for none. packageMoney: what is owed for it, null when paid.
         */
        String packageId;
        String startDate;
        String endDate;
        int storedDays;
        String packageMoney;
        /** The battery lent to the user (BatteryApi), null when none. */
        String batteryId;
        /** Third-party accounts bound to the user: login type -> open id. */
        Map<String, String> openIds = new HashMap<>();
        /** Feedback sent (SettingApi): "msg" and contact "phone" each; whether the current number was verified for a change. */
        java.util.List<Map<String, String>> feedback = new java.util.ArrayList<>();
        boolean phoneChecked;
        /** Newest first. */
        java.util.List<PersonApi.PointRecord> pointRecords = new java.util.ArrayList<>();
        /** Wallet (WalletApi): records, oldest first; bank cards; top-up orders. */
        java.util.List<WalletApi.Record> records = new java.util.ArrayList<>();
        java.util.List<WalletApi.Card> cards = new java.util.ArrayList<>();
        java.util.List<WalletApi.TopUp> topUps = new java.util.ArrayList<>();

        User() {
        }

        User(String phone) {
            this.phone = phone;
        }

        /** Constants.UserStatus: 1 real name and deposit, 2 real name only, 3 neither, 4/5 deposit only (person/team). */
        int status() {
            if (realName != null) return deposit > 0 ? 1 : 2;
            if (deposit <= 0) return 3;
            return "2".equals(category) ? 5 : 4;
        }
    }

    /** seed.json */
    static final class Seed {
        Version version;
        Apk apk;
        java.util.List<User> users = new java.util.ArrayList<>();
        java.util.List<PackageApi.Area> packages = new java.util.ArrayList<>();
        java.util.List<ShopApi.Shop> shops = new java.util.ArrayList<>();
        java.util.List<OrderApi.Order> orders = new java.util.ArrayList<>();
        java.util.List<OrderApi.Record> orderRecords = new java.util.ArrayList<>();
        java.util.List<CouponApi.Coupon> coupons = new java.util.ArrayList<>();
        java.util.List<BatteryApi.Battery> batteries = new java.util.ArrayList<>();
        PayApi.WechatPay wechatPay;
        /** CityAndOrganizationResponse.CityAndOrganizationInfo: "areas" (areaId, areaName), "organizations" (organizationId, organizationName). */
        Map<String, Object> cityAndOrganization;
    }

    /** Same fields as the app's VersionResponse.Version. */
    static final class Version {
        String versionNo;
        String isForceUpdate;
        String versionTitle;
        String versionContent;
    }

    static final class Apk {
        int size;
    }
}
