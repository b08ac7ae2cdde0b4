// Stand-in for the mall's content server: food delivery (VendorServices/Delivery/*, the vendor's
// terms). Providers are found by the zone of the searched zip code; each end user (the signed-in
// user, else the device) has one cart, priced from the menus with the chosen options; validating
// and placing an order compute its charges (subtotal, delivery fee, tax, tip) from that cart and
// what the app sends, and a placed order is kept and empties the cart.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Server.Fail;
import server.Server.Reply;
import server.Server.Req;

/** Data in delivery.tbl; the signed-in user's cards in cards.tbl. */
public final class Delivery {

    private static final String D = "delivery";

    private Delivery() {
    }

    static void register(Server s) {
        s.route("VendorServices/Delivery/GetDeliveryProviderListDB.aspx", r -> {
            String zone = zone(s, r.param("Zipcode"));
            if (zone == null) {
                throw new Fail("3", "Sorry, we do not deliver to " + String.valueOf(r.param("Address")).trim() + " " + r.param("Zipcode") + ".");
            }
            Store.Table providers = pick(s, "providers", "_zone", zone);
            Store.Table categories = pick(s, "maincategories", null, null);
            categories.rows.removeIf(c -> providers.rows.stream().noneMatch(p -> p.get("CategoryID").equals(c.get("CategoryID"))));
            return sqlite(s, categories, providers);
        });
        s.route("VendorServices/Delivery/GetDeliveryProviderMenusDB.aspx", r ->
                sqlite(s, pick(s, "providermenucategories", "ProviderID", r.param("ProviderID"))));
        s.route("VendorServices/Delivery/GetDeliveryProviderMenuItemsDB.aspx", r -> {
            Store.Table items = pick(s, "providermenuitems", "MenuCategoryID", r.param("menuId"));
            Store.Table groups = pick(s, "providermenuitemoptiongroups", null, null);
            Store.Table choices = pick(s, "providermenuitemoptiongroupchoices", null, null);
            for (Store.Table t : List.of(groups, choices)) {
                t.rows.removeIf(g -> items.rows.stream().noneMatch(i -> i.get("MenuItemID").equals(g.get("MenuItemID"))));
            }
            return sqlite(s, pick(s, "providermenusubcategories", "MenuCategoryID", r.param("menuId")), items, groups, choices);
        });
        s.route("VendorServices/Delivery/AddToShoppingCart.aspx", r -> add(s, r));
        s.route("VendorServices/Delivery/GetShoppingCart.aspx", r -> cart(s, r));
        s.route("VendorServices/Delivery/CleanShoppingCart.aspx", r -> {
            s.store.table(D, "CartLines").rows.removeAll(lines(s, r));
            return Reply.xml("<ShoppingCart/>");
        });
        s.route("VendorServices/Delivery/UpdateShoppingCartItemQuantity.aspx", r -> {
            Matcher m = Pattern.compile("<internal_item_id>(.*?)</internal_item_id>\\s*<qty>(\\d+)</qty>").matcher(String.valueOf(r.param("Items")));
            while (m.find()) {
                for (Map<String, String> line : lines(s, r)) {
                    if (line.get("InternalID").equals(m.group(1))) {
                        line.put("Quantity", m.group(2));
                    }
                }
            }
            s.store.table(D, "CartLines").rows.removeIf(l -> l.get("Quantity").equals("0"));
            return cart(s, r);
        });
        s.route("VendorServices/Delivery/GetCheckoutPaymentMethods.aspx", r -> {
            StringBuilder xml = new StringBuilder("<CheckoutPayment>");
            s.store.rows(D, "Payments", Map.of()).forEach(p -> xml.append(element("payment", p)));
            s.store.rows(D, "TipCards", Map.of()).forEach(c -> xml.append(element("card", c)));
            cards(s, r).forEach(c -> xml.append(element("Card", c)));
            return Reply.xml(xml.append("</CheckoutPayment>").toString());
        });
        s.route("VendorServices/Delivery/ValidateOrder.aspx", r -> {
            Map<String, Long> c = charges(s, r, false);
            long sub = c.remove("subtotal");
            long total = c.remove("total");
            StringBuilder xml = new StringBuilder(String.format("<ValidateOrder><charges subtotal=\"%s\" total=\"%s\">", money(sub), money(total)));
            c.forEach((name, amount) -> xml.append(String.format("<charge name=\"%s\" amount=\"%s\"/>", name, money(amount))));
            return Reply.xml(xml.append(String.format("</charges><PreCalcTips per1=\"%s\" per2=\"%s\" per3=\"%s\"/></ValidateOrder>",
                    money(sub / 10), money(sub * 15 / 100), money(sub / 5))).toString());
        });
        s.route("VendorServices/Delivery/ProcessOrder.aspx", r -> place(s, r));
        // The terms of a vendor until the end user accepts them, then "True".
        s.route("VendorServices/Delivery/ValidateUser.aspx", r -> {
            String vendor = r.param("vendor_UUUID");
            boolean accepted = s.store.first(D, "Accepted", Map.of(), "Owner", owner(r), "VendorUUID", vendor) != null;
            Map<String, String> terms = s.store.first(D, "Terms", Map.of(), "VendorUUID", vendor);
            return Reply.xml("<ValidateUser><terms>" + (accepted || terms == null ? "True" : Content.esc(terms.get("Terms"))) + "</terms></ValidateUser>");
        });
        s.route("Util/ThirdParty/UpdateTermsStatus.aspx", r -> {
            s.store.add(D, "Accepted", Map.of("Owner", owner(r), "VendorUUID", String.valueOf(r.param("vendor_UUID"))));
            return Reply.xml("<UpdateTermsStatus/>");
        });
    }

    /** The zone that delivers to a zip code, or null. */
    private static String zone(Server s, String zip) {
        for (Map<String, String> z : s.store.rows(D, "Zones", Map.of())) {
            if (zip != null && List.of(z.get("Zips").split(" ")).contains(zip.trim())) {
                return z.get("Zone");
            }
        }
        return null;
    }

    /** A copy of a table with the rows whose column holds the value (all rows when col is null). */
    private static Store.Table pick(Server s, String table, String col, String value) {
        Store.Table t = new Store.Table(table);
        Store.Table all = s.store.table(D, table);
        t.cols.addAll(all.cols);
        for (Map<String, String> row : s.store.rows(D, table, Map.of())) {
            if (col == null || row.get(col).equalsIgnoreCase(String.valueOf(value))) {
                t.rows.add(row);
            }
        }
        return t;
    }

    private static Store.Table table(String name, String cols) {
        Store.Table t = new Store.Table(name);
        t.cols.addAll(List.of(cols.split(",")));
        return t;
    }

    private static void row(Store.Table t, Object... values) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < values.length; i++) {
            row.put(t.cols.get(i), String.valueOf(values[i]));
        }
        t.rows.add(row);
    }

    private static Reply sqlite(Server s, Store.Table... tables) throws Exception {
        return Reply.of("application/x-sqlite3", s.store.sqlite(List.of(tables), Map.of(), s.base()));
    }

    private static String element(String name, Map<String, String> attrs) {
        StringBuilder xml = new StringBuilder("<" + name);
        attrs.forEach((k, v) -> {
            if (!k.startsWith("_")) {
                xml.append(' ').append(k).append("=\"").append(Content.esc(v)).append('"');
            }
        });
        return xml.append("/>").toString();
    }

    private static long cents(String amount) {
        try {
            return Math.round(Double.parseDouble(amount) * 100);
        } catch (RuntimeException e) {
            throw new Fail("3", "Invalid amount: " + amount + ".");
        }
    }

    private static String money(long cents) {
        return String.format(Locale.US, "%.2f", cents / 100.0);
    }

    /** Whose cart: the signed-in user, else the device. */
    private static String owner(Req r) {
        String user = r.header("SMPK-userUUID");
        return user != null ? user : String.valueOf(r.header("Smpk-DeviceUniqueId"));
    }

    private static List<Map<String, String>> lines(Server s, Req r) {
        return s.store.rows(D, "CartLines", Map.of(), "Owner", owner(r));
    }

    private static List<Map<String, String>> cards(Server s, Req r) {
        String user = r.header("SMPK-userUUID");
        return user == null ? List.of() : s.store.rows("cards", "Cards", Map.of(), "_user", user);
    }

    private static Map<String, String> find(Server s, String table, String error, String... where) {
        Map<String, String> row = s.store.first(D, table, Map.of(), where);
        if (row == null) {
            throw new Fail("3", error);
        }
        return row;
    }

    private static Map<String, String> providerOf(Server s, Map<String, String> item) {
        String provider = find(s, "providermenucategories", "Unknown menu.", "MenuCategoryID", item.get("MenuCategoryID")).get("ProviderID");
        return find(s, "providers", "Unknown provider.", "ProviderID", provider);
    }

    /** iitem_id is the item's internal id, then the chosen options' ids, all joined by '|'. */
    private static Reply add(Server s, Req r) {
        String[] ids = String.valueOf(r.param("iitem_id")).split("\\|");
        Map<String, String> item = find(s, "providermenuitems", "Unknown menu item.", "InternalID", ids[0]);
        Map<String, String> provider = providerOf(s, item);
        if (!provider.get("ProviderID").equals(r.param("merchantid"))) {
            throw new Fail("3", item.get("Name") + " is not on this provider's menu.");
        }
        for (Map<String, String> line : lines(s, r)) {
            if (!line.get("ProviderID").equals(provider.get("ProviderID"))) {
                throw new Fail("55", "Your cart holds items from another provider.");
            }
        }
        int qty;
        try {
            qty = Integer.parseInt(r.param("qty"));
        } catch (NumberFormatException e) {
            qty = 0;
        }
        if (qty < Integer.parseInt(item.get("MinimumQuantity")) || qty > Integer.parseInt(item.get("MaximumQuantity"))) {
            throw new Fail("3", "Invalid quantity.");
        }
        long price = cents(item.get("Price"));
        Map<String, Integer> chosen = new HashMap<>();
        List<String> choices = new ArrayList<>();
        for (int i = 1; i < ids.length; i++) {
            Map<String, String> c = find(s, "providermenuitemoptiongroupchoices", "Unknown option.", "MenuItemID", item.get("MenuItemID"), "InternalID", ids[i]);
            chosen.merge(c.get("OptionGroupID"), 1, Integer::sum);
            price += cents(c.get("Price"));
            choices.add(ids[i]);
        }
        for (Map<String, String> g : s.store.rows(D, "providermenuitemoptiongroups", Map.of(), "MenuItemID", item.get("MenuItemID"))) {
            int n = chosen.getOrDefault(g.get("OptionGroupID"), 0);
            if (n < Integer.parseInt(g.get("MinimumSelection")) || n > Integer.parseInt(g.get("MaximumSelection"))) {
                throw new Fail("3", "Please choose " + g.get("MinimumSelection") + " to " + g.get("MaximumSelection") + " of " + g.get("Name") + ".");
            }
        }
        int n = s.store.table(D, "CartLines").rows.size() + 1;
        String uuid = "ci-" + n;
        s.store.add(D, "CartLines", Map.of("Owner", owner(r), "CartItemUUID", uuid, "InternalID", String.valueOf(7000 + n),
                "ItemID", ids[0], "ProviderID", provider.get("ProviderID"), "Quantity", String.valueOf(qty), "Price", String.valueOf(price),
                "Choices", String.join("|", choices), "Notes", String.valueOf(r.param("notes"))));
        return Reply.xml("<ShoppingCartItem CartItemUUID=\"" + uuid + "\" Status=\"success\"/>");
    }

    private static long subtotal(List<Map<String, String>> lines) {
        return lines.stream().mapToLong(l -> Long.parseLong(l.get("Price")) * Long.parseLong(l.get("Quantity"))).sum();
    }

    /** The end user's non-empty cart and its provider. */
    private static Map<String, String> provider(Server s, List<Map<String, String>> lines) {
        if (lines.isEmpty()) {
            throw new Fail("8", "Your cart is empty.");
        }
        return find(s, "providers", "Unknown provider.", "ProviderID", lines.get(0).get("ProviderID"));
    }

    private static Reply cart(Server s, Req r) throws Exception {
        List<Map<String, String>> lines = lines(s, r);
        Map<String, String> p = provider(s, lines);
        Store.Table cart = table("cart", "EndUserUUID,CartUUID,SubTotal");
        row(cart, owner(r), "cart-" + owner(r), money(subtotal(lines)));
        Store.Table provider = table("provider", "ProviderID,VendorUUID,Name,CategoryID,OrderMinimum");
        row(provider, p.get("ProviderID"), r.param("vendor_UUID"), p.get("Name"), p.get("CategoryID"), p.get("_minimum"));
        Store.Table items = table("menuitems", "MenuItemID,InternalID,Quantity,Price,TotalPrice,Name");
        Store.Table choices = table("providermenuitemoptiongroupchoices", "MenuItemID,OptionGroupID,InternalID,Price,Name");
        for (Map<String, String> l : lines) {
            Map<String, String> item = find(s, "providermenuitems", "Unknown menu item.", "InternalID", l.get("ItemID"));
            long price = Long.parseLong(l.get("Price"));
            // Each line stands as its own item, so its options stay apart from another line's of the same dish.
            row(items, l.get("CartItemUUID"), l.get("InternalID"), l.get("Quantity"), money(price), money(price * Long.parseLong(l.get("Quantity"))), item.get("Name"));
            for (String id : l.get("Choices").split("\\|")) {
                Map<String, String> c = s.store.first(D, "providermenuitemoptiongroupchoices", Map.of(), "MenuItemID", item.get("MenuItemID"), "InternalID", id);
                if (c != null) {
                    row(choices, l.get("CartItemUUID"), c.get("OptionGroupID"), id, c.get("Price"), c.get("Name"));
                }
            }
        }
        return sqlite(s, cart, provider, items, choices);
    }

    /**
     * The charges of the end user's cart as the request would order it, in cents: subtotal, the
     * fees, tip and total. Placing it (strict) also holds the tip to the card's minimum and required tip.
     */
    private static Map<String, Long> charges(Server s, Req r, boolean strict) {
        List<Map<String, String>> lines = lines(s, r);
        Map<String, String> p = provider(s, lines);
        if (!p.get("_zone").equals(zone(s, r.param("zip")))) {
            throw new Fail("9", p.get("Name") + " does not deliver to " + r.param("address1") + " " + r.param("zip") + ".");
        }
        String phone = String.valueOf(r.param("phone")).replaceAll("\\D", "");
        if (phone.length() < 10 || phone.length() > 11) {
            throw new Fail("4", "Please enter a valid contact phone number.");
        }
        Map<String, Long> c = new LinkedHashMap<>();
        long sub = subtotal(lines);
        if (sub < cents(p.get("_minimum"))) {
            throw new Fail("10", "The minimum order for " + p.get("Name") + " is $" + p.get("_minimum") + ".");
        }
        c.put("subtotal", sub);
        c.put("delivery_fee", cents(p.get("_fee")));
        s.store.rows(D, "Rates", Map.of()).forEach(rate -> c.put(rate.get("Name"), Math.round(sub * Double.parseDouble(rate.get("Percent")) / 100)));
        long tip = cents(String.valueOf(r.param("tip")));
        Map<String, String> payment = find(s, "Payments", "Unknown payment method.", "method", r.param("pm_type"));
        Map<String, String> rule = Map.of("tip", payment.get("tip"), "min_tip", "0", "max_tip", "0", "req_tip", "0", "max", payment.get("max"));
        if (payment.get("method").equals("cc")) {
            Map<String, String> card = cards(s, r).stream().filter(k -> k.get("paymentUUID").equals(r.param("pm_uuid"))).findFirst()
                    .orElseThrow(() -> new Fail("6", "Unknown payment method."));
            if (!String.valueOf(r.param("cvv")).matches("\\d{" + ("AX".equals(card.get("type")) ? 4 : 3) + "}")) {
                throw new Fail("6", "Invalid security code.");
            }
            rule = find(s, "TipCards", "This card is not accepted.", "cc_com", card.get("type"));
        }
        long maxTip = cents(rule.get("max_tip")) == 0 ? sub : cents(rule.get("max_tip"));
        if (tip < 0 || tip > 0 && (!Boolean.parseBoolean(rule.get("tip")) || tip < cents(rule.get("min_tip")) || tip > maxTip)
                || strict && cents(rule.get("req_tip")) != 0 && tip != cents(rule.get("req_tip"))) {
            throw new Fail("5", "This tip can't be taken with this payment.");
        }
        c.put("tip", tip);
        long total = c.values().stream().mapToLong(Long::longValue).sum();
        if (cents(rule.get("max")) != 0 && total > cents(rule.get("max"))) {
            throw new Fail("6", "This order is too expensive for this payment. Max value: $" + rule.get("max"));
        }
        c.put("total", total);
        return c;
    }

    private static Reply place(Server s, Req r) {
        Map<String, Long> c = charges(s, r, true);
        List<Map<String, String>> lines = lines(s, r);
        Map<String, String> p = provider(s, lines);
        String ref = "FD" + (100001 + s.store.table(D, "Orders").rows.size());
        String auth = "cc".equals(r.param("pm_type")) ? String.format("%06d", Math.abs((ref + r.param("pm_uuid")).hashCode()) % 1000000) : "";
        long items = lines.stream().mapToLong(l -> Long.parseLong(l.get("Quantity"))).sum();
        String summary = items + " items from " + p.get("Name") + " to " + r.param("address1") + ", " + r.param("zip") + ", "
                + r.param("date") + " " + r.param("time") + ", paid by " + r.param("pm_type");
        Map<String, String> order = Content.row(r, "date", "time", "zip", "phone", "address1", "address2", "email", "pm_type", "pm_uuid", "tip");
        order.putAll(Map.of("Reference", ref, "Owner", owner(r), "ProviderID", p.get("ProviderID"), "Total", money(c.get("total")), "Summary", summary));
        s.store.add(D, "Orders", order);
        s.store.table(D, "CartLines").rows.removeAll(lines);
        return Reply.xml("<ProcessOrder><referenceNumber>" + ref + "</referenceNumber><status>Approved</status><summary>" + Content.esc(summary)
                + "</summary><authCode>" + auth + "</authCode><totalCharge>" + money(c.get("total")) + "</totalCharge></ProcessOrder>");
    }
}
