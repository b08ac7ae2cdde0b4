/*
 * Drives the dining-reservation screens end to end under Robolectric: sign in, pick a date and
 * time, search for tables, read restaurant details, book and cancel. dining() walks from the lobby
 * through sign-in to the dining screen, and diningMain() then sets tomorrow at 7:00 PM through the
 * picker. tables() and row() read the restaurant list that is shown, while choose() and book()
 * open one offered time and submit the guest details. Most screen changes go through open(), which
 * launches the started screen and idles so its requests can finish. Tests check both the shown
 * text and the rows kept in server.store.
 */
package com.ixnedor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.webservice.RequestParam;
import com.ixnedor.AppTest;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Dining reservations (the dining vendor, type 20): find a table, restaurant details, reserve and cancel. */
public class DiningTest extends AppTest {

    /** The free times within an hour of 7:00 PM. */
    private static final String ALL = ": 6:00 PM 6:30 PM 7:00 PM 7:30 PM 8:00 PM";

    /**
     * Launches the screen that `from` started and then idles for a second, so that requests the
     * new screen makes can complete before callers read its views.
     */
    private static Activity open(Activity from) throws Exception {
        Activity next = launch(nextStarted(from, 10000));
        idle(1000);
        return next;
    }

    /**
     * Reads the latest dialog's message once, without waiting, so callers idle or open a screen
     * first. It fails with a NullPointerException if no dialog has been shown, because
     * getLatestDialog then returns null.
     */
    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Ann (zip 14000) signs in; More services, Dining reservations. */
    private static Activity dining() throws Exception {
        Activity lobby = toLobby();
        tap(lobby, "Sign in");
        // The lobby's "Sign in" opens the login screen. The same label on the login screen submits
        // the typed account and leads to the home screen.
        Activity login = open(lobby);
        type(login, R.id.login_content_user_edit, "ann");
        type(login, R.id.login_content_password_edit, "river123");
        tap(login, "Sign in");
        Activity home = open(login);
        tap(home, "More services");
        Activity more = open(home);
        tap(more, "Dining reservations");
        return open(more);
    }

    /** The dining screen with tomorrow 7:00 PM from the date picker. */
    private static Activity diningMain() throws Exception {
        Activity main = dining();
        // The date button starts the picker for a result. Its intent is kept in `asked` so the
        // picker's answer can later be delivered against that same request.
        main.findViewById(R.id.dining_main_date_button).performClick();
        Intent asked = nextStarted(main, 1000);
        Activity picker = launch(asked);
        Calendar day = Calendar.getInstance();
        // Tomorrow keeps 7:00 PM in the future whatever the current time is. Calendar.add rolls
        // across month ends, so a run on the 31st picks the 1st of the next month.
        day.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) picker.findViewById(R.id.datetime_picker_date)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) picker.findViewById(R.id.datetime_picker_time)).setHour(19);
        ((TimePicker) picker.findViewById(R.id.datetime_picker_time)).setMinute(0);
        // Brings the picker's commit button into view before Save is tapped.
        onScreen(picker.findViewById(R.id.datetime_picker_commit));
        tap(picker, "Save");
        // Robolectric does not route results between screens by itself. This hands the picker's
        // result intent to the dining screen as a RESULT_OK answer.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return main;
    }

    /** Each listed restaurant's name and its offered times. */
    private static List<String> tables(Activity restaurants) {
        // Builds one "name: times" string per child of the list, so only the page being shown is
        // read. For example, a row offering 6:00 PM and 6:30 PM reads "name: 6:00 PM 6:30 PM",
        // which is why ALL starts with ": ".
        List<String> found = new ArrayList<>();
        ViewGroup list = (ViewGroup) restaurants.findViewById(R.id.default_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            found.add(((TextView) list.getChildAt(i).findViewById(R.id.dining_restaurant_name)).getText() + ": "
                    + buttons(list.getChildAt(i).findViewById(R.id.dining_restaurant_button_layout)));
        }
        return found;
    }

    /**
     * Joins the children's labels with single spaces and no leading space. Each child is cast to
     * TextView, so any other kind of child would throw ClassCastException.
     */
    private static String buttons(View v) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(i == 0 ? "" : " ").append(((TextView) ((ViewGroup) v).getChildAt(i)).getText());
        }
        return sb.toString();
    }

    /** The restaurant's row in the shown page. */
    private static View row(Activity restaurants, String name) {
        ViewGroup list = (ViewGroup) restaurants.findViewById(R.id.default_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Names must match exactly. When no row matches, an AssertionError names the missing
            // restaurant.
            if (((TextView) list.getChildAt(i).findViewById(R.id.dining_restaurant_name)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The guest information screen for the time at the restaurant, its row scrolled to as a user would. */
    private static Activity choose(Activity restaurants, String name, String time) throws Exception {
        View row = row(restaurants, name);
        ((ScrollView) restaurants.findViewById(R.id.scroll_default_list)).scrollTo(0, row.getTop());
        ViewGroup times = (ViewGroup) row.findViewById(R.id.dining_restaurant_button_layout);
        // Clicks every button whose label equals the time. If none matches, nothing is clicked.
        for (int i = 0; i < times.getChildCount(); i++) {
            if (((TextView) times.getChildAt(i)).getText().toString().equals(time)) {
                onScreen(times.getChildAt(i)).performClick();
            }
        }
        return open(restaurants);
    }

    /** Books the time at the restaurant for Ann (her phone typed as 10 digits): the confirmation screen. */
    private static Activity book(Activity restaurants, String name, String time) throws Exception {
        Activity information = choose(restaurants, name, time);
        // The phone is typed as ten bare digits; other lengths are refused, as the last test
        // shows.
        type(information, R.id.dining_information_phone, "7165550111");
        tap(information, "Book");
        return open(information);
    }

    @Test
    public void findsTablesNearTheZipFiveAPageAndBooksOne() throws Exception {
        Activity main = diningMain();
        assertTrue(((TextView) main.findViewById(R.id.dining_main_date_button)).getText().toString().endsWith("07:00 PM"));
        assertEquals("14000", ((TextView) main.findViewById(R.id.dining_main_zip_text)).getText().toString());
        tap(main, "Find tables");
        Activity restaurants = open(main);
        // A page holds five restaurants, and all of them offer the same five times around 7:00 PM.
        assertEquals(List.of("Blue Heron" + ALL, "Cascade Grill" + ALL, "Mapleleaf Diner" + ALL, "Outlet Pasta House" + ALL, "Saffron Table" + ALL),
                tables(restaurants));
        tap(restaurants, "Next");
        idle(1000);
        assertEquals(List.of("Tokyo Garden" + ALL, "Whirlpool Bistro" + ALL), tables(restaurants));
        // Only two restaurants remain on the second page, so the next-page button is disabled
        // there.
        assertTrue(!restaurants.findViewById(R.id.pager_next_page).isEnabled());

        Activity done = book(restaurants, "Whirlpool Bistro", "8:00 PM");
        assertTrue(texts(done).contains("Whirlpool Bistro | "));
        assertTrue(texts(done).contains("8:00 PM | 2 | OT1001 | A table for 2 at Whirlpool Bistro is booked for Ann Baker."));
        Map<String, String> kept = server.store.first("dining", "Reservations", Map.of(), "Confirmation", "OT1001");
        // The kept row carries the typed phone, the account's e-mail address and a booked status.
        assertEquals("7165550111 ann.baker@mail.example booked", kept.get("Phone") + " " + kept.get("Email") + " " + kept.get("Status"));

        // Turning the device builds the screen again: it shows the same table and books nothing more.
        Bundle state = new Bundle();
        // Saving the state and building a new instance from the same intent and bundle imitates a
        // rotation. The one-row check shows that rebuilding does not book again.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(done, state);
        Activity turned = Robolectric.buildActivity(done.getClass(), done.getIntent()).setup(state).get();
        idle(1000);
        assertTrue(texts(turned).contains("8:00 PM | 2 | OT1001 | A table for 2 at Whirlpool Bistro is booked for Ann Baker."));
        assertEquals(1, server.store.rows("dining", "Reservations", Map.of()).size());
    }

    @Test
    public void lateInTheEveningTablesAreSoughtForTomorrowsSevenPm() throws Exception {
        // The device's zone makes it about 9 PM: today's 7:00 PM has passed.
        TimeZone zone = TimeZone.getDefault();
        // Picks a zone in which the local time is about 21:00. For example, at UTC hour 5,
        // floorMod(16, 24) is 16, which is above 12, so the zone is GMT-8 and 5 - 8 wraps to 21.
        // At UTC hour 15 the zone is GMT+6. The resulting offset always lies between -11 and +12.
        int offset = Math.floorMod(21 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY), 24);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
        try {
            Activity main = dining();
            assertTrue(((TextView) main.findViewById(R.id.dining_main_date_button)).getText().toString().endsWith("07:00 PM"));
            tap(main, "Find tables");
            long asked = nextStarted(main, 1000).getLongExtra("datetime", 0);
            // The search's "datetime" extra, in milliseconds, must lie within the next 24 hours.
            // With local time near 21:00 that means tomorrow at 7:00 PM, not today's past 7:00 PM.
            assertTrue(asked > System.currentTimeMillis() && asked < System.currentTimeMillis() + 24 * 3600 * 1000L);
        } finally {
            // Restores the default zone even on failure, so later tests keep the original clock.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void areaCityNeighborhoodNarrowTheSearch() throws Exception {
        Activity main = diningMain();
        main.findViewById(R.id.dining_main_area_check).performClick();
        tap(main, "Choose area");
        Activity areas = open(main);
        assertTrue(texts(areas).contains("Buffalo | Niagara"));
        tap(areas, "Niagara");
        Activity cities = open(areas);
        tap(cities, "Niagara Falls");
        Activity neighborhoods = open(cities);
        assertTrue(texts(neighborhoods).contains("All of Niagara Falls | Falls Street | Outlet district"));
        tap(neighborhoods, "Outlet district");
        Activity chosen = open(neighborhoods);
        assertEquals("Outlet district", ((TextView) chosen.findViewById(R.id.dining_main_area_button)).getText().toString());
        tap(chosen, "Find tables");
        // Narrowing the search to the chosen neighbourhood leaves three of the seven restaurants.
        assertEquals(List.of("Mapleleaf Diner" + ALL, "Outlet Pasta House" + ALL, "Saffron Table" + ALL), tables(open(chosen)));
    }

    @Test
    public void restaurantDetailsMapWebsiteAndCall() throws Exception {
        Activity main = diningMain();
        tap(main, "Find tables");
        Activity restaurants = open(main);
        // Tapping the "Seafood" text in the list opens the details screen of that restaurant.
        tap(restaurants, "Seafood");
        Activity details = open(restaurants);
        assertTrue(texts(details).contains("Blue Heron | 310 Falls Street\n\nNiagara Falls, NY 14303 | Lake fish and oysters."));
        assertTrue(!details.findViewById(R.id.dining_restaurant_details_menu).isEnabled());

        tap(details, "Map");
        Activity map = launch(nextStarted(details, 1000));
        assertEquals("Blue Heron |", texts(map));
        com.google.android.maps.MapView view = (com.google.android.maps.MapView) map.findViewById(R.id.mapview);
        // The map centre is in microdegrees, and the delta of 1 allows for rounding.
        assertEquals(43084500, view.getMapCenter().getLatitudeE6(), 1);
        assertEquals(1, view.getOverlays().size());
        tap(details, "Website");
        assertEquals(server.base() + "dining/502.html", nextStarted(details, 1000).getStringExtra("url"));
        tap(details, "Call: 7165550151");
        // The call button first asks for confirmation. The dialog's first button confirms, and
        // only then is the ACTION_CALL intent started.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_button1).performClick();
        Intent call = nextStarted(details, 1000);
        assertEquals(Intent.ACTION_CALL + " tel:7165550151", call.getAction() + " " + call.getData());
    }

    @Test
    public void aBookedTableIsNoLongerFreeUntilCancelled() throws Exception {
        Activity main = diningMain();
        tap(main, "Find tables");
        Activity restaurants = open(main);
        Activity done = book(restaurants, "Blue Heron", "7:00 PM");
        tap(main, "Find tables");
        // A fresh search no longer offers the booked 7:00 PM at that restaurant.
        assertTrue(tables(open(main)).contains("Blue Heron: 6:00 PM 6:30 PM 7:30 PM 8:00 PM"));
        // The first page still offers the time: booking it again is refused.
        assertTrue(texts(book(restaurants, "Blue Heron", "7:00 PM")).contains("This time is no longer available."));

        // A debuggable build (the DEV connection state) cancels the reservation just placed.
        // RequestParam keeps the application it was first made with (this JVM's first test): the flag goes there.
        Field settings = RequestParam.class.getDeclaredField("context");
        settings.setAccessible(true);
        // Reads the context field through reflection and marks its application as debuggable. The
        // flag is cleared in the finally block so later tests see a normal build.
        ApplicationInfo build = ((Context) settings.get(RequestParam.getInstance(done))).getApplicationInfo();
        build.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            tap(done, "Done");
        } finally {
            build.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
        idle(1000);
        // The confirmation number appears twice: once in the sentence and once in the bracketed
        // response fields.
        assertEquals("Reservation OT1001 was cancelled (confirmation=OT1001, summary=Your table at Blue Heron is cancelled.).", message());
        tap(main, "Find tables");
        // After the cancellation the search offers all five times again.
        assertTrue(tables(open(main)).contains("Blue Heron" + ALL));
    }

    @Test
    public void favouriteEmptyPartyAndPhoneNotTenDigitsRefused() throws Exception {
        Activity main = diningMain();
        tap(main, "Add to favorites");
        idle(1000);
        assertEquals("Dining Reservations added to Favorites.", message());

        // With the party size emptied, the search screen still opens, shows the refusal, and
        // finishes once the dialog is confirmed.
        type(main, R.id.dining_main_party_size_text, "");
        tap(main, "Find tables");
        Activity refused = open(main);
        assertEquals("Please enter a party size.", message());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_button1).performClick();
        assertTrue(refused.isFinishing());

        type(main, R.id.dining_main_party_size_text, "4");
        tap(main, "Find tables");
        Activity information = choose(open(main), "Saffron Table", "8:00 PM");
        // Ann's stored number, written with dashes, is taken as its ten digits.
        tap(information, "Book");
        // Booking without typing a phone sends the account's stored number, reduced to its ten
        // digits, in the started screen's "phoneNumber" extra.
        assertEquals("7165550111", nextStarted(information, 2000).getStringExtra("phoneNumber"));
        // Eight digits with dashes only raise a toast, and no screen is started.
        type(information, R.id.dining_information_phone, "716-555-01");
        tap(information, "Book");
        assertEquals("Phone Number should be 10-digits number.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(information, 500));
    }
}
