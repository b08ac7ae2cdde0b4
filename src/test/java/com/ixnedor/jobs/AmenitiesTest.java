/*
 * Walks the amenity reservation path: More services, Amenities, an amenity, one of its services, a
 * start and end slot or a picked date, the custom fields, a summary, and sending it. The tests
 * check the screens' texts and the reservations the server stores. The helpers are used in order:
 * service reaches a reserve screen, pick taps a slot's button and opens what follows, slots reads
 * every row a day's adapter makes, field finds one custom input, and send confirms and waits for
 * the server's answer dialog. Other tests cover an empty amenity list, the content pages that list
 * the services and open their terms as a PDF, a services database that is slow to arrive, and when
 * the terms may open by themselves.
 */
package com.ixnedor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.ui.LobbyPageActivity;
import com.galbenix.ui.amenity.AmenityServiceDetailsActivity;
import com.ixnedor.AppTest;

import server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Amenities (type 22): amenities, their services, a slot or a free date, custom fields, the reservation; the CMS amenity pages (types 3, 4). */
public class AmenitiesTest extends AppTest {

    /**
     * The yyyyMMdd form of tomorrow, to which hhmm times are added, so it matches the Start and
     * End values the server stores, as in TOMORROW + "0900".
     */
    private static final String TOMORROW = LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);

    private static Activity open(Activity from) throws Exception {
        Activity next = launch(nextStarted(from, 10000));
        idle(1000);
        return next;
    }

    /**
     * More services as a first user reaches it, with the lobby built from the splash screen each
     * time.
     */
    private static Activity more() throws Exception {
        Activity lobby = toLobby();
        tap(lobby, "More services");
        return open(lobby);
    }

    /** More services, Amenities, the amenity, the service: its reserve screen. */
    private static Activity service(String amenity, String service) throws Exception {
        Activity more = more();
        tap(more, "Amenities");
        Activity amenities = open(more);
        header(amenities, "Amenities");
        tap(amenities, amenity);
        Activity services = open(amenities);
        header(services, "Services");
        tap(services, service);
        return open(services);
    }

    /** The lounge's start slots tomorrow. */
    private static Activity loungeTomorrow() throws Exception {
        // The > button moves the date screen one day forward, from today to tomorrow.
        Activity reserve = service("Guest services", "Lounge booking");
        tap(reserve, "Reserve");
        Activity date = open(reserve);
        tap(date, ">");
        idle(1000);
        return date;
    }

    /** The row of the slot that starts at the time. */
    private static View slot(Activity a, String time) {
        // Only rows the list has laid out are searched, so a slot scrolled below the screen fails
        // this lookup.
        ViewGroup list = a.findViewById(R.id.amenity_service_date_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.amenity_service_slot_date)).getText().toString().startsWith(time)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(time + " not listed: " + texts(a));
    }

    /**
     * The slot's own button is clicked, not its row, and the screen it starts is launched and
     * allowed to load.
     */
    private static Activity pick(Activity a, String time) throws Exception {
        slot(a, time).findViewById(R.id.amenity_service_slot_button).performClick();
        return open(a);
    }

    /** The day's slots, each row as the list shows it, on the screen or below it. */
    private static String slots(Activity a) {
        // getView with no recycled row builds every row of the day, so rows below the screen count
        // too.
        ListView list = a.findViewById(R.id.amenity_service_date_list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(shown(list.getAdapter().getView(i, null, list)));
        }
        return rows.toString().trim();
    }

    /**
     * Views that are not VISIBLE add nothing, so hidden buttons drop out of a row. Each non-empty
     * text adds itself and " | ", depth first: a row with a time, Available and Start gives "09:00
     * AM - 09:30 AM | Available | Start | ".
     */
    private static String shown(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() + " | " : "";
        }
        String texts = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts += shown(((ViewGroup) v).getChildAt(i));
        }
        return texts;
    }

    /** The input of the custom field in the given row. */
    private static View field(Activity fields, int row) {
        // The row's child at index 1 is the input; the field's label comes before it.
        return ((ViewGroup) ((ViewGroup) fields.findViewById(R.id.amenity_service_reserve_fields_list)).getChildAt(row)).getChildAt(1);
    }

    /** Sends the summary's reservation ("Yes"); the answer's message. */
    private static String send(Activity summary) throws Exception {
        // The send first raises a question, and its first button is the "Yes".
        summary.findViewById(R.id.amenity_service_reserve_summary_send).performClick();
        Dialog asked = ShadowDialog.getLatestDialog();
        asked.findViewById(R.id.custom_dialog_button1).performClick();
        TextView answer = null;
        // Polls every 50 ms, for up to 10 s, until a dialog other than the question is showing,
        // and returns that dialog's message.
        for (long end = System.currentTimeMillis() + 10000; answer == null && System.currentTimeMillis() < end; idle(50)) {
            Dialog shown = ShadowDialog.getLatestDialog();
            answer = shown != asked && shown.isShowing() ? shown.findViewById(R.id.custom_dialog_message) : null;
        }
        return answer.getText().toString();
    }

    @Test
    public void reservesAnHourOfTheLoungeTomorrowThenSeesItAsOwn() throws Exception {
        Activity date = loungeTomorrow();
        assertTrue(slots(date).startsWith("09:00 AM - 09:30 AM | Available | Start | 09:30 AM - 10:00 AM | Available | Start |"));
        // Once 09:00 is the start, the later rows up to 10:00 offer End and 10:30 is Unavailable.
        Activity end = pick(date, "09:00 AM");
        assertTrue(slots(end).startsWith("09:00 AM - 09:30 AM | Available | End | 09:30 AM - 10:00 AM | Available | End | 10:00 AM - 10:30 AM | Available | End"
                + " | 10:30 AM - 11:00 AM | Unavailable |"));
        // Ending on the 09:30 slot books 09:00 to 10:00, the 60 minutes that the summary shows.
        Activity fields = pick(end, "09:30 AM");
        ((EditText) field(fields, 0)).setText("3");
        tap(fields, "Continue");
        Activity summary = open(fields);
        // The summary writes the day as a short weekday, short month, day and year in US English.
        String day = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("EEE MMM dd yyyy", Locale.US));
        assertTrue(texts(summary).contains("Lounge booking | " + day + " | Starting at 09:00 AM | For 60 minutes | *Guests |  3 |"));
        assertEquals("Your Reservation has been submitted.", send(summary));
        // Closing the answer dialog must bring the lobby forward with exactly the reorder-to-front
        // flag and no other flag.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_button1).performClick();
        Intent lobby = nextStarted(summary, 1000);
        assertEquals(LobbyPageActivity.class.getName(), lobby.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, lobby.getFlags());
        // Exactly one stored reservation, 09:00 to 10:00 tomorrow, with the fields as the server
        // keeps them.
        assertEquals(List.of(TOMORROW + "0900 " + TOMORROW + "1000 {3=3}"), server.store.rows("amenities", "Reservations", Map.of())
                .stream().map(b -> b.get("Start") + " " + b.get("End") + " " + b.get("Fields")).toList());

        // Going back a day and forward again reloads tomorrow, which must now show both booked
        // slots as the guest's own.
        tap(date, "<");
        idle(1000);
        tap(date, ">");
        idle(1000);
        assertTrue(slots(date).startsWith("09:00 AM - 09:30 AM | Your Reservation | 09:30 AM - 10:00 AM | Your Reservation |"
                + " 10:00 AM - 10:30 AM | Available | Start |"));
    }

    @Test
    public void anotherGuestsSlotIsUnavailableAndEndsAnEarlierReservation() throws Exception {
        // A reservation of service 1 held by another owner from 10:00 to 10:30 tomorrow is stored
        // before the app starts.
        server.store.add("amenities", "Reservations", Map.of("ServiceID", "1", "Start", TOMORROW + "1000", "End", TOMORROW + "1030", "Owner", "someone else"));
        Activity date = loungeTomorrow();
        assertTrue(slots(date).contains("09:30 AM - 10:00 AM | Available | Start | 10:00 AM - 10:30 AM | Unavailable | 10:30 AM - 11:00 AM | Available | Start"));
        // Starting at 09:30 leaves 09:30 as the only End, because the taken 10:00 slot cuts off
        // every later one and 09:00 lies before the start.
        assertTrue(slots(pick(date, "09:30 AM")).startsWith("09:00 AM - 09:30 AM | Unavailable | 09:30 AM - 10:00 AM | Available | End"
                + " | 10:00 AM - 10:30 AM | Unavailable | 10:30 AM - 11:00 AM | Unavailable |"));
    }

    @Test
    public void aStrollerOnAFreeDateNeedsTheRequiredName() throws Exception {
        Activity reserve = service("Guest services", "Stroller rental");
        tap(reserve, "Reserve");
        Activity date = open(reserve);
        // The start field opens a picker screen. The test launches it itself and hands its result
        // back to the date screen by hand.
        date.findViewById(R.id.amenity_service_reserve_date_start).performClick();
        Intent asked = nextStarted(date, 1000);
        Activity picker = launch(asked);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) picker.findViewById(R.id.datetime_picker_date)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) picker.findViewById(R.id.datetime_picker_time)).setHour(11);
        ((TimePicker) picker.findViewById(R.id.datetime_picker_time)).setMinute(0);
        onScreen(picker.findViewById(R.id.datetime_picker_commit));
        tap(picker, "Save");
        shadowOf(date).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        tap(date, "Continue");
        Activity fields = open(date);
        assertTrue(texts(fields).contains("*Stroller type | Single | *Child's name |"));
        ((Spinner) field(fields, 0)).setSelection(1);
        tap(fields, "Continue");
        // The required name is still empty, so the server's answer names it and no reservation is
        // stored.
        assertEquals("Please fill in Child's name.", send(open(fields)));
        assertTrue(server.store.rows("amenities", "Reservations", Map.of()).isEmpty());

        ((EditText) field(fields, 1)).setText("Mia & Leo");
        tap(fields, "Continue");
        assertEquals("Your Reservation has been submitted.", send(open(fields)));
        Map<String, String> kept = server.store.first("amenities", "Reservations", Map.of());
        assertEquals(TOMORROW + "1100 {1=Double, 2=Mia & Leo}", kept.get("Start") + " " + kept.get("Fields"));
    }

    @Test
    public void noAmenitiesShowsNoDataAndCloses() throws Exception {
        // With no amenities stored, the list screen shows its message and closes when that
        // message's button is tapped.
        server.store.table("amenities", "Amenities").rows.clear();
        Activity more = more();
        tap(more, "Amenities");
        Activity amenities = open(more);
        assertEquals("No amenities available", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_button1).performClick();
        assertTrue(amenities.isFinishing());
    }

    @Test
    public void cmsPagesListTheServicesAndOpenTheTermsAsPdf() throws Exception {
        Activity more = more();
        // The More services page links straight to the content pages by the services' names.
        tap(more, "Lounge booking");
        Activity services = open(more);
        assertTrue(texts(services).contains("Lounge booking | Stroller rental |"));
        tap(services, "Stroller rental");
        assertTrue(texts(open(services)).contains("Single and double strollers for the day. | Rental terms |"));

        tap(more, "Stroller rental");
        Activity details = open(more);
        tap(details, "Rental terms");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pdf = nextStarted(details, 5000);
        assertEquals(Intent.ACTION_VIEW + " application/pdf", pdf.getAction() + " " + pdf.getType());
        // ISO-8859-1 maps each byte to one character, so the PDF's header and text operator can be
        // matched as a string.
        String text = new String(Files.readAllBytes(Paths.get(pdf.getData().getPath())), "ISO-8859-1");
        assertTrue(text.startsWith("%PDF") && text.contains("(Strollers go back to Guest services by closing time.) Tj"));
    }

    @Test
    public void aServiceOpenedByItsIdsShowsOnceItsDatabaseArrives() throws Exception {
        Activity more = more();
        CountDownLatch slow = new CountDownLatch(1);
        AtomicBoolean served = new AtomicBoolean();
        // The handler for database "2" is swapped for one that waits up to 10 s for the latch,
        // then answers as before.
        Server.Handler services = server.databases.get("2");
        server.databases.put("2", r -> {
            slow.await(10, TimeUnit.SECONDS);
            served.set(true);
            return services.handle(r);
        });
        tap(more, "Stroller rental");
        Activity details = launch(nextStarted(more, 10000));
        // The details screen has started while the database is still held back, so it must not
        // wait for the data before showing.
        assertFalse("the screen waited for the services database", served.get());
        slow.countDown();
        // After the release, Rental terms has to appear within 10 s.
        assertNotNull(until(details, "Rental terms", 10000));
        assertTrue(texts(details).contains("Single and double strollers for the day."));
    }

    /** A new details screen of the service, its terms asked for; the screen's controller. */
    private static ActivityController<AmenityServiceDetailsActivity> termsAsked(Intent details) throws Exception {
        // Each call builds a new details screen from the same intent and asks for its terms again.
        ActivityController<AmenityServiceDetailsActivity> screen = Robolectric.buildActivity(AmenityServiceDetailsActivity.class, details).setup();
        idle(1000);
        tap(screen.get(), "Rental terms");
        return screen;
    }

    @Test
    public void theTermsOpenByThemselvesOnlyOnceAndOnlyWhileTheirDialogIsOnScreen() throws Exception {
        Activity more = more();
        tap(more, "Stroller rental");
        Intent details = nextStarted(more, 10000);
        ActivityController<AmenityServiceDetailsActivity> screen = termsAsked(details);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(nextStarted(screen.get(), 5000));
        // Pausing and resuming stands for the return from the viewer. No second start may follow
        // within 6 s.
        screen.pause().resume();
        assertNull("the terms opened again after the viewer", nextStarted(screen.get(), 6000));

        screen = termsAsked(details);
        // The back key closes the terms dialog without choosing, so nothing may open.
        ShadowAlertDialog.getLatestDialog().onBackPressed();
        assertNull("the terms opened after the back key", nextStarted(screen.get(), 6000));

        screen = termsAsked(details);
        // While the screen is paused, its dialog is not on the screen, so the terms must not open.
        screen.pause();
        assertNull("the terms opened while the screen was away", nextStarted(screen.get(), 6000));
    }
}
