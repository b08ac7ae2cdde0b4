/*
 * Wraps a Notification and forwards each overridden getter to the wrapped instance, adding Uri
 * conversions of the deep links and the two checks the display receiver applies before showing a
 * notification. The overridden getters read only the wrapped object, never state inherited from
 * the superclass. isBroken builds a VIEW intent for the primary deeplink and asks DeviceUtils
 * whether any activity can handle it. isConformant requires a deeplink and a default message to be
 * present.
 */
package com.dratelin.notifications;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dratelin.DeviceUtils;
import com.dratelin.model.content.Notification;
import com.dratelin.model.content.NotificationMessage;

public class NotificationDecorator extends Notification {

    /**
     * The wrapped notification; it is assigned once in the constructor, and every forwarded getter
     * reads from it.
     */
    private Notification mNotification;

    public NotificationDecorator(Notification notification) {
        this.mNotification = notification;
    }

    @Override
    public com.dratelin.model.content.Notification.DisplayType getDisplayType() {
        return this.mNotification.getDisplayType();
    }

    @Override
    public String getDeeplink() {
        return this.mNotification.getDeeplink();
    }

    /**
     * A null deeplink string yields a null Uri instead of being parsed.
     */
    public Uri getDeeplinkAsUri() {
        String deepLinkStr = this.getDeeplink();
        Uri deepLink = null;
        if (deepLinkStr != null) {
            deepLink = Uri.parse(deepLinkStr);
        }
        return deepLink;
    }

    @Override
    public String getAlternateDeeplink() {
        return this.mNotification.getAlternateDeeplink();
    }

    public Uri getAlternateDeeplinkAsUri() {
        String deepLinkStr = this.getAlternateDeeplink();
        Uri deepLink = null;
        if (deepLinkStr != null) {
            deepLink = Uri.parse(deepLinkStr);
        }
        return deepLink;
    }

    @Override
    public FrequencyType getFrequency() {
        return this.mNotification.getFrequency();
    }

    @Override
    public NotificationMessage getMessage() {
        return this.mNotification.getMessage();
    }

    @Override
    public boolean hasSound() {
        return this.mNotification.hasSound();
    }

    @Override
    public String getId() {
        return this.mNotification.getId();
    }

    @Override
    public NotificationMessage getMessage(String language) {
        return this.mNotification.getMessage(language);
    }

    /**
     * VIEW with the BROWSABLE and DEFAULT categories resolves the link the way a tapped web link
     * would. NEW_TASK allows launching from a non-activity context. setFlags replaces any existing
     * flags rather than adding to them.
     */
    private Intent createDeeplinkIntent(Uri deepLink) {
        Intent intent = new Intent(Intent.ACTION_VIEW, deepLink);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }


    /**
     * Returns true if the deeplink is broken.
     */
    public boolean isBroken(Context context) {
        // Only the primary deeplink is tested; the alternate deeplink plays no part in this check.
        Intent intent = createDeeplinkIntent(this.getDeeplinkAsUri());
        return !DeviceUtils.hasActivity(context, intent);
    }

    /**
     * Only the primary deeplink and the language-independent message are required. The alternate
     * deeplink and per-language messages are not checked.
     */
    public boolean isConformant() {
        boolean result = (this.getDeeplink() != null) &&
                (this.getMessage() != null);
        return result;
    }

}
