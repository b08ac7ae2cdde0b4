package com.galbenix.ui.amenity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galbenix.R;
import com.galbenix.model.AmenityService;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.webservice.WebServiceStub;

import java.util.List;

/**
 * Lists the services of one amenity by name. Tapping one opens AmenityServiceDetailsActivity with
 * that service.
 */
public class AmenityServicesActivity extends DefaultGeneralActivity {


	private String amenityId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set the content layout
		setContentResource(R.layout.dynamic_page);
		// Set up the title to be displayed.
		setTitle("Services");
		// Load the amenity id from the intent
		loadExtras();
		// Back and home buttons setup
		setBackButton(HEADER_LEFT_BUTTON);
		setHomeButton(HEADER_RIGHT_BUTTON);
		// Let's set the content
		fillContent();
		// Show ad banner if any
		showAdvertisement();
	}
	
	/**
	 * Loads all the data sent by the caller activity.
	 * These data should be the amenity id for example, so
	 * we can have the services from the web service.
	 */
	private void loadExtras() {
		Intent i = getIntent();
		if(i != null) {
			Bundle b = i.getExtras();
			if(b != null) {
				// Load the amenity id to load the amenity services
				if(b.containsKey("amenityId")) {
					amenityId = b.getString("amenityId");
				}
			}
		}
	}
	
	/**
	 * Fills the screen with data by preparing and
	 * then setting the list view that represents the
	 * content of this screen.
	 */
	private void fillContent() {
		// The list must not be null, or the size() call throws.
		final List<AmenityService> services = WebServiceStub.getInstance(getApplicationContext()).getAmenityServices(amenityId); 
		// texts[i] names services.get(i), so an adapter position points to the same service in
		// both.
		String[] texts = new String[services.size()];
		for(int i=0; i<texts.length; i++) {
			AmenityService s = services.get(i);
			texts[i] = s.getName();
		}
		ListAdapter adapter = new AmenityServicesAdapter(this, R.layout.dynamic_page_button, R.id.dynamic_page_button, services, texts);
		getListView().setAdapter(adapter);
	}
	
	/**
	 * Returns the list view that
	 * displays all the amenity
	 * services to the user.
	 * @return the content list view
	 */
	private ListView getListView() {
		// The dynamic_page content must be a ListView, or this cast throws ClassCastException.
		return (ListView) getContent();
	}
	
	/**
	 * List adapter that manages the list data,
	 * in this case the amenity services list.
	 */
	private class AmenityServicesAdapter extends ArrayAdapter<String> {

		private List<AmenityService> services;
		
		public AmenityServicesAdapter(Context context, int resource, int textViewResourceId,
				List<AmenityService> services, String[] displayText) {
			super(context, resource, textViewResourceId, displayText);
			this.services = services;
		}
		
	    /**
	     * Sets the list data and attaches logic to the list
	     * user interface events.
	     */
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	// Let's let the parent do its work for now
	        View view = super.getView(position, convertView, parent);
	        // Now we can perform some additional data
	        // Here, we are only attaching a listener to the
	        // each list item when clicked.
	        view.findViewById(R.id.dynamic_page_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Load the service to send to the service details screen
					AmenityService clickedService = services.get(position);
					// Start the details screen
					Intent goToDetailsScreen = new Intent(AmenityServicesActivity.this, AmenityServiceDetailsActivity.class);
					// Passing the whole service lets the details screen skip the web service
					// fetch.
					goToDetailsScreen.putExtra("amenityService", clickedService);
					startActivity(goToDetailsScreen);
				}
			});
	        
	        return view;
	    }
		
	}

}
