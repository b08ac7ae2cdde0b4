/*
 * Holds one top-level category row: an id, a display name and an image address, each set and read
 * back unchanged.
 */
package com.galbenix.delivery.model;

/**
 * Top-level delivery category (maincategories row).
 */
public class Category {

	private String categoryId;
	private String name;
	/**
	 * Stays null until it is set; nothing here checks the address format.
	 */
	private String imageUrl;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
