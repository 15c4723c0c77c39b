// Stand-in for the company's API server (not available): a small in-process HTTP server
// (the JDK's com.sun.net.httpserver with Gson) on a free loopback port. The HTTP stand-in sends
// the app's requests here when the System property "employee.api.server" is set.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class ApiServer {
    public static final String PROPERTY = "employee.api.server";

    /** Answers a route: the returned object is written as JSON (Gson), a {@link Raw} as is. */
    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    /** One received request. */
    public static final class Request {
        public final String method;
        public final String path;
        /** The JSON POST body; {} when empty or not a JSON object. */
        public final JsonObject body;
        private final HttpExchange exchange;
        private final Map<String, String> query = new HashMap<>();

        Request(HttpExchange exchange, String path, JsonObject body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = path;
            this.body = body;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                    String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                    if (!name.isEmpty()) {
                        query.put(name, value);
                    }
                }
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String query(String name) {
            return query.get(name);
        }

        /** A body string field, or null when absent/null. */
        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return s;
            }
        }
    }

    /** A reply written as given: HTTP status, content type and bytes. */
    public static final class Raw {
        public final int status;
        public final String contentType;
        public final byte[] bytes;

        public Raw(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static ApiServer instance;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Object lock = new Object();
    private final HttpServer server;
    private Map<String, Handler> routes = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> openTokens = new HashSet<>();
    private final Set<String> files = new HashSet<>();
    /**
     * When true, every path except the open-token call and served files needs
     * "Authorization: &lt;token_type&gt; &lt;access_token&gt;" with an issued open token, else HTTP 401.
     * On after each reset(), as on the company's API.
     */
    public boolean requireOpenToken;

    private ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts the server once per JVM (class loader) and points the HTTP stand-in at it. */
    public static synchronized ApiServer start() {
        if (instance == null) {
            try {
                ApiServer s = new ApiServer();
                // Started from a daemon thread so the server's own thread is a daemon too.
                Thread starter = new Thread(s.server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                instance = s;
                s.reset();
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("API server stand-in did not start", e);
            }
        }
        System.setProperty(PROPERTY, instance.baseUrl());
        return instance;
    }

    /** Reloads all state: a fresh route table filled by each area's routes from the seed files. */
    public ApiServer reset() {
        synchronized (lock) {
            routes = new HashMap<>();
            requests.clear();
            openTokens.clear();
            files.clear();
            requireOpenToken = true;
            StaffRoutes.register(this);
            CardRoutes.register(this);
            CustomerRoutes.register(this);
            StoreRoutes.register(this);
        }
        return this;
    }

    /** path without leading slash, e.g. "api/v1/Staff/Login". */
    public ApiServer route(String path, Handler h) {
        synchronized (lock) {
            routes.put(path, h);
        }
        return this;
    }

    /** Serves bytes for download (GET) at path; returns its full URL. */
    public String file(String path, byte[] bytes) {
        route(path, req -> new Raw(200, "application/octet-stream", bytes));
        synchronized (lock) {
            files.add(path);
        }
        return url(path);
    }

    /** Paths received since the last reset(), in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String url(String path) {
        return baseUrl() + "/" + path;
    }

    /** Records an issued open token (access_token) so requireOpenToken accepts it. */
    public void addOpenToken(String accessToken) {
        synchronized (lock) {
            openTokens.add(accessToken);
        }
    }

    public static JsonObject ok(Object content) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "");
        o.add("content", toTree(content));
        return o;
    }

    public static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("content", JsonNull.INSTANCE);
        return o;
    }

    public static JsonObject storeOk(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("resultNo", "00000000");
        o.addProperty("resultRemark", "");
        o.add("data", toTree(data));
        return o;
    }

    public static JsonObject storeFail(String resultNo, String remark) {
        JsonObject o = new JsonObject();
        o.addProperty("resultNo", resultNo);
        o.addProperty("resultRemark", remark);
        o.add("data", JsonNull.INSTANCE);
        return o;
    }

    /** Reads a JSON object from a file beside this class on the class path, e.g. "seed-staff.json". */
    public static JsonObject seed(String name) {
        InputStream in = ApiServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("seed file not on the class path: apiserver/" + name);
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed file unreadable: " + name, e);
        }
    }

    private static JsonElement toTree(Object o) {
        if (o == null) {
            return JsonNull.INSTANCE;
        }
        return o instanceof JsonElement ? (JsonElement) o : new Gson().toJsonTree(o);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            JsonObject body = parseBody(readAll(ex.getRequestBody()));
            requests.add(path);
            Object result;
            synchronized (lock) {
                Handler h = routes.get(path);
                if (h == null) {
                    result = new Raw(404, "text/plain; charset=utf-8", ("no route: " + path).getBytes(StandardCharsets.UTF_8));
                } else if (requireOpenToken && !path.equals(StaffRoutes.OPEN_TOKEN_PATH) && !files.contains(path)
                        && !hasOpenToken(ex.getRequestHeaders().getFirst("Authorization"))) {
                    result = new Raw(401, "text/plain; charset=utf-8", "open token required".getBytes(StandardCharsets.UTF_8));
                } else {
                    result = h.handle(new Request(ex, path, body));
                }
            }
            Raw raw = result instanceof Raw ? (Raw) result
                    : new Raw(200, "application/json; charset=utf-8", gson.toJson(toTree(result)).getBytes(StandardCharsets.UTF_8));
            send(ex, raw);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, new Raw(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
        } finally {
            ex.close();
        }
    }

    private boolean hasOpenToken(String authorization) {
        if (authorization == null) {
            return false;
        }
        int sp = authorization.indexOf(' ');
        return openTokens.contains(sp < 0 ? authorization : authorization.substring(sp + 1).trim());
    }

    private static JsonObject parseBody(byte[] bytes) {
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        if (!text.isEmpty()) {
            try {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) {
                    return e.getAsJsonObject();
                }
            } catch (RuntimeException ignored) {
                // not JSON: treated as an empty body
            }
        }
        return new JsonObject();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, Raw raw) throws IOException {
        ex.getResponseHeaders().set("Content-Type", raw.contentType);
        ex.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
        if (raw.bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(raw.bytes);
            }
        }
    }
}
