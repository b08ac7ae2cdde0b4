/*
 * Schedules a later delivery of one vehicle for one valet service, with a chosen date, time and
 * recurrence. datetime starts at the current time and is shown on the date view. It is replaced by
 * whatever DatetimePickerActivity returns under request code 1. Commit passes the selected
 * recurrence to SendRequestTask, which sends datetime and the recurrence, fills placeholders in
 * the server's reply, and shows that reply in a dialog. The date text and the recurrence list are
 * filled only when both extras are present, but the click listeners are wired in initGUI either
 * way.
 */
package com.galbenix.ui.valet;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.ResponseException;
import com.galbenix.model.valet.ServiceRecurrence;
import com.galbenix.model.valet.ValetService;
import com.galbenix.model.valet.Vehicle;
import com.galbenix.ui.DatetimePickerActivity;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.webservice.WebServiceStub;

public class ScheduleVehicleActivity extends DefaultGeneralActivity {

	private ValetService service;
	private Vehicle vehicle;

	/**
	 * Scheduled time in epoch milliseconds. It is handed to the picker, used in the request, and
	 * formatted into the reply.
	 */
	private long datetime;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// datetime must be set before updateGUI formats it into the date view.
		initDate();
		initGUI();
		getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));

		if (loadExtras()) {
			updateGUI();
		}
	}

	private boolean loadExtras() {
		final Intent intent = getIntent();
		if (intent != null) {
			service = intent.getParcelableExtra("valetService");
			// Both extras are required; a missing vehicle leaves the date text and recurrence list
			// unset.
			vehicle = intent.getParcelableExtra("valetVehicle");
		}
		return service != null && vehicle != null;
	}

	private void initDate() {
		datetime = System.currentTimeMillis();
	}

	private void initGUI() {
		setDefaultHeader("Scheduled Date and Time", true, true);
		setContentResource(R.layout.valet_schedule_vehicle);

		findViewById(R.id.valet_schedule_vehicle_date).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(ScheduleVehicleActivity.this, DatetimePickerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("datetime", datetime);
				// The current datetime is passed in so the picker opens on it; the choice returns
				// through onActivityResult under code 1.
				startActivityForResult(intent, 1);
			}
		});

		final Spinner spinnerView = (Spinner) findViewById(R.id.valet_schedule_vehicle_recurrence);
		spinnerView.setBackgroundDrawable(DrawableSelector.getSpinnerBackground(this));

		findViewById(R.id.valet_schedule_vehicle_commit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The selection becomes the task's only parameter, read there as params[0].
				final ServiceRecurrence recurrence = (ServiceRecurrence) spinnerView.getSelectedItem();
				new SendRequestTask().execute(recurrence);
			}
		});
	}

	private void updateGUI() {
		updateDateTime();
		updateRecurrences();
	}

	private void updateDateTime() {
		final TextView dateView = (TextView) findViewById(R.id.valet_schedule_vehicle_date);
		// Shows month/day/year, then a 12-hour hour:minute with an AM/PM marker.
		dateView.setText(DateFormat.format("MM/dd/yyyy hh:mm aaa", datetime));
	}

	private void updateRecurrences() {
		final Spinner spinnerView = (Spinner) findViewById(R.id.valet_schedule_vehicle_recurrence);

		final ArrayAdapter<ServiceRecurrence> adapter = new ArrayAdapter<ServiceRecurrence>(this, R.layout.spinner_front,
				service.getRecurrences());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// -1 stands for an absent extra; in that case the earlier time and text are kept.
				final long dt = data.getLongExtra("datetime", -1);
				if (dt != -1) {
					datetime = dt;
					updateDateTime();
				}
			}
			break;
		}
	}

	private class SendRequestTask extends AsyncTask<ServiceRecurrence, Void, Void> {

		private String response;
		private ResponseException e;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("Sending Request Info");
		}

		@Override
		protected Void doInBackground(final ServiceRecurrence... params) {
			try {
				// Each replace matches its placeholder literally, not as a regex, so the brackets
				// need no escaping, and a placeholder missing from the reply is simply left alone.
				// The replacements run on the background thread along with the call.
				response = WebServiceStub.getInstance(getApplicationContext()).sendVehicleLaterRequest(vehicle.getId(),
						service.getId(), datetime, params[0]);
				// Fill the server's message template placeholders
				response = response
						.replace("[VARID=vehicleText]", vehicle.getColor() + " " + vehicle.getModel())
						.replace("[FORMATDAYOFMONTH=[VARID=date]]", DateFormat.format("dd", datetime))
						.replace("[FORMATDATE=[VARID=date]]", DateFormat.format("MMM dd yyyy", datetime))
						.replace("[FORMATTIME=[VARID=date]]", DateFormat.format("hh:mm aaa", datetime))
						.replace("[VARID=dayOfWeekText]", DateFormat.format("EEE", datetime))
						.replace("[VARID=recurrenceText]", params[0].getType());
			} catch (final ResponseException e) {
				this.e = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			// The progress dialog is dismissed before either outcome is shown.
			dismissProgressDialog();

			if (e == null) {
				showMessageDialog("Vehicles", response);
			} else {
				showMessageDialog(getResources().getString(R.string.error), e.getSmpkStatusMessage());
			}
		}
	}
}
