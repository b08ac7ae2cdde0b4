/*
 * Reads a flower purchase response into a FlowerPurchase. Text of each element is gathered in one
 * buffer, and when a confirmation, SmpkTransactionId, summary, totalCharge or Status element ends,
 * its text is stored on the model.
 */
package com.galbenix.webservice.parser;

import com.galbenix.model.flowers.FlowerPurchase;
import com.galbenix.utils.HtmlUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the xml returned from buying flowers
 * 
 */
public class FlowerPurchaseXmlHandler extends DefaultHandler {

	private FlowerPurchase obj;
	/**
	 * Emptied at every start tag, so at an end tag it holds the text since the most recent start,
	 * which for a leaf element is that element's own text.
	 */
	private StringBuffer currentElementValue;

	public FlowerPurchaseXmlHandler(FlowerPurchase modelObj) {
		obj = modelObj;
		currentElementValue = new StringBuffer();
	}

	@Override
	public void startElement(String uri, String name, String qName,
			Attributes attrs) {
		currentElementValue.setLength(0);
	}

	@Override
	public void characters(char ch[], int start, int length) {
		currentElementValue.append(ch, start, length);
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) {
		// Whitespace the parser reports as ignorable is kept as well, so stored values keep their
		// spacing.
		currentElementValue.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (localName.equalsIgnoreCase("confirmation")) {
			obj.setConfirmation(currentElementValue.toString());
		} else if (localName.equalsIgnoreCase("SmpkTransactionId")) {
			obj.setSmpkTransactionId(currentElementValue.toString());
		} else if (localName.equalsIgnoreCase("summary")) {
			// Only the summary is HTML-unescaped; every other value is stored as read.
			obj.setSummary(HtmlUtils.unescape(currentElementValue.toString()));
		} else if (localName.equalsIgnoreCase("totalCharge")) {
			obj.setTotalCharge((currentElementValue.toString()));
		} else if (localName.equalsIgnoreCase("Status")) {
			obj.setStatus(currentElementValue.toString());
		}
	}

}
