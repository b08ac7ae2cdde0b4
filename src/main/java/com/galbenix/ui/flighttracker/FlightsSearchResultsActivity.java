/*
 * Shows the flights that match a search passed in through intent extras: a screen type, a flight
 * number, an airline code and an airport code. onCreate must read the extras first, because
 * initGUI picks the title and footer text by screen type and loadData sends all the criteria to
 * the query. SearchFlightsInfoAsync queries FlightTrackerDB on a worker thread and loads the
 * airline and airport tables only when flights come back. On the UI thread it groups the flights
 * into airline sections of a sectioned adapter. Each section is a FlightListAdapter that draws
 * rows and opens FlightDetailsActivity when a row is tapped.
 */
package com.galbenix.ui.flighttracker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.flighttracker.Airline;
import com.galbenix.model.flighttracker.Airport;
import com.galbenix.model.flighttracker.Flight;
import com.galbenix.ui.CustomFeatureActivity;
import com.galbenix.ui.GeneralActivity;
import com.galbenix.webservice.flighttrackerdb.FlightTrackerDB;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class FlightsSearchResultsActivity extends CustomFeatureActivity {

    /**
     * Screen type 1 shows departures and 2 shows arrivals. Any other value, including the -1
     * default, keeps the departure title and the layout's own bottom text, and is still passed to
     * the query.
     */
    private int mScreentype = -1;

    private String mTitlePrefix = "";
    /**
     * These search criteria stay empty strings when their extras are absent and are passed
     * unchanged to getAirportsListForSearch.
     */
    private String flightNo = "";
    private String airline = "";
    private String airport = "";
    /**
     * initGUI sets the typeface before the task starts, so it is ready whenever FlightListAdapter
     * rows are drawn.
     */
    private Typeface mTypeface;
    private TextView mBottomText;
    private ListView mFlightsList;

    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        loadExtras(getIntent());
        initGUI();
        loadData();

    }

    /**
     * Each field keeps its default when its key is missing, and a null intent leaves every default
     * in place.
     */
    private void loadExtras(Intent intent) {
        if (intent != null) {
            /*get extras form intents*/
            if (intent.hasExtra("screenType")) {
                mScreentype = intent.getIntExtra("screenType", -1);
            }
            if (intent.hasExtra("title")) {
                mTitlePrefix = intent.getStringExtra("title");
            }
            if (intent.hasExtra("flightNo")) {
                flightNo = intent.getStringExtra("flightNo");
            }
            if (intent.hasExtra("airlineCode")) {
                airline = intent.getStringExtra("airlineCode");
            }
            if (intent.hasExtra("airportCode")) {
                airport = intent.getStringExtra("airportCode");
            }
        }
    }

    /**
     * Read data from database to populate UI.
     */
    private void loadData() {
        // An AsyncTask instance can run only once, so every load builds a new task.
        SearchFlightsInfoAsync searchAync = new SearchFlightsInfoAsync(this);
        searchAync.execute();
    }

    private void initGUI() {
        // The departure title is set first and only screen type 2 replaces it.
        tvMainTitle.setText(R.string.departure_results);
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentResource(R.layout.flight_tracker_results);
        updateFooter();

        /*get font for textview*/
        mTypeface = TC2Application.get(TC2Application.getAppContext(), "fonts/avenirltstd-light.otf");


        mBottomText = (TextView) findViewById(R.id.results_bottom_text);
        mFlightsList = (ListView) findViewById(R.id.flight_list);

        if (mScreentype == 1) {
            mBottomText.setText(getString(R.string.flight_tracker_depart_bottom_text));
        } else if (mScreentype == 2) {
            tvMainTitle.setText(R.string.arrival_results);
            mBottomText.setText(getString(R.string.flight_tracker_arrival_bottom_text));
        }

    }

    /**
     * Background process that gets data to populate UI.
     */
    private class SearchFlightsInfoAsync extends AsyncTask<Void, Void, Void> {
        /**
         * doInBackground fills these fields and onPostExecute reads them; AsyncTask makes the
         * worker thread's writes visible on the UI thread.
         */
        List<Flight> flights;
        Hashtable<String, Airline> airlines;
        Hashtable<String, Airport> airports;
        private FlightTrackerDB mFlightDb = null;
        /**
         * This field hides the outer mActivity; onCreate's loadData passes the outer activity
         * itself.
         */
        private GeneralActivity mActivity = null;

        public SearchFlightsInfoAsync(GeneralActivity activity) {
            mActivity = activity;
            mFlightDb = new FlightTrackerDB(activity);
        }

        @Override
        protected void onPreExecute() {
            // A non-cancelable dialog blocks input until onPostExecute dismisses it in both
            // outcomes.
            mActivity.showProgressDialog(getString(R.string.please_wait));
            mActivity.setProgressDialogCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // When the result is null or empty, airlines and airports stay null. onPostExecute
            // tests the same condition, so the null tables are never read.
            flights = mFlightDb.getAirportsListForSearch(flightNo, airline, airport, mScreentype);
            if (flights != null && flights.size() > 0) {
                airlines = mFlightDb.getAirLines();
                airports = mFlightDb.getAirPorts();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (flights != null && flights.size() > 0) {
                updateFlightsList();
            } else {
                // With no flights the list is hidden and the no-results view takes its place.
                mFlightsList.setVisibility(View.GONE);
                findViewById(R.id.no_results_tv).setVisibility(View.VISIBLE);

            }
            mActivity.dismissProgressDialog();
        }

        /**
         * Builds one section per run of adjacent flights whose airline names match, ignoring case.
         * No sorting happens here; a later run of an airline joins the section of its first run, so
         * airlines A, A, B, A give two sections: A with 3 flights and B with 1.
         */
        private void updateFlightsList() {
            new FlightListAdapter(mActivity, flights, airlines, airports);
            // The adapter's sections map is keyed by airline name, and the loop below checks it to
            // reuse an existing section.
            FlightsCustomBaseAdapter customAdapter = new FlightsCustomBaseAdapter(mActivity, mActivity.getApplicationContext() ,null);
            List<Flight> sectionFlightsList = new ArrayList<>();
            // keyText and urlImage hold the name and logo of the current run's airline. They are
            // seeded from the first flight, so flight 0 never closes a section.
            String keyText = "";
            String urlImage = "";

            for (int i = 0; i < flights.size(); i++) {
                if (i == 0) {
                    // Every flight's airline ID must be in the airlines table; a missing ID makes
                    // get return null and getName throw.
                    keyText = airlines.get(flights.get(i).getAirlineID()).getName();
                    urlImage = airlines.get(flights.get(i).getAirlineID()).getLogoURL();
                }
                // A change of airline name closes the current section and starts a new one with
                // this flight, or goes back to the section that airline already has.
                if (!keyText.equalsIgnoreCase(airlines.get(flights.get(i).getAirlineID()).getName())) {
                    // A section that was gone back to is in the adapter already.
                    if (!customAdapter.sections.containsKey(keyText)) {
                        FlightListAdapter adapter = new FlightListAdapter(mActivity, sectionFlightsList, airlines, airports);
                        customAdapter.addSection(keyText, adapter, urlImage);
                    }

                    keyText = airlines.get(flights.get(i).getAirlineID()).getName();
                    urlImage = airlines.get(flights.get(i).getAirlineID()).getLogoURL();
                    // A reused section hands back its adapter's own list, so appending here puts
                    // the flight straight into that earlier section. For A, A, B, A, flight 3 is
                    // appended to the list already shown under A.
                    sectionFlightsList = customAdapter.sections.containsKey(keyText)
                            ? ((FlightListAdapter) customAdapter.sections.get(keyText)).mFlights : new ArrayList<Flight>();
                    sectionFlightsList.add(flights.get(i));
                } else {
                    sectionFlightsList.add(flights.get(i));
                }
            }

            // The loop adds a section only when the name changes, so the last run is added here,
            // unless it went on in an earlier section.
            if (!customAdapter.sections.containsKey(keyText)) {
                FlightListAdapter adapter = new FlightListAdapter(mActivity, sectionFlightsList, airlines, airports);
                customAdapter.addSection(keyText, adapter, urlImage);
            }

            // The adapter is attached only after all sections are built, so the list never shows a
            // partial grouping.
            mFlightsList.setAdapter(customAdapter);

        }

    }

    /**
     * Holds the six text views of one flight row so getView can fill them by name.
     */
    private static class ViewHolder {
        public TextView timeTV;
        public TextView cityTV;
        public TextView gateTV;
        public TextView statusTV;
        public TextView flightNumberTV;
        public TextView airlinesTV;
    }

    /**
     * Adapts one airline section. It keeps the list it was given rather than a copy, so flights
     * that updateFlightsList appends later are counted and shown.
     */
    private class FlightListAdapter extends BaseAdapter {
        List<Flight> mFlights;
        Hashtable<String, Airline> mAirlines;
        Hashtable<String, Airport> mAirports;
        private Activity mActivity;

        public FlightListAdapter(
                Activity activity,
                List<Flight> flights,
                Hashtable<String, Airline> airlines,
                Hashtable<String, Airport> airports) {
            mActivity = activity;
            mFlights = flights;
            mAirlines = airlines;
            mAirports = airports;
        }

        @Override
        public int getCount() {
            return mFlights.size();
        }

        @Override
        public Flight getItem(int position) {
            return mFlights.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row ID is the row's position in this section's list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int i = 0;
            ViewHolder holder = null;

            // A recycled row is reused and a layout is inflated only when none is passed in.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_flight_tracker, null);
            }

            if (i == 0) {
                holder = new ViewHolder();
                holder.timeTV = (TextView) convertView.findViewById(R.id.left_text);
                holder.cityTV = (TextView) convertView.findViewById(R.id.center_text);
                holder.gateTV = (TextView) convertView.findViewById(R.id.right_text);
                holder.statusTV = (TextView) convertView.findViewById(R.id.left_text_btm);
                holder.flightNumberTV = (TextView) convertView.findViewById(R.id.center_text_btm);
                holder.airlinesTV = (TextView) convertView.findViewById(R.id.right_text_btm);
            }

            final Flight flight = mFlights.get(position);
            final Airline airline = mAirlines.get(flight.getAirlineID());
            // Airports are looked up by the flight's airport code. A code missing from the table
            // gives null, and the city line below then throws.
            final Airport airport = mAirports.get(flight.getAirportCode());

            holder.timeTV.setText(flight.getScheduled());
            // A city of Springfield with code SPF shows as "Springfield (SPF)".
            holder.cityTV.setText(airport.getCity() + " (" + airport.getCode() + ")");
            holder.gateTV.setText(flight.getGate());
            holder.statusTV.setText(flight.getStatus());
            holder.flightNumberTV.setText(flight.getFlightNumber());
            holder.airlinesTV.setText(airline.getName());

            // Both branches set the background so a recycled row never keeps the colour of its
            // last position: even positions get the gray bar and odd positions get the blue bar.
            if (position % 2 == 0) {
                ((LinearLayout) convertView.findViewById(R.id.ll_item)).setBackgroundDrawable(
                        mActivity.getResources().getDrawable(R.drawable.light_gray_bar));
            } else {
                ((LinearLayout) convertView.findViewById(R.id.ll_item)).setBackgroundDrawable(mActivity.
                        getResources().getDrawable(
                                R.drawable.light_blue_bar));
            }

            // The typeface is the outer activity's, set once in initGUI.
            holder.timeTV.setTypeface(mTypeface);
            holder.cityTV.setTypeface(mTypeface);
            holder.gateTV.setTypeface(mTypeface);
            holder.statusTV.setTypeface(mTypeface);
            holder.flightNumberTV.setTypeface(mTypeface);
            holder.airlinesTV.setTypeface(mTypeface);

            // The listener is bound again on every call so a recycled row opens the flight it now
            // shows, through the captured final locals.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, FlightDetailsActivity.class);
                    // CLEAR_TOP reuses a FlightDetailsActivity already in the task and closes the
                    // screens above it, instead of stacking another copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // putExtra accepts these model objects only because they are Serializable or
                    // Parcelable; the detail screen reads them back under these keys.
                    intent.putExtra("AIRPORT", airport);
                    intent.putExtra("AIRLINE", airline);
                    intent.putExtra("flight", flight);
                    intent.putExtra(EXTRA_PAGE, "20ca5e4b-00f5-11e2-8026-866b845727bf");
                    mActivity.startActivity(intent);
                    // Replaces the default transition with a fade between the two screens.
                    mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });

            return convertView;
        }
    }

}
