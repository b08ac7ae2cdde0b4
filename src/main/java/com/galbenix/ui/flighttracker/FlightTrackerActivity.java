/*
 * Builds a flight search screen with a Departures and an Arrivals form, each holding editable
 * spinners for flight number, airline and airport, and opens FlightsSearchResultsActivity with the
 * chosen values. onCreate builds the views first, then starts a background task that loads flight
 * tracker data through the application client; when the task succeeds, its UI-thread callback
 * fills every spinner from FlightTrackerDB. The radio group swaps which set of spinners is visible
 * and records the active form in mCurrentScreen, which onClick reads to pick the fields to send. A
 * one-time coaching overlay and analytics timing around onStart/onStop complete the screen.
 */
package com.galbenix.ui.flighttracker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.ResponseException;
import com.galbenix.model.flighttracker.Airline;
import com.galbenix.model.flighttracker.Airport;
import com.galbenix.ui.CustomDialog;
import com.galbenix.ui.CustomFeatureActivity;
import com.galbenix.ui.GeneralActivity;
import com.galbenix.ui.tools.EditableSpinnerView;
import com.galbenix.utils.ScalingUtils;
import com.galbenix.webservice.flighttrackerdb.FlightTrackerDB;
import com.dorvofen.analytics.PwAnalyticsModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlightTrackerActivity extends CustomFeatureActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private GeneralActivity mActivity;

	private RadioGroup mFlightsGroup;
	private LinearLayout mSearchLayout;

	private TextView mBottomText;
	private TextView mMessageText;
	/**
	 * Active form: 1 for Departures (the default), 2 for Arrivals; onClick sends it as
	 * "screenType".
	 */
	private int mCurrentScreen = 1;

	private EditableSpinnerView mFlightNumberSpinnerDepartures;

	private EditableSpinnerView mAirlineNameSpinnerDepartures;
	private EditableSpinnerView mAirportCodeSpinnerDepartures;


	private EditableSpinnerView mFlightNumberSpinnerArrivals;
	private EditableSpinnerView mAirlineNameSpinnerArrivals;
	private EditableSpinnerView mAirportCodeSpinnerArrivals;

	private ListView mTrackFlightsList;

	private Button mSearchButton;

	private FlightTrackerDB mFlightDb;

	/**
	 * Screen size captured in onCreate and used by showOverlay to size the overlay view.
	 */
	private int mDeviceWidth, mDeviceHeight;

	/**
	 * Kept after loading so getAirportCode can match typed text against the same city list shown
	 * in the spinners.
	 */
	private List<String> airportCities;
	List<String> airlines;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;

		// initGUI sets the title again below, so its string is the one that stays visible.
		tvMainTitle.setText(R.string.flight_info_header);
		this.initGUI();

		// The task started by loadData reads from this database in onPostExecute, so it must exist
		// before loadData runs.
		mFlightDb = new FlightTrackerDB(mActivity);
		loadData(this);

		Display display = getWindowManager().getDefaultDisplay();
		mDeviceWidth = display.getWidth();
		mDeviceHeight = display.getHeight();

		//Splashes on top
		if (getResources().getString(R.string.display_hint_overlays).equalsIgnoreCase("true")){

			// Posting to a view defers the overlay until the view is attached and laid out.
			mSearchLayout.post(new Runnable() {
				@Override
				public void run() {
					SharedPreferences pref = getSharedPreferences("DISPLAY_OVERLAY", MODE_PRIVATE);
					boolean firstOnly = pref.getBoolean("IN_TRACKER_SHOWN", false);
					if(!firstOnly){
						// The shown flag is stored only when showOverlay reports success, so if
						// the image failed to load the overlay is tried again on a later visit.
						boolean resp = showOverlay();
						if(resp){
							SharedPreferences.Editor edit = pref.edit();
							edit.putBoolean("IN_TRACKER_SHOWN", true);
							edit.commit();
						}
					}
				}
			});
		}
	}

	private void loadSpinnerData(){
		loadFlightNumbers();
		loadAirlines();
		loadAirportCodes();
	}

	/**
	 * Results for argument 1 fill the departures spinner and results for argument 2 fill the
	 * arrivals spinner; a null or empty result leaves that spinner unchanged.
	 */
	private void loadFlightNumbers(){

		List<Integer> departuresNumbers = mFlightDb.getFlightNumbers(1);
		if(departuresNumbers!=null){
			Log.d("asa","as"+departuresNumbers);
			// Sorting the Integers before converting gives numeric order, e.g. 9 before 120;
			// sorting the strings would place "120" before "9".
			Collections.sort(departuresNumbers);
			List<String> departuresFlightNumbers  = convertInttoString(departuresNumbers);
			if(departuresFlightNumbers!=null && departuresFlightNumbers.size()>0){
				mFlightNumberSpinnerDepartures.setItems(departuresFlightNumbers.toArray(new String[0]));
			}
		}

		List<Integer> arrivalsNumbers = mFlightDb.getFlightNumbers(2);
		if(arrivalsNumbers!=null){
			Collections.sort(arrivalsNumbers);
			List<String> arrivalsFlightNumbers  = convertInttoString(arrivalsNumbers);
			if(arrivalsFlightNumbers!=null && arrivalsFlightNumbers.size()>0){
				mFlightNumberSpinnerArrivals.setItems(arrivalsFlightNumbers.toArray(new String[0]));
			}
		}

	}

	private List<String> convertInttoString(List<Integer> sortedlist){

		List<String> itemlist = new ArrayList<String>();

		for(int i=0;i<sortedlist.size();i++){
			itemlist.add("" + String.valueOf(sortedlist.get(i)));
		}

		return itemlist;
	}

	private void loadAirlines(){
		airlines = mFlightDb.getAirlineNames();
		if(airlines!=null && airlines.size()>0){
			mAirlineNameSpinnerDepartures.setItems(airlines.toArray(new String[0]));
			mAirlineNameSpinnerArrivals.setItems(airlines.toArray(new String[0]));
		}
	}

	private void loadAirportCodes(){
		airportCities = mFlightDb.getAirportCities();
		if(airportCities!=null && airportCities.size()>0){
			// Sorts the field in place, so later lookups in getAirportCode see the sorted list.
			java.util.Collections.sort(airportCities);
			mAirportCodeSpinnerDepartures.setItems(airportCities.toArray(new String[0]));
			mAirportCodeSpinnerArrivals.setItems(airportCities.toArray(new String[0]));
		}
	}

	/**
	 * Case-insensitive linear search; returns false for an empty list.
	 */
	private boolean checkStringInList(List<String> list, String searchItem){

		boolean found =false ;

		for(String sItem:list){
			if(sItem.equalsIgnoreCase(searchItem)){
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * If the text equals a loaded city name (ignoring case), it is replaced by that airport's
	 * code; any other text, such as a typed code, is returned unchanged, as is everything when no
	 * cities were loaded.
	 */
	private String getAirportCode(String airportCodeOrCity){

		if(airportCities!=null && airportCities.size()>0){
			boolean flag = checkStringInList(airportCities, airportCodeOrCity);
			if(flag){
				Airport airport = mFlightDb.getAirPort(airportCodeOrCity,false);
				airportCodeOrCity = airport.getCode();
			}
		}
		return airportCodeOrCity;
	}

	/**
	 * Same rule as getAirportCode: a matching airline name becomes the airline's id, and any other
	 * text passes through as typed.
	 */
	private String getAirLineCode(String airlineCodeOrName){

		if(airlines!=null && airlines.size()>0){
			boolean flag = checkStringInList(airlines, airlineCodeOrName);
			if(flag){
				Airline airline = mFlightDb.getAirLine(airlineCodeOrName,false);
				airlineCodeOrName = airline.getId();
			}
		}

		return airlineCodeOrName;
	}

	/**
	 * Runs asynchronously; the spinners stay empty until the task's onPostExecute calls
	 * loadSpinnerData.
	 */
	private void loadData( FlightTrackerActivity context) {
		// fire the tracker load
		new FlightTrackerTask(context).execute();
	}

	/**
	 * Method to inflate and load the control into the content frame
	 */
	private void initGUI() {
		tvMainTitle.setText(R.string.flight_info);
		setContentResource(R.layout.flight_tracker);
		updateFooter();

		mFlightsGroup = (RadioGroup) findViewById(R.id.flights_top_bar_group);
		mFlightsGroup.setOnCheckedChangeListener(this);

		mSearchLayout = (LinearLayout) findViewById(R.id.serach_layout);
		mTrackFlightsList = (ListView)findViewById(R.id.track_flights_list);

		mBottomText = (TextView) findViewById(R.id.bottom_text);
		mMessageText = (TextView) findViewById(R.id.message_text);

		mFlightNumberSpinnerDepartures = (EditableSpinnerView) findViewById(R.id.flight_number_spinner_departures);

		mAirlineNameSpinnerDepartures = (EditableSpinnerView) findViewById(R.id.airline_name_spinner_departures);

		mAirportCodeSpinnerDepartures = (EditableSpinnerView) findViewById(R.id.airport_code_spinner_departures);

		mFlightNumberSpinnerArrivals = (EditableSpinnerView) findViewById(R.id.flight_number_spinner_arrivals);
		mAirlineNameSpinnerArrivals = (EditableSpinnerView) findViewById(R.id.airline_name_spinner_arrivals);
		mAirportCodeSpinnerArrivals = (EditableSpinnerView) findViewById(R.id.airport_code_spinner_arrivals);

		mSearchButton = (Button) findViewById(R.id.flights_search);
		mSearchButton.setOnClickListener(this);

	}

	/**
	 * Downloads flight tracker data off the UI thread behind a blocking progress dialog, then
	 * fills the spinners on the UI thread.
	 */
	private class FlightTrackerTask extends
	AsyncTask<String, Void, Void> {
		private GeneralActivity mContext;

		private Exception ex;

		public FlightTrackerTask(GeneralActivity context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mContext.showProgressDialog(getString(R.string.please_wait));
			// Made non-cancelable so the user cannot leave the dialog before onPostExecute
			// dismisses it on both the success and the error paths.
			mContext.setProgressDialogCancelable(false);
		}

		@Override
		protected Void doInBackground(String... params) {
			GalbenixClient client = mContext.getTC2Application().getClient();
			try {
				//Retrieve The data
				client.loadFlightTrackerData();
			} catch (ResponseException responseException) {
				// Only a ResponseException is recorded here; onPostExecute uses a non-null value
				// to choose the error path.
				ex = responseException;
				responseException.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the UI thread, so touching the spinners here is allowed.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (ex != null) {
				mContext.dismissProgressDialog();
				mContext.showMessageDialog("Error", "" + ex.getMessage());
			} else {
				mFlightDb.getFlights();

				// Fills the spinners only after the client load has succeeded.
				loadSpinnerData();

				mContext.dismissProgressDialog();
			}
		}


	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.flights_search) {
			String flightNo = "";
			String airlineName = "";
			String cityNameOrAirportCode ="";
			String screenTitle = "";

					// Reads only the visible form's fields; if mCurrentScreen were neither 1 nor
					// 2, all four values would stay empty strings.
					if (mCurrentScreen == 1) {
						screenTitle = "Departures";
						airlineName = mAirlineNameSpinnerDepartures.getText().toString();
						flightNo = mFlightNumberSpinnerDepartures.getText().toString();
						cityNameOrAirportCode = mAirportCodeSpinnerDepartures.getText().toString();
					} else if (mCurrentScreen == 2) {
						screenTitle = "Arrivals";
						flightNo = mFlightNumberSpinnerArrivals.getText().toString();
						airlineName = mAirlineNameSpinnerArrivals.getText().toString();
						cityNameOrAirportCode = mAirportCodeSpinnerArrivals.getText().toString();
					}

					Log.d("flightNo","" + flightNo);
					Log.d("airlineName","" + airlineName);
					Log.d("cityNameOrAirportCode","" + cityNameOrAirportCode);


			Intent notesIntent = new Intent(mActivity,FlightsSearchResultsActivity.class);
			// Clears any activities above an existing FlightsSearchResultsActivity in the task, so
			// the previous results screen is reused instead of stacked.
			notesIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notesIntent.putExtra("screenType", mCurrentScreen);
			notesIntent.putExtra("title", screenTitle);
			notesIntent.putExtra("flightNo", flightNo);
			// Names picked from the spinners are turned into ids and codes here; free text is sent
			// as typed.
			notesIntent.putExtra("airlineCode", getAirLineCode(airlineName));
			notesIntent.putExtra("airportCode", getAirportCode(cityNameOrAirportCode));
			notesIntent.putExtra(EXTRA_PAGE, "20ca5e4b-00f5-11e2-8026-866b845727bf");
			startActivity(notesIntent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);


		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.departures_radio_btn) {
			// Departure
			showDeparturesScreen();
		} else if (checkedId == R.id.arrivals_radio_btn) {
			// Arrivals
			showArrivalsScreen();
		}
	}

	/**
	 * changeViews puts the search layout in front of the track list, then shows each departures
	 * spinner and hides its arrivals counterpart.
	 */
	private void showDeparturesScreen() {
		changeViews(mSearchLayout, mTrackFlightsList);
		changeViews(mFlightNumberSpinnerDepartures, mFlightNumberSpinnerArrivals);
		changeViews(mAirlineNameSpinnerDepartures, mAirlineNameSpinnerArrivals);
		changeViews(mAirportCodeSpinnerDepartures, mAirportCodeSpinnerArrivals);
		mBottomText.setText(getString(R.string.flight_tracker_depart_bottom_text));
		// Only the Departures screen hides the message text; the Arrivals screen leaves its
		// visibility as it is.
		mMessageText.setVisibility(View.GONE);
		mCurrentScreen = 1;
	}

	private void showArrivalsScreen() {
		changeViews(mFlightNumberSpinnerArrivals, mFlightNumberSpinnerDepartures);
		changeViews(mAirlineNameSpinnerArrivals, mAirlineNameSpinnerDepartures);
		changeViews(mAirportCodeSpinnerArrivals, mAirportCodeSpinnerDepartures);
		changeViews(mSearchLayout, mTrackFlightsList);
		mBottomText.setText(getString(R.string.flight_tracker_arrival_bottom_text));
		mCurrentScreen = 2;
	}

	/**
	 * Acts only when the view to show is currently GONE, so repeated calls for the screen already
	 * shown change nothing.
	 */
	private void changeViews(View changeToVisible, View changeToHide) {
		if (changeToVisible.getVisibility() == View.GONE) {
			changeToVisible.setVisibility(View.VISIBLE);
			changeToHide.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns false only when loading the background drawable runs out of memory; the dialog is
	 * still shown in that case, and a tap on the view dismisses it.
	 */
	private boolean showOverlay(){
		boolean response=true;
		final CustomDialog dialog = new CustomDialog(mActivity, R.style.BrambletonTheme);
		View view = new View(mActivity);

		dialog.setContentView(view);
		try{
			view.setBackgroundResource(R.drawable.flights_coach_notes);
		}catch(OutOfMemoryError er){
			Log.d(getClass().getName(),"OutOfMemoryError: "+er.getMessage());
			System.gc();
			response = false;
		}
		// Full device width, with the height scaled, e.g. a height of 800 and a scale of 0.9 gives
		// 720 pixels.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mDeviceWidth, (int)(mDeviceHeight * ScalingUtils.getOverlayScale()));
		view.setLayoutParams(params);
		view.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

		return response;
	}

	/**
	 * Starts a timed analytics event that onStop ends under the same name, so the two names must
	 * stay identical.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (TC2Application.isMaaSAnalyticsEnabled()) {
			PwAnalyticsModule.startTimedEvent(TC2Application.getAppContext(),"User Screen Time Flight Tracker");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (TC2Application.isMaaSAnalyticsEnabled()) {
			PwAnalyticsModule.endTimedEvent(TC2Application.getAppContext(),"User Screen Time Flight Tracker");
		}
	}
}
