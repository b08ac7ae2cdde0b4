/*
 * Turns rows of maincategories into Category objects with ID, name and image URL, filtered by the
 * selection handlerParams makes from the caller's map.
 */
package com.galbenix.delivery.service.db;

import android.database.Cursor;

import com.galbenix.delivery.model.Category;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CategoryTable extends TableModel<List<Category>> {

	@Override
	public List<Category> getFilledModel(Map<String,String> paramsMap) {
		Entry<String, String[]> params = handlerParams(paramsMap);
		// No orderBy is given, so categories come back in SQLite's row order.
		Cursor cursor = getDatabase().query("maincategories", null, params.getKey(), params.getValue(), null, null, null);
		if (cursor != null) {
			List<Category> categories = new ArrayList<Category>();
			if (cursor.moveToFirst()) {
				int categoryIndex = cursor.getColumnIndex("CategoryID");
				int nameIndex = cursor.getColumnIndex("Name");
				int imageIndex = cursor.getColumnIndex("ImageURL");
				do {
					Category cat = new Category();
					cat.setCategoryId(cursor.getString(categoryIndex));
					cat.setName(cursor.getString(nameIndex));
					cat.setImageUrl(cursor.getString(imageIndex));
					
					categories.add(cat);
				} while (cursor.moveToNext());
			}
			// An empty result gives an empty list; only a null cursor gives null.
			cursor.close();
			return categories;
		}
		return null;
	}

}
