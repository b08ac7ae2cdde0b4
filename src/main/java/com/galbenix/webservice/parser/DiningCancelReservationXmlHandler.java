/*
 * Reads a cancellation response into a Reservation. The text of a confirmation element becomes the
 * confirmation number, and the text of a summary element becomes the message.
 */
package com.galbenix.webservice.parser;

import com.galbenix.model.dining.Reservation;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 *
 * Parses the xml results for cancelling a dining reservation
 * 
 */
public class DiningCancelReservationXmlHandler extends DefaultHandler {

	private Reservation obj;
	private String currentTag;
	private StringBuffer text = new StringBuffer();

	public DiningCancelReservationXmlHandler(Reservation modelObj) {
		obj = modelObj;
	}

	@Override
	public void startElement(String uri, String name, String qName, Attributes attrs) {
		currentTag = name;
		// Each element start empties the shared buffer, so text from one element never mixes into
		// the next.
		text.setLength(0);
	}

	@Override
	public void endElement(String uri, String name, String qName) {
		currentTag = null;
	}

	@Override
	public void characters(char ch[], int start, int length) {
		if (currentTag == null)
			return;
		
		text.append(ch, start, length);
		
		if(currentTag.equalsIgnoreCase("confirmation")){
			// Text may arrive in chunks. The setter is given the accumulated text each time, so
			// the last call holds the whole value.
			obj.setConfirmationNumber(text.toString());
		}else if(currentTag.equalsIgnoreCase("summary")){
			obj.setMessage(text.toString());
		}
	}

}
