package com.dratelin.model.stats;

import com.dratelin.DeviceUtils;
import com.dratelin.ble.Beacon;
import com.dratelin.model.content.Geofence;
import com.dratelin.model.content.Notification;
import com.dratelin.model.content.Region;

/**
 * What happened: entering or leaving a beacon, a beacon region or a geofence (type EXTERNAL), or
 * a notification shown or opened (type NOTIFICATION), with the ids of what it is about.
 */
public class TrackingValue {

    public enum Type {
        EXTERNAL, NOTIFICATION
    }

    public enum ExtType {
        BEACON, BEACON_REGION, GEOFENCE
    }

    public enum Action {
        ENTER, EXIT, DISPLAY, CLICK
    }

    private final Type type;
    private final ExtType extType;
    private final Action action;
    private final String date;
    private String beacon;
    private String region;
    private String geofence;
    private String notification;

    public TrackingValue(ExtType extType, Action action) {
        this(Type.EXTERNAL, extType, action);
    }

    public TrackingValue(Type type, Action action) {
        this(type, null, action);
    }

    private TrackingValue(Type type, ExtType extType, Action action) {
        this.type = type;
        this.extType = extType;
        this.action = action;
        this.date = DeviceUtils.getLocalTimestamp();
    }

    /**
     * The beacon as UUID/major/minor.
     */
    public void bindBeacon(Beacon beacon) {
        this.beacon = beacon == null ? null : beacon.getUUID() + "/" + beacon.getMajor() + "/" + beacon.getMinor();
    }

    public void bindRegion(Region region) {
        this.region = region == null ? null : region.getId();
    }

    public void bindGeofence(Geofence geofence) {
        this.geofence = geofence == null ? null : geofence.getId();
    }

    public void bindNotification(Notification notification) {
        this.notification = notification == null ? null : notification.getId();
    }
}
