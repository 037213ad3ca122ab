package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend (the contract is ../shared/notes/api.md): a small HTTP server on the
 * JDK's com.sun.net.httpserver, keeping everything in memory ({@link Store}). Every JSON answer is HTTP
 * 200 with {"errorCode": int, "value": ...}. Routes are keyed by the app's URL constant names; their
 * paths are in stubserver/paths.properties. Sessions: a cookie, or the _sid / sid parameters, holding the token
 * that log-in returns as value.sid.
 */
public class StubServer {

    /** The error codes this backend answers, as the app's config.ErrorMessages table names them. */
    static final int OK = 0, BAD_PARAM = 1, NOT_LOGGED_IN = 4, NO_USER = 5, NO_DATA = 1000, BAD_MOBILE = 1001,
            NOT_BOUND = 1002, BAD_CAPTCHA = 1003, MOBILE_TAKEN = 1005, NO_MOBILE = 1006, BAD_PASSWORD = 1007,
            PASSWORD_FORMAT = 1008, UPLOAD_FAILED = 1010, NOT_FOUND = 1011, NO_PERMISSION = 1012,
            NOT_MEMBER = 1013, EMPTY_CONTENT = 1014, LOTTERY_ENDED = 1015, NO_PRIVILEGE = 1016;

    static final String COOKIE = "hzsid";

    /** The value an error answer carries, typed like the route's success value. */
    static final Object LIST = new ArrayList<Object>(), OBJ = new HashMap<String, Object>(), STR = "", BOOL = false;


    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An answer that isn't the JSON envelope: a page or a file. */
    static class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** Ends a handler with an error code; the envelope carries the route's empty value. */
    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code) {
            super("errorCode " + code);
            this.code = code;
        }
    }

    static class Route {
        final String name;
        final Object empty;
        final Handler handler;

        Route(String name, Object empty, Handler handler) {
            this.name = name;
            this.empty = empty;
            this.handler = handler;
        }
    }

    static class Session {
        final String token;
        Integer userId;
        /** The mobile each captcha purpose was last asked for in this session. */
        final Map<String, String> captchaMobile = new HashMap<String, String>();

        Session(String token) {
            this.token = token;
        }
    }

    static class Upload {
        final String contentType;
        final byte[] data;

        Upload(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Store store;
    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    /** The path of each URL constant, as the app's config.ApiUrls builds it on the base URL. */
    private final Properties paths = new Properties();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    /** Issued captchas by purpose + ":" + mobile. */
    private final Map<String, String> captchas = new HashMap<String, String>();
    private final Map<String, String> lastCaptcha = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();

    StubServer(int port) throws IOException {
        store = new Store();
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/paths.properties");
        paths.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        in.close();
        new AccountApi(this).register();
        new ListingApi(this).register();
        new CircleApi(this).register();
        new MiscApi(this).register();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a server on the port (0 for a free one); tests point the app's base URL at it. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        log("listening on " + server.getBaseUrl());
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Test hook: the last captcha issued for a mobile (the SMS is never sent), or null. */
    public synchronized String getCaptcha(String mobile) {
        return lastCaptcha.get(mobile);
    }

    /** The param and sign of the last credit request ZMOP_SIGN_URL signed. */
    String[] lastCredit;

    /** Test hook: what the credit service would answer for the last signed request (param, sign), or null. */
    public synchronized String[] getCreditRequest() {
        return lastCredit;
    }

    /** Test hook: the version record CHECK_NEW_URL answers. */
    public synchronized void setVersion(String versionName, int versionCode) {
        store.dict.version.versionName = versionName;
        store.dict.version.versionCode = String.valueOf(versionCode);
    }

    /** Test hook: ends the lottery (or runs it again). */
    public synchronized void setLotteryTerminated(boolean terminated) {
        store.dict.lotteryTerminated = terminated;
    }

    static void log(String message) {
        System.out.println("[stubserver] " + message);
    }

    void route(String name, Object empty, Handler handler) {
        if (paths.getProperty(name) == null) {
            throw new IllegalStateException("no path for " + name);
        }
        routes.put("/" + paths.getProperty(name), new Route(name, empty, handler));
    }

    /** Routes a path that isn't a URL constant; empty null: a file or page route, a miss there is a 404. */
    void routePath(String path, Object empty, Handler handler) {
        routes.put(path, new Route(path, empty, handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Route route = routes.get(path);
            if (route == null && path.lastIndexOf('/') > 0) {
                // a file under a routed folder: /pic/12.jpg, /files/x.apk
                route = routes.get(path.substring(0, path.lastIndexOf('/') + 1));
            }
            if (route == null) {
                notFound(ex, path);
                return;
            }
            Req r = new Req(this, ex);
            Object value;
            int code = OK;
            synchronized (this) {
                try {
                    value = route.handler.handle(r);
                } catch (ApiError e) {
                    code = e.code;
                    value = route.empty;
                }
            }
            log(ex.getRequestMethod() + " " + path + " (" + route.name + ") " + r.params.keySet() + " -> " + code);
            if (value instanceof Raw) {
                send(ex, 200, (Raw) value, r.newToken);
            } else if (route.empty == null) {
                notFound(ex, path);
            } else {
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("errorCode", code);
                body.put("value", value);
                send(ex, 200, new Raw("application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8)),
                        r.newToken);
            }
        } catch (Exception e) {
            log("failed: " + e);
            e.printStackTrace();
            send(ex, 500, new Raw("text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8)), null);
        }
    }

    private void notFound(HttpExchange ex, String path) throws IOException {
        log(ex.getRequestMethod() + " " + path + " -> 404");
        send(ex, 404, new Raw("text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8)), null);
    }

    private void send(HttpExchange ex, int status, Raw raw, String newToken) throws IOException {
        ex.getResponseHeaders().set("Content-Type", raw.type);
        if (newToken != null) {
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + newToken + "; Path=/");
        }
        ex.sendResponseHeaders(status, raw.body.length == 0 ? -1 : raw.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(raw.body);
        out.close();
    }

    Session newSession(Req r) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        Session session = new Session(hex(bytes));
        sessions.put(session.token, session);
        r.session = session;
        r.newToken = session.token;
        return session;
    }

    static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    synchronized Session session(String token) {
        return sessions.get(token);
    }

    void endSession(Session session) {
        sessions.remove(session.token);
    }

    /** Issues a 6-digit captcha for the purpose and mobile; it goes to the log and the test hook only. */
    String issueCaptcha(Req r, String purpose, String mobile) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        captchas.put(purpose + ":" + mobile, code);
        lastCaptcha.put(mobile, code);
        Session session = r.session != null ? r.session : newSession(r);
        session.captchaMobile.put(purpose, mobile);
        log("captcha " + purpose + " for " + mobile + ": " + code);
        return session.token;
    }

    /** Checks captchas given as (purpose, mobile, code) triples, then uses them up; a wrong one is BAD_CAPTCHA. */
    void checkCaptcha(String... purposeMobileCode) {
        for (int i = 0; i < purposeMobileCode.length; i += 3) {
            String code = purposeMobileCode[i + 2];
            if (code == null || !code.equals(captchas.get(purposeMobileCode[i] + ":" + purposeMobileCode[i + 1]))) {
                throw new ApiError(BAD_CAPTCHA);
            }
        }
        for (int i = 0; i < purposeMobileCode.length; i += 3) {
            captchas.remove(purposeMobileCode[i] + ":" + purposeMobileCode[i + 1]);
        }
    }

    /** One request: its parameters from the query, a form body or a multipart body, and its session. */
    static class Req {
        final StubServer server;
        final String method;
        final String path;
        final String host;
        final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        final Map<String, List<Upload>> files = new LinkedHashMap<String, List<Upload>>();
        Session session;
        String newToken;

        Req(StubServer server, HttpExchange ex) throws IOException {
            this.server = server;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h != null ? h : "127.0.0.1:" + server.getPort();
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
            for (String token : Arrays.asList(p("_sid"), p("sid"), cookie(ex.getRequestHeaders().getFirst("Cookie")))) {
                session = token == null ? null : server.session(token);
                if (session != null) {
                    break;
                }
            }
        }

        private static String cookie(String header) {
            if (header != null) {
                for (String part : header.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(COOKIE)) {
                        return kv[1];
                    }
                }
            }
            return null;
        }

        private void parseForm(String form) throws IOException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                add(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }

        private void add(String name, String value) {
            params.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headerStart = start + delimiter.length + 2;
                int next = indexOf(body, delimiter, headerStart);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
                String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                String name = attribute(headers, "name");
                if (attribute(headers, "filename") != null) {
                    String type = "application/octet-stream";
                    for (String line : headers.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) {
                            type = line.substring(13).trim();
                        }
                    }
                    files.computeIfAbsent(name, k -> new ArrayList<Upload>()).add(new Upload(type, data));
                } else if (name != null) {
                    add(name, new String(data, StandardCharsets.UTF_8));
                }
                start = next;
            }
        }

        private static String attribute(String headers, String name) {
            int i = headers.indexOf(" " + name + "=\"");
            if (i < 0) {
                i = headers.indexOf(";" + name + "=\"");
            }
            if (i < 0) {
                return null;
            }
            int from = i + name.length() + 3;
            return headers.substring(from, headers.indexOf('"', from));
        }

        private static int indexOf(byte[] data, byte[] part, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
                for (int j = 0; j < part.length; j++) {
                    if (data[i + j] != part[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /** The values (or files) of a name, sent as name or PHP-style name[]. */
        private static <T> List<T> values(Map<String, List<T>> map, String name) {
            List<T> all = new ArrayList<T>();
            for (String key : new String[]{name, name + "[]"}) {
                if (map.containsKey(key)) {
                    all.addAll(map.get(key));
                }
            }
            return all;
        }

        /** All values of a parameter; empty values dropped. */
        List<String> list(String name) {
            List<String> values = values(params, name);
            values.removeIf(String::isEmpty);
            return values;
        }

        /** The parameter's first non-empty value, or null ("null", as the app sends a missing sid, too). */
        String p(String name) {
            List<String> values = list(name);
            return values.isEmpty() || values.get(0).equals("null") ? null : values.get(0);
        }

        boolean has(String name) {
            return params.containsKey(name) || params.containsKey(name + "[]");
        }

        /** A parameter that must be there; else BAD_PARAM. */
        String need(String name) {
            return need(name, BAD_PARAM);
        }

        /** A parameter that must be there; else the given code. */
        String need(String name, int code) {
            String value = p(name);
            if (value == null || value.trim().isEmpty()) {
                throw new ApiError(code);
            }
            return value.trim();
        }

        int i(String name, int def) {
            return p(name) == null ? def : Api.id(p(name));
        }

        List<Upload> uploads(String name) {
            return values(files, name);
        }

        /** The signed-in user, or null. */
        Store.User userOrNull() {
            return session == null || session.userId == null ? null : server.store.users.get(session.userId);
        }

        /** The signed-in user; else NOT_LOGGED_IN. */
        Store.User user() {
            Store.User user = userOrNull();
            if (user == null) {
                throw new ApiError(NOT_LOGGED_IN);
            }
            return user;
        }

        /** An absolute URL on this server, as the client reached it. */
        String url(String path) {
            return "http://" + host + path;
        }
    }

    /** Page `page` (1-based) of pageSize items; past the last page NO_DATA. */
    static <T> List<T> page(Req r, List<T> all, int defaultSize) {
        int size = Math.max(1, r.i("pageSize", defaultSize));
        int from = (Math.max(1, r.i("page", 1)) - 1) * size;
        if (from >= all.size()) {
            throw new ApiError(NO_DATA);
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
