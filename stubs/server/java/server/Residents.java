// Stand-in for the mall's content server: the residents' and visitors' calls (social groups
// database ID 3, joining a group, group documents and photos; calendars database ID 4; news
// attachments; web-cam pictures; deliveries; orders and their history; PDF links).
package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import server.Server.Fail;
import server.Server.Reply;
import server.Server.Req;

/**
 * residents.tbl holds the groups with their members, albums, photos, folders, documents, news and
 * events; the calendars and their events (a date "+N hh:mm:ss" is N days from today); the
 * documents (PDF of their text); the cameras' pictures; deliveries and orders by user.
 */
public final class Residents {

    private static final String[] GROUP_TABLES = {"SocialGroupNews", "SocialGroupEvents", "SocialGroupPhotos"};

    private Residents() {
    }

    static void register(Server s) {
        Store st = s.store;
        s.databases.put("3", r -> groups(s, r));
        s.route("SocialGroups/JoinSocialGroup.aspx", r -> {
            String user = Content.signedIn(s, r).get("user");
            Map<String, String> group = st.first("residents", "SocialGroups", Content.filter(r, "1"), "SocialGroupID", r.param("socialGroupID"));
            if (group == null) {
                throw new Fail("20", "Unknown group.");
            }
            if (st.first("residents", "Members", Map.of(), "SocialGroupID", group.get("SocialGroupID"), "User", user) != null) {
                throw new Fail("21", "You are already a member of " + group.get("Name") + ".");
            }
            st.add("residents", "Members", Map.of("SocialGroupID", group.get("SocialGroupID"), "User", user));
            return Reply.status(200).header("Smpk-StatusMessage", "Welcome to " + group.get("Name") + "!");
        });
        s.route("SocialGroups/GetDocument.aspx", r -> {
            Map<String, String> d = st.first("residents", "SocialGroupDocuments", Map.of(), "DocumentID", r.param("documentID"));
            if (d == null) {
                throw new Fail("22", "Unknown document.");
            }
            return Reply.of("application/pdf", Amenities.pdf(d.get("_text")));
        });
        s.route("SocialGroups/Photos/*", r -> {
            Map<String, String> p = st.first("residents", "SocialGroupPhotos", Map.of(), "PhotoID", r.parts.get(0).replace(".png", ""));
            int w = r.param("w") == null ? 240 : Integer.parseInt(r.param("w"));
            return p == null ? Reply.status(404) : Reply.of("image/png", Images.png(p.get("_color"), w, w * 3 / 4));
        });
        s.databases.put("4", r -> {
            Map<String, String> f = Content.signedIn(s, r);
            Function<Map<String, String>, Map<String, String>> day = e -> dated(e, "EventDate", "Date");
            return Reply.of("application/x-sqlite3", st.sqlite(List.of(st.table("residents", "Calendars"),
                    copy(st, "CalendarEvents", day), copy(st, "ComunityCalendarEvents", day)), f, s.base()));
        });
        s.route("Calendar/GetNewsDocument.aspx", r -> document(s, r.param("attachment")));
        s.route("docs/*", r -> document(s, r.parts.get(0).replace(".pdf", "")));
        s.route("Graphics/GetCameraImage.aspx", r -> {
            Map<String, String> c = st.first("residents", "CameraPictures", Map.of(), "ID", r.param("ID"));
            return c == null ? Reply.status(404) : Reply.of("image/png", Images.png(c.get("Color"), 320, 240));
        });
        s.route("Deliveries/GetDeliveries.aspx", r -> {
            StringBuilder xml = new StringBuilder("<deliveries>");
            for (Map<String, String> d : st.rows("residents", "Deliveries", Content.signedIn(s, r))) {
                xml.append("<delivery");
                d.forEach((k, v) -> xml.append(k.startsWith("_") ? "" : " " + k + "=\"" + Content.esc(v) + "\""));
                xml.append("/>");
            }
            return Reply.xml(xml.append("</deliveries>").toString());
        });
        s.route("VendorServices/Order/GetOrdersByEndUser.aspx", r -> Reply.xml(elements("Orders", "Order",
                st.rows("residents", "Orders", Content.signedIn(s, r)))));
        s.route("VendorServices/Order/GetOrderHistory.aspx", r -> {
            if (st.first("residents", "Orders", Content.signedIn(s, r), "UUID", r.param("order_uuid")) == null) {
                throw new Fail("23", "Unknown order.");
            }
            return Reply.xml(elements("OrderHistory", "OrderHistoryEntry",
                    st.rows("residents", "OrderHistory", Map.of(), "OrderUUID", r.param("order_uuid"))));
        });
    }

    /** The groups of the property, whether the asking user is a member, with their albums', photos' and documents' counts. */
    private static Reply groups(Server s, Req r) throws Exception {
        Store st = s.store;
        String user = String.valueOf(r.header("SMPK-userUUID"));
        Store.Table groups = copy(st, "SocialGroups", g -> with(g, "IAmMember",
                st.first("residents", "Members", Map.of(), "SocialGroupID", g.get("SocialGroupID"), "User", user) == null ? "0" : "1"));
        Store.Table albums = copy(st, "SocialGroupPhotoAlbums", a -> with(a, "PhotoCount",
                String.valueOf(st.rows("residents", "SocialGroupPhotos", Map.of(), "AlbumID", a.get("AlbumID")).size())));
        Store.Table folders = copy(st, "SocialGroupDocumentFolders", d -> with(d, "DocumentCount",
                String.valueOf(st.rows("residents", "SocialGroupDocuments", Map.of(), "FolderID", d.get("FolderID")).size())));
        List<Store.Table> tables = new ArrayList<>(List.of(groups, albums, folders, st.table("residents", "SocialGroupDocuments")));
        for (String t : GROUP_TABLES) {
            tables.add(st.table("residents", t));
        }
        return Reply.of("application/x-sqlite3", st.sqlite(tables, Content.filter(r, "0"), s.base()));
    }

    private static Reply document(Server s, String name) {
        Map<String, String> d = s.store.first("residents", "Documents", Map.of(), "Name", name);
        if (d == null) {
            throw new Fail("24", "Unknown document.");
        }
        return Reply.of("application/pdf", Amenities.pdf(d.get("Text")));
    }

    /** A copy of the table with each row changed by f (a new column is added to the header). */
    private static Store.Table copy(Store st, String table, Function<Map<String, String>, Map<String, String>> f) {
        Store.Table t = st.table("residents", table);
        Store.Table out = new Store.Table(t.name);
        synchronized (st) {
            out.cols.addAll(t.cols);
            for (Map<String, String> row : t.rows) {
                Map<String, String> changed = f.apply(new LinkedHashMap<>(row));
                changed.keySet().stream().filter(c -> !out.cols.contains(c)).forEach(out.cols::add);
                out.rows.add(changed);
            }
        }
        return out;
    }

    private static Map<String, String> with(Map<String, String> row, String col, String value) {
        row.put(col, value);
        return row;
    }

    /** "+N hh:mm:ss" in the named columns becomes that time N days from today. */
    private static Map<String, String> dated(Map<String, String> row, String... cols) {
        for (String c : cols) {
            String v = row.get(c);
            if (v != null && v.startsWith("+")) {
                String[] p = v.substring(1).split(" ");
                row.put(c, LocalDate.now().plusDays(Long.parseLong(p[0])) + " " + p[1]);
            }
        }
        return row;
    }

    /** root > item per row, each column an element (keys left out). */
    private static String elements(String root, String item, List<Map<String, String>> rows) {
        StringBuilder xml = new StringBuilder("<" + root + ">");
        for (Map<String, String> row : rows) {
            xml.append("<").append(item).append(">");
            row.forEach((k, v) -> xml.append(k.startsWith("_") ? "" : "<" + k + ">" + Content.esc(v) + "</" + k + ">"));
            xml.append("</").append(item).append(">");
        }
        return xml.append("</").append(root).append(">").toString();
    }
}
