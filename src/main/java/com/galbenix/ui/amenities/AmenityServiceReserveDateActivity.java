/*
 * Lists bookable date slots for an amenity service in one of two modes chosen by the intent. With
 * no "time_slots" extra, dateSlotIndex is -1 and the screen asks for a start. In that mode, day
 * and week buttons move chosenDate, and each move reloads that day's slots from the web service.
 * With a slot list and index passed in, the navigation row is hidden and the given slots are shown
 * for choosing an end time. loadExtras requires the service and amenity id, and it requires the
 * slot list and index to be both present or both absent. Otherwise nothing is set up.
 */
package com.galbenix.ui.amenities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.AmenityServiceXml;
import com.galbenix.model.ResponseException;
import com.galbenix.model.amenityservice.DateSlotList;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.adapter.AmenityServiceDateSlotsAdapter;
import com.galbenix.webservice.WebServiceStub;

import java.util.Calendar;

public class AmenityServiceReserveDateActivity extends DefaultGeneralActivity {

	private AmenityServiceXml service;
	private String amenityId;
	private DateSlotList dateSlots;
	/**
	 * -1 selects start-selection mode; any other value is the chosen start slot's position in
	 * dateSlots.
	 */
	private int dateSlotIndex;

	private Calendar currentDate;
	private Calendar chosenDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentResource(R.layout.amenity_service_reserve_date);

		if (loadExtras()) {
			initDate();
			initGUI();
			// In start mode dateSlots is always null here, so slots are fetched; in end mode the
			// passed list is shown directly.
			if (dateSlots == null) {
				new LoadAmenityTimeSlotsTask().execute(new Void[] {});
			} else {
				updateGUI();
			}
		}
	}

	private void initDate() {
		final View navigationView = findViewById(R.id.amenity_service_reserve_date_navigation);
		if (dateSlotIndex == -1) {
			navigationView.setBackgroundDrawable(DrawableSelector.getDefaultListItem(this));
			navigationView.setVisibility(View.VISIBLE);
			currentDate = Calendar.getInstance();
			currentDate.setTimeInMillis(System.currentTimeMillis());
			// A clone, so that moving chosenDate leaves currentDate at the moment the screen
			// opened; updateGUI compares the two to print "Today".
			chosenDate = (Calendar) currentDate.clone();

			findViewById(R.id.amenity_service_reserve_date_navigation).setVisibility(View.VISIBLE);

			View v = findViewById(R.id.amenity_service_reserve_date_prev_week);
			v.setBackgroundDrawable(DrawableSelector.getButtonPreviousWeek(this));
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap starts its own load task for the shifted day.
					chosenDate.add(Calendar.WEEK_OF_YEAR, -1);
					new LoadAmenityTimeSlotsTask().execute(new Void[] {});
				}
			});

			v = findViewById(R.id.amenity_service_reserve_date_prev_day);
			v.setBackgroundDrawable(DrawableSelector.getButtonPreviousDay(this));
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					chosenDate.add(Calendar.DAY_OF_YEAR, -1);
					new LoadAmenityTimeSlotsTask().execute(new Void[] {});
				}
			});

			v = findViewById(R.id.amenity_service_reserve_date_next_day);
			v.setBackgroundDrawable(DrawableSelector.getButtonNextDay(this));
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					chosenDate.add(Calendar.DAY_OF_YEAR, 1);
					new LoadAmenityTimeSlotsTask().execute(new Void[] {});
				}
			});

			v = findViewById(R.id.amenity_service_reserve_date_next_week);
			v.setBackgroundDrawable(DrawableSelector.getButtonNextWeek(this));
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					chosenDate.add(Calendar.WEEK_OF_YEAR, 1);
					new LoadAmenityTimeSlotsTask().execute(new Void[] {});
				}
			});
		} else {
			navigationView.setVisibility(View.GONE);
		}
	}

	private boolean loadExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			service = intent.getParcelableExtra("serice");
			amenityId = intent.getStringExtra("amenity_id");
			dateSlots = intent.getParcelableExtra("time_slots");
			dateSlotIndex = intent.getIntExtra("time_slot_index", -1);
		}
		// Slots present with index 3 passes; slots present with index -1 fails; no slots with
		// index 2 fails; no slots with index -1 passes.
		return (service != null) && (amenityId != null)
				&& (dateSlots != null ? (dateSlotIndex != -1) : (dateSlotIndex == -1));
	}

	protected void initGUI() {
		if (dateSlotIndex == -1) {
			setTitle("Select a Start Day/Time");
		} else {
			setTitle("Select an End Time");
		}
		setBackButton(HEADER_LEFT_BUTTON);
		setHomeButton(HEADER_RIGHT_BUTTON);
	}

	private void updateGUI() {
		if (dateSlotIndex == -1) {
			TextView tv = (TextView) findViewById(R.id.amenity_service_reserve_date_label);
			// Calendar.equals compares the exact instant, so the label reads "Today" only when
			// navigation has returned to the starting moment, e.g. one day forward and one back.
			if (chosenDate.equals(currentDate)) {
				tv.setText("Today");
			} else {
				tv.setText(DateFormat.format("EEE MMM dd, yyyy", chosenDate));
			}
		}
		ListView list = (ListView) findViewById(R.id.amenity_service_date_list);
		ListAdapter adapter = new AmenityServiceDateSlotsAdapter(this, dateSlots, dateSlotIndex, service, amenityId);
		list.setAdapter(adapter);
	}

	private class LoadAmenityTimeSlotsTask extends AsyncTask<Void, Void, Void> {

		private ResponseException e;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("Checking availability...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The request carries chosenDate in millis, including the time of day the screen
				// was opened.
				dateSlots = WebServiceStub.getInstance(getApplicationContext()).getAmenityDateSlots(amenityId,
						service.getId(), AmenityServiceReserveDateActivity.this.chosenDate.getTimeInMillis());
			} catch (ResponseException e) {
				this.e = e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (e == null) {
				// A null result becomes an empty list, so the adapter always receives a list and
				// shows no rows.
				if (dateSlots == null) {
					dateSlots = new DateSlotList();
				}
				// The list is rebuilt before the progress dialog closes, so the old slots aren't
				// shown once it is gone.
				updateGUI();
				dismissProgressDialog();
			} else {
				dismissProgressDialog();
				showMessageDialog(getResources().getString(R.string.error), e.getSmpkStatusMessage());
			}
		}

	}
}
