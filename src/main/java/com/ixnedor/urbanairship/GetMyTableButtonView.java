package com.ixnedor.urbanairship;

import android.view.View;

import com.galbenix.model.dyncontent.DynamicElement;
import com.galbenix.model.dyncontent.DynamicPage;

import java.util.List;

/**
 * Custom view for button tables (content type 24), loaded by name by DynamicTableConverter.
 * This mall gives them no look of its own: null keeps the converter's built-in table view.
 */
public class GetMyTableButtonView {

	public static View getView(int position, View convertView, DynamicElement element, DynamicPage page, List<?> rows) {
		return null;
	}
}
