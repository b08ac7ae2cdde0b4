/*
 * Pairs one cart menu item with the choices picked for it. Both constructors start with an empty
 * mutable options list, so getOptions returns null only after setOptions(null).
 */
package com.galbenix.delivery.model;

import java.util.ArrayList;
import java.util.List;

public class CartMIAdvanced {

	private List<CartMenuChoice> options;
	private CartMenuItem menuItem;
	
	public CartMIAdvanced() {
		options = new ArrayList<CartMenuChoice>();
	}
	
	public CartMIAdvanced(CartMenuItem menuItem) {
		this.menuItem = menuItem;
		options = new ArrayList<CartMenuChoice>();
	}

	public CartMenuItem getMenuItem() {
		return menuItem;
	}
	
	public List<CartMenuChoice> getOptions() {
		return options;
	}

	public void setOptions(List<CartMenuChoice> options) {
		this.options = options;
	}
}
