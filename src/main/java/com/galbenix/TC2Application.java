/*
 * Sets up process-wide services when the app starts and keeps shared state in static fields that
 * activities read: the storage client, the authentication flag, the showing activity, dialogs and
 * cached typefaces. A fixed-rate timer and a screen-on receiver both call requestUpdates, which
 * checks what storage already holds and runs an UpdateTask on the showing activity's UI thread to
 * refresh those data types. The delivery web service is bound asynchronously, so getWebService can
 * return null until the connection callback fires. ExitPropertyAsync logs out of a property and
 * returns to the lobby. onCreate must run first, because getStorage, getAppContext and the dialogs
 * depend on the static client and context it sets.
 */
package com.galbenix;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.galbenix.client.GalbenixClientImpl;
import com.galbenix.delivery.model.WebService;
import com.galbenix.delivery.service.DeliveryWebService;
import com.galbenix.lang.AuthenticationDetails;
import com.galbenix.lang.DataType;
import com.galbenix.lang.User;
import com.galbenix.model.ApplicationDetails;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.dyncontent.DynamicMenu;
import com.galbenix.model.dyncontent.DynamicPage;
import com.galbenix.model.salesandevets.SalesItem;
import com.galbenix.task.UpdateTask;
import com.galbenix.ui.CustomDialog;
import com.galbenix.ui.CustomProgressDialog;
import com.galbenix.ui.LobbyPageActivity;
import com.galbenix.ui.utils.GraphicDrawableLRUCache;
import com.galbenix.utils.GoogleAnalyticsHelper;
import com.galbenix.webservice.WebServiceStub;
import com.dratelin.ProximityApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.dorvofen.analytics.PwAnalyticsModule;
import com.dorvofen.core.PwCoreSession;
import com.dorvofen.core.PwLog;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.io.File;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class TC2Application extends ProximityApplication {

    public static final int DIALOG_DISMISS = -1;
    /**
     * Integer.MAX_VALUE sits outside the small button range below (1 to 3) and apart from
     * DIALOG_DISMISS (-1), so this dialog id cannot collide with those values.
     */
    public static final int DIALOG_ID_EXIT_PROPERTY = Integer.MAX_VALUE;
    public static final int BUTTON_CLOSE = 1;
    public static final int BUTTON_NO = 2;
    public static final int BUTTON_YES = 3;
    /**
     * Set by ApplicationStateTask on the timer thread whenever this process is not in the
     * foreground, and read by requestUpdates and checkUpdated to skip update work while hidden.
     */
    public static boolean appBackground;
    public static GraphicDrawableLRUCache cachedGraphicsImages = null;
    public static DynamicPage welcomePage = null;

    private static final String LOG_TAG = TC2Application.class.getSimpleName();

    /**
     * Keyed by asset path; guarded by synchronizing on the table itself in get(Context, String),
     * so each font file is loaded from assets at most once per process unless loading fails.
     */
    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();
    public static List<DynamicMenu> leftMenus = null;
    public static List<DynamicMenu> rightMenus = null;
    public static String APP_DIRECTORY_NAME;
    /**
     * Created in onCreate; getStorage and the dialog handlers dereference it, so they must not run
     * before onCreate.
     */
    public static GalbenixClient client;

    private static User user;
    /**
     * Static, so every instance and the static ExitPropertyAsync see the same flag;
     * ExitPropertyAsync writes it directly, without going through setAuthenticated.
     */
    private static boolean isAuthenticated;
    private static Context context;
    private static Activity currentShowingActivity;
    /**
     * Holds the most recently built choice dialog; exitPropertyAlternate depends on
     * showChoiceDialog having just assigned it.
     */
    protected static CustomDialog messageDialog;
    /**
     * Only the latest progress dialog is kept, so dismissProgressDialog closes that one and no
     * earlier one.
     */
    protected static CustomProgressDialog progressDialog;
    private ServiceConnection connection;
    private File appDirectory;
    private Waiter waiter;
    private Typeface mCustomTypeface;
    private Typeface mCustomButtonTypeface;
    private ArrayList<DynamicPage> resultPages;
    private UpdateTask updateTask;
    private WebService service;
    private Timer timer;
    protected int dialogId;
    private ScreenReceiver screenReceiver;
    private boolean isInProperty;
    /**
     * Set only when uncaught exception handling is enabled in resources; the uncaught handler
     * schedules it to relaunch the app.
     */
    private PendingIntent crashReportPendingIntent = null;


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else because initImageLoader builds its configuration from this
        // static context and setupMaaS reads resources through getAppContext.
        context = getApplicationContext();

        if (cachedGraphicsImages == null) {
            cachedGraphicsImages = new GraphicDrawableLRUCache(getApplicationContext());
        }

        // Configures the shared ImageLoader singleton once: weak-reference memory cache, MD5-named
        // disk files capped at 50 MB, and FIFO task order.
        initImageLoader();

        APP_DIRECTORY_NAME = getString(R.string.app_name);
        // Must come before clearDataIfNecessary and any getStorage call, since storage is reached
        // only through this client.
        client = new GalbenixClientImpl(this);

        // Register broadcast receiver
        IntentFilter filter = new IntentFilter();
        // Screen-on triggers an update request in ScreenReceiver; screen-off and configuration
        // changes are received but do nothing.
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        screenReceiver = new ScreenReceiver();
        this.registerReceiver(screenReceiver, filter);

        // Prepare task
        timer = new Timer();
        // First run after 1000 ms, then every 5 * 60 * 1000 = 300000 ms (5 minutes), to track
        // foreground state and request updates.
        timer.scheduleAtFixedRate(new ApplicationStateTask(), 1000, 5 * 60 * 1000);

        // Timeout of 30 * 60 * 1000 = 1800000 ms (30 minutes); touch() forwards user activity to
        // it.
        waiter = new Waiter(30 * 60 * 1000, getApplicationContext());
        waiter.start();

        connectService();

        // Either typeface can be null if the asset fails to load; the getters below then fall back
        // to Typeface.MONOSPACE.
        mCustomTypeface = TC2Application.get(context, "fonts/avenirltstd-light.otf");
        mCustomButtonTypeface = TC2Application.get(context, "fonts/avenirltstd-medium.otf");

        // Resource flags are compared to "true" ignoring case, so any other value, including an
        // empty string, leaves push disabled.
        if (getResources().getString(R.string.push_notification).equalsIgnoreCase("true")) {

            UAirship.takeOff(this);
            Log.d("PUSH", "enablepush2");
            PushManager.enablePush();
        }
        if (getResources().getString(R.string.use_uncaught_exception_handling).equalsIgnoreCase("true")) {

            // FLAG_ONE_SHOT means the relaunch intent can fire only once; it targets the package's
            // own launch activity.
            crashReportPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                    getPackageManager().getLaunchIntentForPackage(getPackageName()), PendingIntent.FLAG_ONE_SHOT);
            // Keeps the previous handler before replacing it process-wide with the crash handler
            // below.
            defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);
        }

        // Runs after the client is built so a version change can wipe stored data before any
        // update request reads it.
        clearDataIfNecessary();
        setupMaaS();
    }

    /**
     * Does nothing unless the enable_maas resource is "true"; the analytics module is installed
     * before registerKeys so it is present when the session registers its keys.
     */
    private void setupMaaS(){
        if(isMaaSEnabled()) {
            PwLog.setShowLog(true);

            String appId = getResources().getString(R.string.maas_appid);
            String accessKey = getResources().getString(R.string.maas_accesskey);
            String signatureKey = getResources().getString(R.string.maas_signaturekey);
            String encryptionKey = getResources().getString(R.string.maas_encryptionkey);

            // isMaaSAnalyticsEnabled also requires isMaaSEnabled, so analytics never turns on by
            // itself.
            if(isMaaSAnalyticsEnabled()) {
                PwCoreSession.getInstance().installModules(PwAnalyticsModule.getInstance());
            }
            PwCoreSession.getInstance().registerKeys(this, appId, accessKey, signatureKey, encryptionKey);
        }
    }

    /**
     * Wipes all stored data whenever the installed version code differs from the one last saved,
     * then saves the new code. For example, stored 12 and installed 13 deletes everything and
     * stores 13; a second start with 13 leaves data alone.
     */
    public void clearDataIfNecessary() {
        int versionCode = 0;

        try {
            // If the package lookup fails, versionCode stays 0 and is still compared, so a stored
            // non-zero code would trigger a wipe.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        GalbenixStorage storage = getStorage();

        if (versionCode != storage.getLastCodeVersiont()) {
            storage.deleteAllData();
            storage.setNewCodeVersion(versionCode);
        }
    }

    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY)
                .memoryCache(new WeakMemoryCache())
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Sizes a cache from the per-app memory class read from the application context's
     * ActivityManager. For 32 MB: 33554432 / 8 = 4194304 bytes; for 64 MB: 67108864 / 16 = 4194304
     * bytes; any other class, such as 128 MB, gives a quarter: 33554432 bytes.
     */
    public int getOptimalCacheSizeInBytes(Context context) {
        ActivityManager am = ((ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE));
        int memoryClassBytes = am.getMemoryClass() * 1024 * 1024;
        return am.getMemoryClass() == 32 ? memoryClassBytes / 8 : (am.getMemoryClass() == 64 ? memoryClassBytes / 16
                : memoryClassBytes / 4);
    }

    public void initGoogleAnalytics(int configResId) {
        GoogleAnalyticsHelper.init(this, configResId);
    }

    /**
     * The analytics helpers are no-ops until initGoogleAnalytics has created the helper instance.
     */
    public static void trackScreen(String screenName) {
        if (GoogleAnalyticsHelper.getInstance() != null) {
            GoogleAnalyticsHelper.getInstance().trackScreen(screenName);
        }
    }

    public static void trackEvent(String category, String action) {
        if (GoogleAnalyticsHelper.getInstance() != null) {
            GoogleAnalyticsHelper.getInstance().trackEvent(category, action);
        }
    }

    public static void trackEvent(String category, String action, String label, long value) {
        if (GoogleAnalyticsHelper.getInstance() != null) {
            GoogleAnalyticsHelper.getInstance().trackEvent(category, action, label, value);
        }
    }

    public void touch() {
        waiter.touch();
    }

    /**
     * bindService is asynchronous, so after a reconnect this still returns the current field,
     * which may be null or the old instance, until onServiceConnected assigns the new one.
     */
    public WebService getWebService() {
        if (service == null || !service.isActing()) {
            connectService();
        }
        return service;
    }

    private void connectService() {
        // A new ServiceConnection is created and bound on every call; its callbacks set or clear
        // the service field.
        connection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
                Log.d(LOG_TAG, "Disconnect service");
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder bind) {
                // The cast assumes DeliveryWebService returns its LocalBinder from onBind, as it
                // is a service in the same process.
                service = ((DeliveryWebService.LocalBinder) bind).getService();
                Log.d(LOG_TAG, "Connect service");
            }
        };

        Intent intent = new Intent(getApplicationContext(), DeliveryWebService.class);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Defers by 1 s and then decides on the main thread. While the app is in the background it
     * only cancels this one-shot timer; the shared state-polling timer keeps running.
     */
    public void checkUpdated() {
        // Handler binds to the calling thread's looper, so checkUpdated must be called from a
        // thread with a looper, such as the main thread.
        final Handler uiHandler = new Handler();
        final Timer check = new Timer();
        check.schedule(new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!appBackground) {
                            requestUpdates();
                        } else {
                            check.cancel();
                        }
                    }
                });
            }
        }, 1000);
    }

    public void setAllPropertyPages(List<DynamicPage> pages) {
        // Callers must pass an ArrayList; any other List implementation throws ClassCastException
        // here. The pages go into the static propertyPages, which ExitPropertyAsync also
        // overwrites.
        propertyPages = (ArrayList<DynamicPage>) pages;
    }

    public ArrayList<DynamicPage> getAllPropertyPages() {
        return propertyPages;
    }

    public void setAllResultPages(List<DynamicPage> pages) {
        resultPages = (ArrayList<DynamicPage>) pages;
    }

    public ArrayList<DynamicPage> getAllResultPages() {
        return resultPages;
    }

    public GalbenixClient getClient() {
        return client;
    }

    public static GalbenixStorage getStorage() {
        return client.getStorage();
    }

    /**
     * Storage checks run on a new background thread; the UpdateTask is then created and executed
     * on the UI thread of the showing activity, as an AsyncTask requires.
     */
    public void requestUpdates() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Proceeds when no task has been made yet, or when the last one is not running and
                // the app is in the foreground.
                if (updateTask == null || (!updateTask.getStatus().equals(Status.RUNNING) && !appBackground)) {
                    final Collection<DataType> dataTypes = new ArrayList<DataType>();
                    final StringBuilder buffer = new StringBuilder("Request Galbenix updates: ");

                    // Only data types already present in storage are requested, so this refreshes
                    // cached data and does not fetch anything new.
                    if (getStorage().existEula()) {
                        dataTypes.add(DataType.EULA);
                        buffer.append("eula, ");
                    }

                    if (getStorage().existApplicationDetails()) {
                        dataTypes.add(DataType.APPLICATION_DETAILS);
                        buffer.append("application details, ");
                    }

                    // When logged in with stored authentication details, only those are refreshed;
                    // otherwise the last visited property's cached data is refreshed instead.
                    if (isAuthenticated() && getStorage().getAuthenticationDetails() != null) {
                        dataTypes.add(DataType.AUTHENTICATION_DETAILS);
                        buffer.append("authentication details, ");
                    } else {
                        GalbenixStorage storage = getStorage();
                        String propUuid = getStorage().getLastPropertyUuid();

                        // A null last-property uuid, or one with no stored details, adds nothing
                        // for the property branch.
                        if (propUuid != null && getStorage().existPropertyDetails(propUuid)) {
                            dataTypes.add(DataType.PROPERTY_DETAILS);
                            dataTypes.add(DataType.PROPERTY_GRAPHICS);
                            dataTypes.add(DataType.PROPERTY_DETAILS);
                            dataTypes.add(DataType.PROPERTY_GRAPHICS);

                            if (storage.existPropertyDirectory(propUuid)) {
                                dataTypes.add(DataType.PROPERTY_DIRECTORY);
                            }
                            if (storage.existPropertyMaps(propUuid)) {
                                dataTypes.add(DataType.PROPERTY_MAPS);
                            }
                            if (storage.existSalesDatabase(propUuid)) {
                                dataTypes.add(DataType.PROPERTY_SALES);
                            }
                            if (storage.existPropertyMapDirections(propUuid)) {
                                dataTypes.add(DataType.PROPERTY_MAP_DIRECTIONS);
                            }
                            if (storage.existFacebookPosts(propUuid)) {
                                dataTypes.add(DataType.FACEBOOK);
                            }
                            if (storage.existMovies(propUuid)) {
                                dataTypes.add(DataType.PROPERTY_MOVIES);
                            }
                            buffer.append("property details and graphics, ");
                        }
                    }

                    // If nothing is requested, or no activity is showing, the request is dropped
                    // without a task being created.
                    if (!dataTypes.isEmpty() && getCurrentShowingActivity() != null) {
                        getCurrentShowingActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateTask = new UpdateTask(TC2Application.this);
                                // Every branch that adds a data type also appends ", ", so a
                                // non-empty list always ends with that separator. For example,
                                // "Request Galbenix updates: eula, " becomes "Request Galbenix
                                // updates: eula".
                                buffer.setLength(buffer.length() - ", ".length());
                                Log.i("TC2Application", buffer.toString());
                                updateTask.execute(dataTypes.toArray(new DataType[0]));
                            }
                        });
                    }
                }
            }
        }).start();

    }

    /**
     * Creates a random identifier on first call and stores it under "appUuid" with a synchronous
     * commit, so later calls and later launches return the same value until app data is cleared.
     */
    public String getDeviceToken() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        String appUuid = preferences.getString("appUuid", null);
        if (appUuid == null) {
            appUuid = generateUuid();

            Editor editor = preferences.edit();
            editor.putString("appUuid", appUuid);
            editor.commit();
        }
        return appUuid;
    }

    /**
     * Same lazy create-and-store scheme as getDeviceToken but under the "DeviceUniqueId" key, so
     * the two identifiers are generated independently and differ.
     */
    public String getDeviceUniqueId() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        String DeviceUniqueId = preferences.getString("DeviceUniqueId", null);
        if (DeviceUniqueId == null) {
            DeviceUniqueId = generateUuid();

            Editor editor = preferences.edit();
            editor.putString("DeviceUniqueId", DeviceUniqueId);
            editor.commit();
        }
        return DeviceUniqueId;
    }

    /**
     * Builds a 36-character string in 8-4-4-4-12 groups of lowercase hexadecimal digits from
     * SecureRandom, e.g. 8 + 4 + 4 + 4 + 12 = 32 digits plus 4 hyphens. No version or variant bits
     * are set.
     */
    private String generateUuid() {
        final Random rnd = new SecureRandom();
        final String availableSymbolsStr = "0123456789abcdef";
        final char[] availableSymbols = availableSymbolsStr.toCharArray();

        StringBuffer uuidBuffer = new StringBuffer(36);
        uuidBuffer.append(createUuidSection(rnd, availableSymbols, 8));
        uuidBuffer.append("-");
        uuidBuffer.append(createUuidSection(rnd, availableSymbols, 4));
        uuidBuffer.append("-");
        uuidBuffer.append(createUuidSection(rnd, availableSymbols, 4));
        uuidBuffer.append("-");
        uuidBuffer.append(createUuidSection(rnd, availableSymbols, 4));
        uuidBuffer.append("-");
        uuidBuffer.append(createUuidSection(rnd, availableSymbols, 12));

        return uuidBuffer.toString();
    }

    private String createUuidSection(Random rnd, char[] availableSymbols, int length) {
        StringBuffer res = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            // nextInt(16) gives an index from 0 to 15, covering each of the 16 symbols.
            int rndIndex = rnd.nextInt(availableSymbols.length);
            res.append(availableSymbols[rndIndex]);
        }
        return res.toString();
    }

    public boolean isInProperty() {
        return isInProperty;
    }

    /**
     * Cached graphics are cleared only when the flag actually changes; setting the same value
     * again keeps them.
     */
    public void setInProperty(boolean isInProperty) {
        if (isInProperty != this.isInProperty) {
            getStorage().clearCachedGraphics();
        }

        this.isInProperty = isInProperty;
    }

    public boolean isAuthenticated() {
        return isAuthenticated;
    }

    /**
     * A change in login state clears cached graphics and drops the cached user, so getUser_2
     * rebuilds it from storage on next call.
     */
    public void setAuthenticated(boolean isAuthenticated) {
        if (isAuthenticated != TC2Application.isAuthenticated) {
            getStorage().clearCachedGraphics();
            user = null;
        }

        TC2Application.isAuthenticated = isAuthenticated;
    }

    /**
     * Never returns null: it returns the cached user, else the user from stored authentication
     * details when logged in, else a new empty User, which is then cached.
     */
    public User getUser_2() {
        if (user != null) {
            return user;

        } else {
            if (isAuthenticated()) {
                AuthenticationDetails authDetails = getStorage().getAuthenticationDetails();
                if (authDetails != null) {
                    user = getStorage().getAuthenticationDetails().getUser();
                }
            }

            if (user == null) {
                user = new User();
            }

            return user;
        }
    }

    /**
     * Computed once and cached. Prefers the files directory under the external storage package
     * path; if external storage is not mounted or the directory cannot be created, it uses the
     * private files directory.
     */
    public File getApplicationDirectory() {
        if (appDirectory == null) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                String packageName = getPackageName();
                String path = Environment.getExternalStorageDirectory().toString();
                path += "/Android/data/" + packageName;

                // To access files stored in external storage, you must hold
                // the WRITE_EXTERNAL_STORAGE or READ_EXTERNAL_STORAGE.
                appDirectory = new File(path, "/files");
                appDirectory.mkdirs();

                if (appDirectory.exists() && appDirectory.isDirectory()) {
                    Log.d(LOG_TAG, "Storage: " + appDirectory.getAbsolutePath());
                    // Returns early, so the external directory case skips the second log line
                    // below.
                    return appDirectory;
                } else {
                    appDirectory = getFilesDir();
                }
            } else {
                // Fall back to the app's private files directory
                appDirectory = getFilesDir();
            }
        }
        Log.d(LOG_TAG, "### Storage: " + appDirectory.getAbsolutePath());
        return appDirectory;
    }

    /**
     * Closes the web service stub before finishing the given activity.
     */
    public void exit(Activity activity) {
        WebServiceStub.getInstance(getApplicationContext()).close();
        activity.finish();
    }

    public void restart(Activity activity) {
        // The launch intent gets CLEAR_TOP and NEW_TASK; NEW_TASK is needed because the start is
        // issued from the application context, not an activity.
        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        mStartActivity.addCategory(Intent.CATEGORY_HOME);
        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mStartActivity);
        exit(activity);
    }

    /**
     * Schedules the launch activity 300 ms ahead with a one-shot alarm, then kills the process
     * with System.exit(0); the alarm outlives the process and starts the app again.
     */
    public void quick_restart() {
        WebServiceStub.getInstance(getApplicationContext()).close();
        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addCategory(Intent.CATEGORY_HOME);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 300, pendingIntent);
        System.exit(0);
    }

    public static Activity getCurrentShowingActivity() {
        return currentShowingActivity;
    }

    public void setCurrentShowingActivity(Activity currentShowingActivity) {
        TC2Application.currentShowingActivity = currentShowingActivity;
    }

    public static Context getAppContext() {
        return TC2Application.context;
    }

    public Typeface getCustomFontTypeface() {
        if (mCustomTypeface == null) {
            mCustomTypeface = Typeface.MONOSPACE;
        }

        return mCustomTypeface;
    }

    public Typeface getCustomButtonFontTypeface() {
        if (mCustomButtonTypeface == null) {
            mCustomButtonTypeface = Typeface.MONOSPACE;
        }

        return mCustomButtonTypeface;
    }

    /**
     * A failed load logs, returns null and caches nothing, so a later call with the same path
     * tries the asset again.
     */
    public static Typeface get(Context c, String assetPath) {
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(c.getAssets(), assetPath);
                    typefaceCache.put(assetPath, t);
                } catch (Exception e) {
                    Log.e("TC2Application", "Could not get typeface '" + assetPath + "' because " + e.getMessage());
                    return null;
                }
            }
            return typefaceCache.get(assetPath);
        }
    }

    /**
     * Order matters: showChoiceDialog must assign messageDialog first; its buttons are then
     * replaced so "yes" runs ExitPropertyAsync and "no" gets a null listener.
     */
    public static void exitPropertyAlternate(Context pContext) {
        showChoiceDialog(pContext, pContext.getResources().getString(R.string.exit_property_title), pContext
                .getResources().getString(R.string.exit_property_warning));
        messageDialog.setButton1(pContext.getResources().getString(R.string.yes), new OnClickListener() {

            @Override
            public void onClick(View v) {
                new ExitPropertyAsync().execute();

            }
        });
        messageDialog.setButton2(pContext.getResources().getString(R.string.no), null);
    }

    public static void showChoiceDialog(Context pContext, CharSequence title, CharSequence message) {
        showChoiceDialog(pContext, title, message, 0);
    }

    public static void showChoiceDialog(Context pContext, CharSequence title, CharSequence message, int dialogId) {
        messageDialog = new CustomDialog(pContext, R.style.BrambletonDialogTheme);
        messageDialog.setTitle(title);
        messageDialog.setMessage(message);
        // The "yes" action clears the last property uuid and brings the lobby to the front, only
        // when application details are stored; otherwise the click does nothing.
        messageDialog.setButton1(pContext.getResources().getString(R.string.yes), new OnClickListener() {

            @Override
            public void onClick(View v) {
                ApplicationDetails appDetails = client.getStorage().getApplicationDetails();
                if (appDetails != null) {
                    client.getStorage().setLastPropertyUuid(null);
                    Intent intent = new Intent(v.getContext(), LobbyPageActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    v.getContext().startActivity(intent);
                }
            }
        });
        messageDialog.setButton2(pContext.getResources().getString(R.string.no), new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        messageDialog.show();
    }

    public void showProgressDialog(CharSequence title, CharSequence message) {
        // Uses the lobby activity's static reference as the window owner, unlike the static
        // overload, which uses the showing activity.
        progressDialog = new CustomProgressDialog(LobbyPageActivity.mActivity, R.style.BrambletonProgressDialogTheme);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Shown on the activity currently showing, as a dialog needs an activity window.
     */
    public static void showProgressDialog(CharSequence title) {
        progressDialog = new CustomProgressDialog(getCurrentShowingActivity(), R.style.BrambletonProgressDialogTheme);
        progressDialog.setTitle(title);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Converts native heap byte counts to megabytes by dividing by 1048576 (1024 * 1024), so
     * 3145728 free bytes logs as 3.00 MB. Logs both native and Java heap figures and returns the
     * native free megabytes.
     */
    public static Double getHeapFree() {
        final Double allocated = (double) Debug.getNativeHeapAllocatedSize() / ((double) 1048576);
        final Double available = (double) Debug.getNativeHeapSize() / 1048576.0;
        final Double free = (double) Debug.getNativeHeapFreeSize() / 1048576.0;
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        Log.d("tag", "debug. =================================");
        Log.d("tag", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB ("
                + df.format(free) + "MB free)");
        Log.d("tag",
                "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576)) + "MB of "
                        + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)) + "MB ("
                        + df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576)) + "MB free)");
        return free;
    }

    public void startInitialProfileSettingsActivity() {

    }

    /**
     * Read through getAppContext, so this needs onCreate to have set the static context.
     */
    public static boolean isMaaSEnabled(){
        return getAppContext().getResources().getString(R.string.enable_maas).equalsIgnoreCase("true");
    }

    public static boolean isMaaSAnalyticsEnabled(){
        return getAppContext().getResources().getString(R.string.enable_maas_analytics).equalsIgnoreCase("true") && isMaaSEnabled();
    }

    /**
     * Returns a mutable single-entry HashMap; initial capacity 1 matches the one entry it holds.
     */
    public static Map<String,String> buildParameter(String key, String value){
        HashMap<String, String> map = new HashMap<String, String>(1);
        map.put(key, value);
        return map;
    }

    public void startCustomSalesDescriptionActivity(SalesItem salesItem) {

    }

    /**
     * Static so ExitPropertyAsync, a static nested class, can replace the pages without an
     * application instance.
     */
    private static ArrayList<DynamicPage> propertyPages;

    /**
     * Must be created and executed on the UI thread: onPreExecute shows the progress dialog on the
     * showing activity, and onPostExecute dismisses it and opens the lobby.
     */
    public static class ExitPropertyAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(context.getResources().getString(R.string.please_wait));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Resets the static login state directly, so cached graphics are not cleared here as
            // setAuthenticated would do.
            isAuthenticated = false;
            user = null;

            // Saves the logged-out state while keeping the stored username and password.
            client.getStorage().setLoginInfo(false, client.getStorage().getUsername(),
                    client.getStorage().getPassword());
            String propertyUuid = client.getStorage().getLastPropertyUuid();
            // Dereferences the last property's stored details, so a property with no stored
            // details makes this throw on the background thread.
            propertyPages = client.getStorage().getPropertyDetails(propertyUuid).getPages();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            WebServiceStub.getInstance(context).setMessageList(null);
            Intent intent = new Intent(context, LobbyPageActivity.class);
            // NEW_TASK is required because the start uses the application context; CLEAR_TOP
            // removes activities above an existing lobby.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Runs on the Timer thread; its Handler is made when onCreate constructs the task on the main
     * thread, so posted requests run on the main looper.
     */
    private class ApplicationStateTask extends TimerTask {
        private Handler uiHandler = new Handler();

        @Override
        public void run() {
            ActivityManager actvityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> infos = actvityManager.getRunningAppProcesses();

            // Only this package's process entry is examined; a non-foreground importance marks the
            // app as background and the loop keeps going.
            for (RunningAppProcessInfo info : infos) {
                if (info.processName.equals(getPackageName())) {
                    if (info.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        appBackground = true;

                    } else {
                        Log.d("ApplicationStateTask", "Techcierge application activated (foreground)");

                        // The guard reads appBackground before it is reset below, so on the first
                        // foreground tick after a background period an update is posted only if no
                        // UpdateTask was ever made; later ticks post when the task is not running.
                        if (updateTask == null || (!updateTask.getStatus().equals(Status.RUNNING) && !appBackground)) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    requestUpdates();
                                }
                            });
                        }

                        appBackground = false;
                        break;
                    }
                }
            }
        }
    };

    private class ScreenReceiver extends BroadcastReceiver {
        public ScreenReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-off is received but ignored; only screen-on requests updates, so it refreshes
            // when the user wakes the device.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.d("ScreenReceiver", "Techcierge application activated (screen on)");
                requestUpdates();
            }
        }
    };
    
    private Thread.UncaughtExceptionHandler defaultUEH;

    /**
     * Installed only when the resource flag enables it: logs the throwable, schedules the one-shot
     * relaunch intent 2000 ms ahead and ends the process with exit status 2.
     */
    private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            ex.printStackTrace();
            Log.d(this.getClass().getName(), "### Uncaught Exception reported!! " + ex + "  ###");
            AlarmManager mgr = (AlarmManager) TC2Application.this.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, crashReportPendingIntent);
            System.exit(2);
            defaultUEH.uncaughtException(thread, ex);
        }
    };
}
