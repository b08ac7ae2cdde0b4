/*
 * Shows a map screen for one retailer or one amenity, read from the launching intent's extras.
 * onCreate reads the extras first, then builds a MapScreen2 from them and puts the view it returns
 * into the detail layout. A RESULT_OK coming back from a child screen is passed up and closes this
 * screen too.
 */
package com.galbenix.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galbenix.R;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.dyncontent.SuperSearchAmenities;
import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.maps.MapScreen2;

public class MapScreenActivity extends DynamicPageActivity{
	
	private DirectoryItem retailer;
	private DynamicPageActivity mActivity;
	private SuperSearchAmenities aminity = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// Must run before MapScreen2 is built, because retailer and aminity are handed to it; an
		// absent extra leaves its field null.
		loadExtras( getIntent() );
		setContentView(R.layout.search_resultitem_details);
		MapScreen2 screen = new MapScreen2( mActivity, retailer, aminity );
		View view = screen.execute();
		
		// The home button belongs to the view returned by MapScreen2; here it gets a back icon and
		// only finishes, with no result set.
		Button closeButton =(Button)view.findViewById(R.id.home_btn);
		closeButton.setBackgroundResource(R.drawable.back_icon);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			
			}
		});
		
		
		((LinearLayout) findViewById( R.id.detail_layout )).addView( view );
	}
	
	
	private void loadExtras(Intent intent) {
		if (intent != null) {
			Bundle bundle = getIntent().getExtras();
			if (intent.hasExtra("TO_RETAILER")) {
				retailer = (DirectoryItem) bundle.getParcelable("TO_RETAILER");
			}
			if (intent.hasExtra("TO_SEARCH_AMENITY"))
			{
				aminity = (SuperSearchAmenities) bundle.getParcelable("TO_SEARCH_AMENITY");
			}
				
		}
	}
	
	
	public void closeButtonClick(View view){
		setResult(RESULT_OK);
		finish();
		
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		if ( resultCode == RESULT_OK )
		{
			setResult(RESULT_OK);
			finish();
		}
	}
	
	

}
