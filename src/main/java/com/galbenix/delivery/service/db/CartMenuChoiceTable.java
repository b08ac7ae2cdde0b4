/*
 * Reads rows of providermenuitemoptiongroupchoices into CartMenuChoice objects, filtered by the
 * selection and arguments that handlerParams builds from the caller's map. The database-taking
 * constructor lets a composite table such as CartMIAdvancedTable share its handle.
 */
package com.galbenix.delivery.service.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galbenix.delivery.model.CartMenuChoice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CartMenuChoiceTable extends TableModel<List<CartMenuChoice>> {	

	public CartMenuChoiceTable() {
		super();
	}
	public CartMenuChoiceTable(SQLiteDatabase database) {
		super(database);
	}
	@Override
	public List<CartMenuChoice> getFilledModel(Map<String, String> paramsMap) {
		Entry<String, String[]> params = handlerParams(paramsMap);
		// A null column list fetches every column, and with no orderBy the rows come back in
		// SQLite's own order.
		Cursor cursor = getDatabase().query("providermenuitemoptiongroupchoices", null, params.getKey(), params.getValue(), null, null, null);
		if (cursor != null) {
			List<CartMenuChoice> choiceList = new ArrayList<CartMenuChoice>();
			// An empty result skips the column lookups and returns an empty list.
			if (cursor.moveToFirst()) {
				int menuItemIndex = cursor.getColumnIndex("MenuItemID");
				int optionGroupIndex = cursor.getColumnIndex("OptionGroupID");
				int internalIndex = cursor.getColumnIndex("InternalID");
				int priceIndex = cursor.getColumnIndex("Price");
				int nameIndex = cursor.getColumnIndex("Name");
				do {
					CartMenuChoice choice = new CartMenuChoice();
					choice.setMenuItemId(cursor.getString(menuItemIndex));
					choice.setOptionGroupId(cursor.getString(optionGroupIndex));
					choice.setInternalId(cursor.getString(internalIndex));
					choice.setPrice(cursor.getDouble(priceIndex));
					choice.setName(cursor.getString(nameIndex));
					
					choiceList.add(choice);
				} while (cursor.moveToNext());
			}
			cursor.close();
			return choiceList;
		}
		// A null cursor yields null, not an empty list.
		return null;
	}

}
