/*
 * Base for screens that show a vertical list of rows built by subclasses. onCreate sets the list
 * layout and a header with back and home buttons, then clears the list and calls the abstract
 * updateListView, which fills rows through getRowView and the row setters. getRowView reuses the
 * child already at an index or inflates a default row with the standard background and a next
 * arrow. The setters then fill the title, message and left and right icons of that row, hiding
 * parts whose value is null.
 */
package com.galbenix.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.ui.utils.ImageLoaderHelper;

/**
 * Extends {@link DefaultGeneralActivity} with default list capability
 * 
 */
abstract public class DefaultListActivity<E> extends DefaultGeneralActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        // initContent must run before updateContent because the list container that updateContent
        // looks up comes from the default_list layout.
        initContent();
        updateContent();
        
    }
    
    /**
     * Applies default header and default list layouts to general content
     */
    protected void initContent() {
        setContentResource(R.layout.default_list);
        
        setDefaultHeader("", true, true);
    }
    
    /**
     * Removes all previous list elements and calls {@link DefaultListActivity#updateListView(android.view.ViewGroup) updateListView} 
     * to add new elements and update view content
     */
    protected void updateContent(){
        
    	// Rows are removed first so each update rebuilds the list from an empty container, and
    	// getRowView then creates rows in index order.
    	getListView().removeAllViews();
        
        updateListView(getListView());
    }
    
	/**
	 * Get list item view at the given index, creating and adding a default one if absent
	 * 
	 * @param index element index
	 * @return list item view
	 */
	protected View getRowView(final int index) {
	    // index may be at most the current child count, since addView inserts at that position;
	    // after a clear, rows must be requested as 0, 1, 2 and so on.
	    View item = getListView().getChildAt(index);
	    if (item == null) {
	        item = View.inflate(this, R.layout.default_list_item, null);
	        item.setBackgroundDrawable(DrawableSelector.getDefaultListItem(this));
	        setRightIcon(item, DrawableSelector.getButtonNext(this));
	        getListView().addView(item, index);
	    }
	    return item;
	}
	
	protected ViewGroup getListView(){
	    return (ViewGroup) findViewById(R.id.default_list);
	}
	
	protected void setLeftIcon(View view, CharSequence icon, boolean lazy) {
	    
		ImageView imageView = (ImageView) view.findViewById(R.id.default_list_item_left_icon);
		if (icon != null) {
		    imageView.setBackgroundDrawable(DrawableSelector.getDefaultListItemIcon(this));
		    // The placeholder background is set first, then ImageLoaderHelper receives the icon
		    // string as the image source for the same view's background.
		    ImageLoaderHelper.displayImageAsBackground(icon.toString(), imageView);
		    imageView.setVisibility(View.VISIBLE);
		} else {
	    	imageView.setVisibility(View.GONE);
	    }
	}
	
	protected void setRowTitle(View view, CharSequence title) {
	    
	    TextView titleView = (TextView) view.findViewById(R.id.default_list_item_title);
	    
	    if (title != null){
	        titleView.setText(title);
	        
	        titleView.setVisibility(View.VISIBLE);
	    } else {
	        // A null title clears the text and hides the view with GONE so the row takes no space
	        // for it.
	        titleView.setText("");
	        
	        titleView.setVisibility(View.GONE);
	    }
	}
	
	protected TextView getRowTitle(View view) {
	    return ((TextView) view.findViewById(R.id.default_list_item_title));
	}
	
	public void setRowMessage(View view, CharSequence message) {
	    
		TextView messageView = (TextView) view.findViewById(R.id.default_list_item_message);
		
		if (message != null){
		    messageView.setText(message);
		    
		    messageView.setVisibility(View.VISIBLE);
		} else {
		    messageView.setText("");
		    
		    messageView.setVisibility(View.GONE);
		}
	}
	
	protected void setRightIcon(View view, Integer resource) {
	    
		ImageView rightIcon = (ImageView) view.findViewById(R.id.default_list_item_right_icon);
		// A null resource keeps whatever image the row already has but still makes the icon
		// visible.
		if (resource != null) {
		    rightIcon.setImageResource(resource);
		}
		rightIcon.setVisibility(View.VISIBLE);
	}
	
	protected void setRightIcon(View view, Drawable icon) {
        
	    ImageView rightIcon = (ImageView) view.findViewById(R.id.default_list_item_right_icon);
        if (icon != null) {
            rightIcon.setImageDrawable(icon);
        }
        rightIcon.setVisibility(View.VISIBLE);
    }
	
	protected abstract void updateListView(ViewGroup listView);
	
}
