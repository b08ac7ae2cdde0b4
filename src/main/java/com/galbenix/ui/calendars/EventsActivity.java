/*
 * Lists the events of one calendar type for a single day, lets the user step one day back or
 * forward, and opens an event's details. onCreate builds the UI, then reads the type, config and
 * date extras, and fetches and draws that day's events only when both date and type arrived. The
 * date field is shared state: the day buttons shift it, refetch into todayEvents and redraw.
 * Tapping a row starts EventDetailsActivity with the event as a Parcelable extra.
 */
package com.galbenix.ui.calendars;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.calendars.CalendarEvent;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.adapter.CalendarEventsAdapter;
import com.galbenix.utils.DateUtils;
import com.galbenix.webservice.WebServiceStub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Shows a list with all events
 */
public class EventsActivity extends DefaultGeneralActivity implements View.OnClickListener {
    private String eventType;
    private List<? extends CalendarEvent> allCalendarEvents;
    /**
     * Holds the events for the day in date as returned by the service; the casts where it is
     * assigned require the service to return an ArrayList.
     */
    private ArrayList<CalendarEvent> todayEvents;
    private Calendar date;
    
    /**
     * Holds the calendar configuration
     */
    private String calendarConfig;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the content resources
        setContentResource(R.layout.calendar_events);

        initGUI();
        
        // Runs after initGUI, so this background replaces the color initGUI set on the content.
        getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));

        // Get activity parameters
        final boolean hasExtras = loadExtras();

        if (hasExtras) {
            // Skipped when loadExtras fails, which leaves todayEvents null and no adapter on the
            // list.
            todayEvents = (ArrayList<CalendarEvent>) WebServiceStub.getInstance(getApplicationContext())
                    .getCalendarEvents(eventType, date, calendarConfig);
            updateGUI();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private boolean loadExtras() {
        boolean result = false;
        final Intent intent = getIntent();

        // Load extras
        if (intent != null) {
            allCalendarEvents = intent.getParcelableArrayListExtra("calendarEvents");
            eventType = intent.getStringExtra("eventsType");
            calendarConfig = intent.getStringExtra("calendarConfig");

            // Set the event date
            date = Calendar.getInstance();
            // -1 marks a missing date. Without a date the result stays false even when a type is
            // present, although date has already been set to now.
            final long dateMillis = intent.getLongExtra("calendarDate", -1);
            if (dateMillis != -1) {
                date.setTimeInMillis(dateMillis);

                // A missing eventsType also makes the result false.
                result = eventType != null;
            }
        }

        return result;
    }

    private void initGUI() {
        setDefaultHeader(getResources().getString(R.string.calendar_title), true, true);
        getContent().setBackgroundColor(getResources().getColor(R.color.semi_transparent_white));
        
        // Initialize the date panel
        findViewById(R.id.layout_date).setBackgroundDrawable(DrawableSelector.getDefaultListItem(this));
        
        // Initialize the all event list
        final ListView listView = (ListView) findViewById(R.id.list);
        
        // Set the event list click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                CalendarEvent event = null;
                
                // Get the clicked event
                final CalendarEventsAdapter adapter = (CalendarEventsAdapter) parent.getAdapter();
                // The adapter is the CalendarEventsAdapter set in updateGUI. EventDetailsActivity
                // reads the event back with getParcelableExtra.
                event = adapter.getItem(position);
                
                // Start the event activity
                final Intent intent = new Intent(EventsActivity.this, EventDetailsActivity.class);
                intent.putExtra("calendarEvent", event);
                startActivity(intent);
            }
        });
        
        // Bind the previous/next day buttons
        findViewById(R.id.button_prev_day).setOnClickListener(this);
        findViewById(R.id.button_next_day).setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        // Any view other than the next button, which here means the previous button, moves one day
        // back. add carries across month and year boundaries, so day 1 minus one becomes the last
        // day of the previous month.
        final int inc = view.getId() == R.id.button_next_day ? 1 : -1;
        date.add(Calendar.DAY_OF_MONTH, inc);
        
        todayEvents = (ArrayList<CalendarEvent>) WebServiceStub.getInstance(getApplicationContext())
                .getCalendarEvents(eventType, date, calendarConfig);
        
        updateGUI();
    }

    private void updateGUI() {
        // Set the date
        final TextView dateView = (TextView) findViewById(R.id.calendar_events_date);
        dateView.setText(DateUtils.geCalendarEventDetailHeader(this, date.getTime().getTime()));
        
        // Initialize the event list
        final ListAdapter adapter = new CalendarEventsAdapter(this, todayEvents);
        final ListView listView = (ListView) findViewById(R.id.list);
        // A new adapter is built on each redraw, replacing the previous list contents.
        listView.setAdapter(adapter);
    }
}
