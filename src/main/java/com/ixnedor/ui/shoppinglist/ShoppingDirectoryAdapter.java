/*
 * Lists directory entries for a shopping list and lets the user toggle each entry in or out of the
 * list. Two lists are kept: retailers is the full source, and subresultDirectoryItemList is what
 * getCount, getItem and getView read. Both start as the same list object. PTypeFilter matches
 * retailers by case-insensitive name substring, and publishResults swaps its result in as the
 * displayed list. Tapping a row flips the shopping flag on the DirectoryItem itself and redraws,
 * so that state lives on the items the caller passed in.
 */
package com.ixnedor.ui.shoppinglist;

import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.TC2Application;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.directory.DirectoryWithOffer;
import com.galbenix.ui.DefaultScreen;
import com.galbenix.ui.DynamicPageActivity;

import java.util.ArrayList;
import java.util.List;

public class ShoppingDirectoryAdapter extends BaseAdapter {
    private List<DirectoryWithOffer> retailers;
    private ArrayList<DirectoryWithOffer> subresultDirectoryItemList;
    private final String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private DynamicPageActivity context;
    private GalbenixStorage storage;
    private String mContentFrameUUID;
    private String propertyUUID;
    private LayoutInflater mInflater;
    private TC2Application app;
	private DefaultScreen defaultScreen;

    public ShoppingDirectoryAdapter(DynamicPageActivity context, List<DirectoryWithOffer> retailers, String contentFrameUUID) {
        this.retailers = retailers;
        this.context = context;
		// The cast requires callers to pass an ArrayList; this is the same object as retailers
		// until a filter result replaces it.
		this.subresultDirectoryItemList = (ArrayList<DirectoryWithOffer>) retailers;
        this.mContentFrameUUID = contentFrameUUID;
        storage = TC2Application.getStorage();
        propertyUUID = storage.getLastPropertyUuid();

        mInflater = LayoutInflater.from(this.context);
        
    }

	/**
	 * Same setup as the first constructor, plus a stored DefaultScreen reference.
	 */
	public ShoppingDirectoryAdapter(DynamicPageActivity context,
			List<DirectoryWithOffer> show_directory, String UUID,
			DefaultScreen defaultScreen) {
		   this.retailers = show_directory;
	        this.context = context;
	        this.defaultScreen = defaultScreen;
			this.subresultDirectoryItemList = (ArrayList<DirectoryWithOffer>) show_directory;
	        this.mContentFrameUUID = UUID;
	        storage = TC2Application.getStorage();
	        propertyUUID = storage.getLastPropertyUuid();
	        mInflater = LayoutInflater.from(this.context);
	        
	}
	@Override
    public Object getItem(int position) {
        // Indexes into the current filtered view and returns the inner DirectoryItem, not the
        // DirectoryWithOffer wrapper.
        return subresultDirectoryItemList.get(position).getDirectoryItem();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so after filtering the same ID can refer to a different
        // item.
        return position;
    }

    @Override
    public int getCount() {
        return subresultDirectoryItemList.size();
    }

    private Filter filter;
    /**
     * Created on first use and then reused, so every query goes through one filter instance.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new PTypeFilter();
        }
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        ViewHolder holder;

        // A recycled row keeps its ViewHolder in the tag, so store_name is looked up only once per
        // inflated row.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.shop_item_directory_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

       final DirectoryWithOffer directoryWithOffer = subresultDirectoryItemList.get(position);
		        
		 if (directoryWithOffer != null) {
	            final DirectoryItem data = directoryWithOffer.getDirectoryItem();
	            if (data != null) {
	            	
	            	holder.nameTV.setText(Html.fromHtml(data.getName()));
	               	
	               
	                	// The background is set in both branches because a recycled row may still
	                	// show the previous item's highlight.
	                	if(data.isShooping()){
	                		convertView.setBackgroundResource(R.drawable.sl_list_selected);
		               }else{
	                		convertView.setBackgroundColor(Color.WHITE);
		                }
	            	
	            }
	
	            // A new listener is attached on every bind, so a recycled row toggles the item it
	            // now shows rather than the one it was first built for.
	            convertView.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View view) {
	                	final DirectoryItem data = directoryWithOffer.getDirectoryItem();
	                	// Flips the flag in place; notifyDataSetChanged then rebinds the row, so a
	                	// highlighted row turns white after one tap.
	                	if(data.isShooping()){
	                		data.setShooping(false);
	                	}else{
	                		data.setShooping(true);
	                	}
	                	 notifyDataSetChanged();
	                }
	            });
	        }
		 
      
     
        return convertView;
    }

    private static class ViewHolder {
        public TextView nameTV;

        public ViewHolder(View convertView) {  	
          nameTV=(TextView) convertView.findViewById(R.id.store_name);
            
        }
    }

    /**
     * Class to filter retailers by string
     */
    private class PTypeFilter extends Filter {

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Replaces the displayed list with the filter result. An empty query hands back
            // retailers itself, which restores the full list.
            subresultDirectoryItemList = (ArrayList<DirectoryWithOffer>) results.values;
            ShoppingDirectoryAdapter.this.notifyDataSetChanged();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            ArrayList<DirectoryWithOffer> filtered = new ArrayList<DirectoryWithOffer>();

            // A null or empty constraint skips matching. Otherwise both sides are lowercased, so
            // the query "ou" matches the name "Outlet House".
            if (constraint != null && constraint.toString().length() > 0) {
                int count = retailers.size();
                for (int i = 0; i < count; i++) {
                    DirectoryWithOffer row = retailers.get(i);
                    // Null wrappers and wrappers without an item are skipped, so they never appear
                    // in a filtered result.
                    if(row!=null){
                    final DirectoryItem data = row.getDirectoryItem();
                    if (data != null) {
                        if (data.getName().toLowerCase().contains(constraint.toString().toLowerCase()))
                            filtered.add(row);
                    }
                    }
                }
                results.values = filtered;
                results.count = filtered.size();
            } else {
                // The lock on retailers is taken only when the full list is returned, not while
                // matching.
                synchronized (retailers) {
                    results.values = retailers;
                    results.count = retailers.size();
                }
            }
            return results;
        }
    }



}
