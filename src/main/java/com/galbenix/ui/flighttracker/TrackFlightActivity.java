/*
 * Lets the user pick alert times for one flight taken from the launching intent, then creates a
 * new alert, or updates or deletes an existing one when an alert UUID extra is present. onCreate
 * reads the extras, binds the views, starts a background fetch of flight alert data and then fills
 * the screen from the extras. The five time checkboxes map to the even slots of a ten-slot int
 * array holding 1 or 0. After a local database write succeeds, a second background task reloads
 * processed alert data through the client and shows a result message chosen by mode and operation
 * code.
 */
package com.galbenix.ui.flighttracker;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.client.GalbenixStorageImpl;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.ResponseException;
import com.galbenix.model.flighttracker.Airline;
import com.galbenix.model.flighttracker.Flight;
import com.galbenix.ui.CustomDialog;
import com.galbenix.ui.CustomFeatureActivity;
import com.galbenix.ui.GeneralActivity;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.webservice.flighttrackerdb.FlightTrackerDB;

public class TrackFlightActivity extends CustomFeatureActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private CheckBox mYesCheckBox,m30MinsCheckBox,m1HrCheckBox,m2HrsCheckBox,m3HrsCheckBox,m4HrsCheckBox;
	private Button mSave,mCancel,mDelete;
	private LinearLayout mAlertTimesLayout,mCreateLayout,mEditLayout;
	/**
	 * Set only when the intent carries an "alertUUID" extra; it switches the screen into edit mode
	 * and decides which save path and result messages are used.
	 */
	private boolean isFromTrackFlightEdit=false;
	/**
	 * Mirrors the flag of the last setEnabled call.
	 */
	private boolean mIsSavedEnabled=false;
    private Flight mFlight;
    private FlightTrackerDB mFlightDb;
    private GeneralActivity mActivity;
    private String mAlertUUID;
    /**
     * Alert flags from the intent; only indices 0, 2, 4, 6 and 8 are read or written here, so a
     * non-empty array needs at least nine slots.
     */
    private int[] minutes;
    private ImageView mFlightAirlines;
    private TextView mFlightNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity=this;
		mFlightDb = new FlightTrackerDB(mActivity);
		// Extras must load before updateGUI, which reads mFlight and minutes, and initGUI must
		// bind the views first; the fetch task runs asynchronously, so updateGUI does not wait for
		// it.
		loadExtras(getIntent());
    	initGUI();
    	loadData(this);
    	updateGUI();
	}

	/**
	 * Hides the view when there is no logo URL; otherwise the helper loads the URL as the view's
	 * background.
	 */
	protected void addLazyImage(ImageView imageView, CharSequence logoURL) {
		if(imageView==null||logoURL==null){
			imageView.setVisibility(View.GONE);
		}else{
			ImageLoaderHelper.displayImageAsBackground(logoURL.toString(), imageView);
			imageView.setVisibility(View.VISIBLE);
		}

	}
	
	private void updateGUI() {
		if(isFromTrackFlightEdit){
			mCreateLayout.setVisibility(View.GONE);
			mEditLayout.setVisibility(View.VISIBLE);
			mDelete.setVisibility(View.VISIBLE);
		}
		
		// For example {1,0,0,0,1,0,0,0,0,0} checks the 30-minute and 2-hour boxes and leaves the
		// rest unchecked.
		if(minutes!=null&& minutes.length>0){
			setChecked(m30MinsCheckBox,minutes[0]);
			setChecked(m1HrCheckBox,minutes[2]);
			setChecked(m2HrsCheckBox,minutes[4]);
			setChecked(m3HrsCheckBox,minutes[6]);
			setChecked(m4HrsCheckBox,minutes[8]);
		}
		
		
		// The setChecked calls above fire onCheckedChanged, which enables Save in edit mode;
		// disabling it here means Save lights up only after a change the user makes.
		mSave.setEnabled(false);
		if(!isFromTrackFlightEdit){
			// In create mode the time list starts dimmed, disabled and cleared until the Yes box
			// is checked.
			setAlpha(1.0f, 0.3f, mAlertTimesLayout);
			setEnabled(false);
		}
		mFlightNo.setText(mFlight.getFlightNumber());
		
		Airline airline=mFlightDb.getAirLine(mFlight.getAirlineID(),true);
		Log.d("url",""+airline.getLogoURL());
		addLazyImage(mFlightAirlines, airline.getLogoURL());
	}
	
	/**
	 * Only the presence of "alertUUID" selects edit mode; without "alertMinutes" the minutes array
	 * stays null and updateGUI skips the checkboxes.
	 */
	private void loadExtras(Intent intent){
    	if(intent!=null){
    		if(intent.hasExtra("flight")){
    			mFlight=intent.getParcelableExtra("flight");
    		}
    		if(intent.hasExtra("alertMinutes")){
    			minutes=intent.getIntArrayExtra("alertMinutes");
    		}if(intent.hasExtra("alertUUID")){
    			isFromTrackFlightEdit=true;
    			mAlertUUID=intent.getStringExtra("alertUUID");
    		}
    	}
    }
    
    private void loadData(GeneralActivity context) {
    	// Runs the fetch with the activity as context, so its progress dialog blocks the screen
    	// until it finishes.
    	new FlightAlertTask(mActivity).execute();
	}
	
	private void initGUI() {

    	setContentResource(R.layout.flight_track_flight);
    	updateFooter();
    	mFlightAirlines = (ImageView) findViewById(R.id.flight_icon);
		mFlightNo = (TextView) findViewById(R.id.flight_number);
		mCreateLayout = (LinearLayout) findViewById(R.id.create_layout);
		mEditLayout = (LinearLayout) findViewById(R.id.edit_layout);
		mYesCheckBox = (CheckBox) findViewById(R.id.yes_checkBox);
		mAlertTimesLayout = (LinearLayout) findViewById(R.id.alert_times_layout);
		m30MinsCheckBox = (CheckBox) findViewById(R.id.thirty_mins);
		m1HrCheckBox = (CheckBox) findViewById(R.id.one_hr);
		m2HrsCheckBox = (CheckBox) findViewById(R.id.two_hr);
		m3HrsCheckBox = (CheckBox) findViewById(R.id.three_hr);
		m4HrsCheckBox = (CheckBox) findViewById(R.id.four_hr);
		mSave=(Button) findViewById(R.id.save_alert);
		mCancel=(Button) findViewById(R.id.cancel_alert);
		mDelete=(Button) findViewById(R.id.delete_alert);
		
		// Save is disabled before any listener is attached; it is enabled later only by
		// setEnabled(true) or a time change in edit mode.
		mSave.setEnabled(false);
		mSave.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mDelete.setOnClickListener(this);
		mYesCheckBox.setOnCheckedChangeListener(this);
		m30MinsCheckBox.setOnCheckedChangeListener(this);
		m1HrCheckBox.setOnCheckedChangeListener(this);
		m2HrsCheckBox.setOnCheckedChangeListener(this);
		m3HrsCheckBox.setOnCheckedChangeListener(this);
		m4HrsCheckBox.setOnCheckedChangeListener(this);
	}

	/**
	 * Yes shows or hides the time list; a time box only enables Save in edit mode, because in
	 * create mode Save already follows the Yes box through setEnabled.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		int id = buttonView.getId();
		if (id == R.id.yes_checkBox) {
			if(isChecked){
				setAlpha(0.3f, 1.0f, mAlertTimesLayout);
				setEnabled(true);
			}else{
				setAlpha(1.0f, 0.3f, mAlertTimesLayout);
				setEnabled(false);
			}
		} else if (id == R.id.thirty_mins || id == R.id.one_hr || id == R.id.two_hr
				|| id == R.id.three_hr || id == R.id.four_hr) {
			if(isFromTrackFlightEdit){
				mSave.setEnabled(true);
			}
		}
		
		if(buttonView.getId() == R.id.yes_checkBox){
			
		}
	}
	/**
	 * A zero-duration animation with fill-after holds the view at the target alpha, dimming it
	 * without changing its enabled state; the checkboxes are disabled separately.
	 */
	private void setAlpha(float from,float to,View view) {
		AlphaAnimation a=new AlphaAnimation(from, to);
		a.setDuration(0);
		a.setFillAfter(true);
		view.startAnimation(a);
	}
	
	/**
	 * Turning the list off also unchecks all five boxes, so a hidden choice can never be saved
	 * later; each uncheck fires onCheckedChanged again.
	 */
	private void setEnabled(boolean isEnabled) {
		m30MinsCheckBox.setEnabled(isEnabled);
		m1HrCheckBox.setEnabled(isEnabled);
		m2HrsCheckBox.setEnabled(isEnabled);
		m3HrsCheckBox.setEnabled(isEnabled);
		m4HrsCheckBox.setEnabled(isEnabled);
		if(!isEnabled){
			m30MinsCheckBox.setChecked(isEnabled);
			m1HrCheckBox.setChecked(isEnabled);
			m2HrsCheckBox.setChecked(isEnabled);
			m3HrsCheckBox.setChecked(isEnabled);
			m4HrsCheckBox.setChecked(isEnabled);
		}
		mSave.setEnabled(isEnabled);
		mIsSavedEnabled=isEnabled;
	}

	@Override
	public void onClick(View v) {
		int result;
		int id = v.getId();
		if (id == R.id.save_alert) {
			if(isFromTrackFlightEdit){
				 // Edit mode requires at least one time; the flags are written back into the even
				 // slots of the array from the intent, leaving the odd slots as received.
				 if(m30MinsCheckBox.isChecked() || m1HrCheckBox.isChecked() ||
						m2HrsCheckBox.isChecked() || m3HrsCheckBox.isChecked() || m4HrsCheckBox.isChecked()){
					 
					 minutes[0]=isChecked(m30MinsCheckBox);
					 minutes[2]=isChecked(m1HrCheckBox);
					 minutes[4]=isChecked(m2HrsCheckBox);
					 minutes[6]=isChecked(m3HrsCheckBox);
					 minutes[8]=isChecked(m4HrsCheckBox);
					 
					 // The update is keyed by the alert UUID; a count above zero means rows
					 // changed, and operation 1 then reports the save.
					 result = mFlightDb.updateFlightAlert(mFlight,minutes,mAlertUUID,null);
					 if(result>0){
				    	Log.d("saved ",result+" rows saved");
				    	new ProcessFlightAlertTask(mActivity,1).execute();
				     }else{
				    	 showMessageDialog(getString(R.string.trackflight), getString(R.string.saving_failed));
				     }
				}else{
					showMessageDialog(getString(R.string.trackflight), getString(R.string.select_time));
				}
				
			}else{
				// In create mode nothing happens while Yes is unchecked, which matches Save being
				// disabled then.
				if(mYesCheckBox.isChecked()){
					 if(m30MinsCheckBox.isChecked() || m1HrCheckBox.isChecked() ||
							m2HrsCheckBox.isChecked() || m3HrsCheckBox.isChecked() || m4HrsCheckBox.isChecked()){
						     saveAlert();
					}else{
						showMessageDialog(getString(R.string.trackflight), getString(R.string.select_time));
					}
				}
			}
		} else if (id == R.id.cancel_alert) {
			finish();
		} else if (id == R.id.delete_alert) {
			// Delete asks for confirmation first; the No button has no listener and only closes
			// the dialog.
			messageDialog = new CustomDialog(this, R.style.BrambletonDialogTheme);
			messageDialog.setTitle(getString(R.string.trackflight));
			messageDialog.setMessage(getString(R.string.flight_delete_alert));
			messageDialog.setCancelable(false);
			messageDialog.setButton1(getString(R.string.yes), 
					new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mFlightDb!=null&&mFlight!=null){
						// Alerts are deleted by flight number, not by alert UUID; operation 2 then
						// reports the cancellation.
						int result = mFlightDb.deleteFlightAlert(mFlight.getFlightNumber());
					     if(result>0){
					    	new ProcessFlightAlertTask(mActivity,2).execute();
					     }else{
					    	 mActivity.showMessageDialog(getString(R.string.trackflight), getString(R.string.delete_failed));
					     }	
					}
				}
			});
			messageDialog.setButton2(getString(R.string.no), null);
			// Avoids showing a dialog over an activity that is already closing.
			if (!isFinishing()) {
				messageDialog.show();
			}
		}
	}
	
	private void saveAlert(){
		long result;
		// alert flags sit at the even indices, each followed by a zero slot
		int[] min={isChecked(m30MinsCheckBox),0,
				   isChecked(m1HrCheckBox),0,
				   isChecked(m2HrsCheckBox),0,
				   isChecked(m3HrsCheckBox),0,
				   isChecked(m4HrsCheckBox),0};
		
	   // A new alert is saved with a null UUID.
	   String alertUUID=null;
	   result = mFlightDb.saveFlightAlert(mFlight,min,alertUUID,null);
	     
	     // A positive result from saveFlightAlert counts as success and starts the reload with
	     // operation 1.
	     if(result>0){
	    	 Log.d("saved ",result+" rows saved");
	    	 new ProcessFlightAlertTask(mActivity,1).execute();
	     }else{
	    	 mActivity.showMessageDialog(mActivity.getString(R.string.trackflight), getString(R.string.choice_saving_failed));
	     }
	     
	}
	
	/**
	 * Produces the 1/0 flags stored in the alert array; setChecked reverses it, treating only 1 as
	 * checked and any other value as unchecked.
	 */
	private int isChecked(CheckBox cb){
		return cb.isChecked()?1:0;
	}
	
	private void setChecked(CheckBox cb,int val){
		if(val==1){
			cb.setChecked(true);
			
		}else{
			cb.setChecked(false);
		}
	}
	
/**
 * Runs after a successful local save or delete: shows a non-cancelable progress dialog, calls
 * loadProcessFlightAlertData off the UI thread, and keeps any ResponseException to report once
 * back on the UI thread.
 */
private class ProcessFlightAlertTask extends AsyncTask<String, Void, Void> {
		
		private GeneralActivity mContext;
		private Exception ex;
		/**
		 * Operation code: 1 after a save or update, 2 after a delete.
		 */
		private int mOperation;
		public ProcessFlightAlertTask(GeneralActivity context,int operation) {
			this.mContext = context;
			mOperation=operation;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mContext.showProgressDialog(getString(R.string.please_wait));
			mContext.setProgressDialogCancelable(false);
		}
		
		@Override
		protected Void doInBackground(String... params) {
				GalbenixClient client = mContext.getTC2Application().getClient();
				client.getStorage();
				try {
					client.loadProcessFlightAlertData();
				} catch (ResponseException e) {
					// Only ResponseException is caught; the stored exception turns onPostExecute
					// into the error path.
					ex = e;
					ex.printStackTrace();
				}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// On failure the dialog shows the exception message prefixed with an empty string, so
			// a null message appears as the text "null".
			if(ex != null){
				mContext.dismissProgressDialog();
				mContext.showMessageDialog("Error", ""+ ex.getMessage());
			}else{
				// In edit mode the message follows the operation code; in create mode the
				// choices-saved message is shown whatever the code.
				if(isFromTrackFlightEdit){
					if(mOperation==1){
						mActivity.showMessageDialog(getString(R.string.trackflight), getString(R.string.filght_changes_saved_success));
					}else if(mOperation==2){
						mActivity.showMessageDialog(getString(R.string.trackflight), getString(R.string.flight_alerts_canceled));
					}
					mActivity.setProgressDialogCancelable(false);
			    }else{
			    	mActivity.showMessageDialog(getString(R.string.trackflight), getString(R.string.flight_choices_saved_success));
			    	mActivity.setProgressDialogCancelable(false);
			    }
				// The progress dialog is dismissed after the result message is shown, in both
				// modes.
				mContext.dismissProgressDialog();
			}
		}
		
 }


/**
 * Fetches flight alert data only when its storage file is missing, so later openings reuse the
 * stored file without a network call.
 */
private class FlightAlertTask extends AsyncTask<String, Void, Void> {
	
	private GeneralActivity mContext;
	private Exception ex;
	public FlightAlertTask(GeneralActivity context) {
		this.mContext = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mContext.showProgressDialog(getString(R.string.please_wait));
		mContext.setProgressDialogCancelable(false);
	}
	
	@Override
	protected Void doInBackground(String... params) {
			GalbenixClient client = mContext.getTC2Application().getClient();
			GalbenixStorage storage = client.getStorage();
			// Availability is checked by the filename of the FLIGHT_ALERT_DATA storage type.
			boolean available=storage.checkForFileAvailability(GalbenixStorageImpl.DBType.FLIGHT_ALERT_DATA.filename);
			if(!available){
				try {
					client.loadFlightAlertData();
				} catch (ResponseException e) {
					ex = e;
					ex.printStackTrace();
				}
			}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Both branches dismiss the progress dialog; only a failed download adds an error message.
		if(ex != null){
			mContext.dismissProgressDialog();
			mContext.showMessageDialog("Error", ""+ ex.getMessage());
		}else{
			mContext.dismissProgressDialog();
		}
	}
	
}

}
