/*
 * Displays visitors from an array as rows of first name, last name, formatted date and source. The
 * rows have no click handling. The date text comes from DateUtils.getdateTimeViewForVisitors,
 * which is given the context together with the visitor's date.
 */
package com.galbenix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.Visitor;
import com.galbenix.utils.DateUtils;

/**
 * VisitorsAdapter for Visitors Data
 */
public class VisitorsAdapter extends BaseAdapter {

	private Context context;
	private Visitor[] visitors;

	public VisitorsAdapter(Context context, Visitor[] visitors) {
		this.context = context;
		this.visitors = visitors;
	}

	public int getCount() {
		// The row count is the array length, so the array must be non-null whenever the list asks
		// for it.
		return visitors.length;
	}

	public Object getItem(int index) {
		return null;
	}

	public long getItemId(int index) {
		return 0l;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when none is recycled. All four texts are rewritten on every
		// bind, so a reused row shows the current visitor.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.visitor_item, null);
		}
		TextView tvFirstName = (TextView) convertView
				.findViewById(R.id.text_first_name);
		TextView tvLastName = (TextView) convertView
				.findViewById(R.id.text_last_name);
		TextView tvDate = (TextView) convertView.findViewById(R.id.text_date);
		TextView tvSource = (TextView) convertView.findViewById(R.id.text_source);
		Visitor visitor = visitors[position];
		tvFirstName.setText(visitor.getFirstName());
		tvLastName.setText(visitor.getLastName());
		tvDate.setText(DateUtils.getdateTimeViewForVisitors(context,visitor.getDate()));
		tvSource.setText(visitor.getSource());
		
		return convertView;
	}

}
