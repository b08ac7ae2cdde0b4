/*
 * Builds a Help from SAX events: startElement opens a topic or a page, characters gathers the
 * page's text, and endElement stores that text in the page and adds the page to the current topic;
 * getResult returns the collected Help.
 */
package com.galbenix.xml;

import com.galbenix.lang.Help;
import com.galbenix.model.HelpPage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the Help/GetHelp answer:
 * {@code <Help><Topic title=".."><Page number="1" title="..">text</Page>..</Topic>..</Help>}.
 * A page without a number gets its position in the topic, starting at 1.
 */
public class HelpHandler extends TC2Handler<Help> {

	/**
	 * help is the result; topic is the latest Topic, and page with its text buffer is non-null
	 * only between a Page start and its end, so text outside a page is dropped.
	 */
	private Help help = new Help();
	private com.galbenix.model.Help topic;
	private HelpPage page;
	private StringBuilder text;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		String tag = localName;
		if (tag.equalsIgnoreCase("Topic")) {
			topic = new com.galbenix.model.Help();
			topic.setTitle(attributes.getValue("title"));
			help.add(topic);
		} else if (tag.equalsIgnoreCase("Page") && topic != null) {
			page = new HelpPage();
			String number = attributes.getValue("number");
			// Counted before the page is added in endElement: with two pages already in the topic,
			// an unnumbered page gets 3. A number attribute that is not an integer throws
			// NumberFormatException.
			page.setNumber(number != null ? Integer.parseInt(number.trim()) : topic.size() + 1);
			page.setTitle(attributes.getValue("title") != null ? attributes.getValue("title") : topic.getTitle());
			text = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (page != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equalsIgnoreCase("Page") && page != null) {
			page.setText(text.toString().trim());
			topic.add(page);
			page = null;
		}
	}

	@Override
	public Help getResult() {
		return help;
	}
}
