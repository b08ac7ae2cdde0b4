/*
 * Builds a list of amenity services from category XML, with one AmenityServiceXml per service
 * element, added to the list when that element closes. Start tags fill the current service from
 * attributes such as duration and terms, and build custom fields with their choices. End tags
 * attach each finished field to its service. Character data for description, image_file and terms
 * is appended to the service's existing text. The fields curService, curField, inCustomFields and
 * currentTag carry the parser's position between callbacks, so duration, field and terms elements
 * are expected inside a service.
 */
package com.galbenix.webservice.parser;

import com.galbenix.model.AmenityServiceXml;
import com.galbenix.model.AmenityServiceXmlField;
import com.galbenix.model.AmenityServiceXmlFieldChoice;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a list of amenity service categories
 * 
 */
public class AmenityServiceXmlHandler extends DefaultHandler {

	private List<AmenityServiceXml> obj;
	private AmenityServiceXml curService;
	private AmenityServiceXmlField curField;
	/**
	 * True only between the custom_fields start and end tags, so field elements elsewhere are not
	 * read as custom fields.
	 */
	private boolean inCustomFields;

	/**
	 * Names the element whose text is being read. It is cleared at every end tag, so text after a
	 * nested element closes is not credited to the outer one.
	 */
	private String currentTag;

	public AmenityServiceXmlHandler(List<AmenityServiceXml> res) {
		obj = res;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		// <?xml version="1.0" encoding="UTF-8"?>
		// <categories xmlns:xsi="" xsi:noNamespaceSchemaLocation="AccornRESTServiceEndPoint.xsd">
		// <service name="Services" service_id="2" display_order="2"
		// type="multiple"
		// reservable="1" pickable_days="0">
		// <duration using_scheduling="1" minimum="1" maximum="3" increment="1"
		// units="days" />
		// <description></description>
		// <image_file></image_file>
		// <custom_fields>
		// <field id="4" display_order="" type="longishtext" label="Special Requests"
		// required="1" help="Enter additional information or add comments here...">
		// </field>
		// </custom_fields>
		// <reservation_policy recipients="0" recipient_addresses="..."
		// email_body="" warn_size="0"></reservation_policy>
		// </service>
		// </categories>
		currentTag = localName;
		if (localName.equalsIgnoreCase("service")) {
			curService = new AmenityServiceXml();
			curService.setName(atts.getValue("name"));
			curService.setId(atts.getValue("service_id"));
			curService.setDisplayOrder(atts.getValue("display_order"));
			curService.setReservable(atts.getValue("reservable"));
		} else if (localName.equalsIgnoreCase("duration")) {
			curService.setDurScheduling(atts.getValue("using_scheduling"));
			curService.setDurMin(atts.getValue("minimum"));
			curService.setDurMax(atts.getValue("maximum"));
			curService.setDurIncrement(atts.getValue("increment"));
			curService.setDurUnits(atts.getValue("units"));
		} else if (localName.equalsIgnoreCase("custom_fields")) {
			inCustomFields = true;
		} else if (localName.equalsIgnoreCase("field") && inCustomFields) {
			curField = new AmenityServiceXmlField();
			curField.setId(atts.getValue("id"));
			curField.setDisplayOrder(atts.getValue("display_order"));
			curField.setType(atts.getValue("type"));
			curField.setLabel(atts.getValue("label"));
			curField.setRequired(atts.getValue("required"));
			curField.setHelp(atts.getValue("help"));
		} else if (localName.equalsIgnoreCase("choice") && curField != null) {
			AmenityServiceXmlFieldChoice choice = new AmenityServiceXmlFieldChoice();
			choice.setId(atts.getValue("id"));
			choice.setText(atts.getValue("text"));
			choice.setDisplayOrder(atts.getValue("display_order"));
			curField.addChoice(choice);
		} else if (localName.equalsIgnoreCase("terms")) {
			curService.setTermsHidden(atts.getValue("hidden"));
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		currentTag = null;
		if (localName.equalsIgnoreCase("service")) {
			// The service is added only at its end tag, after all nested fields and text have been
			// applied to it.
			obj.add(curService);
		} else if (localName.equalsIgnoreCase("custom_fields")) {
			inCustomFields = false;
		} else if (localName.equalsIgnoreCase("field")) {
			// The field is attached when it closes, so its choices are already in it. The null
			// reset stops later choice elements from landing in a finished field.
			curService.addCustomField(curField);
			curField = null;
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		if (currentTag == null || curService == null)
			return;
		StringBuffer buf = new StringBuffer(length);
		buf.append(ch, start, length);

		if (currentTag.equalsIgnoreCase("description")) {
			// SAX may deliver one element's text in several chunks, so each chunk is appended to
			// what the service already holds rather than replacing it.
			curService.setDescription(curService.getDescription() + buf.toString());
		} else if (currentTag.equalsIgnoreCase("image_file")) {
			curService.setImageFile(curService.getImageFile() + buf.toString());
		}else if (currentTag.equalsIgnoreCase("terms")) {
			curService.setTerms(curService.getTerms() + buf.toString());
		}
	}
}
