/*
 * Shows one restaurant's details, fetched by LoadRestaurantDetailsTask from the restaurantId
 * string extra, and turns its map, website, menu and phone views into actions. onCreate builds the
 * views first so updateGUI can fill them when the task completes. A missing id or a null result
 * shows a message dialog tagged 2, and onDialogFinished finishes the activity when dialogId is 2.
 * Each action view gets its own listener holding the values it needs, and is enabled only when
 * those values are present. A phone tap opens a choice dialog tagged 1, and the call is placed
 * only when that dialog reports choice 3.
 */
package com.galbenix.ui.dining;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.dining.RestaurantDetails;
import com.galbenix.task.LoadRestaurantDetailsTask;
import com.galbenix.task.TaskListener;
import com.galbenix.ui.BrowserActivity;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.MyMapActivity;

public class RestaurantDetailsActivity extends DefaultGeneralActivity {
	private static final String LOG_TAG = RestaurantDetailsActivity.class.getSimpleName();
	
    private View mapView;
    private View websiteView;
    private View menuView;
    private TextView phoneCallView;
    private TextView locationView;
    private TextView descriptionView;
    
    private String restaurantId;
    /**
     * Holds the number awaiting confirmation. PhoneCallClickListener sets it just before opening
     * the choice dialog, and onDialogFinished reads it.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        createGUI();
        if (loadExtras()) {
            loadData();
        } else {
        	showMessageDialog("No Data", "Some parameters are missing", 2);
        }
    }
    
    private boolean loadExtras() {
    	// Cleared first, so a missing intent or extra returns false.
    	restaurantId = null;
    	Intent intent = getIntent();
    	if (intent != null) {
    		restaurantId = intent.getStringExtra("restaurantId");
    	}
    	return (restaurantId != null);
    }
    
    private void loadData() {
        // The task runs in the background and calls back with null on failure, which leads to
        // dialog 2 and finish.
        LoadRestaurantDetailsTask task = new LoadRestaurantDetailsTask(this,
        		new TaskListener<RestaurantDetails>(){
            @Override
            public void onComplete(RestaurantDetails restaurantDetails) {
                if (restaurantDetails != null) {
                    updateGUI(restaurantDetails);
                } else {
                	showMessageDialog("No Data", "Restaurant details not available", 2);
                }
            }
        });
        task.execute(restaurantId);
    }
    
    private void createGUI() {
        setContentResource(R.layout.dining_restaurant_details);
        // The header starts with an empty title; updateGUI later sets the restaurant name.
        setDefaultHeader("", false, false);
        
        getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));        

        locationView = (TextView)findViewById(R.id.dining_restaurant_details_location);
        descriptionView = (TextView)findViewById(R.id.dining_restaurant_details_description);
        mapView = findViewById(R.id.dining_restaurant_details_map);
        websiteView = findViewById(R.id.dining_restaurant_details_website);
        menuView = findViewById(R.id.dining_restaurant_details_menu);
        phoneCallView = (TextView)findViewById(R.id.dining_restaurant_details_phone_call);
    }

    private void updateGUI(RestaurantDetails restaurant) {
    	String location = getLocation(restaurant);
    	
        String name = restaurant.getName();
        String description = restaurant.getDescription();
        String webLink = restaurant.getWebsiteUrl();
        String menuUrl = restaurant.getMenuUrl();
        String phoneNumber = getPhoneNumber(restaurant);
    	String latitudeStr = restaurant.getLatitude();
    	String longitudeStr = restaurant.getLongitude();
    	Double latitude = null;
    	Double longitude = null;
    	// Coordinates are parsed only when both strings are non-empty. If latitude parses but
    	// longitude fails, latitude stays set and longitude stays null, and the map view is
    	// disabled.
    	if ( (latitudeStr != null) && (latitudeStr.length() > 0) &&
    			(longitudeStr != null) && (longitudeStr.length() > 0) ) {
    		try {
    			latitude = Double.valueOf(latitudeStr);
    			longitude = Double.valueOf(longitudeStr);
    		} catch (NumberFormatException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	setTitle(name);
    	locationView.setText(location);
    	descriptionView.setText(description);
    	// The label uses the number after getPhoneNumber has stripped its "Phone:" prefix.
    	phoneCallView.setText((phoneNumber != null) ? "Call: " + phoneNumber : "");
    	mapView.setEnabled((latitude != null) && (longitude != null));
    	websiteView.setEnabled((webLink != null) && (webLink.length() > 0));
    	menuView.setEnabled((menuUrl != null) && (menuUrl.length() > 0));
    	phoneCallView.setEnabled((phoneNumber != null) && (phoneNumber.length() > 0));
    	
    	// Listeners are attached even to disabled views. A disabled view delivers no clicks, and
    	// MapClickListener also checks its coordinates before opening the map.
    	mapView.setOnClickListener(new MapClickListener(name, latitude, longitude));
    	websiteView.setOnClickListener(new WebUrlClickListener(name, webLink));
    	menuView.setOnClickListener(new WebUrlClickListener(name, menuUrl));
    	phoneCallView.setOnClickListener(new PhoneCallClickListener(phoneNumber));
    }

    /**
     * Joins the present parts and drops missing ones together with their separators. For example,
     * "1 Main St", "Springfield", "IL", "62701" gives "1 Main St\n\nSpringfield, IL 62701"; all
     * parts missing gives an empty string.
     */
    private String getLocation(RestaurantDetails restaurant) {
    	StringBuffer location = new StringBuffer();
    	
    	String address = restaurant.getAddress();
    	String city = restaurant.getCity();
    	String state = restaurant.getState();
    	String postalCode = restaurant.getPostalCode();
    	if ( (address != null) && (address.length() != 0) ) {
    		location.append(address).append("\n").append("\n");
    		}
		if ( (city != null) && (city.length() != 0) ) {
    		location.append(city).append(", ");
		}
		if ( (state != null) && (state.length() != 0) ) {
    		location.append(state).append(" ");
		}
		if ( (postalCode != null) && (postalCode.length() != 0) ) {
    		location.append(postalCode);
		}
		
    	return location.toString();
    }

    private String getPhoneNumber(RestaurantDetails restaurant) {
    	String phoneNumber = restaurant.getPhoneNumber();
    	if (phoneNumber != null) {
    		// Only the literal "Phone:" text is removed, so "Phone:555-0100" becomes "555-0100",
    		// and any other text, spaces included, is kept.
    		phoneNumber = phoneNumber.replace("Phone:", "");
    	}
    	return phoneNumber;
    }
    
    private void loadMap(String title, double latitude, double longitude) {
        Log.i(LOG_TAG, "Loading Map: latitude="+latitude+", longitude="+longitude);
    	Intent intent = new Intent(this, MyMapActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	intent.putExtra("title", title);
    	intent.putExtra("latitude", latitude);
    	intent.putExtra("longitude", longitude);
    	startActivity(intent);
    }

    private void loadUrl(String title, String url) {
        Log.i(LOG_TAG, "Loading url: "+url);
    	Intent intent = new Intent(this, BrowserActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	intent.putExtra("title", title);
    	intent.putExtra("url", url);
    	startActivity(intent);
    }
    
    @Override
    public void onDialogFinished(DialogInterface dialog, int which) {
    	// The call happens only when dialog 1 ends with choice 3, using the number stored in the
    	// field. Dialog 2 closes the screen.
    	if (dialogId == 1) {
    		if (which == 3) {
    			phoneCall(phoneNumber);
    		}
    	} else if (dialogId == 2) {
    		finish();
    	}
    }
    
    private void phoneCall(String phoneNumber) {
        Log.i(LOG_TAG, "Phone call: "+phoneNumber);
    	// ACTION_CALL places the call directly instead of opening the dialer with the number
    	// filled in. The number goes into the tel: URI as given.
    	Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	intent.setData(Uri.parse("tel:" + phoneNumber));
    	startActivity(intent);
    }
    
    /**
     * Keeps boxed coordinates so that null can mean "no map", and opens the map only when both are
     * present.
     */
    private class MapClickListener implements View.OnClickListener {
    	private String title;
    	private Double latitude;
    	private Double longitude;
    	
		public MapClickListener(String title, Double latitude, Double longitude) {
			super();
			this.title = title;
			this.latitude = latitude;
			this.longitude = longitude;
		}

		@Override
		public void onClick(View view) {
			if ( (latitude != null) && (longitude != null) ) {
				loadMap(title, latitude, longitude);
			}
		}
    }

    private class WebUrlClickListener implements View.OnClickListener {
    	private String title;
    	private String url;
    	
		public WebUrlClickListener(String title, String url) {
			super();
			this.title = title;
			this.url = url;
		}

		@Override
		public void onClick(View view) {
			loadUrl(title, url);
		}
    }

    private class PhoneCallClickListener implements View.OnClickListener {
    	private String phoneNumber;

		public PhoneCallClickListener(String phoneNumber) {
			super();
			this.phoneNumber = phoneNumber;
		}

		@Override
		public void onClick(View v) {
			// The number is copied to the activity because onDialogFinished receives only the
			// dialog and the choice.
			RestaurantDetailsActivity.this.phoneNumber = phoneNumber;
			showChoiceDialog("",
					"Do you want to quit the app and call:\n" + phoneNumber,
					1);
		}
    }
}
