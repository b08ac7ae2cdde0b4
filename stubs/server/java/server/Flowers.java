// Stand-in for the mall's content server: the flowers vendor (VendorServices/FieldOfFlowers/*:
// its database of products and delivery choices, purchases) and the signed-in user's payment
// cards (VendorServices/GetPaymentMethods.aspx, HasPaymentMethods.aspx). Purchases are kept, their
// total priced from the store: the product's tier price times the quantity plus the delivery fee.
package server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import server.Server.Fail;
import server.Server.Reply;
import server.Server.Req;

/** Data in flowers.tbl, the user's cards in cards.tbl. */
public final class Flowers {

    private static final DateTimeFormatter US = DateTimeFormatter.ofPattern("MMddyyyy");
    private static final List<String> TABLES = List.of("Category", "Colors", "ProductCategories", "PriceRanges",
            "ProductList", "ProductsInCategory", "Occasion", "Locations");

    private Flowers() {
    }

    static void register(Server s) {
        s.route("VendorServices/FieldOfFlowers/GetDatabase.aspx", r -> {
            List<Store.Table> tables = new java.util.ArrayList<>();
            TABLES.forEach(t -> tables.add(s.store.table("flowers", t)));
            Store.Table dates = new Store.Table("DeliveryDates");
            dates.cols.add("Date");
            deliveryDates(s).forEach(d -> dates.rows.add(Map.of("Date", d.format(US))));
            tables.add(dates);
            return Reply.of("application/x-sqlite3", s.store.sqlite(tables, Map.of(), s.base()));
        });
        s.route("VendorServices/GetPaymentMethods.aspx", r -> {
            StringBuilder xml = new StringBuilder("<Cards>");
            for (Map<String, String> c : cards(s, r)) {
                xml.append("<Card type=\"").append(c.get("type")).append("\" lastfour=\"").append(c.get("lastfour"))
                        .append("\" paymentUUID=\"").append(c.get("paymentUUID")).append("\" expdate=\"").append(c.get("expdate")).append("\"/>");
            }
            return Reply.xml(xml.append("</Cards>").toString());
        });
        s.route("VendorServices/HasPaymentMethods.aspx", r -> Reply.xml("<PaymentMethods><PaymentMethod HasPaymentMethod=\""
                + (cards(s, r).isEmpty() ? 0 : 1) + "\"/></PaymentMethods>"));
        // A refused purchase still answers with its Status and the reason as summary, beside the status headers.
        s.route("VendorServices/FieldOfFlowers/PurchaseFlowers.aspx", r -> {
            try {
                return purchase(s, r);
            } catch (Fail f) {
                return Reply.xml("<FlowerPurchase><Status>Declined</Status><summary>" + Content.esc(f.getMessage()) + "</summary></FlowerPurchase>")
                        .header("Smpk-StatusCode", f.code).header("Smpk-StatusMessage", f.getMessage());
            }
        });
    }

    /** The days a delivery can be made on, counted from today. */
    private static List<LocalDate> deliveryDates(Server s) {
        Map<String, String> rule = s.store.first("flowers", "DeliveryDays", Map.of());
        LocalDate today = LocalDate.now();
        List<LocalDate> days = new java.util.ArrayList<>();
        for (int i = Integer.parseInt(rule.get("_from")); i <= Integer.parseInt(rule.get("_to")); i++) {
            if (today.plusDays(i).getDayOfWeek() != DayOfWeek.valueOf(rule.get("_closed"))) {
                days.add(today.plusDays(i));
            }
        }
        return days;
    }

    /** The signed-in user's cards; fails when no user is signed in. */
    private static List<Map<String, String>> cards(Server s, Req r) {
        return s.store.rows("cards", "Cards", Map.of(), "_user", Content.signedIn(s, r).get("user"));
    }

    private static Map<String, String> find(Server s, String table, String col, String value, String error) {
        Map<String, String> row = s.store.first("flowers", table, Map.of(), col, value);
        if (row == null) {
            throw new Fail("3", error);
        }
        return row;
    }

    private static long cents(String amount) {
        return Math.round(Double.parseDouble(amount) * 100);
    }

    private static Reply purchase(Server s, Req r) {
        Map<String, String> product = find(s, "ProductList", "Product_ID", r.param("prodid"), "Unknown product.");
        String tier = null;
        for (int i = 1; i <= 10 && tier == null; i++) {
            String price = product.get("Price_" + i);
            if (price != null && r.param("price") != null && cents(price) == cents(r.param("price"))) {
                tier = product.get("Price_" + i + "_Desc");
            }
        }
        if (tier == null) {
            throw new Fail("3", product.get("Product_Name") + " is not offered at $" + r.param("price") + ".");
        }
        String qty = String.valueOf(r.param("qty"));
        if (!qty.matches("[1-9]\\d?")) {
            throw new Fail("3", "Invalid quantity.");
        }
        LocalDate day;
        try {
            day = LocalDate.parse(String.valueOf(r.param("date")), US);
        } catch (RuntimeException e) {
            day = null;
        }
        if (!deliveryDates(s).contains(day)) {
            throw new Fail("4", "Please choose one of the delivery dates offered.");
        }
        Map<String, String> occasion = find(s, "Occasion", "ID", r.param("occasion"), "Please choose the occasion.");
        Map<String, String> place = find(s, "Locations", "ID", r.param("type"), "Please choose the delivery type.");
        for (String field : List.of("fname", "lname", "addr", "city", "state", "zip", "phone")) {
            if (r.param(field) == null || r.param(field).isBlank()) {
                throw new Fail("5", "The recipient's address is incomplete.");
            }
        }
        Map<String, String> card = cards(s, r).stream().filter(c -> c.get("paymentUUID").equals(r.param("pm_uuid"))).findFirst()
                .orElseThrow(() -> new Fail("6", "Unknown payment method."));
        if (!String.valueOf(r.param("cvv")).matches("\\d{" + ("AX".equals(card.get("type")) ? 4 : 3) + "}")) {
            throw new Fail("6", "Invalid security code.");
        }
        long total = Integer.parseInt(qty) * cents(r.param("price")) + Long.parseLong(place.get("_fee"));
        Map<String, String> p = Content.row(r, "date", "prodid", "qty", "price", "occasion", "type", "fname", "lname", "addr", "addr2",
                "city", "state", "zip", "country", "phone", "email", "msg", "inst", "pm_uuid");
        String confirmation = "FF" + (100000 + s.store.table("flowers", "Purchases").rows.size() + 1);
        p.putAll(Map.of("TotalCharge", String.valueOf(total), "Confirmation", confirmation, "Status", "Approved"));
        s.store.add("flowers", "Purchases", p);
        String summary = qty + " x " + product.get("Product_Name") + " (" + tier + ") for " + occasion.get("Name") + ", to "
                + r.param("fname") + " " + r.param("lname") + ", " + r.param("city") + " (" + place.get("Description") + ") on "
                + day.format(DateTimeFormatter.ofPattern("M/d/yyyy"));
        return Reply.xml("<FlowerPurchase><Status>Approved</Status><confirmation>" + confirmation + "</confirmation><SmpkTransactionId>"
                + confirmation + "</SmpkTransactionId><totalCharge>" + total + "</totalCharge><summary>" + Content.esc(summary)
                + "</summary></FlowerPurchase>");
    }
}
