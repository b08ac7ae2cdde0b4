/*
 * Shows each order history entry as a row with its date-time text and process code description.
 * The rows have no click handling.
 */
package com.galbenix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.OrderHistory;
import com.galbenix.ui.DrawableSelector;

import java.util.List;

public class OrderHistoriesAdapter extends BaseAdapter {

	private Context mContext;
	private List<OrderHistory> content;
	
	public OrderHistoriesAdapter(Context c, List<OrderHistory> content) {
		mContext = c;
		this.content = content;
	}

	public int getCount() {
		return content.size();
	}

	public OrderHistory getItem(int position) {
		return content.get(position);
	}

	public long getItemId(int position) {
		// The row id is the entry's hashCode, not its position.
		return content.get(position).hashCode();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		OrderHistory orderHistory = content.get(position);
		LinearLayout view;
		// Only a newly inflated row gets the list background. A recycled row already has it, and
		// the cast assumes it was built from order_history_item.
		if(convertView == null){
			view = (LinearLayout) View.inflate(mContext, R.layout.order_history_item, null);
			view.setBackgroundDrawable(DrawableSelector.getVendorListItem(mContext));
		} else {
			view = (LinearLayout) convertView;
		}
		
		TextView datetimeView = (TextView) view.findViewById(R.id.order_history_item_datetime);
		// Both texts are set on every bind, so a recycled row never shows the previous entry's
		// values.
		datetimeView.setText(orderHistory.getDateTime());
		
		TextView descriptionView = (TextView) view.findViewById(R.id.order_history_item_description);
		descriptionView.setText(orderHistory.getProcessCodeDescription());
		
		return view;
	}

}
