/*
 * Holds a subscription's id, name, subscribed flag and a list of child subscriptions of the same
 * type, and makes the whole tree Parcelable. writeToParcel and createFromParcel must keep the same
 * field order, and children travel recursively through the same CREATOR.
 */
package com.dorvofen.alerts.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 *  A value object representing a subscription with its child subscriptions.
 *
 */ 
public class PwSubscription implements Parcelable {

    private String id;
    private String name;
    private boolean isSubscribed = false;
    private List<PwSubscription> children;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // The flag is stored as one byte, 1 for true and 0 for false; reading treats only 1 as
        // true.
        dest.writeByte((byte)(isSubscribed ? 1 : 0));
        // Each child is written by its own writeToParcel, so the whole subtree follows; a null
        // list is written as a marker rather than as an empty list.
        dest.writeTypedList(children);
    }

    public static final Parcelable.Creator<PwSubscription> CREATOR = new Parcelable.Creator<PwSubscription>() {
        @Override
        public PwSubscription createFromParcel(Parcel source) {
            PwSubscription subscription = new PwSubscription();
            subscription.id = source.readString();
            subscription.name = source.readString();
            subscription.isSubscribed = source.readByte() == 1;
            // A null list written earlier comes back as null, not as an empty list.
            subscription.children = source.createTypedArrayList(PwSubscription.CREATOR);
            return subscription;
        }

        @Override
        public PwSubscription[] newArray(int size) {
            return new PwSubscription[size];
        }
    };

    @Override
    public String toString() {
        // Children are left out of the string.
        return "PwSubscription [id=" + id + ", name=" + name
                + ", mSubscribed=" + isSubscribed + "]";
    }
}
