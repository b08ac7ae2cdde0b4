/*
 * Maps rows of the provider table to CartProvider objects, applying the caller's filter through
 * handlerParams and the inherited database handle.
 */
package com.galbenix.delivery.service.db;

import android.database.Cursor;

import com.galbenix.delivery.model.CartProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CartProviderTable extends TableModel<List<CartProvider>> {

	@Override
	public List<CartProvider> getFilledModel(Map<String,String> paramsMap) {
		Entry<String, String[]> params = handlerParams(paramsMap);
		Cursor cursor = getDatabase().query("provider", null, params.getKey(), params.getValue(), null, null, null);
		if (cursor != null) {
			List<CartProvider> providerList = new ArrayList<CartProvider>();
			if (cursor.moveToFirst()) {
				int providerIdIndex = cursor.getColumnIndex("ProviderID");
				int vendorUIdIndex = cursor.getColumnIndex("VendorUUID");
				
				int nameIndex = cursor.getColumnIndex("Name");				
				
				// CategoryID is stored through setCategoryUuid, so the provider's category is kept
				// as a string identifier.
				int categoryIndex = cursor.getColumnIndex("CategoryID");
				// OrderMinimum is read as a double, so a stored value such as 15 becomes 15.0.
				int minOrderIndex = cursor.getColumnIndex("OrderMinimum");
				do {
					CartProvider provider = new CartProvider();
					provider.setVendorUuid(cursor.getString(vendorUIdIndex));
					provider.setCategoryUuid(cursor.getString(categoryIndex));
					provider.setProviderId(cursor.getString(providerIdIndex));
					provider.setName(cursor.getString(nameIndex));
					provider.setMinOrder(cursor.getDouble(minOrderIndex));
					
					providerList.add(provider);
				} while (cursor.moveToNext());
			}
			// With no matching rows the list is empty; only a null cursor makes the method return
			// null.
			cursor.close();
			return providerList;
		}
		return null;
	}

}
