/*
 * Feeds an ExpandableListView with a tray menu built from a map. The "Menu_Headers" list supplies
 * the groups, and each group's children are the list stored under that header's display text. When
 * the show_languagesettings_in_left_nav flag is set, a settings row is appended and drawn as a
 * second group type. Group rows show an image or a search bar. Taps on children, on childless
 * groups, on the search bar or on the voice button log an action through the web service, close
 * any open left or right tray, and start an activity. The owner must call setInflater before child
 * rows are drawn and must forward group clicks to onGroupClick.
 */
package com.galbenix.tray;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.WebService;
import com.galbenix.model.dyncontent.DynamicButton;
import com.galbenix.model.dyncontent.DynamicElement;
import com.galbenix.model.dyncontent.DynamicSuperSearch;
import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.LanguageSettingsActivity;
import com.galbenix.ui.adapter.DynamicPageConverter;
import com.galbenix.ui.adapter.DynamicTableConverter;
import com.galbenix.ui.adapter.OnTableButtonClickListener;
import com.galbenix.ui.supersearch.SuperSearchActivity;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.webservice.WebServiceStub;

import java.util.HashMap;
import java.util.List;

public class MyExpandableAdapter extends BaseExpandableListAdapter {

   
    /**
     * Used for resources, for the screen height, and as the context that starts every activity
     * launched from the tray.
     */
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Holds the header list under "Menu_Headers"; every other key is a header display text that
     * maps to that group's children.
     */
    private HashMap<String, List<DynamicElement>> menus = null;
    /**
     * Stays null when the map is null or has no "Menu_Headers" key, and getGroupCount then reports
     * zero groups.
     */
    private List<DynamicElement> menuHeaders;
    /**
     * Row image height as a fraction of the display height. On a 1920 px tall display, (int)(0.09
     * * 1920) gives 172 px for each group and child image.
     */
    private final double listItemHeight=0.09;
    private int mDevHeight;

    /**
     * This method gets the size of the screen for context and the hashmap from which it loads the values for 
     * creating the menu
     * 
     * @param activity 
     * @param menus
     */
    protected MyExpandableAdapter(Activity activity, HashMap<String, List<DynamicElement>> menus ) {
        this.activity = activity;
        this.menus = menus;
        mDevHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        // HashMap.get returns the stored list itself, so appending the settings row below also
        // changes the header list held in the caller's map.
        if (menus != null && menus.containsKey("Menu_Headers")) {
        	menuHeaders = menus.get("Menu_Headers");	
			
			if (activity.getResources().getBoolean(R.bool.show_languagesettings_in_left_nav)) {
				DynamicButton settingsElement = new DynamicButton();
				settingsElement.setUuid("settings");
				settingsElement.setDisplayText("settings");
				// The contains check relies on DynamicButton equality, so an equal settings row
				// already in the list is not added a second time.
				if (!menuHeaders.contains(settingsElement)) {
					menuHeaders.add(settingsElement);
				}
			}
		} 
        		      
    }

    public void setInflater(LayoutInflater inflater, Activity activity) {
        this.inflater = inflater;
    }

    /**
     * When the settings flag is on, there are two view types so that the settings row is never
     * recycled as a normal group row or the reverse.
     */
    @Override
    public int getGroupTypeCount() {
    	if (activity.getResources().getBoolean(R.bool.show_languagesettings_in_left_nav)) {
    		return 2;
    	} else {
    		return super.getGroupTypeCount();
    	}
			
	}
    
    @Override
    public int getGroupType(int groupPosition) {
    	// Only the last position is treated as settings. This matches the constructor, which
    	// appends the settings row at the end of the header list.
    	if (activity.getResources().getBoolean(R.bool.show_languagesettings_in_left_nav)
    			&& groupPosition == getGroupCount() - 1) {
    		return 1;
    	} else {
    		return super.getGroupType(groupPosition);
    	}
			
	}
    
    @Override
    public DynamicElement getChild(int groupPosition, int childPosition) {
    	// A child list is found by the header's display text, so two headers with the same text
    	// share the same children.
    	DynamicElement item = menuHeaders.get(groupPosition);	
    	if (item != null) {
			if (menus.containsKey(((DynamicButton) item).getDisplayText())) {
				return menus.get(((DynamicButton) item).getDisplayText()).get(childPosition);
			} else {
				return null;
			}
    	} else {
    		return null;
    	}	    	
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * Child rows are inflated with the inflater passed to setInflater. Only DynamicButton children
     * get a sized image, and other children keep whatever the reused view already shows.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {

        final DynamicElement childItem = getChild(groupPosition, childPosition);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.child_item, null);
        }  
        TextView listName = (TextView) convertView.findViewById(R.id.list_name);
        
        if(childItem != null && childItem instanceof DynamicButton){
        	ImageView child_img = (ImageView)convertView.findViewById(R.id.img_child);
        	LinearLayout.LayoutParams child_imageParams = new LinearLayout.LayoutParams(
        			LinearLayout.LayoutParams.MATCH_PARENT,
        			(int)(listItemHeight*mDevHeight));
        	
        	child_img.setLayoutParams(child_imageParams);
        	
        	ImageLoaderHelper.displayImageAsBackground(((DynamicButton)childItem).getImageUrl(), child_img);
        }
        
        // The click handler reads the item back from the tag, so a recycled view always launches
        // the item it was last bound to.
        convertView.setTag(childItem);

        convertView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
			@Override
            public void onClick(View v) {
            	if(v.getTag() instanceof  DynamicButton) {
            		
            		// Opens GroupActivity for the tapped child, passing the button as "item" and
            		// its text as "group". CLEAR_TOP returns to an existing GroupActivity instead
            		// of stacking a new one.
            		Intent intent =new Intent(TC2Application.getCurrentShowingActivity(), GroupActivity.class);
            		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle b = new Bundle();
		            b.putParcelable("item", (DynamicButton) v.getTag());
		            b.putString("group", ((DynamicButton) v.getTag()).getDisplayText());
		            
		            WebService service = WebServiceStub.getInstance(TC2Application.getAppContext());
					service.recordButtonAction("","", "2","Tray subMenu button pressed="+((DynamicButton) v.getTag()).getDisplayText());
		            intent.putExtras(b);
		            // The open trays are closed before the new activity starts. Each closeMenu
		            // call clicks that tray's close button, which finishes the tray.
		            if (TC2Application.leftMenus != null){
			    		Leftmenu.closeMenu();	
			    	}
					if (TC2Application.rightMenus != null){
			    		Rightmenu.closeMenu();	
			    	}
		            activity.startActivity(intent);
            	}
            }
        });

        return convertView;
    }

    /**
     * onGroupClick uses this count to choose between expanding a group and launching its button
     * directly. Headers that are not DynamicButtons, and headers with no matching key, count as
     * childless.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
    	DynamicElement item = menuHeaders.get(groupPosition);
    	if (item != null && item instanceof DynamicButton) {  		
	    	if (menus.containsKey(((DynamicButton) item).getDisplayText())) {		
	    		return menus.get(((DynamicButton) item).getDisplayText()).size();
	    	} else {
	    		return 0;
	    	}	    	    
        } else {
        	return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
    	if (menuHeaders != null && menuHeaders.size() > 0) {
    		return menuHeaders.size();
    	} else {
    		return 0;
    	}    	
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * Group type 0 is a normal row with a recycled ViewHolder. Any other type is the settings row,
     * which is inflated fresh each time without a holder.
     */
    @SuppressLint("NewApi")
	@Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    	int groupType = getGroupType(groupPosition);
    	ViewHolder viewHolder;
    	if (groupType == 0) {
	        if (convertView == null) {
	        	// When there are no groups and nothing to recycle, no view is built and null is
	        	// returned.
	        	if ( getGroupCount() == 0){
	        		return convertView;
	        	}else{
	        		convertView = View.inflate(TC2Application.getAppContext(), R.layout.list_group_item, null);
	            	
	        		viewHolder = new ViewHolder();
	        		
	                viewHolder.search_bar = (LinearLayout)convertView.findViewById(R.id.tray_super_search);
	                viewHolder.grp_img = (ImageView)convertView.findViewById(R.id.list_img);
	        	}
	        } else {
	        	// A recycled view already carries the ViewHolder set at the end of an earlier
	        	// bind.
	        	viewHolder = (ViewHolder)convertView.getTag();
	        }
	        
	        viewHolder.menuItem = menuHeaders.get(groupPosition);	      
	        
	        // The search bar is shown only for a super-search header at position 0. A
	        // DynamicButton header hides it again, because recycled rows may still have it
	        // visible.
	        if (viewHolder.menuItem != null && viewHolder.menuItem instanceof DynamicSuperSearch){        		
	        	if ( groupPosition ==0){
	        	viewHolder.search_bar.setVisibility(View.VISIBLE);
	        	 if(viewHolder.grp_img!= null){
	        	viewHolder.grp_img.setVisibility(View.GONE);
	        	 }
	        	}
	        	
	        }
	        if (viewHolder.menuItem != null && viewHolder.menuItem instanceof DynamicButton) { 	       
	        	DynamicButton button = (DynamicButton) (viewHolder.menuItem); 
	        	LinearLayout.LayoutParams group_imageParams = new LinearLayout.LayoutParams(
	        			LinearLayout.LayoutParams.MATCH_PARENT,
	        			(int)(listItemHeight*mDevHeight));
	        	viewHolder.grp_img.setLayoutParams(group_imageParams);
	        	// A collapsed group shows the normal image URL and an expanded group shows the
	        	// selected image URL, so expanding or collapsing changes the picture.
	        	if (isExpanded == false) {        			
	                	ImageLoaderHelper.displayImageAsBackground(button.getImageUrl(), viewHolder.grp_img);
	        	} else {        			
	        		ImageLoaderHelper.displayImageAsBackground(button.getSelectedImageUrl(), viewHolder.grp_img);
	        	}        		
	        	if (viewHolder.search_bar != null){
	        	viewHolder.search_bar.setVisibility(View.GONE);
	        	}
	        	viewHolder.grp_img.setVisibility(View.VISIBLE);
	        }
	        convertView.setTag(viewHolder);
	        
	        // The lookup key passed to DynamicTableConverter.getButtonAction. The voice button
	        // below uses the same value, so both controls reach the same registered listener.
	        final int SEARCH_ID = 999;
	       //listen for touch of the search bar
	        viewHolder.search_bar.setOnClickListener(new View.OnClickListener() {

		        @Override
		        public void onClick(View v) {	
		        	new Intent(activity, GroupActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					if (TC2Application.leftMenus != null){
		        		Leftmenu.closeMenu();	
		        	}
					if (TC2Application.rightMenus != null){
		        		Rightmenu.closeMenu();	
		        	}
					WebService service = WebServiceStub.getInstance(TC2Application.getAppContext());
		        	service.recordButtonAction("","", "2","Tray Super Search button pressed");
					// If the current screen has registered a listener, it handles the search in
					// place. Otherwise SuperSearchActivity opens with an empty search string, and
					// REORDER_TO_FRONT brings back an existing instance.
					OnTableButtonClickListener clickListenerFromCurrentActivity =
		                    DynamicTableConverter.getButtonAction(SEARCH_ID);
		            if (clickListenerFromCurrentActivity != null) {
		                clickListenerFromCurrentActivity.onSuperSearchClick("");
		            }else{
		         	Intent superSearchIntent = new Intent(activity, SuperSearchActivity.class);
		         	superSearchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        	superSearchIntent.putExtra("SEARCH_STRING", "");
		        	activity.startActivity(superSearchIntent);
		            }

		        }
		    });
	               
	       //listen for touch of different text in the search bar
	        View search_text = viewHolder.search_bar.findViewById(R.id.SuperSearch_text);
	        // The text area inside the search bar receives its own taps, so it repeats the search
	        // bar's behaviour.
	        search_text.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new Intent(activity, GroupActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					if (TC2Application.leftMenus != null){
			    		Leftmenu.closeMenu();	
			    	}
					if (TC2Application.rightMenus != null){
			    		Rightmenu.closeMenu();	
			    	}
					WebService service = WebServiceStub.getInstance(TC2Application.getAppContext());
		        	service.recordButtonAction("","", "2","Tray Super Search button pressed");
					OnTableButtonClickListener clickListenerFromCurrentActivity =
		                    DynamicTableConverter.getButtonAction(SEARCH_ID);
		            if (clickListenerFromCurrentActivity != null) {
		                clickListenerFromCurrentActivity.onSuperSearchClick("");
		            }else{
		             	Intent superSearchIntent = new Intent(activity, SuperSearchActivity.class);
		            	superSearchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		            	superSearchIntent.putExtra("SEARCH_STRING", "");
		            	activity.startActivity(superSearchIntent);
		            }

				}
			});
	                  
	       //listen for voice the search bar
	        View voice_button = viewHolder.search_bar.findViewById(R.id.voice_right_button);
			final int VOICE = 999;
	        // Unlike the search handlers, the voice handler has no fallback activity. It calls
	        // onTableButtonClick(null) only when a listener is registered, and otherwise it only
	        // logs the tap and closes the trays.
	        voice_button.setOnClickListener(new View.OnClickListener() {

		        @Override
		        public void onClick(View v) {
		        	OnTableButtonClickListener clickListenerFromCurrentActivity =
			                    DynamicTableConverter.getButtonAction(VOICE);
			       
			        new Intent(activity, GroupActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					if (TC2Application.leftMenus != null){
			    		Leftmenu.closeMenu();	
			    	}
					if (TC2Application.rightMenus != null){
			    		Rightmenu.closeMenu();	
			    	}
					WebService service = WebServiceStub.getInstance(TC2Application.getAppContext());
		        	service.recordButtonAction("","", "2","Tray Super Search button pressed");
		        	if (clickListenerFromCurrentActivity != null) {
		                clickListenerFromCurrentActivity.onTableButtonClick(null);
		            }

		        }
		    });
    	}else{
    		convertView = View.inflate(TC2Application.getAppContext(), R.layout.list_group_settings_item, null);
    	}
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
  
	/**
	 * Returning false lets ExpandableListView expand or collapse the group itself. Returning true
	 * consumes the click.
	 */
	public boolean onGroupClick(View v, int groupPosition) {
		if (activity.getResources().getBoolean(R.bool.show_languagesettings_in_left_nav)
				&& groupPosition == getGroupCount() - 1) {
			// Settings open only when a last property uuid is stored. With no uuid, the method
			// falls through to return false and the tap has no special effect.
			String currentPropertyUuid = TC2Application.getStorage().getLastPropertyUuid();
			if (currentPropertyUuid != null) {
				((TC2Application)activity.getApplication()).setInProperty(true);
				Intent intent = new Intent(activity, LanguageSettingsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("isSettings", true);
				activity.startActivity(intent);			
				return false;
			}
		} else {
			// Childless groups act as buttons. The row's ViewHolder tag, set in getGroupView,
			// supplies the header element.
			if (getChildrenCount(groupPosition) <= 0) {
				ViewHolder vh = (ViewHolder) v.getTag();
				DynamicElement item = vh.menuItem;
				if (item != null && item instanceof DynamicButton) {
				
					WebService service = WebServiceStub.getInstance(TC2Application.getAppContext());
					service.recordButtonAction("","","2","Tray button pressed = "+((DynamicButton) item).getDisplayText());
					DynamicButton button = (DynamicButton) item;
					// The button is started from DynamicPageActivity.mActivity, not from this
					// adapter's activity.
					DynamicPageConverter.startButtonActivityStatic(DynamicPageActivity.mActivity,button);
					if (TC2Application.leftMenus != null){
			    		Leftmenu.closeMenu();	
			    	}
					if (TC2Application.rightMenus != null){
			    		Rightmenu.closeMenu();	
			    	}
				}
				// Returning true stops the list from trying to expand a group that has no
				// children.
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Caches the group's element and its two views, so that a bind and a click can reach them
	 * without new lookups.
	 */
	static class ViewHolder {
		DynamicElement menuItem;
		LinearLayout search_bar;
		ImageView grp_img;
	}
}
