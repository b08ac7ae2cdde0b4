package com.galbenix.webservice.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse the server response that indicates whether there are payment methods 
 * (credit cards).
 *
 */
class HasPaymentMethodsXmlHandler extends DefaultHandler {

	private StringBuffer obj;

	public HasPaymentMethodsXmlHandler(StringBuffer obj) {
		this.obj = obj;
	}

	@Override
	public void startElement(String uri, String name, String qName, Attributes attrs) {
		if (name.equalsIgnoreCase("PaymentMethod")) {
			// The raw attribute value is appended. A missing attribute appends "null", and several
			// PaymentMethod elements run together.
			obj.append(attrs.getValue("HasPaymentMethod"));
		}
	}

}
