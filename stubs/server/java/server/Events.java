// Stand-in for the mall's content server: the property's events (GetEventsOnlyForProperty.aspx).
package server;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Events table of events.tbl for the request's property, as the SQLite file the app keeps as
 * PropertyEvents_<uuid>.sqlite. Its StartDate and EndDate cells are days from the day of the
 * request ("-2", "0", "+3"), sent as M/d/yyyy, so that the events stay current.
 */
public final class Events {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("M/d/yyyy");

    private Events() {
    }

    static void register(Server s) {
        s.route("GetEventsOnlyForProperty.aspx", r -> {
            Map<String, String> f = Content.filter(r, "0");
            if (f.get("property") == null) {
                throw new Server.Fail("2", "Unknown property.");
            }
            Store.Table events = new Store.Table("Events");
            events.cols.addAll(s.store.table("events", "Events").cols);
            for (Map<String, String> row : s.store.rows("events", "Events", f)) {
                Map<String, String> dated = new LinkedHashMap<>(row);
                for (String col : List.of("StartDate", "EndDate")) {
                    dated.put(col, LocalDate.now().plusDays(Long.parseLong(row.get(col).replace("+", ""))).format(DAY));
                }
                events.rows.add(dated);
            }
            return Server.Reply.of("application/x-sqlite3", s.store.sqlite(List.of(events), f, s.base()));
        });
    }
}
