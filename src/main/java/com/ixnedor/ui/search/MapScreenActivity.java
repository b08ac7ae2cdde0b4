/*
 * Shows a map for a retailer or amenity passed in the launching intent. onCreate reads the
 * parcelable extras first, then builds MapScreen2 from them (either may be null) and adds the view
 * it returns under detail_layout. Closing through closeButtonClick, or getting RESULT_OK back from
 * a child activity, ends this screen with RESULT_OK so the caller can close in turn.
 */
package com.ixnedor.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.dyncontent.SuperSearchAmenities;
import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.maps.MapScreen2;

public class MapScreenActivity extends DynamicPageActivity{
	private SuperSearchAmenities aminity = null;
	private DirectoryItem retailer;

	private DynamicPageActivity mActivity;

	public static final String EXTRA_SEARCH_AMENITY = "TO_SEARCH_AMENITY";
	public static final String EXTRA_RETAILER = "TO_RETAILER";
	public static final String EXTRA_LEVEL = "LEVEL";
	public static final String EXTRA_POSITION_X = "POSITION_X";
	public static final String EXTRA_POSITION_Y = "POSITION_Y";
	public String level;
	public double positionX;
	public double positionY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		
		// Must run before MapScreen2 is constructed, because the retailer and amenity fields are
		// passed to its constructor.
		loadExtras(getIntent());
		setContentView(R.layout.search_resultitem_details);
		MapScreen2 screen = new MapScreen2(mActivity, retailer, aminity);
		View view = screen.execute();
		
		// home_btn is looked up in the view returned by execute, not in the activity layout; here
		// it only finishes this screen without setting a result.
		Button backButton = (Button) view.findViewById(R.id.home_btn);
		backButton.setBackgroundResource(R.drawable.back_icon);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MapScreenActivity.this.finish();
			}
		});
		((LinearLayout) findViewById(R.id.detail_layout)).addView(view);
	
	}

	/**
	 * Each extra is read only when its key is present, so a missing key leaves that field null.
	 */
	private void loadExtras(Intent intent)  {
		if(intent != null) {
			Bundle bundle = getIntent().getExtras();
			if (intent.hasExtra(EXTRA_RETAILER))
				retailer = (DirectoryItem)bundle.getParcelable(EXTRA_RETAILER);
			if (intent.hasExtra(EXTRA_SEARCH_AMENITY)) {
				aminity = (SuperSearchAmenities) bundle.getParcelable(EXTRA_SEARCH_AMENITY);
			}
		}
	}
	/**
	 * Unlike the back button, this sets RESULT_OK before finishing, so the launching screen sees a
	 * close request.
	 */
	public void closeButtonClick(View v) {
		setResult(RESULT_OK);
		finish();

	}
		

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is passed up, so a close in a deeper screen unwinds this one too; any
		// other result leaves it open.
		if (resultCode == RESULT_OK)  {
			setResult(RESULT_OK);
			finish();
		}
	}
	
}
