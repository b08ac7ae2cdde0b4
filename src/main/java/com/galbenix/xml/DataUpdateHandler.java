/*
 * Collects one DataUpdate per recognised Version element, taking its data type, version and force
 * flag from attributes.
 */
package com.galbenix.xml;

import com.galbenix.lang.DataType;
import com.galbenix.lang.DataUpdate;

import java.util.ArrayList;
import java.util.Collection;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DataUpdateHandler extends TC2Handler<Collection<DataUpdate>> {

	private Collection<DataUpdate> updates = new ArrayList<DataUpdate>();
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Version elements whose dataType DataType.get cannot resolve to a non-null value are
		// skipped.
		if (localName.equalsIgnoreCase("Version")) {
			String typeValue = attributes.getValue("dataType");
			DataType dataType = DataType.get(typeValue);
			if (dataType != null) {
				DataUpdate update = new DataUpdate();
				update.setDataType(dataType);
				update.setVersion(attributes.getValue("version"));
				// Boolean.parseBoolean yields true only for "true" in any case. A missing
				// attribute gives false.
				update.setForce(Boolean.parseBoolean(attributes.getValue("force")));
				updates.add(update);
			}
		}
	}

	/**
	 * The list is never cleared, so reusing this handler for another parse keeps the earlier
	 * entries.
	 */
	@Override
	public Collection<DataUpdate> getResult() {
		return updates;
	}
}
