/*
 * Counts the saved flight alerts on a background thread and reports the number to
 * AlertsDisplayer.getTotalAlerts on the UI thread.
 */
package com.galbenix.task.flighttracker;

import android.content.Context;
import android.os.AsyncTask;

import com.galbenix.TC2Application;
import com.galbenix.model.flighttracker.AlertFlight;
import com.galbenix.webservice.flighttrackerdb.FlightTrackerDB;

import java.util.List;

public class TotalAlertsTask extends AsyncTask<Void, Void, Integer> {

	private Context context;
	private FlightTrackerDB db=null;
	private AlertsDisplayer alertsListener;
	
	public TotalAlertsTask(Context context,AlertsDisplayer alertsListener) {
		this.context=context;
		this.alertsListener=alertsListener;
		db=new FlightTrackerDB(TC2Application.getAppContext());
	}

	@Override
	protected Integer doInBackground(Void...params) {

		List<AlertFlight> savedFlights=db.getSavedFlightsAlerts();

		int alerts;
		// Both a null list and an empty list are reported as -1, so the listener never receives 0.
		// For example, three saved flights give 3 and no saved flights give -1.
		if(savedFlights!=null && savedFlights.size()>0)
			alerts=savedFlights.size();
		else
			alerts=-1;
		
		return alerts;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		alertsListener.getTotalAlerts(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
