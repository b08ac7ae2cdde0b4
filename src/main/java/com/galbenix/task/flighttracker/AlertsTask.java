/*
 * Reads the saved flight alerts from the local flight tracker database on a background thread.
 * Each saved flight is turned into a DisplayAlert, and the resulting map is delivered to
 * AlertsDisplayer.fetchAlerts on the UI thread. All alerts go into a single list stored under the
 * key "flightAlerts".
 */
package com.galbenix.task.flighttracker;

import android.content.Context;
import android.os.AsyncTask;

import com.galbenix.TC2Application;
import com.galbenix.model.dyncontent.DynamicElement;
import com.galbenix.model.flighttracker.AlertFlight;
import com.galbenix.model.flighttracker.DisplayAlert;
import com.galbenix.webservice.flighttrackerdb.FlightTrackerDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlertsTask extends AsyncTask<Void, Void, HashMap<String, List<DynamicElement>>> {

	private Context context;
	private FlightTrackerDB db=null;
	private AlertsDisplayer alertsListener;
	
	public AlertsTask(Context context,AlertsDisplayer alertsListener) {
		this.context=context;
		this.alertsListener=alertsListener;
		// The database is opened with the application context, not the context passed in.
		db=new FlightTrackerDB(TC2Application.getAppContext());
	}

	@Override
	protected HashMap<String, List<DynamicElement>> doInBackground(Void...params) {
		
		
		List<AlertFlight> savedFlights=db.getSavedFlightsAlerts();

		HashMap<String, List<DynamicElement>> dispalyAlerts=new HashMap<String, List<DynamicElement>>();
		
		// A null list leaves the map with no "flightAlerts" entry, while an empty list maps that
		// key to an empty list.
		if(savedFlights!=null) {

			List<DynamicElement> dynamicAlerts=new ArrayList<DynamicElement>();
			DisplayAlert flightAlert;
			for(int i=0;i<savedFlights.size();i++) {
				
				flightAlert=new DisplayAlert();
				flightAlert.setTime(savedFlights.get(i).getFlight().getEstimated());
				flightAlert.setStatus(savedFlights.get(i).getFlight().getStatus());
				// The terminal field is filled with the city of the airport found by the flight's
				// airport code; the airline field holds the name looked up by airline id.
				flightAlert.setTerminal(db.getAirPort(savedFlights.get(i).getFlight().getAirportCode(),true).getCity());
				flightAlert.setAirportCode(savedFlights.get(i).getFlight().getAirportCode());
				flightAlert.setFlightNumber(savedFlights.get(i).getFlight().getFlightNumber());
				flightAlert.setGate(savedFlights.get(i).getFlight().getGate());
				flightAlert.setAirline(db.getAirLine(savedFlights.get(i).getFlight().getAirlineID(),true).getName());
				dynamicAlerts.add(flightAlert);
			}
			dispalyAlerts.put("flightAlerts",dynamicAlerts);
		}
		
			
		return dispalyAlerts;
	}
	
	@Override
	protected void onPostExecute(HashMap<String, List<DynamicElement>> result) {
		super.onPostExecute(result);
		// The count returned by fetchAlerts is ignored here.
		alertsListener.fetchAlerts(result);
	}

}
