/*
 * Lets a guest ask for their vehicle right away by typing a ticket number. onCreate builds the
 * layout, then reads the valet service from the launching intent, and wires the commit button only
 * when that service is present. A tap on commit rejects a blank ticket. Otherwise it sends an
 * immediate vehicle request off the UI thread. On success it opens ValetCameraActivity with the
 * returned request, and on failure it shows the server's status message.
 */
package com.galbenix.ui.valet;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.ResponseException;
import com.galbenix.model.valet.ValetService;
import com.galbenix.model.valet.VehicleRequest;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.webservice.WebServiceStub;

public class GuestVehicleActivity extends DefaultGeneralActivity {

	/**
	 * Comes from the "valetService" parcelable extra, and its id is sent with the request; it is
	 * null when the extra is missing.
	 */
	private ValetService service;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initGUI();
		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));

		// Without a service the commit button gets no listener, so a tap does nothing and
		// service.getId() is never reached on null.
		if (loadExtras()) {
			updateGUI();
		}
	}

	private boolean loadExtras() {
		final Intent intent = getIntent();
		if (intent != null) {
			service = intent.getParcelableExtra("valetService");
		}
		return service != null;
	}

	private void initGUI() {
		setDefaultHeader("Get Vehicle Now", true, true);
		setContentResource(R.layout.valet_guest_vehicle);

		findViewById(R.id.valet_guest_vehicle_commit).setBackgroundDrawable(DrawableSelector.getButton(this));
		findViewById(R.id.valet_guest_vehicle_ticket).setBackgroundDrawable(DrawableSelector.getEdit(this));
	}

	private void updateGUI() {
		findViewById(R.id.valet_guest_vehicle_commit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final TextView ticketView = (TextView) findViewById(R.id.valet_guest_vehicle_ticket);
				final String ticketNumber = ticketView.getText().toString();
				// The blank check trims, so "   " is rejected, but the untrimmed text is what gets
				// sent.
				if (ticketNumber.trim().equals("")) {
					showMessageDialog("Ticket Number", "Please enter a ticket number");
				} else {
					// The request runs off the UI thread; its reply or error is shown back on it.
					new AsyncTask<Void, Void, Void>() {
						private VehicleRequest request;
						private ResponseException e;

						@Override
						protected Void doInBackground(final Void... params) {
							try {
								// The first argument is 0 here, where the luggage screen passes a
								// vehicle id; this screen identifies the vehicle by the ticket
								// number in the third argument.
								request = WebServiceStub.getInstance(getApplicationContext())
										.sendVehicleNowRequest(0, service.getId(), ticketNumber);
							} catch (final ResponseException e) {
								this.e = e;
							}
							return null;
						}

						@Override
						protected void onPostExecute(final Void result) {
							if (e == null) {
								final Intent intent = new Intent(GuestVehicleActivity.this, ValetCameraActivity.class);
								// CLEAR_TOP removes any activities above an existing
								// ValetCameraActivity in the task instead of stacking a second
								// copy.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("vehicleRequest", request);
								startActivity(intent);
							} else {
								// When e is set, request was never assigned, so only the error
								// branch can run.
								showMessageDialog(getResources().getString(R.string.error), e.getSmpkStatusMessage());
							}
						}
					}.execute();
				}
			}
		});
	}
}
