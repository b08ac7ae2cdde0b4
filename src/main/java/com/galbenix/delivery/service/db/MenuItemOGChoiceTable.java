/*
 * Reads option choices from providermenuitemoptiongroupchoices into MenuItemOptionGroupChoice
 * objects. MenuItemMapTable calls it once per option group with MenuItemID and OptionGroupID as
 * the filter. It reads the same table as CartMenuChoiceTable but also keeps Description and
 * DisplayOrder.
 */
package com.galbenix.delivery.service.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galbenix.delivery.model.MenuItemOptionGroupChoice;
import com.galbenix.delivery.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class MenuItemOGChoiceTable extends TableModel<List<MenuItemOptionGroupChoice>> {

	public MenuItemOGChoiceTable() {
		super();
	}
	
	public MenuItemOGChoiceTable(SQLiteDatabase database) {
		super(database);
	}
	
	@Override
	public List<MenuItemOptionGroupChoice> getFilledModel(Map<String,String> paramsMap) {
		Entry<String, String[]> params = handlerParams(paramsMap);
		// No orderBy is passed, so choices arrive in SQLite's order even though each carries a
		// DisplayOrder.
		Cursor cursor = getDatabase().query("providermenuitemoptiongroupchoices", null, params.getKey(), params.getValue(), null, null, null);
		if (cursor != null) {
			List<MenuItemOptionGroupChoice> menuItemOGChoices = new ArrayList<MenuItemOptionGroupChoice>();
			// An empty group gives an empty list and skips the column lookups.
			if (cursor.moveToFirst()) {
				int menuItemIdIndex = cursor.getColumnIndex("MenuItemID");
				int optionGroupIdIndex = cursor.getColumnIndex("OptionGroupID");
				int internalIdIndex = cursor.getColumnIndex("InternalID");
				int nameIndex = cursor.getColumnIndex("Name");
				int descriptionIndex = cursor.getColumnIndex("Description");
				int priceIndex = cursor.getColumnIndex("Price");
				int orderIndex = cursor.getColumnIndex("DisplayOrder");
				do {
					MenuItemOptionGroupChoice menuItemOG = new MenuItemOptionGroupChoice();
					menuItemOG.setMenuItemId(cursor.getString(menuItemIdIndex));
					menuItemOG.setOptionGroupId(cursor.getString(optionGroupIdIndex));
					menuItemOG.setInternalId(cursor.getString(internalIdIndex));
					// Name is passed through StringUtils.unescapeHtml, while Description is stored
					// as read.
					menuItemOG.setName(StringUtils.unescapeHtml(cursor.getString(nameIndex)));
					menuItemOG.setDescription(cursor.getString(descriptionIndex));
					// Price is kept as read, with no rounding, unlike the item price in
					// MenuItemTable.
					menuItemOG.setPrice(cursor.getDouble(priceIndex));
					menuItemOG.setDisplayOrder(cursor.getInt(orderIndex));
					
					menuItemOGChoices.add(menuItemOG);
				} while (cursor.moveToNext());
			}
			cursor.close();
			return menuItemOGChoices;
		}
		return null;
	}

}
