package coreservice;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the Core Services, the separate REST server that the dashboard reads all its data
 * from (and that signs users in, in place of the Windows/Active Directory sign-in). A small JDK
 * HTTP server on the loopback address; its state is loaded from a JSON data file at start, kept in
 * memory, and each answer is computed from it (see Routes). Under /apps it also answers for the
 * products' web applications (see ProductApps). Every call but sign-in, service status
 * and the product list needs the token that sign-in hands out, in the X-Auth-Token header.
 *
 * Start from the project root, after mvn test-compile (this source root is a test source root):
 * java -cp "target/test-classes:<jackson-databind, -core, -annotations jars>" coreservice.CoreServices [port] [data file]
 * Port: the argument, -Dcoreservice.port, or 8090 (the settings' default); data file: the argument,
 * -Dcoreservice.data, or stubs/core-service/data.json.
 */
public class CoreServices {

    public static final int DEFAULT_PORT = 8090;
    public static final String DEFAULT_DATA = "stubs/core-service/data.json";
    public static final String TOKEN_HEADER = "X-Auth-Token";

    static final ObjectMapper JSON = new ObjectMapper();

    private static HttpServer server;
    private static ExecutorService executor;
    private static final List<Route> ROUTES = new ArrayList<>();

    /** The state, changed by the routes; every call runs under the class lock. */
    static ObjectNode state;
    /** The data as loaded, for resets to the defaults. */
    static ObjectNode initial;
    /** Signed-in tokens and their user id and expiry. */
    static final Map<String, long[]> sessions = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("coreservice.port", DEFAULT_PORT);
        String data = args.length > 1 ? args[1] : System.getProperty("coreservice.data", DEFAULT_DATA);
        start(port, Paths.get(data));
        System.out.println("Core Services stand-in listening on http://127.0.0.1:" + getPort() + " with " + data);
    }

    /** Starts on the given port (0: a free one) with the default data file. */
    public static void start(int port) throws IOException {
        start(port, Paths.get(System.getProperty("coreservice.data", DEFAULT_DATA)));
    }

    public static synchronized void start(int port, Path dataFile) throws IOException {
        stop();
        initial = (ObjectNode) JSON.readTree(dataFile.toFile());
        synchronized (CoreServices.class) {
            state = initial.deepCopy();
            sessions.clear();
        }
        if (ROUTES.isEmpty()) {
            Routes.register();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", CoreServices::handle);
        server.createContext("/apps", ProductApps::handle);
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static synchronized int getPort() {
        return server.getAddress().getPort();
    }

    /** An answer other than 200: the status and the message sent in the body. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: path parameters, query, body, and the signed-in user (null on open routes). */
    static class Call {
        final String[] params;
        final Map<String, String> query = new HashMap<>();
        final JsonNode body;
        final String host;
        ObjectNode user;

        Call(HttpExchange exchange, String[] params) throws IOException {
            this.params = params;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                byte[] bytes = in.readAllBytes();
                body = bytes.length == 0 ? null : JSON.readTree(bytes);
            }
            host = exchange.getRequestHeaders().getFirst("Host");
        }

        int intParam(int i) {
            try {
                return Integer.parseInt(params[i]);
            } catch (NumberFormatException e) {
                throw new Fail(400, "InvalidId");
            }
        }

        JsonNode body() {
            if (body == null) {
                throw new Fail(400, "MissingBody");
            }
            return body;
        }

        int userId() {
            return user.path("id").asInt();
        }
    }

    enum Access { OPEN, USER, ADMIN }

    static class Route {
        final String method;
        final Pattern path;
        final Access access;
        final Function<Call, Object> handler;

        Route(String method, String path, Access access, Function<Call, Object> handler) {
            this.method = method;
            this.path = Pattern.compile(path.replace("{id}", "([^/]+)"));
            this.access = access;
            this.handler = handler;
        }
    }

    /** Adds a route; "{id}" in the path matches one path segment, handed over in Call.params. */
    static void route(String method, String path, Access access, Function<Call, Object> handler) {
        ROUTES.add(new Route(method, path, access, handler));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = dispatch(exchange);
        } catch (Fail f) {
            status = f.status;
            answer = JSON.createObjectNode().put("message", f.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = JSON.createObjectNode().put("message", String.valueOf(e));
            e.printStackTrace();
        }
        byte[] bytes = answer == null ? new byte[0] : JSON.writeValueAsBytes(answer);
        if (answer == null && status == 200) {
            status = 204;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Object dispatch(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        boolean pathKnown = false;
        for (Route route : ROUTES) {
            Matcher m = route.path.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(method)) {
                continue;
            }
            String[] params = new String[m.groupCount()];
            for (int i = 0; i < params.length; i++) {
                params[i] = m.group(i + 1);
            }
            Call call = new Call(exchange, params);
            synchronized (CoreServices.class) {
                if (route.access != Access.OPEN) {
                    call.user = signedInUser(exchange.getRequestHeaders().getFirst(TOKEN_HEADER));
                    if (route.access == Access.ADMIN && !Routes.isAdmin(call.user)) {
                        throw new Fail(401, "NotAuthorized");
                    }
                }
                return route.handler.apply(call);
            }
        }
        throw new Fail(pathKnown ? 405 : 404, pathKnown ? "MethodNotAllowed" : "NoSuchRoute");
    }

    private static ObjectNode signedInUser(String token) {
        long[] session = token == null ? null : sessions.get(token);
        if (session == null || session[1] < System.currentTimeMillis()) {
            throw new Fail(401, "InvalidToken");
        }
        ObjectNode user = Routes.findById("users", "id", (int) session[0]);
        if (user == null || !user.path("enabled").asBoolean()) {
            throw new Fail(401, "InvalidToken");
        }
        return user;
    }

    /** Hands out a token for the user, valid for the data's sessionMinutes; returns its expiry. */
    static long newSession(ObjectNode user, String[] tokenOut) {
        long expiry = System.currentTimeMillis() + state.path("sessionMinutes").asLong(480) * 60_000L;
        tokenOut[0] = UUID.randomUUID().toString();
        sessions.put(tokenOut[0], new long[] {user.path("id").asInt(), expiry});
        return expiry;
    }
}
