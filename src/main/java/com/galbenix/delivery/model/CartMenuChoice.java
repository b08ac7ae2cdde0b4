/*
 * Holds one chosen option of a cart line; each field is filled through its setter, and the name is
 * the only value this class gives back.
 */
package com.galbenix.delivery.model;

/**
 * Option chosen for a cart line (providermenuitemoptiongroupchoices of ShoppingCart.s3db).
 */
public class CartMenuChoice {

	private String menuItemId;
	private String optionGroupId;
	private String internalId;
	private String name;
	/**
	 * The price is kept as a double exactly as it is set, with no rounding.
	 */
	private double price;

	public void setMenuItemId(String menuItemId) {
		this.menuItemId = menuItemId;
	}

	public void setOptionGroupId(String optionGroupId) {
		this.optionGroupId = optionGroupId;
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

	public void setPrice(double price) {
		this.price = price;
	}
}
