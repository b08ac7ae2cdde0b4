/*
 * Lists restaurants as rows showing name, neighborhood, cuisine and price range, with one button
 * per offered reservation time. Tapping a time button opens InformationActivity with the search
 * date, the party size, the restaurant's identifiers and the security key at the same index as
 * that time. Tapping the info area opens RestaurantDetailsActivity with only the restaurant id.
 * date and partySize are fixed at construction and shared by every row.
 */
package com.galbenix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.dining.Restaurant;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.dining.InformationActivity;
import com.galbenix.ui.dining.RestaurantDetailsActivity;
import com.galbenix.ui.tools.MyButton;

import java.util.List;

public class DiningRestaurantsAdapter extends BaseAdapter{

	private Context						mContext;
	private List<Restaurant>			content;
	/**
	 * Passed unchanged into every reservation intent as the "date" and "partySize" extras.
	 */
	private long						date;
	private int						partySize;

	public DiningRestaurantsAdapter(Context c, List<Restaurant> content, long date, int partySize){
		super();
		this.mContext = c;
		this.content = content;
		this.date = date;
		this.partySize = partySize;
	}

	@Override
	public int getCount() {
		return content.size();
	}

	@Override
	public Restaurant getItem(int position) {
		return content.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is the element's hashCode widened to long, so items with equal hash codes share
		// an id.
		return content.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Restaurant	restaurant = content.get(position);

		LinearLayout				view;
		if (convertView == null) {
			view = (LinearLayout) View.inflate(mContext, R.layout.dining_restaurant, null);
			// The background is set only on a fresh inflate; recycled rows keep it.
			view.setBackgroundDrawable(DrawableSelector.getVendorListItem(mContext));
		} else {
			view = (LinearLayout) convertView;
		}

		TextView restaurantNameView = (TextView)view.findViewById(R.id.dining_restaurant_name);
		restaurantNameView.setText(restaurant.getName());
		
		
		View informationView = view.findViewById(R.id.dining_restaurant_info);
		restaurantNameView.setText(restaurant.getName());
		
		TextView restaurantLocation = (TextView)view.findViewById(R.id.dining_restaurant_location);
		restaurantLocation.setText(restaurant.getNeighborhoodName());
		
		TextView restaurantCuisine = (TextView)view.findViewById(R.id.dining_restaurant_cuisine);
		restaurantCuisine.setText(restaurant.getPrimaryFoodType());
		
		TextView restaurantPrice = (TextView)view.findViewById(R.id.dining_restaurant_price);
		restaurantPrice.setText(restaurant.getPriceRange());
		

		// One button per available reservation time
		ViewGroup buttonsView = (ViewGroup) view.findViewById(R.id.dining_restaurant_button_layout);
		// A recycled row still holds the buttons of the restaurant it showed before. Without
		// clearing it first, buttons would pile up across reuses.
		buttonsView.removeAllViews();
		for(int i = 0; i < restaurant.getTimes().length; ++i){
			// getTimeSecurityIDs is indexed with the same i as getTimes, so it needs at least as
			// many entries; each time's key sits at that time's index.
			final String	securityKey = restaurant.getTimeSecurityIDs()[i];
			final String	time = restaurant.getTimes()[i];
			// Null, empty and "0" slots are skipped. For example, times {"7:00 PM", "0"} produce a
			// single button, and the second security key is never read.
			if(time != null && !time.equals("") && !time.equals("0")){
				Button			buttonTime = new MyButton(mContext);
				buttonTime.setText(time);
				buttonTime.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(mContext, InformationActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						{
							// A null neighborhood is replaced by an empty string so the "location"
							// extra is always a String.
							final String	location = restaurant.getNeighborhoodName() == null? "" : restaurant.getNeighborhoodName();

							i.putExtra("date",			date);
							i.putExtra("location",		location);
							i.putExtra("partySize",		partySize);
							i.putExtra("restaurantId",	restaurant.getId());
							i.putExtra("restaurantName",restaurant.getName());
							i.putExtra("resultKey",		restaurant.getResultKey());
							i.putExtra("securityKey",	securityKey);
							i.putExtra("time",			time);
						}
						mContext.startActivity(i);
					}
				});
				buttonsView.addView(buttonTime);
			}
		}
		informationView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, RestaurantDetailsActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				{
					// This uses getRestaurantId converted to a String, whereas the time buttons
					// send getId as the "restaurantId" extra.
					i.putExtra("restaurantId",	  Integer.toString(restaurant.getRestaurantId()));
				}
				mContext.startActivity(i);
			}
		});
		

		return view;
	}



}
