/*
 * Turns each Card element into a PaymentMethod built from its type, lastfour, paymentUUID and
 * expdate attributes and appends it to the caller's list; element text and end tags are not
 * handled.
 */
package com.galbenix.webservice.parser;

import com.galbenix.model.payment.PaymentMethod;
import com.galbenix.utils.HtmlUtils;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class PaymentMethodListXmlHandler extends DefaultHandler {
    private List<PaymentMethod> paymentMethods;

    public PaymentMethodListXmlHandler(List<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public void startElement(String namespaceURI, String name, String qName, Attributes atts) {
        // Unlike the case-insensitive matching in the other handlers, this match is
        // case-sensitive, so "card" is skipped; paymentUUID is passed without HtmlUtils.unescape.
        if (name.equals("Card")) {
            PaymentMethod paymentMethod = new PaymentMethod(HtmlUtils.unescape(atts.getValue("type")),
                    HtmlUtils.unescape(atts.getValue("lastfour")), atts.getValue("paymentUUID"),
                    HtmlUtils.unescape(atts.getValue("expdate")));
            paymentMethods.add(paymentMethod);
        }
    }
}
