/*
 * Copies a reservation result into the supplied object: the success flag from the result element,
 * and the error number, description and internal description from an error element, all as raw
 * attribute strings.
 */
package com.galbenix.webservice.parser;

import com.galbenix.model.AmenityServiceReservarionResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the reservation result
 *
 */
public class AmenityServiceReservationXmlHandler extends DefaultHandler
{
	private AmenityServiceReservarionResult result;

	public AmenityServiceReservationXmlHandler (AmenityServiceReservarionResult res)
	{
		result = res;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// <result
		// success="true">
		// <error
		// number="6"
		// description="Time not Available">
		// </error>
		// </result>

		if (localName.equalsIgnoreCase("result"))
		{
			// The success attribute is passed on as text; no conversion to a boolean happens here.
			result.setSuccess (atts.getValue("success"));
		}
		else if (localName.equalsIgnoreCase("error"))
		{
			result.setErrorNumber(atts.getValue("number"));
			result.setErrorDescription(atts.getValue("description"));
			result.setErrorInternalDescription(atts.getValue("internal_description"));
		}
	}

	/**
	 * Nothing happens at element end, because every value arrives as an attribute at the start
	 * tag.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
	}
}
