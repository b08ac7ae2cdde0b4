/*
 * Pairs a vendor UUID with a vendor name; the no-arg constructor leaves both null, and there are
 * no setters to fill them later.
 */
package com.galbenix.model;

public class Favorite {
	private String vendorUuid;
	private String vendorName;
	
	public Favorite() {
		
	}

	public Favorite(String vendorUuid, String vendorName) {
		this.vendorUuid = vendorUuid;
		this.vendorName = vendorName;
	}

	public String getVendorUuid() {
		return vendorUuid;
	}

	public String getVendorName() {
		return vendorName;
	}	
}
