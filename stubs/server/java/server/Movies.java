// Stand-in for the mall's content server: the property's movie listings (GetMoviesForProperty.aspx)
// and the movie-ticket vendor (VendorServices/MovieTickets/*: database by zip code and date, prices,
// pre-purchase and purchase). Purchases are kept and counted against the seats of their show.
package server;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import server.Server.Fail;
import server.Server.Reply;
import server.Server.Req;

/**
 * Data in movies.tbl (Movies, Theaters, Showtimes, Prices), the user's cards in cards.tbl. The
 * SQLite answers hold Movies, Theaters, DailyShowtimes (and Screens for the vendor) of the shows
 * playing on the asked day; the XML answers follow the app's parsers.
 */
public final class Movies {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter US = DateTimeFormatter.ofPattern("MMddyyyy");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("M/d/yyyy");

    private Movies() {
    }

    static void register(Server s) {
        s.route("GetMoviesForProperty.aspx", r -> {
            String property = r.header("Smpk-PropertyUUID");
            if (property == null) {
                throw new Fail("2", "Unknown property.");
            }
            return database(s, s.store.rows("movies", "Theaters", Map.of(), "_property", property), day(r.param("Date"), ISO), false);
        });
        s.route("VendorServices/MovieTickets/GetDatabase.aspx", r -> {
            String zip = r.param("zipcode");
            if (zip == null || zip.isBlank()) {
                throw new Fail("3", "Please enter a zip code.");
            }
            List<Map<String, String>> theaters = s.store.rows("movies", "Theaters", Map.of(), "theater_zip", zip.trim());
            if (theaters.isEmpty()) {
                throw new Fail("3", "No theaters found near " + zip.trim() + ".");
            }
            return database(s, theaters, day(r.param("date"), ISO), true);
        });
        // The theater's ticket page (its ticket_purchase_url): the movie's shows there, showdate days from today.
        s.route("tickets/buy.aspx", r -> {
            Map<String, String> movie = s.store.first("movies", "Movies", Map.of(), "movie_id", r.param("movie_id"));
            List<Map<String, String>> theater = s.store.rows("movies", "Theaters", Map.of(), "theater_id", r.param("house_id"));
            if (movie == null || theater.isEmpty()) {
                return Reply.status(404);
            }
            LocalDate day = LocalDate.now().plusDays(Long.parseLong(String.valueOf(r.param("showdate"))));
            StringBuilder html = new StringBuilder("<html><body><h1>").append(Content.esc(movie.get("title"))).append("</h1><p>")
                    .append(Content.esc(theater.get(0).get("theater_name"))).append(", ").append(day.format(SHOWN)).append("</p><ul>");
            shows(s, theater, day).stream().filter(sh -> sh.get("movie_id").equals(movie.get("movie_id")))
                    .forEach(sh -> html.append("<li>").append(sh.get("showtime")).append("</li>"));
            return Reply.of("text/html; charset=utf-8", html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
        });
        s.route("VendorServices/MovieTickets/GetPaymentAndPricesInformation.aspx", r -> prices(s, r));
        s.route("VendorServices/MovieTickets/PrePurchaseTickets.aspx", r -> prePurchase(s, r));
        s.route("VendorServices/MovieTickets/FinalizePurchaseTickets.aspx", r -> finalizePurchase(s, r));
    }

    private static LocalDate day(String value, DateTimeFormatter format) {
        try {
            return LocalDate.parse(String.valueOf(value), format);
        } catch (RuntimeException e) {
            throw new Fail("3", "Invalid date " + value + ".");
        }
    }

    /** The shows of the given theaters on that day; each row keeps its index as daily_showtimes_id. */
    private static List<Map<String, String>> shows(Server s, List<Map<String, String>> theaters, LocalDate day) {
        long offset = ChronoUnit.DAYS.between(LocalDate.now(), day);
        List<Map<String, String>> all = s.store.rows("movies", "Showtimes", Map.of());
        List<Map<String, String>> found = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            Map<String, String> show = all.get(i);
            boolean here = theaters.stream().anyMatch(t -> t.get("theater_id").equals(show.get("theater_id")));
            if (here && Long.parseLong(show.get("_from")) <= offset && offset <= Long.parseLong(show.get("_to"))) {
                Map<String, String> row = new LinkedHashMap<>(show);
                row.put("daily_showtimes_id", String.valueOf(i + 1));
                row.put("show_date", day.format(ISO));
                found.add(row);
            }
        }
        return found;
    }

    private static Reply database(Server s, List<Map<String, String>> theaters, LocalDate day, boolean screens) throws Exception {
        List<Map<String, String>> shows = shows(s, theaters, day);
        Store.Table movies = copy(s, "Movies");
        for (Map<String, String> m : s.store.rows("movies", "Movies", Map.of())) {
            if (shows.stream().anyMatch(sh -> sh.get("movie_id").equals(m.get("movie_id")))) {
                movies.rows.add(m);
            }
        }
        Store.Table th = copy(s, "Theaters");
        th.rows.addAll(theaters);
        Store.Table times = new Store.Table("DailyShowtimes");
        times.cols.addAll(List.of("daily_showtimes_id", "show_date", "showtime", "military_showtime", "movie_id", "theater_id"));
        times.rows.addAll(shows);
        List<Store.Table> tables = new ArrayList<>(List.of(movies, th, times));
        if (screens) {
            Store.Table sc = new Store.Table("Screens");
            sc.cols.addAll(List.of("theater_id", "movie_id"));
            shows.stream().map(sh -> Map.of("theater_id", sh.get("theater_id"), "movie_id", sh.get("movie_id")))
                    .distinct().forEach(sc.rows::add);
            tables.add(sc);
        }
        return Reply.of("application/x-sqlite3", s.store.sqlite(tables, Map.of(), s.base()));
    }

    private static Store.Table copy(Server s, String name) {
        Store.Table t = new Store.Table(name);
        t.cols.addAll(s.store.table("movies", name).cols);
        return t;
    }

    /** The show a request names (movie_id, theater_id, date as MMddyyyy, time), or a failure. */
    private static Map<String, String> show(Server s, Req r) {
        LocalDate day = day(r.param("date"), US);
        List<Map<String, String>> theater = s.store.rows("movies", "Theaters", Map.of(), "theater_id", r.param("theater_id"));
        for (Map<String, String> show : shows(s, theater, day)) {
            if (show.get("movie_id").equals(r.param("movie_id")) && show.get("showtime").equalsIgnoreCase(String.valueOf(r.param("time")).trim())) {
                show.put("performance", show.get("daily_showtimes_id") + "-" + day.format(US));
                show.put("day", day.format(SHOWN));
                show.put("surcharge", theater.get(0).get("_surcharge"));
                return show;
            }
        }
        throw new Fail("4", "This show is not available.");
    }

    /** Seats of the show less the tickets of its completed purchases. */
    private static int seatsLeft(Server s, Map<String, String> show) {
        int sold = s.store.rows("movies", "Purchases", Map.of(), "Performance", show.get("performance"), "Status", "purchased")
                .stream().mapToInt(p -> Integer.parseInt(p.get("TotalTickets"))).sum();
        return Integer.parseInt(show.get("_seats")) - sold;
    }

    private static List<Map<String, String>> cards(Server s, Req r) {
        String user = r.header("SMPK-userUUID");
        return user == null ? List.of() : s.store.rows("cards", "Cards", Map.of(), "_user", user);
    }

    private static Reply prices(Server s, Req r) {
        Map<String, String> show = show(s, r);
        StringBuilder xml = new StringBuilder("<PaymentAndPricesInformation><ticketprices>");
        for (Map<String, String> p : s.store.rows("movies", "Prices", Map.of(), "theater_id", show.get("theater_id"))) {
            xml.append("<ticketprice name=\"").append(Content.esc(p.get("name"))).append("\" id=\"").append(p.get("id"))
                    .append("\" value=\"").append(p.get("value")).append("\"/>");
        }
        xml.append("</ticketprices><ticketsurcharge>").append(show.get("surcharge")).append("</ticketsurcharge><pricesstatus>OK</pricesstatus><performanceid>")
                .append(show.get("performance")).append("</performanceid><SmpkSubTotal>0</SmpkSubTotal><seatsavailable>")
                .append(seatsLeft(s, show)).append("</seatsavailable><Cards>");
        for (Map<String, String> c : cards(s, r)) {
            xml.append("<Card type=\"").append(c.get("type")).append("\" lastfour=\"").append(c.get("lastfour"))
                    .append("\" paymentUUID=\"").append(c.get("paymentUUID")).append("\" expdate=\"").append(c.get("expdate")).append("\"/>");
        }
        return Reply.xml(xml.append("</Cards></PaymentAndPricesInformation>").toString());
    }

    /**
     * Checks the card (the user's own; a 4-digit code for AX, else 3) and the tickets against the
     * seats left, prices them from the store and keeps the purchase as pending.
     */
    private static Reply prePurchase(Server s, Req r) throws Exception {
        Map<String, String> show = show(s, r);
        if (!show.get("performance").equals(r.param("performance_id"))) {
            throw new Fail("5", "Unknown performance.");
        }
        Map<String, String> card = cards(s, r).stream().filter(c -> c.get("paymentUUID").equals(r.param("payment_uuid"))).findFirst()
                .orElseThrow(() -> new Fail("6", "Unknown payment method."));
        String cvv = String.valueOf(r.param("cvv2"));
        if (!cvv.matches("\\d{" + ("AX".equals(card.get("type")) ? 4 : 3) + "}")) {
            throw new Fail("6", "Invalid security code.");
        }
        NodeList tickets = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(String.valueOf(r.param("tickets")).getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagName("ticket");
        int count = 0;
        int subtotal = 0;
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < tickets.getLength(); i++) {
            Element t = (Element) tickets.item(i);
            int n = Integer.parseInt(t.getAttribute("quantity"));
            Map<String, String> price = s.store.first("movies", "Prices", Map.of(), "theater_id", show.get("theater_id"), "id", t.getAttribute("id"));
            if (price == null || n < 0) {
                throw new Fail("7", "Unknown ticket type.");
            }
            if (n > 0) {
                count += n;
                subtotal += n * Integer.parseInt(price.get("value"));
                lines.append("<ticket name=\"").append(Content.esc(price.get("name"))).append("\" count=\"").append(n).append("\"/>");
            }
        }
        if (count == 0) {
            throw new Fail("7", "Please choose at least one ticket.");
        }
        if (count > seatsLeft(s, show)) {
            throw new Fail("8", "Only " + seatsLeft(s, show) + " seats are left for this show.");
        }
        int surcharge = count * Integer.parseInt(show.get("surcharge"));
        Map<String, String> p = Content.row(r, "payment_uuid");
        String tracking = String.valueOf(700000 + s.store.table("movies", "Purchases").rows.size() + 1);
        p.putAll(Map.of("TrackingID", tracking, "Performance", show.get("performance"), "Movie", show.get("movie_id"),
                "TotalTickets", String.valueOf(count), "TotalCharge", String.valueOf(subtotal + surcharge), "Status", "pending",
                "Summary", show.get("day") + " " + show.get("showtime") + ", " + count + " tickets"));
        s.store.add("movies", "Purchases", p);
        return Reply.xml("<PrePurchaseInfo><TrackingID>" + tracking + "</TrackingID><TheaterID>" + show.get("theater_id")
                + "</TheaterID><MovieID>" + show.get("movie_id") + "</MovieID><ShowDate>" + show.get("day") + "</ShowDate><ShowTime>"
                + show.get("showtime") + "</ShowTime><TotalCharge>" + (subtotal + surcharge) + "</TotalCharge><SurchargeSubtotal>"
                + surcharge + "</SurchargeSubtotal><TicketSubtotal>" + subtotal + "</TicketSubtotal><SmpkSubTotal>0</SmpkSubTotal><TotalTickets>"
                + count + "</TotalTickets><Detail><Tickets>" + lines + "</Tickets></Detail></PrePurchaseInfo>");
    }

    /** Completes the user's pending purchase if its seats are still free; the confirmation code follows the tracking id. */
    private static Reply finalizePurchase(Server s, Req r) {
        Map<String, String> p = s.store.first("movies", "Purchases", Map.of(), "TrackingID", r.param("tracking_id"),
                "payment_uuid", r.param("payment_uuid"), "Status", "pending");
        if (p == null || !String.valueOf(p.get("UserUUID")).equals(String.valueOf(r.header("SMPK-userUUID")))) {
            throw new Fail("9", "Unknown purchase.");
        }
        Map<String, String> show = new LinkedHashMap<>(Map.of("performance", p.get("Performance"),
                "_seats", s.store.table("movies", "Showtimes").rows.get(Integer.parseInt(p.get("Performance").split("-")[0]) - 1).get("_seats")));
        if (Integer.parseInt(p.get("TotalTickets")) > seatsLeft(s, show)) {
            throw new Fail("8", "These seats have just been sold.");
        }
        synchronized (s.store) {
            p.put("Status", "purchased");
            p.put("Confirmation", "RC" + p.get("TrackingID"));
        }
        Map<String, String> movie = s.store.first("movies", "Movies", Map.of(), "movie_id", p.get("Movie"));
        return Reply.xml("<PurchaseInfo><totalCharge>" + p.get("TotalCharge") + "</totalCharge><confirmation>" + p.get("Confirmation")
                + "</confirmation><summary>" + Content.esc(movie.get("title") + ", " + p.get("Summary")) + "</summary></PurchaseInfo>");
    }
}
