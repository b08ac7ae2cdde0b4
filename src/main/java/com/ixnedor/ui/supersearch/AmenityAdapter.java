/*
 * Feeds a list of search amenities into list rows that show each amenity's name in a custom font,
 * with the level and dot views hidden. Tapping a row's arrow opens the map screen with that
 * amenity under the "TO_SEARCH_AMENITY" extra. The adapter holds the list by reference, so
 * refreshData swaps in a new list and triggers a redraw.
 */
package com.ixnedor.ui.supersearch;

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

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.ui.maps.MapScreen2;
import com.galbenix.TC2Application;
import com.galbenix.model.dyncontent.SuperSearchAmenities;

import java.util.ArrayList;
import java.util.List;

public class AmenityAdapter extends BaseAdapter {

	Typeface myTypeface;
	private Context context;
	private ArrayList<SuperSearchAmenities> amenities;

	public AmenityAdapter(Activity context, List<SuperSearchAmenities> retailers) {
		this.context = context;
		// The font is built once per adapter from an asset whose path comes from a string
		// resource, then applied to every row.
		this.myTypeface = Typeface.createFromAsset(context.getAssets(), TC2Application.getAppContext().getResources().getString(R.string.custom_font_1));
		// Because of the cast, callers must pass an ArrayList; any other List type fails here.
		this.amenities = (ArrayList<SuperSearchAmenities>) retailers;
	}

	@Override
	public Object getItem(int position) {
		return amenities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return this.amenities == null ? 0 : this.amenities.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View itemView = null;
		if (convertView != null) {
			itemView = convertView;
		} else {
			itemView = View.inflate(context, R.layout.item_list, null);
		}
		SuperSearchAmenities amenity = (SuperSearchAmenities) getItem(position);

		// A null entry leaves the row unbound, so a recycled row keeps whatever it last showed.
		if (amenity != null) {

			TextView storeName = (TextView) itemView.findViewById(R.id.store_name);
			storeName.setTypeface(myTypeface);

			TextView storeLevel = (TextView) itemView.findViewById(R.id.store_level);
			storeLevel.setVisibility(View.GONE);

			ImageView imageMap = (ImageView) itemView.findViewById(R.id.arrow);
			// A new listener on each bind ties the arrow to this row's amenity and replaces the
			// one from the row's earlier use.
			imageMap.setOnClickListener(new OnClickListenerRetailer(amenity));

			ImageView dotimage = (ImageView) itemView.findViewById(R.id.dot);
			dotimage.setVisibility(View.GONE);

			// Html.fromHtml renders markup and entities in the name instead of showing them as
			// literal text.
			storeName.setText(Html.fromHtml(amenity.getName()));              
		}
		return itemView;
	}
	
	/**
     * Class that manages the onClick event of the retailers.
     */
    private class OnClickListenerRetailer implements View.OnClickListener {

        private static final String TAG = "ON_CLICK_LISTENER_RETAILER";
        private SuperSearchAmenities amenity;

        /**
         * Constructor.
         * 
         * @param retailer
         *            Retailer.
         */
        public OnClickListenerRetailer(SuperSearchAmenities retailer) {
            amenity = retailer;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.apartment_name || v.getId() == R.id.arrow) {
                Log.d(TAG, "Click on item.");
                Intent i = new Intent(context, MapScreen2.class);
                i.putExtra("TO_SEARCH_AMENITY", amenity);
                context.startActivity(i);
               
            }
        }

    }
    
	public void refreshData(List<SuperSearchAmenities> list) {
		// The same ArrayList cast rule as the constructor applies; notifyDataSetChanged makes the
		// list redraw from the new data.
		this.amenities = (ArrayList<SuperSearchAmenities>) list;
		notifyDataSetChanged();
	}
}
