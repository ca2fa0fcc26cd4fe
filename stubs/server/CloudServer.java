// Stand-in for the app's cloud hosts (Agri, Auth, GIS, RTK, firmware, CVS, AMap POI, prescription, no-fly, work records, web app check-in, map tiles): one in-memory HTTP server.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Serves every cloud path the app calls on one port; point the app at it with the system property
 * cloud.url=http://127.0.0.1:PORT/. Sign-in takes any account and password and answers a token,
 * which the Agri calls must then send in their "token" header. Everything sent is kept in memory
 * and answered from there. Paths under /admin/ put in what only other systems would make (a user's
 * UAVs, devices, survey tasks, RTK stations, firmware, configuration, places) and read back what
 * the app sent.
 */
public class CloudServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** token to user guid, and user guid to user name */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    final Map<String, String> users = new ConcurrentHashMap<>();

    private final HttpServer http;
    final AgriService agri = new AgriService(this);
    final GisService gis = new GisService(this);
    final DeviceService devices = new DeviceService(this);
    final NoFlyService noFly = new NoFlyService();
    final RecordService records = new RecordService(this);

    public CloudServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    public CloudServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL to give the app as cloud.url. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** A GIS client (clientId and its secret) whose signed requests are accepted. */
    public CloudServer gisClient(String clientId, String clientSecret) {
        gis.clients.put(clientId, clientSecret);
        return this;
    }

    /** POSTs a JSON body to one of this server's paths (the /admin/ ones) and answers the reply. */
    public String post(String pathAndQuery, String json) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url() + pathAndQuery).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        CloudServer server = new CloudServer(port).gisClient(
                System.getProperty("gis.client.id", "YOUR_GIS_CLIENT_ID"),
                System.getProperty("gis.client.secret", "YOUR_GIS_CLIENT_SECRET")).start();
        System.out.println("cloud stand-in at " + server.url());
    }

    // ---------------------------------------------------------------- requests

    /** One request: its method, path, query and form fields, headers and body. */
    static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            parse(ex.getRequestURI().getRawQuery(), params);
            body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        String param(String name) {
            return params.get(name);
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        JsonElement json() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        }

        private static void parse(String text, Map<String, String> into) {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                String key = i < 0 ? pair : pair.substring(0, i);
                String value = i < 0 ? "" : pair.substring(i + 1);
                into.put(decode(key), decode(value));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
    }

    /** A reply: status code, content type and bytes. */
    static final class Reply {
        final int code;
        final String type;
        final byte[] bytes;
        String cookie;

        Reply(int code, String type, byte[] bytes) {
            this.code = code;
            this.type = type;
            this.bytes = bytes;
        }

        static Reply json(Object body) {
            return new Reply(200, "application/json; charset=utf-8",
                    GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(String body) {
            return new Reply(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The API envelope: {status, message, data}. */
    static Reply ok(Object data) {
        return envelope(200, "ok", data);
    }

    static Reply fail(int status, String message) {
        return envelope(status, message, null);
    }

    static Reply envelope(int status, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.add("data", GSON.toJsonTree(data));
        return Reply.json(o);
    }

    /** The user guid that the request's token belongs to, or null. */
    String userOf(Req r) {
        String token = r.header("token");
        return token == null ? null : tokens.get(token);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req(ex);
            reply = route(r);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.cookie != null) ex.getResponseHeaders().set("Set-Cookie", reply.cookie);
        ex.sendResponseHeaders(reply.code, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    private Reply route(Req r) throws Exception {
        String p = r.path;
        if (p.equals("/auth/login")) return login(r);
        if (p.startsWith("/nofly/") || p.startsWith("/admin/nofly/")) return noFly.handle(r);
        if (p.startsWith("/record/")) return records.handle(r);
        if (p.equals("/home/app_check")) return appCheck(r);
        if (p.startsWith("/pm/")) {
            return new Reply(200, "text/html; charset=utf-8", ("<html><body><h1>Farm web app</h1><p>"
                    + users.getOrDefault(tokens.getOrDefault(String.valueOf(sessionOf(r)), ""), "") + "</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        if (p.startsWith("/agri/") || p.startsWith("/share/") || p.startsWith("/admin/agri/")) return agri.handle(r);
        if (p.startsWith("/uav/") || p.startsWith("/data/") || p.startsWith("/aiTrain/")
                || p.startsWith("/admin/gis/")) return gis.handle(r);
        return devices.handle(r);
    }

    /** The web app's check-in: a known AccessToken gets a session cookie carrying it, else status 4304. */
    private Reply appCheck(Req r) {
        String token = r.header("AccessToken");
        if (token == null || !tokens.containsKey(token)) return fail(4304, "session expired");
        Reply reply = ok(null);
        reply.cookie = "session=" + token + "; Path=/";
        return reply;
    }

    private static String sessionOf(Req r) {
        String cookie = r.header("Cookie");
        if (cookie == null) return null;
        for (String part : cookie.split(";")) {
            if (part.trim().startsWith("session=")) return part.trim().substring("session=".length());
        }
        return null;
    }

    /** Any account signs in; the same account always gets the same user guid. */
    private Reply login(Req r) {
        String name = r.param("username");
        String password = r.param("password");
        if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
            return fail(4001, "username and password are required");
        }
        String guid = UUID.nameUUIDFromBytes(("user:" + name).getBytes(StandardCharsets.UTF_8)).toString();
        users.put(guid, name);
        String token = UUID.randomUUID().toString();
        tokens.put(token, guid);
        JsonObject data = new JsonObject();
        data.addProperty("access_token", token);
        data.addProperty("refresh_token", UUID.randomUUID().toString());
        data.addProperty("expire_in", 7 * 24 * 3600);
        data.addProperty("guid", guid);
        data.addProperty("username", name);
        data.addProperty("avatar", "");
        return ok(data);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
