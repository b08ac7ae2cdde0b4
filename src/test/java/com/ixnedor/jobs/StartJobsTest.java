/*
 * Tests the lobby's general flows: the trays, choosing another property, database updates,
 * settings, language, help, advertisements, the welcome page and a second start from stored data.
 * started() checks the class of each started activity before the test launches it. follow() keeps
 * launching the screens the app starts by itself until a lobby appears. Several tests change the
 * test server's store or its routes first, some inside synchronized(server.store), so that the app
 * gets the changed data on its next request.
 */
package com.ixnedor.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.dyncontent.DynamicButton;
import com.galbenix.tray.GroupActivity;
import com.galbenix.tray.Leftmenu;
import com.galbenix.tray.Rightmenu;
import com.galbenix.ui.AdvertisementActivity;
import com.galbenix.ui.GeneralActivity;
import com.galbenix.ui.HelpActivity;
import com.galbenix.ui.LanguageSettingsActivity;
import com.galbenix.ui.LoadPropertyDetailsActivity;
import com.galbenix.ui.LobbyPageActivity;
import com.galbenix.ui.PreCacheActivity;
import com.galbenix.ui.SettingsActivity;
import com.galbenix.ui.UpdateActivity;
import com.galbenix.ui.camera.CamerasActivity;
import com.ixnedor.AppTest;
import com.ixnedor.ui.directory.DirectoryListActivity;
import com.ixnedor.ui.profile.ProfileSettingsActivity;
import com.ixnedor.urbanairship.SplashActivity;

import server.Server;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lobby's general jobs: trays, property choice, updates, settings, language, help, ads, welcome page, second start. */
public class StartJobsTest extends AppTest {

    /**
     * Property id of the default mall; the update test raises its Version row.
     */
    private static final String MALL = "6c1f0e52-7a1d-4c2e-9b1e-3d5a00000001";

    @Test
    public void leftTrayChildOpensItsScreenThroughGroupActivity() throws Exception {
        Activity lobby = toLobby();
        tapTrayIcon(lobby);
        // The left tray gets the lobby's title as its page title extra.
        Intent trayIntent = started(lobby, Leftmenu.class);
        assertEquals(((TextView) lobby.findViewById(R.id.tvMainTitle)).getText().toString(), trayIntent.getStringExtra(GeneralActivity.PAGE_TITLE));
        Activity tray = launch(trayIntent);
        ExpandableListView list = tray.findViewById(R.id.leftlist);
        // Group 0 is expanded so that its child rows exist.
        list.expandGroup(0);
        idle(200);
        // getChildAt takes the flat position directly, which holds while the list is at its top.
        assertRowShown(list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0))), R.id.list_img);
        View child = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)));
        assertRowShown(child, R.id.img_child);
        // The child row starts GroupActivity with its DynamicButton. That activity starts the
        // directory itself and finishes.
        child.performClick();
        Activity group = launch(started(tray, GroupActivity.class));
        assertEquals("Directory", ((DynamicButton) group.getIntent().getParcelableExtra("item")).getDisplayText());
        started(group, DirectoryListActivity.class);
        assertTrue(group.isFinishing());
    }

    @Test
    public void rightTrayButtonOpensItsScreenAndLastRowOpensLanguageSettings() throws Exception {
        Activity lobby = toLobby();
        shadowOf(lobby).clickMenuItem(R.id.right_menu);
        Activity tray = launch(started(lobby, Rightmenu.class));
        ExpandableListView list = tray.findViewById(R.id.rightlist);
        // The group count is kept so that the last row can be clicked later.
        int groups = list.getExpandableListAdapter().getGroupCount();
        assertRowShown(list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1))), R.id.list_img);
        clickGroup(list, 1);
        // Help is started from the lobby rather than from the tray.
        assertEquals(HelpActivity.class.getName(), nextStarted(lobby, 5000).getComponent().getClassName());
        // The tray is opened again for the second check.
        shadowOf(lobby).clickMenuItem(R.id.right_menu);
        tray = launch(started(lobby, Rightmenu.class));
        list = tray.findViewById(R.id.rightlist);
        clickGroup(list, groups - 1);
        // The last row opens language settings in settings mode.
        assertTrue(started(tray, LanguageSettingsActivity.class).getBooleanExtra("isSettings", false));
    }

    @Test
    public void propertyChosenFromOurCentresIsLoadedAndTheAppRestartsInIt() throws Exception {
        Activity lobby = toLobby();
        tap(lobby, "Our centres");
        Activity centres = launchIfStarted(lobby);
        tap(centres, "Riverside Outlet Annex");
        Intent load = nextStarted(centres, 5000);
        // The chosen centre's id is handed to the loading screen.
        assertEquals("6c1f0e52-7a1d-4c2e-9b1e-3d5a00000002", load.getStringExtra(LoadPropertyDetailsActivity.EXTRA_UUID));
        Activity loading = launch(load);
        // After loading, the app restarts through the splash screen, and follow() carries it on to
        // the new centre's lobby.
        Activity splash = launch(started(loading, SplashActivity.class));
        Activity annex = follow(splash);
        assertTrue(texts(annex), texts(annex).contains("Welcome to the Riverside Outlet Annex"));
    }

    @Test
    public void propertyWithoutPagesIsReportedAndItsLoadingScreenCloses() throws Exception {
        Activity lobby = toLobby();
        tap(lobby, "Our centres");
        Activity centres = launchIfStarted(lobby);
        // The annex's details come without pages.
        synchronized (server.store) {
            // The annex's pages are removed from the store, and the details route is rebuilt from
            // the changed tables, so the reply has no pages for it.
            server.store.table("property", "DynPages").rows.removeIf(p -> "6c1f0e52-7a1d-4c2e-9b1e-3d5a00000002".equals(p.get("_property")));
        }
        server.route("GetDetailsForProperty.aspx", r -> Server.Reply.of("application/x-sqlite3", server.store.sqlite(server.store.tables("property"),
                Map.of("property", r.header("Smpk-PropertyUUID"), "auth", "0"), server.base())));
        tap(centres, "Riverside Outlet Annex");
        Activity loading = launch(nextStarted(centres, 5000));
        // Polls for up to 200 rounds of idle(50) until the error text appears in the latest
        // dialog.
        for (int i = 0; i < 200 && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Empty response from server.") == null; i++) {
            idle(50);
        }
        tapDialog("Close");
        // Closing the error dialog finishes the loading screen.
        assertTrue(loading.isFinishing());
    }

    @Test
    public void risingDatabaseVersionUpdatesThePropertyThroughUpdateActivity() throws Exception {
        Activity lobby = toLobby();
        synchronized (server.store) {
            // The welcome text and the property's Version change together. The higher version
            // sends the lobby to update, and the new text proves the data was reloaded.
            server.store.first("property", "DynParagraph", Map.of(), "UUID", "t-welcome").put("DisplayText", "Now 160 stores.");
            server.store.first("property", "Version", Map.of("property", MALL)).put("Version", "8");
        }
        // Pausing and resuming makes the lobby check the version again, as returning to it would.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(lobby);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(lobby);
        Intent update = started(lobby, UpdateActivity.class);
        Activity updating = launch(update);
        // UpdateActivity goes on to PreCacheActivity, which leads back to a lobby.
        Activity precache = launch(started(updating, PreCacheActivity.class));
        Activity again = follow(precache);
        assertTrue(texts(again), texts(again).contains("Now 160 stores."));
    }

    @Test
    public void unchangedDatabaseVersionStartsNoUpdate() throws Exception {
        Activity lobby = toLobby();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(lobby);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(lobby);
        // Without a version change, nothing is started after the resume.
        assertEquals(null, nextStarted(lobby, 4000));
    }

    @Test
    public void settingsSignsOut() throws Exception {
        Activity settings = signedInSettings();
        tap(settings, "Sign out");
        tapDialog("Yes");
        Activity lobby = launch(started(settings, LobbyPageActivity.class));
        idle(1000);
        assertTrue(texts(lobby), texts(lobby).contains("Riverside Outlet Mall | Springfield,NY"));
        // Signing out drops the session and stores an empty username.
        assertFalse(((TC2Application) settings.getApplication()).isAuthenticated());
        assertEquals("", TC2Application.getStorage().getUsername());
    }

    @Test
    public void settingsExitsThePropertyToItsSignedOutLobby() throws Exception {
        Activity settings = signedInSettings();
        tap(settings, "Exit property");
        tapDialog("Yes");
        Activity lobby = launch(started(settings, LobbyPageActivity.class));
        assertFalse(((TC2Application) settings.getApplication()).isAuthenticated());
        // Exiting the property drops the session but keeps the stored username, and the lobby
        // offers Sign in again.
        assertEquals("ann", TC2Application.getStorage().getUsername());
        assertTrue(texts(lobby), texts(lobby).contains("Sign in"));
    }

    /** Signs in as a user would and opens Settings from the account page. */
    private static Activity signedInSettings() throws Exception {
        Activity lobby = toLobby();
        tap(lobby, "Sign in");
        Activity login = launchIfStarted(lobby);
        ((TextView) login.findViewById(R.id.login_content_user_edit)).setText("ann");
        ((TextView) login.findViewById(R.id.login_content_password_edit)).setText("river123");
        // Commits the login, which starts a signed-in lobby.
        login.findViewById(R.id.login_content_commit).performClick();
        Activity signedIn = launch(started(login, LobbyPageActivity.class));
        tap(signedIn, "My account");
        Activity account = launchIfStarted(signedIn);
        tap(account, "Settings");
        Activity settings = launch(started(account, SettingsActivity.class));
        // Sign-out is enabled, which shows that Settings sees the session.
        assertTrue(settings.findViewById(R.id.settings_sign_out).isEnabled());
        return settings;
    }

    @Test
    public void languageChangeRestartsTheAppInTheNewLanguage() throws Exception {
        Activity lobby = toLobby();
        // The settings mode of the screen is asked for with isSettings true.
        Intent i = new Intent(lobby, LanguageSettingsActivity.class).putExtra("isSettings", true);
        Activity settings = launch(i);
        tap(settings, "English");
        // Item 4 of the language list is chosen; the assertions below show that it is Spanish.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 4, 4);
        tap(settings, "Continue");
        Intent restart = started(settings, SplashActivity.class);
        int cleared = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
        // Both flags must be set on the restart intent.
        assertEquals("the old screens stay under the restarted app", cleared, restart.getFlags() & cleared);
        Activity splash = launch(restart);
        Activity spanish = follow(splash);
        assertTrue(texts(spanish), texts(spanish).contains("Bienvenido a Riverside Outlet Mall"));
        assertEquals("es", TC2Application.getStorage().getLanguage());
    }

    @Test
    public void helpShowsTheServersHelpPages() throws Exception {
        Activity lobby = toLobby();
        tap(lobby, "Help");
        Activity help = launch(started(lobby, HelpActivity.class));
        idle(2000);
        header(help, "The lobby");
        // Each help page shows its own text under the same header.
        assertTrue(texts(help), texts(help).startsWith("Back | The lobby | Home | Tap a button to open a service."));
        tap(help, "Next");
        assertTrue(texts(help), texts(help).startsWith("Back | The lobby | Home | Swipe from the left edge for the shopping menu"));
        assertTrue(texts(help), texts(help).contains("| 2 |"));
        // The pager's next button has to be on screen before it is clicked.
        onScreen(help.findViewById(R.id.pager_next_page)).performClick();
        // The third page offers Previous and shows its number.
        assertTrue(texts(help), texts(help).startsWith("Back | The lobby | Home | Tap Help on any page to read this again. | Previous | 3 |"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bannerOpensTheFullAdvertisement() throws Exception {
        Activity lobby = toLobby();
        tap(lobby, "More services");
        Activity more = launchIfStarted(lobby);
        onScreen(until(more, "Social groups", 2000));
        whole(onScreen((TextView) more.findViewById(R.id.default_footer_right_button)));
        tap(more, "Web cams");
        Activity cams = launch(started(more, CamerasActivity.class));
        idle(2000);
        View banner = cams.findViewById(R.id.general_advertisement_image);
        // The advertisement container is shown before the banner is tapped.
        assertEquals(View.VISIBLE, cams.findViewById(R.id.general_advertisement).getVisibility());
        banner.performClick();
        Activity ad = launch(started(cams, AdvertisementActivity.class));
        idle(2000);
        // Tapping the full advertisement opens its link in a VIEW intent to a page on the test
        // server.
        ad.findViewById(R.id.advertisement_image).performClick();
        Intent view = nextStarted(ad, 3000);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.base() + "pages/spring-sale.html", view.getDataString());
    }

    @Test
    public void welcomePageIsShownWithTheInitialProfileSettings() throws Exception {
        // The welcome page is a copy of an existing page row with a new id and title, so its other
        // columns stay valid.
        Map<String, String> page = new LinkedHashMap<>(server.store.first("property", "DynPages", Map.of(), "UUID", "p1-more"));
        page.put("UUID", "p1-welcome");
        page.put("Page_Title", "Welcome");
        server.store.add("property", "DynPages", page);
        // The content row is copied too and pointed at the new page.
        Map<String, String> text = new LinkedHashMap<>(server.store.first("property", "DynContent", Map.of(), "UUID", "t-welcome"));
        text.put("UUID", "t-hello");
        text.put("PageUUID", "p1-welcome");
        server.store.add("property", "DynContent", text);
        // The paragraph row has the same id as the copied content row.
        server.store.add("property", "DynParagraph", Map.of("UUID", "t-hello", "DisplayText", "Hello and welcome!", "Padding", "[4,8,4,8]", "TextAlignment", "1"));
        Activity lobby = toLobby();
        assertTrue(texts(lobby), texts(lobby).contains("Hello and welcome!"));
        // When the welcome page is up, ProfileSettingsActivity is the current activity and the
        // stored flag is set.
        assertTrue(TC2Application.getCurrentShowingActivity() instanceof ProfileSettingsActivity);
        assertTrue(TC2Application.getStorage().isWelcomePageDisplayed());
    }

    @Test
    public void secondStartGoesStraightToTheLobbyFromStoredData() throws Exception {
        Activity first = toLobby();
        // The first start must finish loading the lobby before it is closed, so that its data is
        // stored.
        onScreen(until(first, "Sales & offers", 1000));
        first.finish();
        // A new splash is built and run through its lifecycle; it must start the lobby directly.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity lobby = launch(started(splash, LobbyPageActivity.class));
        idle(1000);
        assertTrue(texts(lobby).contains("Welcome to Riverside Outlet Mall"));
    }

    /** The next activity started from the given one, which must be of the given class. */
    private static Intent started(Activity from, Class<?> cls) throws Exception {
        Intent next = nextStarted(from, 10000);
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The activity a tap started, or the same one when the tap slid a page into it. */
    private static Activity launchIfStarted(Activity from) throws Exception {
        Intent next = nextStarted(from, 3000);
        return next == null ? from : launch(next);
    }

    /** Follows the screens the app starts by itself until the lobby; returns the lobby. */
    private static Activity follow(Activity a) throws Exception {
        // Stops at a lobby, or when nothing more is started.
        for (Intent next; !(a instanceof LobbyPageActivity) && (next = nextStarted(a, 10000)) != null; ) {
            a = launch(next);
        }
        // Fails when the chain ended on a screen that is not a lobby.
        assertTrue(a.getClass().getName(), a instanceof LobbyPageActivity);
        idle(1000);
        return a;
    }

    /** A tray row shows its image (the art that carries its word) whole inside the screen. */
    private static void assertRowShown(View row, int image) throws Exception {
        View art = row.findViewById(image);
        // The art arrives later; this polls for up to 100 rounds of idle(50) until the background
        // is a bitmap.
        for (int i = 0; i < 100 && !(art.getBackground() instanceof BitmapDrawable); i++) {
            idle(50);
        }
        assertTrue("no art on the row", art.getBackground() instanceof BitmapDrawable);
        onScreen(art);
    }

    private static void clickGroup(ExpandableListView list, int group) throws Exception {
        idle(200);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // getChildAt counts from the first visible row, so the flat position is shifted by it.
        // performItemClick then runs the list's listener as a tap on that row would.
        View v = list.getChildAt(flat - list.getFirstVisiblePosition());
        list.performItemClick(v, flat, list.getItemIdAtPosition(flat));
    }

    private static void tapDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = find(d.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in the dialog", v);
        // The text often sits inside a layout that holds the click listener, so the search climbs
        // the parents until one has a listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        // contentEquals compares against a CharSequence, so styled text matches by its characters.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // Searches depth first and returns the first match, or null when no view matches.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }
}
