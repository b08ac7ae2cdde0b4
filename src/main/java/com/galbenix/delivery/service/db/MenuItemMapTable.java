/*
 * Assembles one menu item with its option groups and each group's choices. MenuItemTable finds the
 * item from the caller's filter, MenuItemOGTable lists its groups by MenuItemID in DisplayOrder,
 * and MenuItemOGChoiceTable fetches the choices for each group. All three share one database
 * handle, and the results land in a MenuItemMap keyed by group.
 */
package com.galbenix.delivery.service.db;

import android.database.sqlite.SQLiteDatabase;

import com.galbenix.delivery.model.MenuItem;
import com.galbenix.delivery.model.MenuItemMap;
import com.galbenix.delivery.model.MenuItemOptionGroup;
import com.galbenix.delivery.model.MenuItemOptionGroupChoice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuItemMapTable extends TableModel<MenuItemMap> {

	@Override
	public MenuItemMap getFilledModel(Map<String,String> paramsMap) {
		MenuItemMap menuItemMap = new MenuItemMap();
		
		SQLiteDatabase database = getDatabase();
		
		MenuItemTable menuItemTable = new MenuItemTable(database);
		List<MenuItem> menuItems = menuItemTable.getFilledModel(paramsMap);
		// Only the first matching item is used. An empty result yields an empty map.
		if (menuItems.isEmpty()) {
			return menuItemMap;
		}
		MenuItem menuItem = menuItems.get(0);		
		menuItemMap.setMenuItem(menuItem);
		
		MenuItemOGTable menuItemOGTable = new MenuItemOGTable(database);
		Map<String,String> addParams = new HashMap<String, String>();
		addParams.put("MenuItemID", menuItem.getMenuItemId());
		
		List<MenuItemOptionGroup> menuItemOGroups = menuItemOGTable.getFilledModel(addParams);
		
		MenuItemOGChoiceTable menuItemOGChoiceTable = new MenuItemOGChoiceTable(database);
		for(MenuItemOptionGroup menuItemOGroup: menuItemOGroups) {
			// The same map is reused, so each put replaces the previous OptionGroupID and the
			// filter is always this item's MenuItemID plus the current group.
			addParams.put("OptionGroupID", menuItemOGroup.getOptionGroupId());
			List<MenuItemOptionGroupChoice> menuItemOGChoices = menuItemOGChoiceTable.getFilledModel(addParams);
			menuItemMap.put(menuItemOGroup, menuItemOGChoices);
		}		
		return menuItemMap;
	}

}
