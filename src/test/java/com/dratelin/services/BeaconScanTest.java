/*
 * Drives the proximity service under Robolectric with a shadowed Bluetooth adapter, handing it raw
 * advertisement records through the adapter's one registered scan callback. Before each test the
 * service is created, a reduced boot sequence runs, and REGION_UUID is watched once the state is
 * MONITORING. Time passes only as the tests move the main looper's clock, and results are read
 * back from the application's broadcasts, filtered by action.
 */
package com.dratelin.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dratelin.ProximityApplication;
import com.dratelin.ProximityManager;
import com.dratelin.ble.Beacon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The proximity service boots its components, scanner and binding, then a beacon advertisement of
 * a watched region reaches the app as the discovery broadcast with the beacon; beacons of other
 * UUIDs are not reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ProximityApplication.class)
public class BeaconScanTest {

    /**
     * The watched region; an advertisement with any other UUID is expected to produce no
     * broadcast.
     */
    private static final String REGION_UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";
    /**
     * Actions of the broadcasts sent when a beacon is first discovered and when it times out.
     */
    private static final String DISCOVERY = "com.dratelin.action.BEACON_DISCOVERY";
    private static final String TIMEOUT = "com.dratelin.action.BEACON_TIMEOUT";

    private Application app;
    private BluetoothAdapter adapter;
    private ServiceController<ProximityService> controller;

    @Before
    public void boot() throws Exception {
        app = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        controller = Robolectric.buildService(ProximityService.class).create();
        // The service's boot without its remote API steps; the region those would load is
        // watched as LoadRegionsTask watches it.
        BootSequence.builder(controller.get()).setLabel("boot").addCheckSettings().addInitScanner()
                .addBluetoothCheck().addBindService().build().runTasks();
        // Polls up to 500 times, 10 ms apart, idling the main looper each time, so the service has
        // about five seconds to reach MONITORING before the assert.
        for (int i = 0; i < 500 && ProximityManager.getState() != ProximityService.State.MONITORING; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ProximityService.State.MONITORING, ProximityManager.getState());
        // Added only after MONITORING is reached, so the region is watched before any test
        // advertises.
        ProximityManager.getBeaconManager().addRemoteMeaningUUIDGroup(REGION_UUID);
    }

    @After
    public void stop() {
        controller.destroy();
    }

    @Test
    public void advertisementOfWatchedRegionIsBroadcastAsDiscovery() {
        // Only the first advertisement is of the watched region; the second carries another UUID
        // and must not add a discovery.
        advertise("00:11:22:33:44:55", REGION_UUID, 7, 3);
        advertise("00:11:22:33:44:66", "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", 1, 1);
        endOfScan();

        List<Intent> discoveries = broadcasts(DISCOVERY);
        assertEquals(1, discoveries.size());
        Beacon beacon = (Beacon) discoveries.get(0).getSerializableExtra("com.dratelin.apm.extras.beacon");
        // The beacon reports its UUID in lower case, though it was advertised from the upper-case
        // REGION_UUID.
        assertEquals("b9407f30-f5f8-466e-aff9-25556b57fe6d", beacon.getUUID());
        assertEquals(7, beacon.getMajor());
        assertEquals(3, beacon.getMinor());
        assertEquals("00:11:22:33:44:55", beacon.getMac());
    }

    /**
     * Two 30-minute gaps: a scan that sees the beacon again keeps it without a second discovery,
     * and the next scan, which has no advertisement, sends the timeout.
     */
    @Test
    public void beaconSeenAgainStaysAndTimesOutWhenAScanMissesIt() {
        advertise("00:11:22:33:44:55", REGION_UUID, 7, 3);
        endOfScan();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        advertise("00:11:22:33:44:55", REGION_UUID, 7, 3);
        endOfScan();
        assertEquals(1, broadcasts(DISCOVERY).size());
        assertTrue(broadcasts(TIMEOUT).isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        endOfScan();
        List<Intent> timeouts = broadcasts(TIMEOUT);
        assertEquals(1, timeouts.size());
        assertEquals("00:11:22:33:44:55", ((Beacon) timeouts.get(0).getSerializableExtra("com.dratelin.apm.extras.beacon")).getMac());
    }

    /**
     * Two beacons of the region differ only in MAC and minor; once the app is in the foreground
     * the test expects exactly one timeout, for the second beacon.
     */
    @Test
    public void aBeaconSilentWhileRangingTimesOutThoughTheOneBeforeItIsStillReset() throws Exception {
        advertise("00:11:22:33:44:55", REGION_UUID, 7, 3);
        advertise("00:11:22:33:44:66", REGION_UUID, 7, 4);
        endOfScan();
        // The app comes to the foreground: the service ranges, both beacons still reset by the scan.
        ActivityController<Activity> front = Robolectric.buildActivity(Activity.class).setup();
        for (int i = 0; i < 500 && ProximityManager.getState() != ProximityService.State.RANGING; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Beacon> active = ProximityManager.getBeaconManager().getActiveBeaconsList();
        assertEquals(Beacon.State.RESET, active.get(0).getState());
        Beacon second = active.get(1);
        // The second beacon sends a quick burst and falls silent: its short announcement period
        // makes the silence count as many dropped packets. The first stays within its reset time.
        for (int i = 0; i < 200; i++) {
            advertise(second.getMac(), REGION_UUID, 7, second.getMinor());
        }
        // Waits up to 100 rounds of 50 ms, about five seconds, and stops as soon as a timeout
        // broadcast appears.
        for (int i = 0; i < 100 && broadcasts(TIMEOUT).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Intent> timeouts = broadcasts(TIMEOUT);
        // Runs before the asserts, so the activity is paused and stopped even when they fail.
        front.pause().stop();
        assertEquals(1, timeouts.size());
        assertEquals(second.getMac(), ((Beacon) timeouts.get(0).getSerializableExtra("com.dratelin.apm.extras.beacon")).getMac());
    }

    /** An iBeacon advertisement, as the radio hands it to the scanner. */
    private void advertise(String mac, String uuid, int major, int minor) {
        // Thirty bytes: nine header bytes, 16 UUID bytes at 9 to 24, major at 25 and 26, minor at
        // 27 and 28, and a final byte at 29.
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            record[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // High byte first: major 7 is written as 0x00 then 0x07, and values above 65535 lose their
        // upper bits.
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) 0xC5;
        // The scanner must have registered exactly one callback, so each advertisement reaches the
        // service once.
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(adapter.getRemoteDevice(mac), -60, record);
        }
    }

    private void endOfScan() {
        // Moves the main looper's clock 30 seconds and runs the tasks falling due, which the tests
        // treat as the end of a scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        // Reads every broadcast the application has sent so far and keeps those with the given
        // action.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }
}
