/*
 * Fetches one advertisement in the background, using the UUID carried by the launching intent, and
 * shows its banner. Taps on the banner are handled by action. For a PhoneCall action, it records
 * an action code and opens a choice dialog with id 1. onDialogFinished then records the outcome
 * and dials the advertisement's value if the user confirms. For a NavigateUrl action, it records
 * its code and opens the value as a URI.
 */
package com.galbenix.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galbenix.R;
import com.galbenix.model.Advertisement;
import com.galbenix.model.ResponseException;
import com.galbenix.model.WebService;
import com.galbenix.webservice.WebServiceStub;

public class AdvertisementActivity extends DefaultGeneralActivity {

	private String advertisementUuid;
	private Advertisement advertisement;
	private WebService service;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = WebServiceStub.getInstance(getApplicationContext());
		initGUI();
		// The load task runs only when the intent carried an advertisementUuid; otherwise the
		// screen stays without a banner.
		if (loadExtras())
			new LoadAdvertisementTask().execute();
	}

	private boolean loadExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			advertisementUuid = intent.getStringExtra("advertisementUuid");
		}
		return advertisementUuid != null;
	}

	private void initGUI() {
		setBackButton(HEADER_LEFT_BUTTON);
		setHomeButton(HEADER_RIGHT_BUTTON);
		setTitle("Advertisement");
		setContentResource(R.layout.advertisement);

		// remove footer group
		getFooter().setVisibility(View.GONE);
	}

	@Override
	public void onDialogFinished(DialogInterface arg0, int choice) {
		// Both branches read the advertisement stored by the load task: choice 2 records code 3
		// and places no call, choice 3 records code 2 and dials.
		if (dialogId == 1) {// check dialog
			if (choice == 2) {// got NOT CONFIRMED
				service.recordAdvertisementAction(advertisement.getUuid(), "3");
			} else if (choice == 3) {// got CONFIRMED
				// phone call was confirmed
				service.recordAdvertisementAction(advertisement.getUuid(), "2");
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + advertisement.getValue()));
				startActivity(callIntent);
			}
		}
	}

	private class LoadAdvertisementTask extends AsyncTask<Void, Void, Advertisement> {

		/**
		 * Set on the background thread when the request fails and checked in onPostExecute to skip
		 * showing the banner.
		 */
		private ResponseException e;

		@Override
		protected void onPreExecute() {
			showProgressDialog("Getting Advertisement");
		}

		@Override
		protected Advertisement doInBackground(Void... arg0) {
			try {
				return service.getAdvertisement(AdvertisementActivity.this, advertisementUuid);
			} catch (ResponseException e) {
				this.e = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(Advertisement result) {
			// Stored before the checks below, so this field is null after a failed or empty
			// request.
			advertisement = result;
			dismissProgressDialog();
			// The image view stays empty and gets no click listener when the request failed,
			// returned nothing, or the advertisement has no banner.
			if (e != null || result == null || result.getBanner() == null)
				return;
			ImageView advertisementView = (ImageView) findViewById(R.id.advertisement_image);
			advertisementView.setImageBitmap(result.getBanner());
			advertisementView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String action = advertisement.getAction();
					String value = advertisement.getValue();
					// Any other action value falls through both branches and records nothing.
					if (action.equals("PhoneCall")) {
						service.recordAdvertisementAction(advertisement.getUuid(), "1");
						showChoiceDialog("Phone call", "You are about to make a call to this number: " + value
								+ "\nContinue?", 1);
					} else if (action.equals("NavigateUrl")) {
						service.recordAdvertisementAction(advertisement.getUuid(), "4");
						Intent i = new Intent();
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.setAction(Intent.ACTION_VIEW);
						i.setData(Uri.parse(value));
						startActivity(i);
					}
				}
			});
		}
	}
}
