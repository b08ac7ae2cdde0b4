/*
 * Drives the airport screens the way a user reaches them: the lobby, More services, then the
 * flight tracker or parking availability. The tests check the texts, dialogs, map and rows that
 * the test server keeps. The helpers chain into one path: open waits for the next started screen
 * and lets its requests settle, more adds the lobby and a More services button, pick chooses a
 * search field's item from its list dialog, and flight210 puts them together to reach one flight's
 * details. Several tests change the server's store before navigating, so the app's first request
 * already sees that data.
 */
package com.ixnedor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.ui.parking.ParkingAvailabilityActivity;
import com.galbenix.ui.tools.EditableSpinnerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.ixnedor.AppTest;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Airport (type 75): flight search, results, details with weather, flight alerts, flight map, parking availability, the footer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AirportTest extends AppTest {

    /**
     * nextStarted gives null once its 10 s pass, and launch then throws on that null intent, so
     * the test fails here when a tap opens nothing.
     */
    private static Activity open(Activity from) throws Exception {
        Activity next = launch(nextStarted(from, 10000));
        // The second of idling lets the new screen's requests to the server answer before any
        // assertion reads its texts.
        idle(1000);
        return next;
    }

    /**
     * Every call builds the app's start from the splash screen again; it does not reuse a lobby
     * from earlier in the test.
     */
    private static Activity more(String button) throws Exception {
        Activity lobby = toLobby();
        tap(lobby, "More services");
        Activity more = open(lobby);
        tap(more, button);
        return open(more);
    }

    /** Opens a search field's list and picks the item. */
    private static void pick(Activity a, int spinner, String item) {
        ((EditableSpinnerView) a.findViewById(spinner)).getChildAt(1).performClick();
        // Tapping the field's second child is what raises this list dialog, so the latest dialog
        // is the one to read.
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        List<CharSequence> items = Arrays.asList(shadowOf(list).getItems());
        shadowOf(list).clickOnItem(items.indexOf(item));
    }

    /** The flight tracker's departures of Northwind Air, then flight 210's details. */
    private static Activity flight210() throws Exception {
        Activity tracker = more("Flight tracker");
        pick(tracker, R.id.airline_name_spinner_departures, "Northwind Air");
        tap(tracker, "Search");
        Activity results = open(tracker);
        tap(results, "210");
        return open(results);
    }

    @Test
    public void anAirlinesDeparturesListAndOneShowsWithTheWeather() throws Exception {
        Activity tracker = more("Flight tracker");
        pick(tracker, R.id.airline_name_spinner_departures, "Northwind Air");
        tap(tracker, "Search");
        Activity results = open(tracker);
        ListView list = (ListView) results.findViewById(R.id.flight_list);
        // The last visible position must equal the last row's index, so every result row fits on
        // the screen. With 3 rows, position 2 must be visible.
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        String shown = texts(results);
        // The results must hold the picked airline's flights in these field orders and nothing
        // from other cities or flights.
        assertTrue(shown, shown.contains("Toronto (YYZ) | B4 | Delayed | 210 | Northwind Air")
                && shown.contains("New York (JFK) | B6 | On time | 214") && !shown.contains("Chicago") && !shown.contains("92"));
        tap(results, "210");
        shown = texts(open(results));
        assertTrue(shown, shown.contains("Toronto(YYZ)") && shown.contains("Delayed") && shown.contains("21° Sunny"));
    }

    @Test
    public void anAirlineListedAgainAfterAnotherKeepsAllItsFlights() throws Exception {
        // The copy of flight 214's row is stored as 216, so the tracker must list a third flight
        // for that airline next to the other airline's 388.
        Map<String, String> later = new LinkedHashMap<>(server.store.first("airport", "Flights", Map.of(), "FlightNumber", "214"));
        later.put("FlightNumber", "216");
        server.store.add("airport", "Flights", later);
        Activity tracker = more("Flight tracker");
        // Nothing is picked before the search, so it runs with the fields' starting values.
        tap(tracker, "Search");
        String shown = texts(open(tracker));
        assertTrue(shown, shown.contains("| 210 | Northwind Air") && shown.contains("| 214 | Northwind Air")
                && shown.contains("| 388 | Lakeshore Airways") && shown.contains("| 216 | Northwind Air"));
    }

    @Test
    public void arrivalsFromACityWithNoneFindNothingAndTheFooterOpensParking() throws Exception {
        Activity tracker = more("Flight tracker");
        // The arrivals button switches the form, and that makes the arrivals city field the one to
        // pick in.
        tracker.findViewById(R.id.arrivals_radio_btn).performClick();
        pick(tracker, R.id.airport_code_spinner_arrivals, "Chicago");
        tap(tracker, "Search");
        Activity results = open(tracker);
        assertTrue(texts(results), texts(results).contains("No flights found"));
        // With 0 ms the do/while in until still looks once, so Parking must already be tappable
        // when the results appear, and also whole on the screen.
        onScreen(until(results, "Parking", 0));
        tap(results, "Parking");
        // Only the started intent is checked; the parking screen itself is not launched.
        assertEquals(ParkingAvailabilityActivity.class.getName(), nextStarted(results, 5000).getComponent().getClassName());
    }

    @Test
    public void trackingAFlightKeepsItsAlertsOnTheServer() throws Exception {
        Activity details = flight210();
        onScreen(details.findViewById(R.id.track_flight));
        details.findViewById(R.id.track_flight).performClick();
        idle(1000);
        // Tracking asks twice, and both dialogs are confirmed with their yes button; the stored
        // row must then carry SendParkingAlert30 as "1".
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_alert_yes).performClick();
        idle(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_yes).performClick();
        idle(1500);
        List<Map<String, String>> kept = server.store.table("flightalerts", "tblflight_alerts").rows;
        assertEquals(1, kept.size());
        assertEquals("210", kept.get(0).get("FlightNumber"));
        assertEquals("1", kept.get(0).get("SendParkingAlert30"));
        assertEquals(View.GONE, details.findViewById(R.id.track_flight).getVisibility());
    }

    @Test
    public void theFlightMapDrawsTheFlightsPath() throws Exception {
        Activity details = flight210();
        onScreen(details.findViewById(R.id.map_flight));
        details.findViewById(R.id.map_flight).performClick();
        Activity map = open(details);
        // The map fragment's map holds what the screen drew. The path needs exactly 3 points, and
        // the first marker sits at the latitude to within 1e-6.
        GoogleMap drawn = ((SupportMapFragment) ((android.support.v4.app.FragmentActivity) map)
                .getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(3, drawn.getPolylines().get(0).getPoints().size());
        assertEquals(43.2105, drawn.getMarkers().get(0).getOptions().getPosition().latitude, 1e-6);
    }

    @Test
    public void parkingAvailabilityShowsEachTerminalsLots() throws Exception {
        String shown = texts(more("Parking availability"));
        assertTrue(shown, shown.contains("Valet |") && shown.contains("Valet stand | Open | $25.00 a day")
                && shown.contains("Level 1 | Almost full") && shown.contains("Level 2 | Open") && shown.contains("Lot E | Full"));
    }

    @Test
    public void parkingWithoutTerminalsSaysSo() throws Exception {
        // With the Terminals table empty, the parking screen has no terminals to show and must
        // report the error in its custom dialog.
        server.store.table("airport", "Terminals").rows.clear();
        more("Parking availability");
        assertEquals("Error to download the Terminal List",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message)).getText().toString());
    }
}
