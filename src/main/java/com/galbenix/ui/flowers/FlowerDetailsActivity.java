/*
 * Shows one product from the "product" extra, with one buy row per price option, and checks for a
 * payment method before moving on to delivery details. updateGUI builds the rows from the
 * product's parallel prices and descriptions arrays. Each row's button starts CheckPaymentTask
 * with that row's price, and the task's background result decides between an error dialog and
 * opening FlowerDeliveryActivity with the product and that price.
 */
package com.galbenix.ui.flowers;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.ResponseException;
import com.galbenix.model.WebService;
import com.galbenix.model.flowers.FlowerProduct;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.webservice.WebServiceStub;

public class FlowerDetailsActivity extends DefaultGeneralActivity {

	/**
	 * Set from the intent in loadExtras; updateGUI and CheckPaymentTask both read it.
	 */
	private FlowerProduct product;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initGUI();
		if(loadExtras())
			updateGUI();
	}
	
	private boolean loadExtras() {
		Intent intent = getIntent();
		if(intent != null)
			product = intent.getParcelableExtra("product");
		return product != null;
	}

	private void initGUI() {
		setContentResource(R.layout.flower_product_details);
		setDefaultHeader("Details", true, true);
		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));	
		// The layout's single price view is hidden because each buy row shows its own price.
		findViewById(R.id.flower_product_price).setVisibility(View.GONE);
	}
	
	private void updateGUI() {
		ViewGroup vg = (ViewGroup)findViewById(R.id.flower_product_details_list);
		// Clears old rows so a repeated call does not duplicate the buy options.
		vg.removeAllViews();
		
		TextView t = (TextView)findViewById(R.id.flower_product_name);
		t.setText(product.getName());
		
		ImageView image = (ImageView)findViewById(R.id.flower_product_image);
		// The placeholder stays visible until ImageLoaderHelper sets the product image.
		image.setImageDrawable(DrawableSelector.getFlowerNoImage(this));
		ImageLoaderHelper.displayImage(product.getImageUrl(), image);
		
		double[] prices = product.getPrices();
		// Read with the same index as prices, so it must be at least as long as prices or
		// descriptions[i] throws.
		String[] descriptions = product.getPriceDescriptions();
		// One drawable instance is shared as the background of every row.
		final Drawable drawable = DrawableSelector.getVendorListItem(this);
		for(int i=0; i< prices.length; i++) {
			// A per-iteration final copy lets each listener capture its own price, so with prices
			// {29.99, 49.99} the second button passes 49.99.
			final double price = prices[i];
			View v = View.inflate(this, R.layout.flower_product_buy, null);
			v.setBackgroundDrawable(drawable);
			t = (TextView)v.findViewById(R.id.flower_product_buy_name);
			t.setText(descriptions[i]);
			t = (TextView)v.findViewById(R.id.flower_product_buy_price);
			// String.valueOf on a double prints 29.99 as "$29.99" and 30 as "$30.0".
			t.setText("$"+String.valueOf(price));
			v.findViewById(R.id.flower_product_buy_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkPaymentMethod(price);
				}
			});
			vg.addView(v);
		}
	}
	
	private void checkPaymentMethod(double price) {
		new CheckPaymentTask(price).execute();
	}
	
	private class CheckPaymentTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Set only when the background call throws; onPostExecute tests it before the result.
		 */
		private String errorMessage = null;
		private double price;
		
		public CheckPaymentTask(double price) {
			super();
			this.price = price;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("Loading Data...");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				WebService service = WebServiceStub.getInstance(getApplicationContext());
				// The Boolean may come back null, which onPostExecute reports as an invalid server
				// response.
				return service.checkPaymentMethodsFlowers();
			} catch (ResponseException e) {
				errorMessage = e.getSmpkStatusMessage();
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The branches run in order: exception message, null result, false (no payment
			// method), then true.
			if (errorMessage != null) {
				dismissProgressDialog();
				showMessageDialog(getResources().getString(R.string.error), errorMessage);
			} else if (result == null) {
				dismissProgressDialog();
				showMessageDialog(getResources().getString(R.string.error), "Invalid response from server.");
			} else if(!result) {
				dismissProgressDialog();
				showMessageDialog(getResources().getString(R.string.error), "You have no paymanent methods.");				
			} else if(result) {
				Intent intent = new Intent(FlowerDetailsActivity.this, FlowerDeliveryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The price captured for the tapped row travels on with the product.
				intent.putExtra("price", price);
				intent.putExtra("product", product);
				startActivity(intent);
				// On success the progress dialog is dismissed only after the next activity has
				// been started.
				dismissProgressDialog();
			}
		}
	}
		
}
