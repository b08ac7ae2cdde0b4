/*
 * Builds OrderHistory objects from a SAX event stream and appends each finished one to a list the
 * caller supplies. startElement records the current element's local name and clears the
 * description accumulator, and it creates a fresh entry when an OrderHistoryEntry starts.
 * characters sends text to the field of the current entry that matches the current element name.
 * endElement clears that name and, on OrderHistoryEntry, appends the entry, so the list fills in
 * document order.
 */
package com.galbenix.webservice.parser;

import com.galbenix.model.OrderHistory;
import com.galbenix.utils.HtmlUtils;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class OrderHistoryXmlHandler extends DefaultHandler {
    private List<OrderHistory> orderHistories;
    private OrderHistory currentOrderHistory;
    private String currentTag;
    /**
     * Gathers ProcessCodeDescription text across several characters callbacks; it is reset at
     * every start tag so text from an earlier element cannot leak in.
     */
    private StringBuilder currentDescription = new StringBuilder();

    public OrderHistoryXmlHandler(List<OrderHistory> orderHistories) {
        this.orderHistories = orderHistories;
    }

    public void startElement(String namespaceURI, String localName,

                             String qName, Attributes atts) {
        this.currentTag = localName;
        currentDescription.setLength(0);

        if (localName.equalsIgnoreCase("OrderHistoryEntry")) {
            currentOrderHistory = new OrderHistory();
        }
    }

    public void endElement(String namespaceURI, String localName,

                           String qName) {
        // With the tag cleared, text between an end tag and the next start tag, such as
        // indentation, matches no branch in characters.
        this.currentTag = null;
        if (localName.equalsIgnoreCase("OrderHistoryEntry")) {
            orderHistories.add(this.currentOrderHistory);
        }
    }

    public void characters(char[] ch, int start, int length) {
        // Text that comes before the first OrderHistoryEntry is dropped because no entry exists
        // yet to receive it.
        if (currentTag != null && currentOrderHistory != null) {

            StringBuffer buf = new StringBuffer(length);
            buf.append(ch, start, length);
            if (currentTag.equalsIgnoreCase("UUID")) {
                currentOrderHistory.setUuid(buf.toString());
            } else if (currentTag.equalsIgnoreCase("ID")) {
                currentOrderHistory.setId(buf.toString());
            } else if (currentTag.equalsIgnoreCase("OrderUUID")) {
                currentOrderHistory.setOrderUuid(buf.toString());
            } else if (currentTag.equalsIgnoreCase("ProcessCode")) {
                currentOrderHistory.setProcessCode(buf.toString());
            } else if (currentTag.equalsIgnoreCase("ProcessCodeDescription")) {
                // The description is appended and the whole joined text is unescaped and stored
                // again on each chunk, so after the last chunk the setter holds the full value.
                currentDescription.append(buf);
                currentOrderHistory.setProcessCodeDescription(HtmlUtils.unescape(currentDescription.toString()));
            } else if (currentTag.equalsIgnoreCase("DateTime")) {
                currentOrderHistory.setDateTime(buf.toString());
            }
        }
    }
}
