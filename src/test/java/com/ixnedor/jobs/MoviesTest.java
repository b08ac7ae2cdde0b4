/*
 * Drives the movie listing and the ticket-buying flow end to end against the test server. Small
 * helpers do the walking: open launches the activity the last tap started, and ticketsMain signs
 * in and reaches the ticket main screen. From there show picks zip, movie and showtime,
 * securityCode fills ticket counts and picks a card, and enter submits the code. The tests read
 * text, adapter items and dialogs, and check the purchases and favourites tables in server.store.
 */
package com.ixnedor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Movies: the mall's listings with showtimes (type 35), and buying tickets (the movie-ticket vendor). */
public class MoviesTest extends AppTest {

    /**
     * Waits up to 10 s for the started activity, then gives it a second to load its data.
     */
    private static Activity open(Activity from) throws Exception {
        Activity next = launch(nextStarted(from, 10000));
        idle(1000);
        return next;
    }

    /** The titles a list shows (the app's own adapter, so rows below the fold count too). */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a Movie and the title comes from the item, not from the drawn
            // row.
            titles.add(((com.galbenix.model.movies.Movie) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** The message of the dialog shown last. */
    private static String message() {
        // Reads the custom dialog's message view of the latest dialog, so it must be called after
        // the dialog is shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message)).getText().toString();
    }

    /**
     * Looks up the field in parent when one is given, so the same id can be filled in each row of
     * a list; otherwise in the activity.
     */
    private static void type(Activity a, View parent, int id, String text) {
        ((EditText) (parent == null ? a.findViewById(id) : parent.findViewById(id))).setText(text);
    }

    /** Ann signs in on the lobby's sign-in page; then More services, Movie tickets. */
    private static Activity ticketsMain() throws Exception {
        // Tickets need a signed-in user, so the lobby's sign-in comes before More services.
        Activity lobby = toLobby();
        tap(lobby, "Sign in");
        Activity login = open(lobby);
        type(login, null, R.id.login_content_user_edit, "ann");
        type(login, null, R.id.login_content_password_edit, "river123");
        tap(login, "Sign in");
        Activity home = open(login);
        tap(home, "More services");
        Activity more = open(home);
        tap(more, "Movie tickets");
        return open(more);
    }

    /** From the vendor's main screen with zip 14000: the movie's show at that time, the tickets screen. */
    private static Activity show(Activity main, String movie, String time) throws Exception {
        // Zip 14000 is typed on the main screen before any list is opened; the vendor lists depend
        // on it.
        type(main, null, R.id.movie_main_text_zip, "14000");
        tap(main, "Movies");
        Activity movies = open(main);
        tap(movies, movie);
        Activity details = open(movies);
        tap(details, "Show times");
        Activity times = open(details);
        tap(times, time);
        return open(times);
    }

    /** Counts per ticket type, agree, continue, the card: its security code screen. */
    private static Activity securityCode(Activity selection, String card, String... counts) throws Exception {
        // Ticket type rows are filled in order, first count to first row: Adult, Child, Senior as
        // the selection screen shows them.
        ViewGroup rows = (ViewGroup) selection.findViewById(R.id.movie_ticket_selection_list);
        for (int i = 0; i < counts.length; i++) {
            type(selection, rows.getChildAt(i), R.id.movie_ticket_type_count, counts[i]);
        }
        // The terms box must be ticked before Continue, which then opens the saved cards list.
        selection.findViewById(R.id.movie_ticket_selection_agree_check).performClick();
        tap(selection, "Continue");
        Activity cards = open(selection);
        tap(cards, card);
        return open(cards);
    }

    private static Activity enter(Activity security, String code) throws Exception {
        type(security, null, R.id.security_code_edit, code);
        tap(security, "OK");
        return open(security);
    }

    @Test
    public void listingShowsTodaysMoviesWithShowtimesTicketPageAndShare() throws Exception {
        Activity lobby = toLobby();
        tap(lobby, "Movies");
        Activity listing = open(lobby);
        assertTrue(texts(listing).contains("Today"));
        // The adapter lists today's three movies in title order.
        assertEquals(List.of("Laugh Track", "River Run", "The Quiet Garden"), titles((ListView) listing.findViewById(R.id.list_movies)));

        tap(listing, "River Run");
        Activity details = open(listing);
        // River Run's showtimes 4:30 PM and 7:30 PM are shown on the details screen, which is also
        // where the description tab is switched.
        assertTrue(texts(details).contains("4:30 PM | 7:30 PM"));
        details.findViewById(R.id.radio_button_description).performClick();
        assertTrue(texts(details).contains("A rafting guide races a storm"));

        details.findViewById(R.id.button_bay_ticket_online).performClick();
        Intent page = nextStarted(details, 1000);
        // The buy-online button opens the ticket page with the house id, the movie id and the day,
        // here 0.
        assertEquals(server.base() + "tickets/buy.aspx?house_id=1&movie_id=101&showdate=0", page.getStringExtra("url"));

        details.findViewById(R.id.radio_button_show_time).performClick();
        ListView times = (ListView) details.findViewById(R.id.showtimes_list);
        // Child 1 of the showtimes list is the 7:30 PM row; its share choice Text sends the movie
        // and that time as plain text.
        times.getChildAt(1).findViewById(R.id.ivShare).performClick();
        tap(details, "Text");
        Intent text = nextStarted(details, 1000);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("Movie: River Run\nShowtime: 7:30 PM", text.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void dateBarLoadsAnotherDayAndKeepsItWithinTenDays() throws Exception {
        Activity lobby = toLobby();
        tap(lobby, "Movies");
        Activity listing = open(lobby);
        listing.findViewById(R.id.layout_date_navigation).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // The picker is set 12 days ahead, but the app keeps it within ten days, so it must show
        // the day 10 days ahead.
        day.add(Calendar.DAY_OF_MONTH, 12);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        day.add(Calendar.DAY_OF_MONTH, -2);
        assertEquals(day.get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());

        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(2000);
        // The next day's listing differs from today's: Star Harbor replaces Laugh Track.
        assertEquals(List.of("River Run", "Star Harbor", "The Quiet Garden"), titles((ListView) listing.findViewById(R.id.list_movies)));
        // The date bar shows the clamped day as month and day.
        assertEquals(android.text.format.DateFormat.format("MMM dd", day).toString(),
                ((TextView) listing.findViewById(R.id.text_day)).getText().toString());
    }

    @Test
    public void buyTicketsAndTheShowSellsOut() throws Exception {
        Activity main = ticketsMain();
        Activity selection = show(main, "River Run", "7:30 PM");
        // The selection screen shows each type's price and the per-ticket surcharge.
        assertTrue(texts(selection).contains("Adult ($12.50) | Child ($8.50) | Senior ($9.00) | A surcharge of $1.50 per ticket"));

        Activity pre = enter(securityCode(selection, "ending in 4242", "2", "1"), "123");
        // Two adults at 12.50 make 25.00 and one child at 8.50 makes 33.50; three tickets at a
        // 1.50 surcharge add 4.50, so 38.00.
        assertTrue(texts(pre).contains("7:30 PM | Adult | 2 | Child | 1 | $38.00"));
        tap(pre, "Purchase");
        // The purchase asks for confirmation; button1 of the custom dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_button1).performClick();
        Activity done = open(pre);
        header(done, "Purchase Complete");
        // The confirmation shows the purchase number, the total and the movie.
        assertTrue(texts(done).contains("RC700001 | $38.00 | River Run, "));

        // The show had three seats: all are sold, so another ticket is refused at pre-purchase.
        // An American Express card takes a 4-digit code: 3 digits start nothing.
        tap(done, "Close");
        Activity security = securityCode(show(open(done), "River Run", "7:30 PM"), "ending in 1005", "1");
        assertTrue(texts(security).contains("4-digit security code"));
        type(security, null, R.id.security_code_edit, "123");
        tap(security, "OK");
        // No screen is started within 500 ms: the 3-digit code is refused for this card.
        assertNull(nextStarted(security, 500));
        Activity again = enter(security, "4321");
        // The pre-purchase screen opens but shows no price, since the three seats were sold; only
        // the first purchase row exists.
        assertTrue(texts(again).contains("Complete Your Purchase") && !texts(again).contains("$"));
        assertEquals(1, server.store.rows("movies", "Purchases", Map.of()).size());
    }

    @Test
    public void theatersGenresUnknownZipAndFavourite() throws Exception {
        Activity main = ticketsMain();
        tap(main, "Add to favorites");
        idle(1000);
        // Adding to favourites shows a dialog and stores the vendor on the server.
        assertEquals("Movie Tickets added to Favorites.", message());
        assertEquals("Movie Tickets", server.store.rows("vendors", "Favorites", Map.of()).get(0).get("VendorName"));

        type(main, null, R.id.movie_main_text_zip, "99999");
        tap(main, "Theaters");
        open(main);
        // An unknown zip gives a message dialog instead of a theaters list.
        assertEquals("No theaters found near 99999.", message());

        type(main, null, R.id.movie_main_text_zip, "14000");
        tap(main, "Theaters");
        Activity theaters = open(main);
        tap(theaters, "Elm Street Picture House");
        Activity movies = open(theaters);
        // The theater's list has only its own movies: The Quiet Garden, not River Run.
        assertTrue(texts(movies).contains("The Quiet Garden") && !texts(movies).contains("River Run"));
        tap(movies, "The Quiet Garden");
        Activity details = open(movies);
        tap(details, "Show times");
        // This theater has no online ticketing, and its showtimes screen says so next to the
        // address and time.
        assertTrue(texts(open(details)).contains("Elm Street Picture House | 40 Elm Street | Online ticketing not available | 8:00 PM"));

        // The main screen is still live under the opened screens, so Genres is tapped on it
        // directly.
        tap(main, "Genres");
        Activity genres = open(main);
        tap(genres, "Comedy");
        Activity comedies = open(genres);
        assertTrue(texts(comedies).contains("Laugh Track") && !texts(comedies).contains("River Run"));
    }
}
