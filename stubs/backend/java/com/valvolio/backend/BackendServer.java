/* Stand-in for the app's own backend server, which is not served: REST under /api/, GIFs under /gif/v1/, files under /files/, socket.io beside it. */
package com.valvolio.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class BackendServer {
    interface Handler {
        Res handle(Req r) throws Exception;
    }

    static final class Res {
        final int code;
        final JsonElement body;

        Res(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    /** Thrown by a handler to answer at once. */
    static final class Fail extends RuntimeException {
        final Res res;

        Fail(Res res) {
            this.res = res;
        }
    }

    static final class Part {
        String filename;
        byte[] data;
    }

    static final class Req {
        final Map<String, String> query = new HashMap<>();
        final Map<String, Part> parts = new HashMap<>();
        JsonObject body = new JsonObject();
        private final HttpExchange ex;

        Req(HttpExchange ex) throws Exception {
            this.ex = ex;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String p : q.split("&")) {
                int eq = p.indexOf('=');
                if (eq > 0) query.put(URLDecoder.decode(p.substring(0, eq), "UTF-8"), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
            }
            byte[] raw = read(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) multipart(raw, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            else if (raw.length > 0) {
                JsonElement e = new JsonParser().parse(new String(raw, StandardCharsets.UTF_8));
                if (e.isJsonObject()) body = e.getAsJsonObject();
            }
        }

        private void multipart(byte[] raw, String boundary) {
            byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(raw, sep, 0);
            while (at >= 0) {
                int start = at + sep.length + 2;
                int next = indexOf(raw, sep, start);
                if (next < 0) break;
                int head = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String headers = new String(raw, start, head - start, StandardCharsets.UTF_8);
                Part p = new Part();
                p.data = java.util.Arrays.copyOfRange(raw, head + 4, next - 2);
                p.filename = attr(headers, "filename");
                String name = attr(headers, "name");
                if (name != null) parts.put(name, p);
                if (p.filename == null) body.addProperty(name, new String(p.data, StandardCharsets.UTF_8));
                at = next;
            }
        }

        private static String attr(String headers, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        String h(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String s(String k) {
            String v = State.s(body, k);
            return v != null ? v : query.get(k);
        }

        int i(String k) {
            String v = s(k);
            try {
                return v == null || v.isEmpty() ? 0 : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean has(String k) {
            return s(k) != null;
        }

        /** The user of the token header; an unknown token answers 500 invalid_token. */
        JsonObject user() {
            Integer id = h("token") == null ? null : State.tokens.get(h("token"));
            JsonObject u = id == null ? null : State.users.get(id);
            if (u == null) throw new Fail(new Res(500, State.obj("code", "invalid_token", "title", "Session expired", "message", "Your session has expired. Please sign in again.")));
            return u;
        }

        /** The uploaded file of a part, kept and served back; null when no file came. */
        String file(String part, String prefix) {
            Part p = parts.get(part);
            if (p == null || p.data.length == 0) return null;
            String n = p.filename == null ? "" : p.filename;
            String ext = n.contains(".") ? n.substring(n.lastIndexOf('.')).replaceAll("[^.\\w]", "") : ".jpg";
            String name = "upload/" + prefix + "_" + (State.nextId++) + ext;
            State.files.put(name, p.data);
            return State.url(name);
        }
    }

    static String base = "http://127.0.0.1:8090";
    static final Map<String, Handler> ROUTES = new HashMap<>();

    static void on(String path, Handler h) {
        ROUTES.put(path.startsWith("/gif/") ? path : "/api/" + path, h);
    }

    static Res ok(Object... kv) {
        JsonObject o = State.obj(kv);
        if (!o.has("message")) o.addProperty("message", "Success");
        return new Res(200, o);
    }

    static Res data(JsonElement data) {
        return ok("data", data);
    }

    static Res refuse(String title, String message) {
        return new Res(201, State.obj("title", title, "message", message));
    }

    static Fail fail(String title, String message) {
        return new Fail(refuse(title, message));
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "8090"));
        int socketPort = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("backend.socketPort", "8091"));
        start(port, socketPort);
        System.out.println("backend listening on http://127.0.0.1:" + port + " (socket.io " + socketPort + ")");
    }

    static void start(int port, int socketPort) throws Exception {
        base = "http://127.0.0.1:" + port;
        State.load();
        AccountApi.register();
        CommunityApi.register();
        LiveApi.register();
        EventApi.register();
        MoneyApi.register();
        Sockets.start(socketPort);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.createContext("/", BackendServer::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                files(ex, path.substring(7));
                return;
            }
            Handler h = ROUTES.get(path);
            Res res;
            if (h == null) res = new Res(404, State.obj("code", "not_found", "message", "No such endpoint: " + path));
            else try {
                Req r = new Req(ex);
                synchronized (State.class) {
                    res = h.handle(r);
                }
            } catch (Fail f) {
                res = f.res;
            }
            byte[] out = res.body.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(ex, res.code, out);
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, State.obj("code", "server_error", "message", String.valueOf(t.getMessage())).toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    private static void files(HttpExchange ex, String name) throws Exception {
        byte[] data;
        synchronized (State.class) {
            data = State.files.get(name);
        }
        if (data == null && !name.contains("..")) {
            InputStream in = BackendServer.class.getResourceAsStream("/backend/media/" + name);
            if (in != null) data = read(in);
        }
        if (data == null) {
            send(ex, 404, new byte[0]);
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".html") ? "text/html; charset=utf-8" : "image/jpeg";
        ex.getResponseHeaders().set("Content-Type", type);
        send(ex, 200, data);
    }

    private static void send(HttpExchange ex, int code, byte[] out) throws Exception {
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        in.close();
        return b.toByteArray();
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int k = Math.max(from, 0); k <= a.length - b.length; k++) {
            for (int j = 0; j < b.length; j++) if (a[k + j] != b[j]) continue outer;
            return k;
        }
        return -1;
    }

    private BackendServer() {
    }
}
