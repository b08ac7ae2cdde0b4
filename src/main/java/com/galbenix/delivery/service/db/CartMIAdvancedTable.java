/*
 * Builds the cart view of each menu item with its chosen options. It reads items through
 * CartMenuItemTable with null params, then for each item asks CartMenuChoiceTable for the choice
 * rows whose MenuItemID matches, and wraps both in a CartMIAdvanced. Both helper tables share the
 * one database handle taken here.
 */
package com.galbenix.delivery.service.db;

import android.database.sqlite.SQLiteDatabase;

import com.galbenix.delivery.model.CartMIAdvanced;
import com.galbenix.delivery.model.CartMenuChoice;
import com.galbenix.delivery.model.CartMenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartMIAdvancedTable extends TableModel<List<CartMIAdvanced>> {
	
	@Override
	public List<CartMIAdvanced> getFilledModel(Map<String,String> paramsMap) {
		SQLiteDatabase database = getDatabase();
		List<CartMIAdvanced> advancedManuItems = new ArrayList<CartMIAdvanced>();
				
		List<CartMenuItem> menuItems = (new CartMenuItemTable(database)).getFilledModel(null);
				
		CartMenuChoiceTable menuChoiceTable = new CartMenuChoiceTable(database);
		Map<String,String> params = new HashMap<String, String>();
		for(CartMenuItem menuItem: menuItems) {
			// The filter map is reused across items, so clearing it leaves MenuItemID as the only
			// condition for each lookup.
			params.clear();
			params.put("MenuItemID", menuItem.getMenuItemId());
			CartMIAdvanced advancedItem = new CartMIAdvanced(menuItem);
			List<CartMenuChoice> menuChoices = menuChoiceTable.getFilledModel(params);
			advancedItem.setOptions(menuChoices);
			advancedManuItems.add(advancedItem);
		}
		return advancedManuItems;
	}

}
