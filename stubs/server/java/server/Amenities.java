// Stand-in for the mall's content server: amenities and their services (Amenities/*.aspx) with
// custom fields and choices, time slots per day and reservations; the services are also the app's
// main database (Databases/GetDatabase.aspx, ID 2), each attachment a one-page PDF of its text.
// Reservations are kept: a slot that holds as many as the service's Capacity is no longer free,
// and shows as its own to the user (or, signed out, the device) that reserved it.
package server;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import server.Server.Fail;
import server.Server.Reply;
import server.Server.Req;

/** Data in amenities.tbl. */
public final class Amenities {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HHmm");

    private Amenities() {
    }

    static void register(Server s) {
        s.route("Amenities/GetAmenities.aspx", r -> {
            StringBuilder xml = new StringBuilder("<amenities>");
            for (Map<String, String> a : s.store.rows("amenities", "Amenities", Content.filter(r, "0"))) {
                xml.append(String.format("<amenity amenity_id=\"%s\" name=\"%s\" display_order=\"%s\"><description>%s</description></amenity>",
                        a.get("ID"), Content.esc(a.get("Name")), a.get("DisplayOrder"), Content.esc(a.get("Description"))));
            }
            return Reply.xml(xml.append("</amenities>").toString());
        });
        s.route("Amenities/GetAmenityServices.aspx", r -> {
            StringBuilder xml = new StringBuilder("<categories>");
            for (Map<String, String> x : s.store.rows("amenities", "AmenityServices", Map.of(), "ParentID", text(input(r), "amenity_id"))) {
                xml.append(String.format("<service name=\"%s\" service_id=\"%s\" display_order=\"%s\" reservable=\"%s\">"
                        + "<duration using_scheduling=\"%s\" minimum=\"%s\" maximum=\"%s\" increment=\"%s\" units=\"minutes\"/>"
                        + "<description>%s</description><image_file>%s</image_file><custom_fields>", Content.esc(x.get("Name")), x.get("ID"),
                        x.get("DisplayOrder"), x.get("Reservable"), x.get("Scheduling"), x.get("Minimum"), x.get("Maximum"), x.get("Increment"),
                        Content.esc(x.get("Description")), Content.esc(x.get("ImageURL").replace("{base}", s.base()))));
                for (Map<String, String> f : s.store.rows("amenities", "Fields", Map.of(), "ServiceID", x.get("ID"))) {
                    xml.append(String.format("<field id=\"%s\" display_order=\"%s\" type=\"%s\" label=\"%s\" required=\"%s\" help=\"%s\">", f.get("ID"),
                            f.get("DisplayOrder"), f.get("Type"), Content.esc(f.get("Label")), f.get("Required"), Content.esc(f.get("Help"))));
                    for (Map<String, String> c : s.store.rows("amenities", "Choices", Map.of(), "FieldID", f.get("ID"))) {
                        xml.append(String.format("<choice id=\"%s\" text=\"%s\" display_order=\"%s\"/>", c.get("ID"), Content.esc(c.get("Text")), c.get("DisplayOrder")));
                    }
                    xml.append("</field>");
                }
                xml.append(String.format("</custom_fields><terms hidden=\"%d\">%s</terms></service>", x.get("Terms") == null ? 1 : 0, Content.esc(x.get("Terms"))));
            }
            return Reply.xml(xml.append("</categories>").toString());
        });
        s.route("Amenities/GetTimeSlotsByService.aspx", r -> slots(s, r));
        s.route("Amenities/MakeReservation.aspx", r -> reserve(s, r));
        s.databases.put("2", r -> Reply.of("application/x-sqlite3",
                s.store.sqlite(List.of(s.store.table("amenities", "AmenityServices")), Map.of(), s.base())));
        s.route("Amenities/Documents/*", r -> {
            Map<String, String> x = s.store.first("amenities", "AmenityServices", Map.of(), "AttachmentID", r.parts.get(0).replace(".pdf", ""));
            return x == null ? Reply.status(404) : Reply.of("application/pdf", pdf(x.get("AttachmentText")));
        });
    }

    /** The day's slots from the service's opening to its closing, each SlotLength minutes long. */
    private static Reply slots(Server s, Req r) throws Exception {
        Element in = input(r);
        Map<String, String> x = service(s, in);
        LocalDate day = LocalDate.parse(text(in, "start_date"), DAY);
        int length = number(x.get("SlotLength"));
        StringBuilder slots = new StringBuilder();
        int i = 0;
        for (LocalDateTime t = day.atTime(LocalTime.parse(x.get("Opens"))); !t.plusMinutes(length).isAfter(day.atTime(LocalTime.parse(x.get("Closes"))));
                t = t.plusMinutes(length), i++) {
            List<Map<String, String>> held = held(s, x, t, t.plusMinutes(length));
            boolean mine = held.stream().anyMatch(h -> who(r).equals(h.get("Owner")));
            boolean free = t.isAfter(LocalDateTime.now()) && held.size() < number(x.get("Capacity"));
            slots.append(String.format("<slot index=\"%d\" time=\"%s\" available=\"%d\" mine=\"%d\"/>", i, t.format(HM), free ? 1 : 0, mine ? 1 : 0));
        }
        boolean past = day.isBefore(LocalDate.now());
        return Reply.xml(String.format("<availability_list count=\"1\" success=\"1\"><available_slots date=\"%s\" slot_length=\"%d\" count=\"%d\""
                + " available=\"%d\" available_reason=\"%s\">%s</available_slots></availability_list>", day.format(DAY), length, i, past ? 0 : 1,
                past ? "This day has passed." : "", slots));
    }

    /** Checks the time, the length, the custom fields and the room left, then keeps the reservation. */
    private static Reply reserve(Server s, Req r) throws Exception {
        Element in = input(r);
        Map<String, String> x = service(s, in);
        LocalDateTime start = LocalDateTime.parse(text(in, "start_date"), STAMP);
        LocalDateTime end = LocalDateTime.parse(text(in, "end_date"), STAMP);
        LocalDateTime opens = start.toLocalDate().atTime(LocalTime.parse(x.get("Opens")));
        long minutes = Duration.between(start, end).toMinutes();
        if (minutes == 0) {
            end = start.plusMinutes(number(x.get("SlotLength")));
        }
        Map<String, String> values = new HashMap<>();
        NodeList fields = in.getElementsByTagName("field");
        for (int i = 0; i < fields.getLength(); i++) {
            values.put(((Element) fields.item(i)).getAttribute("id"), fields.item(i).getTextContent().trim());
        }
        String error = !"1".equals(x.get("Reservable")) ? "This service can't be reserved."
                : !start.isAfter(LocalDateTime.now()) ? "This time has passed."
                : start.isBefore(opens) || end.isAfter(start.toLocalDate().atTime(LocalTime.parse(x.get("Closes"))))
                        ? x.get("Name") + " is open from " + x.get("Opens") + " to " + x.get("Closes") + "."
                : "1".equals(x.get("Scheduling")) && (Duration.between(opens, start).toMinutes() % number(x.get("SlotLength")) != 0
                        || minutes < number(x.get("Minimum")) || minutes > number(x.get("Maximum")))
                        ? "Please reserve " + x.get("Minimum") + " to " + x.get("Maximum") + " minutes from a listed slot."
                : null;
        for (Map<String, String> f : s.store.rows("amenities", "Fields", Map.of(), "ServiceID", x.get("ID"))) {
            String v = values.getOrDefault(f.get("ID"), "");
            List<String> choices = new ArrayList<>();
            s.store.rows("amenities", "Choices", Map.of(), "FieldID", f.get("ID")).forEach(c -> choices.add(c.get("Text")));
            boolean wrong = v.isEmpty() ? "1".equals(f.get("Required"))
                    : "number".equals(f.get("Type")) && !v.matches("\\d+") || !choices.isEmpty() && !choices.contains(v);
            if (error == null && wrong) {
                error = v.isEmpty() ? "Please fill in " + f.get("Label") + "." : f.get("Label") + ": \"" + v + "\" is not a valid value.";
            }
        }
        synchronized (s.store) {
            if (error == null && held(s, x, start, end).size() >= number(x.get("Capacity"))) {
                error = "Time not Available";
            }
            if (error == null) {
                s.store.add("amenities", "Reservations", Map.of("ServiceID", x.get("ID"), "Start", start.format(STAMP), "End", end.format(STAMP),
                        "Owner", who(r), "Fields", values.toString()));
            }
        }
        return Reply.xml(error == null ? "<result success=\"1\"/>" : "<result success=\"0\"><error number=\"6\" description=\""
                + Content.esc(error) + "\" internal_description=\"service " + x.get("ID") + " at " + start.format(STAMP) + "\"/></result>");
    }

    /** The reservations of the service that overlap the time from start to end. */
    private static List<Map<String, String>> held(Server s, Map<String, String> x, LocalDateTime start, LocalDateTime end) {
        List<Map<String, String>> held = new ArrayList<>();
        for (Map<String, String> b : s.store.rows("amenities", "Reservations", Map.of(), "ServiceID", x.get("ID"))) {
            if (LocalDateTime.parse(b.get("Start"), STAMP).isBefore(end) && LocalDateTime.parse(b.get("End"), STAMP).isAfter(start)) {
                held.add(b);
            }
        }
        return held;
    }

    /** The signed-in user, else the device. */
    private static String who(Req r) {
        return r.header("SMPK-userUUID") != null ? r.header("SMPK-userUUID") : String.valueOf(r.header("Smpk-DeviceUniqueId"));
    }

    private static Map<String, String> service(Server s, Element in) {
        Map<String, String> x = s.store.first("amenities", "AmenityServices", Map.of(), "ParentID", text(in, "amenity_id"), "ID", text(in, "service_id"));
        if (x == null) {
            throw new Fail("3", "No service " + text(in, "service_id") + ".");
        }
        return x;
    }

    /** The raw xmlInput value, the rest of the body after it (its text may hold '&'). */
    private static Element input(Req r) throws Exception {
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        String xml = body.substring(body.indexOf("xmlInput=") + "xmlInput=".length());
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.ISO_8859_1))).getDocumentElement();
    }

    private static String text(Element in, String tag) {
        NodeList n = in.getElementsByTagName(tag);
        return n.getLength() == 0 ? null : n.item(0).getTextContent().trim();
    }

    private static int number(String v) {
        return v == null ? 0 : Integer.parseInt(v.trim());
    }

    /** A one-page PDF showing the text in Helvetica. */
    static byte[] pdf(String text) {
        String page = "BT /F1 14 Tf 72 720 Td (" + text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /Length " + page.length() + " >>\nstream\n" + page + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int at = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(at).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
