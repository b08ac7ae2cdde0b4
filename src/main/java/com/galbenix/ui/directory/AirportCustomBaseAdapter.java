/*
 * Flattens an ordered map of section names to child adapters into a single list in which each
 * section is a header row followed by its child rows. Headers come from an inner ArrayAdapter
 * whose entries addSection appends in the same order as the map keys. getCount, getItem,
 * getItemViewType and getView each walk the sections in insertion order and subtract each
 * section's size (child count plus one) until the position falls inside a section. For fast
 * scrolling, a fixed "#" plus A–Z index is mapped to the first DirectoryItem whose name starts
 * with that letter.
 */
package com.galbenix.ui.directory;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.ui.tools.customfont.CustomTextView;
import com.galbenix.utils.StringUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Implementation of a standard android BaseAdapter 
 * extension with sections
 */
public class AirportCustomBaseAdapter extends BaseAdapter implements SectionIndexer{
	
	private Activity mActivity;
	/**
	 * Insertion order is kept so that the n-th key lines up with the n-th header entry, which
	 * getView relies on.
	 */
	public final Map<String,Adapter> sections = new LinkedHashMap<String,Adapter>();
	/**
	 * Index labels; index 0 is "#", which stands for digits.
	 */
	private final String mSections="#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	public ArrayAdapter<String> headers = null;
	
	private List<DirectoryItem> retailers;
	private List<DirectoryItem> filter_retailers;
	
	
	public AirportCustomBaseAdapter(Activity activity,Context context,List<DirectoryItem> retailers){
		mActivity = activity;
		headers = new ArrayAdapter<String>(context,
				R.layout.section_header_airport) {
					// Header row: inflates a view when no recycled one is given, then sets the
					// title and font.
					public View getView(int position,View convertView,ViewGroup parent) {
						if(convertView==null){
							convertView = mActivity.getLayoutInflater().inflate(R.layout.section_header_airport, null);
						}
						CustomTextView tv = (CustomTextView)convertView.findViewById(R.id.section_header_title);
						tv.setText(getItem(position));
						tv = (CustomTextView)convertView.findViewById(R.id.section_header_title);
						tv.setTypeface(TC2Application.get(TC2Application.getAppContext(), "fonts/avenirltstd-light.otf"));
						return(convertView);
					}
		};
		filter_retailers = this.retailers = retailers;
	}
	
	
	
	
	/**
	 * Sections must be added through this method so the header list and the map stay in step. A
	 * name already present replaces its adapter in the map but appends another header.
	 */
	public void addSection(String section,Adapter adapter){
		headers.add(section);
		sections.put(section,adapter);
	}
	
	/**
	 * Each section counts its children plus one header; sections of 3 and 2 items give 7.
	 */
	public int getCount(){
		int total=0;
		Iterator<Adapter> iter = sections.values().iterator();
		while (iter.hasNext()) {
			Adapter adapter = iter.next();
			total+=adapter.getCount()+1;
		}
		return total;
	}

	/**
	 * Example: with sections of 3 and 2 items, position 5 is not inside the first section (size
	 * 4), so it becomes 1. In the second section it is not 0 and is below 3, so item 0 of that
	 * adapter is returned. A position past the end returns null.
	 */
	public Object getItem(int position) {
		Iterator<String> iter = sections.keySet().iterator();
		
		while(iter.hasNext()){
			String section = iter.next();
			Adapter adapter = sections.get(section);
			int size = adapter.getCount()+1;
			if(position==0)return section;
			if(position<size)return adapter.getItem(position-1);
			position-=size;
		}
		return null;
	}
	
	/**
	 * Type 0 is kept for headers, and each child adapter gets its own block of types after it.
	 */
	public int getViewTypeCount(){
		int total=1;
		Iterator<Adapter> iter = sections.values().iterator();
		while(iter.hasNext()){
			Adapter adapter = iter.next();
			total+=adapter.getViewTypeCount();
		}
		return total;
	}
	
	/**
	 * Example: if the first adapter has one view type, its rows get type 1 and rows of the second
	 * adapter start at type 2. Headers return 0 and positions past the end return -1.
	 */
	public int getItemViewType(int position){
		int type=1;
		Iterator<String> iter = sections.keySet().iterator();
		while(iter.hasNext()){
			String section = iter.next();
			Adapter adapter = sections.get(section);
			int size = adapter.getCount()+1;
			if(position==0)return 0;
			if(position<size)return type+adapter.getItemViewType(position-1);
			
			position -= size;
			type+=adapter.getViewTypeCount();
		}
		
		return-1;
	}
	
	public boolean isEnabled(int position)
	{
		// Header rows are not clickable.
		return(getItemViewType(position)!=0);
	}
	
	public long getItemId(int position)
	{
		return(position);
	}
	
	public View getView(int position,View convertView,ViewGroup parent)
	{
		int sectionnum=0;
		Iterator<String> iter = sections.keySet().iterator();
		while(iter.hasNext())
			{
			String section = iter.next();
			Adapter adapter = sections.get(section);
			int size = adapter.getCount()+1;
			// sectionnum counts the sections passed so far, so it picks the matching header entry.
			if(position==0)return(headers.getView(sectionnum,convertView,parent));
			if(position<size)return(adapter.getView(position-1,convertView,parent));
			position-=size;
			sectionnum++;
			}
		return (null);
	}

	public Object[]getSections(){
		String[]res=new String[mSections.length()];
		for(int i=0;i<mSections.length();i++)res[i]=String.valueOf(mSections.charAt(i));
		return res;
		}

	/**
	 * Starts at the requested label and steps back toward "#", returning the first row whose
	 * DirectoryItem name starts with that label as judged by StringUtils.match. Example: for "C"
	 * with no C names but some B names, the first B row is returned; if nothing matches, 0.
	 */
	public int getPositionForSection(int section)
	{
		
		for (int j=section;j>=0;j--)
		{
			for(int i=0;i<getCount();i++)
				{
					// Section "#" matches names starting with a digit
					if(j==0){
						for (int t=0; t<=9; t++){
							if(getItem(i) instanceof DirectoryItem && StringUtils.match(String.valueOf((((DirectoryItem)getItem(i)).getName().charAt(0))),String.valueOf(t))){
								return i;				
							}
						}
					}else{
				if(getItem(i)instanceof DirectoryItem&&StringUtils.match(String.valueOf((((DirectoryItem)getItem(i)).getName().charAt(0))),String.valueOf(mSections.charAt(j))))return i;
					}
            }
		}
		return 0;
	}

	public int getSectionForPosition(int position)
	{
		return 0;
	}

}
