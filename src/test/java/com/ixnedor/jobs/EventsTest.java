/*
 * Exercises the events and offers screens: the lists opened from the lobby, their search and
 * category filters, the detail screens, the device calendar, favourites and deep links. events()
 * and sales() open the two lists from the lobby. rows() flattens a list's adapter into item names,
 * with section headers prefixed by "#". day() formats dates relative to today, so the expected
 * headers and ranges move with the current date. Some tests edit the rows in server.store before a
 * screen opens, to change what the app fetches.
 */
package com.ixnedor.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.model.Event;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.salesandevets.SalesItem;
import com.galbenix.ui.LobbyPageActivity;
import com.ixnedor.AppTest;
import com.ixnedor.ui.activities.ParseDeeplinkActivity;
import com.ixnedor.ui.events.EventDetailsScreen;
import com.ixnedor.ui.events.EventsScreen;
import com.ixnedor.ui.maps.MapScreen2;
import com.ixnedor.ui.profile.ProfileSettingsActivity;
import com.ixnedor.ui.sales.SalesDetailsScreen;
import com.ixnedor.ui.sales.SalesListActivity;
import com.ixnedor.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Events and offers: lists from the lobby, details, the device calendar, search. */
public class EventsTest extends AppTest {

    /** The lobby's Events button opens the mall's events screen. */
    private Activity events() throws Exception {
        // Waits for the lobby's next screen and checks it is the events screen. It then idles
        // briefly so the list can fill.
        Activity lobby = toLobby();
        tap(lobby, "Events");
        Activity events = launch(nextStarted(lobby, 10000));
        assertEquals(EventsScreen.class, events.getClass());
        idle(200);
        return events;
    }

    /** The names of the events the list shows, section by section ("#" + header for a header). */
    private static List<String> rows(Activity a, int list) {
        // Reads the adapter rather than the views, so rows scrolled out of sight are still
        // counted. Event and SalesItem items give their names; anything else is taken as a header
        // and written as "#" plus its text, such as "#TODAY".
        ListAdapter adapter = ((ListView) a.findViewById(list)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            rows.add(item instanceof Event ? ((Event) item).getName() : item instanceof SalesItem ? ((SalesItem) item).getName() : "#" + item);
        }
        return rows;
    }

    /**
     * Uses the default locale and time zone. For example, day(3, "MMMM dd, yyyy") is the full
     * month name, day and year three days after today, and Calendar.add rolls across month and
     * year ends.
     */
    private static String day(int days, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    @Test
    public void eventsAreListedByDaySearchedAndOneIsAddedToTheCalendar() throws Exception {
        Activity events = events();
        List<String> rows = rows(events, R.id.list_events);
        // Running now under TODAY and each following day to its end; past and other malls' events left out.
        assertEquals(List.of("#TODAY", "Spring Fashion Week"), rows.subList(0, 2));
        // The day-three section is its header followed by two events. The running fashion event is
        // listed again on each day it runs.
        assertEquals(List.of("#" + day(3, "MMMM dd, yyyy"), "Live Jazz Night", "Spring Fashion Week"),
                rows.subList(rows.indexOf("#" + day(3, "MMMM dd, yyyy")), rows.indexOf("#" + day(3, "MMMM dd, yyyy")) + 3));
        // The last section is ten days ahead and holds a single event.
        assertEquals(List.of("#" + day(10, "MMMM dd, yyyy"), "Kids Craft Corner"), rows.subList(rows.size() - 2, rows.size()));
        assertTrue(rows.toString(), !rows.contains("Winter Clearance") && !rows.contains("Annex Open Day"));

        EditText search = onScreen(events.findViewById(R.id.search_edit_text));
        // The list is filtered as the text changes. A word that matches nothing leaves no rows at
        // all, not even a header.
        search.setText("opera");
        assertEquals(List.of(), rows(events, R.id.list_events));
        search.setText("JAZZ");
        // The match ignores case. The one remaining section has an empty header, so it reads as
        // just "#".
        assertEquals(List.of("#", "Live Jazz Night"), rows(events, R.id.list_events));
        idle(100);

        tap(events, "Live Jazz Night");
        Activity details = launch(nextStarted(events, 1000));
        assertEquals(EventDetailsScreen.class, details.getClass());
        assertTrue(texts(details), texts(details).contains("Live Jazz Night | " + day(3, "MMMM dd, yyyy") + " through "
                + day(4, "MMMM dd, yyyy") + " | 07:00 PM - 10:00 PM | A local quartet plays jazz standards."));

        details.findViewById(R.id.button_add_calender).performClick();
        // Exactly one row is inserted into the calendar provider. Its start and end are checked in
        // the device's zone: 19:00 on day three through 22:00 on day four.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(details.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals("content://com.android.calendar/events", inserts.get(0).getUri().toString());
        ContentValues v = inserts.get(0).getContentValues();
        assertEquals("Live Jazz Night", v.getAsString(Events.TITLE));
        // SimpleDateFormat.format accepts the Long as a Number of epoch milliseconds.
        assertEquals(day(3, "M/d/yyyy") + " 19:00", new SimpleDateFormat("M/d/yyyy HH:mm").format(v.getAsLong(Events.DTSTART)));
        assertEquals(day(4, "M/d/yyyy") + " 22:00", new SimpleDateFormat("M/d/yyyy HH:mm").format(v.getAsLong(Events.DTEND)));
        Dialog added = ShadowDialog.getLatestDialog();
        assertTrue(added.isShowing());
        assertEquals("Event added to your calendar", ((TextView) added.findViewById(R.id.custom_dialog_message)).getText().toString());

        details.findViewById(R.id.img_getEvents).performClick();
        // Both the details screen's image and the list's image open profile settings.
        assertEquals(ProfileSettingsActivity.class.getName(), nextStarted(details, 500).getComponent().getClassName());
        onScreen(events.findViewById(R.id.geteventlist)).performClick();
        assertEquals(ProfileSettingsActivity.class.getName(), nextStarted(events, 500).getComponent().getClassName());
    }

    @Test
    public void anEventOnItsLastDayIsListedToday() throws Exception {
        for (Map<String, String> row : server.store.table("events", "Events").rows) {
            if (row.get("EventID").equals("ev-winter")) {
                // With EndDate set to "0", the winter event must appear after the first header and
                // before the day-three header.
                row.put("EndDate", "0");
            }
        }
        List<String> rows = rows(events(), R.id.list_events);
        int winter = rows.indexOf("Winter Clearance");
        assertTrue(rows.toString(), winter > 0 && winter < rows.indexOf("#" + day(3, "MMMM dd, yyyy")));
    }

    @Test
    public void favouriteIsKeptForTheEventUntilTappedAgain() throws Exception {
        Activity events = events();
        tap(events, "Spring Fashion Week");
        Intent open = nextStarted(events, 1000);
        Activity details = launch(open);
        details.findViewById(R.id.button_add_favourites).performClick();
        // The favourite is kept in preferences under the event's id with the EVENT type.
        assertTrue(PrefUtils.hasFavorite(details, "ev-fashion", PrefUtils.FavoriteType.EVENT));

        // Relaunching the same intent shows the selected favourite icon. A second click removes
        // the favourite.
        details = launch(open);
        ImageView favourite = details.findViewById(R.id.button_add_favourites);
        assertEquals(R.drawable.addtofavoritesselected, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        favourite.performClick();
        assertFalse(PrefUtils.hasFavorite(details, "ev-fashion", PrefUtils.FavoriteType.EVENT));
    }

    @Test
    public void noStoredEventsAreFetchedAgainWhenTheScreenOpens() throws Exception {
        List<Map<String, String>> rows = server.store.table("events", "Events").rows;
        // Copies the rows before clearing them, so the original events can be put back later.
        List<Map<String, String>> kept = new ArrayList<>(rows);
        rows.clear();
        Activity events = events();
        assertEquals(View.VISIBLE, events.findViewById(R.id.txt_no_events).getVisibility());
        // With no events stored, the screen shows its empty text and sets no adapter.
        assertEquals(null, ((ListView) events.findViewById(R.id.list_events)).getAdapter());

        rows.addAll(kept);
        // A new instance of the screen fetches again and lists the restored events.
        Activity again = launch(new Intent(events, EventsScreen.class));
        idle(500);
        assertTrue(rows(again, R.id.list_events).contains("Live Jazz Night"));
        assertEquals(View.GONE, again.findViewById(R.id.txt_no_events).getVisibility());
    }

    @Test
    public void deepLinksAndFeaturedOffersButtonOpenTheListScreens() throws Exception {
        Activity lobby = toLobby();
        // Each deep link is routed by ParseDeeplinkActivity, which starts the matching list
        // screen.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("fashionoutletsofniagarafalls://EventsList")).setClass(lobby, ParseDeeplinkActivity.class));
        assertEquals(EventsScreen.class.getName(), nextStarted(lobby, 1000).getComponent().getClassName());
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("fashionoutletsofniagarafalls://SalesList")).setClass(lobby, ParseDeeplinkActivity.class));
        assertEquals(SalesListActivity.class.getName(), nextStarted(lobby, 1000).getComponent().getClassName());

        tap(lobby, "More services");
        Activity more = launch(nextStarted(lobby, 10000));
        tap(more, "Featured offers");
        assertEquals(SalesListActivity.class.getName(), nextStarted(more, 1000).getComponent().getClassName());
    }

    /** The lobby's "Sales & offers" button opens the mall's offers list. */
    private Activity sales() throws Exception {
        // Waits for the lobby's next screen and checks it is the offers list.
        Activity lobby = toLobby();
        tap(lobby, "Sales & offers");
        Activity sales = launch(nextStarted(lobby, 10000));
        assertEquals(SalesListActivity.class, sales.getClass());
        idle(200);
        return sales;
    }

    /**
     * Selects the entry whose label equals `category`; an unknown category leaves the selection
     * unchanged. It then idles so the filtered list can refresh.
     */
    private static void select(Activity a, String category) throws InterruptedException {
        Spinner spinner = a.findViewById(R.id.category_spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (category.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        idle(300);
    }

    @Test
    public void offersAreListedByStoreFilteredByDateCategoryAndSearch() throws Exception {
        Activity sales = sales();
        for (int bar : new int[] {R.id.img_getOurSales, R.id.allsales}) {
            // Each bar image must carry a drawable and be brought into view.
            assertNotNull("the bar shows no word", ((ImageView) sales.findViewById(bar)).getDrawable());
            onScreen(sales.findViewById(bar));
        }
        // Running today only: ended and not yet started offers are left out, as are other malls'.
        assertEquals(List.of("#Alder Shoes", "20% off sneakers", "Second pair half price"), rows(sales, R.id.list_sales));
        assertTrue(texts(sales), texts(sales).contains("20% off sneakers | Valid from " + day(-3, "MMM dd, yyyy") + " to " + day(10, "MMM dd, yyyy")));
        Spinner spinner = sales.findViewById(R.id.category_spinner);
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            categories.add((String) spinner.getItemAtPosition(i));
        }
        assertEquals(List.of("All", "Favorites", "All Dining", "Apparel", "Restaurants", "Shoes"), categories);

        select(sales, "Apparel");
        // A category with no offers leaves the list empty and shows the no-offers text.
        assertEquals(List.of(), rows(sales, R.id.list_sales));
        assertEquals(View.VISIBLE, sales.findViewById(R.id.txt_no_sales).getVisibility());
        select(sales, "All");
        // After the allsales image is clicked, a second store's offer joins the list, and its
        // section sorts first.
        sales.findViewById(R.id.allsales).performClick();
        assertEquals(List.of("#7th Street Gifts", "Gift wrap week", "#Alder Shoes", "20% off sneakers", "Second pair half price"),
                rows(sales, R.id.list_sales));
        assertEquals(View.GONE, sales.findViewById(R.id.txt_no_sales).getVisibility());

        EditText search = sales.findViewById(R.id.search_edit_text);
        search.setText("GIFTS");
        assertEquals(List.of("#7th Street Gifts", "Gift wrap week"), rows(sales, R.id.list_sales));
        search.setText("opera");
        assertEquals(List.of(), rows(sales, R.id.list_sales));
        // Clearing the search shows every offer again.
        search.setText("");
        // The five rows are two store headers and three offers.
        assertEquals(5, rows(sales, R.id.list_sales).size());
    }

    @Test
    public void offerDetailsCallAndMapTheStoreAndKeepItAsFavourite() throws Exception {
        Activity sales = sales();
        tap(sales, "20% off sneakers");
        Activity offer = launch(nextStarted(sales, 1000));
        assertEquals(SalesDetailsScreen.class, offer.getClass());
        assertTrue(texts(offer), texts(offer).startsWith("20% off sneakers | Every pair of sneakers 20% off.\n"));
        assertTrue(texts(offer).contains("Alder Shoes | Upper Level"));

        offer.findViewById(R.id.img_call).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_button1).performClick();
        Intent call = nextStarted(offer, 1000);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:716-555-0141"), call.getData());
        // The call is recorded on the server in the background. This polls up to 50 times, idling
        // 50 ms each time, until an action row with Event "2" appears.
        for (int i = 0; i < 50 && server.store.rows("service", "Actions", Map.of(), "Event", "2").isEmpty(); i++) {
            idle(50);
        }
        assertEquals("716-555-0141", server.store.first("service", "Actions", Map.of(), "Event", "2").get("Text"));

        offer.findViewById(R.id.img_map).performClick();
        Intent map = nextStarted(offer, 1000);
        assertEquals(MapScreen2.class.getName(), map.getComponent().getClassName());
        // The map screen receives the offer's store as the TO_RETAILER extra.
        assertEquals("101", ((DirectoryItem) map.getParcelableExtra("TO_RETAILER")).getId());

        offer.findViewById(R.id.button_add_favourites).performClick();
        offer.finish();
        // After the offer is kept as a favourite, the Favorites category lists only that offer
        // under its store.
        select(sales, "Favorites");
        assertEquals(List.of("#Alder Shoes", "20% off sneakers"), rows(sales, R.id.list_sales));
    }

    @Test
    public void centresOffersStripShowsTodaysOffersAndOpensOne() throws Exception {
        Activity lobby = toLobby();
        tap(lobby, "Our centres");
        Activity a = launch(nextStarted(lobby, 10000));
        tap(a, "Riverside Outlet Express");
        Intent next;
        // Follows the started screens until a LobbyPageActivity opens or no further screen is
        // started.
        while (!(a instanceof LobbyPageActivity) && (next = nextStarted(a, 10000)) != null) {
            a = launch(next);
        }
        // Of the centre's offers only the one running today is in the strip, with its store's name.
        assertTrue(texts(a), texts(a).contains("Express Cafe | Pastry week"));
        // Only the offer running today is in the strip; the other offer of the centre is left out.
        assertFalse(texts(a).contains("Breakfast deal"));
        tap(a, "Pastry week");
        Activity offer = launch(nextStarted(a, 1000));
        assertEquals(SalesDetailsScreen.class, offer.getClass());
        assertTrue(texts(offer), texts(offer).startsWith("Pastry week | 20% off every pastry before 11 am."));
        assertTrue(texts(offer).contains("Express Cafe | Concourse"));
    }
}
