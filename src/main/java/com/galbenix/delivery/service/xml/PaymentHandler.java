/*
 * SAX handler that appends one Payment to the caller's list for each "payment" element, reading
 * its method, tip and max attributes. The list is never cleared, so reusing it across parses adds
 * to the earlier results.
 */
package com.galbenix.delivery.service.xml;

import com.galbenix.delivery.model.Payment;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PaymentHandler extends DefaultHandler{
    private List<Payment> payments;
    
    public PaymentHandler(List<Payment> payments){
        this.payments = payments;
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException { 
        super.startElement(uri, localName, qName, attributes);
        if (localName.equals("payment")) {
            Payment payment = new Payment();
            attributesPaymentHandler(attributes, payment);
            payments.add(payment);
        }
    }
    
    /**
     * An absent attribute leaves that Payment field at whatever default Payment has, rather than
     * setting it to null or zero.
     */
    private void attributesPaymentHandler(Attributes attr, Payment payment) {
        String attrValue = attr.getValue("method");
        
        if (attrValue != null) {
            payment.setMethod(attrValue);
        }
        
        attrValue = attr.getValue("tip");
        
        if (attrValue != null) {
            // parseBoolean gives true only for "true" in any case; values such as "1" or "yes"
            // give false.
            payment.setTip(Boolean.parseBoolean(attrValue));
        }
        
        attrValue = attr.getValue("max");
        if (attrValue != null) {
            payment.setMax(Double.parseDouble(attrValue.trim()));
        }
    }
}
