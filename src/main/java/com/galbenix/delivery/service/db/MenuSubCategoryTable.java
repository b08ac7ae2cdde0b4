/*
 * Loads menu subcategories from providermenusubcategories into MenuSubCategory objects, each tied
 * to its parent through MenuCategoryID, using the filter handlerParams builds from the caller's
 * map.
 */
package com.galbenix.delivery.service.db;

import android.database.Cursor;

import com.galbenix.delivery.model.MenuSubCategory;
import com.galbenix.delivery.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class MenuSubCategoryTable extends TableModel<List<MenuSubCategory>> {

	@Override
	public List<MenuSubCategory> getFilledModel(Map<String,String> paramsMap) {
		Entry<String, String[]> params = handlerParams(paramsMap);
		// A null column list returns every column, and without orderBy the rows keep SQLite's
		// order; DisplayOrder is only copied onto each object.
		Cursor cursor = getDatabase().query("providermenusubcategories", null, params.getKey(), params.getValue(), null, null, null);
		if (cursor != null) {
			List<MenuSubCategory> menuSubCategories = new ArrayList<MenuSubCategory>();
			// If no row matches, the column lookups are skipped and an empty list is returned.
			if (cursor.moveToFirst()) {
				int menuCategoryIdIndex = cursor.getColumnIndex("MenuCategoryID");
				int menuSubCategoryIdIndex = cursor.getColumnIndex("MenuSubCategoryID");
				int nameIndex = cursor.getColumnIndex("Name");
				int internalIdIndex = cursor.getColumnIndex("InternalID");
				int orderIndex = cursor.getColumnIndex("DisplayOrder");
				do {
					MenuSubCategory menuSubCategory = new MenuSubCategory();
					menuSubCategory.setMenuCategoryId(cursor.getString(menuCategoryIdIndex));
					menuSubCategory.setMenuSubCategoryId(cursor.getString(menuSubCategoryIdIndex));
					// Name is unescaped through StringUtils.unescapeHtml; the IDs are stored as
					// read.
					menuSubCategory.setName(StringUtils.unescapeHtml(cursor.getString(nameIndex)));
					menuSubCategory.setInternalId(cursor.getString(internalIdIndex));
					menuSubCategory.setDisplayOrder(cursor.getInt(orderIndex));
					
					menuSubCategories.add(menuSubCategory);
				} while (cursor.moveToNext());
			}
			cursor.close();
			return menuSubCategories;
		}
		return null;
	}

}
