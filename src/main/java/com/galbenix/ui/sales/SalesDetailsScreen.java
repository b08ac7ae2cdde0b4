/*
 * Shows one sale's image, title and description from the launching intent's extras, and offers map
 * and call buttons for the sale's retailer. onCreate reads the last property uuid and fills the
 * views. It then sets directoryWithOffer to the first directory entry whose display id matches the
 * RETAILER_ID extra. When storage holds no directory for the property, DirectoryTask loads the
 * directory and sales in the background and repeats that lookup afterwards. Both buttons do
 * nothing until directoryWithOffer is set. The call button also needs a phone number and asks for
 * confirmation, recording the answer through the web service.
 */
package com.galbenix.ui.sales;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.ResponseException;
import com.galbenix.model.WebService;
import com.galbenix.model.directory.Directory;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.search.MapScreenActivity;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.webservice.WebServiceStub;

import java.util.List;

public class SalesDetailsScreen extends DefaultGeneralActivity implements View.OnClickListener {

	private Activity activity;
	private ImageView imgSale ;
	private TextView description;
	private TextView saleTitle; 
	/**
	 * First directory match for the sale's retailer. It stays null when there is no match, and
	 * both buttons then ignore clicks.
	 */
	private DirectoryItem directoryWithOffer;
	private String propertyUuid = "";
	private Button mapBtn;
	private Button callBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentResource(R.layout.sales_details_screen);
		setHeaderResource(R.layout.default_header);
		getHeader().setBackgroundDrawable(DrawableSelector.getHeader(this));
		setBackButton(HEADER_LEFT_BUTTON);
		setHomeButton(HEADER_RIGHT_BUTTON);

		tvMainTitle.setText(R.string.SALES);

		activity = this;
		// Read before initGUI, because initGUI and DirectoryTask both use this uuid to query and
		// load the directory.
		propertyUuid = TC2Application.getStorage().getLastPropertyUuid();

		initGUI();

		// Runs right after initGUI may have started DirectoryTask. The task's result arrives later
		// on the main thread, so this lookup can come up empty, and the task's onPostExecute
		// repeats it.
		List<DirectoryItem> directoryoffers = TC2Application.getStorage()
				.getDirectoryByDisplayId(propertyUuid,getIntent().getStringExtra("RETAILER_ID"));
		if(directoryoffers != null && !directoryoffers.isEmpty()){
			directoryWithOffer = directoryoffers.get(0);
		}
	}

	private void initGUI(){

		final Intent intent = getIntent();

		imgSale = (ImageView) findViewById(R.id.image_sale);
		// Only a non-null URL is loaded. Otherwise the image view is left as the layout defines
		// it.
		if (intent.getStringExtra("IMAGE_URL") != null) {
			ImageLoaderHelper.displayImage(intent.getStringExtra("IMAGE_URL"), imgSale);
		}

		description = (TextView)findViewById(R.id.sale_description);
		description.setText(intent.getStringExtra("DESCRIPTION"));

		saleTitle = (TextView)findViewById(R.id.title_sale);
		saleTitle.setText(intent.getStringExtra("TITLE"));

		mapBtn = (Button) findViewById(R.id.btn_map);
		callBtn = (Button) findViewById(R.id.btn_call);

		mapBtn.setOnClickListener(this);
		callBtn.setOnClickListener(this);

		Directory directory = TC2Application.getStorage().getDirectory(propertyUuid);

		// A stored directory that is null or empty triggers a network load. A populated one is
		// used as is.
		if(directory == null || directory.isEmpty()){
			new DirectoryTask().execute();
		}
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_map) {
			if (directoryWithOffer != null) {
				Intent intent = new Intent(this, MapScreenActivity.class);			
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("TO_RETAILER", directoryWithOffer);
				startActivityForResult(intent, 0);
			}				
		} else if (v.getId() == R.id.btn_call) {
			if (directoryWithOffer != null && directoryWithOffer.getPhoneNumber() != null) {

				final String phoneNum = directoryWithOffer.getPhoneNumber();
				// Re-read at click time and shadows the field, so the recorded action uses the
				// property that is current when the button is pressed.
				final String propertyUuid = TC2Application.getStorage().getLastPropertyUuid();

				showMessageDialog("Place a Call", "Are you sure you want to call: " + phoneNum);
				getMessageDialog().setButton1("  Yes  ", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WebService service = WebServiceStub.getInstance(getApplicationContext());
						// The "Yes" and "No" handlers record different action codes, "2" and "3",
						// with the same uuid and number. The choice is recorded before the call is
						// placed or the dialog is closed.
						service.recordButtonAction(propertyUuid, "", "2", phoneNum);
						dismissMessageDialog();
						// ACTION_CALL places the call directly rather than opening the dialer with
						// the number filled in.
						Uri phoneNumber = Uri.parse("tel:" + phoneNum);
						Intent intentCall = new Intent(Intent.ACTION_CALL, phoneNumber);
						intentCall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentCall);
					} });
				getMessageDialog().setButton2("   No   ", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WebService service = WebServiceStub.getInstance(getApplicationContext());
						service.recordButtonAction(propertyUuid, "", "3", phoneNum);
						dismissMessageDialog();
					} });
			}
		}
	}

	class DirectoryTask extends AsyncTask<Void, Void, Void> {
		private ResponseException ex;
		private Directory directory;
		@Override
		protected void onPreExecute() {
			showProgressDialog("Please wait");
		}

		@Override
		protected Void doInBackground(Void ... arg0) {
			try {
				// Loads the directory and then the sales for the same property, and discards the
				// sales result here. A ResponseException from either call skips whatever is left
				// and is kept for onPostExecute, which runs on the main thread.
				GalbenixClient loader = getTC2Application().getClient();
				directory = loader.loadDirectory(propertyUuid);	
				loader.loadSales(propertyUuid);
			}catch (ResponseException ex) {
				this.ex = ex;
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissProgressDialog();
			if (ex != null) {
				showMessageDialog("Error", ex.getSmpkStatusMessage(),-1);
			}else{
				// The match is found by querying storage again, not by reading the returned
				// directory. An empty or null result leaves directoryWithOffer unchanged.
				if(directory != null && !directory.isEmpty()){
					List<DirectoryItem> directoryoffers = TC2Application.getStorage()
							.getDirectoryByDisplayId(propertyUuid,getIntent().getStringExtra("RETAILER_ID"));
					
					if(directoryoffers != null && !directoryoffers.isEmpty()){
						directoryWithOffer = directoryoffers.get(0);
					}
				}
			}
		}
	}
}
