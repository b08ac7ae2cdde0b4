package com.dratelin.gson;

import com.dratelin.model.content.Notification;

/**
 * Reads and writes the notification display type by its name.
 */
public class DisplayTypeAdapter extends EnumTypeAdapter<Notification.DisplayType> {
}
