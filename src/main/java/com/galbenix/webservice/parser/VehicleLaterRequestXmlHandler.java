package com.galbenix.webservice.parser;

import com.galbenix.utils.HtmlUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the GetVehicleLater reply: the unescaped text of its message element goes to the caller's
 * builder. The text is a template whose [VARID=...] placeholders the caller fills.
 */
public class VehicleLaterRequestXmlHandler extends DefaultHandler {

	private StringBuilder obj;
	private StringBuilder currentElementValue = new StringBuilder();

	public VehicleLaterRequestXmlHandler(StringBuilder modelObj) {
		obj = modelObj;
	}

	@Override
	public void startElement(String uri, String name, String qName, Attributes attrs) {
		currentElementValue.setLength(0);
	}

	@Override
	public void characters(char ch[], int start, int length) {
		currentElementValue.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (localName.equalsIgnoreCase("message")) {
			obj.append(HtmlUtils.unescape(currentElementValue.toString()));
		}
	}
}
