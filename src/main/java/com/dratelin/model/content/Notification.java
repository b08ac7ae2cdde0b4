package com.dratelin.model.content;

import java.io.Serializable;
import java.util.Map;

/**
 * A notification deployed on a beacon: its message (with translations by language), the deeplink
 * it opens, when it may be shown (display type) and how often (frequency).
 */
public class Notification implements Serializable {

    private static final long serialVersionUID = 6214476211391712398L;

    public enum DisplayType {
        FOREGROUND, BACKGROUND
    }

    public enum FrequencyType {
        VISIT, WEEK, MONTH, CAMPAIGN, TESTING
    }

    public String id;
    private DisplayType displayType;
    private FrequencyType frequency;
    private String deeplink;
    private String alternateDeeplink;
    private NotificationMessage message;
    private Map<String, NotificationMessage> messages;
    private boolean sound;

    public Notification() {
    }

    public String getId() {
        return id;
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    public FrequencyType getFrequency() {
        return frequency;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getAlternateDeeplink() {
        return alternateDeeplink;
    }

    public NotificationMessage getMessage() {
        return message;
    }

    /**
     * The message in the given language, or the default one when there is none in it.
     */
    public NotificationMessage getMessage(String language) {
        NotificationMessage translated = messages == null ? null : messages.get(language);
        return translated != null ? translated : getMessage();
    }

    public boolean hasSound() {
        return sound;
    }
}
