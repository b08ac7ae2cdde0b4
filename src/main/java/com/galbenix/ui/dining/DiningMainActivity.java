/*
 * Collects a dining search (reservation date and time, party size, and either a zip code or a
 * neighborhood) and starts RestaurantsActivity with those values as extras. onCreate runs in a
 * fixed order: it computes the default datetime, reads the optional area, city and neighborhood
 * extras, wires the views, then labels the date button. initGUI and updateGUI both read
 * isExtrasLoaded, so loadExtras must run before them. The date picker is started with request code
 * 1, and its result replaces datetime in onActivityResult. The GPS button fills the zip field by
 * reverse-geocoding either a fresh location fix or the coordinates already held.
 */
package com.galbenix.ui.dining;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.galbenix.R;
import com.galbenix.lang.User;
import com.galbenix.model.dining.Area;
import com.galbenix.model.dining.City;
import com.galbenix.model.dining.Neighborhood;
import com.galbenix.task.TaskListener;
import com.galbenix.ui.CustomDialog;
import com.galbenix.ui.DatetimePickerActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.VendorMainActivity;
import com.galbenix.utils.LocationUtils;
import com.galbenix.webservice.WebServiceStub;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DiningMainActivity extends VendorMainActivity {
	/**
	 * Reservation time in epoch milliseconds. It is shown on the date button, handed to the picker
	 * as its starting value, and sent with the search.
	 */
	private long datetime;
	/**
	 * Both coordinates at 0 count as "no fix yet", so the GPS button requests a location instead
	 * of geocoding right away.
	 */
	private double latitude = 0;
	private double longitude = 0;
	/**
	 * Filled only from launch extras. On search, only the neighborhood's ids are sent; area and
	 * city serve only to build the button label.
	 */
	private Area area;
	private City city;
	private Neighborhood neighborhood;

	/**
	 * True only when all three of area, city and neighborhood arrived as extras.
	 */
	private boolean isExtrasLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentResource(R.layout.dining_main);
		setDefaultHeader("Dining Reservations", true, true);
        getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));

		initDate();
		isExtrasLoaded = loadExtras();
		initGUI();
		updateGUI();
		showAdvertisement();
        tvMainTitle.setText(R.string.DINING);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The default reservation time is 7:00 PM today, or 7:00 PM tomorrow once today's is earlier
	 * than the picker allows. HOUR 7 with AM_PM set to PM gives 19:00. Milliseconds are left as
	 * they are.
	 */
	private void initDate() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR, 7);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.AM_PM, Calendar.PM);
		// Example: at 6:30 PM, minimumDate is 7:30 PM, so 7:00 PM today is too early and the
		// default becomes 7:00 PM tomorrow.
		if (c.getTimeInMillis() < minimumDate()) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		datetime = c.getTimeInMillis();
	}

	/**
	 * Returns one hour from now, with minutes and seconds kept. Calendar is lenient, so at 11:15
	 * AM setting HOUR to 12 rolls over to 12:15 PM.
	 */
	private long minimumDate() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR, c.get(Calendar.HOUR) + 1);
		Log.d("DinningAct", "minimumDate:" + Calendar.HOUR + "::"
				+ Calendar.HOUR_OF_DAY);

		return c.getTimeInMillis();
	}

	/**
	 * Returns this moment one year ahead; it is the picker's upper bound.
	 */
	private long maxDate() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, c.get(Calendar.YEAR) + 1);
		Log.d("DinningAct", "maxDate:" + Calendar.YEAR + "::"
				+ Calendar.YEAR);

		return c.getTimeInMillis();
	}

	/**
	 * Parses the party-size field. Empty or non-numeric text yields 0 instead of an exception.
	 */
	private int getPartySize() {
		String text = ((TextView) findViewById(R.id.dining_main_party_size_text))
				.getText().toString();
		int value = 0;
		try {
			value = Integer.valueOf(text);
		} catch (NumberFormatException e) {
		}
		return value;
	}

	/**
	 * Same parsing as getPartySize, applied to the miles field, so a blank field sends 0 miles.
	 */
	private int getMiles() {
		String text = ((TextView) findViewById(R.id.dining_main_search_miles_text))
				.getText().toString();
		int value = 0;
		try {
			value = Integer.valueOf(text);
		} catch (NumberFormatException e) {
		}
		return value;
	}

	/**
	 * Returns the zip field's raw text, which may be empty; no format check is made here.
	 */
	private String getZipcode() {
		String zipcode = ((TextView) findViewById(R.id.dining_main_zip_text))
				.getText().toString();
		
		return zipcode;
	}

	private void initGUI() {
		setAddToFavoritesButton(R.id.favorites_button,WebServiceStub.getInstance(getApplicationContext()).getDiningId());
		
		// Starts the zip field with the zip code from the User profile.
		User user = getTC2Application().getUser_2();
		String zip = user.getZipcode();
		DrawableSelector.getButton(this);
        final TextView view = (TextView) findViewById(R.id.dining_main_party_size_text);
		final TextView zipView = (TextView) findViewById(R.id.dining_main_zip_text);
		zipView.setText(zip);
        // Every touch empties the zip field, including a value just filled by GPS. Returning false
        // lets the touch continue to the field's normal handling, so it still gains focus.
        zipView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                zipView.setText("");
                return false;
            }
        });
		final ViewSwitcher switcher = (ViewSwitcher) findViewById(R.id.dining_main_zip_area_switcher);
		final RadioGroup group = (RadioGroup) findViewById(R.id.dining_main_zip_area_group);
		// Each checked change advances the switcher by one child. The miles row is hidden for the
		// area choice and shown for the zip choice.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switcher.showNext();
				if(group.getCheckedRadioButtonId() == R.id.dining_main_area_check){
					findViewById(R.id.search_miles).setVisibility(View.GONE);
				}
				if(group.getCheckedRadioButtonId() == R.id.dining_main_zip_check){
					findViewById(R.id.search_miles).setVisibility(View.VISIBLE);
				}
			}
		});

		// The picker gets the current datetime, bounds of one hour to one year from now, and
		// 15-minute steps. Request code 1 is the only one onActivityResult handles.
		findViewById(R.id.dining_main_date_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DiningMainActivity.this,
								DatetimePickerActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("datetime",
								datetime);
						intent.putExtra("minDatetime",
								minimumDate());
						intent.putExtra("maxDatetime",
								maxDate());
						intent.putExtra("intervalMins", 15);
						startActivityForResult(intent, 1);
					}
				});

		// Started without a request code, so onActivityResult receives nothing from the locations
		// screen.
		findViewById(R.id.dining_main_area_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DiningMainActivity.this,
								DiningLocationsActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});

		// Datetime, miles and party size are always sent. Zip mode adds zipCode. Area mode adds
		// the three ids only when a neighborhood exists, so area mode without extras sends no
		// location at all.
		findViewById(R.id.dining_main_tables_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DiningMainActivity.this,
								RestaurantsActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("datetime", datetime);
						intent.putExtra("Miles", getMiles());
						intent.putExtra("partySize",
								getPartySize());
						if (group.getCheckedRadioButtonId() == R.id.dining_main_zip_check) {
							intent.putExtra("zipCode",
									getZipcode());
						} else {
							if (group.getCheckedRadioButtonId() == R.id.dining_main_area_check) {
								if (neighborhood != null) {
									intent.putExtra(
											"areaId",
											neighborhood.getAreaId());
									intent.putExtra("cityId",
											neighborhood.getCityId());
									intent.putExtra(
											"neighborhoodId",
											neighborhood.getId());
								}
							}
						}

						startActivity(intent);
					}
				});
		
		Button gpsLocation = (Button) findViewById(R.id.gps_location_icon);
		// The layout may not contain the GPS button, hence the null check.
		if(gpsLocation != null){
			gpsLocation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without coordinates, a fix is requested and delivered to
					// taskSuccessLocation. Once coordinates exist, later taps only repeat the
					// geocoding.
					if((latitude==0) && (longitude==0)){
						LocationUtils locationUtils = new LocationUtils(DiningMainActivity.this);
						boolean isOk = locationUtils.determineCurrentLocation(taskSuccessLocation, new long[]{30*1000L, 1*60*1000L});
						// A false return shows a dialog whose second button opens the system
						// location settings.
						if(!isOk){
							String settings = getString(R.string.location_settings);
							String message = getString(R.string.no_location_providers);
							// The message resource is a format template that receives the settings
							// label.
							message = String.format(message, settings);
							CustomDialog dialogNotice = new CustomDialog(DiningMainActivity.this);
							dialogNotice.setTitle("No Providers");
							dialogNotice.setMessage(message);
							dialogNotice.setButton1(getResources().getString(R.string.close), null);
							dialogNotice.setButton2(settings, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							        startActivity(intent);
								}
							});
							dialogNotice.show();
						}
					} else{
						setZipCode();
					}
					
				}
			});
		}
		
		if (isExtrasLoaded) {
			group.check(R.id.dining_main_area_check);
		}
	}

	/**
	 * Stores the fix, then geocodes it. The location is dereferenced directly, so this listener
	 * expects a non-null result.
	 */
	TaskListener<Location> taskSuccessLocation = new TaskListener<Location>() {
		@Override
		public void onComplete(Location location) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			setZipCode();
		};
	};
	
	private void setZipCode() {
		// The geocoder may ask the network, so the lookup runs off the UI thread.
		new AsyncTask<Void, Void, List<Address>>() {
			@Override
			protected List<Address> doInBackground(Void... params) {
				List<Address> addresses=null;
				Geocoder gcd = new Geocoder(DiningMainActivity.this, Locale.getDefault());
		        try {
		        	// Requests at most one address. Any exception leaves addresses null, which
		        	// makes onPostExecute leave the zip field unchanged.
		        	addresses = gcd.getFromLocation(latitude, longitude, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return addresses;
			}

			@Override
			protected void onPostExecute(List<Address> addresses) {
		        if ( (addresses != null) && (addresses.size() > 0) )
		        {
		        	// Runs on the UI thread and writes the postal code of the first address only.
		        	Address address = addresses.get(0);
		            EditText myZipCode = (EditText)findViewById(R.id.dining_main_zip_text);
		            myZipCode.setText(address.getPostalCode());
		        }
			}
		}.execute();
	};

	/**
	 * Whatever extras are present stay in the fields, but the method returns true only when all
	 * three exist.
	 */
	private boolean loadExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			area = intent.getParcelableExtra("area");
			city = intent.getParcelableExtra("city");
			neighborhood = intent.getParcelableExtra("neighborhood");
		}
		return (area != null) && (city != null) && (neighborhood != null);
	}

	private void updateGUI() {
		// Date
		Button buttonDate = (Button) findViewById(R.id.dining_main_date_button);
		// The first line shows weekday, month, day and year; the second shows 12-hour time with
		// AM/PM.
		buttonDate.setText(DateFormat.format("EEE MMM dd yyyy\nhh:mm aaa",
				datetime));

		if (isExtrasLoaded) {
			TextView neighborhoodView = (TextView) findViewById(R.id.dining_main_area_button);
			// A neighborhood id of 0 switches the label to the area and city names joined by "->",
			// for example "North->Springfield".
			if (neighborhood.getId() != 0) { // neighborhood
				neighborhoodView.setText(neighborhood.getName());
			} else {
				neighborhoodView.setText(area.getName() + "->" + city.getName());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// If the result has no datetime extra, -1 comes back and the previous datetime and
				// label are kept.
				long dt = data.getLongExtra("datetime",
						-1);
				if (dt != -1) {
					datetime = dt;

					updateGUI();
				}
			}
			break;

		default:
			break;
		}
	}
}
