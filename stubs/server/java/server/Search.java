// Stand-in for the mall's content server: the super search's products (SuperSearch.aspx), the jobs
// database (GetGenericDatabase.aspx, dbtype 1000) and the voice recognition service
// (dovoicerecognitionenhanced.aspx). Recognising speech is beyond a stand-in: it answers one of the
// property's voice commands, chosen by the number of samples in the uploaded WAV recording.
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Products and voice commands live in search.tbl, jobs in jobs.tbl. */
public final class Search {

    private Search() {
    }

    static void register(Server s) {
        // search=<text>&page=<from 1>&pageSize=<n>: the products whose title, brand or description holds the text.
        s.route("SuperSearch.aspx", r -> {
            Map<String, String> f = Content.filter(r, "0");
            String text = r.param("search") == null ? "" : r.param("search").trim().toLowerCase();
            int size = Integer.parseInt(r.param("pageSize"));
            int from = (Integer.parseInt(r.param("page")) - 1) * size;
            Store.Table products = s.store.table("search", "Products");
            Store.Table page = new Store.Table("Products");
            page.cols.addAll(products.cols);
            List<Map<String, String>> found = new ArrayList<>();
            for (Map<String, String> p : s.store.rows("search", "Products", f)) {
                if (!text.isEmpty() && (p.get("Title") + " " + p.get("Brand") + " " + p.get("Description")).toLowerCase().contains(text)) {
                    found.add(p);
                }
            }
            page.rows.addAll(found.subList(Math.min(from, found.size()), Math.min(from + size, found.size())));
            return Server.Reply.of("application/x-sqlite3", s.store.sqlite(List.of(page), f, s.base()));
        });
        s.route("GetGenericDatabase.aspx", r -> {
            if (!"1000".equals(String.valueOf(r.param("dbtype")).trim())) {
                throw new Server.Fail("5", "Unknown database type " + r.param("dbtype") + ".");
            }
            return Content.db(s, "jobs", Content.filter(r, "0"));
        });
        s.route("dovoicerecognitionenhanced.aspx", r -> voice(s, r));
    }

    /** No samples: not understood (result 1). Else the command at (samples % commands). */
    private static Server.Reply voice(Server s, Server.Req r) {
        List<Map<String, String>> commands = s.store.rows("search", "VoiceCommands", Content.filter(r, "0"));
        int samples = samples(r);
        StringBuilder xml = new StringBuilder("<voiceRecognition><result>").append(samples > 0 ? 0 : 1).append("</result>");
        if (samples > 0) {
            Map<String, String> c = commands.get(samples % commands.size());
            String said = Content.esc(c.get("Phrase"));
            xml.append("<rawString>").append(said).append("</rawString><bestReco>").append(said).append("</bestReco>")
                    .append("<commands><command><rawString>").append(said).append("</rawString><commandName>open</commandName>")
                    .append("<button><type>").append(c.get("Type")).append("</type><displayText>")
                    .append(Content.esc(c.get("DisplayText"))).append("</displayText></button></command></commands>");
        }
        xml.append("<availablePhrases>");
        for (Map<String, String> c : commands) {
            xml.append("<phrase><text>").append(Content.esc(c.get("Phrase"))).append("</text><buttonType>")
                    .append(c.get("Type")).append("</buttonType></phrase>");
        }
        return Server.Reply.xml(xml.append("</availablePhrases></voiceRecognition>").toString());
    }

    /** The 16-bit samples of the multipart "file" part (a WAV file: 44-byte header, then the samples). */
    private static int samples(Server.Req r) {
        String type = String.valueOf(r.header("Content-Type"));
        String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        int part = body.indexOf("name=\"file\"");
        if (part < 0) {
            return 0;
        }
        int start = body.indexOf("\r\n\r\n", part) + 4;
        int end = body.indexOf(boundary, start);
        return Math.max(0, (end - start - 44) / 2);
    }
}
