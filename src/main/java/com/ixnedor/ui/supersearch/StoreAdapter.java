/*
 * Adapts a list of directory entries, each paired with an optional offer, into list rows, keeping
 * only the first four entries given at construction. getView inflates or reuses a row through its
 * ViewHolder, fills in the name and level, and shows a dot when an offer exists. Tapping the row
 * opens the details screen for that entry, and tapping the arrow image opens the map screen aimed
 * at it. refreshData swaps in a new list and redraws.
 */
package com.ixnedor.ui.supersearch;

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
import com.ixnedor.ui.directory.DirectoryDetailsActivity;
import com.ixnedor.ui.maps.MapScreen2;
import com.galbenix.TC2Application;
import com.galbenix.model.Offer;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.directory.DirectoryWithOffer;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<DirectoryWithOffer> retailers;
	private LayoutInflater mInflater;
	static public  DirectoryItem mRetailer=null;
	Typeface myTypeface;
	
	
	public StoreAdapter(Context context, List<DirectoryWithOffer> rets){
		super();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		// The font asset path comes from a string resource, and the typeface is loaded once per
		// adapter so that every ViewHolder can share it.
		myTypeface = Typeface.createFromAsset(context.getAssets(), TC2Application.getAppContext().getResources().getString(R.string.custom_font_1));
		
		// With seven entries, the first four are copied into a new list and shown as four rows.
		// With four or fewer, the given list object itself is kept.
		if(rets.size()>4 ){
			retailers = new ArrayList<DirectoryWithOffer>();
			for(int i = 0; i <4; i++){
				retailers.add(rets.get(i));
			}
		}else{
			this.retailers = (ArrayList<DirectoryWithOffer>) rets;
		}
	}
	
	@Override
	public Object getItem(int position) {
		return retailers.get(position).getDirectoryItem();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return retailers == null ? 0 : retailers.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		// The ViewHolder is stored in the tag on first inflation, so recycled rows skip the
		// findViewById lookups.
		if(v == null) {
			v = mInflater.inflate(R.layout.item_list, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		final DirectoryWithOffer dwo = retailers.get(position);
		 if(dwo!=null){
			 DirectoryItem data = dwo.getDirectoryItem();
	            // A new listener is set on every bind so that a recycled arrow targets the current
	            // entry, not the one it showed before.
	            holder.map.setOnClickListener(new OnClickListenerRetailer(dwo.getDirectoryItem()));
	            Offer offer = dwo.getOffer();
	            //Status Offer
	            if(offer != null) holder.dot.setVisibility(View.VISIBLE);
	            else holder.dot.setVisibility(View.GONE);
	            
	            holder.name.setText(Html.fromHtml(data.getName()));
	            // Concatenating with an empty string hands setText text whatever type the level
	            // has.
	            holder.level.setText(data.getLevel() + "");
	            
	            // The row listener is also replaced on each bind. It captures dwo, so a tap opens
	            // the entry shown at bind time.
	            v.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    Intent intent = new Intent(context, DirectoryDetailsActivity.class);
	                    intent.putExtra("RETAILER", dwo.getDirectoryItem());
	                    intent.putExtra("EXTRA_SALE", dwo.getDirectoryItem().isFavourite());
	                    context.startActivity(intent);
	                }
	            });
		 }
		 
		return v;
	}
	
	/**
	 * Unlike the constructor, no four-entry cap is applied here, so the count follows the new
	 * list's full size.
	 */
	public void refreshData(List<DirectoryWithOffer> rets) {
        this.retailers = (ArrayList<DirectoryWithOffer>) rets;
        notifyDataSetChanged();

    }
	
	private class OnClickListenerRetailer implements View.OnClickListener {
		private static final String TAG = "ON_CLICK_LISTENER_RETAILER";
		private DirectoryItem retailer;
		
		public OnClickListenerRetailer(DirectoryItem r) {
			this.retailer = r;
		}
		
        @Override
        public void onClick(View v) {
            // Only the arrow or apartment_name ids launch the map. The arrow matches, since
            // ViewHolder binds this listener to the view with that id.
            if(v.getId() == R.id.apartment_name || v.getId() == R.id.arrow) {
                Log.d(TAG, "Click on item.");
                Intent intent = new Intent(context, MapScreen2.class);
                intent.putExtra("TO_RETAILER", retailer);
                intent.putExtra("YES", "YES"); 
                
                context.startActivity(intent);
            } 
        }
	}
	
    /**
     * Caches the four child views of one row and applies the shared typeface to both text views
     * once, when the row is created.
     */
    class ViewHolder {
        TextView name,level;
        ImageView map,dot;

        public ViewHolder(View row){
            name = (TextView) row.findViewById(R.id.store_name);
            level= (TextView) row.findViewById(R.id.store_level);
            map = (ImageView) row.findViewById(R.id.arrow);
            dot= (ImageView) row.findViewById(R.id.dot);
            name.setTypeface(myTypeface);
            level.setTypeface(myTypeface);
        }
    }
}
