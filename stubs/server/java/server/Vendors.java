// Stand-in for the mall's content server: the signed-in user's favourite vendors
// (VendorServices/GetFavorites, AddToFavorites and RemoveFavorite.aspx), kept per user.
package server;

import java.util.Map;

import server.Server.Fail;
import server.Server.Reply;
import server.Server.Req;

/** Vendors in vendors.tbl; each user's favourites are kept in its Favorites table. */
public final class Vendors {

    private Vendors() {
    }

    static void register(Server s) {
        s.route("VendorServices/GetFavorites.aspx", r -> {
            StringBuilder xml = new StringBuilder("<Favorites>");
            for (Map<String, String> f : s.store.rows("vendors", "Favorites", Map.of(), "User", user(s, r))) {
                xml.append("<Favorite UUID=\"").append(f.get("UUID")).append("\" VendorName=\"").append(Content.esc(f.get("VendorName"))).append("\"/>");
            }
            return Reply.xml(xml.append("</Favorites>").toString());
        });
        s.route("VendorServices/AddToFavorites.aspx", r -> {
            Map<String, String> vendor = vendor(s, r);
            String user = user(s, r);
            if (s.store.first("vendors", "Favorites", Map.of(), "User", user, "UUID", vendor.get("UUID")) == null) {
                s.store.add("vendors", "Favorites", Map.of("User", user, "UUID", vendor.get("UUID"), "VendorName", vendor.get("VendorName")));
            }
            return done(vendor.get("VendorName") + " added to Favorites.");
        });
        s.route("VendorServices/RemoveFavorite.aspx", r -> {
            Map<String, String> vendor = vendor(s, r);
            String user = user(s, r);
            synchronized (s.store) {
                s.store.table("vendors", "Favorites").rows.removeIf(f -> user.equals(f.get("User")) && vendor.get("UUID").equals(f.get("UUID")));
            }
            return done(vendor.get("VendorName") + " removed from Favorites.");
        });
    }

    private static String user(Server s, Req r) {
        return Content.signedIn(s, r).get("user");
    }

    private static Map<String, String> vendor(Server s, Req r) {
        Map<String, String> v = s.store.first("vendors", "Vendors", Map.of(), "UUID", r.param("vendor"));
        if (v == null) {
            throw new Fail("5", "Unknown vendor.");
        }
        return v;
    }

    private static Reply done(String text) {
        return Reply.xml("<Return smpkDescription=\"" + Content.esc(text) + "\"/>");
    }
}
