/*
 * Wraps an ApmConfig through DelegatingApmConfig and reads two notification keys once, in the
 * constructor, caching them in the fields that the Plugin.Settings getters return. Later changes
 * to the underlying config are therefore not reflected here.
 */
package com.dratelin.notifications;

import com.dratelin.config.ApmConfig;
import com.dratelin.config.DelegatingApmConfig;

public class NotificationsSettingsDecorator extends DelegatingApmConfig implements Plugin.Settings {

    public final static String MOBIQUITY_NOTIFICATIONS_ICON = "mobiquity.notifications.icon";
    public final static String MOBIQUITY_NOTIFICATIONS_TESTING = "mobiquity.notifications.testing";

    protected String mNotificationsIcon;
    protected boolean mNotificationsTesting = false;


    public NotificationsSettingsDecorator(ApmConfig settings) {
        super(settings);
        // Whitespace around the configured icon name is trimmed; when the key is absent, the name
        // falls back to "ic_launcher", which is later looked up as a resource name.
        this.mNotificationsIcon = this.getString(MOBIQUITY_NOTIFICATIONS_ICON);
        if (this.mNotificationsIcon != null)
            this.mNotificationsIcon = this.mNotificationsIcon.trim();
        else
            this.mNotificationsIcon = "ic_launcher";
        // By default, notifications are not on testing mode. So the
        // frequency is respected.
        String boolStr = this.getString(NotificationsSettingsDecorator.MOBIQUITY_NOTIFICATIONS_TESTING);
        if (boolStr != null) {
            // parseBoolean is true only for "true", ignoring case, so a value such as "yes" or "1"
            // leaves testing mode off.
            this.mNotificationsTesting = Boolean.parseBoolean(boolStr.trim());
        }
    }

    @Override
    public String getNotificationsIcon() {
        return this.mNotificationsIcon;
    }

    @Override
    public boolean isNotificationsTesting() {
        return this.mNotificationsTesting;
    }

}
