/*
 * Collects favorites from the server's XML. Each Favorite element yields one Favorite built from
 * its UUID and VendorName attributes, appended to the list passed in.
 */
package com.galbenix.webservice.parser;

import com.galbenix.model.Favorite;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the favorites data from xml.
 * 
 */
public class FavoritesXmlHandler extends DefaultHandler
{
    // A list of favorites returned by the server
    private List<Favorite> favorites;
    
    public FavoritesXmlHandler(List<Favorite> favorites)
    {
        this.favorites = favorites;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        if (localName.equalsIgnoreCase("Favorite"))
        {
            String favoriteVendorName = attributes.getValue("VendorName");
            String favoriteVendorId = attributes.getValue("UUID");
            // The constructor takes the id first and the name second, matching UUID and then
            // VendorName.
            favorites.add(new Favorite(favoriteVendorId, favoriteVendorName));
        }
    }
}
