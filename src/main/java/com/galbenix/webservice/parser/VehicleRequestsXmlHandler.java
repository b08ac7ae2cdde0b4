/*
 * Builds VehicleRequest objects from a SAX stream into a list the caller supplies. A request start
 * tag creates the object and fills its id, service id and vehicle id from attributes. description
 * text is gathered while the request is open, and the request end tag appends the object and then
 * forgets it. startElement, characters and endElement share currentTag and currentRequest in that
 * order.
 */
package com.galbenix.webservice.parser;

import com.galbenix.model.valet.VehicleRequest;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VehicleRequestsXmlHandler extends DefaultHandler {
    private List<VehicleRequest> vehicleRequests;
    private VehicleRequest currentRequest;
    private String currentTag;
    /**
     * Shared by all requests and cleared at each description start, so one request's description
     * never carries into the next.
     */
    private StringBuilder descriptionText = new StringBuilder();

    public VehicleRequestsXmlHandler(List<VehicleRequest> vehicleRequests) {
        this.vehicleRequests = vehicleRequests;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        currentTag = localName;

        if (localName.equalsIgnoreCase("description")) {
            descriptionText.setLength(0);
        }

        if (localName.equalsIgnoreCase("request")) {
            currentRequest = new VehicleRequest();
            // getValue returns null for a missing attribute, so an absent requestID leaves the id
            // null.
            currentRequest.setId(attributes.getValue("requestID"));
            currentRequest.setServiceId(attributes.getValue("serviceID"));
            currentRequest.setVehicleId(attributes.getValue("vehicleID"));
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equalsIgnoreCase("request")) {
            // Nulling currentRequest after adding means a second </request> with no new start tag
            // adds nothing.
            if (currentRequest != null) {
                vehicleRequests.add(currentRequest);
                currentRequest = null;
            }
        }
        currentTag = null;
    }


    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text between elements arrives after endElement has cleared the tag
        if (currentTag != null && currentTag.equalsIgnoreCase("description")) {
            descriptionText.append(ch, start, length);
            // The joined text is stored again on each chunk, so after the last chunk the request
            // holds the whole description.
            currentRequest.setDescription(descriptionText.toString());
        }
    }
}
