/*
 * Collects a star-style rating, a set of checked feature names, an optional "Other" text, an email
 * and a note, and sends them to the web service as a Feedback for the last stored property.
 * Radio-button clicks set the rating on the shared feedback field as they happen, while the
 * checkboxes and text fields are read only when submit runs. submit validates, disables the submit
 * button and starts SendTask, whose callbacks show a progress dialog, report the result and enable
 * the button again. onStart and onStop bracket the screen with a timed analytics event when
 * analytics is enabled.
 */
package com.galbenix.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.Feedback;
import com.galbenix.model.ResponseException;
import com.galbenix.webservice.WebServiceStub;
import com.dorvofen.analytics.PwAnalyticsModule;

public class SurveyFeedbackActivity extends DynamicPageActivity implements View.OnClickListener {
	private Feedback				feedback;
	CheckBox flightTracker;
	CheckBox flightFav;
	CheckBox parkingAvailability;
	CheckBox valetReserve;
	CheckBox fiveMinsGate;
	CheckBox airportGuide;
	CheckBox other;
	EditText otherText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initGUI();

	}

	/**
	 * Creates the Feedback here so radio clicks have an object to write the rating into before
	 * submit is ever pressed.
	 */
	private void initGUI() {
		// The header is shown only when the string resource's text is exactly "true".
		if(getString(R.string.display_text_title).equals("true")) {
			setDefaultHeader("Feedback", true, false);
		}		
		setContentResource(R.layout.survey_feedback_form);

		feedback = new Feedback();

		RadioButton radio1 = (RadioButton) findViewById(R.id.radio_button_1);
		RadioButton radio2 = (RadioButton) findViewById(R.id.radio_button_2);
		RadioButton radio3 = (RadioButton) findViewById(R.id.radio_button_3);
		RadioButton radio4 = (RadioButton) findViewById(R.id.radio_button_4);
		RadioButton radio5 = (RadioButton) findViewById(R.id.radio_button_5);
	
		Button submitBtn = (Button) findViewById(R.id.button_submit);

		flightTracker= (CheckBox) findViewById(R.id.flight_tracker);
		flightFav= (CheckBox)findViewById(R.id.flight_fav);
		parkingAvailability= (CheckBox)findViewById(R.id.park_availability);
		valetReserve = (CheckBox)findViewById(R.id.valet_reserve);
		fiveMinsGate = (CheckBox)findViewById(R.id.five_mins_gate);
		airportGuide = (CheckBox)findViewById(R.id.airport_guide);
		other = (CheckBox)findViewById(R.id.other);
		
		otherText = (EditText)findViewById(R.id.other_txt);
		
		radio1.setOnClickListener(this);
		radio2.setOnClickListener(this);
		radio3.setOnClickListener(this);
		radio4.setOnClickListener(this);
		radio5.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

		setContentValue();
	}

	private void setContentValue() {
	}

	/**
	 * The buttons map in reverse order: radio_button_1 gives 5 and radio_button_5 gives 1.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.button_submit)
			submit();

		else if (v.getId() == R.id.radio_button_1) {
			feedback.setRating(5);
		}

		else if (v.getId() == R.id.radio_button_2)
			feedback.setRating(4);

		else if (v.getId() == R.id.radio_button_3)
			feedback.setRating(3);

		else if (v.getId() == R.id.radio_button_4)
			feedback.setRating(2);

		else if (v.getId() == R.id.radio_button_5)
			feedback.setRating(1);

	}


	public void submit() {
		// Rebuilds the Feedback and keeps only the rating, so each attempt gathers features from
		// the current checkbox states alone.
		int rating = feedback.getRating();
		feedback = new Feedback();
		feedback.setRating(rating);

		
		if(flightTracker.isChecked()) {
			feedback.addFeature("Flight Tracker");
		} 
		if(flightFav.isChecked()) {
			feedback.addFeature("Flight Favorites");
		}
		if(parkingAvailability.isChecked()) {
			feedback.addFeature("Parking Availability");
		}
		if(valetReserve.isChecked()) {
			feedback.addFeature("Valet Reservation");
		}
		if(fiveMinsGate.isChecked()) {
			feedback.addFeature("Within 5 Minutes of My Gate");
		}
		if(airportGuide.isChecked()) {
			feedback.addFeature("Airport Guide");
		}
		// When "Other" is checked with an empty text field, submit stops here with a prompt,
		// before the rating check and before anything is sent.
		if(other.isChecked()) {
			if(otherText.getText().toString() != null && "".equalsIgnoreCase(otherText.getText().toString())) {
				showMessageDialog("Feedback","Please enter a value in the 'Other:' text area",-1);				
				return;
			} else {
			feedback.addFeature(otherText.getText().toString());
			}
		}
		
		// Treats 0 as "no rating chosen", because clicks only ever set 1 to 5.
		if (feedback.getRating() == 0)
			showMessageDialog("Feedback", "Please select a rating", -1);

		else {
			EditText email = (EditText) findViewById(R.id.email);
			String addressEmail = email.getText().toString();
			
			feedback.setEmail(addressEmail);

			EditText note = (EditText) findViewById(R.id.note);
			feedback.setComment(note.getText().toString());

			// Disabled so a second tap can't start a second upload while one is running;
			// onPostExecute enables it again on success and on failure.
			findViewById(R.id.button_submit).setEnabled(false);
			SendTask task = new SendTask();
			task.execute();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Uses the same event name as onStop so the start and end calls pair up into one timed
		// event.
		if (TC2Application.isMaaSAnalyticsEnabled())
			PwAnalyticsModule.startTimedEvent(TC2Application.getAppContext(), "User Screen Time Feedback Sourvey");
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if (TC2Application.isMaaSAnalyticsEnabled())
			PwAnalyticsModule.endTimedEvent(TC2Application.getAppContext(), "User Screen Time Feedback Sourvey");
	}

	/**
	 * Sends the current feedback off the UI thread and reports the outcome back on the UI thread.
	 */
	class SendTask extends AsyncTask<Void, Void, Void> {

		private ResponseException				respEx;

		@Override
		protected void onPreExecute() {

			showProgressDialog("Please wait a moment");

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			Log.d("SurveyFeebackActivity", "Send form to server");
			String propertyUuid = getTC2Application().getStorage().getLastPropertyUuid();
			try {
				WebServiceStub.getInstance(
						SurveyFeedbackActivity.this)
						.sendFeedback(propertyUuid, feedback);
			} catch (ResponseException e) {
				this.respEx = e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissProgressDialog();

			if (this.respEx == null) {
				// On success, the dialog's Ok button closes the dialog and finishes the activity;
				// on failure the screen stays open so the user can retry.
				showMessageDialog("", "Thank you");
				getMessageDialog().setButton1("Ok", new View.OnClickListener() {

					public void onClick(View v) {
						dismissMessageDialog();
						finish();
					}
				});
			} else {
				showMessageDialog("", this.respEx.getSmpkStatusMessage(), -1);
			}

			findViewById(R.id.button_submit).setEnabled(true);
		}
	}

}
