/*
 * Adapter for a directory list in which each row stands for a group of AirportDirectoryItem
 * entries. keys gives the row order, and retailers maps each key to its group. getView shows the
 * key as the name, the first item's store front image, a merged location string built from every
 * item, and a thanks-again icon when the first item has an OpenTable id. Tapping a row puts the
 * group and its first item in static fields, then starts AirportDirectoryDetailsActivity. Tapping
 * the pin opens WebMapActivity with that item.
 */
package com.galbenix.ui.directory;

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
import com.galbenix.model.directory.AirportDirectoryItem;
import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.maps.WebMapActivity;
import com.galbenix.ui.utils.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class AirportDirectoryAdapter extends BaseAdapter {

	/**
	 * getCount uses this map's size while positions index keys, so both must hold the same
	 * entries.
	 */
	private Hashtable<String, List<AirportDirectoryItem>> retailers;
	/**
	 * Set on a row tap just before the details activity starts; because the field is static, it
	 * outlives the adapter.
	 */
	public static List<AirportDirectoryItem> itemListSelected = null;
	public static AirportDirectoryItem dataSelected = null;
	private DynamicPageActivity context;
	private Typeface mTypeface;
	private List<String> keys;

	public AirportDirectoryAdapter(DynamicPageActivity context, Hashtable<String, List<AirportDirectoryItem>> filterList, List<String> keys) {
		this.retailers = filterList;

		this.context = context;
		this.keys = keys;

		mTypeface = TC2Application.get(TC2Application.getAppContext(),
				"fonts/avenirltstd-light.otf");
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return retailers.size();
	}

	/**
	 * Uses the first item's level as the prefix length for every location, reads up to two digits
	 * after it, drops duplicates, sorts, and joins. Example: level "B" with "B12", "B05", "B12"
	 * gives 12 and 5, so the result is "B5,B12". Locations that are too short or not numeric are
	 * skipped, and an empty group gives "".
	 */
	private String getLocations(int position) {
		String Locations = "";
		List<AirportDirectoryItem> itemlist = new ArrayList<AirportDirectoryItem>();
		String temp = keys.get(position);
		itemlist = retailers.get(temp);
		List<Integer> locationList = new ArrayList<Integer>();
		if (itemlist.size() > 0) {
			AirportDirectoryItem data = itemlist.get(0);
			String Level = data.getLevel();

			for (int i = 0; i < itemlist.size(); i++) {
				AirportDirectoryItem data1 = itemlist.get(i);
				String item = data1.getLocation();
				try {
					int Location;
					if (item.length() - Level.length() > 1) {
						Location = Integer.parseInt(item.substring(
								Level.length(), Level.length() + 2));
					} else {
						Location = Integer.parseInt(item.substring(
								Level.length()));
					}
					if (!locationList.contains(Location)) {
						locationList.add(Location);
					}
				} catch (NumberFormatException | IndexOutOfBoundsException e) {

				}
			}
			if (locationList.size() > 0) {
				Collections.sort(locationList);
				Locations = Locations + Level
						+ String.valueOf(locationList.get(0));
				for (int i = 1; i < locationList.size(); i++) {
					Locations = Locations + "," + Level
							+ String.valueOf(locationList.get(i));
				}

			}

		}
		return Locations;

	}

	/**
	 * Returns the first item's OpenTable id when its name matches the given name ignoring case,
	 * otherwise "". getView passes the first item's own name.
	 */
	private String getOpenTableId(int position, String name) {
		String openTableId = "";
		List<AirportDirectoryItem> itemlist = new ArrayList<AirportDirectoryItem>();
		String temp = keys.get(position);
		itemlist = retailers.get(temp);
		AirportDirectoryItem item;
		if (itemlist.size() > 0) {
			item = itemlist.get(0);
		} else {
			return "";
		}

		// Only the first item of the group is checked
		AirportDirectoryItem data = itemlist.get(0);
		if (data.getName().equalsIgnoreCase(name)) {
			openTableId = data.getOpenTableId();
		}
		return openTableId;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new holder is built on every call; it is not stored on the view.
		ViewHolder holder = null;
		
		String Locations = getLocations(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.airport_item_directory_list, null);
		}
		
		
		if (holder == null && convertView != null) {
			holder = new ViewHolder();
			holder.imageStore = (ImageView) convertView
					.findViewById(R.id.image_store);
			holder.nameTV = (TextView) convertView.findViewById(R.id.store_name);
			holder.locationTV = (TextView) convertView
					.findViewById(R.id.store_level);

			holder.storeMapButton = (ImageView) convertView.findViewById(R.id.ivPinMap);
			holder.thanksAgainButton = (ImageView) convertView
					.findViewById(R.id.thanks_again_image);

		}

		holder.nameTV.setTypeface(mTypeface);
		holder.locationTV.setTypeface(mTypeface);
		List<AirportDirectoryItem> itemlist = new ArrayList<AirportDirectoryItem>();
		String temp = keys.get(position);
		itemlist = retailers.get(temp);
		// The row title is the map key rendered as HTML, not the item's name.
		holder.nameTV.setText(Html.fromHtml(temp));
		final AirportDirectoryItem data = itemlist.get(0);
		if (getOpenTableId(position, data.getName()).length() > 0) {
			// Show
			holder.thanksAgainButton.setVisibility(View.VISIBLE);
		} else {
			// Hide
			holder.thanksAgainButton.setVisibility(View.GONE);
		}
		holder.locationTV.setText(Locations);
		Log.d("@@@@ getStoreFrontUrl", "" + data.getStoreFrontUrl());
		if (checkForImageURL(data.getStoreFrontUrl())) {			
			ImageLoaderHelper.displayImage(data.getStoreFrontUrl(),
					holder.imageStore);
		} else {
			holder.imageStore.setImageDrawable(null);
		}

		// Attach listener to IVs
		OnClickListenerRetailer listener = new OnClickListenerRetailer(data);

			holder.storeMapButton.setOnClickListener(listener);

		// The selection is published in the static fields before the details activity starts;
		// NEW_TASK is set on the intent.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String temp = keys.get(position);
				itemListSelected = retailers.get(temp);
				
				dataSelected = data;
				Intent intent = new Intent(context,
				AirportDirectoryDetailsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

			}
		});

		return convertView;

	}

	private boolean checkForImageURL(String URL) {
		if (URL == null || URL.equalsIgnoreCase(""))
			return false;

		if (URL.startsWith("http") || URL.startsWith("www.")) {
			return true;
		}

		return false;
	}

	/**
	 * Acts on the clicked view's id; only the pin id does anything.
	 */
	private class OnClickListenerRetailer implements View.OnClickListener {

		private AirportDirectoryItem retailer;

		public OnClickListenerRetailer(AirportDirectoryItem data) {
			this.retailer = data;
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.image_store:
			case R.id.layout_store_item:
				break;
			case R.id.ivPinMap:
				Intent intent = new Intent(context, WebMapActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Resets the static map type before the map activity is launched with the item as
				// an extra.
				WebMapActivity.Type = "";
				intent.putExtra("retailer", retailer);
				context.startActivity(intent);
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Cached child views of one row.
	 */
	private static class ViewHolder {
		public ImageView imageStore;
		public TextView nameTV;
		public TextView locationTV;
		public View storeMapButton;
		public ImageView thanksAgainButton;
	}

}
