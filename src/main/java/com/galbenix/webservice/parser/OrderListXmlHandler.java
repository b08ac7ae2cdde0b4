/*
 * Collects Order objects from a SAX stream into a list the caller supplies. startElement remembers
 * the element name, creates a new Order when an Order element opens and empties the shared buffer.
 * characters and ignorableWhitespace append to that buffer. endElement copies the buffer into the
 * field named by the closing tag and appends the Order when its own tag closes.
 */
package com.galbenix.webservice.parser;

import com.galbenix.model.Order;
import com.galbenix.utils.HtmlUtils;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OrderListXmlHandler extends DefaultHandler {
    private List<Order> orders;
    private Order currentOrder;
    private String currentTag;
    /**
     * Holds only the text seen since the most recent start tag, so at a leaf end tag it holds that
     * leaf's whole content even when the parser split it across callbacks.
     */
    private StringBuilder buffer;

    public OrderListXmlHandler(List<Order> orders) {
        this.orders = orders;
        buffer = new StringBuilder();
    }

    public void startElement(String namespaceURI, String localName,

                             String qName, Attributes atts) {
        this.currentTag = localName;

        if (localName.equalsIgnoreCase("Order")) {
            currentOrder = new Order();
        }
        // Reset after the Order check, so every element, including Order itself, starts with an
        // empty buffer.
        buffer.setLength(0);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        // Whitespace that the parser reports as ignorable is appended without the tag and order
        // checks that characters applies.
        buffer.append(ch, start, length);
    }

    public void endElement(String namespaceURI, String localName,

                           String qName) {
        // The Order goes into the list at its end tag; currentOrder keeps pointing at it until the
        // next Order start replaces it.
        if (localName.equalsIgnoreCase("Order")) {
            orders.add(this.currentOrder);
        }

        // Fields are set at the end tag rather than in characters, so a value split into several
        // chunks is stored whole; names match case-insensitively and the first matching branch
        // wins.
        if (localName.equalsIgnoreCase("UUID")) {
            currentOrder.setUuid(buffer.toString());
        } else if (localName.equalsIgnoreCase("ID")) {
            currentOrder.setId(buffer.toString());
        } else if (localName.equalsIgnoreCase("ItemUUID")) {
            currentOrder.setItemUuid(buffer.toString());
        } else if (localName.equalsIgnoreCase("VendorUUID")) {
            currentOrder.setVendorUuid(buffer.toString());
        } else if (localName.equalsIgnoreCase("VendorName")) {
            currentOrder.setVendorName(HtmlUtils.unescape(buffer.toString()));
        } else if (localName.equalsIgnoreCase("DateCreated")) {
            currentOrder.setDateCreated(buffer.toString());
        } else if (localName.equalsIgnoreCase("TransactionUUID")) {
            currentOrder.setTransactionUuid(buffer.toString());
        } else if (localName.equalsIgnoreCase("ConfirmationCode")) {
            currentOrder.setConfirmationCode(buffer.toString());
        } else if (localName.equalsIgnoreCase("Category")) {
            currentOrder.setCategory(HtmlUtils.unescape(buffer.toString()));
        } else if (localName.equalsIgnoreCase("OrderDetails")) {
            currentOrder.setOrderDetails(HtmlUtils.unescape(buffer.toString()));
        } else if (localName.equalsIgnoreCase("ConvenienceFee")) {
            currentOrder.setConvenienceFee(buffer.toString());
        } else if (localName.equalsIgnoreCase("TotalAmount")) {
            currentOrder.setTotalAmount(buffer.toString());
        } else if (localName.equalsIgnoreCase("GeneralStatus")) {
            currentOrder.setGeneralStatus(buffer.toString());
        } else if (localName.equalsIgnoreCase("OrderStatus")) {
            currentOrder.setOrderStatus(buffer.toString());
        }
        // After this, characters appends nothing until the next start tag, so for example the
        // newline after </ID> and before </Order> is not buffered.
        this.currentTag = null;
    }

    public void characters(char[] ch, int start, int length) {
        // Text before the first Order start is ignored because currentOrder is still null.
        if (currentTag != null && currentOrder != null) {
            buffer.append(ch, start, length);
        }
    }
}
