/*
 * Loads menu categories from providermenucategories into MenuCategory objects, with the filter
 * taken from the caller's map through handlerParams.
 */
package com.galbenix.delivery.service.db;

import android.database.Cursor;

import com.galbenix.delivery.model.MenuCategory;
import com.galbenix.delivery.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class MenuCategoryTable extends TableModel<List<MenuCategory>> {

	@Override
	public List<MenuCategory> getFilledModel(Map<String,String> paramsMap) {
		Entry<String, String[]> params = handlerParams(paramsMap);
		// Rows are not ordered in the query; DisplayOrder is only copied onto each object for the
		// caller to sort by.
		Cursor cursor = getDatabase().query("providermenucategories", null, params.getKey(), params.getValue(), null, null, null);
		if (cursor != null) {
			List<MenuCategory> menuCategories = new ArrayList<MenuCategory>();
			if (cursor.moveToFirst()) {
				int providerIdIndex = cursor.getColumnIndex("ProviderID");
				int menuCategoryIdIndex = cursor.getColumnIndex("MenuCategoryID");
				int nameIndex = cursor.getColumnIndex("Name");
				int internalIdIndex = cursor.getColumnIndex("InternalID");
				int orderIndex = cursor.getColumnIndex("DisplayOrder");
				do {
					MenuCategory menu = new MenuCategory();
					menu.setProviderId(cursor.getString(providerIdIndex));
					menu.setMeniCategoryId(cursor.getString(menuCategoryIdIndex));
					// Only Name passes through StringUtils.unescapeHtml; the ID columns are stored
					// as read.
					menu.setName(StringUtils.unescapeHtml(cursor.getString(nameIndex)));
					menu.setInternalId(cursor.getString(internalIdIndex));
					menu.setDisplayOrder(cursor.getInt(orderIndex));
					
					menuCategories.add(menu);
				} while (cursor.moveToNext());
			}
			// The cursor is closed before the list returns; a null cursor returns null.
			cursor.close();
			return menuCategories;
		}
		return null;
	}

}
