package com.galbenix.webservice.parser;

import com.galbenix.model.dining.Reservation;
import com.galbenix.utils.HtmlUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 *
 * Parses the xml results for booking a dining reservation
 * 
 */
public class DiningReservationXmlHandler extends DefaultHandler {

	private Reservation obj;

	public DiningReservationXmlHandler(Reservation modelObj) {
		obj = modelObj;
	}

	@Override
	public void startElement(String uri, String name, String qName, Attributes attrs) {
		// <detail
		//   confirmationnumber="SS1050"
		//   message="You script executed successfully."
		//   errorid=""
		//   errormessage="" >
		//   <errorexception></errorexception>
		//   <description></description>
		//   </detail>
		if (name.equalsIgnoreCase("detail")) {
			// All values come from attributes of detail; its child elements are not read. A
			// missing attribute gives null.
			obj.setConfirmationNumber(attrs.getValue("confirmationnumber"));
			obj.setMessage(attrs.getValue("message"));
			obj.setErrorId(attrs.getValue("errorid"));

			//xml may contain escaped html, we need to unescape that to 
			//display the html as plain text.
			obj.setErrorMessage(HtmlUtils.unescape(attrs.getValue("errormessage")));
		}
	}

}
