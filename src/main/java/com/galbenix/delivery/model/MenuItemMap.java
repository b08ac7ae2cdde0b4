/*
 * Maps each option group of one menu item to that group's choices, and carries the item itself
 * alongside.
 */
package com.galbenix.delivery.model;

import java.util.HashMap;
import java.util.List;

public class MenuItemMap extends HashMap<MenuItemOptionGroup, List<MenuItemOptionGroupChoice>> {

	private MenuItem menuItem;
	
	public MenuItem getMenuItem() {
		return menuItem;
	}

	public void setMenuItem(MenuItem item) {
		this.menuItem = item;
	}
}
