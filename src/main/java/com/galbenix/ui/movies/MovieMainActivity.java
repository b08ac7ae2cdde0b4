/*
 * Lets the user choose a zip code and date, then open lists of movies, genres or theaters for
 * them. Year, month and day start at today and change through the date picker. getDate turns them
 * into milliseconds, and fillData shows them on the date button. Each button gets a ButtonClick
 * whose action code decides what a tap does, and each list screen receives the same "zip" and
 * "date" extras. The location button asks LocationUtils for a fix, and the listener stores the
 * coordinates and fills the zip field by reverse geocoding.
 */
package com.galbenix.ui.movies;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.lang.User;
import com.galbenix.task.TaskListener;
import com.galbenix.ui.CustomDialog;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.VendorMainActivity;
import com.galbenix.utils.LocationUtils;
import com.galbenix.webservice.WebServiceStub;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MovieMainActivity extends VendorMainActivity {

	private int year;
	private int month;
	private int day;
	/**
	 * Zero for both coordinates means no fix has arrived yet. ButtonClick action 5 uses this to
	 * decide between requesting a location and geocoding the stored one.
	 */
	private double latitude = 0;
	private double longitude = 0;
	/**
	 * Receives the fix and stores the coordinates before setZipCode reads them.
	 */
	TaskListener<Location> taskSuccessLocation = new TaskListener<Location>() {
		@Override
		public void onComplete(Location task) {
			latitude = task.getLatitude();
			longitude = task.getLongitude();
			setZipCode();
		}
	};


	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentResource( R.layout.movie_main );

		setDefaultHeader( "Movie Tickets", true, true );

		getContent().setBackgroundDrawable( DrawableSelector.getStaticBackground( this ) );
		setButtons();

		year = Calendar.getInstance().get( Calendar.YEAR );
		month = Calendar.getInstance().get( Calendar.MONTH );
		day = Calendar.getInstance().get( Calendar.DAY_OF_MONTH );

		initData();

		getContent().setBackgroundDrawable( DrawableSelector.getStaticBackground( this ) );
		fillData();

		showAdvertisement();
	}

	private void setButtons() {
		findViewById( R.id.movie_main_button_date ).setOnClickListener( new ButtonClick( 1 ) );
		findViewById( R.id.movie_main_button_movies ).setOnClickListener( new ButtonClick( 2 ) );
		findViewById( R.id.movie_main_button_theaters).setOnClickListener( new ButtonClick(4) );
		findViewById( R.id.movie_main_button_genres ).setOnClickListener( new ButtonClick( 3 ) );
		Button location = (Button) findViewById(R.id.gps_location_icon);
		location.setOnClickListener(new ButtonClick(5));

	}

	/**
	 * Asks the Geocoder for at most one address. Any exception is printed and leaves the zip field
	 * unchanged, and an empty result does the same.
	 */
	private void setZipCode() {
		List<Address> addresses = null;
		Geocoder gcd = new Geocoder(this, Locale.getDefault());
		try {
			addresses = gcd.getFromLocation(latitude, longitude, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (addresses != null && addresses.size() > 0) {
			((EditText) findViewById(R.id.movie_main_text_zip)).setText(addresses.get(0).getPostalCode());
		}
	}

	private String getZipcode() {
		return ((TextView) findViewById( R.id.movie_main_text_zip )).getText().toString();
	}

	/**
	 * The month is zero-based, as given by Calendar.MONTH and the date picker, and the time of day
	 * is zero. Passing true to toMillis ignores daylight saving.
	 */
	private long getDate() {
		Time time = new Time();
		time.set( day, month, year );
		return time.toMillis( true );
	}

	private void initData() {
		User user = getTC2Application().getUser_2();

		user.getZipcode();

		TextView view = (TextView) findViewById( R.id.movie_main_text_zip );

		setAddToFavoritesButton( R.id.favorites_button, WebServiceStub.getInstance( getApplicationContext() )
		.getMoviesId() );
	}

	private void fillData() {
		Button button = (Button) findViewById( R.id.movie_main_button_date );
		// The pattern gives an abbreviated weekday, an abbreviated month, the day of month and the
		// four-digit year.
		button.setText( DateFormat.format( "EEE MMM d yyyy", getDate() ) );
	}

	/**
	 * Only id 1, the date picker opened by ButtonClick action 1, is built; any other id gets null.
	 * The Activity keeps the returned dialog for later showDialog calls, so its starting values
	 * are those at first creation.
	 */
	@Override
	protected Dialog onCreateDialog( int id ) {
		DatePickerDialog dialog = null;
		switch ( id ) {
			case 1:
				DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet( DatePicker view, int year, int monthOfYear, int dayOfMonth ) {
						MovieMainActivity.this.year = year;
						MovieMainActivity.this.month = monthOfYear;
						MovieMainActivity.this.day = dayOfMonth;

						fillData();
					}
				};
				dialog = new DatePickerDialog( this, callBack, year, month, day );
				break;
		}

		return dialog;
	}

	/**
	 * Action codes: 1 opens the date picker, 2 opens movies, 3 opens genres, 4 opens theaters, and
	 * 5 fills the zip field from the device location.
	 */
	private class ButtonClick implements View.OnClickListener {
		private int action;

		public ButtonClick( int action ) {
			this.action = action;
		}

		@Override
		public void onClick( View v ) {
			Intent intent = null;
			switch ( action ) {
				case 1:
					showDialog( 1 );
					return;
				case 2:
					intent = new Intent( MovieMainActivity.this, MoviesActivity.class );
					intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
					intent.putExtra( "zip", getZipcode() );
					intent.putExtra( "date", getDate() );
					break;
				case 3:
					intent = new Intent( MovieMainActivity.this, GenresActivity.class );
					intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
					intent.putExtra( "zip", getZipcode() );
					intent.putExtra( "date", getDate() );
					break;
				case 4:
					intent = new Intent( MovieMainActivity.this, TheatersActivity.class );
					intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
					intent.putExtra( "zip", getZipcode() );
					intent.putExtra( "date", getDate() );
					break;

				case 5:
					if(latitude == 0 && longitude == 0) {
						LocationUtils locationUtils = new LocationUtils(MovieMainActivity.this);
						// Passes two durations, 30 and 60 seconds, and the fix arrives later
						// through taskSuccessLocation. A false result means no provider could be
						// used, so a dialog offers to open the system location settings.
						boolean isOk = locationUtils.determineCurrentLocation(taskSuccessLocation, new long[]{DateUtils.SECOND_IN_MILLIS * 30, DateUtils.SECOND_IN_MILLIS * 60});
						if(!isOk) {
							String location = getString(R.string.location_settings);
							String noProviders = getString(R.string.no_location_providers);
							noProviders = String.format(noProviders, location);

							final CustomDialog dialog = new CustomDialog(MovieMainActivity.this);

							dialog.setTitle("No Providers");
							dialog.setMessage(noProviders);
							dialog.setButton1(MovieMainActivity.this.getResources().getString(R.string.close), null);
							dialog.setButton2(location, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(i);

								}
							});
							dialog.show();
						}
						return;
					}
					// With a stored fix, this geocodes again without a new request. Control then
					// reaches default and breaks with intent still null, so no screen opens.
					setZipCode();

				default:
					break;
			}
			if ( intent != null ) {
				startActivity( intent );
			}
		}
	}
}
