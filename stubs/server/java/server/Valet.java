// Stand-in for the mall's content server: valet requests (Valet/*.aspx) of the signed-in user, for
// one of their vehicles or a guest's car by valet ticket, now or at a later time. Each request is
// kept with the minute it is due; its status moves on through the steps as the minutes pass, each
// with the picture of its valet camera; a cancelled request is gone.
package server;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import server.Server.Fail;
import server.Server.Reply;
import server.Server.Req;

/** Data in valet.tbl; the services, their recurrences and the vehicles are the user's details (user.tbl). */
public final class Valet {

    private static final DateTimeFormatter DUE = DateTimeFormatter.ofPattern("yyyyMMddHHmm");

    private Valet() {
    }

    static void register(Server s) {
        s.route("Valet/GetVehicleNow.aspx", r -> {
            Map<String, String> f = Content.signedIn(s, r);
            String ticket = r.param("valetTicket");
            Map<String, String> q = request(s, f, r, ticket == null ? vehicle(s, f, r) : "0", LocalDateTime.now(), "Ticket", ticket);
            return Reply.xml("<request requestID=\"" + q.get("RequestID") + "\" vehicleID=\"" + q.get("VehicleID") + "\"/>");
        });
        // The message is the service's confirmation text; the app fills its [VARID=...] parts.
        s.route("Valet/GetVehicleLater.aspx", r -> {
            Map<String, String> f = Content.signedIn(s, r);
            String vehicle = vehicle(s, f, r);
            LocalDateTime due;
            try {
                due = LocalDateTime.parse(String.valueOf(r.param("requestDate")), DUE);
            } catch (DateTimeParseException e) {
                throw new Fail("9", "Unknown date.");
            }
            if (due.isBefore(LocalDateTime.now().withSecond(0).withNano(0))) {
                String m = "Please choose a time in the future.";
                return Reply.xml("<message>" + m + "</message>").header("Smpk-StatusCode", "9").header("Smpk-StatusMessage", m);
            }
            String service = r.param("serviceID");
            if (s.store.first("user", "ValetRecurrenceTypes", f, "ServiceID", service, "RecurrenceID", r.param("recurrence")) == null) {
                throw new Fail("9", "Unknown recurrence.");
            }
            request(s, f, r, vehicle, due, "Recurrence", r.param("recurrence"));
            return Reply.xml("<message>" + Content.esc(s.store.first("user", "ValetServices", f, "ID", service).get("ConfirmationText")) + "</message>");
        });
        s.route("Valet/GetVehicleRequestList.aspx", r -> {
            StringBuilder xml = new StringBuilder("<requests>");
            for (Map<String, String> q : s.store.rows("valet", "Requests", Content.signedIn(s, r))) {
                xml.append(String.format("<request requestID=\"%s\" serviceID=\"%s\" vehicleID=\"%s\"><description>%s</description></request>",
                        q.get("RequestID"), q.get("ServiceID"), q.get("VehicleID"), Content.esc(text(s, q))));
            }
            return Reply.xml(xml.append("</requests>").toString());
        });
        s.route("Valet/GetVehicleRequestStatus.aspx", r -> {
            Map<String, String> q = find(s, r);
            String camera = step(s, q).get("Camera");
            return Reply.xml(String.format("<status><video URL=\"%s\" username=\"\" password=\"\"/><description>%s</description><cancelable>%s</cancelable></status>",
                    camera == null ? "" : s.base() + "Valet/Camera/" + camera + ".png", Content.esc(text(s, q)), step(s, q).get("Cancelable")));
        });
        s.route("Valet/CancelVehicleRequest.aspx", r -> {
            Map<String, String> q = find(s, r);
            if (!"1".equals(step(s, q).get("Cancelable"))) {
                throw new Fail("9", "The valet is already on the way.");
            }
            s.store.table("valet", "Requests").rows.remove(q);
            return Reply.status(200);
        });
        s.route("Valet/Camera/*", r -> {
            Map<String, String> c = s.store.first("valet", "Cameras", Map.of(), "Name", r.parts.get(0).replaceAll("\\.png$", ""));
            return c == null ? Reply.status(404)
                    : Reply.of("image/png", Images.png(c.get("Color"), Integer.parseInt(c.get("Width")), Integer.parseInt(c.get("Height"))));
        });
    }

    /** The asked vehicle when it is one of the user's. */
    private static String vehicle(Server s, Map<String, String> f, Req r) {
        if (s.store.first("user", "ValetVehicles", f, "ID", r.param("vehicleID")) == null) {
            throw new Fail("9", "Unknown vehicle.");
        }
        return r.param("vehicleID");
    }

    /** Keeps a new request of the user for a service of theirs, due at the given minute, with the given column and value. */
    private static Map<String, String> request(Server s, Map<String, String> f, Req r, String vehicle, LocalDateTime due, String col, String value) {
        String service = r.param("serviceID");
        if (s.store.first("user", "ValetServices", f, "ID", service) == null) {
            throw new Fail("9", "Unknown valet service.");
        }
        synchronized (s.store) {
            int id = s.store.table("valet", "Requests").rows.stream().mapToInt(q -> Integer.parseInt(q.get("RequestID"))).max().orElse(0) + 1;
            Map<String, String> q = new LinkedHashMap<>();
            q.put("RequestID", String.valueOf(id));
            q.put("ServiceID", service);
            q.put("VehicleID", vehicle);
            q.put("Due", due.format(DUE));
            q.put(col, value);
            q.put("_user", f.get("user"));
            s.store.add("valet", "Requests", q);
            return q;
        }
    }

    /** The user's request that requestID names. */
    private static Map<String, String> find(Server s, Req r) {
        Map<String, String> q = s.store.first("valet", "Requests", Content.signedIn(s, r), "RequestID", r.param("requestID"));
        if (q == null) {
            throw new Fail("9", "Unknown request.");
        }
        return q;
    }

    /** The last step the request has reached by now; before it is due, the step without After. */
    private static Map<String, String> step(Server s, Map<String, String> q) {
        long seconds = Duration.between(LocalDateTime.parse(q.get("Due"), DUE), LocalDateTime.now()).getSeconds();
        Map<String, String> at = null;
        for (Map<String, String> step : s.store.rows("valet", "Steps", Map.of())) {
            if (step.get("After") == null ? seconds < 0 : seconds >= 60 * Long.parseLong(step.get("After"))) {
                at = step;
            }
        }
        return at;
    }

    private static String text(Server s, Map<String, String> q) {
        return step(s, q).get("Description").replace("{due}",
                LocalDateTime.parse(q.get("Due"), DUE).format(DateTimeFormatter.ofPattern("MMM d, yyyy h:mm a", Locale.US)));
    }
}
