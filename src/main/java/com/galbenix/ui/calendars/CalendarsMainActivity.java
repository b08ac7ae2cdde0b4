/*
 * Lists the user's calendar types and refreshes the calendar database in the background. loadData
 * takes the user from storage or, when it is absent, from LoadUserTask. updateGUI then starts
 * LoadCalendarsTask and immediately fills the content ListView with a CalendarsAdapter, without
 * waiting for the task. Both task references are kept so onDestroy can cancel them.
 */
package com.galbenix.ui.calendars;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galbenix.R;
import com.galbenix.lang.UserDetails;
import com.galbenix.model.ResponseException;
import com.galbenix.model.calendars.CalendarType;
import com.galbenix.task.LoadUserTask;
import com.galbenix.task.TaskListener;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.adapter.CalendarsAdapter;
import com.galbenix.webservice.WebServiceStub;

import java.util.Arrays;
import java.util.List;

/**
 * Shows a list of all available calendars
 * 
 */
public class CalendarsMainActivity extends DefaultGeneralActivity {
    private LoadCalendarsTask calendarTask;
    private LoadUserTask userTask;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentResource(R.layout.vendor_list);
        setDefaultHeader("Calendar Panel", true, true);
        getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));

        loadData();
    }

    private void loadData() {

        // Load user
        final UserDetails userDetails = getTC2Application().getStorage().getUserDetails();
        // With no stored user, the list is filled only from the task listener; a null result
        // leaves it empty.
        if (userDetails == null) {
            userTask = new LoadUserTask(this, new TaskListener<UserDetails>() {
                @Override
                public void onComplete(final UserDetails result) {
                    // Process the results
                    if (result != null) {
                        updateGUI(result);
                    }
                }
            });
            userTask.execute();
        } else {
            updateGUI(userDetails);
        }
    }

    /**
     * Each call starts a new task and overwrites calendarTask. The list comes from the user's
     * calendar types, not from the task's result.
     */
    private void updateGUI(final UserDetails userDetails) {
        calendarTask = new LoadCalendarsTask();
        calendarTask.execute();

        // Get all calendars
        final List<CalendarType> calendars = Arrays.asList(userDetails.getCalendarTypes());

        // Update adapter
        final ListAdapter adapter = new CalendarsAdapter(this, calendars);
        // The content of the vendor_list layout has to be a ListView for this cast.
        final ListView listView = (ListView) getContent();
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Only tasks in the RUNNING state are cancelled, so pending or finished tasks are left
        // alone. cancel(true) allows the worker thread to be interrupted.
        if (userTask != null && userTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            userTask.cancel(true);
        }

        if (calendarTask != null && calendarTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            calendarTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * Shows a progress dialog during loadCalendarsDatabase and reports a ResponseException in an
     * error dialog; on success nothing on screen changes.
     */
    private class LoadCalendarsTask extends AsyncTask<Void, Void, Void> {

        private ResponseException e;

        @Override
        protected void onPreExecute() {
            showProgressDialog(getResources().getString(R.string.calendar_title), getResources()
                    .getString(R.string.calendars_loading));
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // Call the calendar service
            try {
                WebServiceStub.getInstance(getApplicationContext()).loadCalendarsDatabase();
            } catch (final ResponseException e) {
                // this.e is used because the catch parameter shadows the field.
                this.e = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

            // Close dialog
            dismissProgressDialog();

            // Show result
            if (e != null) {
                showMessageDialog(getResources().getString(R.string.error), e
                        .getSmpkStatusMessage());
            }
        }
    }
}
