/*
 * Holds one event record (an endpoint, a body, a session id and a type flag) together with its
 * database row id, and converts it between three forms. A database row is read by the Cursor
 * constructor and written by toContentValues. A Parcel is written by writeToParcel and read back
 * by the Parcel constructor, in the same field order. The id starts at -1 unless a cursor or
 * setDbId supplies it. Equality and hashing cover every field, the id included.
 */
package com.dorvofen.core.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Parcelable {

    public static final int TYPE_INTERNAL = 0;
    public static final int TYPE_USER_GENERATED = 1;

    private long _id;
    private String mEndpoint;
    private String mBody;
    private String mSessionId;
    protected int mEventType;

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {

        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    /**
     * All three strings are required, and the type stays TYPE_INTERNAL because this() sets it
     * first.
     */
    public Event(String endpoint, String body, String sessionId) {
        this();

        if (endpoint == null)
            throw new IllegalArgumentException("Endpoint cannot be null");

        if (body == null)
            throw new IllegalArgumentException("Body cannot be null");

        if (sessionId == null)
            throw new IllegalArgumentException("Session id cannot be null");

        mEndpoint = endpoint;
        mBody = body;
        mSessionId = sessionId;
    }

    public Event(String endpoint, String body, String sessionId, int eventType) {
        this(endpoint, body, sessionId);

        // Any other value is ignored and the type stays TYPE_INTERNAL, so passing 5 gives an event
        // of type 0.
        if (eventType == TYPE_INTERNAL || eventType == TYPE_USER_GENERATED) {
            mEventType = eventType;
        }
    }

    private Event() {
        _id = -1;
        mEventType = TYPE_INTERNAL;
    }

    /**
     * Reads by column index: 0 id, 1 endpoint, 2 body, 3 event type, 4 session id. The cursor must
     * already be positioned on a row with this layout.
     */
    protected Event(Cursor cursor) {
        this();

        _id = cursor.getLong(0);
        mEndpoint = cursor.getString(1);
        mBody = cursor.getString(2);
        mSessionId = cursor.getString(4);
        mEventType = cursor.getInt(3);
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so reordering one side
     * requires the same change on the other.
     */
    Event(Parcel parcel) {
        _id = parcel.readLong();
        mEndpoint = parcel.readString();
        mBody = parcel.readString();
        mSessionId = parcel.readString();
        mEventType = parcel.readInt();
    }

    public void setDbId(long id) {
        _id = id;
    }

    public long getId() {
        return _id;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getEndpoint() {
        return mEndpoint;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String newBody) {
        mBody = newBody;
    }

    public int getEventType() {
        return mEventType;
    }

    /**
     * The id is left out, so the database row id is not written from here.
     */
    public final ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("body", mBody);
        values.put("endpoint", mEndpoint);
        values.put("event_type", mEventType);
        values.put("session_id", mSessionId);

        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeString(mEndpoint);
        dest.writeString(mBody);
        dest.writeString(mSessionId);
        dest.writeInt(mEventType);
    }

    @Override
    public String toString() {
        return "Event [_id=" + _id + ", mEndpoint=" + mEndpoint + ", mBody=" + mBody + ", mSessionId=" + mSessionId + ", mEventType=" + mEventType + "]";
    }

    /**
     * Returns the "action" value when the body parses as a JSON object that has that key. A body
     * that is not JSON, or lacks the key, is returned whole. For example, {"action":"open"} gives
     * "open", and "ping" gives "ping".
     */
    public String getAction() {
        String action = "";
        try {
            JSONObject eventObject = new JSONObject(mBody);
            action = eventObject.getString("action");
        } catch (JSONException e) {
            action = mBody;
        }

        return action;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // XORs the high and low 32-bit halves of the id to fold the long into an int.
        result = prime * result + (int) (_id ^ (_id >>> 32));
        result = prime * result + ((mBody == null) ? 0 : mBody.hashCode());
        result = prime * result + ((mEndpoint == null) ? 0 : mEndpoint.hashCode());
        result = prime * result + mEventType;
        result = prime * result + ((mSessionId != null) ? mSessionId.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing classes rather than using instanceof means an instance of a subclass never
        // equals a plain Event.
        if (getClass() != obj.getClass())
            return false;
        Event other = (Event) obj;
        // Two events with identical content but different ids are unequal, so the same event
        // compares differently before and after setDbId.
        if (_id != other._id)
            return false;
        if (mBody == null) {
            if (other.mBody != null)
                return false;
        } else if (!mBody.equals(other.mBody))
            return false;
        if (mEndpoint == null) {
            if (other.mEndpoint != null)
                return false;
        } else if (!mEndpoint.equals(other.mEndpoint))
            return false;
        if (mEventType != other.mEventType) {
            return false;
        }

        if (mSessionId == null) {
            if (other.mSessionId != null) {
                return false;
            }
        } else if (!mSessionId.equals(other.mSessionId)) {
            return false;
        }

        return true;
    }
}
