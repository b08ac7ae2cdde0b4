/*
 * Feeds sales items into list rows that show each sale's name and a one-line description in a
 * custom font. Rows reuse their child views through a ViewHolder stored in the row's tag. Tapping
 * a row opens the sale details screen with the item's image URL, description, title and retailer
 * id as extras. Tapping the arrow opens the map screen with no extras.
 */
package com.ixnedor.ui.supersearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.ui.maps.MapScreen2;
import com.ixnedor.ui.sales.SalesDetailsScreen;
import com.galbenix.TC2Application;
import com.galbenix.model.salesandevets.SalesItem;

import java.util.ArrayList;
import java.util.List;

public class SalesSearchAdapter extends BaseAdapter {

	Typeface myTypeface;
	private Context context;
	private ArrayList<SalesItem> retailers;
	private LayoutInflater mInflater;
	
	
	public SalesSearchAdapter(Activity context, List<SalesItem> retailers) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.myTypeface = Typeface.createFromAsset(context.getAssets(), TC2Application.getAppContext().getResources().getString(R.string.custom_font_1));
		// Because of the cast, callers must pass an ArrayList.
		this.retailers = (ArrayList<SalesItem>) retailers;
	}

	@Override
	public Object getItem(int position) {
		return retailers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public int getCount() {
		return this.retailers == null ? 0 : this.retailers.size();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View inView = convertView;
		ViewHolder holder;
		if (inView == null) {
			// The new row is inflated against the parent so it gets the right layout params, but
			// it is not attached, because the ListView attaches it itself.
			inView = mInflater.inflate(R.layout.item_list, parent, false);
			holder = new ViewHolder(inView);
			inView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so the view lookups and font setup are
			// skipped.
			holder = (ViewHolder) inView.getTag();
		}
		SalesItem sale = retailers.get(position);
		
		// Listeners are reassigned on each bind so that a recycled row does not act on the item it
		// showed before.
		holder.map.setOnClickListener(new OnClickListenerRetailer(sale));
		holder.dot.setVisibility(View.GONE);
		holder.name.setText(Html.fromHtml(sale.getName()));
		// Line breaks are removed so the description fits the single-line level view;
		// "Half\r\noff" becomes "Halfoff". The description must not be null.
		holder.level.setText(sale.getDescription().replace("\n", "").replace("\r", ""));
		holder.level.setSingleLine();
		inView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The item is read again at tap time, so the extras reflect the list as it is at
				// that moment.
				SalesItem item = retailers.get(position);
				Intent i = new Intent(context, SalesDetailsScreen.class);
				i.putExtra("IMAGE_URL", item.getImageUrl());
				i.putExtra("DESCRIPTION", item.getDescription());
				i.putExtra("TITLE", item.getName());
				i.putExtra("RETAILER_ID", item.getRetailerId());
				context.startActivity(i);
			}
		});
		return inView;
	}

	class ViewHolder {
		
		TextView name;
		TextView level;
		ImageView map;
		ImageView dot;

		public ViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.store_name);
			level = (TextView) v.findViewById(R.id.store_level);
			map = (ImageView) v.findViewById(R.id.arrow);
			dot = (ImageView) v.findViewById(R.id.dot);
			// Fonts are set once, when the holder is created, rather than on every bind.
			name.setTypeface(myTypeface);
			level.setTypeface(myTypeface);
		}
	}
	
	/**
     * Class that manages the onClick event of the retailers.
     */
    private class OnClickListenerRetailer implements View.OnClickListener {

        private static final String TAG = "ON_CLICK_LISTENER_RETAILER";
        private SalesItem retailer;

        /**
         * Constructor.
         * 
         * @param retailer
         *            Retailer.
         */
        public OnClickListenerRetailer(SalesItem retailer) {
            this.retailer = retailer;
        }

        @Override
        public void onClick(View v) {
            // The map opens only when the tapped view is the arrow or an apartment-name view, and
            // no sale data is passed to it.
            if (v.getId() == R.id.apartment_name || v.getId() == R.id.arrow) {
                Log.d(TAG, "Click on item.");
                Intent i = new Intent(context, MapScreen2.class);
                context.startActivity(i);
               
            }
        }

    }
    
}
