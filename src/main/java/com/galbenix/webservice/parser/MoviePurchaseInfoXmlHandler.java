/*
 * Reads a movie purchase response into a PurchaseInformation, storing the text of totalCharge,
 * confirmation and summary elements by tag name, ignoring case.
 */
package com.galbenix.webservice.parser;

import com.galbenix.model.movies.PurchaseInformation;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the results of a purchase API call
 * 
 */
public class MoviePurchaseInfoXmlHandler extends DefaultHandler
{

    private String currentTag;
    private PurchaseInformation obj;

    public MoviePurchaseInfoXmlHandler (PurchaseInformation modelObj)
    {
        obj = modelObj;
    }

    @Override
    public void startElement (String uri, String name, String qName,
                              Attributes attrs)
    {
        // currentTag names the element whose text is arriving. It is cleared at every end tag, so
        // text between elements is ignored.
        currentTag = name;
    }

    @Override
    public void endElement (String uri, String name, String qName)
    {
		currentTag = null;
    }

    @Override
    public void characters (char chars[], int start, int length)
    {
        if (currentTag == null)
            return;

        // The chunk is turned into a string and set as the whole value. The summary is stored as
        // read, without unescaping.
        StringBuffer buf = new StringBuffer(length);
        buf.append(chars, start, length);

        if (currentTag.equalsIgnoreCase("totalCharge"))
        {
            obj.setTotalCharge(buf.toString());
        }
        else if (currentTag.equalsIgnoreCase("confirmation"))
        {
            obj.setConfirmation(buf.toString());
        }
        else if (currentTag.equalsIgnoreCase("summary"))
        {
            obj.setSummary(buf.toString());
        }
    }

}
