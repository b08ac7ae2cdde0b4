// Stand-in for the mall's content server: the property map (GetMapForProperty.aspx: level plans,
// amenity layers, amenities) and the turn-by-turn data (GetTurnByTurnDB.aspx: stores' zones, zones,
// and the routes between stores' zones, found over the walkable paths of maps.tbl).
package server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Both answers are SQLite files written from maps.tbl for the request's property. */
public final class Maps {

    /** The last step's text; the app puts the destination store's name for [TO RETAILER]. */
    static final String ARRIVED = "You have arrived at [TO RETAILER].";

    private Maps() {
    }

    static void register(Server s) {
        s.route("GetMapForProperty.aspx", r -> answer(s, r, tables(s, "Map", "Levels", "Amenities")));
        s.route("GetTurnByTurnDB.aspx", r -> {
            List<Store.Table> tables = tables(s, "Retailers", "Zones");
            tables.addAll(routes(s, Content.filter(r, "0")));
            return answer(s, r, tables);
        });
    }

    private static List<Store.Table> tables(Server s, String... names) {
        List<Store.Table> tables = new ArrayList<>();
        for (String name : names) {
            tables.add(s.store.table("maps", name));
        }
        return tables;
    }

    private static Server.Reply answer(Server s, Server.Req r, List<Store.Table> tables) throws Exception {
        Map<String, String> f = Content.filter(r, "0");
        if (f.get("property") == null || s.store.rows("maps", "Map", f).isEmpty()) {
            throw new Server.Fail("2", "No map for this property.");
        }
        return Server.Reply.of("application/x-sqlite3", s.store.sqlite(tables, f, s.base()));
    }

    /**
     * Routes (RouteID, StartZone, EndZone) and RouteSteps (RouteID, Step, ZoneID, DisplayText, Zoom)
     * from every store's zone to every other store's zone it can reach: the fewest paths, found
     * breadth first; each step tells the path taken from its zone, the last one the arrival.
     */
    static List<Store.Table> routes(Server s, Map<String, String> f) {
        Map<String, List<Map<String, String>>> out = new HashMap<>();
        for (Map<String, String> p : s.store.rows("maps", "Paths", f)) {
            out.computeIfAbsent(p.get("From"), k -> new ArrayList<>()).add(p);
        }
        Store.Table routes = new Store.Table("Routes");
        routes.cols.addAll(List.of("RouteID", "StartZone", "EndZone"));
        Store.Table steps = new Store.Table("RouteSteps");
        steps.cols.addAll(List.of("RouteID", "Step", "ZoneID", "DisplayText", "Zoom"));
        List<Map<String, String>> stores = s.store.rows("maps", "Retailers", f);
        for (Map<String, String> from : stores) {
            Map<String, Map<String, String>> via = new HashMap<>();
            ArrayDeque<String> queue = new ArrayDeque<>(List.of(from.get("ZoneID")));
            via.put(from.get("ZoneID"), null);
            while (!queue.isEmpty()) {
                for (Map<String, String> p : out.getOrDefault(queue.poll(), List.of())) {
                    if (!via.containsKey(p.get("To"))) {
                        via.put(p.get("To"), p);
                        queue.add(p.get("To"));
                    }
                }
            }
            for (Map<String, String> to : stores) {
                String end = to.get("ZoneID");
                if (to == from || !via.containsKey(end)) {
                    continue;
                }
                String id = String.valueOf(routes.rows.size() + 1);
                routes.rows.add(Map.of("RouteID", id, "StartZone", from.get("ZoneID"), "EndZone", end));
                List<Map<String, String>> path = new ArrayList<>();
                for (Map<String, String> p = via.get(end); p != null; p = via.get(p.get("From"))) {
                    path.add(0, p);
                }
                for (int i = 0; i <= path.size(); i++) {
                    Map<String, String> step = new LinkedHashMap<>();
                    step.put("RouteID", id);
                    step.put("Step", String.valueOf(i + 1));
                    step.put("ZoneID", i < path.size() ? path.get(i).get("From") : end);
                    step.put("DisplayText", i < path.size() ? path.get(i).get("Text") : ARRIVED);
                    step.put("Zoom", "1");
                    steps.rows.add(step);
                }
            }
        }
        return List.of(routes, steps);
    }
}
