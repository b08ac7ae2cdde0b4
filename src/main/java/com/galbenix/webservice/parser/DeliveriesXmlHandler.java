/*
 * Turns each delivery element into a Delivery, copying its id, description, sender, address, date,
 * recipient, status and type id attributes as raw strings. Each Delivery is appended to the
 * supplied list in document order.
 */
package com.galbenix.webservice.parser;

import com.galbenix.model.Delivery;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the deliveries data from xml.
 * 
 */
public class DeliveriesXmlHandler extends DefaultHandler {

	private List<Delivery> obj;

	/**
	 * Constructor.
	 * 
	 * @param modelObj list of deliveries
	 */
	public DeliveriesXmlHandler(List<Delivery> modelObj) {
		obj = modelObj;
	}

	@Override
	public void startElement(String uri, String name, String qName,
			Attributes attrs) {
		// <delivery
		// ID="280673 "
		// description="..."
		// sender="..."
		// address="..."
		// date="2008-08-13T07:08:00 "
		// recipient="..."
		// status="Accepted"
		// typeID="20" />
		if (name.equalsIgnoreCase("delivery")) {
			Delivery delivery = new Delivery();
			// Values are stored exactly as read, so padding such as the trailing space in the
			// sample ID and date is kept.
			delivery.setId(attrs.getValue("ID"));
			delivery.setDescription(attrs.getValue("description"));
			delivery.setSender(attrs.getValue("sender"));
			delivery.setAddress(attrs.getValue("address"));
			delivery.setDate(attrs.getValue("date"));
			delivery.setRecipient(attrs.getValue("recipient"));
			delivery.setStatus(attrs.getValue("status"));
			delivery.setTypeId(attrs.getValue("typeID"));
			obj.add(delivery);
		}
	}

}
