/*
 * Binds at most four stores, each wrapped with an optional offer, to rows that show the name, the
 * level and a dot when an offer exists. Tapping a row opens DirectoryDetailsActivity for the
 * store, while tapping the arrow opens MapScreenActivity with the store as TO_RETAILER. getItem
 * hands out the inner DirectoryItem, not the wrapper.
 */
package com.galbenix.ui.supersearch;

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
import com.galbenix.model.Offer;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.directory.DirectoryWithOffer;
import com.galbenix.ui.directory.DirectoryDetailsActivity;
import com.galbenix.ui.search.MapScreenActivity;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends BaseAdapter {

	private Context context;
	Typeface myTypeface;

	public static DirectoryItem mRetailer =null;
	
	private ArrayList<DirectoryWithOffer> retailers;
	
	public StoreAdapter(Context context, List<DirectoryWithOffer> retailers) {
		super();
		this.context = context;
		myTypeface = Typeface.createFromAsset(context.getAssets(),
				TC2Application.getAppContext().getResources().getString(R.string.custom_font_1));
		// Keeps only the first four entries: six stores become a new list of indices 0 to 3, while
		// four or fewer are kept by reference and must be an ArrayList for the cast to hold.
		if(retailers.size()>4)
		{
			this.retailers = new ArrayList<DirectoryWithOffer>();
			for (int i = 0; i < 4; i++) {
				this.retailers.add(retailers.get(i));
			}
		}else{
			this.retailers = (ArrayList<DirectoryWithOffer>) retailers;
		}
		
	}

	@Override
	public Object getItem(int position) {
		
			return retailers.get(position).getDirectoryItem();
			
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		// Recycled rows are set again below; a null entry skips that and returns the row with its
		// previous content.
		if (convertView != null) {
			itemView = convertView;
		} else {
			itemView = View.inflate(context, R.layout.item_list, null);
		}

	
			final DirectoryWithOffer dwo = retailers.get(position);
			
		
		if (dwo!=null) {
		
			// Read once for the name and level; the listeners below call getDirectoryItem again on
			// the wrapper.
			final DirectoryItem data = dwo.getDirectoryItem();
		
			TextView storeName = (TextView)itemView.findViewById(R.id.store_name);	
			storeName.setTypeface(myTypeface);
			TextView storeLevel = (TextView)itemView.findViewById(R.id.store_level);	
			storeLevel.setTypeface(myTypeface);
			
			final ImageView imageMap = (ImageView)itemView.findViewById(R.id.arrow);
			imageMap.setOnClickListener(new OnClickListenerRetailer(dwo.getDirectoryItem()));
			
			ImageView dotimage = (ImageView)itemView.findViewById(R.id.dot);
			Offer offer = dwo.getOffer();
			// The dot is set in both branches because a recycled row may still show the dot from a
			// store that had an offer.
			if(offer!=null){
				
				dotimage.setVisibility(View.VISIBLE);
				
			}else{
				
				dotimage.setVisibility(View.GONE);
			}
			
			storeName.setText(Html.fromHtml(data.getName()));
			// Concatenating with an empty string turns the level into text whatever its type.
			storeLevel.setText(""+data.getLevel());
			
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,DirectoryDetailsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("RETAILER", dwo
							.getDirectoryItem());
					// EXTRA_SALE is filled from the store's favourite flag.
					intent.putExtra("EXTRA_SALE", dwo.getDirectoryItem().isFavourite());
					context.startActivity(intent);
					
					
				}
			});
			
		}
		return itemView;
	}
	
	private class OnClickListenerRetailer implements View.OnClickListener {

		private DirectoryItem retailer;
		
		public OnClickListenerRetailer(DirectoryItem retailer){
			
			this.retailer = retailer;
			
		}
		
		@Override
		public void onClick(View v) {
			// Attached only to the arrow, so the arrow branch is the one that fires here.
			if (v.getId() == R.id.apartment_name || v.getId() == R.id.arrow ) {

				Log.d("ON_CLICK_LISTENER_RETAILER", "Click on item.");
					
				Intent intent = new Intent(context, MapScreenActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("TO_RETAILER", retailer);
				context.startActivity(intent);

			}
		}
	}

	

}
