// Stand-in for the SDK's account and pay server (README, "Stand-ins").
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * A stand-in for the SDK's account and pay server. It keeps accounts, guests, binds,
 * emails, events and orders in memory and answers from them.
 *
 * <p>Run with {@code java stubs/server/stubserver/AccountServer.java [port]}; the default
 * port 18080 matches the app's default server address http://localhost:18080. Tests start
 * it in-process with {@link #start(int)} (port 0 picks a free port).
 */
public class AccountServer {
    private static final int DEFAULT_PORT = 18080;
    private static final String GOOGLE_KEY = "stand-in-google-play-key";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    /** goods id → {name, price}. */
    private static final Map<String, String[]> GOODS = Map.of(
            "gem_60", new String[] {"60 Gems", "0.99"},
            "gem_300", new String[] {"300 Gems", "4.99"},
            "gem_980", new String[] {"980 Gems", "9.99"});
    /** {type_id, image name, name, discount}, in priority order. */
    private static final Object[][] PAY_TYPES = {
            {2, "paypal", "PayPal", 0.8}, {1, "google", "Google Pay", 1},
            {3, "card", "Card", 0.9}, {110, "wallet", "Wallet", 1}};
    private static final Set<String> API = Set.of(
            "/account/guest", "/account/device_login", "/account/register", "/account/login",
            "/account/fast_register", "/account/fb_register", "/bind/account", "/bind/third",
            "/bind/email", "/bind/get_email", "/bind/info", "/sdk/event", "/sdk/google_key",
            "/sdk/config", "/pay/user", "/pay/google_order", "/pay/order", "/pay/google_verify");

    private static boolean printRequests;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, String> config = new HashMap<>(Map.of(
            "guest_login_limit", "3", "private_pay", "yes", "rolelevel", "10", "third_pay", "yes"));
    private final List<String> events = new ArrayList<>();
    private final List<String> answered = new ArrayList<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Set<String> paidOrders = new HashSet<>();
    private final Set<String> purchaseTokens = new HashSet<>();
    private long nextUserId = 10001;
    private long nextOrderId = 1000;

    private static final class User {
        final long id;
        String token, account, password, deviceId, email;
        /** third type → {third id, third name}, in bind order. */
        final Map<String, String[]> binds = new LinkedHashMap<>();

        User(long id) {
            this.id = id;
        }

        boolean bound(String type, String thirdId) {
            String[] bind = binds.get(type);
            return bind != null && bind[0].equals(thirdId);
        }

        String name() {
            if (account != null) return account;
            return binds.isEmpty() ? null : binds.values().iterator().next()[1];
        }
    }

    private record Order(String id, long uid, String goodsId) {}

    /** JSON text written as is, without quoting. */
    private record Raw(String json) {}

    private record Reply(int status, String type, byte[] body) {}

    private AccountServer(int port) throws IOException {
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "account-server");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static void main(String[] args) throws InterruptedException {
        printRequests = true;
        AccountServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("account server on port " + s.port());
        Thread.currentThread().join();
    }

    public static AccountServer start(int port) {
        try {
            return new AccountServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    /** The API paths answered, in order. */
    public synchronized List<String> answered() {
        return new ArrayList<>(answered);
    }

    public synchronized void setConfig(String key, String value) {
        config.put(key, value);
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (IllegalArgumentException e) {
            reply = json(result(2, "bad request"));
        } catch (RuntimeException e) {
            reply = new Reply(500, "text/plain; charset=utf-8", bytes(String.valueOf(e)));
        }
        if (printRequests) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + reply.status());
        }
        try (OutputStream out = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            out.write(reply.body());
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = params(ex);
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null ? "localhost:" + port() : host);
        if (path.startsWith("/img/") && path.endsWith(".png") && path.length() > 9) {
            return new Reply(200, "image/png", image(path.substring(5, path.length() - 4)));
        }
        if (path.startsWith("/files/") && path.length() > 7) {
            return new Reply(200, "application/octet-stream", bytes("stand-in file " + path.substring(7)));
        }
        if (path.equals("/pay/page")) return payPage(p);
        if (path.equals("/user/index")) return userIndex(p, base);
        if (path.startsWith("/user/notitle")) return html("Notice", "<h1>Notice</h1>");
        if (path.equals("/user/banner")) {
            String query = ex.getRequestURI().getQuery();
            return html("Banner", "<p>" + esc(query == null ? "" : query) + "</p>");
        }
        if (!API.contains(path)) return new Reply(404, "text/plain; charset=utf-8", bytes("not found"));
        String given = p.get("sign");
        if (given == null || !given.equals(sign(p))) return json(result(1001, "bad sign"));
        return json(api(path, p, base));
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        try (InputStream in = ex.getRequestBody()) {
            parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** MD5 of "k=v&" for every parameter but "sign", in sorted key order. */
    private static String sign(Map<String, String> p) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("sign")) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes(s.toString()));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- API ----

    private synchronized String api(String path, Map<String, String> p, String base) {
        answered.add(path);
        return switch (path) {
            case "/account/guest" -> result(0, "G" + uuid());
            case "/account/device_login" -> deviceLogin(p);
            case "/account/register" -> register(p);
            case "/account/login" -> login(p);
            case "/account/fast_register" -> thirdLogin(p, v(p, "third_type"));
            case "/account/fb_register" -> thirdLogin(p, "2");
            case "/bind/account" -> bindAccount(p);
            case "/bind/third" -> bindThird(p);
            case "/bind/email" -> bindEmail(p);
            case "/bind/get_email" -> getEmail(p);
            case "/bind/info" -> bindInfo(p);
            case "/sdk/event" -> {
                events.add(v(p, "event_name"));
                yield result(0, "ok");
            }
            case "/sdk/google_key" -> obj("code", 0, "message", "ok", "google_key", GOOGLE_KEY);
            case "/sdk/config" -> obj("code", 0, "message", "ok",
                    "guest_login_limit", config.get("guest_login_limit"),
                    "private_pay", config.get("private_pay"), "rolelevel", config.get("rolelevel"));
            case "/pay/user" -> payUser(p, base);
            case "/pay/google_order", "/pay/order" -> order(p);
            case "/pay/google_verify" -> googleVerify(p);
            default -> throw new IllegalStateException(path);
        };
    }

    private String deviceLogin(Map<String, String> p) {
        String oldId = v(p, "old_device_id");
        String newId = v(p, "new_device_id");
        String deviceId = newId.isEmpty() ? oldId : newId;
        if (deviceId.isEmpty()) return result(2, "no device id");
        User u = find(x -> deviceId.equals(x.deviceId));
        if (u == null && !oldId.isEmpty()) u = find(x -> oldId.equals(x.deviceId));
        boolean created = u == null;
        if (created) {
            u = newUser();
            u.deviceId = deviceId;
        }
        return loggedIn(u, created);
    }

    private String register(Map<String, String> p) {
        String name = v(p, "username");
        String password = v(p, "password");
        if (name.isEmpty() || password.isEmpty()) return result(2, "user name and password needed");
        if (find(x -> name.equals(x.account)) != null) return result(2001, "user name taken");
        User u = newUser();
        u.account = name;
        u.password = password;
        return result(0, "ok");
    }

    private String login(Map<String, String> p) {
        String name = v(p, "login_name");
        User u = find(x -> name.equals(x.account));
        if (u == null || !u.password.equals(v(p, "password"))) return result(2007, "wrong user name or password");
        return loggedIn(u, false);
    }

    private String thirdLogin(Map<String, String> p, String type) {
        String thirdId = v(p, "third_id");
        if (thirdId.isEmpty()) return result(2, "no third id");
        User u = find(x -> x.bound(type, thirdId));
        boolean created = u == null;
        if (created) {
            u = newUser();
            u.binds.put(type, new String[] {thirdId, p.get("third_name")});
        }
        return loggedIn(u, created);
    }

    private String bindAccount(Map<String, String> p) {
        User u = authed(p, "access_token");
        String name = v(p, "username");
        String password = v(p, "password");
        if (u == null) return result(2022, "invalid uid or access token");
        if (name.isEmpty() || password.isEmpty()) return result(2, "user name and password needed");
        if (u.account != null) return result(2, "account already bound");
        if (find(x -> name.equals(x.account)) != null) return result(2001, "user name taken");
        u.account = name;
        u.password = password;
        return result(0, "ok");
    }

    private String bindThird(Map<String, String> p) {
        User u = byUid(p);
        String type = v(p, "third_type");
        String thirdId = v(p, "third_id");
        if (u == null) return result(2, "unknown uid");
        if (thirdId.isEmpty()) return result(2, "no third id");
        if (find(x -> x != u && x.bound(type, thirdId)) != null) return result(2002, "bound to another user");
        u.binds.put(type, new String[] {thirdId, p.get("third_name")});
        return result(0, "ok");
    }

    private String bindEmail(Map<String, String> p) {
        User u = byUid(p);
        String email = v(p, "email");
        if (u == null) return result(2, "unknown uid");
        if (!EMAIL.matcher(email).matches()) return result(2, "bad email");
        u.email = email;
        return result(0, "ok");
    }

    private String getEmail(Map<String, String> p) {
        User u = byUid(p);
        if (u == null) return result(2, "unknown uid");
        return u.email == null ? result(2016, "no email bound") : result(0, u.email);
    }

    private String bindInfo(Map<String, String> p) {
        User u = byUid(p);
        if (u == null) return result(2, "unknown uid");
        Map<String, Object> binds = new LinkedHashMap<>();
        if (u.account != null) binds.put("0", u.account);
        for (Map.Entry<String, String[]> e : u.binds.entrySet()) {
            binds.put(e.getKey(), e.getValue()[1] == null ? "" : e.getValue()[1]);
        }
        return obj("code", 0, "message", "ok", "binds", new Raw(obj(binds)));
    }

    private String payUser(Map<String, String> p, String base) {
        String[] goods = GOODS.get(v(p, "goods_id"));
        if (byUid(p) == null) return result(2, "unknown uid");
        if (goods == null) return result(2, "unknown goods");
        StringBuilder list = new StringBuilder("[");
        for (int i = 0; i < PAY_TYPES.length; i++) {
            Object[] t = PAY_TYPES[i];
            list.append(i > 0 ? "," : "").append(obj("type_id", t[0], "images", base + "/img/" + t[1] + ".png",
                    "name", t[2], "app_id", 1, "priority", i + 1, "discount", t[3]));
        }
        return obj("code", 0, "message", config.get("third_pay"), "pre_goods_price", goods[1],
                "pre_goods_name", goods[0], "payliststr", list.append(']').toString());
    }

    private String order(Map<String, String> p) {
        User u = authed(p, "access_token");
        String goodsId = v(p, "goods_id");
        if (u == null) return result(2022, "invalid uid or access token");
        if (!GOODS.containsKey(goodsId)) return result(2, "unknown goods");
        String id = "EG" + nextOrderId++;
        orders.put(id, new Order(id, u.id, goodsId));
        return result(0, id);
    }

    private String googleVerify(Map<String, String> p) {
        User u = authed(p, "access_token");
        String product = field(v(p, "signed_data"), "productId");
        String token = field(v(p, "signed_data"), "purchaseToken");
        String orderId = v(p, "eg_order_id");
        Order order = orders.get(orderId);
        if (u == null) return result(2022, "invalid uid or access token");
        if (v(p, "google_signature").isEmpty() || product == null || token == null) {
            return result(2, "bad purchase data");
        }
        if (purchaseTokens.contains(token)) return result(2, "purchase already used");
        if (orderId.equals("0")) {
            if (v(p, "player_role_id").isEmpty() || v(p, "player_server_id").isEmpty()) {
                return result(2, "role needed");
            }
        } else if (order == null || order.uid() != u.id || !order.goodsId().equals(product)
                || !paidOrders.add(orderId)) {
            return result(2, "bad order");
        }
        purchaseTokens.add(token);
        return result(0, "ok");
    }

    // ---- pages ----

    private synchronized Reply payPage(Map<String, String> p) {
        Order order = orders.get(v(p, "order_id"));
        if (order == null) return new Reply(404, "text/plain; charset=utf-8", bytes("no such order"));
        String[] goods = GOODS.get(order.goodsId());
        return html("Pay order " + order.id(), "<h1>" + esc("Pay order " + order.id()) + "</h1><p>"
                + esc(goods[0]) + " " + esc(goods[1]) + "</p><p>Pay type: " + esc(v(p, "pay_type")) + "</p>");
    }

    private synchronized Reply userIndex(Map<String, String> p, String base) {
        User u = authed(p, "token");
        if (u == null) return html("User center", "<p>Please log in</p>");
        String banner = base + "/user/banner?uid=" + URLEncoder.encode(v(p, "uid"), StandardCharsets.UTF_8)
                + "&language=" + URLEncoder.encode(v(p, "language"), StandardCharsets.UTF_8);
        return html("User center", "<h1>User center</h1><p>" + esc(u.name() == null ? "Guest" : u.name())
                + "</p><p>ID " + u.id + "</p><p><a href=\"" + base + "/user/notitle/notice\">Notice</a></p>"
                + "<p><a href=\"" + banner + "\">Banner</a></p>");
    }

    private static Reply html(String title, String body) {
        return new Reply(200, "text/html; charset=utf-8", bytes("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>"));
    }

    private static byte[] image(String name) throws IOException {
        Color color = switch (name) {
            case "paypal" -> new Color(0x003087);
            case "google" -> new Color(0x34A853);
            case "card" -> new Color(0xF57C00);
            case "wallet" -> new Color(0x7B1FA2);
            default -> new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        };
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) img.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- helpers ----

    private User newUser() {
        User u = new User(nextUserId++);
        users.add(u);
        return u;
    }

    private User find(Predicate<User> test) {
        for (User u : users) {
            if (test.test(u)) return u;
        }
        return null;
    }

    private User byUid(Map<String, String> p) {
        try {
            long id = Long.parseLong(v(p, "uid"));
            return find(x -> x.id == id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The user whose long id is "uid" and whose current token is the given parameter, or null. */
    private User authed(Map<String, String> p, String tokenKey) {
        User u = byUid(p);
        String token = v(p, tokenKey);
        return u != null && !token.isEmpty() && token.equals(u.token) ? u : null;
    }

    /** Gives the user a new token and answers the user JSON. */
    private static String loggedIn(User u, boolean created) {
        u.token = uuid();
        return obj("code", 0, "message", "ok", "uid", "cp" + u.id, "long_uid", String.valueOf(u.id),
                "token", u.token, "name", u.name(),
                "is_visitor", u.account == null && u.binds.isEmpty() ? 1 : 0,
                "email_bound", u.email != null ? 1 : 0, "account_bound", u.account != null ? 1 : 0,
                "is_register", created ? 1 : 0);
    }

    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static String v(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static Reply json(String body) {
        return new Reply(200, "application/json; charset=utf-8", bytes(body));
    }

    private static String result(int code, String message) {
        return obj("code", code, "message", message);
    }

    private static String obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return obj(map);
    }

    private static String obj(Map<String, Object> map) {
        StringBuilder s = new StringBuilder("{");
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object value = e.getValue();
            s.append(s.length() > 1 ? "," : "").append(quote(e.getKey())).append(':');
            s.append(value == null ? "null" : value instanceof Raw raw ? raw.json()
                    : value instanceof String str ? quote(str) : value.toString());
        }
        return s.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder q = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> q.append("\\\"");
                case '\\' -> q.append("\\\\");
                case '\n' -> q.append("\\n");
                case '\r' -> q.append("\\r");
                case '\t' -> q.append("\\t");
                default -> q.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return q.append('"').toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
