/*
 * Lists orders with vendor name, creation date and a bracketed id, and opens OrderDetailsActivity
 * for the tapped order, passing the order itself as the "order" extra. Rows are recycled, so every
 * bind rewrites all three texts and the click listener.
 */
package com.galbenix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.Order;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.OrderDetailsActivity;

import java.util.List;

public class OrdersAdapter extends BaseAdapter {

	private Context mContext;
	private List<Order> content;
	
	public OrdersAdapter(Context c, List<Order> content) {
		mContext = c;
		this.content = content;
	}

	public int getCount() {
		return content.size();
	}

	public Order getItem(int position) {
		return content.get(position);
	}

	public long getItemId(int position) {
		return content.get(position).hashCode();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Order order = content.get(position);
		LinearLayout view;
		// Inflation and background setup happen only for a new row. A recycled row is cast back to
		// the LinearLayout that order_item produced.
		if(convertView == null){
			view = (LinearLayout) View.inflate(mContext, R.layout.order_item, null);
			view.setBackgroundDrawable(DrawableSelector.getVendorListItem(mContext));
		} else {
			view = (LinearLayout) convertView;
		}
		
		TextView vendorView = (TextView) view.findViewById(R.id.order_item_vendor);
		vendorView.setText(order.getVendorName());
		
		TextView datetimeView = (TextView) view.findViewById(R.id.order_item_datetime);
		datetimeView.setText(order.getDateCreated());
		
		TextView idView = (TextView) view.findViewById(R.id.order_item_id);
		// The id is wrapped in brackets, so order 42 reads "[42]".
		idView.setText("[" + order.getId() + "]");
		
		// Each bind creates a new listener that captures this position's final order. An old
		// listener left on a recycled row would open the wrong order.
		view.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OrderDetailsActivity.class);
				// With CLEAR_TOP, an OrderDetailsActivity already in the task is brought back and
				// the activities above it are closed, instead of a second one being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("order", order);
				mContext.startActivity(intent);
			}
		});
		
		return view;
	}

}
