/*
 * Renders each saved flight alert as a list row and reuses row views through a holder kept in the
 * row's tag. Tapping a row looks up the matching saved flight in FlightTrackerDB. It then opens
 * FlightDetailsActivity with that flight, adding the airport and airline when the database finds
 * them. Tapping the close icon deletes the alert from the database and removes it from the list
 * shared with the superclass. It then starts a TotalAlertsTask with the displayer and redraws the
 * list.
 */
package com.galbenix.tray;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.flighttracker.Airline;
import com.galbenix.model.flighttracker.Airport;
import com.galbenix.model.flighttracker.AlertFlight;
import com.galbenix.model.flighttracker.DisplayAlert;
import com.galbenix.model.flighttracker.Flight;
import com.galbenix.task.flighttracker.AlertsDisplayer;
import com.galbenix.task.flighttracker.TotalAlertsTask;
import com.galbenix.ui.flighttracker.FlightDetailsActivity;
import com.galbenix.webservice.flighttrackerdb.FlightTrackerDB;

import java.util.List;

public class SavedAlertsAdapter extends ArrayAdapter<DisplayAlert> {

	private Activity context;
	/**
	 * This is the same list instance handed to the ArrayAdapter superclass, so removing an entry
	 * here also changes the count the superclass reports.
	 */
	private List<DisplayAlert> data = null;
	/**
	 * Built from the application context when the adapter is created; both click handlers query or
	 * delete through this one helper.
	 */
	private FlightTrackerDB db = new FlightTrackerDB(TC2Application.getAppContext());
	/**
	 * Handed to every TotalAlertsTask started after a deletion.
	 */
	private AlertsDisplayer displayer;

	public SavedAlertsAdapter(Activity context, List<DisplayAlert> data, AlertsDisplayer displayer) {
		super(context, R.layout.expandable_flight_group, data);
		this.context = context;
		this.data = data;
		this.displayer = displayer;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// Declared final so both listeners built below act on this position's alert, not on
		// whatever a recycled row showed before.
		final DisplayAlert alert = data.get(position);

		// A null convertView means no row can be reused, so one is inflated and each TextView gets
		// its 12sp size and light typeface once; recycled rows keep those settings and only take
		// the holder from the tag.
		if (row == null) {
			holder = new ViewHolder();
			row = View.inflate(context, R.layout.expandable_flight_group, null);
			holder.llItem = (LinearLayout) row.findViewById(R.id.ll_item);
			holder.tvEstimatedTime = (TextView) row.findViewById(R.id.tv_time);
			holder.tvEstimatedTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			holder.tvEstimatedTime.setTypeface(TC2Application.get(context.getApplicationContext(), TC2Application
					.getAppContext().getResources().getString(R.string.avenir_font_light)), Typeface.NORMAL);
			holder.tvStatus = (TextView) row.findViewById(R.id.tv_status);
			holder.tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			holder.tvStatus.setTypeface(TC2Application.get(context.getApplicationContext(), TC2Application
					.getAppContext().getResources().getString(R.string.avenir_font_light)), Typeface.NORMAL);
			holder.tvDestiny = (TextView) row.findViewById(R.id.tv_city);
			holder.tvDestiny.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			holder.tvDestiny.setTypeface(TC2Application.get(context.getApplicationContext(), TC2Application
					.getAppContext().getResources().getString(R.string.avenir_font_light)), Typeface.NORMAL);
			holder.tvFlightNumber = (TextView) row.findViewById(R.id.tv_flight);
			holder.tvFlightNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			holder.tvFlightNumber.setTypeface(TC2Application.get(context.getApplicationContext(), TC2Application
					.getAppContext().getResources().getString(R.string.avenir_font_light)), Typeface.NORMAL);
			holder.tvAirportCode = (TextView) row.findViewById(R.id.tv_airport_code);
			holder.tvAirportCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			holder.tvAirportCode.setTypeface(TC2Application.get(context.getApplicationContext(), TC2Application
					.getAppContext().getResources().getString(R.string.avenir_font_light)), Typeface.NORMAL);
			holder.tvGate = (TextView) row.findViewById(R.id.tv_gate);
			holder.tvGate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			holder.tvGate.setTypeface(TC2Application.get(context.getApplicationContext(), TC2Application
					.getAppContext().getResources().getString(R.string.avenir_font_light)), Typeface.NORMAL);
			holder.tvAirline = (TextView) row.findViewById(R.id.tv_airline);
			holder.tvAirline.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			holder.tvAirline.setTypeface(TC2Application.get(context.getApplicationContext(), TC2Application
					.getAppContext().getResources().getString(R.string.avenir_font_light)), Typeface.NORMAL);
			holder.ivDeleteAlert = (ImageView) row.findViewById(R.id.iv_close_alert);
		} else {
			// The tag is set at the end of every getView call, so any row passed back for reuse
			// already carries its ViewHolder.
			holder = (ViewHolder) row.getTag();
		}

		// Both listeners are reassigned on every call, so a recycled row never keeps a listener
		// bound to an earlier alert.
		holder.llItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FlightDetailsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Airport airport;
				Flight flight = null;
				// Keeps the flight of any saved alert whose flight number matches this alert's,
				// ignoring case; if several match, the last one wins because flight is overwritten
				// on each hit.
				for (int i = 0; i < data.size(); i++) {
					if (db.getSavedFlightsAlerts().get(i).getFlight().getFlightNumber()
							.equalsIgnoreCase(alert.getFlightNumber())) {

						flight = db.getSavedFlightsAlerts().get(i).getFlight();
					}
				}
				// With no match nothing is launched and the tap has no effect.
				if (flight != null) {

					// Airport and airline extras are added only when their lookups return
					// non-null, while the flight extra is always present once a match exists.
					if (db.getAirPort(flight.getAirportCode(), true) != null) {
						airport = db.getAirPort(flight.getAirportCode(), true);
						intent.putExtra("AIRPORT", airport);
					}
					intent.putExtra("flight", flight);
					if (db.getAirLine(flight.getAirlineID(), true) != null) {
						Airline airline = db.getAirLine(flight.getAirlineID(), true);
						intent.putExtra("AIRLINE", airline);
					}
					context.startActivity(intent);
				}
			}
		});

		// Text is set on every call, overwriting what a recycled row showed; the city field shows
		// the alert's terminal.
		holder.tvEstimatedTime.setText(alert.getTime());
		holder.tvStatus.setText(alert.getStatus());
		holder.tvDestiny.setText(alert.getTerminal());
		holder.tvFlightNumber.setText(alert.getFlightNumber());
		holder.tvAirportCode.setText(alert.getAirportCode());
		holder.tvGate.setText(alert.getGate());
		holder.tvAirline.setText(alert.getAirline());
		holder.ivDeleteAlert.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The database entry is deleted by flight number, then the list entry at this
				// row's position is removed, so notifyDataSetChanged redraws one row fewer.
				db.deleteFlightAlert(alert.getFlightNumber());
				data.remove(position);
				TotalAlertsTask task = new TotalAlertsTask(context, displayer);
				task.execute();
				SavedAlertsAdapter.this.notifyDataSetChanged();
			}
		});

		// Stored after the listeners are attached so the next reuse of this row finds its holder.
		row.setTag(holder);

		return row;
	}

	/**
	 * Caches a row's child views so the lookups and text styling run only when a row is inflated.
	 */
	static class ViewHolder {
		private LinearLayout llItem;
		private TextView tvEstimatedTime, tvStatus, tvDestiny, tvFlightNumber, tvAirportCode, tvGate, tvAirline;
		private ImageView ivDeleteAlert;
	}
}
