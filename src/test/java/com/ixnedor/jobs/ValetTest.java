/*
 * Robolectric tests that sign a user in, open the valet services and make requests for a vehicle
 * now, later, or by guest ticket. They check the dialog message and the status screen each request
 * leads to. The test server's stored Requests rows are read afterwards to confirm what the app
 * sent. Those rows already hold one scheduled Civic request at index 0, so each new request is row
 * 1, and a refused or cancelled one leaves the size at 1.
 */
package com.ixnedor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Valet (type 23): a vehicle now or later, a guest's car, luggage help, the requests and their status. */
public class ValetTest extends AppTest {

    /**
     * These strings are the service and vehicle labels as shown on screen. Each vehicle row holds
     * the name and the plate on two lines.
     */
    private static final String NOW = "Bring my car to the main entrance now.";
    private static final String FOCUS = "Blue Focus\nABC-1234";
    private static final String CIVIC = "White Civic\nXYZ-9876";
    private static final String RECEIVED = "Request received, a valet will be with you shortly.";

    /**
     * Launches whatever activity `from` started and gives it a second to load.
     */
    private static Activity open(Activity from) throws Exception {
        Activity next = launch(nextStarted(from, 10000));
        idle(1000);
        return next;
    }

    /**
     * Reads the custom message view of the latest dialog, which holds both confirmations and
     * errors.
     */
    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message)).getText().toString();
    }

    private static String status(Activity camera) {
        return ((TextView) camera.findViewById(R.id.valet_camera_details_status)).getText().toString();
    }

    private List<Map<String, String>> requests() {
        return server.store.rows("valet", "Requests", Map.of());
    }

    /** Ann signs in; More services, Valet: her valet services. */
    private static Activity services() throws Exception {
        Activity lobby = toLobby();
        tap(lobby, "Sign in");
        Activity login = open(lobby);
        ((EditText) login.findViewById(R.id.login_content_user_edit)).setText("ann");
        ((EditText) login.findViewById(R.id.login_content_password_edit)).setText("river123");
        tap(login, "Sign in");
        Activity home = open(login);
        tap(home, "More services");
        Activity more = open(home);
        tap(more, "Valet");
        return open(more);
    }

    /** The service, the vehicle, "Yes": the status screen of the new request. */
    private static Activity now(Activity services, String service, String vehicle) throws Exception {
        tap(services, service);
        Activity vehicles = open(services);
        tap(vehicles, vehicle);
        // The confirmation writes the plate after " Plate # " on one line, so the newline in the
        // vehicle label is replaced to match it.
        assertTrue(message(), message().endsWith(vehicle.replace("\n", " Plate # ") + " delivered now?"));
        // Button 1 is the dialog's Yes, which sends the request and opens its status screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_button1).performClick();
        return open(vehicles);
    }

    /** The status screen stops its camera reloads as the system stops a left screen. */
    private static void leave(Activity camera) {
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(camera);
    }

    @Test
    public void vehicleNowShowsItsStatusAndCamera() throws Exception {
        Activity camera = now(services(), NOW, FOCUS);
        idle(2000);
        assertEquals(RECEIVED, status(camera));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.valet_camera_details_cancel).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.image_stub).getVisibility());
        assertTrue(camera.findViewById(R.id.camera_details_name).getBackground() instanceof BitmapDrawable);
        leave(camera);
        // Both ids are joined so one assertion checks both. Vehicle now with the Focus is stored
        // as service 8 with vehicle 1.
        assertEquals("8 1", requests().get(1).get("ServiceID") + " " + requests().get(1).get("VehicleID"));
    }

    @Test
    public void luggageHelpIsRequestedForTheCar() throws Exception {
        leave(now(services(), "Help with my luggage at my car.", CIVIC));
        // Luggage help with the Civic is stored as service 12 with vehicle 2.
        assertEquals("12 2", requests().get(1).get("ServiceID") + " " + requests().get(1).get("VehicleID"));
    }

    @Test
    public void guestVehicleNeedsATicket() throws Exception {
        Activity services = services();
        tap(services, "Bring a guest's car by valet ticket.");
        Activity guest = open(services);
        ((EditText) guest.findViewById(R.id.valet_guest_vehicle_ticket)).setText("  ");
        tap(guest, "Request vehicle");
        assertEquals("Please enter a ticket number", message());
        ((EditText) guest.findViewById(R.id.valet_guest_vehicle_ticket)).setText("G-5521");
        tap(guest, "Request vehicle");
        Activity camera = open(guest);
        assertEquals(RECEIVED, status(camera));
        leave(camera);
        // A guest request carries no vehicle, so VehicleID is 0 and the ticket is stored as typed.
        assertEquals("0 G-5521", requests().get(1).get("VehicleID") + " " + requests().get(1).get("Ticket"));
    }

    /** Vehicle later for the Civic at the given day from now, 6:00 PM, every week: the message shown. */
    private static String later(int days) throws Exception {
        Activity services = services();
        tap(services, "Have my car ready at a set time.");
        Activity vehicles = open(services);
        tap(vehicles, CIVIC);
        Activity schedule = open(vehicles);
        schedule.findViewById(R.id.valet_schedule_vehicle_date).performClick();
        // The date picker is started for a result, and that intent is kept to route the reply back
        // below.
        Intent asked = nextStarted(schedule, 1000);
        Activity picker = launch(asked);
        Calendar day = Calendar.getInstance();
        // A negative day count gives a past date, which is how the refusal test is set up.
        day.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) picker.findViewById(R.id.datetime_picker_date)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) picker.findViewById(R.id.datetime_picker_time)).setHour(18);
        ((TimePicker) picker.findViewById(R.id.datetime_picker_time)).setMinute(0);
        tap(picker, "Save");
        // Robolectric does not return a finished activity's result to its caller by itself, so the
        // picker's result intent is delivered to the schedule screen by hand.
        shadowOf(schedule).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ((Spinner) schedule.findViewById(R.id.valet_schedule_vehicle_recurrence)).setSelection(1);
        tap(schedule, "Schedule");
        idle(1500);
        return message();
    }

    @Test
    public void vehicleLaterFillsTheServersMessage() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("Your White Civic will be ready on " + new SimpleDateFormat("MMM dd yyyy", Locale.US).format(day.getTime())
                + " at 06:00 PM, Every week.", later(1));
        // Due uses the yyyyMMddHHmm format, so characters 8 to 10 are the hour, 18 for 6:00 PM.
        assertEquals("2 18:00", requests().get(1).get("Recurrence") + " " + requests().get(1).get("Due").substring(8, 10) + ":00");
    }

    @Test
    public void vehicleLaterInThePastIsRefused() throws Exception {
        assertEquals("Please choose a time in the future.", later(-1));
        // A refused time adds no row, leaving only the existing request.
        assertEquals(1, requests().size());
    }

    @Test
    public void requestsShowTheirStatusAsItMovesOnAndCancel() throws Exception {
        Activity services = services();
        leave(now(services, NOW, FOCUS));
        // Moving the Focus request's due time three minutes into the past makes it show as on the
        // way.
        requests().get(1).put("Due", LocalDateTime.now().minusMinutes(3).format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")));
        tap(services, "My valet requests");
        Activity list = open(services);
        // The list shows the existing Civic request before the new Focus one.
        assertTrue(texts(list), texts(list).contains(CIVIC + " | " + FOCUS));
        tap(list, FOCUS);
        Activity camera = open(list);
        assertEquals("A valet is on the way.", status(camera));
        // Once a valet is on the way the cancel button is made invisible, although it still keeps
        // its space.
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.valet_camera_details_cancel).getVisibility());
        leave(camera);
        tap(list, CIVIC);
        camera = open(list);
        assertEquals("Scheduled for Jan 5, 2030 6:00 PM.", status(camera));
        // A scheduled request shows the image stub, which the vehicle-now screen hides.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.image_stub).getVisibility());
        tap(camera, "Cancel request");
        idle(1000);
        // The list is opened again from the services screen so that it shows the state after the
        // cancel.
        tap(services, "My valet requests");
        String shown = texts(open(services));
        assertTrue(shown, shown.contains(FOCUS) && !shown.contains(CIVIC));
        assertEquals(1, requests().size());
    }
}
