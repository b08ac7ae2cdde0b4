package com.galbenix.ui.adapter;

import com.galbenix.model.dyncontent.DynamicTableButton;

/**
 * Simple listener interface for {@link DynamicTableButton}
 */
public interface OnTableButtonClickListener {
	/** Callback method for button click event*/
	public void onTableButtonClick(DynamicTableButton button);
	
	/** Callback method for super search event*/
	public void onSuperSearchClick(String textToSearch);
}
