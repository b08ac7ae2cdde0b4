/*
 * Describes one option group of a menu item together with the bounds on how many of its choices
 * may be picked.
 */
package com.galbenix.delivery.model;

/**
 * Option group of a menu item, with its selection limits. Used as a key of MenuItemMap by identity.
 */
public class MenuItemOptionGroup {

	/**
	 * The group points to its menu item by menuItemId; the choice objects carry an optionGroupId
	 * field of the same kind.
	 */
	private String menuItemId;
	private String optionGroupId;
	private String internalId;
	private String name;
	/**
	 * The selection bounds are stored as given; for example minSelection 1 and maxSelection 1
	 * describe a group where exactly one choice is picked, but no such rule is enforced in this
	 * class.
	 */
	private int minSelection;
	private int maxSelection;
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

	public void setInternalId(String internalId) {
		this.internalId = internalId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMinSelection() {
		return minSelection;
	}

	public void setMinSelection(int minSelection) {
		this.minSelection = minSelection;
	}

	public int getMaxSelection() {
		return maxSelection;
	}

	public void setMaxSelection(int maxSelection) {
		this.maxSelection = maxSelection;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
}
