/*
 * Keeps the app's keys in memory and in private preferences, and decides on each registration
 * whether a new session begins. The same application id in the same process only refreshes the
 * keys. Otherwise the session id is reset, the core module is installed, every module is told the
 * core is ready, and the start and installed-modules events go out after a location lookup. The
 * inner Data object reads the current keys from the enclosing session each time it is called.
 */
package com.dorvofen.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import com.dorvofen.core.internal.LocationConnector;
import com.dorvofen.core.internal.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The session with the MaaS server: the app's keys, the installed modules, and the data that every
 * event carries. Registering the keys starts the session: the modules are told the core is ready,
 * and the session start and the installed modules are sent. The keys are kept, so a later
 * registration with the context alone uses them.
 */
public abstract class CoreSessionImp implements CoreSessionSenderI {

    private static final String PREFS_SESSION = "com.dorvofen.core.session";

    private final CoreModuleManager mModuleManager = new CoreModuleManager();
    private String mApplicationId;
    private String mAccessKey;
    private String mSignatureKey;
    private String mEncryptionKey;
    private String mSessionId;
    private SessionData mSessionData;

    protected String getApplicationId() {
        return mApplicationId;
    }

    protected String getSignatureKey() {
        return mSignatureKey;
    }

    /**
     * Made lazily and kept until a registration starts a new session; synchronized so two threads
     * asking at once get the same id.
     */
    protected synchronized String getSessionId(Context context) {
        if (mSessionId == null) {
            mSessionId = UUID.randomUUID().toString();
        }
        return mSessionId;
    }

    protected SessionData getSessionData() {
        return mSessionData;
    }

    protected void installModules(CoreSessionImp session, CoreModule... modules) {
        for (CoreModule module : modules) {
            // The session passed in must be a PwCoreSession, or the cast throws.
            module.setCoreSession((PwCoreSession) session);
            module.setCoreModuleManager(mModuleManager);
            module.setInstalled(true);
            mModuleManager.add(module);
        }
    }

    /**
     * Registers the keys kept by an earlier registration; without them there is no session.
     */
    protected void registerKeys(CoreSessionImp session, Context context) {
        SharedPreferences prefs = Utils.getSharedPreferences(context, PREFS_SESSION);
        String applicationId = prefs.getString("applicationId", null);
        // Only the application id decides whether keys were kept; the other three may come back
        // null and are passed on as they are.
        if (applicationId == null) {
            PwLog.d("CoreSession", "No MaaS keys registered");
            return;
        }
        registerKeys(session, context, applicationId, prefs.getString("accessKey", null),
                prefs.getString("signatureKey", null), prefs.getString("encryptionKey", null));
    }

    protected void registerKeys(CoreSessionImp session, Context context, String applicationId, String accessKey,
                                String signatureKey, String encryptionKey) {
        // The Application context is what gets kept and compared below, so any context of the same
        // process finds the same session.
        Context appContext = context.getApplicationContext();
        // commit writes synchronously, so the keys are stored before the modules start and a later
        // context-only registration can read them.
        Utils.getSharedPreferences(appContext, PREFS_SESSION).edit()
                .putString("applicationId", applicationId).putString("accessKey", accessKey)
                .putString("signatureKey", signatureKey).putString("encryptionKey", encryptionKey).commit();
        // A session lasts as long as the app's process, whose Application context it keeps.
        boolean sameSession = applicationId.equals(mApplicationId) && mSessionData instanceof Data
                && ((Data) mSessionData).context == appContext;
        if (!sameSession) {
            // Clearing the id makes getSessionId create a new one, which sendSessionStart does
            // below; switching to another application id gets a new session id, re-registering the
            // same one keeps it.
            mSessionId = null;
        }
        mApplicationId = applicationId;
        mAccessKey = accessKey;
        mSignatureKey = signatureKey;
        mEncryptionKey = encryptionKey;
        mSessionData = new Data(appContext);
        if (sameSession) {
            // The same session keeps its modules and sends no second start event; only the key
            // fields above change.
            return;
        }
        // The core's own module is installed on every new session before the loop, so it is
        // notified too.
        installModules(session, PwCoreModule.getInstance());
        boolean[] flags = CoreModule.checkForUpdateFlags(appContext, Config.SDK_VERSION);
        // Iterates a copy, so a module installed from onCoreInitialized does not break the loop,
        // though it is not notified in this pass.
        for (CoreModule module : mModuleManager.getModules()) {
            module.onCoreInitialized(appContext, flags[0], flags[1]);
        }
        sendSessionStart(appContext);
        sendInstalledModules(appContext);
    }

    @Override
    public void sendSessionStart(final Context context) {
        // Id and time are taken now, before the location lookup, so the start event carries the
        // moment of registration even if the fix comes later.
        final String sessionId = getSessionId(context);
        final String timestamp = Utils.getCurrentTimeFormatted();
        LocationConnector.getBestLocation(context, new LocationConnector.OnLocationReceivedListener() {
            @Override
            public void onLocationReceived(Location location) {
                Analytics.sendAnalyticEventStart(context, sessionId, location, timestamp);
            }
        });
    }

    @Override
    public void sendInstalledModules(final Context context) {
        // Skipped when Analytics reports the installed modules as already sent.
        if (Analytics.isAnalyticsSentInstalledModules(context)) {
            return;
        }
        LocationConnector.getBestLocation(context, new LocationConnector.OnLocationReceivedListener() {
            @Override
            public void onLocationReceived(Location location) {
                try {
                    Analytics.sendAnalyticsInstalledModules(context, Analytics.buildAnalyticsInstalledModules(context, location));
                } catch (JSONException e) {
                    PwLog.d("CoreSession", "Installed modules not sent: " + e);
                }
            }
        });
    }

    /**
     * The data of the session that each event carries.
     */
    private class Data implements SessionData {

        /**
         * The Application context; registerKeys compares it by identity to tell whether the
         * process, and so the session, is the same.
         */
        private final Context context;

        Data(Context context) {
            this.context = context;
        }

        @Override
        public String getAllDataPayload(String sdk, String sessionId, String timestamp, String action) {
            try {
                JSONObject payload = new JSONObject();
                payload.put("sdk", sdk);
                payload.put("sessionId", sessionId);
                payload.put("timestamp", timestamp);
                payload.put("action", action);
                // Read from the enclosing session at call time, as is the access key, so a payload
                // built after a re-registration carries the new values.
                payload.put("applicationId", mApplicationId);
                payload.put("appVersionCode", getAppVersionCode());
                payload.put("sdkVersion", Config.SDK_VERSION);
                payload.put("environment", Config.ENVIRONMENT);
                payload.put("os", "Android " + Build.VERSION.RELEASE);
                payload.put("device", Build.MANUFACTURER + " " + Build.MODEL);
                return payload.toString();
            } catch (JSONException e) {
                // A JSON failure gives callers null, not an exception.
                return null;
            }
        }

        @Override
        public void addModulesToData(String control, JSONObject jobj, String[] modules) {
            try {
                // If writing fails part-way, the caller's object keeps what was already put.
                jobj.put("control", control);
                JSONArray list = new JSONArray();
                for (String module : modules) {
                    list.put(module);
                }
                jobj.put("modules", list);
            } catch (JSONException e) {
                PwLog.d("CoreSession", "Modules not added: " + e);
            }
        }

        @Override
        public void addLocationToData(JSONObject jobj, Location location) {
            // No location leaves the object without a location key rather than writing null.
            if (location == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject();
                json.put("latitude", location.getLatitude());
                json.put("longitude", location.getLongitude());
                json.put("accuracy", location.getAccuracy());
                jobj.put("location", json);
            } catch (JSONException e) {
                PwLog.d("CoreSession", "Location not added: " + e);
            }
        }

        @Override
        public String getAppAccessKey() {
            return mAccessKey;
        }

        @Override
        public int getAppVersionCode() {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // 0 when the package manager cannot find the app's own package.
                return 0;
            }
        }
    }
}
