/*
 * Turns bus events into tracking events and hands them to the ProximityService. The anonymous
 * subscriber maps module, beacon, beacon-group and geofence notifications to TrackingValue
 * payloads and calls sendEvent. sendEvent wraps each payload with createEvent, using the one
 * TrackingDevice built in the constructor, the shared TrackingSDK, and the current user and custom
 * variables. The constructor registers to three buses and cleanUp unregisters from them, so
 * cleanUp must follow construction exactly once.
 */
package com.dratelin.model.stats;

import android.content.Context;

import com.google.common.eventbus.Subscribe;
import com.dratelin.Component;
import com.dratelin.DeviceInfo;
import com.dratelin.EventBus2;
import com.dratelin.ModuleEvent;
import com.dratelin.ProximityLog;
import com.dratelin.ProximityManager;
import com.dratelin.ble.Beacon;
import com.dratelin.ble.BeaconEvent;
import com.dratelin.ble.BeaconGroup;
import com.dratelin.ble.BeaconGroupEvent;
import com.dratelin.geofencing.GeofenceEvent;
import com.dratelin.model.content.RegionResolver;
import com.dratelin.services.ProximityService;

import java.lang.ref.WeakReference;
import java.util.Map;

public class TrackingManager extends Component {

    private TrackingDevice mTrackingDevice;
    /**
     * clearTrackingUserInformation sets this to null rather than back to DEFAULT, so events
     * created after clearing carry a null user.
     */
    private TrackingUser mTrackingUser = TrackingUser.DEFAULT;
    private Map<String, String> mTrackingCustomVars;
    private TrackingSDK mTrackingSDK;

    /**
     * Held weakly, so this manager does not by itself keep the service reachable.
     */
    private WeakReference<ProximityService> mService;


    public TrackingManager(ProximityService service, DeviceInfo deviceInfo) {
        // Instance field initializers run before the constructor body whatever their position in
        // the class, so mBusObserver is already assigned here.
        mBusObserver.registerToBeaconEventsBus();
        mBusObserver.registerToGeofenceEventsBus();
        mBusObserver.registerToAdministrativeEventsBus();

        String advertisingId = deviceInfo.getAdvertisingId();
        String deviceId = deviceInfo.getAndroidId();
        String googlePlayServicesVersion = deviceInfo.getAppVersion();
        int mcc = deviceInfo.getSimMcc();
        int mnc = deviceInfo.getSimMnc();

        mService = new WeakReference<>(service);

        mTrackingDevice = new TrackingDevice();
        mTrackingDevice.setCarrierCodes(mcc, mnc);
        mTrackingDevice.setGooglePlayServicesVersion(googlePlayServicesVersion);
        // The advertising id is used only when settings allow it and it is non-null; otherwise the
        // Android id is set. Because exactly one setter runs on a fresh device, neither throws.
        if (ProximityManager.getSettings().isAdvertisingIdAllowed() && advertisingId != null) {
            mTrackingDevice.setIdFA(advertisingId);
        } else {
            mTrackingDevice.setIdDev(deviceId);
        }

        // Every event receives this same instance, and doTrackModules keeps adding to it. Events
        // not yet serialized therefore also show modules added after they were created.
        mTrackingSDK = new TrackingSDK();
    }

    @Override
    public void setUp(Context context) {

    }

    @Override
    public void cleanUp(Context context) {
        // setUp registers nothing, so after cleanUp this manager stays off the buses.
        mBusObserver.unregisterFromBeaconEventsBus();
        mBusObserver.unregisterFromGeofenceEventsBus();
        mBusObserver.unregisterFromAdministrativeEventsBus();
    }

    public void setTrackingUserInformation(TrackingUser user) {
        this.mTrackingUser = user;
    }

    public void clearTrackingUserInformation() {
        this.mTrackingUser = null;
    }

    public void setTrackingCustomVars(Map<String, String> customVars) {
        this.mTrackingCustomVars = customVars;
    }

    public void clearTrackingCustomVars() {
        this.mTrackingCustomVars = null;
    }

    /**
     * User and custom variables are read at creation time. The map is passed by reference, so
     * later changes made through the caller's map are visible in the event.
     */
    public TrackingEvent createEvent(TrackingValue trackingValue) {
        TrackingEvent trackingEvent = new TrackingEvent(trackingValue, mTrackingDevice, mTrackingSDK);
        trackingEvent.setCustomVars(mTrackingCustomVars);
        trackingEvent.setUser(mTrackingUser);
        return trackingEvent;
    }

    public TrackingEvent createEvent() {
        // A null payload makes TrackingEvent stamp a local timestamp instead.
        return createEvent(null);
    }

    /**
     * Builds an event from the given value and hands it to the service to be sent.
     *
     * @param event The event to be sent.
     */
    public void sendEvent(TrackingValue event) {
        // The service is looked up through the weak reference on every call; each payload becomes
        // exactly one event.
        mService.get().sendEvent(createEvent(event));
    }

    /**
     * Receives bus events while registered. Its decodeString, encodedTable and seedValue are its
     * own members, and they shadow nothing in the outer class.
     */
    private EventBus2.ScanEventSubscriber mBusObserver = new EventBus2.ScanEventSubscriber() {

        @Subscribe
        public void doTrackModules(ModuleEvent moduleEvent) {
            // Only ADDED events record a module; any other module event type is ignored.
            if (moduleEvent.getType() == ModuleEvent.Type.ADDED) {
                mTrackingSDK.addModule(moduleEvent.getModuleName(), moduleEvent.getModuleVersion());
            }
        }

        @Subscribe
        public void doSendTrackingInformationOnBeaconEvent(BeaconEvent beaconEvent) {
            Beacon beacon = beaconEvent.getBeacon();

            // Discovery becomes an ENTER and timeout an EXIT, both bound to the beacon; other
            // event types send nothing.
            switch (beaconEvent.getType()) {
                case BEACON_DISCOVERY:
                    // The log prefix is decoded on each call, and seedValue here resolves to this
                    // subscriber's own field.
                    ProximityLog.logDebug(decodeString(seedValue + 1, encodedTable[8], encodedTable[32]).intern() + beaconEvent.getBeacon());
                    TrackingValue trackingEventEnter = new TrackingValue(TrackingValue.ExtType.BEACON, TrackingValue.Action.ENTER);
                    trackingEventEnter.bindBeacon(beacon);
                    sendEvent(trackingEventEnter);
                    break;
                case BEACON_TIMEOUT:
                    ProximityLog.logDebug(decodeString(encodedTable[23], encodedTable[8], encodedTable[8] | 33).intern() + beaconEvent.getBeacon());
                    TrackingValue trackingEventExit = new TrackingValue(TrackingValue.ExtType.BEACON, TrackingValue.Action.EXIT);
                    trackingEventExit.bindBeacon(beacon);
                    sendEvent(trackingEventExit);
                default:
                    break;
            }
        }

        @Subscribe
        public void doSendTrackingInformationOnBeaconGroupEvent(BeaconGroupEvent beaconGroupEvent) {
            ProximityLog.logDebug(decodeString(encodedTable[8], encodedTable[8], encodedTable[8]).intern() + beaconGroupEvent);
            BeaconGroup beaconGroup = beaconGroupEvent.getGroup();

            // Groups with local meaning are logged but never tracked. Other groups are resolved to
            // a region before sending an ENTER or EXIT.
            if (!beaconGroup.hasLocalMeaning()) {
                switch (beaconGroupEvent.getType()) {
                    case ENTER_GROUP:
                        TrackingValue trackingEventEnter = new TrackingValue(TrackingValue.ExtType.BEACON_REGION, TrackingValue.Action.ENTER);
                        trackingEventEnter.bindRegion(RegionResolver.resolve(beaconGroup));
                        sendEvent(trackingEventEnter);
                        break;
                    case EXIT_GROUP:
                        TrackingValue trackingEventExit = new TrackingValue(TrackingValue.ExtType.BEACON_REGION, TrackingValue.Action.EXIT);
                        trackingEventExit.bindRegion(RegionResolver.resolve(beaconGroup));
                        sendEvent(trackingEventExit);
                        break;
                    default:
                        break;
                }
            }

        }

        @Subscribe
        public void doSendTrackingInformationOnGeofenceEvent(GeofenceEvent geofenceEvent) {
            ProximityLog.logDebug(decodeString(encodedTable[8], encodedTable[8], encodedTable[8]).intern() + geofenceEvent);
            TrackingValue.Action action;
            // Transition 1 maps to ENTER and 2 to EXIT; any other value returns early and sends
            // nothing. An empty geofence list also sends nothing.
            switch (geofenceEvent.getTransition()) {
                case 1:
                    action = TrackingValue.Action.ENTER;
                    break;
                case 2:
                    action = TrackingValue.Action.EXIT;
                    break;
                default:
                    return;
            }

            // One event goes out per geofence, each with its own TrackingValue: the service
            // serializes an event only when its queue is flushed.
            for (com.dratelin.model.content.Geofence geofence : geofenceEvent.getGeofences()) {
                TrackingValue trackingEvent = new TrackingValue(TrackingValue.ExtType.GEOFENCE, action);
                trackingEvent.bindGeofence(geofence);
                sendEvent(trackingEvent);
            }
        }

        private final byte[] encodedTable = {101, 52, -122, -11, 32, -15, 4, 10, 0, 7, -5, -69, 38, 39, 12, -14, 14, 9, -15, 15, 9, -87, 71, 19, -15,
                11, 8, -82, 72, 11, 5, -80, 68, 5, -2, 4, 14, 1, -50, 32, -15, 4, 10, 0, 7, -5, -69, 86, -9, 6, -6, 12, 8, 1, -82, 71, 19, -15, 11,
                8, -82, 72, 11, 5, -80, 68, 5, -2, 4, 14, 1, -50, 32, -15, 4, 10, 0, 7, -5, -69, 71, 19, -15, 11, 8, -56};
        private int seedValue = 20;

        // Decodes a string from the encoded table.
        private String decodeString(int countBasedOnSeed, int seedFactor, int constant) {
            // The length is the first argument plus 15, and the first byte is 84 minus three times
            // seedFactor. Reading starts at index 72 minus constant, and each later byte is the
            // previous one plus the next entry, minus 2, keeping the low 8 bits.
            byte[] etbl = encodedTable;
            int res = 84 - seedFactor*3;
            int key = (72 - constant);
            byte[] buf = new byte[countBasedOnSeed + 15];
            int i = 0;
            if (null == etbl) {
                res = buf.length + res - 2;
                key++;
            }
            while (true){
                buf[i++] = (byte) res;
                if (i == buf.length)
                    return new String(buf, 0);
                res = etbl[key++] + res - 2;
            }
        }
    };

}
