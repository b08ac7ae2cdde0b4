// Stand-in for the mall's content server (the .aspx calls of WebServiceStub, GalbenixClientImpl and
// DeliveryWebService), the proximity API (/v1/...) and the session/analytics service (/maas/...),
// on loopback. Answers come from the tables in stubs/server/data and the request's own values.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * One handler per path, registered in a table (case-insensitive, "*" matches one path segment).
 * Content calls take their base as http://127.0.0.1:PORT/ ; a failure goes back in the
 * Smpk-StatusCode and Smpk-StatusMessage headers, as the app reads it.
 */
public class Server {

    /** A request: its path, headers (any case), body values and the segments "*" matched. */
    public static class Req {
        public String method;
        public String path;
        public byte[] body;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final List<String> parts = new ArrayList<>();
        HttpExchange ex;

        public String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null || v.isEmpty() || v.equals("null") ? null : v;
        }

        public String param(String name) {
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (p.getKey().equalsIgnoreCase(name)) {
                    return p.getValue();
                }
            }
            return null;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** An answer: status, content type, headers and body. */
    public static class Reply {
        int status = 200;
        String type;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        public static Reply of(String type, byte[] body) {
            Reply r = new Reply();
            r.type = type;
            r.body = body;
            return r;
        }

        public static Reply xml(String xml) {
            return of("text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status) {
            Reply r = of(null, new byte[0]);
            r.status = status;
            return r;
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Thrown by a handler: the app sees it as Smpk-StatusCode and Smpk-StatusMessage. */
    public static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        public Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    /** Databases/GetDatabase.aspx: its ID to the handler writing that database. */
    public final Map<String, Handler> databases = new LinkedHashMap<>();
    private final HttpServer http;
    public final Store store;

    Server(int port, Path dataDir) throws IOException {
        store = new Store(dataDir);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        Content.register(this);
        Facebook.register(this);
        Forms.register(this);
        Proximity.register(this);
        Events.register(this);
        Movies.register(this);
        Vendors.register(this);
        Stores.register(this);
        Profile.register(this);
        Dining.register(this);
        Flowers.register(this);
        Amenities.register(this);
        Search.register(this);
        Maps.register(this);
        Airport.register(this);
        Valet.register(this);
        Residents.register(this);
        Delivery.register(this);
    }

    public static Server start(int port, Path dataDir) throws IOException {
        Server server = new Server(port, dataDir);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The content server's base URL, as the app's service URL setting takes it. */
    public String base() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a handler; path is relative to the base, e.g. "Login/AuthenticateUser.aspx". */
    public void route(String path, Handler handler) {
        routes.put(path.toLowerCase(), handler);
    }

    private Handler find(String path, List<String> parts) {
        Handler h = routes.get(path);
        if (h != null) {
            return h;
        }
        String[] segs = path.split("/");
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            String[] pat = route.getKey().split("/");
            if (pat.length != segs.length || !route.getKey().contains("*")) {
                continue;
            }
            List<String> got = new ArrayList<>();
            boolean ok = true;
            for (int i = 0; ok && i < pat.length; i++) {
                if (pat[i].equals("*")) {
                    got.add(segs[i]);
                } else {
                    ok = pat[i].equals(segs[i]);
                }
            }
            if (ok) {
                parts.addAll(got);
                return route.getValue();
            }
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req();
            req.ex = ex;
            req.method = ex.getRequestMethod();
            String rawPath = ex.getRequestURI().getPath();
            req.path = rawPath.replaceAll("^/+", "").toLowerCase();
            req.body = ex.getRequestBody().readAllBytes();
            parse(ex.getRequestURI().getRawQuery(), req.params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.contains("json") && !type.contains("multipart")) {
                parse(new String(req.body, StandardCharsets.ISO_8859_1), req.params);
            }
            Handler h = find(req.path, req.parts);
            if (h == null) {
                reply = Reply.status(404);
            } else {
                try {
                    reply = h.handle(req);
                } catch (Fail f) {
                    reply = Reply.status(200).header("Smpk-StatusCode", f.code).header("Smpk-StatusMessage", f.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500).header("Smpk-StatusCode", "500").header("Smpk-Exceptionmessage", String.valueOf(e));
        }
        if (reply.type != null) {
            ex.getResponseHeaders().set("Content-Type", reply.type);
        }
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        boolean empty = reply.body == null || reply.body.length == 0;
        ex.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!empty) {
                out.write(reply.body);
            }
        }
    }

    /** Splits a raw k=v&k=v text; values are URL-decoded unless they hold raw XML. */
    static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String v = pair.substring(eq + 1);
            if (!v.startsWith("<")) {
                try {
                    v = URLDecoder.decode(v, StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    // left as sent
                }
            }
            into.put(pair.substring(0, eq), v);
        }
    }

    /** Serves on 127.0.0.1 until killed: java server.Server [port] [data dir]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        Server server = start(port, data);
        System.out.println("Stand-in server on " + server.base());
    }
}
