/*
 * Lists option groups for menu items from providermenuitemoptiongroups as MenuItemOptionGroup
 * objects, sorted by DisplayOrder in the query itself. MenuItemMapTable passes a MenuItemID filter
 * and then looks up the choices for each group it gets back.
 */
package com.galbenix.delivery.service.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galbenix.delivery.model.MenuItemOptionGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class MenuItemOGTable extends TableModel<List<MenuItemOptionGroup>> {
	
	public MenuItemOGTable() {
		super();
	}
	
	public MenuItemOGTable(SQLiteDatabase database) {
		super(database);
	}

	@Override
	public List<MenuItemOptionGroup> getFilledModel(Map<String,String> paramsMap) {
		Entry<String, String[]> params = handlerParams(paramsMap);
		// The last argument is the orderBy clause, so groups come back in ascending DisplayOrder;
		// for example, groups with orders 2, 0, 1 are returned as 0, 1, 2.
		Cursor cursor = getDatabase().query("providermenuitemoptiongroups", null, params.getKey(), params.getValue(), null, null, "DisplayOrder");
		if (cursor != null) {
			List<MenuItemOptionGroup> menuItemOGroups = new ArrayList<MenuItemOptionGroup>();
			if (cursor.moveToFirst()) {
				int menuItemIdIndex = cursor.getColumnIndex("MenuItemID");
				int optionGroupIdIndex = cursor.getColumnIndex("OptionGroupID");
				int internalIdIndex = cursor.getColumnIndex("InternalID");
				int nameIndex = cursor.getColumnIndex("Name");
				int minSelectionIndex = cursor.getColumnIndex("MinimumSelection");
				int maxSelectionIndex = cursor.getColumnIndex("MaximumSelection");				
				int orderIndex = cursor.getColumnIndex("DisplayOrder");
				do {
					MenuItemOptionGroup menuItemOG = new MenuItemOptionGroup();
					menuItemOG.setMenuItemId(cursor.getString(menuItemIdIndex));
					menuItemOG.setOptionGroupId(cursor.getString(optionGroupIdIndex));
					menuItemOG.setInternalId(cursor.getString(internalIdIndex));
					menuItemOG.setName(cursor.getString(nameIndex));
					// MinimumSelection and MaximumSelection are copied as ints with no range check
					// here.
					menuItemOG.setMinSelection(cursor.getInt(minSelectionIndex));
					menuItemOG.setMaxSelection(cursor.getInt(maxSelectionIndex));
					menuItemOG.setDisplayOrder(cursor.getInt(orderIndex));
					
					menuItemOGroups.add(menuItemOG);
				} while (cursor.moveToNext());
			}
			// The cursor is closed before the list returns; an empty result gives an empty list,
			// and a null cursor gives null.
			cursor.close();
			return menuItemOGroups;
		}
		return null;
	}

}
