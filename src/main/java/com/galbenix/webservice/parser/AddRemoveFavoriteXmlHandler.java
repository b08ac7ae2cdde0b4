package com.galbenix.webservice.parser;

import com.galbenix.utils.HtmlUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the xml results for favorite (bookmark) actions (add to favorites, remove
 * from favorites).
 * 
 *
 */
public class AddRemoveFavoriteXmlHandler extends DefaultHandler {

	// We need to output a string so we'll use the StringBuilder
	private StringBuilder obj;
	
	public AddRemoveFavoriteXmlHandler(StringBuilder modelObj){
		obj = modelObj;
	}

	@Override
	public void startElement(String uri, String name, String qName,
			Attributes attrs) {
		// <Return smpkDescription="Vendor Name" />
		// XML equivalent of the phrase "Vendor Name added to Favorites."
		if(name.equalsIgnoreCase("Return")){
			// Each Return element appends its unescaped description to the caller's builder. The
			// builder is never cleared here, so several Return elements run together.
			obj.append(HtmlUtils.unescape(attrs.getValue("smpkDescription")));
		}
	}
}
