/*
 * Builds a list of AmenityXml entries, one per amenity element. Id, name and display order come
 * from attributes, and the description comes from the nested element's text. Each amenity is added
 * to the list when its end tag is read.
 */
package com.galbenix.webservice.parser;

import com.galbenix.model.AmenityXml;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a list of amenity categories
 * 
 */
public class AmenityXmlHandler extends DefaultHandler {

	private List<AmenityXml> obj;
	private AmenityXml currentAmenity;

	private String currentTag;

	/**
	 * Collects a description across several characters calls. It is cleared at each description
	 * start, so one amenity's text does not carry into the next.
	 */
	private StringBuffer descriptionBuf = new StringBuffer();

	public AmenityXmlHandler(List<AmenityXml> modelObj) {
		obj = modelObj;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attrs) {
		// <amenity
		// amenity_id="240039"
		// name="Coffee Shop"
		// display_order="0">
		// <description></description>
		// </amenity>
		currentTag = localName;
		if (localName.equalsIgnoreCase("description")) {
			descriptionBuf.setLength(0);
		}
		if (localName.equalsIgnoreCase("amenity")) {
			currentAmenity = new AmenityXml();
			currentAmenity.setId(attrs.getValue("amenity_id"));
			currentAmenity.setName(attrs.getValue("name"));
			currentAmenity.setDisplayOrder(attrs.getValue("display_order"));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		currentTag = null;
		if (localName.equalsIgnoreCase("amenity")) {
			obj.add(currentAmenity);
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		if (currentTag == null || currentAmenity == null)
			return;
		StringBuffer buf = new StringBuffer(length);
		buf.append(ch, start, length);

		if (currentTag.equalsIgnoreCase("description")) {
			descriptionBuf.append(buf);
			// The description is rewritten from the whole buffer after every chunk, so the last
			// call leaves the full text.
			currentAmenity.setDescription(descriptionBuf.toString());
		}
	}
}
