/*
 * STAND-IN: replacement for the app's web service (the resourcemgrsvc and intertraxsvc JSON services
 * and the authenticate.ashx / access-token.ashx sign-in endpoints), which cannot be reached here.
 * A small HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 that serves every endpoint the app
 * calls from real in-memory state (ServiceState, loaded from stubs/service/data/service-data.json).
 * Sign-in is a plain stand-in: users and passwords from the data file, random tokens. Every JSON call
 * needs a Bearer token that this server issued (401 otherwise). Started by the tests and RunApp;
 * start() points the app's one service-root setting (system property com.belrivia.web.serviceRoot)
 * at it.
 */
package com.belrivia.stubs.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class ReplacementService {

    /** The app's one service-root setting (com.belrivia.web.WebUtilsKt.SERVICE_ROOT_PROPERTY). */
    public static final String SERVICE_ROOT_PROPERTY = "com.belrivia.web.serviceRoot";
    /** The exact content type AuthApi.parseTokenResponse accepts for token replies. */
    public static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=utf-8";
    public static final String JSON_CONTENT_TYPE = "application/json; charset=utf-8";

    private static ReplacementService shared;

    private final HttpServer server;
    private final ServiceState state;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final AtomicInteger requestCount = new AtomicInteger();

    private ReplacementService(final ServiceState state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-service");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /**
     * Starts the service once (per class loader) with the state from the data file, and points the
     * service-root setting at it. Later calls return the running service.
     */
    public static synchronized ReplacementService start() {
        if (shared == null) {
            try {
                shared = new ReplacementService(ServiceState.load());
            } catch (IOException e) {
                throw new IllegalStateException("Unable to start the replacement service.", e);
            }
        }
        System.setProperty(SERVICE_ROOT_PROPERTY, shared.rootUrl());
        return shared;
    }

    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public ServiceState state() {
        return state;
    }

    /** Number of HTTP requests this service has answered. */
    public int requestCount() {
        return requestCount.get();
    }

    public void stop() {
        server.stop(0);
    }

    // region Dispatch

    private void handle(final HttpExchange exchange) throws IOException {
        requestCount.incrementAndGet();
        try {
            final String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            while (path.startsWith("/")) path = path.substring(1);
            final byte[] body = readAll(exchange.getRequestBody());

            final String lower = path.toLowerCase();
            if (lower.endsWith("authenticate.ashx") || lower.endsWith("access-token.ashx")) {
                handleSignIn(exchange, method, lower, parseForm(new String(body, StandardCharsets.UTF_8)));
                return;
            }

            final ServiceState.Session session = state.sessionForToken(bearer(exchange));
            if (session == null) {
                sendStatus(exchange, 401);
                return;
            }

            final int slash = path.indexOf('/');
            final String service = slash < 0 ? path : path.substring(0, slash);
            final String route = slash < 0 ? "" : path.substring(slash + 1);
            if (!"resourcemgrsvc".equalsIgnoreCase(service) && !"intertraxsvc".equalsIgnoreCase(service)) {
                sendStatus(exchange, 404);
                return;
            }

            if ("GET".equals(method) && route.matches("(?i)(Equipment|Responder)/Image/LK/.+")) {
                final byte[] image = state.image(route);
                if (image == null) {
                    sendStatus(exchange, 404);
                } else {
                    send(exchange, 200, "image/png", image);
                }
                return;
            }

            JsonObject input = new JsonObject();
            if (body.length > 0) {
                final JsonElement parsed = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (parsed.isJsonObject()) input = parsed.getAsJsonObject();
            }

            final ServiceState.Reply reply = state.call(session, method, route, input);
            if (reply == null) {
                sendStatus(exchange, 404);
            } else {
                sendJson(exchange, envelope(reply));
            }
        } catch (RuntimeException e) {
            sendStatus(exchange, 500);
        } finally {
            exchange.close();
        }
    }

    private JsonObject envelope(final ServiceState.Reply reply) {
        final JsonObject envelope = new JsonObject();
        envelope.addProperty("Result", reply.errorCode == null);
        envelope.add("Data", reply.errorCode == null && reply.data != null ? reply.data : JsonNull.INSTANCE);
        final JsonArray errors = new JsonArray();
        if (reply.errorCode != null) {
            final JsonObject error = new JsonObject();
            error.addProperty("Code", reply.errorCode);
            error.addProperty("Description", reply.errorDescription);
            error.addProperty("IndexPosition", 0);
            errors.add(error);
        }
        envelope.add("Errors", errors);
        envelope.addProperty("total", reply.pageCount);
        envelope.addProperty("page", reply.page);
        envelope.addProperty("records", reply.records);
        return envelope;
    }

    // endregion

    // region Sign-in stand-in

    private void handleSignIn(final HttpExchange exchange, final String method, final String path,
                              final Map<String, String> form) throws IOException {
        if (!"POST".equals(method)) {
            sendStatus(exchange, 405);
            return;
        }
        final Map<String, String> reply;
        if (path.endsWith("authenticate.ashx")) {
            final String context = form.getOrDefault("requestcontext", "");
            if ("newconsumer".equals(context)) {
                reply = state.newConsumer(form.get("username"), form.get("password"), form.get("clienttype"));
            } else {
                // requestcontext=authenticate: the status tells the caller whether the
                // credentials are good; the form reply names the user, since the app reads the
                // reply as a token form and refuses an empty one.
                reply = state.checkPassword(form.get("username"), form.get("password"))
                        ? new LinkedHashMap<>() : null;
                if (reply != null) reply.put("username", form.get("username"));
            }
        } else {
            reply = state.accessToken(form);
        }
        if (reply == null) {
            sendStatus(exchange, 401);
            return;
        }
        final StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : reply.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        send(exchange, 200, FORM_CONTENT_TYPE, sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    // endregion

    // region HTTP helpers

    private static String bearer(final HttpExchange exchange) {
        final String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        return header.substring(7).trim();
    }

    private void sendJson(final HttpExchange exchange, final JsonObject json) throws IOException {
        send(exchange, 200, JSON_CONTENT_TYPE, gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    /** Error statuses also carry a body, so clients always have something to read. */
    private static void sendStatus(final HttpExchange exchange, final int status) throws IOException {
        send(exchange, status, "text/plain; charset=utf-8",
                ("HTTP " + status).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(final HttpExchange exchange, final int status, final String contentType,
                             final byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> parseForm(final String body) {
        final Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            final int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return form;
    }

    private static String decode(final String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    private static String encode(final String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    // endregion
}
