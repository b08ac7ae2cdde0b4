// Stand-in for the mall's content server: the calls of the app's start sequence and lobby
// (application and property details, graphics, EULA, versions, login, user details, help,
// advertisements, recorded actions, push tokens, form submissions).
package server;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import server.Server.Fail;
import server.Server.Reply;
import server.Server.Req;

/**
 * SQLite answers are written from the data set of the same name (app.tbl, property.tbl, ...),
 * filtered by the request: the property (Smpk-PropertyUUID), the signed-in user (SMPK-userUUID)
 * and "auth" (1 signed in, 0 not). The other tables live in service.tbl.
 */
public final class Content {

    /** GetDatabaseVersion: data type code (com.galbenix.lang.DataType) to the set holding its Version table. */
    public static final Map<String, String> VERSIONED = new HashMap<>(Map.of(
            "1", "app", "2", "property", "3", "graphics", "10", "eula", "11", "property"));

    private Content() {
    }

    static void register(Server s) {
        Store st = s.store;
        s.route("GetDetailsForApplication.aspx", r -> db(s, "app", filter(r, "0")));
        s.route("GetDetailsForProperty.aspx", r -> {
            Map<String, String> f = filter(r, "0");
            if (f.get("property") == null || st.rows("property", "DynPages", f).isEmpty()) {
                throw new Fail("2", "Unknown property.");
            }
            return db(s, "property", f);
        });
        // An empty answer (Content-Length 0) tells the app that the property has no graphics.
        s.route("GetGraphicsForProperty.aspx", r -> st.rows("graphics", "Images", filter(r, "0")).isEmpty()
                ? Reply.status(200) : db(s, "graphics", filter(r, "0")));
        s.route("GetEULADB.aspx", r -> db(s, "eula", filter(r, "0")));
        s.route("GetDatabaseVersion.aspx", r -> versions(s, r));
        s.route("Login/AuthenticateUser.aspx", r -> login(s, r));
        s.route("Login/GetUserDetails.aspx", r -> db(s, "user", signedIn(s, r)));
        s.databases.put("1", r -> db(s, "usergraphics", signedIn(s, r)));
        s.route("Databases/GetDatabase.aspx", r -> {
            Server.Handler h = s.databases.get(String.valueOf(r.param("ID")));
            if (h == null) {
                throw new Fail("5", "Unknown database " + r.param("ID") + ".");
            }
            return h.handle(r);
        });
        s.route("Help/GetHelp.aspx", r -> help(s, r));
        s.route("Advertisement/GetAdvertisement.aspx", r -> advertisement(s, r));
        s.route("RecordActionEnhanced.aspx", r -> {
            st.add("service", "Actions", row(r, "Source", "UUID", "Type", "Event", "Text"));
            return Reply.status(200);
        });
        s.route("Alerts/RegisterPushNotificationToken.aspx", r -> {
            String device = r.header("Smpk-DeviceUniqueId");
            if (device == null) {
                throw new Fail("6", "No device id.");
            }
            Map<String, String> token = row(r, "PushToken", "Disable", "C2DM");
            token.put("Device", device);
            synchronized (st) {
                st.table("service", "PushTokens").rows.removeIf(t -> device.equals(t.get("Device")));
                st.add("service", "PushTokens", token);
            }
            return Reply.status(200);
        });
        s.route("SubmitForm.aspx", r -> submitForm(s, r));
        s.route("Messages/GetMessages.aspx", r -> messages(s, r));
        // status 2 marks the message read, 3 deletes it.
        s.route("Messages/ChangeMessageStatus.aspx", r -> {
            Map<String, String> m = s.store.first("service", "Messages", mine(r), "BoxID", r.param("boxID"), "MessageID", r.param("messageID"));
            if (m == null) {
                throw new Fail("8", "Unknown message.");
            }
            synchronized (st) {
                if ("3".equals(r.param("status"))) {
                    st.table("service", "Messages").rows.remove(m);
                } else if ("2".equals(r.param("status"))) {
                    m.put("Status", "read");
                }
            }
            return Reply.status(200);
        });
        s.route("images/*", r -> {
            Map<String, String> img = st.first("service", "Images", Map.of(), "Name", r.parts.get(0).replaceAll("\\.png$", ""));
            if (img == null) {
                return Reply.status(404);
            }
            return Reply.of("image/png", Images.png(img.get("Color"),
                    Integer.parseInt(img.get("Width")), Integer.parseInt(img.get("Height")), img.get("Word")));
        });
    }

    /** The filter a request implies: its property, its signed-in user and whether one is signed in. */
    static Map<String, String> filter(Req r, String auth) {
        Map<String, String> f = new HashMap<>();
        String property = r.header("Smpk-PropertyUUID");
        String user = r.header("SMPK-userUUID");
        if (property != null) {
            f.put("property", property);
        }
        if (user != null) {
            f.put("user", user);
        }
        if (r.header("Smpk-language") != null) {
            f.put("language", r.header("Smpk-language"));
        }
        f.put("auth", auth);
        return f;
    }

    static Reply db(Server s, String set, Map<String, String> filter) throws Exception {
        return Reply.of("application/x-sqlite3", s.store.sqlite(s.store.tables(set), filter, s.base()));
    }

    /** The request's named values plus the property, user and device it came from. */
    static Map<String, String> row(Req r, String... names) {
        Map<String, String> row = new LinkedHashMap<>();
        for (String n : names) {
            row.put(n, r.param(n));
        }
        row.put("PropertyUUID", r.header("Smpk-PropertyUUID"));
        row.put("UserUUID", r.header("SMPK-userUUID"));
        row.put("Device", r.header("Smpk-DeviceUniqueId"));
        row.put("Time", String.valueOf(System.currentTimeMillis()));
        return row;
    }

    /** The signed-in user's filter; fails when the request names no known user. */
    static Map<String, String> signedIn(Server s, Req r) {
        Map<String, String> f = filter(r, "1");
        if (f.get("user") == null || s.store.first("service", "Users", Map.of(), "UserUUID", f.get("user")) == null) {
            throw new Fail("7", "Please sign in.");
        }
        return f;
    }

    private static Reply versions(Server s, Req r) {
        Map<String, String> f = filter(r, "0");
        String user = r.header("Smpk-UserUUID");
        if (user != null) {
            f.put("user", user);
        }
        StringBuilder xml = new StringBuilder("<Versions>");
        for (String code : String.valueOf(r.param("dataType")).split(",")) {
            String set = VERSIONED.get(code.trim());
            Map<String, String> v = set == null ? null : s.store.first(set, "Version", f);
            if (v != null) {
                xml.append("<Version dataType=\"").append(code.trim()).append("\" version=\"").append(v.get("Version"))
                        .append("\" force=\"").append("1".equals(v.get("_force"))).append("\"/>");
            }
        }
        return Reply.xml(xml.append("</Versions>").toString());
    }

    /** AuthenticateUser: the user's pages of their property, their User row and the property row. */
    private static Reply login(Server s, Req r) throws Exception {
        String login = r.param("Username");
        Map<String, String> user = login == null ? null : s.store.first("service", "Users", Map.of(), "_login", login);
        if (user == null || !String.valueOf(user.get("_password")).equals(r.param("Password"))) {
            throw new Fail("1", "Invalid user name or password.");
        }
        String zip = r.param("zipcode");
        if (zip != null && !zip.isEmpty() && !zip.equals(user.get("ZipCode"))) {
            throw new Fail("1", "The zip code does not match this account.");
        }
        Map<String, String> f = new HashMap<>();
        f.put("property", user.get("_property"));
        f.put("user", user.get("UserUUID"));
        f.put("auth", "1");
        List<Store.Table> tables = new ArrayList<>(s.store.tables("property"));
        Store.Table u = new Store.Table("User");
        u.cols.addAll(s.store.table("service", "Users").cols);
        u.rows.add(user);
        Store.Table p = new Store.Table("property");
        p.cols.add("PropertyUUID");
        p.rows.add(Map.of("PropertyUUID", user.get("_property")));
        tables.add(u);
        tables.add(p);
        return Reply.of("application/x-sqlite3", s.store.sqlite(tables, f, s.base()));
    }

    /** Messages for everyone plus the signed-in user's own. */
    static Map<String, String> mine(Req r) {
        String user = r.header("SMPK-userUUID");
        return Map.of("user", user == null ? "" : user);
    }

    /** messageBox@ID,name > message@messageID,subject,date,status with the text. */
    private static Reply messages(Server s, Req r) {
        Map<String, StringBuilder> boxes = new LinkedHashMap<>();
        for (Map<String, String> m : s.store.rows("service", "Messages", mine(r))) {
            boxes.computeIfAbsent(m.get("BoxID") + "\"" + " name=\"" + esc(m.get("BoxName")), b -> new StringBuilder())
                    .append("<message messageID=\"").append(m.get("MessageID")).append("\" subject=\"").append(esc(m.get("Subject")))
                    .append("\" date=\"").append(m.get("Date")).append("\" status=\"").append(m.get("Status")).append("\">")
                    .append(esc(m.get("Text"))).append("</message>");
        }
        StringBuilder xml = new StringBuilder("<messageBoxes>");
        boxes.forEach((b, list) -> xml.append("<messageBox ID=\"").append(b).append("\">").append(list).append("</messageBox>"));
        return Reply.xml(xml.append("</messageBoxes>").toString());
    }

    /** Help topics of the property in the asked language: Help > Topic@title > Page@number with the text. */
    private static Reply help(Server s, Req r) {
        Map<String, String> f = filter(r, "0");
        Map<String, StringBuilder> topics = new LinkedHashMap<>();
        for (Map<String, String> page : s.store.rows("service", "Help", f)) {
            topics.computeIfAbsent(page.get("Topic"), t -> new StringBuilder())
                    .append("<Page number=\"").append(page.get("Number")).append("\">")
                    .append(esc(page.get("Text"))).append("</Page>");
        }
        StringBuilder xml = new StringBuilder("<Help>");
        topics.forEach((t, pages) -> xml.append("<Topic title=\"").append(esc(t)).append("\">").append(pages).append("</Topic>"));
        return Reply.xml(xml.append("</Help>").toString());
    }

    /**
     * No AdUUID: the property's banners in turn (each one served is counted in AdViews), with the
     * action ShowFullPage. An AdUUID: that advertisement's full page with its own action and value.
     */
    private static Reply advertisement(Server s, Req r) {
        Map<String, String> f = filter(r, "0");
        String uuid = r.param("AdUUID");
        Map<String, String> ad;
        String action;
        if (uuid == null || uuid.isEmpty()) {
            List<Map<String, String>> ads = s.store.rows("service", "Ads", f);
            if (ads.isEmpty()) {
                throw new Fail("3", "No advertisement.");
            }
            ad = ads.get(s.store.table("service", "AdViews").rows.size() % ads.size());
            Map<String, String> view = row(r);
            view.put("AdUUID", ad.get("AdUUID"));
            s.store.add("service", "AdViews", view);
            action = "ShowFullPage";
        } else {
            ad = s.store.first("service", "Ads", Map.of(), "AdUUID", uuid);
            if (ad == null) {
                throw new Fail("3", "Unknown advertisement.");
            }
            action = ad.get("Action");
        }
        return Reply.of("image/png", Images.png(ad.get("Color"), 320, 50))
                .header("Smpk-Aduuid", ad.get("AdUUID")).header("Smpk-AdAction", action)
                .header("Smpk-AdValue", action.equals("ShowFullPage") ? "" : ad.get("Value").replace("{base}", s.base()));
    }

    /**
     * SubmitForm: form=<form uuid> with one element per field, datasource=<uuid>, or for the mall's
     * survey its answers ("choice:choice,text,option" lines joined by '%'); each field is kept in FormSubmissions.
     */
    private static Reply submitForm(Server s, Req r) throws Exception {
        String source = r.param("datasource");
        if (source != null && source.isEmpty()) {
            throw new Fail("4", "Please answer the questions.");
        }
        if (source == null || !source.contains(":") && s.store.first("service", "DataSources", Map.of(), "UUID", source) == null) {
            throw new Fail("4", "Unknown data source.");
        }
        Element form = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(String.valueOf(r.param("form")).getBytes("UTF-8"))).getDocumentElement();
        String id = String.valueOf(s.store.table("service", "FormSubmissions").rows.stream()
                .map(x -> x.get("Submission")).distinct().count() + 1);
        NodeList fields = form.getChildNodes();
        int kept = 0;
        for (int i = 0; i < fields.getLength(); i++) {
            Node n = fields.item(i);
            if (!(n instanceof Element) || ((Element) n).getAttribute("uuid").isEmpty()) {
                continue;
            }
            Element e = (Element) n;
            String value = e.hasAttribute("selected") ? e.getAttribute("selected")
                    : e.hasAttribute("selection") ? e.getAttribute("selection")
                    : e.hasAttribute("date") ? e.getAttribute("date") : e.getTextContent();
            Map<String, String> row = row(r);
            row.put("Submission", id);
            row.put("Form", form.getAttribute("uuid"));
            row.put("DataSource", source);
            row.put("Field", e.getAttribute("uuid"));
            row.put("Value", value);
            s.store.add("service", "FormSubmissions", row);
            kept++;
        }
        return Reply.xml("<FormSubmission id=\"" + id + "\" fields=\"" + kept + "\"/>");
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
