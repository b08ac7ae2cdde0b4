/*
 * Entry screen for the flowers section. It sets the layout, header and background, wires four
 * navigation buttons and shows an advertisement. A single ButtonClick class keyed by an int action
 * maps 1 to OccasionsActivity, 2 to ColorsActivity, 3 to PricesActivity and 4 to
 * CategoriesActivity, and each is started with FLAG_ACTIVITY_CLEAR_TOP. VendorMainActivity
 * supplies the favourites button and advertisement helpers used here.
 */
package com.galbenix.ui.flowers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galbenix.R;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.VendorMainActivity;
import com.galbenix.webservice.WebServiceStub;

public class FlowerMainActivity extends VendorMainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentResource(R.layout.flower_main);
		setDefaultHeader("Flowers", true, false);
		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));
		// initGUI looks up the buttons, so it must run after setContentResource has set the
		// flower_main layout.
		initGUI();
		showAdvertisement();
	}

	private void initGUI() {
		
		// The flowers id comes from the shared WebService singleton and is bound to the header's
		// right button.
		setAddToFavoritesButton(HEADER_RIGHT_BUTTON, WebServiceStub.getInstance(getApplicationContext()).getFlowersId());
		
		findViewById(R.id.flower_main_occasion_button).setOnClickListener(new ButtonClick(1));
		// setPadding takes pixels, so 15 is not scaled for screen density.
		findViewById(R.id.flower_main_occasion_button).setPadding(15, 15, 15, 15);
		
		findViewById(R.id.flower_main_color_button).setOnClickListener(new ButtonClick(2));
		findViewById(R.id.flower_main_color_button).setPadding(15, 15, 15, 15);
		
		findViewById(R.id.flower_main_price_button).setOnClickListener(new ButtonClick(3));
		findViewById(R.id.flower_main_price_button).setPadding(15, 15, 15, 15);
		
		findViewById(R.id.flower_main_product_button).setOnClickListener(new ButtonClick(4));
		findViewById(R.id.flower_main_product_button).setPadding(15, 15, 15, 15);
	}

	private class ButtonClick implements android.view.View.OnClickListener {

		/**
		 * Fixed at construction; a value outside 1 to 4 makes the click do nothing.
		 */
		private int action;
		
		public ButtonClick(int action) {
			super();
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			
			switch (action) {
			case 1:
				// All switch cases share one scope, so the intent declared here is reassigned by
				// the later cases.
				Intent intent = new Intent(FlowerMainActivity.this, OccasionsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case 2:
				intent = new Intent(FlowerMainActivity.this, ColorsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case 3:
				// Action 3 opens the browse-by-price screen.
				intent = new Intent(FlowerMainActivity.this, PricesActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case 4:
				// Action 4 opens the category list, which loads the flowers database on demand.
				intent = new Intent(FlowerMainActivity.this, CategoriesActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			}
		}	
	}
	
}
