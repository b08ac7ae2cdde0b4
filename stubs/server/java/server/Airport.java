// Stand-in for the mall's content server: the airport calls (GetFlightTrackerDataBase.aspx, with
// MapPoints=true the flights' positions; Alerts/GetFlightAlertData.aspx and the alert file uploaded
// to Alerts/ProcessFlightAlert.aspx; GetParkingDB.aspx) and the property's weather
// (GetWeatherForProperty.aspx).
package server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * airport.tbl holds the airlines, airports, flights, their positions, terminals and lots. A
 * flight's Scheduled and Estimated cells are minutes from the request's time; its Date, times and,
 * unless stored, its Status follow from them. A lot's capacity, status and update time are worked
 * out from its car count when asked. Alerts a device uploads are kept in flightalerts.tbl's table
 * and sent back to it. weather.tbl's Day cell is days from today.
 */
final class Airport {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("M/d/yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
    private static final DateTimeFormatter UPDATED = DateTimeFormatter.ofPattern("MM-dd-yyyy HH:mm");

    private Airport() {
    }

    static void register(Server s) {
        s.route("GetFlightTrackerDataBase.aspx", r -> "true".equalsIgnoreCase(r.param("MapPoints"))
                ? reply(s, property(r), table(s, "FlightPosition"))
                : reply(s, property(r), flights(s, property(r)), table(s, "Airlines"), table(s, "Airports")));
        s.route("GetParkingDB.aspx", r -> reply(s, property(r), table(s, "Terminals"), lots(s, property(r))));
        s.route("Alerts/GetFlightAlertData.aspx", r -> alerts(s, device(r)));
        s.route("Alerts/ProcessFlightAlert.aspx", r -> {
            String device = device(r);
            List<Map<String, String>> uploaded = upload(r);
            synchronized (s.store) {
                s.store.table("flightalerts", "tblflight_alerts").rows.removeIf(a -> device.equals(a.get("_device")));
                for (Map<String, String> alert : uploaded) {
                    alert.put("_device", device);
                    s.store.add("flightalerts", "tblflight_alerts", alert);
                }
            }
            return alerts(s, device);
        });
        s.route("GetWeatherForProperty.aspx", r -> {
            Store.Table days = copy(s.store.table("weather", "weather"));
            for (Map<String, String> d : s.store.rows("weather", "weather", property(r))) {
                d = new LinkedHashMap<>(d);
                d.put("Day", LocalDate.now().plusDays(Long.parseLong(d.get("Day").replace("+", "")))
                        .getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US));
                days.rows.add(d);
            }
            return reply(s, property(r), days);
        });
    }

    /** Flights of the property with their date, times and status as of the request. */
    private static Store.Table flights(Server s, Map<String, String> f) {
        Store.Table out = copy(table(s, "Flights"));
        LocalDateTime now = LocalDateTime.now();
        for (Map<String, String> row : s.store.rows("airport", "Flights", f)) {
            Map<String, String> flight = new LinkedHashMap<>(row);
            LocalDateTime scheduled = now.plusMinutes(Long.parseLong(row.get("Scheduled")));
            LocalDateTime estimated = now.plusMinutes(Long.parseLong(row.get("Estimated")));
            flight.put("Date", scheduled.format(DAY));
            flight.put("Scheduled", scheduled.format(TIME));
            flight.put("Estimated", estimated.format(TIME));
            if (row.get("Status") == null) {
                flight.put("Status", estimated.isBefore(now) ? ("1".equals(row.get("Type")) ? "Departed" : "Landed")
                        : estimated.isAfter(scheduled.plusMinutes(5)) ? "Delayed" : "On time");
            }
            out.rows.add(flight);
        }
        return out;
    }

    /** Lots with CurrentCapacity (percent of MaxCars taken), Status and DateUpdated as of now. */
    private static Store.Table lots(Server s, Map<String, String> f) {
        Store.Table out = copy(table(s, "Lots"));
        out.cols.addAll(List.of("CurrentCapacity", "Status", "DateUpdated"));
        for (Map<String, String> row : s.store.rows("airport", "Lots", f)) {
            Map<String, String> lot = new LinkedHashMap<>(row);
            int taken = Integer.parseInt(row.get("CarCount")) * 100 / Integer.parseInt(row.get("MaxCars"));
            lot.put("CurrentCapacity", String.valueOf(taken));
            lot.put("Status", taken >= Integer.parseInt(row.get("FullCapacity")) ? "Full"
                    : taken >= Integer.parseInt(row.get("CriticalCapacity")) ? "Almost full" : "Open");
            lot.put("DateUpdated", LocalDateTime.now().format(UPDATED));
            out.rows.add(lot);
        }
        return out;
    }

    /** The device's kept alerts as the app's alert file (an empty table until it uploads one). */
    private static Server.Reply alerts(Server s, String device) throws Exception {
        return reply(s, Map.of("device", device), s.store.table("flightalerts", "tblflight_alerts"));
    }

    /** The rows of tblflight_alerts in the uploaded file (the one part of the multipart body). */
    private static List<Map<String, String>> upload(Server.Req r) throws Exception {
        String type = String.valueOf(r.header("Content-Type"));
        byte[] end = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9) + "--").getBytes("ISO-8859-1");
        String body = new String(r.body, "ISO-8859-1");
        int from = body.indexOf("\r\n\r\n") + 4;
        int to = body.lastIndexOf(new String(end, "ISO-8859-1"));
        if (from < 4 || to < from) {
            throw new Server.Fail("10", "No alert file.");
        }
        Path file = Files.createTempFile("alerts", ".sqlite");
        List<Map<String, String>> rows = new ArrayList<>();
        try {
            Files.write(file, Arrays.copyOfRange(r.body, from, to));
            try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + file);
                 ResultSet rs = db.createStatement().executeQuery("SELECT * FROM tblflight_alerts")) {
                ResultSetMetaData meta = rs.getMetaData();
                while (rs.next()) {
                    Map<String, String> row = new LinkedHashMap<>();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        row.put(meta.getColumnName(i), rs.getString(i));
                    }
                    rows.add(row);
                }
            }
        } finally {
            Files.deleteIfExists(file);
        }
        return rows;
    }

    private static Map<String, String> property(Server.Req r) {
        Map<String, String> f = Content.filter(r, "0");
        if (f.get("property") == null) {
            throw new Server.Fail("2", "Unknown property.");
        }
        return f;
    }

    private static String device(Server.Req r) {
        String device = r.header("Smpk-DeviceUniqueId");
        if (device == null) {
            throw new Server.Fail("6", "No device id.");
        }
        return device;
    }

    private static Store.Table table(Server s, String name) {
        return s.store.table("airport", name);
    }

    private static Store.Table copy(Store.Table t) {
        Store.Table out = new Store.Table(t.name);
        out.cols.addAll(t.cols);
        return out;
    }

    private static Server.Reply reply(Server s, Map<String, String> f, Store.Table... tables) throws Exception {
        return Server.Reply.of("application/x-sqlite3", s.store.sqlite(List.of(tables), f, s.base()));
    }
}
