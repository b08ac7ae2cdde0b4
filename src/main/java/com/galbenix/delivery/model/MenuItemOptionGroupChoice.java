/*
 * Holds one choice of an option group: its ids, name, description, extra price and display order,
 * each set field by field.
 */
package com.galbenix.delivery.model;

/**
 * One choice offered in an option group of a menu item.
 */
public class MenuItemOptionGroupChoice {

	private String menuItemId;
	/**
	 * The optionGroupId ties the choice to a group, and getOptionGroupId lets callers sort choices
	 * by the group they belong to.
	 */
	private String optionGroupId;
	private String internalId;
	private String name;
	private String description;
	/**
	 * The price of this choice is kept apart from the item's own price; this class never adds the
	 * two together.
	 */
	private double price;
	private int displayOrder;

	public void setMenuItemId(String menuItemId) {
		this.menuItemId = menuItemId;
	}

	public String getOptionGroupId() {
		return optionGroupId;
	}

	public void setOptionGroupId(String optionGroupId) {
		this.optionGroupId = optionGroupId;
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

	public void setDescription(String description) {
		this.description = description;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
}
