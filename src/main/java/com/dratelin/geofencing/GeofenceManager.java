/*
 * Connects a Play services GoogleApiClient, registers the app's geofences with it and relays their
 * transitions. The constructor connects synchronously and then registers an internal receiver.
 * watchGeofences stores the model geofences by id and re-registers them with a PendingIntent whose
 * action equals that receiver's filter. When a geofence fires, the receiver maps the triggering
 * fences back to model objects through mObservedGeofences. It rebroadcasts them under
 * ProximityManager's broadcast permission and passes a GeofenceEvent built from that intent to a
 * method resolved by reflection. cleanUp unregisters the receiver and disconnects, so it must come
 * after construction.
 */
package com.dratelin.geofencing;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.dratelin.Component;
import com.dratelin.ProximityLog;
import com.dratelin.ProximityManager;
import com.dratelin.model.content.Geofence;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GeofenceManager extends Component {

    private static final String ACTION_INTERNAL_GEOFENCE = "com.dratelin.action.internal.GEOFENCE";

    /**
     * Used by the outer decode only; the receiver has its own DATA and a different formula, so a
     * string from one table cannot be rebuilt with the other decode.
     */
    private static final byte[] DATA = {101, 52, -122, -11, 32, 12, -7, 1, 11, -9, 4, -22, 22, 15, -11, 8, 0, 15, -66, 71,
            -12, 17, -29, 29, 14, 0, -61, 65, 4, -11, 9, 10, 6, -10, 13, 7, -9, -7, 17, 5, -6, 5, -5, 10, -67, 53, 4,
            19, -9, 8, 1, -62, 61, 7, 8, -13, 15, -2, -11, 13, -60, 27, 0, 12, -7, 1, 11, -9, 4, 32, 12, -7, 1, 11, -9,
            4, -67, 79, -10, 15, -11, 8, 0, 15, -80, 69, 14, 8, -7, -6, -66, 80, 3, 7, -82, 69, 14, 1, 2, -7, 0, 19,
            -82, 86, -3, -77, 73, 10, 2, -6, 7, -5, -67, 82, -2, -9, 26, -87, 85, -12, 15, 6, -11, -4, 4, 16, -67, 32,
            12, -7, 1, 11, -9, 4, -67, 79, -10, 15, -11, 8, 0, 15, -80, 69, 14, 1, 2, -7, 0, 19, -13, 1, -66, 86, -3,
            -77, 73, 10, 2, -6, 7, -5, -67, 82, -2, -9, 26, -87, 85, -12, 15, 6, -11, -4, 4, 16, -67};
    /**
     * Feeds the length argument of the failed-connection log: 238 & 0x37 = 38, giving a
     * 59-character string (38 + 21).
     */
    private static int sKey = 238;

    private Context mContext;
    private GoogleApiClient mGoogleApiClient;

    private BroadcastReceiver mInternalGeofenceReceiver;

    /**
     * Maps each request ID sent to Play services to its model geofence; watchGeofences replaces
     * the whole content, and the receiver reads it to map triggering fences back.
     */
    private Map<String, Geofence> mObservedGeofences;


    public GeofenceManager(Context context) {
        mObservedGeofences = new HashMap<>();

        mContext = context;
        // The callbacks do nothing, so a later suspension or failure is neither logged nor
        // handled; connection state is only checked by isConnected in watchGeofences.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnectionSuspended(int i) {

                    }

                    @Override
                    public void onConnected(Bundle bundle) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                })
                .addApi(LocationServices.API)
                .build();
        
	      // blockingConnect holds the calling thread until the connection succeeds or fails; a
	      // failure is only logged, construction goes on, and watchGeofences will then return
	      // early.
	      ConnectionResult result = mGoogleApiClient.blockingConnect();
	      if (result.isSuccess()) {
	      		ProximityLog.logInfo(decode(123, 30, DATA[7]).intern());
	      } else {
	      		ProximityLog.logInfo(decode(DATA[27], sKey & 0x37, DATA[7]).intern());
	      }
        

        mInternalGeofenceReceiver = new BroadcastReceiver() {
            private static final byte[] DATA = {7, 75, -22, 41, -14, 0, 61, -65, -4, 11, -9, -10, -6, 10, -13, -7, 9, 7,
                    -17, -5, 6, -5, 5, -10, 67, -53, -4, -19, 9, -8, -1, 62, -27, 0, -12, 7, -1, -11, 9, -4, -14, 0, 61,
                    -65, -4, 11, -9, -10, -6, 10, -13, -7, 9, 7, -17, -5, 6, -5, 5, -10, 67, -53, -17, 1, 61, -57, -21,
                    2, 0, 15, -20, 67, -59, 0, -12, 7, -1, -11, 9, -4, 53, -72, 0, 15, -15, -7, 8, -13, 9, -8, -1, 13,
                    -23, -7, 7, 9, -14, 0, 61, -65, -4, 11, -9, -10, -6, 10, -13, -7, 9, 7, -17, -5, 6, -5, 5, -10, 67,
                    -53, -17, 1, 61, -57, -21, 2, 0, 15, -20, 67, -59, 0, -12, 7, -1, -11, 9, -4, 53, -57, -15, -2, 1,
                    -5, 17, -6, -14, 9, -3, -14, 0, 61, -65, -4, 11, -9, -10, -6, 10, -13, -7, 9, 7, -17, -5, 6, -5, 5,
                    -10, 67, -53, -17, 1, 61, -57, -21, 2, 0, 15, -20, 67, -59, 0, -12, 7, -1, -11, 9, -4, 53, -72, 0,
                    7, 0, -2, 0, -15, 7, -7, 5, 6, -10, 0, -12, 7, -1, -11, 9, -4, -16, -14, 0, 61, -65, -4, 11, -9,
                    -10, -6, 10, -13, -7, 73, -54, -21, 0, 67, -59, 0, -12, 7, -1, -11, 9, -4, 4, -8, -19, 15, -11, -8,
                    -1, -14, 0, 61, -65, -4, 11, -9, -10, -6, 10, -13, -7, 9, 7, -17, -5, 6, -5, 5, -10, 67, -53, -17,
                    1, 61, -57, -21, 2, 0, 15, -20, 67, -59, 0, -12, 7, -1, -11, 9, -4, 53, -72, 0, 7, 0, -2, 0, -15, 7,
                    -7, 5, 6, -15, -5, 10, 0, -21, 9, -8, -1};
            private static int sKey = 96;

            @Override
            @SuppressWarnings(value = "unchecked")
            public void onReceive(Context context, Intent intent) {
               GeofencingEvent event = GeofencingEvent.fromIntent(intent);
               // Play services returns null triggering fences for an error event; the empty list
               // keeps the conversion working and listeners get an empty list instead of null.
               List<com.google.android.gms.location.Geofence> addressedFences = event.getTriggeringGeofences();
               if (addressedFences == null) {
                   addressedFences = new LinkedList<com.google.android.gms.location.Geofence>();
               }
               // The cast holds because fromGoogleGeofence builds a LinkedList, and it is needed
               // because putExtra takes a Serializable, which List is not; entries are null for
               // IDs missing from mObservedGeofences.
               LinkedList<Geofence> fences = (LinkedList<Geofence>) fromGoogleGeofence(addressedFences);
               Location location = event.getTriggeringLocation();
               int errorCode = event.getErrorCode();
               int transition = event.getGeofenceTransition();

               // 96 | 0x8c = 236, so decode starts at index 240 - 236 = 4 of this receiver's DATA.
               Intent externalIntent = new Intent(decode(sKey | 0x8c, DATA[233], DATA[5]));
               int keyOffset = sKey - 3;
               // keyOffset is 93, and 93 & 0x3f = 29 gives a 62-character key; these four keys
               // must equal those GeofenceEvent rebuilds from its own table, since the event is
               // read back from this intent.
               externalIntent.putExtra(decode(keyOffset, keyOffset & 0x3f, DATA[5]), fences);
               byte locationKey = DATA[5];
               externalIntent.putExtra(decode(locationKey, locationKey | 0x1c, DATA[5]), location);
               externalIntent.putExtra(decode(200, sKey >>> 2, DATA[5]), transition);
               externalIntent.putExtra(decode(144, -DATA[27], DATA[5]), errorCode);

               // Only receivers holding ProximityManager's broadcast permission get this
               // broadcast.
               context.sendBroadcast(externalIntent, ProximityManager.getBroadcastPermission());

               GeofenceEvent serializeableEvent = GeofenceEvent.fromIntent(externalIntent);
               // 96 & 0xb8 = 32, so the action string starts at index 208 of this DATA.
               int eventKey = sKey & 0xb8;
               byte eventSeed = DATA[5];
               String eventAction = decode(eventKey, eventSeed, eventSeed);
               // Hands the event to a static method that is resolved by name at runtime.
               try {
                   // The inner catch unwraps InvocationTargetException so the handler's own
                   // exception surfaces; a lookup failure with no cause makes throw e.getCause()
                   // raise a NullPointerException instead.
                   try {
                       Object[] args = new Object[] { eventAction, serializeableEvent };
                       com.dratelin.Reflection.ReflectiveLoader.loadClass("com.dratelin.\u0279")
                               .getMethod("\u02b6", String.class, Object.class)
                               .invoke(null, args);
                   } catch (Throwable e) {
                       throw e.getCause();
                   }
               } catch (Throwable undeclared) {
                   // onReceive declares no checked exceptions, so sneakyThrow passes any Throwable
                   // on unchanged.
                   throw sneakyThrow(undeclared);
               }
            }

            // Decodes an obfuscated string from DATA.
            private static String decode(int offset, int length, int seed) {
                // Output length is length + 33; deltas are read from DATA[240 - offset] onward,
                // and each character is the previous minus the byte minus 2, wrapping at the byte
                // cast.
                int index = 240 - offset;
                int size = length + 33;
                int value = seed * 4 + 99;
                byte[] data = DATA;
                byte[] out = new byte[size];
                int last = size - 1;
                int pos;
                int next;
                if (data == null) {
                    pos = 0;
                    next = index;
                    next++;
                    value = -index + last - 2;
                } else {
                    pos = 0;
                    next = index;
                }
                while (true) {
                    out[pos] = (byte) value;
                    if (pos == last) {
                        // Unlike the outer decode, this one interns its own result.
                        return new String(out, 0).intern();
                    }
                    byte b = data[next];
                    pos++;
                    next++;
                    value = -b + value - 2;
                }
            }

            @SuppressWarnings(value = "unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        };
        
        // DATA[47] is 19, so the action comes from offset 20 with 46 characters (25 + 21);
        // watchGeofences uses the same expression, and the filter matches only while both agree.
        int actionOffset = DATA[47] + 1;
        // Only senders holding the broadcast permission can deliver here; the null Handler runs
        // onReceive on the main thread.
        mContext.registerReceiver(mInternalGeofenceReceiver,
                new IntentFilter(decode(actionOffset, actionOffset + 5, DATA[16]).intern()),
                ProximityManager.getBroadcastPermission(), null);
    }
    
    @Override
    public void setUp(Context context) {
        byte seed = DATA[16];
        ProximityLog.logInfo(decode(seed, seed, DATA[7]).intern());
    }
    
    @Override
    public void cleanUp(Context context) {
    	  // unregisterReceiver throws IllegalArgumentException if the receiver is already gone, so
    	  // a second cleanUp call fails.
    	  mContext.unregisterReceiver(mInternalGeofenceReceiver);
    	  mGoogleApiClient.disconnect();
    }



    public List<com.google.android.gms.location.Geofence> toGoogleGeofence(List<Geofence> fences) {
        List<com.google.android.gms.location.Geofence> gFences =
                new LinkedList<com.google.android.gms.location.Geofence>();

        // Order is kept, and each conversion is left to the model's toGoogleGeofence.
        for (Geofence fence : fences) {
            gFences.add(fence.toGoogleGeofence());
        }

        return gFences;
    }

    public List<Geofence> fromGoogleGeofence(List<com.google.android.gms.location.Geofence> fences) {
        List<Geofence> mFences = new LinkedList<Geofence>();
        for (com.google.android.gms.location.Geofence fence : fences) {
            // An ID that is not in the map adds null instead of being skipped, so the result
            // always has one entry per input fence.
            mFences.add(mObservedGeofences.get(fence.getRequestId()));
        }
        return mFences;
    }


    public void watchGeofences(List<Geofence> geofences) {
        // Returning before the map is touched leaves the previous set of geofences in place.
        if (!mGoogleApiClient.isConnected()) {
            ProximityLog.logInfo("Geofences not registered: location client is not connected");
            return;
        }
        // Clearing first means the receiver resolves only the current set; with duplicate ids the
        // later geofence wins in the map, though both are sent to Play services.
        mObservedGeofences.clear();
        for (Geofence geofence : geofences) {
            mObservedGeofences.put(geofence.getId(), geofence);
        }

        int actionOffset = DATA[47] + 1;
        Intent intent = new Intent(decode(actionOffset, actionOffset + 5, DATA[16]).intern());
        // Request code 0 with FLAG_UPDATE_CURRENT resolves to the same PendingIntent each call, so
        // removeGeofences drops all fences added earlier through it before the new ones go in;
        // neither result is awaited.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, pendingIntent);
        LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, toGoogleGeofence(geofences), pendingIntent);
    }

    public Geofence getGeofence(String id) {
        // Returns null for an id not set by the latest successful watchGeofences.
        return mObservedGeofences.get(id);
    }

    // Decodes an obfuscated string from DATA.
    private static String decode(int offset, int length, int seed) {
        // Output length is length + 21; deltas start at DATA[offset + 4], and each character is
        // the previous plus the byte minus 2. Example: offset 20 with length 25 reads DATA[24..68]
        // for 46 characters.
        int size = length + 21;
        int index = offset + 4;
        byte[] data = DATA;
        int value = 99 - seed * 28;
        byte[] out = new byte[size];
        int last = size - 1;
        int pos;
        int next;
        if (data == null) {
            pos = 0;
            next = index;
            next++;
            value = value + index - 2;
        } else {
            pos = 0;
            next = index;
        }
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            byte b = data[next];
            pos++;
            next++;
            value = b + value - 2;
        }
    }
}
