package com.galbenix.webservice.parser;

import com.galbenix.model.valet.VehicleRequest;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills the caller's VehicleRequest from the request element of the GetVehicleNow reply, with its
 * requestID and vehicleID attributes. The caller sets the service and description itself.
 */
public class VehicleNowRequestXmlHandler extends DefaultHandler {
    private VehicleRequest vehicleRequest;

    public VehicleNowRequestXmlHandler(VehicleRequest vehicleRequest) {
        this.vehicleRequest = vehicleRequest;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase("request")) {
            vehicleRequest.setId(attributes.getValue("requestID"));
            vehicleRequest.setVehicleId(attributes.getValue("vehicleID"));
        }
    }
}
