/*
 * Trampoline activity: it takes the "item" button from the intent extras, starts that button's
 * activity through DynamicPageConverter, and finishes itself at once.
 */
package com.galbenix.tray;

import android.os.Bundle;

import com.galbenix.model.dyncontent.DynamicButton;
import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.adapter.DynamicPageConverter;

public class GroupActivity extends DynamicPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    DynamicButton item=null;
		Bundle b;
		// Without extras, item stays null and is passed on as null.
		if ((b = this.getIntent().getExtras()) != null) {
			item= b.getParcelable("item");
			b.getString("group");
		}
		DynamicPageConverter.startButtonActivityStatic(this, item);
		this.finish();
	}

}
