/*
 * Describes one menu category of a provider: its id, name, internal id, owning provider id and
 * display order. Only the id and name have getters; the other fields are set but never read in
 * this class.
 */
package com.galbenix.delivery.model;

public class MenuCategory {

	private String meniCategoryId;
	private String name;
	private String internalId;
	private String providerId;
	private int displayOrder;
	
	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public String getMeniCategoryId() {
		return meniCategoryId;
	}

	public void setMeniCategoryId(String meniCategoryId) {
		this.meniCategoryId = meniCategoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setInternalId(String internalId) {
		this.internalId = internalId;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
}
