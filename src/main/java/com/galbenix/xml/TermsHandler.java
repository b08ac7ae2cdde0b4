/*
 * Collects the text content of a terms element, matched on its local name in any case.
 */
package com.galbenix.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TermsHandler extends TC2Handler<String> {

	private boolean isTerms;
	private StringBuilder terms;
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Any other start tag clears the flag, so text after a child element nested inside terms
		// is not collected. A second terms element replaces the first one's text.
		if (localName.equalsIgnoreCase("terms")) {
			terms = new StringBuilder();
			isTerms = true;
		} else {
			isTerms = false;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equalsIgnoreCase("terms")) {
			isTerms = false;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (isTerms) {
			// SAX may deliver text in several chunks, which are appended together.
			terms.append(ch, start, length);
		}
	}
	
	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		if (isTerms) {
			terms.append(ch, start, length);
		}
	}
	
	/**
	 * Calling this before a terms element has been seen throws NullPointerException, because the
	 * builder is still null.
	 */
	@Override
	public String getResult() {
		return terms.toString();
	}
}
