/*
 * Gathers delivery details for one chosen product and price, then hands everything to the
 * recipient screen. The caller supplies "product" and "price" extras. Three rows each open
 * FlowerDeliveryListActivity with a different boolean extra and request code: 1 for date, 2 for
 * occasion, 3 for location. onActivityResult stores the picked value in a field and shows it in
 * the matching row, and the commit button forwards the product, price and delivery fields as they
 * currently stand.
 */
package com.galbenix.ui.flowers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.flowers.FlowerOccasion;
import com.galbenix.model.flowers.FlowerProduct;
import com.galbenix.model.flowers.Location;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;

public class FlowerDeliveryActivity extends DefaultGeneralActivity {

	private FlowerProduct product;
	private double price;
	/**
	 * Delivery date in epoch milliseconds; 0 means nothing picked, matching the default used when
	 * reading the result.
	 */
	private long date;
	private FlowerOccasion occasion;
	private Location location;
	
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
			product = intent.getParcelableExtra("product");
			// -1.0 marks a missing price extra, so a caller that omits it makes loadExtras return
			// false.
			price = intent.getDoubleExtra("price", -1.0);
		}
		// updateGUI runs only when both the product and a real price arrived.
		return product != null && price != -1.0;
	}

	private void initGUI() {
		setContentResource(R.layout.flower_delivery_menu);
		setDefaultHeader("Delivery Details", true, true);
		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));	
		findViewById(R.id.flower_delivery_date).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FlowerDeliveryActivity.this, FlowerDeliveryListActivity.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, an existing instance of the list screen in the
				// task is brought forward and the activities above it are finished.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("date", true);
				// Request code 1 routes the picked value to the date case in onActivityResult.
				startActivityForResult(intent, 1);				
			}
		});
		findViewById(R.id.flower_delivery_occasion).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FlowerDeliveryActivity.this, FlowerDeliveryListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("occasion", true);
				// Request code 2 pairs with the occasion case below.
				startActivityForResult(intent, 2);
			}
		});
		findViewById(R.id.flower_delivery_type).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FlowerDeliveryActivity.this, FlowerDeliveryListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("location", true);
				// Request code 3 pairs with the location case below.
				startActivityForResult(intent, 3);
			}
		});
		findViewById(R.id.flower_delivery_commit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FlowerDeliveryActivity.this, RecipientInfoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("product", product);
				intent.putExtra("price", price);
				// Unpicked fields are forwarded as they stand: the date as 0 and the occasion and
				// location as null.
				intent.putExtra("deliveryDate", date);
				intent.putExtra("deliveryOccasion", occasion);
				intent.putExtra("deliveryLocation", location);
				startActivity(intent);
			}
		});
		
	}
	
	private void updateGUI() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the earlier value and label unchanged.
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// A missing date extra yields 0, which leaves the label untouched; any other value
				// is shown as short weekday, two-digit day, short month name and four-digit year.
				date = data.getLongExtra("date", 0);
				if(date != 0) {
					TextView view = (TextView)findViewById(R.id.flower_delivery_date);
					view.setText(DateFormat.format("EEE dd MMM yyyy", date));
				}
				break;
			case 2:
				// The field is overwritten even when the extra is absent, so a null result clears
				// an earlier occasion while its label stays.
				occasion = data.getParcelableExtra("occasion");
				if(occasion != null) {
					TextView view = (TextView)findViewById(R.id.flower_delivery_occasion);
					view.setText(occasion.getName());
				}
				break;
			case 3:
				// As with occasion, a null location clears the stored value but keeps the previous
				// label text.
				location = data.getParcelableExtra("location");
				if(location != null) {
					TextView view = (TextView)findViewById(R.id.flower_delivery_type);
					view.setText(location.getDescription());
				}
				break;
			}
		}
	}
	
	
	
}
