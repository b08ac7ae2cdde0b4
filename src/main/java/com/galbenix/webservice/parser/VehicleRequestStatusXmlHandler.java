/*
 * Fills a single VehicleRequestStatus from a SAX stream. Start tags set the current element name.
 * A video element supplies the URL, username and password attributes, and a sound element supplies
 * the name attribute. characters stores description and cancelable text, and each end tag resets
 * the name to an empty string.
 */
package com.galbenix.webservice.parser;

import com.galbenix.model.valet.VehicleRequestStatus;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VehicleRequestStatusXmlHandler extends DefaultHandler {
    private VehicleRequestStatus requestStatus;
    private String currentTag;
    /**
     * Joins the description text across split characters callbacks; it is reset only when a
     * description element starts.
     */
    private StringBuilder descriptionText = new StringBuilder();

    public VehicleRequestStatusXmlHandler(VehicleRequestStatus requestStatus) {
        this.requestStatus = requestStatus;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        currentTag = localName;

        if (localName.equalsIgnoreCase("description")) {
            descriptionText.setLength(0);
        }

        if (localName.equalsIgnoreCase("video")) {
            requestStatus.setVideoUrl(attributes.getValue("URL"));
            requestStatus.setVideoUsername(attributes.getValue("username"));
            requestStatus.setVideoPassword(attributes.getValue("password"));
        } else if (localName.equalsIgnoreCase("sound")) {
            requestStatus.setSoundName(attributes.getValue("name"));
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        // An empty string rather than null lets characters call equalsIgnoreCase without a null
        // check; the empty name matches neither branch.
        currentTag = "";
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        if (currentTag.equalsIgnoreCase("description")) {
            descriptionText.append(ch, start, length);
            // The joined text is stored again on each chunk, so the last call leaves the full
            // description.
            requestStatus.setDescription(descriptionText.toString());
        } else if (currentTag.equalsIgnoreCase("cancelable")) {
            // Cancelable is true only when a chunk is exactly "1"; "true" or " 1" gives false.
            requestStatus.setCancelable(new String(ch, start, length).equalsIgnoreCase("1"));
        }
    }
}
