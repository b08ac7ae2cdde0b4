/*
 * SAX handler that copies the per1, per2 and per3 attributes of a "PreCalcTips" element into slots
 * 0, 1 and 2 of the caller's array. The array needs at least three slots, and a later PreCalcTips
 * element overwrites the earlier values.
 */
package com.galbenix.delivery.service.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PercentTipsHandler extends DefaultHandler{
    private double[] tips;
    
    public PercentTipsHandler(double[] tips){
        this.tips = tips;
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        
        if (localName.equals("PreCalcTips")) {
            // A missing attribute reaches parseDouble as null and throws, which stops the parse.
            tips[0] = Double.parseDouble(attributes.getValue("per1"));
            tips[1] = Double.parseDouble(attributes.getValue("per2"));
            tips[2] = Double.parseDouble(attributes.getValue("per3"));
        }
    }
}
