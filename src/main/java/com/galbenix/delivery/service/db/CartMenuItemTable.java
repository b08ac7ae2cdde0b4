/*
 * Loads cart lines from the menuitems table into CartMenuItem objects, one per row, using the
 * selection that handlerParams derives from the caller's map. CartMIAdvancedTable calls it through
 * the database constructor with null params.
 */
package com.galbenix.delivery.service.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galbenix.delivery.model.CartMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CartMenuItemTable extends TableModel<List<CartMenuItem>> {	
	
	public CartMenuItemTable() {
		super();
	}
	public CartMenuItemTable(SQLiteDatabase database) {
		super(database);
	}
	@Override
	public List<CartMenuItem> getFilledModel(Map<String,String> paramsMap) {
		Entry<String, String[]> params = handlerParams(paramsMap);
		Cursor cursor = getDatabase().query("menuitems", null, params.getKey(), params.getValue(), null, null, null);
		if (cursor != null) {
			List<CartMenuItem> menuItems = new ArrayList<CartMenuItem>();
			if (cursor.moveToFirst()) {
				// Column indexes are looked up once, on the first row, and reused for every row in
				// the loop.
				int menuItemIndex = cursor.getColumnIndex("MenuItemID");
				int internalIndex = cursor.getColumnIndex("InternalID");
				
				int quantityIndex = cursor.getColumnIndex("Quantity");
				int priceIndex = cursor.getColumnIndex("Price");
				int totalPriceIndex = cursor.getColumnIndex("TotalPrice");
				
				int nameIndex = cursor.getColumnIndex("Name");
				

				do {
					CartMenuItem menuItem = new CartMenuItem();
					
					menuItem.setMenuItemId(cursor.getString(menuItemIndex));
					menuItem.setInternalId(cursor.getString(internalIndex));
					
					// Quantity, unit Price and TotalPrice are each copied as stored; no total is
					// computed from quantity times price here.
					menuItem.setQuantity(cursor.getInt(quantityIndex));					
					menuItem.setPrice(cursor.getDouble(priceIndex));
					menuItem.setTotalPrice(cursor.getDouble(totalPriceIndex));
					
					menuItem.setName(cursor.getString(nameIndex));

					menuItems.add(menuItem);
				} while (cursor.moveToNext());
			}
			// The cursor is closed before returning; a null cursor returns null instead of a list.
			cursor.close();
			return menuItems;
		}
		return null;
	}

}
