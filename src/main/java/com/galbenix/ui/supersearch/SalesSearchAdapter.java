/*
 * Binds at most four sales to rows that show the sale name and a one-line description. Tapping a
 * row opens SalesDetailsScreen with the sale's image URL, description, name and retailer id;
 * tapping the arrow opens MapScreenActivity with no extras.
 */
package com.galbenix.ui.supersearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.salesandevets.SalesItem;
import com.galbenix.ui.sales.SalesDetailsScreen;
import com.galbenix.ui.search.MapScreenActivity;

import java.util.ArrayList;
import java.util.List;

public class SalesSearchAdapter extends BaseAdapter {

	private Context context;
	Typeface myTypeface;
	  /**
	   * Overwritten by every getView call, so it holds whichever sale was bound last; each
	   * listener captures its own sale or position instead.
	   */
	  SalesItem sale = null;

	private ArrayList<SalesItem> retailers;
	
	public SalesSearchAdapter(Activity context,
			List<SalesItem> retailers) {
		super();
		this.context = context;
		myTypeface = Typeface.createFromAsset(context.getAssets(),
				TC2Application.getAppContext().getResources().getString(R.string.custom_font_1));
		// Caps the list at four: with seven sales only indices 0 to 3 are copied into a new list,
		// while four or fewer keep the caller's list by reference, which must then be an ArrayList
		// for the cast to succeed.
		if(retailers.size()>4)
		{
			this.retailers = new ArrayList<SalesItem>();
			for (int i = 0; i < 4; i++) {
				this.retailers.add(retailers.get(i));
			}
		}else{
			this.retailers = (ArrayList<SalesItem>) retailers;
		}
	}

	@Override
	public Object getItem(int position) {
		
			return retailers.get(position);
			
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getCount() {
		return retailers == null ? 0 : retailers.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView;
		// Reuses a recycled row; every field and listener is set again below, so nothing from the
		// row's previous sale remains.
		if (convertView != null) {
			itemView = convertView;
		} else {
			itemView = View.inflate(context, R.layout.item_list, null);
		}

	
			 sale = retailers.get(position);

		
			TextView storeName = (TextView)itemView.findViewById(R.id.store_name);	
			storeName.setTypeface(myTypeface);
			TextView storeLevel = (TextView)itemView.findViewById(R.id.store_level);	
			storeLevel.setTypeface(myTypeface);
			
			final ImageView imageMap = (ImageView)itemView.findViewById(R.id.arrow);
			imageMap.setOnClickListener(new OnClickListenerRetailer(sale));
			
			ImageView dotimage = (ImageView)itemView.findViewById(R.id.dot);
			dotimage.setVisibility(View.GONE);	
			
			storeName.setText(Html.fromHtml(sale.getName()));
			// Each space in the description widens to four spaces, and the text is shown on a
			// single line.
			storeLevel.setText(sale.getDescription().replace(" ", "    "));
			storeLevel.setSingleLine(true);
			
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the sale again by the captured position rather than from the shared
					// sale field, which may point at a later row by the time of the tap.
					SalesItem item = retailers.get(position);

					Intent intent = new Intent(context,
							SalesDetailsScreen.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("IMAGE_URL", item.getImageUrl());
					intent.putExtra("DESCRIPTION", item.getDescription());
					intent.putExtra("TITLE", item.getName());
					intent.putExtra("RETAILER_ID", item.getRetailerId());

					context.startActivity(intent);
					
				}
			});
			
		return itemView;
	}
	
	private class OnClickListenerRetailer implements View.OnClickListener {

		private SalesItem retailer;
		
		public OnClickListenerRetailer(SalesItem retailer){
			
			this.retailer = retailer;
			
		}
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.apartment_name || v.getId() == R.id.arrow ) {

				Log.d("ON_CLICK_LISTENER_RETAILER", "Click on item.");
					
				// This intent carries no TO_RETAILER or TO_SEARCH_AMENITY extra, so
				// MapScreenActivity starts with both of its fields null.
				Intent intent = new Intent(context, MapScreenActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);

			}
		}
	}

}
