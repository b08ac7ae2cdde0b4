/*
 * Carries one cart line from the cart database to the screens; each field is set and read on its
 * own, and nothing ties quantity, unit price and total together.
 */
package com.galbenix.delivery.model;

/**
 * Cart line as read from the menuitems table of ShoppingCart.s3db.
 */
public class CartMenuItem {

	private String menuItemId;
	private String internalId;
	private String name;
	private int quantity;
	private double price;
	/**
	 * The total is stored as given, not computed from price times quantity, so a caller that
	 * changes the quantity must also set the total, e.g. quantity 3 at 2.50 needs
	 * setTotalPrice(7.50).
	 */
	private double totalPrice;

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

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}
}
