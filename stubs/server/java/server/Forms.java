// Stand-in for the mall's content server: the feedback survey (SubmitFeedbackForm.aspx) and the
// third-party data sources whose result pages the app lists (SubmitFormToThirdParty.aspx).
package server;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import server.Server.Fail;
import server.Server.Reply;
import server.Server.Req;

/** Result pages come from forms.tbl by data source; each feedback survey is kept in service's Feedback. */
public final class Forms {

    private Forms() {
    }

    static void register(Server s) {
        s.route("SubmitFeedbackForm.aspx", r -> feedback(s, r));
        s.route("SubmitFormToThirdParty.aspx", r -> {
            String source = r.param("datasource");
            if (source == null || s.store.first("service", "DataSources", Map.of(), "UUID", source) == null) {
                throw new Fail("4", "Unknown data source.");
            }
            return Content.db(s, "forms", Map.of("source", source));
        });
    }

    /** response=<feedback uuid><rating value/><comments value=urlenc/><email value=urlenc/></feedback>. */
    private static Reply feedback(Server s, Req r) throws Exception {
        Element f = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(String.valueOf(r.param("response")).getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement();
        String rating = value(f, "rating");
        if (!rating.matches("[1-5]")) {
            throw new Fail("9", "Please rate us from 1 to 5.");
        }
        Map<String, String> row = Content.row(r);
        row.put("UUID", f.getAttribute("uuid"));
        row.put("Rating", rating);
        row.put("Comments", URLDecoder.decode(value(f, "comments"), StandardCharsets.UTF_8));
        row.put("Email", URLDecoder.decode(value(f, "email"), StandardCharsets.UTF_8));
        s.store.add("service", "Feedback", row);
        return Reply.status(200);
    }

    private static String value(Element parent, String tag) {
        Element e = (Element) parent.getElementsByTagName(tag).item(0);
        return e == null ? "" : e.getAttribute("value");
    }
}
