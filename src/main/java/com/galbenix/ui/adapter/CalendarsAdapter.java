/*
 * Supplies list rows for CalendarType items. ArrayAdapter inflates or recycles default_list_item,
 * a newly built row gets DrawableSelector's default list-item background, and each title shows the
 * calendar's getName.
 */
package com.galbenix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.calendars.CalendarType;
import com.galbenix.ui.DrawableSelector;

import java.util.List;

/**
 * Rows of the user's calendars, by name.
 */
public class CalendarsAdapter extends ArrayAdapter<CalendarType> {

	public CalendarsAdapter(Context context, List<CalendarType> items) {
		super(context, R.layout.default_list_item, R.id.default_list_item_title, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass fills the title with toString first; that text is replaced by getName
		// just after.
		View view = super.getView(position, convertView, parent);
		// A background is created only for new rows, since recycled rows already carry one.
		if (convertView == null) {
			view.setBackgroundDrawable(DrawableSelector.getDefaultListItem(getContext()));
		}
		((TextView) view.findViewById(R.id.default_list_item_title)).setText(getItem(position).getName());
		return view;
	}
}
