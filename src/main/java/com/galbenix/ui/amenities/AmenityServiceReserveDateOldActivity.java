/*
 * Lets the user pick a single start date and time for a service that does not use scheduling.
 * datetime starts at the current time and is shown on the start button. Tapping the button opens
 * DatetimePickerActivity with request code 1, and a returned value replaces datetime. The send
 * button forwards service, amenity id and start. It goes to the custom-fields screen when the
 * service has custom fields, and otherwise straight to the summary.
 */
package com.galbenix.ui.amenities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.AmenityServiceXml;
import com.galbenix.ui.DatetimePickerActivity;
import com.galbenix.ui.DefaultGeneralActivity;

import java.util.Calendar;

public class AmenityServiceReserveDateOldActivity extends DefaultGeneralActivity {

	private AmenityServiceXml service;
	private String amenityId;
	
	/**
	 * Chosen start as epoch milliseconds, forwarded as the "start" extra.
	 */
	private long datetime; 
	
	private final boolean useScheduling = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentResource(R.layout.amenity_service_reserve_date_old);

		loadExtras();
		initDate();
		initGUI();
	}
	
	private void initDate(){
		datetime = Calendar.getInstance().getTimeInMillis();
		updateGUI();
	}
	
	private boolean loadExtras(){
		Intent intent = getIntent();
		if(intent != null){
			service = intent.getParcelableExtra("serice");
			amenityId = intent.getStringExtra("amenity_id");
		}
		return true;
	}

	protected void initGUI() {
		setTitle(service.getName());
		setBackButton(HEADER_LEFT_BUTTON);
		setHomeButton(HEADER_RIGHT_BUTTON);
		// label
		TextView tv = (TextView)findViewById(R.id.amenity_service_reserve_date_label);
		tv.setText("Please select\na date & time");
		// With interval 0 the picker gets no "intervalMins" extra and the rounding below is
		// skipped.
		int interval = 0;
		findViewById(R.id.amenity_service_reserve_date_duration_row).setVisibility(View.GONE);
		// send
		Button btn = (Button)findViewById(R.id.amenity_service_reserve_date_send);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = null;
				if(service.getCustomFields().size() > 0){
					intent = new Intent(AmenityServiceReserveDateOldActivity.this, AmenityServiceReserveFieldsActivity.class);
					intent.putExtra("serice", service);
					intent.putExtra("amenity_id", amenityId);
					intent.putExtra("start", datetime);
				} else {
					intent = new Intent(AmenityServiceReserveDateOldActivity.this, AmenityServiceReserveSummaryActivity.class);
					intent.putExtra("serice", service);
					intent.putExtra("amenity_id", amenityId);
					intent.putExtra("start", datetime);
				}
				AmenityServiceReserveDateOldActivity.this.startActivity(intent);
			}
		});
		findViewById(R.id.amenity_service_reserve_date_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AmenityServiceReserveDateOldActivity.this, DatetimePickerActivity.class);
				intent.putExtra("datetime", datetime);
				if(interval != 0){
					intent.putExtra("intervalMins", interval);
				}
				startActivityForResult(intent, 1);
			}
		});
		if(interval != 0){
			Time t = new Time();
			t.set(datetime);
			// Rounds to the nearest interval, e.g. interval 15 turns minute 37 into 30 (37/15 is
			// 2.47, rounded to 2) and minute 53 into 60, which toMillis carries into the next
			// hour.
			int koef = Math.round((float)t.minute / (float)interval);
			t.minute = koef * interval;
			datetime = t.toMillis(true);
			updateGUI();
		}
		
	}
	
	private void updateGUI(){
		Button btn = (Button)findViewById(R.id.amenity_service_reserve_date_start);
		btn.setText(DateFormat.format("EEE MMM dd yyyy\nhh:mm aaa", datetime));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case 1:
			if(resultCode == Activity.RESULT_OK) {
				// -1 is the fallback when the picker returned no "datetime" extra, and in that
				// case the current value is kept.
				long dt = data.getLongExtra("datetime", -1l);
				if(dt != -1){
					datetime = dt;
					updateGUI();
				}
			}
		}
	}
	
}
