/*
 * Shows one flight's details from the airline, flight and airport passed in the starting intent,
 * and loads weather for the last stored property in the background. It also lets the user set an
 * alert for the flight or open it on a map. onCreate reads the extras, looks up the views, then
 * fills them. The track button is hidden once the local flight tracker database holds an alert for
 * the flight number. Setting an alert goes through two confirmation dialogs: the first saves the
 * alert with fixed minute flags and cleared parking flags, and the second can rewrite it with all
 * parking flags set.
 */
package com.galbenix.ui.flighttracker;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixStorageImpl;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.ResponseException;
import com.galbenix.model.Weather;
import com.galbenix.model.flighttracker.Airline;
import com.galbenix.model.flighttracker.Airport;
import com.galbenix.model.flighttracker.Flight;
import com.galbenix.task.flighttracker.AlertsDisplayer;
import com.galbenix.task.flighttracker.TotalAlertsTask;
import com.galbenix.ui.CustomFeatureActivity;
import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.GeneralActivity;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.webservice.flighttrackerdb.FlightTrackerDB;

import java.util.List;

public class FlightDetailsActivity extends CustomFeatureActivity implements View.OnClickListener,AlertsDisplayer{

	private DynamicPageActivity mActivity;
	private TextView mTo;
	private TextView mWeather;
	private TextView mScheduled;
	private TextView mEstimated;
	private TextView mRemarks;
	private TextView mGateNumber;
	private ImageView mFlightLogo;
	private TextView mFlightNumber;
	private ImageView mTrackFlightButton;
	private ImageView mMapFlightButton;
	private FlightTrackerDB mFlightDb;
	private Flight mFlight;
	private Airline mAirline;
	private Airport mAirport;
	private Typeface mTypeface;
	private ImageView ivWeather;
	private List<Weather> weatherList;
	/**
	 * Ten flags, refilled by getFlightAlertMinutes with a fixed alternating pattern; this same
	 * array is passed to both the save and the later update.
	 */
	private int[] minutes = new int[10];
	/**
	 * Five parking flags; initParkingAlerts and setParkingAlerts overwrite this same array and
	 * return it rather than a new one.
	 */
	private int[] parkingAlerts = new int[5];
	private AlertsDisplayer mDisplayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// Kept as a field so the anonymous click listeners can hand this activity to
		// TotalAlertsTask as its displayer.
		mDisplayer = this;
		mFlightDb = new FlightTrackerDB(mActivity);
		// Extras must be loaded before initGUI, since updateTrackFlightButton inside it checks
		// mFlight.
		loadExtras(getIntent());
		initGUI();
		// updateGUI dereferences the flight, airport and airline without null checks, so all three
		// extras are expected in the intent.
		updateGUI();
	}
	
	/**
	 * Writes 1,0,1,0,... into the shared array, so for example index 4 is 1 and index 5 is 0, and
	 * returns that array itself.
	 */
	private int[] getFlightAlertMinutes(){
		minutes[0] = 1;
		minutes[1] = 0;
		minutes[2] = 1;
		minutes[3] = 0;
		minutes[4] = 1;
		minutes[5] = 0;
		minutes[6] = 1;
		minutes[7] = 0;
		minutes[8] = 1;
		minutes[9] = 0;
		return minutes;
	}
	
	private int[] initParkingAlerts(){
		
		parkingAlerts[0] = 0;
		parkingAlerts[1] = 0;
		parkingAlerts[2] = 0;
		parkingAlerts[3] = 0;
		parkingAlerts[4] = 0;
		
		return parkingAlerts;
	}
	
	private int[] setParkingAlerts(){
		parkingAlerts[0] = 1;
		parkingAlerts[1] = 1;
		parkingAlerts[2] = 1;
		parkingAlerts[3] = 1;
		parkingAlerts[4] = 1;
		
		return parkingAlerts;
	}
	
	/** Add lazy image to current page*/
	protected void addLazyImage(ImageView imageView, CharSequence url) {

		if (imageView != null && url != null) {
			// The logo is loaded as the view's background, not its image source.
			ImageLoaderHelper.displayImageAsBackground(url.toString(), imageView);
			imageView.setVisibility(View.VISIBLE);
		} else {
			// GONE, so a missing logo takes up no space in the layout.
			imageView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each extra is read only when present; a missing one leaves its field null.
	 */
	private void loadExtras(Intent intent) {
		if (intent != null) {
			if (intent.hasExtra("AIRLINE")) {
				mAirline = (Airline) intent.getParcelableExtra("AIRLINE");
			}

			if (intent.hasExtra("flight")) {
				mFlight = (Flight) intent.getParcelableExtra("flight");
			}
			if (intent.hasExtra("AIRPORT")) {
				mAirport = (Airport) intent.getParcelableExtra("AIRPORT");
			}
		}
	}

	private void initGUI() {
		tvMainTitle.setText(R.string.flight_info_details);
		setContentResource(R.layout.flight_info_details);
		updateFooter();
		
		mTypeface = TC2Application.get(TC2Application.getAppContext(), "fonts/avenirltstd-light.otf");
		
		mTo = (TextView) findViewById(R.id.to);
		mWeather = (TextView) findViewById(R.id.tvWeather);
		mScheduled = (TextView) findViewById(R.id.schedule_time);
		mEstimated = (TextView) findViewById(R.id.estimated_time);
		mRemarks = (TextView) findViewById(R.id.remarks);
		mGateNumber = (TextView) findViewById(R.id.gate_number);
		mFlightLogo = (ImageView) findViewById(R.id.flight_icon);
		mFlightNumber = (TextView) findViewById(R.id.flight_number);
		ivWeather = (ImageView)findViewById(R.id.ivWeather);
		
		mTo.setTypeface(mTypeface);
		mWeather.setTypeface(mTypeface);
		mScheduled.setTypeface(mTypeface);
		mEstimated.setTypeface(mTypeface);
		mRemarks.setTypeface(mTypeface);
		mGateNumber.setTypeface(mTypeface);
		mFlightNumber.setTypeface(mTypeface);
		
		mTrackFlightButton = (ImageView) findViewById(R.id.track_flight);
		mMapFlightButton = (ImageView) findViewById(R.id.map_flight);
		// A boolean resource decides whether the map button is shown.
		mMapFlightButton.setVisibility(getResources().getBoolean(R.bool.show_map_flight) ? View.VISIBLE : View.GONE);
		
		mTrackFlightButton.setOnClickListener(this);
		mMapFlightButton.setOnClickListener(this);
		
		// Needs mTrackFlightButton assigned above and mFlight set by loadExtras.
		updateTrackFlightButton();
	}
	
	private void updateTrackFlightButton() {
		if (mFlightDb != null && mFlight != null) {
			// An existing alert for this flight number hides the button. Without the database or
			// the flight, the visibility stays as the layout set it.
			mTrackFlightButton
				.setVisibility(mFlightDb.containsFlightAlert(mFlight.getFlightNumber()) ? View.GONE : View.VISIBLE);
		}
	}
	
	private void updateGUI(){
		// Type 2 relabels the destination row as "from"; every other type keeps the layout's
		// label.
		if(mFlight.getType()==2){
			((TextView)findViewById(R.id.to_label)).setText(R.string.from_);
		}
	    mFlightNumber.setText(mFlight.getFlightNumber());
		// The city is followed by the code in parentheses, for example "Oslo(OSL)".
		mTo.setText(mAirport.getCity()+"("+mAirport.getCode()+")");
		mScheduled.setText(mFlight.getScheduled());
		mEstimated.setText(mFlight.getEstimated());
		mRemarks.setText(mFlight.getStatus());
		mGateNumber.setText(mFlight.getGate());
		addLazyImage(mFlightLogo,mAirline.getLogoURL());
		WeatherLoader loader = new WeatherLoader();
		loader.execute();
	}
	
	/**
	 * Sets the weather text on the current page
	 */
	private void setWeather(List<Weather> weatherList) {
		// Only the first entry is used; an empty list leaves the text and icon untouched.
		if(!weatherList.isEmpty()) {
			// For a maximum of 24 and description "Clear", the text reads "24° Clear  ".
			mWeather.setText(weatherList.get(0).getMaximumTemperature()+"° "+weatherList.get(0).getDescription()+"  ");
			
			// The first flag equal to "1" wins, checked in the order sun, thunder, rain, snow; if
			// none is "1", the icon is left as it was.
			if(weatherList.get(0).getSun().equalsIgnoreCase("1")) {
				ivWeather.setBackgroundResource(R.drawable.sunny);
			} else if(weatherList.get(0).getThunder().equalsIgnoreCase("1")) {
				ivWeather.setBackgroundResource(R.drawable.thunder);
			} else if(weatherList.get(0).getRain().equalsIgnoreCase("1")) {
				ivWeather.setBackgroundResource(R.drawable.rain);
			} else if(weatherList.get(0).getSnow().equalsIgnoreCase("1")) {
				ivWeather.setBackgroundResource(R.drawable.snow);
			} 
		}
	}
	
	/**
	 * Asks the client to process alert data after a save or update. A ResponseException is kept
	 * and shown in an error dialog once back on the main thread.
	 */
	private class ProcessFlightAlertTask extends  AsyncTask<String, Void, Void>{
		private GeneralActivity mContext;
		private Exception ex;
		private int mOperation;
		
		public ProcessFlightAlertTask(GeneralActivity context, int operation){
			mContext = context;
			mOperation = operation;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.please_wait)+"...");
		}
		
		@Override
		protected Void doInBackground(String... params) {
			
			GalbenixClient client = mContext.getTC2Application().getClient();
			client.getStorage();
			
			try {
				client.loadProcessFlightAlertData();
			}catch (ResponseException ex) {
				this.ex = ex;
				ex.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			dismissProgressDialog();
			if(ex != null) {
				showMessageDialog("Error", "" + ex.getMessage());
			}
		}
	}
	
	/**
	 * Downloads the flight alert data only when its file is not already in storage, so repeated
	 * taps on the track button do not fetch it again.
	 */
	private class FlightAlertTask extends  AsyncTask<String, Void, Void>{
		private GeneralActivity mContext;
		private Exception ex;
		
		public FlightAlertTask(GeneralActivity context){
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.please_wait));
		}
		
		@Override
		protected Void doInBackground(String... params) {
			
			GalbenixClient client = mContext.getTC2Application().getClient();
			GalbenixStorage storage = client.getStorage();
			
			if(!storage.checkForFileAvailability(GalbenixStorageImpl.DBType.FLIGHT_ALERT_DATA.filename)){
				try {
					client.loadFlightAlertData();
				}catch (ResponseException ex) {
					// The failure is kept for onPostExecute, which shows it in an error dialog;
					// the task still finishes normally.
					this.ex = ex;
					ex.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			dismissProgressDialog();
			if(ex != null) {
				showMessageDialog("Error", "" + ex.getMessage());
			}
		}
	}
	
	/**
	 * Loads weather for the property last stored, writing the weatherList field from the
	 * background thread. onPostExecute, on the main thread, either reports the error or applies
	 * the list.
	 */
	private class WeatherLoader extends AsyncTask<Void, Void, Void> {

    	private ResponseException ex;
    	
    	@Override
    	protected void onPreExecute() {
    		showProgressDialog("Please wait..");
    	}
    	
		@Override
		protected Void doInBackground(Void... params) {
			GalbenixClient client = getTC2Application().getClient();
			try {
				weatherList = client.loadWeather(TC2Application.getStorage().getLastPropertyUuid());
			}catch (ResponseException ex) {
				this.ex = ex;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			dismissProgressDialog();
			
			if(ex != null) {
				showMessageDialog("Error", ex.getSmpkStatusMessage());
				// The message dialog's first button is set to close it.
				getMessageDialog().setButton1("OK", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismissMessageDialog();
					}});
			} else if(weatherList!=null) {
				setWeather(weatherList);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.track_flight:{
				// The alert file is fetched while the user answers, so that the save on "Yes"
				// finds it.
				new FlightAlertTask(mActivity).execute();
				final Dialog flightAlertDialog = new Dialog(mActivity);
				flightAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				flightAlertDialog.setContentView(R.layout.flight_alert_confirmation);
				
				Button btnConfirmationYes = (Button) flightAlertDialog.findViewById(R.id.btn_alert_yes);
				
				btnConfirmationYes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A positive result from saveFlightAlert counts as success; otherwise
						// nothing happens and the confirmation dialog stays open. The minute flags
						// are refilled and the parking flags reset to 0 as the arguments are
						// built.
						if(mFlightDb.saveFlightAlert(mFlight, getFlightAlertMinutes(), null, initParkingAlerts()) > 0) {
							new ProcessFlightAlertTask(mActivity, 1).execute();
							// Refreshes the total alert count, with this activity as the
							// displayer.
							new TotalAlertsTask(mActivity, mDisplayer).execute();
							flightAlertDialog.dismiss();
							// Hides the track button now that the database holds the alert.
							updateTrackFlightButton();
							
							final Dialog parkingAlertDialog = new Dialog(mActivity);
							parkingAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							parkingAlertDialog.setContentView(R.layout.flight_parking_alert_confirmation);
							Button btnParkingConfirmationYes = (Button) parkingAlertDialog.findViewById(R.id.btn_alert_yes);
							btnParkingConfirmationYes.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Passes the minutes field directly, which still holds the
									// pattern written by getFlightAlertMinutes during the first
									// save; all parking flags are set to 1.
									mFlightDb.updateFlightAlert(mFlight, minutes, null, setParkingAlerts());
									// The client is asked again to process alert data after the
									// update.
									new ProcessFlightAlertTask(mActivity, 1).execute();
									parkingAlertDialog.dismiss();
								}
							});
							
							Button btnParkingConfirmationNo = (Button) parkingAlertDialog.findViewById(R.id.btn_alert_no);
							btnParkingConfirmationNo.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									parkingAlertDialog.dismiss();
								}
							});
							parkingAlertDialog.show();
						}
					}
				}); 
				
				Button btnFlightConfirmationNo = (Button) flightAlertDialog.findViewById(R.id.btn_alert_no);
				btnFlightConfirmationNo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						flightAlertDialog.dismiss();
					}
				});
				flightAlertDialog.show();
				break;
			} 
			case R.id.map_flight:{
				// The map screen receives the flight number, type and airline logo URL as extras.
				Intent flightMapIntent = new Intent(mActivity, MapFlightActivity.class);
				flightMapIntent.putExtra("flightNumber", mFlight.getFlightNumber());
				flightMapIntent.putExtra("flightType", mFlight.getType());
				flightMapIntent.putExtra("airlineLogo", mAirline.getLogoURL());
				mActivity.startActivity(flightMapIntent);
			}
		}
	}
}
