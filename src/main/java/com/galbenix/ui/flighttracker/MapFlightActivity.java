/*
 * Shows one flight's path on a Google map. The flight number, flight type and airline logo URL
 * come from intent extras. initGUI sets the map layout, gets the GoogleMap from its fragment and
 * finds the header views that updateGUI then fills, so initGUI must run first. MapFlightTask calls
 * the client's loadFlightMapPoints on a worker thread. On success it reads the flight's stored
 * positions from FlightTrackerDB, draws them as a black line and centres a marker on one point. A
 * ResponseException is shown in a message dialog instead.
 */
package com.galbenix.ui.flighttracker;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.galbenix.R;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.ResponseException;
import com.galbenix.model.flighttracker.FlightPosition;
import com.galbenix.ui.CustomFeatureActivity;
import com.galbenix.ui.GeneralActivity;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.webservice.flighttrackerdb.FlightTrackerDB;

import java.util.ArrayList;
import java.util.List;

public class MapFlightActivity extends CustomFeatureActivity {

        private List<FlightPosition> mFlightPositions;

        private TextView mFlightNumberTV;
        private String m_sFlightNumber = "";
        /**
         * The map is drawn only for a type above zero; the -1 default leads to the no-data
         * message.
         */
        private int m_iFlightType = -1;
        private String m_sAirlineLogo = "";
        private ImageView mFlightLogo;
        private GoogleMap googleMap;


        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            loadExtras(getIntent());
            initGUI();
            updateGUI();
            loadData();
        }

        private void loadExtras(Intent intent) {
            if (intent != null) {
                if (intent.hasExtra("flightNumber")) {
                    m_sFlightNumber = intent.getStringExtra("flightNumber");
                }
                if (intent.hasExtra("flightType")) {
                    m_iFlightType = intent.getIntExtra("flightType", -1);
                }
                if (intent.hasExtra("airlineLogo")) {
                    m_sAirlineLogo = intent.getStringExtra("airlineLogo");
                }
            }
        }

        private void initGUI() {
            tvMainTitle.setText(R.string.map_flight);

            // The field starts null, so on creation the layout is always set and the map looked
            // up.
            if (googleMap == null) {
                setContentResource(R.layout.flight_map_flight);
                Fragment frag = getSupportFragmentManager().findFragmentById(R.id.map);
                if (frag != null && frag instanceof SupportMapFragment) {
                    // getMap can return null. onPostExecute then skips all drawing, and
                    // markLocation is reached only after that check.
                    googleMap = ((SupportMapFragment) frag).getMap();
                    if (googleMap != null) {
                        googleMap.getUiSettings().setZoomControlsEnabled(false);
                    }

                }
            }
            updateFooter();
            mFlightNumberTV = (TextView) findViewById(R.id.flight_number);
            mFlightLogo = (ImageView) findViewById(R.id.flight_icon);
        }

        private void updateGUI(){
            mFlightNumberTV.setText(m_sFlightNumber);
            addLazyImage(mFlightLogo, m_sAirlineLogo);
        }

        /**
         * A non-null URL is loaded as the view's background by ImageLoaderHelper and the view is
         * shown; a null URL hides it. The empty-string default is not null, so the view stays
         * visible.
         */
        protected void addLazyImage(ImageView imageView, CharSequence url) {
            if ( imageView != null && url != null) {

                ImageLoaderHelper.displayImageAsBackground(url.toString(), imageView);
                imageView.setVisibility(View.VISIBLE);

            } else {
                imageView.setVisibility(View.GONE);
            }
        }


        private void loadData() {
            new MapFlightTask(MapFlightActivity.this).execute();
        }

        private class MapFlightTask extends AsyncTask<String, Void, Void> {
            /**
             * Carries a ResponseException from the worker thread to onPostExecute, where a
             * non-null value selects the error path.
             */
            private Exception ex;
            private GeneralActivity mContext;

            public MapFlightTask(GeneralActivity context) {
                mContext = context;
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
                try {
                    // The call's result is not kept; onPostExecute reads the positions through
                    // FlightTrackerDB afterwards.
                    client.loadFlightMapPoints();
                } catch (ResponseException e) {
                    ex = e;
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Appending "" to the message turns a null message into the text "null" instead of
                // passing null to the dialog.
                if (ex != null) {
                    mContext.dismissProgressDialog();
                    mContext.showMessageDialog("Error", ex.getMessage() + "");
                } else {
                    // Drawing needs a non-empty flight number and a positive type; anything else
                    // shows the no-data message.
                    if (m_sFlightNumber != null && !m_sFlightNumber.equalsIgnoreCase("") && m_iFlightType > 0) {
                        ArrayList<LatLng> points = new ArrayList<LatLng>();
                        PolylineOptions lineOptions = new PolylineOptions();
                        FlightTrackerDB flightDB = new FlightTrackerDB(mContext);
                        // The loop below calls size, so the lookup must return a list, possibly
                        // empty, never null.
                        mFlightPositions = flightDB.getMapPointsForFlightByType(m_sFlightNumber, m_iFlightType);

                        List<FlightPosition> flightPositions = new ArrayList<FlightPosition>();

                        // Both lists are filled in the same order, so index i in points and in
                        // flightPositions refers to the same position.
                        for (int i = 0; i < mFlightPositions.size(); i++) {
                            FlightPosition flightPosition = mFlightPositions.get(i);
                            double lat = flightPosition.getLatitude();
                            double lng = flightPosition.getLongitude();
                            LatLng position = new LatLng(lat, lng);
                            points.add(position);
                            flightPositions.add(flightPosition);
                        }

                        lineOptions.addAll(points);
                        lineOptions.width(10);
                        lineOptions.color(Color.BLACK);
                        // Without a map the dialog is dismissed here, because the return skips the
                        // dismiss at the end of the method.
                        if (googleMap == null) {
                            mContext.dismissProgressDialog();
                            return;
                        }
                        googleMap.addPolyline(lineOptions);
                        // With two or more positions the second is marked, with one the first, and
                        // with none no marker is drawn. For example, three positions mark index 1.
                        if (flightPositions.size() > 1) {
                            markLocation(points.get(1), flightPositions.get(1));
                        } else if (!flightPositions.isEmpty()) {
                            markLocation(points.get(0), flightPositions.get(0));
                        }

                    }else {
                        showMessageDialog(getString(R.string.map_flight), getString(R.string.map_flight_nodata));
                    }
                }
                mContext.dismissProgressDialog();
            }
        }

        /**
         * Speed 450 and altitude 35000 give the snippet "Speed: 450    Alt: 35000" under the title
         * "Flight: " followed by the position ID.
         */
        private void drawMarker(LatLng point, String title, int speed, int alt) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(point)
                    .title("Flight: " + title)
                    .snippet("Speed: " + String.valueOf(speed) + "    Alt: " + String.valueOf(alt))
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.airplane_icon));

            // adding marker
            googleMap.addMarker(markerOptions);
        }

        private void markLocation(LatLng point, FlightPosition flightPosition) {
            // move camera to the point and mark it

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(point).zoom(15).build();
            // The camera animates to the point at zoom 15 before the marker is added, so the
            // marker opens in view.
            googleMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));

            drawMarker(point, flightPosition.getId(), flightPosition.getSpeed(), flightPosition.getAltitude());
        }
    }
