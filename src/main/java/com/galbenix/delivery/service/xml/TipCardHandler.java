/*
 * SAX handler that appends one TipCard to the caller's list for each "card" element. The card's
 * company, tip flag and four numeric limits are copied from its attributes. The list is only
 * appended to, so results add up if the same list is used for several parses.
 */
package com.galbenix.delivery.service.xml;

import com.galbenix.delivery.model.TipCard;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TipCardHandler extends DefaultHandler{

    private List<TipCard> cards;
    
    public TipCardHandler(List<TipCard> cards) {
        this.cards = cards;
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equals("card")) {
            TipCard card = new TipCard();
            attributesHandler(attributes, card);
            cards.add(card);
        }
    }
    
    /**
     * Each attribute is optional; an absent one leaves that TipCard field at its default. A
     * present but non-numeric value makes parseDouble throw, which stops the parse.
     */
    private void attributesHandler(Attributes attr, TipCard tipCard) {
        String attrValue = attr.getValue("cc_com");
        if (attrValue != null) {
            tipCard.setCompany(attrValue);
        }
        
        attrValue = attr.getValue("tip");
        if (attrValue != null) {
            // parseBoolean gives true only for "true" in any case; any other text gives false.
            tipCard.setTip(Boolean.parseBoolean(attrValue));
        }
        
        attrValue = attr.getValue("min_tip");
        if (attrValue != null) {
            tipCard.setMinTip(Double.parseDouble(attrValue));
        }
        
        attrValue = attr.getValue("max_tip");
        if (attrValue != null) {
            tipCard.setMaxTip(Double.parseDouble(attrValue));
        }
        
        attrValue = attr.getValue("req_tip");
        if (attrValue != null) {
            tipCard.setReqTip(Double.parseDouble(attrValue));
        }
        
        attrValue = attr.getValue("max");
        if (attrValue != null) {
            tipCard.setMax(Double.parseDouble(attrValue));
        }
    }
}
