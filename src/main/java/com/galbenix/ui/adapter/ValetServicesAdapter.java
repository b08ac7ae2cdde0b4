/*
 * Shows each valet service as a button labeled with its description, and routes a tap to one of
 * four activities chosen by the service id. Each launch passes the service as the "valetService"
 * extra with CLEAR_TOP set.
 */
package com.galbenix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.valet.ValetService;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.valet.GuestVehicleActivity;
import com.galbenix.ui.valet.LoggageAssistenceActivity;
import com.galbenix.ui.valet.ValetRequestsActivity;
import com.galbenix.ui.valet.VehiclesActivity;

import java.util.List;

public class ValetServicesAdapter extends BaseAdapter {

	private Context mContext;
	private List<ValetService> data;
	
	public ValetServicesAdapter(Context c, List<ValetService> data) {
		mContext = c;
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public ValetService getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// Row ids are the services' own ids, so a service keeps its id whatever its position.
		return data.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ValetService service = data.get(position);
		View view;
		if(convertView == null){
			view = View.inflate(mContext, R.layout.dynamic_page_button, null);
		} else {
			view = convertView;
		}
		
		TextView buttonView = (TextView) view.findViewById(R.id.dynamic_page_button);
		// The button background is applied again on every bind, whether the row is new or
		// recycled.
		buttonView.setBackgroundDrawable(DrawableSelector.getButton(mContext));
		buttonView.setText(service.getDescription());
		
		// The listener sits on the button view, not the row, and is replaced on each bind so it
		// always routes the service now shown.
		buttonView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Ids 8 and 9 share VehiclesActivity, 10 goes to GuestVehicleActivity, 11 to
				// ValetRequestsActivity and 12 to LoggageAssistenceActivity. Any other id makes
				// the tap do nothing; for example, a service with id 9 opens VehiclesActivity.
				switch (service.getId()) {
				case 9:
				case 8:{
					Intent intent = new Intent(mContext, VehiclesActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("valetService", service);
					mContext.startActivity(intent);
					} break;
				case 10: {
					Intent intent = new Intent(mContext, GuestVehicleActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("valetService", service);
					mContext.startActivity(intent);
					} break;
				case 11:{
					Intent intent = new Intent(mContext, ValetRequestsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("valetService", service);
					mContext.startActivity(intent);
				} break;
				case 12:{
					Intent intent = new Intent(mContext, LoggageAssistenceActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("valetService", service);
					mContext.startActivity(intent);
				} break;
				default:
					break;
				}
			}
		});
		
		return view;
	}

}
