/*
 * Backend replacement for the app's server (https://api.lifeapp.example/): the HTTP server,
 * its router, the response envelope, the request helpers and the session store that every
 * service area's handler uses. Plain JDK HttpServer + Gson, on loopback only.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class StubServer {

    /**
     * One handler per service area. A new area writes its Handler subclass and adds one line here.
     */
    static final List<Function<StubServer, Handler>> AREAS = Arrays.asList(
            CommonHandler::new,
            OrderHandler::new,
            AddressHandler::new,
            HotelHandler::new,
            CoffeeHandler::new,
            FreshHandler::new,
            FoodHandler::new,
            TicketHandler::new,
            LifePayHandler::new,
            ViolatePayHandler::new,
            RechargeHandler::new,
            DaojiaHandler::new,
            UsecarHandler::new,
            UserHandler::new,
            ScenicHandler::new,
            PiaowuHandler::new,
            MovieHandler::new,
            HospitalHandler::new,
            LaundryHandler::new
    );

    /** Leaves out null fields: the app's Gson refuses a JSON null where it expects a JsonObject. */
    public static final Gson GSON = new Gson();

    private final HttpServer http;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final Sessions sessions = new Sessions();

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (Function<StubServer, Handler> area : AREAS) {
            area.apply(this).routes();
        }
        http.createContext("/", this::dispatch);
        executor = Executors.newFixedThreadPool(8);
        http.setExecutor(executor);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Sessions sessions() {
        return sessions;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println(server.baseUrl());
    }

    // ---- data -------------------------------------------------------------------------------

    /** Reads stubdata/<name>.json from the class path. */
    public static JsonObject loadData(String name) {
        InputStream in = StubServer.class.getResourceAsStream("/stubdata/" + name + ".json");
        if (in == null) {
            throw new IllegalStateException("missing /stubdata/" + name + ".json");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A "yyyy-MM-dd HH:mm:ss" time of the data as epoch milliseconds. */
    public static long time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad time " + text);
        }
    }

    /** True when now lies in [startTime, endTime) of the entry; a missing bound is open. */
    public static boolean inWindow(JsonObject entry, long now) {
        return (!entry.has("startTime") || time(entry.get("startTime").getAsString()) <= now)
                && (!entry.has("endTime") || now < time(entry.get("endTime").getAsString()));
    }

    // ---- envelope ---------------------------------------------------------------------------

    /** What an endpoint answers: the app's envelope {code, message, data}, or raw bytes. */
    public static class Reply {
        final int code;
        final String message;
        final Object data;
        final String contentType;
        final byte[] bytes;

        Reply(int code, String message, Object data, String contentType, byte[] bytes) {
            this.code = code;
            this.message = message;
            this.data = data;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public static Reply ok(Object data) {
        return new Reply(0, "success", data, null, null);
    }

    public static Reply fail(int code, String message) {
        return new Reply(code, message, null, null, null);
    }

    /** Code 401: the session is missing, unknown or expired. */
    public static Reply unauthorized() {
        return fail(401, "登录已过期，请重新登录");
    }

    public static Reply raw(String contentType, byte[] bytes) {
        return new Reply(0, null, null, contentType, bytes);
    }

    // ---- routing ----------------------------------------------------------------------------

    public interface Endpoint {
        Reply handle(Call call) throws Exception;
    }

    /** Base of the service-area handlers: routes() declares the area's endpoints. */
    public abstract static class Handler {
        protected final StubServer server;

        protected Handler(StubServer server) {
            this.server = server;
        }

        protected abstract void routes();

        /** path as the app's API interface declares it; {name} matches one segment. */
        protected void get(String path, Endpoint endpoint) {
            server.routes.add(new Route("GET", path, endpoint));
        }

        protected void post(String path, Endpoint endpoint) {
            server.routes.add(new Route("POST", path, endpoint));
        }

        protected void put(String path, Endpoint endpoint) {
            server.routes.add(new Route("PUT", path, endpoint));
        }

        protected void delete(String path, Endpoint endpoint) {
            server.routes.add(new Route("DELETE", path, endpoint));
        }
    }

    static class Route {
        final String method;
        final String[] segments;
        final Endpoint endpoint;

        Route(String method, String path, Endpoint endpoint) {
            this.method = method;
            this.segments = trim(path).split("/");
            this.endpoint = endpoint;
        }

        /** The path variables when the path matches, else null. */
        Map<String, String> match(String[] path) {
            if (path.length != segments.length) {
                return null;
            }
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < segments.length; i++) {
                if (segments[i].startsWith("{") && segments[i].endsWith("}")) {
                    vars.put(segments[i].substring(1, segments[i].length() - 1), decode(path[i]));
                } else if (!segments[i].equals(path[i])) {
                    return null;
                }
            }
            return vars;
        }
    }

    /** Test hook: the next request to this path fails as a broken server would (HTTP 500). */
    public void failNext(String path) {
        failing.add(trim(path));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        boolean broken = failing.remove(trim(exchange.getRequestURI().getRawPath()));
        try {
            String[] path = trim(exchange.getRequestURI().getRawPath()).split("/");
            if (broken) {
                throw new IllegalStateException("server failure");
            }
            reply = fail(404, "no such endpoint");
            for (Route route : routes) {
                Map<String, String> vars = route.match(path);
                if (vars != null && route.method.equals(exchange.getRequestMethod())) {
                    reply = route.endpoint.handle(new Call(this, exchange, vars));
                    break;
                }
            }
        } catch (Exception e) {
            reply = fail(500, String.valueOf(e));
        }
        byte[] body;
        String contentType;
        if (reply.bytes != null) {
            body = reply.bytes;
            contentType = reply.contentType;
        } else {
            JsonObject envelope = new JsonObject();
            envelope.addProperty("code", reply.code);
            envelope.addProperty("message", reply.message);
            if (reply.data != null) {
                envelope.add("data", GSON.toJsonTree(reply.data));
            }
            body = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
            contentType = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(broken ? 500 : reply.code == 404 ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String trim(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        return p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- request ----------------------------------------------------------------------------

    /** One request: its path variables, query, form, JSON or multipart body, and session. */
    public static class Call {
        final StubServer server;
        final HttpExchange exchange;
        final Map<String, String> pathVars;
        private byte[] body;
        private Map<String, String> query;
        private Map<String, String> form;
        private JsonObject json;

        Call(StubServer server, HttpExchange exchange, Map<String, String> pathVars) {
            this.server = server;
            this.exchange = exchange;
            this.pathVars = pathVars;
        }

        public String path(String name) {
            return pathVars.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** A parameter from the query string, else the form body, else the JSON body's field. */
        public String param(String name) {
            if (query().containsKey(name)) {
                return query().get(name);
            }
            if (form().containsKey(name)) {
                return form().get(name);
            }
            JsonObject json = json();
            return json != null && json.has(name) && !json.get(name).isJsonNull()
                    ? (json.get(name).isJsonPrimitive() ? json.get(name).getAsString() : json.get(name).toString())
                    : null;
        }

        public Map<String, String> query() {
            if (query == null) {
                query = parsePairs(exchange.getRequestURI().getRawQuery());
            }
            return query;
        }

        public Map<String, String> form() {
            if (form == null) {
                String type = header("Content-Type");
                form = type != null && type.startsWith("application/x-www-form-urlencoded")
                        ? parsePairs(new String(body(), StandardCharsets.UTF_8)) : new HashMap<String, String>();
            }
            return form;
        }

        /** The JSON object body, or null when the body is not a JSON object. */
        public JsonObject json() {
            if (json == null) {
                String type = header("Content-Type");
                if (type != null && type.startsWith("application/json") && body().length > 0) {
                    JsonElement element = JsonParser.parseString(new String(body(), StandardCharsets.UTF_8));
                    json = element.isJsonObject() ? element.getAsJsonObject() : null;
                }
            }
            return json;
        }

        /** The bytes of the named part of a multipart/form-data body, or null. */
        public byte[] part(String name) {
            String type = header("Content-Type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            if (at < 0) {
                return null;
            }
            byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            byte[] data = body();
            int start = indexOf(data, delimiter, 0);
            while (start >= 0) {
                int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(data, delimiter, start + delimiter.length);
                if (headersEnd < 0 || next < 0) {
                    return null;
                }
                String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
                if (headers.contains("name=\"" + name + "\"")) {
                    // the part ends with CRLF before the next delimiter
                    return Arrays.copyOfRange(data, headersEnd + 4, next - 2);
                }
                start = next;
            }
            return null;
        }

        public byte[] body() {
            if (body == null) {
                try (InputStream in = exchange.getRequestBody()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    body = out.toByteArray();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return body;
        }

        /**
         * The id of the user whose session the request carries (headers Authorization: token and
         * ID: user id), or null when the session is missing, unknown, expired or someone else's.
         */
        public String userId() {
            return server.sessions.userId(header("Authorization"), header("ID"));
        }

        public String baseUrl() {
            return server.baseUrl();
        }

        private static Map<String, String> parsePairs(String text) {
            Map<String, String> pairs = new HashMap<>();
            if (text == null || text.isEmpty()) {
                return pairs;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                pairs.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
            return pairs;
        }

        private static int indexOf(byte[] data, byte[] target, int from) {
            outer:
            for (int i = from; i <= data.length - target.length; i++) {
                for (int j = 0; j < target.length; j++) {
                    if (data[i + j] != target[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    // ---- sessions ---------------------------------------------------------------------------

    /**
     * Session tokens the server has issued. The app sends the token as Authorization and the
     * user id as ID; only a token issued here, not expired and issued to that user is valid.
     */
    public static class Sessions {
        /** A session lasts 30 days unless renewed. */
        public static final long LIFETIME = 30L * 24 * 60 * 60 * 1000;

        public static class Session {
            public final String token;
            public final String userId;
            public final String phone;
            public final long expiration;

            Session(String token, String userId, String phone, long expiration) {
                this.token = token;
                this.userId = userId;
                this.phone = phone;
                this.expiration = expiration;
            }
        }

        private final Map<String, Session> byToken = new ConcurrentHashMap<>();

        /** Opens a session for the user (at login) and returns it. */
        public Session issue(String userId, String phone) {
            Session session = new Session(UUID.randomUUID().toString().replace("-", ""), userId, phone,
                    System.currentTimeMillis() + LIFETIME);
            byToken.put(session.token, session);
            return session;
        }

        public String userId(String token, String userId) {
            Session session = token == null ? null : byToken.get(token);
            return session != null && session.expiration > System.currentTimeMillis()
                    && session.userId.equals(userId) ? session.userId : null;
        }
    }
}
