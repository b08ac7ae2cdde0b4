package com.galbenix.ui.adapter;

import com.galbenix.model.dyncontent.DynamicButton;

/**
 * Simple listener interface for {@link DynamicButton}
 */
public interface OnDynamicButtonClickListener {
	/** Callback method for button click event*/
	public void onDynamicButtonClick(DynamicButton button);
}
