/*
 * Collects sale items for one property, along with an update type and a version number; callers
 * add items one at a time and look them up by retailer id.
 */
package com.galbenix.model.salesandevets;

import java.util.ArrayList;
import java.util.List;

public class Sales {
	private List<SalesItem> items = new ArrayList<SalesItem>();
	private int updateType;
	private String propertyUuid;
	private int version;

	public Sales() {
	}

	/**
	 * Null items are dropped, so the list never holds null.
	 */
	public void addSaleItem(SalesItem newSaleItem) {
		if (null != newSaleItem) {
			this.items.add(newSaleItem);
		}
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}

	/**
	 * A null or empty id is ignored, and the previous value is kept.
	 */
	public void setPropertyUuid(String propertyUuid) {
		if (propertyUuid != null && !propertyUuid.equalsIgnoreCase("")) {
			this.propertyUuid = propertyUuid;
		}
	}
	
	/**
	 * Returns the first item whose retailer id equals the argument, or null if none does; an item
	 * with a null retailer id throws here.
	 */
	public SalesItem getSalesItemByRetailer(String retailerUuid) {
		for (SalesItem si : items) {
			if (si.getRetailerId().equals(retailerUuid)) {
				return si;
			}
		}
		return null;
	}
	
	public List<SalesItem> getItems() {
		return items;
	}

	public boolean isEmpty() {
		return items == null || items.size() == 0;
	}
}
