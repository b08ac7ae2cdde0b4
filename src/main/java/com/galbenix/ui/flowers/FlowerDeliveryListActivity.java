/*
 * Lists the choices for one delivery detail, chosen by whichever boolean extra the caller set:
 * "date", "occasion" or "location". loadExtras reads the flags, and updateGUI sets a matching
 * title. It then fills the list from the WebService, using a FlowerDeliveryListAdapter built over
 * dates, occasions or locations. When no flag is set, onCreate skips updateGUI and only the empty
 * layout with its header is shown.
 */
package com.galbenix.ui.flowers;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.galbenix.R;
import com.galbenix.model.WebService;
import com.galbenix.model.flowers.FlowerOccasion;
import com.galbenix.model.flowers.Location;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.adapter.FlowerDeliveryListAdapter;
import com.galbenix.webservice.WebServiceStub;

import java.util.List;

public class FlowerDeliveryListActivity extends DefaultGeneralActivity {
	
	/**
	 * Filled from intent extras in loadExtras; updateGUI checks the flags in the order date,
	 * occasion, location, so an earlier true flag wins.
	 */
	private boolean isDateCategory;
	private boolean isOccasionCategory;
	private boolean isLocationCategory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initGUI();
		if(loadExtras())
			updateGUI();
	}
	
	private boolean loadExtras() {
		Intent intent = getIntent();
		if(intent != null) {
			// When the date flag is true the other two extras are never read.
			isDateCategory = intent.getBooleanExtra("date", false);
			if(!isDateCategory) {
				isOccasionCategory = intent.getBooleanExtra("occasion", false);
				if(!isLocationCategory)
					isLocationCategory = intent.getBooleanExtra("location", false);
			}
		}
		// False when the intent is null or carries none of the three flags.
		return isDateCategory || isOccasionCategory || isLocationCategory;
	}

	private void initGUI() {
		setContentResource(R.layout.flower_delivery_list);
		setDefaultHeader("Delivery Details", true, true);
		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));			
	}
	
	private void updateGUI() {
		// This title chain uses the same priority as the list-filling chain below, so the title
		// always matches the shown list.
		if(isDateCategory)
			setTitle("Please Select a Delivery Date");
		else if(isOccasionCategory)
			setTitle("Please Select the Occasion");
		else if(isLocationCategory)
			setTitle("Please Select the Delivery Type");
		
		ListView listView = (ListView)findViewById(R.id.flower_delivery_list);
		// No database load is started here; the lists come straight from the service getters.
		WebService service = WebServiceStub.getInstance(getApplicationContext());
		if(isDateCategory) {
			List<Long> dates = service.getFlowerDeliveryDates();
			// The same adapter class is given Long dates, FlowerOccasion or Location items
			// depending on the category.
			listView.setAdapter(new FlowerDeliveryListAdapter(this, dates));
		} else if(isOccasionCategory) {
			List<FlowerOccasion> occasions = service.getFlowerOccasions();
			listView.setAdapter(new FlowerDeliveryListAdapter(this, occasions));			
		} else if(isLocationCategory) {
			List<Location> locations = service.getFlowerDeliveryLocations();
			listView.setAdapter(new FlowerDeliveryListAdapter(this, locations));			
		}
		
	}
}
