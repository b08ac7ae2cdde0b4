package com.galbenix.ui.maps;

import com.galbenix.model.PropertyMap;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Class XmlParser.
 */
public final class XmlParser {

  /**
   * Process default.
   *
   * @param xml
   *            the xml
   * @param xmlHandler
   *            the xml handler
   * @return true, if successful
   */
  private static boolean processDefault(final String xml,
      final DefaultHandler xmlHandler) {

    boolean res = true;
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      SAXParser saxParser = factory.newSAXParser();

      XMLReader xmlReader = saxParser.getXMLReader();
      try {
        // External general and parameter entities are turned off, so the document cannot pull in
        // outside files or URLs. A parser lacking these features throws SAXException and parsing
        // continues with its defaults.
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (SAXException ignored) {
        // the parser does not support switching these features
      }
      xmlReader.setContentHandler(xmlHandler);

      xmlReader.parse(new InputSource(new StringReader(xml)));
    } catch (Exception ex) {
      ex.printStackTrace();
      res = false;
    }
    return res;
  }

  /**
   * Process property map.
   *
   * @param xml
   *            the xml
   * @return the property map
   */
  public static PropertyMap processPropertyMap(final String xml) {

    PropertyMap res = new PropertyMap();
    // On failure null is returned instead of a partly filled map, so callers must check for null.
    if (!processDefault(xml, new PropertyMapHandler(res))) {
      res = null;
    }
    return res;
  }
}
