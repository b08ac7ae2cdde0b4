/*
 * Describes one menu subcategory, linked to its parent category through menuCategoryId, with a
 * name, internal id and display order. Only the id and name have getters; the other fields are set
 * but never read in this class.
 */
package com.galbenix.delivery.model;

public class MenuSubCategory {

	private String menuSubCategoryId;
	private String name;
	private String internalId;
	private String menuCategoryId;
	private int displayOrder; 
	
	public void setMenuCategoryId(String menuCategoryId) {
		this.menuCategoryId = menuCategoryId;
	}

	public String getMenuSubCategoryId() {
		return menuSubCategoryId;
	}

	public void setMenuSubCategoryId(String menuSubCategoryId) {
		this.menuSubCategoryId = menuSubCategoryId;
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
