package com.galbenix.ui.maps;

import com.galbenix.model.PropertyMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Class PropertyMapHandler.
 */
public class PropertyMapHandler extends DefaultHandler {

  /** The obj. */
  private PropertyMap obj;


  
  /**
   * Instantiates a new property map handler.
   *
   * @param obj the obj
   */
  public PropertyMapHandler(final PropertyMap obj) {

    super();
    this.obj = obj;
  }

  /* (non-Javadoc)
   * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
   */
  @Override
  public void startElement(final String uri, final String name,
      final String qName, final Attributes attrs) {

    // Element names are matched ignoring case. Missing attributes reach addMapLayer as null.
    if (name.equalsIgnoreCase("Map")) {
      obj.addMapLayer(attrs.getValue("LayerName"), attrs.getValue("Level"),
          attrs.getValue("PDF"));

    } else if (name.equalsIgnoreCase("Metadata")) {
      // A missing or non-numeric Version throws, and so does a missing Levels. XmlParser catches
      // this and returns null for the whole map. Levels "1,2,3" becomes {"1","2","3"}.
      obj.setVersion(Integer.parseInt(attrs.getValue("Version")));
      obj.setLevels(attrs.getValue("Levels").split(","));
    }

  }
}
