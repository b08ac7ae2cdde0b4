/*
 * Binds a list of amenities to rows that show only the amenity name, with the level text and the
 * dot hidden. Tapping a row's arrow image opens MapScreenActivity for that amenity through the
 * TO_SEARCH_AMENITY extra, which MapScreenActivity reads in loadExtras.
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
import com.galbenix.model.dyncontent.SuperSearchAmenities;
import com.galbenix.ui.search.MapScreenActivity;

import java.util.ArrayList;
import java.util.List;

public class AmenityAdapter extends BaseAdapter {

	private Context context;
	Typeface myTypeface;


	private ArrayList<SuperSearchAmenities> amenities;
	public AmenityAdapter(Activity context,
			List<SuperSearchAmenities> retailers) {
		super();
		this.context = context;
		myTypeface = Typeface.createFromAsset(context.getAssets(),
				TC2Application.getAppContext().getResources().getString(R.string.custom_font_1));
		// The list is kept by reference, not copied, and must be an ArrayList or null, or the cast
		// throws ClassCastException; a null list gives a count of zero.
		amenities = (ArrayList<SuperSearchAmenities>) retailers;
	}

	@Override
	public Object getItem(int position) {
		
			return amenities.get(position);
			
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getCount() {
		return amenities == null ? 0 : amenities.size();
	}

	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {
		View itemView;
		// Reuses a recycled row when one is offered; its fields are set again below, but a null
		// amenity leaves the row showing what it held before.
		if (convertView != null) {
			itemView = convertView;
		} else {
			itemView = View.inflate(context, R.layout.item_list, null);
		}

	
			final SuperSearchAmenities amenity = (SuperSearchAmenities) getItem(position);
			
		
		if (amenity!=null) {
		
		
			TextView storeName = (TextView)itemView.findViewById(R.id.store_name);	
			storeName.setTypeface(myTypeface);
			TextView storeLevel = (TextView)itemView.findViewById(R.id.store_level);
			storeLevel.setVisibility(View.GONE);	
			
			final ImageView imageMap = (ImageView)itemView.findViewById(R.id.arrow);
			// Only the arrow gets a listener, so tapping the rest of the row does nothing.
			imageMap.setOnClickListener(new OnClickListenerRetailer(amenity));
			
			ImageView dotimage = (ImageView)itemView.findViewById(R.id.dot);
			dotimage.setVisibility(View.GONE);	
			
			// Html.fromHtml renders any markup in the name, such as entities, instead of showing
			// it as literal text.
			storeName.setText(Html.fromHtml(amenity.getName()));

			
		}
		return itemView;
	}
	
	private class OnClickListenerRetailer implements View.OnClickListener {

		private SuperSearchAmenities amenity;
		
		public OnClickListenerRetailer(SuperSearchAmenities retailer){
			
			this.amenity = retailer;
			
		}
		
		@Override
		public void onClick(View v) {
			// The listener is attached only to the arrow, so in this adapter the arrow branch is
			// the one that fires.
			if (v.getId() == R.id.apartment_name || v.getId() == R.id.arrow ) {

				Log.d("ON_CLICK_LISTENER_RETAILER", "Click on item.");
					
				Intent intent = new Intent(context, MapScreenActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("TO_SEARCH_AMENITY", amenity);
				context.startActivity(intent);

			}
		}
	}

}
