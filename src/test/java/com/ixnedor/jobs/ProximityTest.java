/*
 * Drives the app's proximity and analytics features end to end under Robolectric, with the
 * shadowed Bluetooth adapter, location manager and notification manager standing in for the
 * hardware and the test server recording each request in its store. Each test boots the app from
 * its launcher or lobby, feeds the SDK a simulated beacon advertisement, GPS fix or Bluetooth
 * state change, then polls until notifications or stored requests appear and asserts on them. The
 * helpers share the fields set in the @Before method, and they only work after the SDK has
 * registered a scan callback, which ranging waits for. Every wait is a bounded loop of short
 * idles, so a missing result fails on the assertion that follows rather than hanging.
 */
package com.ixnedor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.ListView;

import com.dorvofen.analytics.PwAnalyticsModule;
import com.fashionoutletsofniagarafalls.R;
import com.dratelin.ProximityManager;
import com.dratelin.ble.BeaconGroup;
import com.dratelin.services.ProximityService;
import com.galbenix.TC2Application;
import com.galbenix.model.messages.MessageBox;
import com.galbenix.ui.LanguageSelectorActivity;
import com.galbenix.ui.LobbyPageActivity;
import com.ixnedor.AppTest;
import com.ixnedor.urbanairship.SplashActivity;
import com.ixnedor.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The proximity SDK from the app's start: the launcher activity starts the proximity service, whose
 * boot loads the beacon regions from the stand-in; a beacon the radio reports is broadcast, the
 * mall's receiver asks for its notifications and shows the text messages due, and the stats reach
 * the stand-in, with the profile's user. The lobby asks to turn Bluetooth on. The analytics SDK's
 * session, events and screen times reach the stand-in's /maas endpoints.
 */
public class ProximityTest extends AppTest {

    /**
     * The UUID's hex digits without dashes; advertise parses them two at a time, and the tests
     * compare against the dashed lower-case form the SDK reports,
     * b9407f30-f5f8-466e-aff9-25556b57fe6d.
     */
    private static final String MALL_UUID = "B9407F30F5F8466EAFF925556B57FE6D";

    /**
     * The application under test, which the helpers use for system services, shadows and shared
     * preferences.
     */
    private Application app;
    /**
     * The adapter whose shadow holds the SDK's LE scan callbacks; advertise and bluetooth act on
     * it.
     */
    private BluetoothAdapter adapter;

    /**
     * A device with Bluetooth on; the app, built for API 22, holds its permissions from install; a
     * new process, with no tracking user yet.
     */
    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Bluetooth must be on before boot, or the service has no radio to scan with and ranging
        // would time out.
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The tracking user is static, so it survives from one test to the next in the same JVM;
        // clearing it keeps a profile user set by an earlier test out of this test's stats.
        ReflectionHelpers.setStaticField(ProximityManager.class, "sTrackingUser", null);
    }

    @Test
    public void launcherBootsTheServiceWithTheRegionsOfTheServer() throws Exception {
        boot();

        // The boot ranges only after the regions and the geofences (watched through Play services) loaded.
        assertEquals(ProximityService.State.RANGING, ProximityManager.getState());
        // The order is the one getGroups returns, and each UUID is lower-cased by watched.
        assertEquals("[b9407f30-f5f8-466e-aff9-25556b57fe6d, e2c56db5-dffb-48d2-b060-d0f5a71096e0]", watched().toString());
    }

    @Test
    public void beaconShowsItsTextMessagesAndTheServerGetsTheStats() throws Exception {
        boot();

        // Only callbacks registered at this moment receive the record, which is why boot first
        // waits for a scan callback.
        advertise("00:11:22:33:44:55", 1, 1);

        List<Notification> shown = shown(2);
        assertEquals(2, shown.size());
        List<String> titles = new ArrayList<>();
        for (Notification n : shown) {
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        }
        // The two titles are checked by membership because the order in which notifications are
        // posted is not fixed.
        assertTrue(titles.toString(), titles.contains("Personal stylist") && titles.contains("Raffle"));
        waitForStats("\"action\":\"DISPLAY\"", 2);
        List<Map<String, String>> displayed = stats("\"action\":\"DISPLAY\"");
        assertEquals(2, displayed.size());
        assertTrue(displayed.get(0).get("Body").contains("\"beacon\":\"b9407f30-f5f8-466e-aff9-25556b57fe6d/1/1\""));
        // The quote after BEACON makes the match exact: a body holding "extType":"BEACON_REGION"
        // does not contain "extType":"BEACON","action".
        assertEquals(1, stats("\"extType\":\"BEACON\",\"action\":\"ENTER\"").size());
    }

    @Test
    public void enteringAndLeavingTwoGeofencesAtOnceSendsTheStatsOfEach() throws Exception {
        boot();

        // Inside the mall's fence and the food court's within it.
        fix(43.1080, -79.0590);
        // The counts are cumulative: the first fix must bring two ENTER events and the move away
        // must bring the total to four.
        waitForStats("\"extType\":\"GEOFENCE\"", 2);
        // 0.022 degrees further north, about 2.4 km, a point the assertion expects to lie outside
        // both fences.
        fix(43.1300, -79.0590);
        waitForStats("\"extType\":\"GEOFENCE\"", 4);

        List<String> fences = new ArrayList<>();
        for (Map<String, String> row : stats("\"extType\":\"GEOFENCE\"")) {
            // Reduces a body to "action fence", for example
            // {"action":"ENTER",...,"geofence":"g-mall"} becomes "ENTER g-mall"; the action must
            // come before the geofence in the body, or the whole body is kept and the assertion
            // fails.
            fences.add(row.get("Body").replaceAll(".*\"action\":\"(\\w+)\".*\"geofence\":\"([\\w-]+)\".*", "$1 $2"));
        }
        // Natural order removes the delivery order from the check; ENTER sorts before EXIT, then
        // by fence id.
        fences.sort(null);
        assertEquals("[ENTER g-food-court, ENTER g-mall, EXIT g-food-court, EXIT g-mall]", fences.toString());
    }

    @Test
    public void bluetoothOffThenOnRestartsTheScanAndABeaconSeenAfterIsReported() throws Exception {
        boot();

        bluetooth(false);
        // Turning the radio off must stop the SDK, not just leave a dead scan behind.
        assertFalse(ProximityManager.isRunning());
        bluetooth(true);
        // After turning on, a new scan callback must be registered before the advertisement can
        // reach the SDK.
        ranging();

        advertise("00:11:22:33:44:55", 1, 1);
        waitForStats("\"extType\":\"BEACON\",\"action\":\"ENTER\"", 1);
        assertEquals(1, stats("\"extType\":\"BEACON\",\"action\":\"ENTER\"").size());
    }

    @Test
    public void tappingATextMessageOpensTheSmsAppAndTheServerGetsTheClick() throws Exception {
        boot();
        advertise("00:11:22:33:44:55", 1, 1);
        Notification stylist = null;
        for (Notification n : shown(2)) {
            if ("Personal stylist".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                stylist = n;
            }
        }

        stylist.contentIntent.send();
        idle(200);

        // The tap opens a chooser whose wrapped intent carries the sms: address taken from the
        // notification.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("sms:9055550123", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().toString());
        waitForStats("\"action\":\"CLICK\"", 1);
        assertEquals(1, stats("\"action\":\"CLICK\"").size());
        assertTrue(stats("\"action\":\"CLICK\"").get(0).get("Body").contains("\"notification\":\"n-stylist\""));
    }

    @Test
    public void theTextMessagesShownAreListedInTheProfilesMessages() throws Exception {
        Activity lobby = toLobby();
        // The lobby path starts the service too, but the scan must be running before the
        // advertisement is sent.
        ranging();
        advertise("00:11:22:33:44:55", 1, 1);
        shown(2);

        tap(lobby, "Inbox");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[0];
        Activity profile = launch(nextStarted(lobby, 10000));
        idle(1000);

        Adapter list = ((ListView) profile.findViewById(R.id.list_messages)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each adapter item is a MessageBox, and its name is the notification title shown
            // before.
            rows.add(((MessageBox) list.getItem(i)).getName());
        }
        assertTrue(rows.toString(), rows.contains("Personal stylist") && rows.contains("Raffle"));
    }

    @Test
    public void aVisitMessageIsShownOnceADayWhileATestingOneEachTime() throws Exception {
        boot();
        advertise("00:11:22:33:44:55", 1, 1);
        shown(2);
        Intent discovery = null;
        // Keeps the last BEACON_DISCOVERY broadcast sent; it is replayed below to simulate the
        // same beacon being discovered again.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.dratelin.action.BEACON_DISCOVERY".equals(intent.getAction())) {
                discovery = intent;
            }
        }
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        app.sendBroadcast(discovery);

        // The replay must post only the message that repeats each time; the other is limited to
        // once a day.
        List<Notification> again = shown(1);
        // The extra idle gives a late second notification time to appear, so the count of one
        // below is not a race.
        idle(500);
        assertEquals(1, shown(1).size());
        assertEquals("Raffle", again.get(0).extras.getString(Notification.EXTRA_TITLE));
        // Two displays from the first discovery plus one from the replay make three.
        waitForStats("\"action\":\"DISPLAY\"", 3);
        assertEquals(3, stats("\"action\":\"DISPLAY\"").size());
    }

    @Test
    public void messagesOfAnotherMallAreNotShown() throws Exception {
        boot();

        // Same UUID with minor 2; the server is asked for its notifications but has none this app
        // may show.
        advertise("00:11:22:33:44:66", 1, 2);

        // Polls up to 100 × 20 ms until the search request for beacon 1/2 is recorded.
        for (int i = 0; i < 100 && server.store.rows("proximity", "Events", Map.of(), "Path", "v1/beacons/b9407f30-f5f8-466e-aff9-25556b57fe6d/1/2/notifications/search").isEmpty(); i++) {
            idle(20);
        }
        // Gives any notification that the search could have caused time to be posted before the
        // negative checks.
        idle(500);
        assertEquals(1, server.store.rows("proximity", "Events", Map.of(), "Path", "v1/beacons/b9407f30-f5f8-466e-aff9-25556b57fe6d/1/2/notifications/search").size());
        assertTrue(shown(0).isEmpty());
        assertTrue(stats("\"action\":\"DISPLAY\"").isEmpty());
    }

    @Test
    public void anAppTheServerDoesNotKnowStaysUnauthorizedWithoutRegions() throws Exception {
        // With no app rows, the server cannot match the app's key, so the service must stop at
        // UNAUTHORIZED.
        server.store.table("proximity", "Apps").rows.clear();

        Robolectric.buildActivity(SplashActivity.class).setup();
        // Polls up to 250 × 20 ms, 5 s, for the state to settle.
        for (int i = 0; i < 250 && ProximityManager.getState() != ProximityService.State.UNAUTHORIZED; i++) {
            idle(20);
        }

        assertEquals(ProximityService.State.UNAUTHORIZED, ProximityManager.getState());
        assertTrue(watched().isEmpty());
        // An unauthorized service never starts scanning.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void theSessionStartAndTheInstalledModulesReachTheAnalyticsServer() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The session start waits for a location fix; the device has none within 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        List<Map<String, String>> sessions = maas("maas/analytics", "\"action\":\"SESSION_START\"");
        assertEquals(1, sessions.size());
        // The App column holds the key the app sent with the request.
        assertEquals("local-access-key", sessions.get(0).get("App"));
        assertTrue(sessions.get(0).get("Body").contains("\"applicationId\":\"mall-guide\""));
        // The module list is matched as written, in this order.
        assertEquals(1, maas("maas/analytics", "\"modules\":[\"MaaSAnalytics:1.0.0\",\"MaaSCore:1.0.0\"]").size());
    }

    @Test
    public void eventsWaitInTheCacheUntilTheTwentyFifthThenAllReachTheServer() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity selector = launch(nextStarted(splash, 10000));
        assertTrue(selector instanceof LanguageSelectorActivity);
        // Choosing a language records the "Language Selected" event, the first in the cache.
        tap(selector, "English");
        tap(selector, "Continue");
        // Events 2 to 24 are added here: 1 + 23 = 24, one short of the 25 that flush the cache.
        for (int i = 2; i <= 24; i++) {
            PwAnalyticsModule.addEventWithParameters(app, "Button Pressed", TC2Application.buildParameter("Button Name", "Button " + i));
        }
        // Idling past 30 s proves time alone does not flush the cache below 25 events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        idle(300);
        assertTrue(server.store.rows("maas", "Events", Map.of(), "Path", "maas/events").isEmpty());

        // The 25th event reaches the threshold, and all cached events are sent.
        PwAnalyticsModule.addEventWithParameters(app, "Button Pressed", TC2Application.buildParameter("Button Name", "Button 25"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        assertEquals(1, maas("maas/events", "\"eventName\":\"Language Selected\"").size());
        // Polls up to 2 s until all 25 rows arrived, since they may be stored one by one.
        for (int i = 0; i < 100 && server.store.rows("maas", "Events", Map.of(), "Path", "maas/events").size() < 25; i++) {
            idle(20);
        }
        assertEquals(25, server.store.rows("maas", "Events", Map.of(), "Path", "maas/events").size());
    }

    @Test
    public void theLobbyAsksOnceToTurnBluetoothOnAndItsButtonOpensTheSystemDialog() throws Exception {
        // Bluetooth off before the lobby opens makes it post the request to turn it on.
        shadowOf(adapter).setEnabled(false);
        toLobby();
        List<Notification> asked = shown(1);
        assertEquals(1, asked.size());
        assertEquals("Mall Guide needs Bluetooth", asked.get(0).extras.getString(Notification.EXTRA_TITLE));

        // The second action is the one that opens the system dialog.
        asked.get(0).actions[1].actionIntent.send();
        idle(200);

        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app).getNextStartedActivity().getAction());
        // Tapping the action also removes the notification.
        assertTrue(shown(0).isEmpty());
        // Opening the lobby again must not ask a second time.
        launch(new Intent(app, LobbyPageActivity.class));
        idle(200);
        assertTrue(shown(0).isEmpty());
    }

    @Test
    public void theProfilesUserWithInterestsAndFavouriteStoresGoesWithTheBeaconAndRegionStats() throws Exception {
        // commit writes synchronously, so the profile is there before the app reads it.
        app.getSharedPreferences("PROFILE_DATA", 0).edit().putString("PROFILE_EMAIL", "ann.baker@mail.example")
                .putString("PROFILE_INTERESTS", "DINING").commit();
        // A favourite store by id; the stats are expected to carry its store name.
        PrefUtils.saveFavorite(app, "102", PrefUtils.FavoriteType.STORE);
        Activity lobby = toLobby();
        tap(lobby, "Profile");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[0];
        launch(nextStarted(lobby, 10000));
        idle(1000);

        advertise("00:11:22:33:44:55", 1, 1);

        // One beacon advertisement yields two ENTER events, one for the beacon and one for its
        // region, and both carry the profile's user.
        waitForStats("\"action\":\"ENTER\"", 2);
        for (String type : new String[] {"BEACON", "BEACON_REGION"}) {
            List<Map<String, String>> enter = stats("\"extType\":\"" + type + "\",\"action\":\"ENTER\"");
            assertEquals(1, enter.size());
            String body = enter.get(0).get("Body");
            // The user block starts with the email provider and the profile's address.
            assertTrue(body, body.contains("\"user\":{\"provider\":\"email\",\"username\":\"ann.baker@mail.example\","));
            // The saved interest and the name of the favourite store must both appear in the body.
            assertTrue(body, body.contains("\"DINING\"") && body.contains("\"Birch Denim\""));
        }
    }

    @Test
    public void theTimeOnAScreenIsCachedAsATimedEventAndFlushedWithTheButtonsPressed() throws Exception {
        Activity lobby = toLobby();
        // Lets the session start so later events are cached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        tap(lobby, "More services");
        Intent next = nextStarted(lobby, 10000);
        // The started intent names the screen's class, and the screen is built from it so its
        // lifecycle can be driven by hand.
        ActivityController<? extends Activity> more = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        // About 1.5 s on the screen, which the assertion below expects to be recorded as a
        // duration of 1.
        idle(1500);
        // Pausing and stopping the screen ends its timed event and adds it to the cache.
        more.pause().stop();
        // With the button presses that follow, the cache reaches the 25 events that flush it.
        for (int i = 0; i < 23; i++) {
            tap(lobby, "Directory");
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        List<Map<String, String>> timed = maas("maas/events", "\"eventName\":\"User Screen Time More services\"");
        assertEquals(1, timed.size());
        // The closing brace makes the check exact, so a duration such as 10 or 15 does not match.
        assertTrue(timed.get(0).get("Body"), timed.get(0).get("Body").contains("\"duration\":1}"));
        assertFalse(maas("maas/events", "\"Button Name\":\"Directory\"").isEmpty());
    }

    /** Starts the app from its launcher activity; the service boots to ranging. */
    private void boot() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        ranging();
    }

    /** Waits up to 5 s for the service to range with the radio scanning. */
    private void ranging() throws Exception {
        // Up to 250 × 20 ms, 5 s; both conditions are needed, since the state can read RANGING
        // before a scan callback is registered.
        for (int i = 0; i < 250 && (ProximityManager.getState() != ProximityService.State.RANGING
                || shadowOf(adapter).getLeScanCallbacks().isEmpty()); i++) {
            idle(20);
        }
    }

    /** The device's position, as its GPS reports it. */
    private void fix(double latitude, double longitude) throws InterruptedException {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        // The fix carries the current time so it is not treated as stale.
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // Gives the SDK time to process the fix and send any geofence events.
        idle(100);
    }

    /** The user turns Bluetooth off or on; the system ends the scans of an adapter turned off and broadcasts its new state. */
    private void bluetooth(boolean on) throws InterruptedException {
        shadowOf(adapter).setEnabled(on);
        // The list is copied because stopLeScan removes callbacks from the shadow's list while it
        // is iterated.
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            if (!on) {
                adapter.stopLeScan(scan);
            }
        }
        // The SDK learns of the change only through this broadcast; the shadow does not send it.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        idle(200);
    }

    /** The UUIDs of the beacon groups watched. */
    private static List<String> watched() {
        List<String> uuids = new ArrayList<>();
        for (BeaconGroup group : ProximityManager.getBeaconManager().getGroups()) {
            uuids.add(group.getUUID().toLowerCase());
        }
        return uuids;
    }

    /** An iBeacon advertisement of the mall's UUID, as the radio hands it to the scanner. */
    private void advertise(String mac, int major, int minor) {
        // 30 bytes: a 9-byte header, the 16 UUID bytes at 9 to 24, major at 25 and 26, minor at 27
        // and 28, and a final byte at 29.
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        for (int i = 0; i < 16; i++) {
            // Each pair of hex digits becomes one byte, for example "B9" becomes 0xB9.
            record[9 + i] = (byte) Integer.parseInt(MALL_UUID.substring(2 * i, 2 * i + 2), 16);
        }
        // Major and minor are big-endian: major 1 gives 0x00 then 0x01, and 258 gives 0x01 then
        // 0x02.
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) 0xC5;
        // Each registered callback gets the record with a fixed signal strength of -60.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(adapter.getRemoteDevice(mac), -60, record);
        }
    }

    /** The notifications shown, once there are at least n of them or after about 2 s. */
    private List<Notification> shown(int n) throws InterruptedException {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Up to 100 × 20 ms; the list returned may hold fewer than n after a timeout, or more than
        // n.
        for (int i = 0; i < 100 && shadowOf(manager).getAllNotifications().size() < n; i++) {
            idle(20);
        }
        return shadowOf(manager).getAllNotifications();
    }

    /** The tracking events the stand-in received whose body holds the given text. */
    private List<Map<String, String>> stats(String text) {
        List<Map<String, String>> found = new ArrayList<>();
        // Only requests to v1/events are tracking events; the notification searches go to other
        // paths.
        for (Map<String, String> row : server.store.rows("proximity", "Events", Map.of(), "Path", "v1/events")) {
            if (row.get("Body").contains(text)) {
                found.add(row);
            }
        }
        return found;
    }

    /**
     * Polls up to 150 × 20 ms, 3 s, until n matching rows exist; it asserts nothing, so the caller
     * checks the count.
     */
    private void waitForStats(String text, int n) throws InterruptedException {
        for (int i = 0; i < 150 && stats(text).size() < n; i++) {
            idle(20);
        }
    }

    /**
     * Polls the rows recorded at path for bodies containing text and returns the first non-empty
     * result, or the empty list on the 150th pass, about 3 s later.
     */
    private List<Map<String, String>> maas(String path, String text) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            List<Map<String, String>> found = new ArrayList<>();
            for (Map<String, String> row : server.store.rows("maas", "Events", Map.of(), "Path", path)) {
                if (row.get("Body").contains(text)) {
                    found.add(row);
                }
            }
            if (!found.isEmpty() || i == 149) {
                return found;
            }
            idle(20);
        }
        return null;
    }
}
