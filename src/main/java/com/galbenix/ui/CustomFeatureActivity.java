/*
 * Reads a page UUID from the launching intent, finds that page among the application's property
 * pages and fills the footer with buttons built from the page's elements. Each tap first records a
 * button action through the web service. It then starts a screen chosen by the button type. Type 1
 * opens another dynamic page, type 75 opens the flight tracker or parking screen depending on
 * arg1, and type 36 opens the directory. The uuid, pages and page fields are inherited from
 * DynamicPageActivity.
 */
package com.galbenix.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galbenix.R;
import com.galbenix.model.WebService;
import com.galbenix.model.dyncontent.DynamicButton;
import com.galbenix.ui.directory.DirectoryActivity;
import com.galbenix.ui.flighttracker.FlightTrackerActivity;
import com.galbenix.ui.parking.ParkingAvailabilityActivity;
import com.galbenix.ui.tools.MyButton;
import com.galbenix.webservice.WebServiceStub;

public class CustomFeatureActivity extends DynamicPageActivity {
	
	private Context mContext;
	/**
	 * Intent extra key for the page UUID; it is read here and also put on the flight tracker,
	 * parking and directory intents this activity starts.
	 */
	public static String EXTRA_PAGE = "pageUUID";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		loadPage(this.getIntent());

	}
	
	/**
	 * When the extra is missing, uuid keeps its current value; findPage runs even for a null
	 * intent, using whatever uuid and pages already hold.
	 */
	private void loadPage(Intent intent){
		if(intent != null){
			if(intent.hasExtra(EXTRA_PAGE))
				uuid = intent.getStringExtra(EXTRA_PAGE);
			
			pages = getTC2Application().getAllPropertyPages();
		}
		
		page = findPage(uuid);
	}
	
	protected void updateFooter()
	{
		// The first child of the content frame is used as the root that the footer layout is
		// attached to.
		ViewGroup rootPage = (ViewGroup)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
		Drawable backgroundFooter = DrawableSelector.getFooter(CustomFeatureActivity.this);

		setFooterResource(rootPage, R.layout.airport_footer);		
		getFooter(rootPage).setBackgroundDrawable(backgroundFooter);
		getFooter(rootPage).setVisibility(View.VISIBLE);
		// Buttons are added only after the footer has been made visible.
		getButtonView();

	}
	
	public View getButtonView() {
		int numberButtonColumns;
		LinearLayout footer = null;
		// With no page found, no buttons are added and null is returned.
		if (page != null) {

			// The button layout value is used as the button count, and button i comes from element
			// i, so the page needs at least that many elements and each must be a DynamicButton or
			// the get or cast throws.
			numberButtonColumns = page.getButtonLayout();

			View.inflate(mContext, R.layout.dynamic_button_layout, null);

			page.getColumnWidths();

			footer = (LinearLayout) this.findViewById(R.id.general_footer);

			// add buttons to layout
			for (int i = 0; i < numberButtonColumns; i++) {

				// get the data element from the page definition and populate the button
				DynamicButton buttonModel = (DynamicButton) page.getElements().get(i);
				MyButton button = getMyButtonView(buttonModel);
				footer.addView(button);
				// Sized against the footer's current height, which reads 0 if the footer has not
				// been laid out yet.
				button.resize(buttonModel.getHeight(), footer.getHeight());
				footer.invalidate();
			}

		}
		return footer;
	}
	
	private MyButton getMyButtonView(final DynamicButton buttonModel) {
		final MyButton button = new MyButton(mContext);
		// type 20 buttons carry their target in arg1
		String target = (buttonModel.getType() == 20) ? buttonModel
				.getArg1() : buttonModel.getLinkUUID();
		button.setDataModel(buttonModel);
		// The target is what the click records as the button UUID: arg1 for type 20, the link UUID
		// otherwise. Inside the listener it hides the inherited uuid field.
		final String uuid = target;
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebService mService = WebServiceStub.getInstance(mContext.getApplicationContext());
				mService.recordButtonAction(uuid, Integer.toString(buttonModel.getType()), "1",
						buttonModel.getDisplayText());
				// The action is recorded before navigation, so a tap is logged even when
				// startButtonActivity starts nothing.
				startButtonActivity(buttonModel);
			}
		});

		button.setText(buttonModel.getDisplayText());
		button.setTag(buttonModel.getUuid());
		return button;
	}
	
	private void startButtonActivity(DynamicButton button)
	{
		int type = button.getType();
		// Example: type 75 with arg1 "1" opens FlightTrackerActivity carrying the current page
		// UUID with a fade, arg1 "3" opens ParkingAvailabilityActivity, and any other arg1 or any
		// type besides 1, 75 and 36 starts nothing.
		switch (type) {
			case 1: {
				Intent buttonIntent = new Intent(mContext, DynamicPageActivity.class);
				buttonIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				buttonIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The linked page UUID is sent under the key puuid, not under EXTRA_PAGE.
				buttonIntent.putExtra("puuid", button.getLinkUUID());
				mContext.startActivity(buttonIntent);
				break;
			}
			case 75:
				Intent flightTracker = null;
				// arg1 must be non-null for type 75 buttons, since equalsIgnoreCase is called on
				// it.
				if (button.getArg1().equalsIgnoreCase("1")) {
					// Nothing is started while this activity is itself a FlightTrackerActivity.
					if (!(this instanceof FlightTrackerActivity)) {
						flightTracker = new Intent(this, FlightTrackerActivity.class);
						// NO_HISTORY keeps the started screen off the back stack once the user
						// leaves it.
						flightTracker.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
						flightTracker.putExtra(EXTRA_PAGE, uuid);
						this.startActivity(flightTracker);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				} else if (button.getArg1().equalsIgnoreCase("3")) {
					if (!(this instanceof FlightTrackerActivity)) {
						flightTracker = new Intent(this, ParkingAvailabilityActivity.class);
						flightTracker.putExtra(EXTRA_PAGE, uuid);
						flightTracker.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
						this.startActivity(flightTracker);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}
				break;
			case 36:
				Intent directory = new Intent(this, DirectoryActivity.class);
				directory.putExtra(EXTRA_PAGE, uuid);
				directory.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(directory);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			default:
				break;
		}
	}

}
