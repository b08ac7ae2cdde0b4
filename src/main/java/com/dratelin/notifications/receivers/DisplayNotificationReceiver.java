/*
 * Turns beacon discovery broadcasts into system notifications, rate-limited by a per-notification
 * record of the last day each was displayed. The constructor loads that record from a JSON file
 * into mNotificationsDisplayed through a read callback. onReceive asks ProximityManager for the
 * beacon's notifications and filters each through isBroken, isConformant and isSuitableToDisplay
 * or the testing setting. Each survivor is posted as a notification whose tap starts
 * ClickthroughService, then reported, and finally today's date is recorded and the file rewritten.
 * The map, from notification id to a yyyyMMdd string, is shared by the loader, the frequency check
 * and the marker.
 */
package com.dratelin.notifications.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.dratelin.DeviceUtils;
import com.dratelin.On;
import com.dratelin.ProximityApplication;
import com.dratelin.ProximityLog;
import com.dratelin.ProximityManager;
import com.dratelin.ble.Beacon;
import com.dratelin.ble.BeaconEvent;
import com.dratelin.gson.ObjectPersistor;
import com.dratelin.model.content.Notification;
import com.dratelin.network.FailureOutcome;
import com.dratelin.notifications.DateUtils;
import com.dratelin.notifications.NotificationDecorator;
import com.dratelin.notifications.Plugin;
import com.dratelin.notifications.services.ClickthroughService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DisplayNotificationReceiver extends BroadcastReceiver {

    Plugin.Settings mSettings;
    /**
     * Raw map from notification id to a yyyyMMdd date string. It is assigned only in the read
     * callbacks, becoming an empty map when the read fails.
     */
    Map mNotificationsDisplayed;
    private SimpleDateFormat mFormatter;
    /**
     * The same file name is used both for reading in the constructor and for rewriting in
     * markNotificationAsDisplayed.
     */
    private final String NOTIFICATIONS_DATES_FILENAME = "mobiquity.notifications.dates.json";

    public DisplayNotificationReceiver(final Context context, Plugin.Settings settings) {
        super();
        this.mSettings = settings;
        // Dates are stored with day precision, so parsing gives midnight of the display day in the
        // default zone; a notification shown late in the evening is therefore treated as up to a
        // day older by the 7-, 30- and 60-day checks.
        this.mFormatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
        ProximityLog.logInfo("Reading notification dates");

        ObjectPersistor<HashMap> persistor = new ObjectPersistor<HashMap>(context, NOTIFICATIONS_DATES_FILENAME);
        persistor.read(HashMap.class, new On.FilesystemResolution.Read<HashMap>() {
            @Override
            public void onError() {
                // Starting from an empty map makes every notification count as never displayed.
                mNotificationsDisplayed = new HashMap();
                ProximityLog.logInfo("Error reading notification dates");
            }

            @Override
            public void onSuccess(HashMap result) {
                mNotificationsDisplayed = result;
                ProximityLog.logInfo("Success reading notification dates");
            }
        });
    }

    /**
     * Returns true for a notification never displayed. For one displayed before, it returns false
     * when the app is in the foreground and the type is BACKGROUND, or the app is in the
     * background and the type is FOREGROUND. Otherwise the frequency decides: TESTING gives true,
     * CAMPAIGN gives false, MONTH needs more than 30 days, WEEK more than 7 days, and VISIT a
     * different calendar day. Any other frequency, or a stored date that does not parse, gives
     * false.
     */
    final boolean isSuitableToDisplay(Context context,
                                      com.dratelin.model.content.Notification
                                              notification) {
        boolean result = false;

        if (!this.wasDisplayed(notification)) {
            result = true;
        } else {
            ProximityApplication app = (ProximityApplication) context.getApplicationContext();
            // A notification displayed before is only suitable again when the app state
            // matches its display type and its frequency allows it.
            if (!((app.isForeground() &&
                    notification.getDisplayType() == Notification.DisplayType.BACKGROUND) ||
                    (app.isBackground() &&
                            notification.getDisplayType() == Notification.DisplayType.FOREGROUND))) {
                // For example, a VISIT notification stored with yesterday's string parses to
                // yesterday's midnight, isToday is false, and the result becomes true.
                String dateStr = (String) this.mNotificationsDisplayed.get(notification.getId());

                Date date = DateUtils.stringToDate(mFormatter, dateStr);

                if (date != null) {
                    if (notification.getFrequency() == Notification.FrequencyType.TESTING) {
                        result = true;
                    } else if (notification.getFrequency() != Notification.FrequencyType.CAMPAIGN) {
                        if (notification.getFrequency() == Notification.FrequencyType.MONTH) {
                            result = DateUtils.moreThanOneMonth(date);
                        } else if (notification.getFrequency() == Notification.FrequencyType.WEEK) {
                            result = DateUtils.moreThanOneWeek(date);
                        } else if (notification.getFrequency() == Notification.FrequencyType.VISIT) {
                            boolean isToday = DateUtils.isToday(date);
                            result = !isToday;
                        }
                    }
                }
            }
        }
        return result;
    }

    private boolean wasDisplayed(Notification notification) {
        // Any stored entry counts as displayed, even one whose date later fails to parse.
        Object dateStr = this.mNotificationsDisplayed.get(notification.getId());
        if (dateStr == null) {
            return false;
        }
        return true;
    }


    /**
     * Mark (or touch) the notification date.
     * If the notification's FrequencyType is testing, then
     * it will not be saved.
     */
    public void markNotificationAsDisplayed(Context context, final Notification notification) {
        // TESTING notifications are never recorded, so unless an entry already exists, they stay
        // "never displayed" and always pass isSuitableToDisplay.
        if (notification.getFrequency() != Notification.FrequencyType.TESTING) {
            Date today = new Date();
            final String todayStr = DateUtils.todayStr(mFormatter, today);
            // put overwrites the earlier date, so a repeat display on the same day leaves the
            // entry unchanged.
            this.mNotificationsDisplayed.put(notification.getId(), todayStr);

            ObjectPersistor<HashMap> persistor = new ObjectPersistor<HashMap>(context, NOTIFICATIONS_DATES_FILENAME);
            // The whole map is rewritten on each mark. A write failure is ignored, but the
            // in-memory entry remains, so this receiver instance still suppresses repeats.
            persistor.write((HashMap) this.mNotificationsDisplayed, new On.FilesystemResolution.Write() {

                @Override
                public void onError() {
                    return;
                }

                @Override
                public void onSuccess() {
                    ProximityLog.logVerbose("Marking notification " + notification.getId() + " as displayed on " + todayStr);
                }
            });
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Only BEACON_DISCOVERY events are handled; any other event type is dropped without
        // effect.
        BeaconEvent event = BeaconEvent.fromIntent(intent);
        final Beacon beacon = event.getBeacon();

        if (event.getType() == BeaconEvent.Type.BEACON_DISCOVERY) {
            ProximityLog.logInfo("DisplayNotificationReceiver received BEACON_DISCOVERY broadcast");
            ProximityManager.requestNotificationData(beacon, new On.RequestResolution<List<Notification>>() {
                @Override
                public void onSuccess(List<Notification> notifications) {
                    for (int i = 0; i < notifications.size(); i++) {
                        NotificationDecorator notification = new NotificationDecorator(notifications.get(i));
                        // The conditions short-circuit in order, so the deeplink is resolved
                        // before anything else. The testing setting bypasses only the suitability
                        // check, never the broken or conformant checks, and it is consulted only
                        // when isSuitableToDisplay returns false.
                        if (!notification.isBroken(context) && notification.isConformant() &&
                                (isSuitableToDisplay(context, notification) || mSettings.isNotificationsTesting())) {

                            // Make a sound only if its configured.
                            Uri sound = null;
                            if (notification.hasSound()) {
                                sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            }
                            Intent intent = new Intent(context, ClickthroughService.class);
                            intent.putExtra("com.dratelin.apm.extras.notification", notification);
                            intent.putExtra("com.dratelin.apm.extras.beacon", beacon);

                            // Prepare the intent which is triggered if the notification is selected
                            int notificationId = notification.getId().hashCode();
                            PendingIntent pendingIntent = PendingIntent.getService(context, notificationId,
                                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

                            // On KitKat, cancel and recreate the pending intent.
                            if ((pendingIntent != null) && (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)) {
                                // Cancelling first makes the second getService build a new
                                // PendingIntent rather than update the existing one.
                                pendingIntent.cancel();
                                pendingIntent = PendingIntent.getService(context, notificationId,
                                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            }


                            // getMessage() is non-null here because isConformant required it, and
                            // title and text come from that language-independent message.
                            android.app.Notification.BigTextStyle style = new android.app.Notification.BigTextStyle()
                                    .setBigContentTitle(notification.getMessage().getTitle())
                                    .bigText(notification.getMessage().getText())
                                    .setSummaryText("by: mobiquity networks.");

                            String notificationResourceName = mSettings.getNotificationsIcon();

                            android.app.Notification.Builder builder = new android.app.Notification.Builder(context)
                                    .setContentIntent(pendingIntent)
                                    .setSound(sound)
                                    .setAutoCancel(true)
                                    .setSmallIcon(DeviceUtils.getResourceId(context, notificationResourceName))
                                    .setContentTitle(notification.getMessage().getTitle())
                                    .setContentText(notification.getMessage().getText())
                                    .setStyle(style);

                            // The notify id is the same id hash, so posting the same notification
                            // again replaces the one already in the shade instead of adding a
                            // second entry.
                            int mNotificationId = notification.getId().hashCode();
                            final NotificationManager mNotifyMgr =
                                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Builds the notification and issues it.
                            mNotifyMgr.notify(mNotificationId, builder.build());

                            ProximityLog.logInfo("Set notification with id:" + mNotificationId);


                            // Reporting and marking happen only after notify, so the date is
                            // recorded only for notifications actually posted.
                            ProximityManager.sendNotificationDisplayed(notification, beacon);


                            markNotificationAsDisplayed(context, notification);
                        }

                    }
                }

                @Override
                public void onError(FailureOutcome failure) {
                    // A failed request posts nothing and records nothing.
                    return;
                }
            });
        }
    }
}
