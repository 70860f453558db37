// Stand-in for the app's backend, which is not to be had: a small HTTP server on loopback (JDK httpserver) with
// in-memory state, answering the endpoints the app calls with results computed from the request and that state.
// Each area of the app registers its endpoints from its own class (see the modules list in the constructor).
package com.obneza.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class BackendServer {

    /** The system property that the app's base URL setting reads (see AppConfig). */
    public static final String URL_PROPERTY = "obneza.server.url";

    /** An answer that starts with one of these is served as a PNG / JPEG image: the rest is its bytes in base64. */
    public static final String PNG_PREFIX = "png-base64:", JPEG_PREFIX = "jpeg-base64:";

    public interface Handler {
        String handle(Request request) throws Exception;
    }

    /** One call: its path, its form / query parameters, its body, and the user its API token names. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final String body;
        public final Map<String, String> headers;
        public final User user;

        Request(String method, String path, Map<String, String> params, String body, Map<String, String> headers, User user) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
            this.headers = headers;
            this.user = user;
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    /** An account: what the login answer gives and what the other endpoints read and change. */
    public static class User {
        public final String username;
        public volatile String password;
        public volatile String token = "";
        public final String userId;
        public final Map<String, Object> data = new ConcurrentHashMap<>();

        User(String username, String password, String userId) {
            this.username = username;
            this.password = password;
            this.userId = userId;
        }
    }

    private static BackendServer shared;

    private final HttpServer server;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** Every call received, in order: "path?k=v&..." (tests read it). */
    public final List<Request> calls = Collections.synchronizedList(new ArrayList<>());
    private int nextUserId = 1000;

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        // modules: each adds the endpoints of one area of the app
        HomeEndpoints.register(this);
        IPayEndpoints.register(this);
        OutstandingEndpoints.register(this);
        AepsEndpoints.register(this);
        PaymentEndpoints.register(this);
        EkycEndpoints.register(this);
        MicroAtmEndpoints.register(this);
    }

    /** The one server of this JVM, started on a free loopback port, with the app's setting pointed at it. */
    public static synchronized BackendServer shared() throws IOException {
        if (shared == null) {
            shared = new BackendServer(Integer.getInteger("obneza.server.port", 0));
            shared.server.start();
            System.setProperty(URL_PROPERTY, shared.baseUrl());
        }
        return shared;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    public synchronized User createUser(String username, String password) {
        User u = new User(username, password, String.valueOf(nextUserId++));
        users.put(username, u);
        return u;
    }

    public User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users.values()) if (token.equals(u.token)) return u;
        return null;
    }

    public Request lastCall(String path) {
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) if (calls.get(i).path.equals(path)) return calls.get(i);
        }
        return null;
    }

    void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.contains("x-www-form-urlencoded")) parseForm(body, params);
        Map<String, String> headers = new LinkedHashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        String token = params.containsKey("API_TOKEN") ? params.get("API_TOKEN") : params.get("api_token");
        Request request = new Request(ex.getRequestMethod(), path, params, body, headers, userByToken(token));
        calls.add(request);
        Handler h = handlers.get(path);
        int status = 200;
        String answer;
        try {
            if (h == null) {
                status = 404;
                answer = "{\"status\":\"FAILED\",\"message\":\"No endpoint " + path + "\"}";
            } else {
                answer = h.handle(request);
            }
        } catch (Exception e) {
            status = 500;
            answer = "{\"status\":\"ERROR\",\"message\":\"" + e + "\"}";
        }
        String image = answer.startsWith(PNG_PREFIX) ? "image/png" : answer.startsWith(JPEG_PREFIX) ? "image/jpeg" : null;
        byte[] out = image != null ? java.util.Base64.getMimeDecoder().decode(answer.substring(answer.indexOf(':') + 1))
                : answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", image != null ? image
                : answer.startsWith("{") || answer.startsWith("[") ? "application/json" : "text/plain");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public void stop() {
        server.stop(0);
    }
}
