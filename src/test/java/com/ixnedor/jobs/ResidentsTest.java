/*
 * Runs Robolectric UI tests of the residents' services reached from the lobby's More services
 * page. Each test drives the app with taps and checks the texts shown, the dialogs, the started
 * intents and the rows in the test server's store. Most tests go through service(), which signs in
 * with more(true), taps a button on that page and opens the activity it starts. open() fails when
 * nothing is started, so each step needs the previous screen to have started the next. PDF tests
 * confirm the open question and read the file the viewer intent points to. page() finds the
 * address a WebView loaded.
 */
package com.ixnedor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.AppTest;
import com.ixnedor.ui.tools.MyCustomDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Map;

/** Residents' and visitors' features from More services: groups, calendars, news, web cams, deliveries, orders, favourites, weather, links. */
public class ResidentsTest extends AppTest {

    /**
     * Member id that the join test expects in the User column of the new Members row.
     */
    private static final String ANN = "0b5e8a3c-1111-4a6e-9c21-000000000001";

    /**
     * Launches whatever from starts next, then idles 1000 so the new screen's first content can
     * load. The assertion message lists the texts of from, so a tap that started nothing shows
     * what was on screen.
     */
    private static Activity open(Activity from) throws Exception {
        Intent next = nextStarted(from, 10000);
        assertTrue("nothing started from " + from.getClass().getSimpleName() + ": " + texts(from), next != null);
        Activity a = launch(next);
        idle(1000);
        return a;
    }

    /**
     * Reads the latest dialog's message view. Callers idle first so that a dialog raised by a
     * server reply exists. A dialog without custom_dialog_message fails here with an exception.
     */
    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message)).getText().toString();
    }

    /** The lobby's More services page, Ann signed in or not. */
    private static Activity more(boolean signIn) throws Exception {
        Activity home = toLobby();
        // Signing in goes through the login screen, and the login starts a new lobby. home is
        // replaced by that lobby so the More services tap happens on the signed-in one.
        if (signIn) {
            tap(home, "Sign in");
            Activity login = open(home);
            ((EditText) login.findViewById(R.id.login_content_user_edit)).setText("ann");
            ((EditText) login.findViewById(R.id.login_content_password_edit)).setText("river123");
            tap(login, "Sign in");
            home = open(login);
        }
        tap(home, "More services");
        return open(home);
    }

    /**
     * Always signs in; tests that need a signed-out visitor call more(false) and tap the button
     * themselves.
     */
    private static Activity service(String button) throws Exception {
        Activity more = more(true);
        tap(more, button);
        return open(more);
    }

    /** Taps the touchable view showing the text (a check box or radio button has no click listener). */
    private static void press(View in, String text) {
        for (View v : in.getTouchables()) {
            // Every matching touchable is clicked, not just the first.
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                v.performClick();
            }
        }
    }

    /** Confirms the "Document Open" question; the PDF the app hands to a viewer. */
    private static byte[] pdf(Activity from) throws Exception {
        // Only after the positive button accepts the question does the app start the viewer
        // intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent view = nextStarted(from, 5000);
        // Action and type are compared as one string, so a mismatch shows both.
        assertEquals(Intent.ACTION_VIEW + " application/pdf", view.getAction() + " " + view.getType());
        // The intent's data is a file path; the bytes are read from disk, so the app must have
        // written the file before starting the viewer.
        return Files.readAllBytes(Paths.get(view.getData().getPath()));
    }

    @Test
    public void groupsListMembershipAndJoin() throws Exception {
        Activity groups = service("Social groups");
        String shown = texts(groups);
        // The expected text fixes the order: Mall walkers club, then Book club, then the member
        // label.
        assertTrue(shown, shown.contains("Mall walkers club | Book club | I am a member of this group"));
        // After switching to My groups, Mall walkers club must be gone, so that list holds only
        // groups the user belongs to.
        press(groups.getWindow().getDecorView(), "My groups");
        assertFalse(texts(groups).contains("Mall walkers club"));
        // Switching back restores the full list before a group is tapped.
        press(groups.getWindow().getDecorView(), "All groups");
        tap(groups, "Mall walkers club");
        Activity home = open(groups);
        assertTrue(texts(home), texts(home).contains("Brisk morning walks through the mall before the stores open."));
        tap(home, "Join");
        // The join goes to the server; idling lets its reply raise the welcome dialog.
        idle(1000);
        assertEquals("Welcome to Mall walkers club!", message());
        // Looks up the Members row for group 1 and this user, which proves the join was stored on
        // the server.
        assertEquals(ANN, server.store.first("residents", "Members", Map.of(), "SocialGroupID", "1", "User", ANN).get("User"));
    }

    @Test
    public void aSignedOutVisitorIsAskedToSignInToJoin() throws Exception {
        Activity more = more(false);
        tap(more, "Social groups");
        Activity groups = open(more);
        // Without a session, no group carries the member label.
        assertFalse(texts(groups).contains("I am a member of this group"));
        tap(groups, "Book club");
        Activity home = open(groups);
        tap(home, "Join");
        idle(1000);
        // The sign-in prompt arrives in the same dialog view that shows the welcome on a
        // successful join.
        assertEquals("Please sign in.", message());
    }

    @Test
    public void groupPhotosAndDocumentsOpen() throws Exception {
        Activity home = service("Mall walkers club");
        tap(home, "Photos");
        Activity albums = open(home);
        // An album row shows its photo count and view count in one text.
        assertTrue(texts(albums), texts(albums).contains("Spring walks | 2 Photos     42 Views"));
        tap(albums, "Spring walks");
        Activity photos = open(albums);
        tap(photos, "Finish line");
        Activity preview = open(photos);
        // Tapping the last photo opens the preview at position 2 of 2.
        assertTrue(texts(preview), texts(preview).contains("Spring walks (2 of 2)"));
        tap(home, "Documents");
        Activity folders = open(home);
        tap(folders, "Routes");
        Activity docs = open(folders);
        header(docs, "Routes");
        tap(docs, "Stairs workout");
        // ISO-8859-1 maps each byte to one char, so the PDF's plain text can be searched without
        // any decoding errors.
        assertTrue(new String(pdf(docs), "ISO-8859-1").contains("Stairs workout: the east stairs, five times."));
    }

    @Test
    public void groupNewsAndEvents() throws Exception {
        Activity home = service("Mall walkers club");
        tap(home, "News");
        Activity news = open(home);
        assertTrue(texts(news), texts(news).contains("New start time | 2024-04-20"));
        tap(news, "New start time");
        // The news item opens its own activity, whose texts include the body.
        assertTrue(texts(open(news)).contains("Walks start at 7:30"));
        tap(home, "Events");
        Activity events = open(home);
        assertTrue(texts(events), texts(events).contains("Charity walk | 2024-06-01 08:00:00"));
    }

    /** Today's cell of the month view, tapped: the day's events. */
    private static Activity today(Activity calendar) throws Exception {
        tap(calendar, String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
        return open(calendar);
    }

    @Test
    public void communityCalendarShowsTheDaysEventsAndDetails() throws Exception {
        Activity calendar = service("Community calendar");
        // The month view fills after opening; the extra idle lets it show before a day is tapped.
        idle(1000);
        Activity day = today(calendar);
        assertTrue(texts(day), texts(day).contains("Blood drive | Kids' craft hour"));
        tap(day, "Kids' craft hour");
        assertTrue(texts(open(day)).contains("Paper lanterns in the kids corner."));
    }

    @Test
    public void calendarsListTheUsersOwnBookings() throws Exception {
        Activity calendar = service("Calendars");
        idle(1000);
        assertTrue(texts(today(calendar)).contains("Farmers market"));
        // Tapping the header text opens a popup with the calendar choices.
        calendar.findViewById(R.id.default_header_text).performClick();
        // The choice is pressed in the popup's own content view, because it is not in the
        // activity's window.
        press(shadowOf(calendar.getApplication()).getLatestPopupWindow().getContentView(), "My bookings");
        String shown = texts(today(calendar));
        // Once the list is filtered to My bookings, today's list keeps the user's own booking and
        // drops someone else's.
        assertTrue(shown, shown.contains("Table for two") && !shown.contains("Lunch with Dana"));
    }

    @Test
    public void newsOpensItsAttachment() throws Exception {
        Activity news = service("News");
        tap(news, "Extended holiday hours");
        Activity preview = open(news);
        assertTrue(texts(preview), texts(preview).contains("Open until 11 pm every day in December."));
        // More... opens the attachment through the same Document Open question that pdf()
        // confirms.
        tap(preview, "More...");
        assertTrue(new String(pdf(preview), "ISO-8859-1").contains("December hours: 9 am to 11 pm every day."));
    }

    @Test
    public void webCamShowsItsPicture() throws Exception {
        Activity cams = service("Web cams");
        tap(cams, "Food court");
        Activity cam = open(cams);
        // The cast to BitmapDrawable needs the picture to be loaded into the view by the time
        // open() returns.
        Bitmap picture = ((BitmapDrawable) ((ImageView) cam.findViewById(R.id.camera_details_image)).getDrawable()).getBitmap();
        // Size and one pixel's colour are compared as one string, so a mismatch shows all of them.
        assertEquals("320x240 ffc55a11", picture.getWidth() + "x" + picture.getHeight() + " " + Integer.toHexString(picture.getPixel(5, 5)));
    }

    @Test
    public void deliveriesAreTheUsersOwn() throws Exception {
        String shown = texts(service("Mail & deliveries"));
        // Two entries of the user must appear, and an entry that belongs to someone else must not.
        assertTrue(shown, shown.contains("From: Northwind Outfitters") && shown.contains("Field of Flowers") && !shown.contains("City hall"));
    }

    @Test
    public void ordersShowDetailsAndHistory() throws Exception {
        Activity orders = service("My orders");
        assertTrue(texts(orders), texts(orders).contains("Movie Tickets"));
        tap(orders, "Flowers");
        Activity details = open(orders);
        assertTrue(texts(details), texts(details).contains("FL-7731"));
        // The tracking view has no text to tap by, so it is clicked through its id.
        details.findViewById(R.id.order_details_tracking).performClick();
        String history = texts(open(details));
        // The history must list the received step before the delivered one.
        assertTrue(history, history.indexOf("Order received") < history.indexOf("Delivered"));
    }

    @Test
    public void favouriteVendorIsAddedListedAndRemoved() throws Exception {
        Activity more = more(true);
        tap(more, "Flowers");
        Activity flowers = open(more);
        tap(flowers, "Add to favorites");
        // Adding goes to the server; idling lets it finish before the Favourites page reads the
        // list.
        idle(1000);
        tap(more, "Favourites");
        Activity favourites = open(more);
        assertTrue(texts(favourites), texts(favourites).contains("Flowers"));
        // Edit mode makes a tap on a row ask about removing it instead of opening the vendor.
        press(favourites.getWindow().getDecorView(), "Edit");
        tap(favourites, "Flowers");
        // Button 1 of the custom dialog confirms the removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_button1).performClick();
        idle(1500);
        assertEquals("Flowers removed from Favorites.", message());
        // The store's Favorites table must be empty afterwards, so the removal reached the server.
        assertTrue(server.store.rows("vendors", "Favorites", Map.of()).isEmpty());
    }

    @Test
    public void weatherShowsTodayAndTheNextDays() throws Exception {
        Activity weather = service("Weather");
        idle(1000);
        String shown = texts(weather);
        // Temperatures carry the degree sign, and the texts must end with the footer label, so
        // nothing follows the forecast rows.
        assertTrue(shown, shown.contains("12\u00b0F |  /  | 21\u00b0F | Sunny") && shown.endsWith("| Mall Guide |"));
        header(weather, null);
    }

    /** The address the web view in v loads. */
    private static String page(View v) {
        if (v instanceof WebView) {
            return shadowOf((WebView) v).getLastLoadedUrl();
        }
        // Searches depth first. A WebView that has loaded nothing gives null, and the search then
        // goes on to the later children.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String url = page(((ViewGroup) v).getChildAt(i));
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    @Test
    public void webPagesOpenTheButtonsAddress() throws Exception {
        Activity more = more(false);
        for (String button : new String[] {"Opening hours", "Register", "Gift cards", "Store hours"}) {
            tap(more, button);
            String url = page(open(more).getWindow().getDecorView());
            // Every button is tapped on the same More services page and must load a page under the
            // test server's pages path.
            assertTrue(button + " " + url, url.startsWith(server.base() + "pages/"));
        }
    }

    @Test
    public void pdfLinkOpensTheVisitorGuide() throws Exception {
        Activity more = more(false);
        tap(more, "Visitor guide (PDF)");
        // The app wraps the view intent in EXTRA_INTENT, as a chooser does, so the real intent is
        // taken out of it.
        Intent view = nextStarted(more, 5000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertTrue(new String(Files.readAllBytes(Paths.get(view.getData().getPath())), "ISO-8859-1").contains("Visitor guide: 150 stores"));
    }

    @Test
    public void videoPlaysTheButtonsAddress() throws Exception {
        Activity more = more(false);
        tap(more, "Mall video");
        Activity video = open(more);
        assertEquals(server.base() + "media/tour.mp4", shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString());
    }

    @Test
    public void mailSmsAndCallGoToTheirApps() throws Exception {
        Activity more = more(false);
        tap(more, "E-mail the mall");
        Intent mail = nextStarted(more, 3000);
        // Only the first recipient and the subject are compared.
        assertEquals("info@riverside.example Hello", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
        tap(more, "Text us");
        // The text message intent is wrapped the same way as the PDF intent.
        Intent sms = nextStarted(more, 3000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("sms:7165550101", sms.getData().toString());
        // The call button is on the lobby, so a new lobby is opened.
        Activity lobby = toLobby();
        tap(lobby, "Call the mall");
        ((MyCustomDialog) ShadowDialog.getLatestDialog()).getBtnPositive().performClick();
        // Confirming the app's own dialog starts the dial intent.
        assertEquals("tel:7165550100", nextStarted(lobby, 3000).getData().toString());
    }
}
