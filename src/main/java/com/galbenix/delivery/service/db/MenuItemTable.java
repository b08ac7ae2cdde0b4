/*
 * Maps rows of providermenuitems to MenuItem objects, one per row, with the filter handlerParams
 * builds from the caller's map. MenuItemMapTable uses it through the database constructor and
 * takes only the first row it returns. Along the way the name is unescaped, the price is rounded
 * to cents and the alcohol flag is turned into a boolean.
 */
package com.galbenix.delivery.service.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galbenix.delivery.model.MenuItem;
import com.galbenix.delivery.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class MenuItemTable extends TableModel<List<MenuItem>> {
	
	public MenuItemTable() {
		super();
	}
	public MenuItemTable(SQLiteDatabase database) {
		super(database);
	}

	@Override
	public List<MenuItem> getFilledModel(Map<String,String> paramsMap) {
		Entry<String, String[]> params = handlerParams(paramsMap);
		// No orderBy is given; DisplayOrder is only stored on each item.
		Cursor cursor = getDatabase().query("providermenuitems", null, params.getKey(), params.getValue(), null, null, null);
		if (cursor != null) {
			List<MenuItem> menuItems = new ArrayList<MenuItem>();
			if (cursor.moveToFirst()) {
				int menuCategoryIndex = cursor.getColumnIndex("MenuCategoryID");
				int menuSubCategoryIndex = cursor.getColumnIndex("MenuSubCategoryID");
				int menuIdIndex = cursor.getColumnIndex("MenuItemID");
				int internalIdIndex = cursor.getColumnIndex("InternalID");

				int nameIndex = cursor.getColumnIndex("Name");
				int descriptionIndex = cursor.getColumnIndex("Description");
				int imageIndex = cursor.getColumnIndex("ImageURL");
				
				int priceIndex = cursor.getColumnIndex("Price");
				int minQuantityIndex = cursor.getColumnIndex("MinimumQuantity");
				int maxQuantityIndex = cursor.getColumnIndex("MaximumQuantity");
				
				int incrementIndex = cursor.getColumnIndex("Increment");
				int orderIndex = cursor.getColumnIndex("DisplayOrder");
				int alcoholIndex = cursor.getColumnIndex("AlcoholWarning");
				

				do {
					MenuItem menuItem = new MenuItem();
					menuItem.setMenuCategotyId(cursor.getString(menuCategoryIndex));
					menuItem.setMenuSubCategotyId(cursor.getString(menuSubCategoryIndex));
					menuItem.setMenuItemId(cursor.getString(menuIdIndex));
					menuItem.setInternalId(cursor.getString(internalIdIndex));
					
					// Name goes through StringUtils.unescapeHtml; Description and ImageURL are
					// stored as read.
					menuItem.setName(StringUtils.unescapeHtml(cursor.getString(nameIndex)));
					menuItem.setDescription(cursor.getString(descriptionIndex));
					menuItem.setImageUrl(cursor.getString(imageIndex));
					
					double price = cursor.getDouble(priceIndex);
					// Rounds to two decimals: Math.round gives a long, which is cast back and
					// divided by 100, so 3.14159 becomes 314.159, then 314, then 3.14, and 4.996
					// becomes 5.0.
					price = (double)Math.round(price*100)/100;
					menuItem.setPrice(price);
					
					menuItem.setMinQuantity(cursor.getInt(minQuantityIndex));
					menuItem.setMaxQuantity(cursor.getInt(maxQuantityIndex));
					menuItem.setIncrement(cursor.getInt(incrementIndex));
					menuItem.setDisplayOrder(cursor.getInt(orderIndex));
					// Only a stored 1 sets the warning; 0 or any other value, such as 2, gives
					// false.
					menuItem.setAlcoholWarning(cursor.getInt(alcoholIndex) == 1 ?  true: false);
					

					menuItems.add(menuItem);
				} while (cursor.moveToNext());
			}
			cursor.close();
			return menuItems;
		}
		return null;
	}

}
