/*
 * Flattens several child adapters into one list where each section takes one header row followed
 * by that section's rows, in the order the sections were added. For example, with section A
 * holding 2 items and section B holding 3, getCount is 7: position 0 is A's header, 1–2 are A's
 * items, 3 is B's header and 4–6 are B's items. getItem, getItemViewType and getView all walk the
 * sections the same way, subtracting each section's size until the position falls inside one.
 * SectionIndexer support maps alphabet letters to the first matching DirectoryItem row.
 */
package com.galbenix.ui.flighttracker;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import com.galbenix.R;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Sectioned adapter whose section headers show an image loaded from a URL.
 */
public class FlightsCustomBaseAdapter extends BaseAdapter implements SectionIndexer {
	
	/**
	 * Index 0 ('#') stands for names starting with a digit; indexes 1–26 are the letters A–Z.
	 */
	private final String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	public ArrayAdapter<String> headers = null;
	/**
	 * LinkedHashMap keeps insertion order, which gives the order of the sections in the list and
	 * matches header index i to the i-th section.
	 */
	public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	/**
	 * Parallel to headers: entry i is the image for section header i.
	 */
	public final ArrayList<String> urlImages = new ArrayList<String>();
	 
        private List<DirectoryItem> retailers;
        private List<DirectoryItem> filter_retailers;
        
        
        private Activity mActivity;
 
	    
        /**
         * Constructor
         * @param activity
         * @param context
         * @param retailers
         */
        public FlightsCustomBaseAdapter(Activity activity, Context context, List<DirectoryItem> retailers) {
        	super();
        	
        	mActivity = activity;
 
    		headers = new ArrayAdapter<String>(context, R.layout.section_imageheader_flight) {
    			// Here position is the section number passed from the outer getView, which is also
    			// the index into urlImages.
    			public View getView(int position, View convertView, ViewGroup parent) {
    				final ViewHolder viewHolder;
    				if (convertView == null) {						
    					convertView = mActivity.getLayoutInflater().inflate(R.layout.section_imageheader_flight, null);
    					
    					viewHolder = new ViewHolder();
    					viewHolder.ivHeaderFlight = (ImageView) convertView.findViewById(R.id.ivHeaderFlight);
        				convertView.setTag(viewHolder);
    				}
    				else {
    					viewHolder = (ViewHolder) convertView.getTag();
    				}
    				addLazyImage(viewHolder.ivHeaderFlight, urlImages.get(position));  		
    				return convertView;
    			}
    		};
            this.retailers = retailers;    
            this.filter_retailers = retailers;
        }

        
        /**
         * Appends to all three collections together so their indexes stay aligned; adding a
         * section name twice would replace its adapter in the map while still adding a second
         * header and URL.
         */
        public void addSection(String section, Adapter adapter, String urlImage) {
        	headers.add(section);
    		sections.put(section, adapter);
    		urlImages.add(urlImage);
    	}
        
        
        protected void addLazyImage(ImageView ivHeaderFlight, CharSequence url) {  
			ImageLoaderHelper.displayImageAsBackground(url.toString(), ivHeaderFlight);
		}
        
       
		@Override
		public int getCount() {
			int total = 0;
    		for (Adapter adapter : sections.values()) {
    			// The extra 1 counts each section's header row.
    			total += adapter.getCount() + 1;
    		}
    		return total;
		}
 
		@Override
		public Object getItem(int position) {
		    for (Object section : this.sections.keySet()) {
		    	Adapter adapter = sections.get(section);
		    	int size = adapter.getCount() + 1;
	
		    	if (position == 0) return section;
	    		// Subtracts 1 to skip the header, e.g. position 2 in a section of 2 items gives
	    		// the child's item 1.
	    		if (position < size) return adapter.getItem(position - 1);
	
	    		position -= size;
	    	}
	    	return null;
		}
 
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * One type for headers plus the sum of every child's types, so child view types never
		 * collide.
		 */
		@Override
		public int getViewTypeCount() {
			int total = 1; 
    		for (Adapter adapter : sections.values()) {
    			total += adapter.getViewTypeCount();
    		}
    		return total;
		}

		/**
		 * Headers are type 0; a child's type is shifted by 1 plus the type counts of earlier
		 * sections, e.g. if A has 1 type, B's type 0 becomes 2; -1 means the position is past the
		 * end.
		 */
		@Override
		public int getItemViewType(int position) {
    		int type = 1; 
    		for (Object section : this.sections.keySet()) {
    			Adapter adapter = sections.get(section);
    			int size = adapter.getCount() + 1;
	
    			if (position == 0) return 0;
    			if (position < size)return type + adapter.getItemViewType(position - 1);
	
    			position -= size;
    			type += adapter.getViewTypeCount();
    		}
    		return -1;
    	}

		@Override
		public boolean isEnabled(int position) {
			// Headers (type 0) cannot be clicked.
			return (getItemViewType(position) != 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) { 
			int sectionnum = 0; 
    		for (Object section : sections.keySet()) { 
    			Adapter adapter = sections.get(section); 
    			int size = adapter.getCount() + 1; 
 
    			// The section counter, not the list position, selects the header and its image.
    			if (position == 0) return headers.getView(sectionnum, convertView, parent); 
    			if (position < size) return adapter.getView(position - 1, convertView, parent); 
 
    			position -= size; 
    			sectionnum++; 
    		} 
    		return null; 
		}

		@Override
		public Object[] getSections() {
	        String[] sections = new String[mSections.length()];
	        for (int i = 0; i < mSections.length(); i++)
	        	sections[i] = String.valueOf(mSections.charAt(i));
	        return sections;
		}

		/**
		 * Checks the requested section, then each earlier one down to '#', and returns the first
		 * row whose DirectoryItem name starts with that letter, or with any digit for section 0;
		 * header rows are strings and are skipped, and 0 is returned when nothing matches.
		 */
		@Override
		public int getPositionForSection(int section) {
	        for (int i = section; i >= 0; i--)
	            for (int j = 0; j < this.getCount(); j++)
	            	if (i == 0) {
	            		// For numeric section
	                    for (int k = 0; k <= 9; k++)
	                    	if((this.getItem(j) instanceof DirectoryItem) && StringUtils.match(String.valueOf(((DirectoryItem) this
	                    			.getItem(j)).getName().charAt(0)), String.valueOf(k)))
	                                return j;
	                } else if ((this.getItem(j) instanceof DirectoryItem) && StringUtils.match(String.valueOf(((DirectoryItem) this
	                		.getItem(j)).getName().charAt(0)), String.valueOf(mSections.charAt(i))))
	                         return j;
	        return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
	        return 0;
		}
		
		/*
		 * Class to avoid redundant calls to findViewById()
		 */
        public class ViewHolder {
        	ImageView ivHeaderFlight;
        }

		
}
