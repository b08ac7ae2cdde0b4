/*
 * Reads cart rows from the cart table into Cart objects, one per row, using the filter
 * handlerParams builds from the caller's map.
 */
package com.galbenix.delivery.service.db;

import android.database.Cursor;

import com.galbenix.delivery.model.Cart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CartTable extends TableModel<List<Cart>> {

	@Override
	public List<Cart> getFilledModel(Map<String,String> paramsMap) {
		Entry<String, String[]> params = handlerParams(paramsMap);
		Cursor cursor = getDatabase().query("cart", null, params.getKey(), params.getValue(), null, null, null);
		if (cursor != null) {
			List<Cart> carts = new ArrayList<Cart>();
			if (cursor.moveToFirst()) {
				int uuidIndex = cursor.getColumnIndex("EndUserUUID");
				int cartIndex = cursor.getColumnIndex("CartUUID");
				int subTotalIndex = cursor.getColumnIndex("SubTotal");
				do {
					Cart cart = new Cart();
					cart.setCartUuid(cursor.getString(cartIndex));
					cart.setEndUserUuid(cursor.getString(uuidIndex));
					// SubTotal is fetched as text and parsed, so a stored "12.50" becomes 12.5; a
					// NULL column makes parseDouble throw NullPointerException, and non-numeric
					// text throws NumberFormatException.
					cart.setSubTotal(Double.parseDouble(cursor.getString(subTotalIndex)));
					carts.add(cart);
				} while (cursor.moveToNext());
			}
			cursor.close();
			return carts;
		}
		return null;
	}

}
