/*
 * Fills a single PaymentAndPricesInformation from a SAX stream. Each ticketprice element is read
 * entirely from its name, id and value attributes and added as a TicketPrice. Any other element's
 * name becomes currentTag, and characters stores that element's text through the matching setter.
 * The tag is then cleared, so later text goes nowhere until another start tag arrives.
 */
package com.galbenix.webservice.parser;

import com.galbenix.model.movies.PaymentAndPricesInformation;
import com.galbenix.model.movies.TicketPrice;
import com.galbenix.utils.HtmlUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class PaymentAndPricesInfoXmlHandler extends DefaultHandler {
    private PaymentAndPricesInformation paymentAndPricesInformation;
    private String currentTag;

    public PaymentAndPricesInfoXmlHandler(PaymentAndPricesInformation paymentAndPricesInformation) {
        this.paymentAndPricesInformation = paymentAndPricesInformation;
    }

    public void startElement(String namespaceURI, String name, String qName, Attributes atts) {
        // The match is case-insensitive, so "TicketPrice" and "ticketprice" are treated alike;
        // name and value pass through HtmlUtils.unescape but id does not.
        if (name.equalsIgnoreCase("ticketprice")) {
            TicketPrice ticketPrice = new TicketPrice(HtmlUtils.unescape(atts.getValue("name")), atts.getValue("id"),
                    HtmlUtils.unescape(atts.getValue("value")));
            paymentAndPricesInformation.addTicketPrice(ticketPrice);
            // A ticketprice carries its data in attributes, so its tag is cleared to keep any text
            // inside it from reaching a setter.
            currentTag = null;
        } else {
            currentTag = name;
        }
    }

    @Override
    public void endElement(String uri, String name, String qName) {
        // Only the end of ticketprices clears the tag; other end tags leave it set, because
        // characters already clears it after storing a value.
        if (name.equalsIgnoreCase("ticketprices")) {
            currentTag = null;
        }
    }

    @Override
    public void characters(char ch[], int start, int length) {
        if (currentTag != null) {
            StringBuffer buf = new StringBuffer(length);
            buf.append(ch, start, length);
            if (currentTag.equalsIgnoreCase("ticketsurcharge")) {
                paymentAndPricesInformation.setTicketSurcharge(buf.toString());
            } else if (currentTag.equalsIgnoreCase("pricesstatus")) {
                paymentAndPricesInformation.setPricesStatus(buf.toString());
            } else if (currentTag.equalsIgnoreCase("performanceid")) {
                paymentAndPricesInformation.setPerformanceId(buf.toString());
            } else if (currentTag.equalsIgnoreCase("SmpkSubTotal")) {
                paymentAndPricesInformation.setSmpkSubTotal(buf.toString());
            } else if (currentTag.equalsIgnoreCase("seatsavailable")) {
                paymentAndPricesInformation.setSeatsAvailable(buf.toString());
            }
            // Clearing here means that whitespace after a closed element, such as the newline
            // after </seatsavailable>, cannot overwrite the value just stored.
            currentTag = null;
        }
    }
}
