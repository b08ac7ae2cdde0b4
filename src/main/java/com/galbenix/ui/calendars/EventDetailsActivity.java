/*
 * Shows the date, type and notes of one CalendarEvent passed as the calendarEvent Parcelable
 * extra. onCreate calls loadExtras and, only when it returns an event, sets the header from the
 * event name and fills the labels; otherwise the layout stays empty. A cancel button is shown only
 * for personal events that report themselves cancellable.
 */
package com.galbenix.ui.calendars;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.calendars.CalendarEvent;
import com.galbenix.model.calendars.PersonalCalendarEvent;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.utils.DateUtils;

/**
 * Show all details for the event
 * 
 */
public class EventDetailsActivity extends DefaultGeneralActivity {
    private CalendarEvent event;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the content resources
        setContentResource(R.layout.calendar_event_details);
        getContent().setBackgroundColor(getResources().getColor(R.color.white));

        // Get activity parameters
        final boolean hasExtras = loadExtras();

        // Initialize UI and display data
        if (hasExtras) {
            initGUI();
            updateGUI();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns false both when there is no intent and when the extra is missing, which keeps
     * initGUI and updateGUI from reading a null event.
     */
    private boolean loadExtras() {
        final Intent intent = getIntent();

        // Load extras
        if (intent != null) {
            event = intent.getParcelableExtra("calendarEvent");
        }

        return event != null;
    }

    private void initGUI() {
        // Needs a non-null event, which onCreate ensures by calling this only after loadExtras
        // succeeds.
        setDefaultHeader(event.getName(), true, true);
    }

    private void updateGUI() {
        // Set the day
        TextView label = (TextView) findViewById(R.id.calendar_event_day);
        label.setTextColor(getResources().getColor(R.color.black));
        label.setText(DateUtils.geCalendarEventDetailHeader(this, event.getDate()));

        // Set the event type name
        label = (TextView) findViewById(R.id.calendar_event_details_name);
        label.setTextColor(getResources().getColor(R.color.black));
        label.setText(event.getType());

        // Set the event description
        label = (TextView) findViewById(R.id.calendar_event_details_description);
        label.setTextColor(getResources().getColor(R.color.black));
        label.setText(event.getNotes());

        // Set the cancel event button
        final View cancelButton = findViewById(R.id.calendar_event_details_cancel);
        // The instanceof check guards the cast, so events of any other class hide the button.
        if (event instanceof PersonalCalendarEvent && ((PersonalCalendarEvent) event).isCancellable()) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                }
            });
        } else {
            cancelButton.setVisibility(View.GONE);
        }
    }
}
