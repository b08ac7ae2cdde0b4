// Stand-in for the mall's content server: the dining vendor (VendorServices/OpenTable/*): areas,
// free tables for a date, time, party size and place, restaurant details, reservations and their
// cancellation. Reservations are kept; a booked table is no longer free, a cancelled one is again.
package server;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.Server.Fail;
import server.Server.Reply;
import server.Server.Req;

/** Data in dining.tbl. */
public final class Dining {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MMddyyyy");
    private static final DateTimeFormatter ASKED = DateTimeFormatter.ofPattern("hh:mm:ss a", Locale.US);
    private static final DateTimeFormatter SLOT = DateTimeFormatter.ofPattern("h:mm a", Locale.US);

    private Dining() {
    }

    static void register(Server s) {
        s.route("VendorServices/OpenTable/GetAreasDataBase.aspx", r -> Reply.of("application/x-sqlite3", s.store.sqlite(
                List.of(s.store.table("dining", "Areas"), s.store.table("dining", "Cities"), s.store.table("dining", "Neighborhoods")), Map.of(), s.base())));
        s.route("VendorServices/OpenTable/GetTablesDatabase.aspx", r -> tables(s, r));
        s.route("VendorServices/OpenTable/GetRestaurantDetails.aspx", r -> {
            Map<String, String> x = restaurant(s, r.param("restaurant"));
            Map<String, String> n = s.store.first("dining", "Neighborhoods", Map.of(), "neighborhoodid", x.get("NeighborhoodId"));
            Map<String, String> city = s.store.first("dining", "Cities", Map.of(), "cityid", n.get("cityid"));
            String[][] attrs = {{"id", x.get("Id")}, {"name", x.get("Name")}, {"desc", x.get("Description")}, {"pricerange", x.get("PriceRange")},
                {"phone", x.get("Phone")}, {"primecuisine", x.get("Cuisine")}, {"areaid", n.get("areaid")}, {"cityid", n.get("cityid")},
                {"neighborhoodid", n.get("neighborhoodid")}, {"address", x.get("Address")}, {"city", city.get("cityname")}, {"state", "NY"},
                {"postalcode", x.get("PostalCode")}, {"url", x.get("Url")}, {"menuurl", x.get("MenuUrl")},
                {"latitude", x.get("Latitude")}, {"longitude", x.get("Longitude")}};
            StringBuilder xml = new StringBuilder("<RestaurantDetails><Restaurant");
            for (String[] a : attrs) {
                xml.append(' ').append(a[0]).append("=\"").append(Content.esc(a[1] == null ? null : a[1].replace("{base}", s.base()))).append('"');
            }
            return Reply.xml(xml.append("/></RestaurantDetails>").toString());
        });
        // A restaurant's own web page (its Url) and menu (its MenuUrl).
        s.route("dining/*", r -> {
            String page = r.parts.get(0).replace(".html", "");
            Map<String, String> x = restaurant(s, page.replace("-menu", ""));
            String text = page.endsWith("-menu") ? x.get("Cuisine") + ", " + x.get("PriceRange") : x.get("Description");
            return Reply.of("text/html; charset=utf-8", ("<html><body><h1>" + Content.esc(x.get("Name")) + "</h1><p>"
                    + Content.esc(text) + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        s.route("VendorServices/OpenTable/MakeReservations.aspx", r -> reserve(s, r));
        s.route("VendorServices/OpenTable/CancelReservation.aspx", r -> {
            Map<String, String> booked = s.store.first("dining", "Reservations", Map.of(), "Confirmation", r.param("ReservationID"), "Status", "booked");
            if (booked == null) {
                throw new Fail("3", "No reservation " + r.param("ReservationID") + ".");
            }
            booked.put("Status", "cancelled");
            return Reply.xml("<cancellation><confirmation>" + booked.get("Confirmation") + "</confirmation><summary>Your table at "
                    + Content.esc(restaurant(s, booked.get("RestaurantId")).get("Name")) + " is cancelled.</summary></cancellation>");
        });
    }

    private static Map<String, String> restaurant(Server s, String id) {
        Map<String, String> x = s.store.first("dining", "Restaurants", Map.of(), "Id", id);
        if (x == null) {
            throw new Fail("3", "No restaurant " + id + ".");
        }
        return x;
    }

    /** The restaurants at the asked place that take the party, each with its free slots within an hour of the asked time. */
    private static Reply tables(Server s, Req r) throws Exception {
        LocalDate day = LocalDate.parse(String.valueOf(r.param("Date")), DAY);
        LocalTime time = LocalTime.parse(String.valueOf(r.param("Time")), ASKED);
        int party = number(r.param("PartySize"));
        if (party < 1) {
            throw new Fail("3", "Please enter a party size.");
        }
        String zip = r.param("ZipCode");
        Map<String, String> from = null;
        if (zip != null && !zip.isBlank()) {
            from = s.store.first("dining", "Zips", Map.of(), "Zip", zip.trim());
            if (from == null) {
                throw new Fail("3", "No restaurants known near " + zip.trim() + ".");
            }
        } else if (r.param("CityID") == null || r.param("CityID").isEmpty()) {
            throw new Fail("3", "Please enter a zip code or choose a neighborhood.");
        }
        Store.Table out = new Store.Table("restaurants");
        out.cols.addAll(List.of("id", "name", "areaid", "areaname", "cityid", "cityname", "neighborhoodid", "neighborhoodname", "priceindicator",
                "pricerange", "primaryfoodtype", "restaurantid", "resultkey", "times", "timesecurityids"));
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> x : s.store.rows("dining", "Restaurants", Map.of())) {
            Map<String, String> n = s.store.first("dining", "Neighborhoods", Map.of(), "neighborhoodid", x.get("NeighborhoodId"));
            boolean here = from != null ? miles(from, x) <= number(r.param("SearchMiles"))
                    : n.get("cityid").equals(r.param("CityID")) && ("0".equals(r.param("NeighborhoodID")) || n.get("neighborhoodid").equals(r.param("NeighborhoodID")));
            List<String> times = new ArrayList<>();
            List<String> keys = new ArrayList<>();
            for (LocalTime t = time.minusMinutes(60); here && party <= number(x.get("MaxParty")) && !t.isAfter(time.plusMinutes(60)); t = t.plusMinutes(30)) {
                if (free(s, x, day, t)) {
                    times.add(t.format(SLOT));
                    keys.add(key(x, day, t));
                }
            }
            if (!times.isEmpty()) {
                Map<String, String> city = s.store.first("dining", "Cities", Map.of(), "cityid", n.get("cityid"));
                Map<String, String> area = s.store.first("dining", "Areas", Map.of(), "areaid", n.get("areaid"));
                found.add(Map.ofEntries(Map.entry("id", x.get("Id")), Map.entry("name", x.get("Name")), Map.entry("areaid", area.get("areaid")),
                        Map.entry("areaname", area.get("areaname")), Map.entry("cityid", city.get("cityid")), Map.entry("cityname", city.get("cityname")),
                        Map.entry("neighborhoodid", n.get("neighborhoodid")), Map.entry("neighborhoodname", n.get("neighborhood_name")),
                        Map.entry("priceindicator", x.get("PriceIndicator")), Map.entry("pricerange", x.get("PriceRange")),
                        Map.entry("primaryfoodtype", x.get("Cuisine")), Map.entry("restaurantid", x.get("Id")),
                        Map.entry("resultkey", x.get("Id") + "-" + day.format(DAY) + "-" + party),
                        Map.entry("times", String.join(",", times)), Map.entry("timesecurityids", String.join(",", keys))));
            }
        }
        found.sort((a, b) -> a.get("name").compareTo(b.get("name")));
        int start = Math.max(1, number(r.param("StartRow")));
        out.rows.addAll(found.subList(Math.min(found.size(), start - 1), Math.min(found.size(), start - 1 + number(r.param("EndRow")))));
        return Reply.of("application/x-sqlite3", s.store.sqlite(List.of(out), Map.of(), s.base()));
    }

    private static Reply reserve(Server s, Req r) {
        Map<String, String> x = restaurant(s, r.param("restaurantid"));
        LocalDate day = LocalDate.parse(String.valueOf(r.param("date")), DAY);
        LocalTime time = LocalTime.parse(String.valueOf(r.param("time")), SLOT);
        String error = !key(x, day, time).equals(r.param("securitykey")) ? "This time was not offered."
                : number(r.param("partysize")) > number(x.get("MaxParty")) ? "The party is too large for this restaurant."
                : !free(s, x, day, time) ? "This time is no longer available." : null;
        String number = "";
        synchronized (s.store) {
            if (error == null) {
                number = "OT" + (1001 + s.store.table("dining", "Reservations").rows.size());
                s.store.add("dining", "Reservations", Map.of("Confirmation", number, "RestaurantId", x.get("Id"), "Date", day.format(DAY),
                        "Time", time.format(SLOT), "PartySize", r.param("partysize"), "FirstName", r.param("firstname"),
                        "LastName", r.param("lastname"), "Email", r.param("email"), "Phone", r.param("phonenumber"), "Status", "booked"));
            }
        }
        String message = error != null ? "" : "A table for " + r.param("partysize") + " at " + x.get("Name") + " is booked for "
                + r.param("firstname") + " " + r.param("lastname") + ".";
        return Reply.xml("<detail confirmationnumber=\"" + number + "\" message=\"" + Content.esc(message) + "\" errorid=\""
                + (error == null ? "" : "1") + "\" errormessage=\"" + Content.esc(error) + "\"/>");
    }

    /** A slot is free while it lies in the restaurant's hours and fewer than its Tables reservations hold it. */
    private static boolean free(Server s, Map<String, String> x, LocalDate day, LocalTime t) {
        return !t.isBefore(LocalTime.parse(x.get("Opens"))) && !t.isAfter(LocalTime.parse(x.get("Last"))) && t.getMinute() % 30 == 0
                && s.store.rows("dining", "Reservations", Map.of(), "RestaurantId", x.get("Id"), "Date", day.format(DAY),
                        "Time", t.format(SLOT), "Status", "booked").size() < number(x.get("Tables"));
    }

    private static String key(Map<String, String> x, LocalDate day, LocalTime t) {
        return "S" + x.get("Id") + day.format(DAY) + t.format(DateTimeFormatter.ofPattern("HHmm"));
    }

    private static double miles(Map<String, String> zip, Map<String, String> x) {
        double la1 = Math.toRadians(Double.parseDouble(zip.get("Latitude"))), la2 = Math.toRadians(Double.parseDouble(x.get("Latitude")));
        double dLo = Math.toRadians(Double.parseDouble(x.get("Longitude")) - Double.parseDouble(zip.get("Longitude")));
        double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 3958.8 * 2 * Math.asin(Math.sqrt(a));
    }

    private static int number(String v) {
        try {
            return Integer.parseInt(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
