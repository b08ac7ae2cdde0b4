/*
 * A SAX handler collects each element's text between its start and end callbacks, then copies that
 * text into the matching field of the ProcessOrder object passed to its constructor.
 */
package com.galbenix.delivery.service.xml;

import com.galbenix.delivery.model.ProcessOrder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills a ProcessOrder from the text of the referenceNumber, status, summary, authCode and
 * totalCharge elements of ProcessOrder.xml.
 */
public class ProcessOrderHandler extends DefaultHandler {
    private ProcessOrder order;
    /**
     * One buffer serves every element; characters can arrive in several chunks, so text is
     * appended until the element ends.
     */
    private StringBuilder value = new StringBuilder();

    public ProcessOrderHandler(ProcessOrder order) {
        this.order = order;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Clearing the buffer at each start tag keeps an earlier element's text out of the next
        // one; with nested elements, any text a parent had before a child element is lost.
        value.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        value.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Trimmed so that spaces and line breaks around the value in the XML don't end up in the
        // field.
        String text = value.toString().trim();
        // Matched by local name with case ignored, so referenceNumber and REFERENCENUMBER fill the
        // same field; every other element is ignored.
        if (localName.equalsIgnoreCase("referenceNumber")) {
            order.referenceNumber = text;
        } else if (localName.equalsIgnoreCase("status")) {
            order.status = text;
        } else if (localName.equalsIgnoreCase("summary")) {
            order.summary = text;
        } else if (localName.equalsIgnoreCase("authCode")) {
            order.authCode = text;
        } else if (localName.equalsIgnoreCase("totalCharge")) {
            order.totalCharge = text;
        }
    }
}
