// Stand-in for the beacon/geofence proximity API (/v1/..., basic auth with the app key and
// secret) and for the session/analytics service (/maas/..., X-Auth "accessKey:time:signature").
package server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import server.Server.Reply;
import server.Server.Req;

/**
 * Lists come from proximity.tbl, filtered by the calling app ("_app"); a column "a.b" is the
 * field b of the JSON object a. Posted events are kept in the Events tables.
 */
public final class Proximity {

    private Proximity() {
    }

    static void register(Server s) {
        Store st = s.store;
        s.route("v1/beaconregions", r -> list(s, r, "Regions", Map.of()));
        s.route("v1/geofences", r -> list(s, r, "Geofences", Map.of()));
        s.route("v1/events", r -> {
            if (app(s, r) == null) {
                return Reply.status(401);
            }
            keep(st, "proximity", app(s, r), r);
            return Reply.status(204);
        });
        // The search is a visit to the beacon: it is kept as an event, then answered with the
        // notifications deployed on that beacon.
        s.route("v1/beacons/*/*/*/notifications/search", r -> {
            if (app(s, r) != null) {
                keep(st, "proximity", app(s, r), r);
            }
            return list(s, r, "Notifications", Map.of("beacon", String.join("/", r.parts)));
        });
        Server.Handler maas = r -> {
            String auth = r.header("X-Auth");
            String key = auth == null ? null : auth.split(":")[0];
            if (key == null || st.first("maas", "Apps", Map.of(), "AccessKey", key) == null) {
                return Reply.status(401);
            }
            int n = keep(st, "maas", key, r);
            return Reply.of("application/json", ("{\"received\":" + n + "}").getBytes(StandardCharsets.UTF_8));
        };
        s.route("maas/events", maas);
        s.route("maas/analytics", maas);
    }

    /** The app key of a request whose basic credentials match an app in proximity.tbl, else null. */
    static String app(Server s, Req r) {
        String auth = r.header("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        String[] pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        Map<String, String> app = s.store.first("proximity", "Apps", Map.of(), "AppKey", pair[0]);
        return app != null && pair.length == 2 && pair[1].equals(app.get("Secret")) ? pair[0] : null;
    }

    private static int keep(Store st, String set, String app, Req r) {
        Map<String, String> ev = new TreeMap<>();
        ev.put("App", app);
        ev.put("Path", r.path);
        ev.put("Body", r.text());
        ev.put("Time", String.valueOf(System.currentTimeMillis()));
        return st.add(set, "Events", ev);
    }

    private static Reply list(Server s, Req r, String table, Map<String, String> filter) {
        String app = app(s, r);
        if (app == null) {
            return Reply.status(401);
        }
        Map<String, String> f = new TreeMap<>(filter);
        f.put("app", app);
        return Reply.of("application/json", json(s.store.rows("proximity", table, f), s.base()).getBytes(StandardCharsets.UTF_8));
    }

    /** Rows as a JSON array; numbers and true/false go unquoted, "a.b" columns nest. */
    static String json(List<Map<String, String>> rows, String base) {
        StringBuilder out = new StringBuilder("[");
        for (Map<String, String> row : rows) {
            Map<String, Object> obj = new TreeMap<>();
            row.forEach((k, v) -> {
                if (!k.startsWith("_") && v != null) {
                    put(obj, k.split("\\."), 0, v.replace("{base}", base));
                }
            });
            out.append(out.length() > 1 ? "," : "").append(value(obj));
        }
        return out.append("]").toString();
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> obj, String[] path, int i, String v) {
        if (i == path.length - 1) {
            obj.put(path[i], v);
        } else {
            put((Map<String, Object>) obj.computeIfAbsent(path[i], k -> new TreeMap<String, Object>()), path, i + 1, v);
        }
    }

    @SuppressWarnings("unchecked")
    private static String value(Object o) {
        if (o instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            ((Map<String, Object>) o).forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append('"').append(k).append("\":").append(value(v)));
            return b.append("}").toString();
        }
        String s = (String) o;
        if (s.matches("-?(0|[1-9]\\d*)(\\.\\d+)?|true|false")) {
            return s;
        }
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
