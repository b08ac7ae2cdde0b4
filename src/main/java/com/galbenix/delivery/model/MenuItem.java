/*
 * Carries one menu item of a provider from the menu database to the menu screens. Fields are
 * filled one at a time by setters and read back unchanged. No setter checks its value, so the
 * quantity limits, the increment and the display order have whatever meaning the code that reads
 * them gives them.
 */
package com.galbenix.delivery.model;

/**
 * Menu item of a provider (providermenuitems row of MenuSubcategory.s3db).
 */
public class MenuItem {

	private String menuCategotyId;
	private String menuSubCategotyId;
	private String menuItemId;
	private String internalId;
	private String name;
	private String description;
	private String imageUrl;
	/**
	 * The unit price; MenuItemAdapter shows it with two decimals, e.g. 4.5 as $4.50.
	 */
	private double price;
	/**
	 * The quantity bounds are stored as given; nothing here clamps a quantity to them or checks
	 * that minQuantity is no larger than maxQuantity.
	 */
	private int minQuantity;
	private int maxQuantity;
	private int increment;
	/**
	 * An ordering key for display; like the other int fields it is 0 when a row never sets it.
	 */
	private int displayOrder;
	/**
	 * Read through isAlcoholWarning, and false when it is never set.
	 */
	private boolean alcoholWarning;

	public void setMenuCategotyId(String menuCategotyId) {
		this.menuCategotyId = menuCategotyId;
	}

	public void setMenuSubCategotyId(String menuSubCategotyId) {
		this.menuSubCategotyId = menuSubCategotyId;
	}

	public String getMenuItemId() {
		return menuItemId;
	}

	public void setMenuItemId(String menuItemId) {
		this.menuItemId = menuItemId;
	}

	public String getInternalId() {
		return internalId;
	}

	public void setInternalId(String internalId) {
		this.internalId = internalId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getMinQuantity() {
		return minQuantity;
	}

	public void setMinQuantity(int minQuantity) {
		this.minQuantity = minQuantity;
	}

	public int getMaxQuantity() {
		return maxQuantity;
	}

	public void setMaxQuantity(int maxQuantity) {
		this.maxQuantity = maxQuantity;
	}

	public void setIncrement(int increment) {
		this.increment = increment;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public boolean isAlcoholWarning() {
		return alcoholWarning;
	}

	public void setAlcoholWarning(boolean alcoholWarning) {
		this.alcoholWarning = alcoholWarning;
	}
}
