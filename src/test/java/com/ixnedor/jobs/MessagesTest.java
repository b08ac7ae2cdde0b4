/*
 * Drives the mall app's message screens, profile, e-mail sign-up and deep links end to end under
 * Robolectric, and checks both what the screens show and what reaches the server's tables in
 * server.store. Each test starts at the lobby with toLobby and walks through screens with open,
 * which taps a visible text, launches the activity that tap started and lets the main looper run.
 * Views are found by their text through tap, click and tapDialog, so a renamed label breaks a test
 * as surely as a moved view. Server effects are read back with message and waitFor, and app
 * effects through the PROFILE_DATA preferences, the push tags and the shadow application's
 * receivers.
 */
package com.ixnedor.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratelin.model.content.Notification;
import com.fashionoutletsofniagarafalls.R;
import com.galbenix.model.messages.MessageBox;
import com.galbenix.ui.LobbyPageActivity;
import com.galbenix.ui.ModalWebViewActivity;
import com.galbenix.ui.messages.MessageDetailsActivity;
import com.galbenix.webservice.WebServiceStub;
import com.google.gson.Gson;
import com.ixnedor.AppTest;
import com.ixnedor.model.RegisteredNotification;
import com.ixnedor.receivers.BeaconsReceiver;
import com.ixnedor.ui.activities.ParseDeeplinkActivity;
import com.ixnedor.ui.directory.DirectoryListActivity;
import com.ixnedor.ui.events.EventsScreen;
import com.ixnedor.ui.profile.MyProfileActivity;
import com.ixnedor.ui.profile.ProfileSettingsActivity;
import com.ixnedor.ui.sales.SalesListActivity;
import com.urbanairship.push.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages (type 17) and the mall's profile: the boxes of the stand-in, read and deleted; the
 * profile's messages, favourites, interests and e-mail sign-up; deep links.
 */
public class MessagesTest extends AppTest {

    /**
     * Set in installed before every test and used for broadcasts, preferences and the shadow
     * application's popups and receivers.
     */
    private Context app;

    /**
     * The package as the host installs it (this build carries no signing certificate), started in
     * a new process: no web service kept from an earlier test's application.
     */
    @Before
    public void installed() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The field is private and static, so it is opened by reflection and set with a null
        // target. The next use then builds a new client for this test's server.
        Field instance = WebServiceStub.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // An empty array rather than null, so the package info lists zero signatures.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[0];
    }

    /**
     * Opens Holiday hours and checks that the viewer gets the right URL and the server marks
     * message 11 read. It then deletes Parking lot B closed in edit mode after a Yes in the
     * confirmation dialog, and checks that message 13 leaves both the server table and the list.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void messagesAreListedReadInTheViewerAndDeleted() throws Exception {
        Activity messages = open(toLobby(), "More services", "Messages");
        // The rows run in screen order: back button, box name, edit button, then each message's
        // title and date.
        assertTrue(texts(messages), texts(messages).startsWith("Back | Alerts | Edit | Holiday hours | 12/1/24 | Parking lot B closed"));
        TextView box = messages.findViewById(R.id.default_header_text);
        // The box name's text width must fit inside the header view's width minus its left and
        // right padding, or the name would be clipped.
        assertTrue("the box name does not fit its menu button", box.getWidth() - box.getTotalPaddingLeft() - box.getTotalPaddingRight()
                >= box.getPaint().measureText(box.getText().toString()));
        onScreen(box);
        onScreen(messages.findViewById(R.id.default_header_right_button));

        tap(messages, "Holiday hours");
        // Waits up to 5 s for the activity the tap started; the message itself is shown in a web
        // view screen, not inline.
        Intent viewer = nextStarted(messages, 5000);
        assertEquals(ModalWebViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The message's text goes into the masscommuuid query parameter, URL-encoded with spaces
        // as plus signs, followed by lang=en.
        assertEquals(server.base() + "Messages/MessageViewer.aspx?masscommuuid=The+mall+is+open+until+11+pm+every+day+in+December.&lang=en",
                viewer.getStringExtra("url"));
        // Opening a message is reported back: the server row for message 11 now has Status read.
        assertEquals("read", message("11").get("Status"));

        tap(messages, "Edit");
        tap(messages, "Parking lot B closed");
        // The pause before tapDialog lets the confirmation dialog appear, since the tap in edit
        // mode asks before deleting.
        idle(500);
        tapDialog("Yes");
        idle(1000);
        // The row is gone from the server's Messages table, not just hidden, so message returns
        // null.
        assertNull(message("13"));
        assertFalse(texts(messages), texts(messages).contains("Parking lot B closed"));
    }

    @Test
    public void anInboxMessageOpensInItsOwnScreen() throws Exception {
        Activity messages = open(toLobby(), "More services", "Messages");
        tap(messages, "Alerts");
        // Alerts opens a popup window that lists the boxes; click searches its content view for
        // Inbox because that view is not part of the activity's layout.
        click(shadowOf((android.app.Application) app).getLatestPopupWindow().getContentView(), "Inbox");
        idle(200);
        tap(messages, "Welcome to the app");
        // Unlike the alerts box, an inbox message is started as a MessageDetailsActivity and
        // launched here to read its text.
        Activity details = launch(nextStarted(messages, 5000));
        assertEquals(MessageDetailsActivity.class, details.getClass());
        assertTrue(texts(details), texts(details).contains("Show this message at the customer service desk for a free coffee."));
    }

    @Test
    public void profileKeepsFavouriteStoresInterestsAndTheSignUp() throws Exception {
        Activity lobby = toLobby();
        Activity settings = open(lobby, "Profile", "Favourite stores");
        idle(2000);
        tap(settings, "Birch Denim");
        tap(settings, "Cedar Grill");
        // The first skip moves from the store list to the favourites grid and the second to the
        // interest tiles, where the tile ids below are found.
        for (int page = 0; page < 2; page++) {
            settings.findViewById(R.id.ivSkip).performClick();
        }
        // Each interest tile must carry an image, since the tile's word is drawn in its drawable.
        for (int tile : new int[] {R.id.ivProfSales, R.id.ivProfDining, R.id.ivProfFamily, R.id.ivProfFashion, R.id.ivProfHealth, R.id.ivProfSweetStakes}) {
            assertNotNull("the tile shows no word", ((ImageView) settings.findViewById(tile)).getDrawable());
        }
        settings.findViewById(R.id.ivProfDining).performClick();
        settings.findViewById(R.id.ivProfFashion).performClick();
        // A third skip leaves the interests for the sign-up page that signUp fills.
        settings.findViewById(R.id.ivSkip).performClick();
        signUp(settings, "Ann", "Baker", "ann.baker@mail.example");

        Map<String, String> user = waitFor("EndUsers");
        assertEquals("Ann Baker ann.baker@mail.example", user.get("FirstName") + " " + user.get("LastName") + " " + user.get("Email"));
        waitFor("Preferences");
        idle(500);
        // The server's EndUserUUID is saved locally under PROFILE_USER_UUID, so later sign-ups can
        // update the same user.
        assertEquals(user.get("EndUserUUID"), prefs().getString("PROFILE_USER_UUID", null));
        // The device's preference rows number four, as many as the two stores and two tiles picked
        // above.
        assertEquals(4, server.store.rows("service", "Preferences", Map.of(), "Device", user.get("Device")).size());
        // Only the chosen interests, Dining and Fashion, become push tags; the other four tiles
        // add none.
        assertEquals(Set.of("DINING", "FASHION & TRENDS"), PushManager.shared().getTags());

        Activity profile = open(lobby, "Profile");
        idle(1000);
        // The favourites count shows 2, matching Birch Denim and Cedar Grill.
        assertEquals("2", ((TextView) profile.findViewById(R.id.tvFavCount)).getText().toString());
        assertTrue(texts(profile), texts(profile).contains("| Ann Baker | ann.baker@mail.example |"));
    }

    /** A favourite dragged from its grid and let go where no view takes it shows there again. */
    @Test
    public void aFavouriteDroppedNowhereShowsAgain() throws Exception {
        Activity settings = open(toLobby(), "Profile", "Favourite stores");
        idle(2000);
        tap(settings, "Birch Denim");
        tap(settings, "Cedar Grill");
        settings.findViewById(R.id.ivSkip).performClick();
        idle(500);
        GridView favourites = ReflectionHelpers.getField(settings, "gvFavStores");
        View cell = favourites.getChildAt(1);
        favourites.getOnItemLongClickListener().onItemLongClick(favourites, cell, 1, favourites.getItemIdAtPosition(1));
        assertEquals("the drag did not start", View.INVISIBLE, cell.getVisibility());

        ViewRootImpl window = settings.getWindow().getDecorView().getViewRootImpl();
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(cell)
                .setClipDescription(new ClipDescription("", new String[] {ClipDescription.MIMETYPE_TEXT_PLAIN})).build());
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setLocalState(cell).setResult(false).build());
        idle(200);
        assertEquals(View.VISIBLE, cell.getVisibility());
    }

    /** My profile's messages: the server's boxes, reloaded on the update the beacon receiver sends. */
    @Test
    public void profileListsMessagesReloadsThemOnUpdateOpensAndDeletesOne() throws Exception {
        Activity lobby = toLobby();
        Activity profile = open(lobby, "Inbox");
        assertEquals("[Alerts, Inbox]", rows(profile));

        // Copies message 31 into a new box: BoxID 2, named Offers, message 22, so a third box
        // exists only on the server until the broadcast.
        Map<String, String> offer = new LinkedHashMap<>(message("31"));
        offer.putAll(Map.of("BoxID", "2", "BoxName", "Offers", "MessageID", "22"));
        server.store.add("service", "Messages", offer);
        // The update broadcast makes the open profile reload its boxes; without it the list would
        // keep showing two rows.
        app.sendBroadcast(new Intent(MyProfileActivity.MESSAGE_UPDATE_MESSAGES));
        idle(1000);
        assertEquals("[Alerts, Inbox, Offers]", rows(profile));
        // Three boxes give a count of 3.
        assertEquals("3", ((TextView) profile.findViewById(R.id.tvMsgCount)).getText().toString());

        tap(profile, "Alerts");
        idle(100);
        assertEquals("Alerts", ((TextView) profile.findViewById(R.id.tvMsgTitle)).getText().toString());
        // onScreen returns the view it checks, so the go arrow of the opened box is clicked
        // directly; it leads to the sales list.
        onScreen(profile.findViewById(R.id.ivGo)).performClick();
        assertEquals(SalesListActivity.class.getName(), nextStarted(profile, 1000).getComponent().getClassName());
        profile.findViewById(R.id.ivBack).performClick();
        idle(300);
        ((ListView) profile.findViewById(R.id.list_messages)).getChildAt(1).findViewById(R.id.bt_delete).performClick();
        idle(1000);
        assertEquals("[Alerts, Offers]", rows(profile));
    }

    /** Paused and resumed, or recreated, the profile keeps one receiver of the update; destroyed, none. */
    @Test
    public void profileKeepsOneUpdateReceiverOverResumesAndRecreation() throws Exception {
        Activity lobby = toLobby();
        tap(lobby, "Inbox");
        // The profile is built with a controller so its lifecycle can be driven step by step.
        ActivityController<MyProfileActivity> profile = Robolectric.buildActivity(MyProfileActivity.class, nextStarted(lobby, 10000)).setup();
        idle(500);
        Intent update = new Intent(MyProfileActivity.MESSAGE_UPDATE_MESSAGES);
        // Three pause and resume cycles must not stack receivers: a registration on each resume
        // without a matching unregistration on pause would leave four.
        for (int i = 0; i < 3; i++) {
            profile.pause().resume();
        }
        assertEquals(1, shadowOf((android.app.Application) app).getReceiversForIntent(update).size());
        profile.recreate();
        idle(500);
        assertEquals(1, shadowOf((android.app.Application) app).getReceiversForIntent(update).size());
        // After destroy no receiver for the update remains registered.
        profile.pause().stop().destroy();
        assertEquals(0, shadowOf((android.app.Application) app).getReceiversForIntent(update).size());
    }

    /**
     * The beacons' text messages follow the server's boxes: one erased earlier has no row, one two
     * days old is past, so only the newest counts as recent, also once it is deleted.
     */
    @Test
    public void profileCountsEachMessageByItsOwnTime() throws Exception {
        Activity lobby = toLobby();
        List<RegisteredNotification> kept = new ArrayList<>();
        // Notifications sent 1, 2 and 2880 minutes ago, the last being two days. Each id and title
        // is built from its minute count.
        for (int minutes : new int[] {1, 2, 2 * 24 * 60}) {
            Calendar at = Calendar.getInstance();
            at.add(Calendar.MINUTE, -minutes);
            kept.add(new RegisteredNotification(new Gson().fromJson("{id:'n" + minutes + "',deeplink:'fashionoutletsofniagarafalls://TextMessage',"
                    + "frequency:'VISIT',message:{title:'Sent " + minutes + " min ago',text:'Hello'}}", Notification.class), at));
        }
        // The newest one, 1 minute, is marked erased by the user, so the list must leave it out.
        kept.get(0).erasedByUser = true;
        BeaconsReceiver.updateNotifications(app, kept);

        Activity profile = open(lobby, "Inbox");
        // Four rows but a count of 3: the two server boxes plus the 2-minute message. The two-day
        // message is listed but not counted.
        assertEquals("[Alerts, Inbox, Sent 2 min ago, Sent 2880 min ago]", rows(profile));
        assertEquals("3", ((TextView) profile.findViewById(R.id.tvMsgCount)).getText().toString());

        ListView list = profile.findViewById(R.id.list_messages);
        list.setSelection(2);
        idle(300);
        // getChildAt indexes only the visible children, so the first visible position is
        // subtracted. If row 1 is at the top, row 2 is child 1.
        list.getChildAt(2 - list.getFirstVisiblePosition()).findViewById(R.id.bt_delete).performClick();
        idle(1000);
        assertEquals("[Alerts, Inbox, Sent 2880 min ago]", rows(profile));
        // With the recent message deleted, only the two boxes count, so the count drops from 3 to
        // 2.
        assertEquals("2", ((TextView) profile.findViewById(R.id.tvMsgCount)).getText().toString());
    }

    @Test
    public void aSignUpWithAWrongAddressIsRefusedAndAKnownUserIsUpdated() throws Exception {
        Activity lobby = toLobby();
        // The address has no at sign, so nothing is sent: no saved UUID and no EndUsers row.
        signUp(open(lobby, "Profile", "E-mail sign-up"), "Ann", "Baker", "ann.baker-at-mail.example");
        idle(1500);
        assertNull(prefs().getString("PROFILE_USER_UUID", null));
        assertTrue(server.store.table("service", "EndUsers").rows.isEmpty());

        signUp(open(lobby, "Profile", "E-mail sign-up"), "Ann", "Baker", "ann.baker@mail.example");
        String uuid = waitFor("EndUsers").get("EndUserUUID");
        // A second sign-up on the same device changes the name and e-mail of the existing user
        // rather than adding one, so one row remains and it keeps the first UUID.
        signUp(open(lobby, "Profile", "E-mail sign-up"), "Ann", "Carter", "ann.carter@mail.example");
        idle(1500);
        assertEquals(1, server.store.table("service", "EndUsers").rows.size());
        Map<String, String> user = waitFor("EndUsers");
        assertEquals(uuid + " Carter ann.carter@mail.example", user.get("EndUserUUID") + " " + user.get("LastName") + " " + user.get("Email"));
    }

    /** The sign-up page turned while filled in sends nothing; Finish then signs up once. */
    @Test
    public void aTurnedSignUpPageWaitsForFinish() throws Exception {
        Activity profile = open(toLobby(), "Profile");
        tap(profile, "E-mail sign-up");
        ActivityController<ProfileSettingsActivity> settings = Robolectric.buildActivity(ProfileSettingsActivity.class, nextStarted(profile, 10000)).setup();
        idle(500);
        ((CheckBox) settings.get().findViewById(R.id.cbAge)).setChecked(true);
        ((EditText) settings.get().findViewById(R.id.etEmail)).setText("ann.baker@mail.example");
        // Recreating the page with filled fields must not submit them; after 1.5 s the EndUsers
        // table is still empty.
        settings.recreate();
        idle(1500);
        assertTrue(server.store.table("service", "EndUsers").rows.isEmpty());

        // settings.get() now returns the recreated activity, whose Finish sends the sign-up once.
        signUp(settings.get(), "Ann", "Baker", "ann.baker@mail.example");
        assertEquals("ann.baker@mail.example", waitFor("EndUsers").get("Email"));
    }

    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("fashionoutletsofniagarafalls://EventsList"));
        // The app's scheme resolves to ParseDeeplinkActivity, which each link below is fed
        // through.
        assertEquals(ParseDeeplinkActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // Ordered map from link to the expected class name, or to the expected action when the
        // started intent has no component, as for the chooser and the web view.
        Map<String, String> links = new LinkedHashMap<>();
        links.put("fashionoutletsofniagarafalls://DirectoryList", DirectoryListActivity.class.getName());
        links.put("fashionoutletsofniagarafalls://EventsList", EventsScreen.class.getName());
        links.put("fashionoutletsofniagarafalls://SalesList", SalesListActivity.class.getName());
        links.put("fashionoutletsofniagarafalls://Messages", MyProfileActivity.class.getName());
        links.put("fashionoutletsofniagarafalls://TextMessage?phonenumber=9055550123", Intent.ACTION_CHOOSER);
        links.put("http://127.0.0.1:8089/pages/hours.html", Intent.ACTION_VIEW);
        links.put("fashionoutletsofniagarafalls://Unknown", LobbyPageActivity.class.getName());
        for (Map.Entry<String, String> link : links.entrySet()) {
            // A fresh activity per link; it must finish itself after starting one screen.
            Activity parse = Robolectric.buildActivity(ParseDeeplinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link.getKey()))).setup().get();
            Intent next = nextStarted(parse, 1000);
            assertTrue(parse.isFinishing());
            assertEquals(link.getKey(), link.getValue(), next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
            // A Messages link opens the profile with the extra that takes it straight to the
            // messages.
            if (link.getValue().equals(MyProfileActivity.class.getName())) {
                assertTrue(next.getBooleanExtra(MyProfileActivity.EXTRAS_GO_TO_MESSAGES, false));
            }
        }
    }

    /** The screen reached from an activity through the taps given, each starting the next. */
    private Activity open(Activity from, String... taps) throws Exception {
        // Each text is tapped on the screen reached so far. Its started intent is awaited up to 10
        // s and launched, and becomes the screen for the next tap.
        for (String text : taps) {
            tap(from, text);
            from = launch(nextStarted(from, 10000));
            idle(500);
        }
        return from;
    }

    /** The sign-up page: the age box ticked, the fields filled, Finish. */
    private static void signUp(Activity settings, String first, String last, String email) {
        ((CheckBox) settings.findViewById(R.id.cbAge)).setChecked(true);
        ((EditText) settings.findViewById(R.id.etFirstName)).setText(first);
        ((EditText) settings.findViewById(R.id.etLastName)).setText(last);
        ((EditText) settings.findViewById(R.id.etEmail)).setText(email);
        // Finish submits whatever the fields hold; with a bad address nothing reaches the server.
        settings.findViewById(R.id.ivFinish).performClick();
    }

    /** The rows of the profile's message list. */
    private static String rows(Activity profile) {
        // Reads the adapter rather than the child views, so rows scrolled out of view are listed
        // too.
        Adapter list = ((ListView) profile.findViewById(R.id.list_messages)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((MessageBox) list.getItem(i)).getName());
        }
        return names.toString();
    }

    /**
     * The app's profile preferences file, opened in private mode (0), where the user UUID is
     * stored.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("PROFILE_DATA", 0);
    }

    /** The first row of a table of the stand-in, once it has one (at most about 5 s). */
    private Map<String, String> waitFor(String table) throws InterruptedException {
        // Polls every 50 ms, at most 100 times, about 5 s. If the table is still empty, get(0)
        // throws and fails the test.
        for (int i = 0; i < 100 && server.store.table("service", table).rows.isEmpty(); i++) {
            idle(50);
        }
        return server.store.table("service", table).rows.get(0);
    }

    private Map<String, String> message(String id) {
        // First row of the Messages table with that MessageID, or null once it is deleted.
        return server.store.first("service", "Messages", Map.of(), "MessageID", id);
    }

    private static void tapDialog(String text) {
        // The most recent dialog, searched through its window's views since its buttons are not in
        // the activity's layout.
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text. A match whose
     * performClick returns false, such as one with no click listener, lets the search go on to
     * later views.
     */
    private static boolean click(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
