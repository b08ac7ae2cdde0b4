/*
 * Builds one RestaurantDetails object from a RestaurantDetails element and the attributes of a
 * Restaurant element inside it.
 */
package com.galbenix.xml;

import com.galbenix.model.dining.RestaurantDetails;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RestaurantDetailsHandler extends TC2Handler<RestaurantDetails> {

	private RestaurantDetails details;
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		String tag = localName;
		// Each RestaurantDetails element starts a fresh object and drops anything read before it.
		if (tag.equalsIgnoreCase("RestaurantDetails")) {
			details = new RestaurantDetails();
		} else if (tag.equalsIgnoreCase("Restaurant") && details != null) {
			details.setId(attributes.getValue("id"));
			details.setName(attributes.getValue("name"));
			details.setDescription(attributes.getValue("desc"));
			details.setPriceRange(attributes.getValue("pricerange"));
			details.setPhoneNumber(attributes.getValue("phone"));
			details.setPrimeCuisine(attributes.getValue("primecuisine"));
			details.setAreaId(attributes.getValue("areaid"));
			details.setCityId(attributes.getValue("cityid"));
			details.setNeighborhoodId(attributes.getValue("neighborhoodid"));
			details.setAddress(attributes.getValue("address"));
			details.setCity(attributes.getValue("city"));
			details.setState(attributes.getValue("state"));
			details.setPostalCode(attributes.getValue("postalcode"));
			details.setWebsiteUrl(attributes.getValue("url"));
			details.setMenuUrl(attributes.getValue("menuurl"));
			details.setLatitude(attributes.getValue("latitude"));
			details.setLongitude(attributes.getValue("longitude"));
		}
	}

	/**
	 * Returns null when the document had no RestaurantDetails element.
	 */
	@Override
	public RestaurantDetails getResult() {
		return details;
	}
}
