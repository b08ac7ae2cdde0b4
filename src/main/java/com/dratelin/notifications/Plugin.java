/*
 * The notifications module plugged into ReceiverTracker: it supplies decorated settings, a
 * DisplayNotificationReceiver, the single beacon-discovery action that receiver listens for, and a
 * name and build number. createSettings wraps ProximityManager's settings in a
 * NotificationsSettingsDecorator, and createReceiver casts getSettings() back to that type, so the
 * two methods must stay paired.
 */
package com.dratelin.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.dratelin.ModuleInfo;
import com.dratelin.ProximityManager;
import com.dratelin.ReceiverTracker;
import com.dratelin.config.ApmConfig;
import com.dratelin.notifications.receivers.DisplayNotificationReceiver;

public class Plugin extends ReceiverTracker {

    /**
     * The settings contract read by DisplayNotificationReceiver for the icon name and the testing
     * switch.
     */
    public interface Settings extends ApmConfig {

        public String getNotificationsIcon();

        public boolean isNotificationsTesting();

    }

    @Override
    public BroadcastReceiver createReceiver(Context context) {
        DisplayNotificationReceiver receiver = new DisplayNotificationReceiver(context,
                (NotificationsSettingsDecorator) this.getSettings());
        return receiver;
    }

    @Override
    public ApmConfig createSettings() {
        return this.decorateSettings();
    }

    public Settings decorateSettings() {
        return new NotificationsSettingsDecorator(ProximityManager.getSettings());
    }


    @Override
    public void setUp(Context context) {
        super.setUp(context);
    }

    @Override
    public void cleanUp(Context context) {
        super.cleanUp(context);
    }

    @Override
    public ModuleInfo.Version getBuild() {
        return new ModuleInfo.Version(2,3,4);
    }

    @Override
    public String getName() {
        return "notifications";
    }

    @Override
    public String[] getActions() {
        // The receiver subscribes only to this action, yet it still checks the event type itself
        // before acting.
        return new String[]{"com.dratelin.action.BEACON_DISCOVERY"};
    }
}
