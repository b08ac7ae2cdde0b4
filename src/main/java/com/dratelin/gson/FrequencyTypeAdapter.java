package com.dratelin.gson;

import com.dratelin.model.content.Notification;

/**
 * Reads and writes the notification frequency by its name.
 */
public class FrequencyTypeAdapter extends EnumTypeAdapter<Notification.FrequencyType> {
}
