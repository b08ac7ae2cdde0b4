// Stand-in for the mall's content server: the property's directory (GetDirectoryForProperty.aspx),
// its sales and offers (GetSalesForProperty.aspx) and the user's kept favourites, interests and
// subscriptions (UserManagement/UpdateEndUserPreferences.aspx).
package server;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * directory.tbl is written as Directory_<uuid>.sqlite; sales.tbl as the file the app keeps both as
 * PropertySales_<uuid>.sqlite and PropertyOffers_<uuid>.sqlite. A sale's StartDate and EndDate
 * cells are days from the day of the request ("-3", "+10"), sent as M/d/yyyy.
 */
public final class Stores {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("M/d/yyyy");

    private Stores() {
    }

    static void register(Server s) {
        s.route("GetDirectoryForProperty.aspx", r -> Content.db(s, "directory", property(r)));
        s.route("GetSalesForProperty.aspx", r -> {
            Map<String, String> f = property(r);
            List<Store.Table> tables = s.store.tables("sales");
            for (int t = 0; t < tables.size(); t++) {
                Store.Table sales = tables.get(t);
                if (sales.name.equals("sales")) {
                    Store.Table dated = new Store.Table("sales");
                    dated.cols.addAll(sales.cols);
                    for (Map<String, String> row : s.store.rows("sales", "sales", f)) {
                        Map<String, String> d = new LinkedHashMap<>(row);
                        for (String col : List.of("StartDate", "EndDate")) {
                            d.put(col, LocalDate.now().plusDays(Long.parseLong(row.get(col).replace("+", ""))).format(DAY));
                        }
                        dated.rows.add(d);
                    }
                    tables.set(t, dated);
                }
            }
            return Server.Reply.of("application/x-sqlite3", s.store.sqlite(tables, f, s.base()));
        });
        // data=<Preferences><Favorites><Store id/>..</Favorites><Interests><Item name/>..</Interests>
        // <Subscriptions><Store id/>..</Subscriptions></Preferences>: replaces the device's kept ones.
        s.route("UserManagement/UpdateEndUserPreferences.aspx", r -> {
            String device = r.header("Smpk-DeviceUniqueId");
            if (device == null || r.param("data") == null) {
                throw new Server.Fail("9", "No preferences.");
            }
            Element prefs = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(r.param("data").getBytes("UTF-8"))).getDocumentElement();
            synchronized (s.store) {
                s.store.table("service", "Preferences").rows.removeIf(p -> device.equals(p.get("Device")));
                for (String kind : List.of("Favorites", "Interests", "Subscriptions")) {
                    NodeList items = prefs.getElementsByTagName(kind).getLength() == 0 ? null
                            : ((Element) prefs.getElementsByTagName(kind).item(0)).getElementsByTagName("*");
                    for (int i = 0; items != null && i < items.getLength(); i++) {
                        Element e = (Element) items.item(i);
                        Map<String, String> row = Content.row(r);
                        row.put("Kind", kind);
                        row.put("Value", e.hasAttribute("id") ? e.getAttribute("id") : e.getAttribute("name"));
                        s.store.add("service", "Preferences", row);
                    }
                }
            }
            return Server.Reply.status(200);
        });
    }

    private static Map<String, String> property(Server.Req r) {
        Map<String, String> f = Content.filter(r, "0");
        if (f.get("property") == null) {
            throw new Server.Fail("2", "Unknown property.");
        }
        return f;
    }
}
