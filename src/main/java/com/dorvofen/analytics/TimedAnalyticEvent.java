package com.dorvofen.analytics;

import android.content.Context;
import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/** Class for storing a timed application event for analytics purposes. */
class TimedAnalyticEvent extends AnalyticEvent {
    
    /**
     * The time in milliseconds since 1970, in UTC, when this event was started. The current
     * system time at construction is saved as the start time.
     */
    private long startTime;

    /**
     * The time in milliseconds since 1970, in UTC, when this event was ended.
     */
    private long endTime;

    /**
     * The time in milliseconds since 1970, in UTC, when this event was paused.
     */
    private long pauseTime;

    /**
     * The amount of time in milliseconds that this event was paused.
     */
    private long pauseOffset;

    /**
     * Creates a new timed analytic event with default start time as the result of the
     * {@link System#currentTimeMillis()} method.
     * 
     * @param sessionId
     *            The id of the session for this event.
     * @param namespace
     *            The namespace of the event
     */
    public TimedAnalyticEvent(final String sessionId, final String namespace) {
        super(sessionId, namespace);

        this.startTime = System.currentTimeMillis();
        // -1 marks "not ended" and "not paused". The offset starts at zero.
        this.endTime = -1;
        this.pauseTime = -1;
        this.pauseOffset = 0;
    }

    /**
     * Ends this event by storing the system time at the time of the call as the end time of this
     * event.
     */
    public void end() {
        // Only the first call sets the end time. Later calls leave it unchanged.
        if (endTime == -1) {
            // A paused event ends at the time it was paused
            if (pauseTime != -1) {
                // Time after the pause is not counted, because the event ends where the pause
                // began.
                endTime = pauseTime;
            } else {
                endTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Gets the duration of this timed event, in seconds, if ended; otherwise, -1 is returned.
     * 
     * @return The duration of this timed event, if ended; otherwise, -1.
     */
    public long duration() {
        // Result is in whole seconds, truncated. Example: start 1000, end 13500, pauseOffset 2000
        // gives (13500-1000-2000)/1000 = 10. Before end() it returns -1.
        return (endTime != -1) ? (endTime - startTime - pauseOffset) / 1000 : -1;
    }

    /**
     * Builds and returns the JSON body for this event, with the duration added to the
     * application event data. Otherwise, a null object is returned.
     * 
     * @param context
     *            The context of the current application
     * @param location
     *            Current location
     * @return A JSON body for this event.
     */
    @Override
    public String buildBody(final Context context, final Location location) {
        // A null body from the parent is passed through as null.
        String analyticsBody = super.buildBody(context, location);

        if (analyticsBody != null) {
            try {
                JSONObject rootBody = new JSONObject(analyticsBody);
                JSONObject appEventData = rootBody.getJSONObject("applicationEventData");

                // The duration is -1 when the event has not been ended.
                appEventData.put("duration", duration());
                rootBody.put("applicationEventData", appEventData);

                return rootBody.toString();

            } catch (JSONException ex) {
                // Falls through to return null
            }
        }

        // Reached when the parent body is null, is not valid JSON, or has no applicationEventData
        // object.
        return null;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // getClass is used so that objects of different classes never compare equal.
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        TimedAnalyticEvent that = (TimedAnalyticEvent) o;

        if (endTime != that.endTime)
            return false;
        if (pauseOffset != that.pauseOffset)
            return false;
        if (pauseTime != that.pauseTime)
            return false;
        if (startTime != that.startTime)
            return false;
        
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each long is folded into an int by XOR-ing its high and low 32 bits.
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (int) (pauseTime ^ (pauseTime >>> 32));
        result = 31 * result + (int) (pauseOffset ^ (pauseOffset >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "TimedAnalyticEvent [startTime=" + startTime + ", endTime=" + endTime + ", pauseTime="
                + pauseTime + ", pauseOffset=" + pauseOffset + "]";
    }
}
