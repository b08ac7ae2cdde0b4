/*
 * Holds the column names of the analytic events table, with PROJECTION listing the base id column
 * followed by six named columns.
 */
package com.dorvofen.analytics;

import android.provider.BaseColumns;

final class Contracts {

    public abstract static class AnalyticEventsEntry implements BaseColumns {

        public static final String[] PROJECTION = {
                _ID,
                "endpoint",
                "body",
                "event_type",
                "session_id",
                "eventname",
                "parameters",
        };
    }

}
