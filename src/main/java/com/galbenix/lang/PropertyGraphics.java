/*
 * A Graphics image set tied to one property, identified by the UUID given at construction.
 */
package com.galbenix.lang;

public class PropertyGraphics extends Graphics {
	private String propertyUuid;
	
	public PropertyGraphics(String propertyUuid) {
		this.propertyUuid = propertyUuid;
	}

	public String getPropertyUuid() {
		return propertyUuid;
	}
}
