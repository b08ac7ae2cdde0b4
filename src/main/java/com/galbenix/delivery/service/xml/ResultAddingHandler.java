/*
 * A SAX handler that reads the cart item's id and status from the attributes of the
 * ShoppingCartItem element as soon as it opens; it never reads element text.
 */
package com.galbenix.delivery.service.xml;

import com.galbenix.delivery.model.ResponseType;
import com.galbenix.delivery.model.ResultAdding;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills a ResultAdding from ShoppingCartResponse.xml:
 * {@code <ShoppingCartItem CartItemUUID="..." Status="success"/>}. Any status other than "success"
 * gives FAILURE.
 */
public class ResultAddingHandler extends DefaultHandler {
    private ResultAdding result;

    public ResultAddingHandler(ResultAdding result) {
        this.result = result;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // If the element appears twice, the later one overwrites both fields.
        if (localName.equalsIgnoreCase("ShoppingCartItem")) {
            result.setCartItemUuid(attributes.getValue("CartItemUUID"));
            // The comparison ignores case and handles null: "Success" gives SUCCESS, while a
            // missing Status attribute gives null here and so FAILURE.
            result.setReturn("success".equalsIgnoreCase(attributes.getValue("Status")) ? ResponseType.SUCCESS : ResponseType.FAILURE);
        }
    }
}
