/*
 * Queues events on one background thread that posts each as a JSON body to its own endpoint, with
 * an X-Auth header built from the method and body. A batch is dropped, with a log line, when the
 * device is offline. A failed event is logged without stopping the rest, and nothing is retried.
 */
package com.dorvofen.core;

import android.content.Context;

import com.dorvofen.core.internal.Event;
import com.dorvofen.core.internal.ServerUtilities;
import com.dorvofen.core.internal.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends events to their endpoints, signed with the session's keys, one after another off the
 * main thread.
 */
public final class AnalyticsUtils {

    /**
     * One thread, so batches and the events within them go out in the order they were added, never
     * two at once.
     */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    private AnalyticsUtils() {
    }

    public static void addEvent(Context context, Event event) {
        addEvents(context, Collections.singletonList(event));
    }

    public static void addEvents(final Context context, List<? extends Event> events) {
        // Copied so that later changes to the caller's list do not reach the queued task.
        final List<Event> batch = new ArrayList<Event>(events);
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                // Checked once per batch when the task runs, not when it was queued.
                if (Utils.isInternetAvailable(context) == 0) {
                    PwLog.d("AnalyticsUtils", "Offline: " + batch.size() + " events not sent");
                    return;
                }
                for (Event event : batch) {
                    try {
                        post(event);
                    } catch (IOException e) {
                        PwLog.d("AnalyticsUtils", "Event not sent: " + e);
                    }
                }
            }
        });
    }

    private static void post(Event event) throws IOException {
        byte[] body = event.getBody().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(event.getEndpoint()).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-Auth", ServerUtilities.getAuthenticationHeader("POST", event.getBody()));
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int status = connection.getResponseCode();
            // Any status of 300 or more becomes an IOException, which addEvents logs.
            if (status >= 300) {
                throw new IOException("HTTP " + status + " from " + event.getEndpoint());
            }
        } finally {
            connection.disconnect();
        }
    }
}
