/*
 * SAX handler that fills one Charge supplied by the caller. The "charges" element sets the
 * subtotal and total, and each "charge" element adds a named fee amount. Elements are matched on
 * localName, which SAX fills in only when the parser is namespace-aware.
 */
package com.galbenix.delivery.service.xml;

import com.galbenix.delivery.model.Charge;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ChargeHandler extends DefaultHandler {
    private Charge charge;

    public ChargeHandler(Charge charge) {
        this.charge = charge;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (localName.equals("charges")) {
            charge.setSubTotal(Double.parseDouble(attributes.getValue("subtotal")));
            charge.setTotal(Double.parseDouble(attributes.getValue("total")));
        }
        else if (localName.equals("charge")) {
            String key = attributes.getValue("name");
            // A missing or non-numeric amount makes parseDouble throw, which stops the parse.
            double value = Double.parseDouble(attributes.getValue("amount"));
            charge.addFees(key, value);
        }
    }
}
