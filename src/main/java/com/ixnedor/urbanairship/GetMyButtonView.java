package com.ixnedor.urbanairship;

import android.view.View;

import com.galbenix.model.dyncontent.DynamicElement;
import com.galbenix.model.dyncontent.DynamicPage;

/**
 * Custom view for dynamic-page buttons (content type 1), loaded by name by DynamicPageConverter.
 * This mall gives buttons no look of its own: null keeps the converter's built-in button view.
 */
public class GetMyButtonView {

	public static View getView(int position, View convertView, DynamicElement element, DynamicPage page) {
		return null;
	}
}
