package com.galbenix.ui.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of alphabetically sorted items; with fast scrolling enabled its adapter's SectionIndexer
 * sections (the initial letters) are shown as the index while scrolling.
 */
public class IndexableListView extends ListView {

	public IndexableListView(Context context) {
		super(context);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
