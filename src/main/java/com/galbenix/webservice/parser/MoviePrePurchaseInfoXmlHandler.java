/*
 * Fills a PrePurchaseInformation from a pre-purchase response. Ticket elements give a ticket name
 * and count through attributes. The text of leaf elements such as TrackingID, TotalCharge and the
 * subtotals is stored by tag name. currentTag tracks which element's text is arriving, and it is
 * set on every start tag except ticket.
 */
package com.galbenix.webservice.parser;

import com.galbenix.model.movies.PrePurchaseInformation;
import com.galbenix.utils.HtmlUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the results of a pre-purchase API call
 *
 */
public class MoviePrePurchaseInfoXmlHandler extends DefaultHandler {

    private String currentTag;
    private PrePurchaseInformation obj;

    public MoviePrePurchaseInfoXmlHandler(PrePurchaseInformation modelObj) {
        obj = modelObj;
    }

    @Override
    public void startElement(String uri, String name, String qName, Attributes attrs) {
        //        <PrePurchaseInfo>
        //        <TrackingID>652454</TrackingID>
        //        <TotalCharge>23.95</TotalCharge>
        //        <SurchargeSubtotal>10</SurchargeSubtotal>
        //        <TicketSubtotal>13.95</TicketSubtotal>
        //        <SmpkSubTotal>0</SmpkSubTotal>
        //        <TotalTickets>3</TotalTickets>
        //        <Detail>
        //        <Tickets>
        //        <ticket count="3" name="Adult 3D"></ticket>
        //        </Tickets>
        //        </Detail>
        //        </PrePurchaseInfo>
        if (name.equalsIgnoreCase("ticket")) {
            // Both the name and the count are HTML-unescaped before being handed on, with the name
            // first.
            obj.setTickets(HtmlUtils.unescape(attrs.getValue("name")),
                HtmlUtils.unescape(attrs.getValue("count")));
            // Clearing the tag means text around a ticket element is not matched to any field.
            currentTag =null;
        } else {
            currentTag = name;
        }
    }

    @Override
    public void endElement(String uri, String name, String qName) {
        // A Tickets end tag leaves currentTag in place. Tickets matches no field in characters, so
        // any text read while it stays current is ignored until the next start tag.
        if(currentTag !=null && !currentTag.equalsIgnoreCase("Tickets")){
            currentTag = null;
        }
    }

    @Override
    public void characters(char ch[], int start, int length) {
        if (currentTag == null)
            return;

        // Each call sets the matching field from this chunk alone, replacing any earlier value.
        StringBuffer buf = new StringBuffer(length);
        buf.append(ch, start, length);

        // For the sample, the TotalCharge text 23.95 is passed on as the string "23.95"; no number
        // parsing happens here.
        if (currentTag.equalsIgnoreCase("TrackingID")) {
            obj.setTrackingId(buf.toString());
        } else if (currentTag.equalsIgnoreCase("TheaterID")) {
            obj.setTheaterId(buf.toString());
        } else if (currentTag.equalsIgnoreCase("MovieID")) {
            obj.setMovieId(buf.toString());
        } else if (currentTag.equalsIgnoreCase("ShowDate")) {
            obj.setShowDate(buf.toString());
        } else if (currentTag.equalsIgnoreCase("ShowTime")) {
            obj.setShowTime(buf.toString());
        } else if (currentTag.equalsIgnoreCase("SurchargeSubtotal")) {
            obj.setSurchargeSubtotal(buf.toString());
        } else if (currentTag.equalsIgnoreCase("TicketSubtotal")) {
            obj.setTicketSubtotal(buf.toString());
        } else if (currentTag.equalsIgnoreCase("TotalTickets")) {
            obj.setTotalTickets(buf.toString());
        } else if (currentTag.equalsIgnoreCase("SmpkSubTotal")) {
            obj.setSmpkSubtotal(buf.toString());
        } else if (currentTag.equalsIgnoreCase("TotalCharge")) {
            obj.setTotalCharge(buf.toString());
        }
    }
}
