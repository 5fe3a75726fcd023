// Stand-in for the app's backend (the real API server can't be had here): an in-memory store,
// seeded from stubs/server/seed*.json (one file per area), that serves the app's and the auth module's endpoints on
// loopback. Each area of the API registers its routes from its own *Routes class.
package muse.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** An error answered with the body the auth module's interceptor reads as HBError. */
    public static class Fail extends RuntimeException {
        final int status;

        public Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    public static class Req {
        public String method, path;
        public Map<String, String> query = new HashMap<>(), form = new HashMap<>(), headers = new HashMap<>();
        public byte[] raw;
        public Matcher match;
        public JsonObject user;

        public String q(String name) {
            String v = query.get(name);
            return v != null ? v : form.get(name);
        }

        public int qi(String name, int fallback) {
            String v = q(name);
            return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
        }

        public String p(int group) {
            return match.group(group);
        }

        public JsonObject json() {
            return JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        /** The logged-in user, or a 401 answer the client refreshes on. */
        public JsonObject me() {
            if (user == null) throw new Fail(401, headers.containsKey("authorization")
                    && headers.get("authorization").startsWith("bearer") ? "Expired Access Token" : "Need Login");
            return user;
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(pattern);
            this.handler = handler;
        }
    }

    public static final Gson GSON = new Gson();
    public JsonObject db;
    /** The requests taken, read by tests while the server adds to it. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    /** Paths whose next request the gateway in front of the API answers itself: this status, an empty body. */
    public final Map<String, Integer> gateway = new ConcurrentHashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;

    public StubServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        AccountRoutes.register(this);
        DiscoverRoutes.register(this);
        MessageRoutes.register(this);
        EntranceRoutes.register(this);
        ProfilesRoutes.register(this);
        PublishRoutes.register(this);
        OrderRoutes.register(this);
        RequirementRoutes.register(this);
        WalletRoutes.register(this);
        route("GET", "/api/v1/config", req -> config());
    }

    /** Back to the seeded data. */
    public void reset() throws IOException {
        log.clear();
        gateway.clear();
        if (db == null) db = new JsonObject();
        synchronized (db) {
            db.keySet().clear();
            File[] seeds = new File("stubs/server").listFiles((dir, name) -> name.matches("seed.*\\.json"));
            for (File file : seeds) {
                JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                seed.entrySet().forEach(e -> db.add(e.getKey(), e.getValue()));
            }
        }
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** The app's own config.json, with the buckets pointed at this server's files, and the sections a "config" entry of the data replaces. */
    private JsonObject config() throws IOException {
        JsonObject config = JsonParser.parseString(new String(Files.readAllBytes(
                new File("src/main/assets/config.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject buckets = new JsonObject();
        for (String bucket : config.getAsJsonObject("buckets").keySet()) buckets.addProperty(bucket, url().substring("http://".length()) + "/files");
        config.add("buckets", buckets);
        if (db.has("config")) db.getAsJsonObject("config").entrySet().forEach(e -> config.add(e.getKey(), e.getValue()));
        return config;
    }

    public JsonArray table(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    public JsonObject find(String table, String key, long id) {
        for (JsonElement e : table(table)) {
            if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    public long nextId(String table, String key) {
        long max = 0;
        for (JsonElement e : table(table)) max = Math.max(max, e.getAsJsonObject().get(key).getAsLong());
        return max + 1;
    }

    /** One page (1-based) of a list. */
    public static JsonArray page(List<JsonElement> list, int page, int limit) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * limit; i < list.size() && i < page * limit; i++) out.add(list.get(i));
        return out;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.method = exchange.getRequestMethod();
        req.path = exchange.getRequestURI().getPath();
        parse(exchange.getRequestURI().getRawQuery(), req.query);
        exchange.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.get(0)));
        req.raw = readAll(exchange.getRequestBody());
        String type = req.headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) parse(new String(req.raw, StandardCharsets.UTF_8), req.form);
        req.user = AccountRoutes.userOf(this, req.headers.get("authorization"));
        log.add(req.method + " " + exchange.getRequestURI());
        Integer gatewayStatus = gateway.remove(req.path);
        if (gatewayStatus != null) {
            exchange.sendResponseHeaders(gatewayStatus, -1);
            exchange.close();
            return;
        }
        int status = 200;
        Object result;
        try {
            result = dispatch(req);
        } catch (Fail fail) {
            status = fail.status;
            JsonObject error = new JsonObject();
            error.addProperty("err", fail.status);
            error.addProperty("msg", fail.getMessage());
            result = error;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            JsonObject error = new JsonObject();
            error.addProperty("err", 500);
            error.addProperty("msg", String.valueOf(e));
            result = error;
        }
        byte[] body;
        if (result instanceof byte[]) {
            body = (byte[]) result;
        } else if (result instanceof String) {
            body = ((String) result).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        } else {
            body = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object dispatch(Req req) throws Exception {
        synchronized (db) {
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(req.path);
                if (route.method.equals(req.method) && m.matches()) {
                    req.match = m;
                    return route.handler.handle(req);
                }
            }
        }
        throw new Fail(404, "Not Found: " + req.method + " " + req.path);
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** The start command runs the server as its own process: port as the first argument. */
    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("stub server on " + server.url());
    }
}
