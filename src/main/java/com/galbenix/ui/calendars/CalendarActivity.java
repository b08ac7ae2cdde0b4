/*
 * Displays a month grid of day numbers for a calendar type picked from a header dropdown, marking
 * today and days that have events, and opens that day's event list when a current-month day is
 * tapped. onCreate reads the calendarConfig extra and calls loadData, which gets the user from
 * storage or LoadUserTask and then runs LoadCalendarsTask; on success createPopupHeader builds the
 * dropdown. Checking a calendar type fetches its events into calendarEvents and calls updateGUI,
 * which redraws the grid from the shared calendar field. The prev/next buttons shift that field by
 * a month and redraw, and daysOffset and daysCount set in updateCalendar are read afterwards by
 * the per-cell checks.
 */
package com.galbenix.ui.calendars;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.lang.UserDetails;
import com.galbenix.model.ResponseException;
import com.galbenix.model.calendars.CalendarEvent;
import com.galbenix.model.calendars.CalendarType;
import com.galbenix.task.LoadUserTask;
import com.galbenix.task.TaskListener;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.utils.DateUtils;
import com.galbenix.webservice.WebServiceStub;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Holds the calendar. The calendar is a month calendar view
 */
public class CalendarActivity extends DefaultGeneralActivity {

    /**
     * Current date which is displayed in the month calendar view
     */
    private GregorianCalendar calendar;

    /**
     * Holds the title of the calendar text view
     */
    private TextView calendarTitle;

    /**
     * The month days view
     */
    private ViewGroup calendarView;

    /**
     * Number of days in the current month
     */
    private int daysCount;

    /**
     * Number of leading days from the previous month shown before the first day
     */
    private int daysOffset;

    /**
     * The first day in the current week
     */
    private int firstDayOfWeek = Calendar.SUNDAY;

    /**
     * List with all calendar events
     */
    private List<? extends CalendarEvent> calendarEvents;

    /**
     * The logged in user
     */
    private UserDetails userDetails;
    
    /**
     * Holds the calendar configuration
     */
    private String calendarConfig;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize UI
        setContentResource(R.layout.calendar);
        setDefaultHeader(getResources().getString(R.string.calendar_title), true, true);
        getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));

        // The grid code skips child 0 of this view; children from index 1 on are week rows, each
        // holding seven day frames whose first child is a TextView.
        calendarView = (ViewGroup) findViewById(R.id.month_view);

        calendarTitle = (TextView) findViewById(R.id.calendar_title);

        // Initialize vars
        calendar = (GregorianCalendar) GregorianCalendar.getInstance();
        
        // Load calendar configuration
        calendarConfig = getIntent().getStringExtra("calendarConfig");

        // Load calendar data and show them
        loadData();
    }

    /**
     * Uses the stored user when present; otherwise it loads the user asynchronously and starts the
     * calendar load only from the listener, so userDetails is set before createPopupHeader reads
     * its calendar types. A null result leaves the screen without a loaded calendar.
     */
    private void loadData() {
        // Load user
        userDetails = getTC2Application().getStorage().getUserDetails();
        if (userDetails == null) {
            LoadUserTask userTask = new LoadUserTask(this, new TaskListener<UserDetails>() {
                @Override
                public void onComplete(final UserDetails result) {
                    // Process the results
                    if (result != null) {
                        userDetails = result;

                        // Load calendars database and show on screen
                        final LoadCalendarsTask calendarTask = new LoadCalendarsTask();
                        calendarTask.execute();
                    }
                }
            });
            userTask.execute();
        } else {
            // Load calendars database and show on screen
            final LoadCalendarsTask calendarTask = new LoadCalendarsTask();
            calendarTask.execute();
        }
    }

    /**
     * Runs loadCalendarsDatabase off the UI thread behind a progress dialog. A ResponseException
     * is kept in e and reported in onPostExecute on the UI thread, and the calendar dropdown is
     * built only when no error occurred.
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
                // The catch parameter shadows the field, so this.e is needed to store it.
                this.e = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

            dismissProgressDialog();

            if (e != null) {
                showMessageDialog(getResources().getString(R.string.error), e
                        .getSmpkStatusMessage());
            } else {
                createPopupHeader();
            }
        }
    }

    /**
     * Turns the header text into a toggle for a dropdown of radio buttons, one per calendar type
     * of the user. The popup is shown only from the header click, and checking a type is what
     * fetches events and draws the grid.
     */
    private void createPopupHeader() {
        final PopupWindow popupWindow = new PopupWindow(this);

        final TextView headerText = (TextView) findViewById(R.id.default_header_text);
        headerText.setSingleLine(true);

        headerText.setBackgroundResource(android.R.drawable.btn_dropdown);
        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Each click alternates between showing the popup under the header and dismissing
                // it.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(findViewById(R.id.default_header_text));
                }
            }
        });

        final LinearLayout popupContent = (LinearLayout) LinearLayout.inflate(this,
                R.layout.message_popup_window, null);
        final RadioGroup calendarsGroup = (RadioGroup) popupContent
                .findViewById(R.id.messages_boxes);

        // Clears any children the inflated layout already has, so the group holds only the
        // calendar type buttons.
        calendarsGroup.removeAllViews();

        final List<CalendarType> calendars = Arrays.asList(userDetails.getCalendarTypes());

        for (final CalendarType calendarType : calendars) {
            final RadioButton calendarBoxButton = (RadioButton) LinearLayout.inflate(this,
                    R.layout.message_box_item, null);
            calendarBoxButton.setText(calendarType.getName());
            calendarBoxButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(final CompoundButton buttonView,
                        final boolean isChecked) {
                    // Only the newly checked button acts; the button being unchecked in the same
                    // group also reports a change, with false, and is ignored.
                    if (isChecked) {
                        // Close the content
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }

                        // Set box label
                        final TextView headerText = (TextView) CalendarActivity.this
                                .findViewById(R.id.default_header_text);
                        headerText.setText(calendarType.getName());
                        headerText.setTextColor(Color.BLACK);

                        // Call the calendar service
                        calendarEvents = WebServiceStub.getInstance(getApplicationContext())
                                .getCalendarEvents(calendarType.getName(), null, calendarConfig);

                        // getCalendarEvents was called with no date. isCalendarEvents later
                        // filters the fetched events down to the displayed month and day when
                        // updateGUI redraws.
                        updateGUI();
                    }
                }
            });

            calendarsGroup.addView(calendarBoxButton);

            // The cast holds because addView has given the button RadioGroup layout params, which
            // are then edited in place.
            final RadioGroup.LayoutParams lp = (RadioGroup.LayoutParams) calendarBoxButton.getLayoutParams();
            lp.bottomMargin = 1;
            lp.width = RadioGroup.LayoutParams.FILL_PARENT;
            lp.weight = -2.0f;
        }

        // Set the default box
        if (calendars.size() > 0) {
            calendarsGroup.check(0);
        }

        // Set the state
        for (int i = 0; i < calendarsGroup.getChildCount(); i++) {
            // Checking the first enabled checkable child fires its listener, which loads that
            // calendar's events and draws the grid without user input. With no calendar types,
            // nothing is checked and no grid is drawn.
            final View child = calendarsGroup.getChildAt(i);
            if (child instanceof Checkable) {
                if (child.isEnabled()) {
                    ((Checkable) child).setChecked(true);
                    break; // we have to select only one child
                }
            }
        }

        // The popup sizes itself to its content, takes focus and is informed of touches outside
        // its window.
        popupWindow.setWindowLayoutMode(RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(popupContent);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
    }

    /** Updates all of the calendar's components to show the current month. */
    private void updateGUI() {
        // Applied before updateCalendar, which reads the first day of week through a clone to
        // compute daysOffset.
        calendar.setFirstDayOfWeek(firstDayOfWeek);
        updateCalendarTitle();
        updateCalendar();
        // Each call replaces the button listeners. They shift the month without refetching, so
        // event highlights on other months come from the same calendarEvents list.
        bindPrevButton();
        bindNextButton();
        bindCalendarView();
    }

    /**
     * Compares the day number with today only within the displayed year and month.
     * updateCalendarView calls it only for focusable current-month cells, so padding-cell numbers
     * never reach it.
     */
    private boolean isToday(final int day) {
        final Calendar todayCalendar = Calendar.getInstance();
        final boolean sameYear = todayCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR);
        final boolean sameMonth = todayCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH);
        final boolean sameDay = todayCalendar.get(Calendar.DAY_OF_MONTH) == day;

        return sameYear && sameMonth && sameDay;
    }

    /**
     * Scans calendarEvents linearly, converts each event's millisecond date in the default time
     * zone, and compares it with the displayed year and month plus the given day. Returns false
     * before any events are fetched.
     */
    private boolean isCalendarEvents(final int day) {
        final Calendar eventDate = Calendar.getInstance();

        if (calendarEvents != null) {
            for (final CalendarEvent event : calendarEvents) {
                eventDate.setTimeInMillis(event.getDate());
                final boolean sameYear = eventDate.get(Calendar.YEAR) == calendar.get(Calendar.YEAR);
                final boolean sameMonth = eventDate.get(Calendar.MONTH) == calendar
                        .get(Calendar.MONTH);
                final boolean sameDay = eventDate.get(Calendar.DAY_OF_MONTH) == day;

                if (sameYear && sameMonth && sameDay) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Updates the calendar title to reflec the current month. */
    private void updateCalendarTitle() {
        // Change the configuration to force English lang
        final Locale locale = Locale.ENGLISH;
        // This changes the process-wide default locale and the base context's resource
        // configuration, not only the title, before the month header is formatted.
        Locale.setDefault(locale);
        final Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, null);

        final String calendarText = DateUtils.geCalendarMonthHeader(this, calendar.getTime()
                .getTime());
        calendarTitle.setText(calendarText);
    }

    /** Updates the days of the month. */
    private void updateCalendar() {
        // daysCount and daysOffset are kept in fields because isPrevMonth and isNextMonth read
        // them later for every cell.
        daysCount = calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
        final GregorianCalendar cal = (GregorianCalendar) calendar.clone();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // Example: a 30-day month whose first day is a Wednesday (4), with Sunday (1) first, gives
        // daysOffset 3. With Monday (2) first and the month starting on a Sunday (1), the result
        // is -1, which becomes 6 below.
        daysOffset = cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek();
        if (daysOffset < 0) {
            daysOffset += 7;
        }
        // Pads the last week. With offset 3 and 30 days, 33 % 7 = 5, so there are 2 trailing cells
        // and 35 cells in all. A remainder of 0 would give 7, which is reset to 0 so no empty row
        // is added.
        int nextDaysCount = 7 - (daysOffset + daysCount) % 7;
        if (nextDaysCount == 7) {
            nextDaysCount = 0;
        }
        final String[] days = new String[daysCount + daysOffset + nextDaysCount];
        // Moves the clone to the previous month to read its length. With 31 days there and offset
        // 3, temp is 29, which gives leading cells 29, 30 and 31.
        rollMonthBack(cal);
        final int temp = cal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH) - daysOffset + 1;
        for (int i = 0; i < daysOffset; i++) {
            days[i] = Integer.toString(temp + i);
        }
        for (int i = 0; i < daysCount; i++) {
            days[daysOffset + i] = Integer.toString(i + 1);
        }
        for (int i = 0; i < nextDaysCount; i++) {
            days[daysOffset + i + daysCount] = Integer.toString(i + 1);
        }
        updateCalendarView(days);
    }

    /** Updates each TextView corresponding to each day of the current month. */
    private void updateCalendarView(final String[] days) {
        final Resources res = getResources();

        for (int i = 0; i < days.length; i++) {
            final String day = days[i];
            // Cell i sits in week row i / 7, shifted by one because child 0 is not a week row, and
            // in column i % 7.
            final ViewGroup week = (ViewGroup) calendarView.getChildAt((i / 7) + 1);
            week.setVisibility(View.VISIBLE);
            final FrameLayout frameDay = (FrameLayout) week.getChildAt(i % 7);
            final TextView text = (TextView) frameDay.getChildAt(0);
            // Focusability marks current-month cells; the branch below and the day click listener
            // both rely on it.
            text.setFocusable(!(isPrevMonth(i) || isNextMonth(i)));
            Drawable backgroundDrawable;
            final int dayOfMonth = Integer.valueOf(day);
            if (text.isFocusable()) {
                text.setText(day);

                // The event marker goes on the text and the today or plain background goes on the
                // frame, so both can show at once.
                if (isCalendarEvents(dayOfMonth)) {
                    backgroundDrawable = res.getDrawable(R.drawable.calendar_event_green);
                    text.setBackgroundDrawable(backgroundDrawable);
                } else {
                    text.setBackgroundResource(R.color.transparent);
                }

                if (isToday(dayOfMonth)) {
                    backgroundDrawable = res.getDrawable(R.drawable.calendar_today_background);
                } else {
                    backgroundDrawable = res.getDrawable(R.drawable.calendar_day_background);
                }
                frameDay.setBackgroundDrawable(backgroundDrawable);
            } else {
                // Padding cells get the plain background and empty text, which also clears any
                // event marker left from the previously shown month.
                frameDay.setBackgroundDrawable(res.getDrawable(R.drawable.calendar_day_background));
                text.setBackgroundResource(R.color.transparent);
                text.setText("");
            }
        }
        // Rounds the cell count up to whole weeks. For example, 35 cells give 5 rows, so the rows
        // at child indices 6 and 7 are hidden; this expects the month view to have eight children.
        int rows = (days.length / 7) + ((days.length % 7 == 0) ? 0 : 1);
        for (int i = rows; i < 7; i++) {
            final View week = calendarView.getChildAt(i + 1);
            week.setVisibility(View.GONE);
        }
    }

    /** Assign previous button's onClickListener */
    private void bindPrevButton() {
        final ImageButton previousButton = (ImageButton) findViewById(R.id.prev_button);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Changes the shared calendar in place. roll keeps the day of month within the new
                // month's length.
                rollMonthBack(calendar);
                updateCalendarTitle();
                updateCalendar();
            }
        });
    }

    /** Assign next button's onClickListener */
    private void bindNextButton() {
        final ImageButton nextButton = ((ImageButton) findViewById(R.id.next_button));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                rollMonthForward(calendar);
                updateCalendarTitle();
                updateCalendar();
            }
        });
    }

    /** Assign each day an onClickListener. */
    private void bindCalendarView() {
        // Starts at child 1 to skip the non-week first child; cells in hidden rows get listeners
        // too.
        for (int k = 1; k < calendarView.getChildCount(); k++) {
            final ViewGroup week = (ViewGroup) calendarView.getChildAt(k);

            for (int i = 0; i < week.getChildCount(); i++) {
                final ViewGroup dayFrame = (ViewGroup) week.getChildAt(i);
                final View dayView = dayFrame.getChildAt(0);

                dayView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Padding cells are unfocusable and have empty text, so this check keeps
                        // them from being parsed. A current-month cell's text is its day number.
                        if (v.isFocusable()) {
                            final int day = Integer.parseInt(((TextView) v).getText().toString());
                            // Writes the chosen day into the shared calendar so dayClicked sends
                            // that date.
                            calendar.set(Calendar.DAY_OF_MONTH, day);

                            dayClicked();
                        }
                    }
                });
            }
        }
    }

    /** Roll the month back, moving to the previous year when it wraps to December. */
    private GregorianCalendar rollMonthBack(final GregorianCalendar gc) {
        // roll changes only the month, so January would become December of the same year; the year
        // roll after it moves it to the previous year.
        gc.roll(GregorianCalendar.MONTH, false);
        if (gc.get(GregorianCalendar.MONTH) == GregorianCalendar.DECEMBER) {
            gc.roll(GregorianCalendar.YEAR, false);
        }
        return gc;
    }

    /** Roll the month forward, moving to the next year when it wraps to January. */
    private GregorianCalendar rollMonthForward(final GregorianCalendar gc) {
        // December likewise rolls to January of the same year until the year is rolled forward
        // here.
        gc.roll(GregorianCalendar.MONTH, true);
        if (gc.get(GregorianCalendar.MONTH) == GregorianCalendar.JANUARY) {
            gc.roll(GregorianCalendar.YEAR, true);
        }
        return gc;
    }

    /** Whether the cell at the given index belongs to the previous month. */
    private boolean isPrevMonth(final int day) {
        // The argument is a cell index, not a day of month: with offset 3, indices 0 to 2 are
        // leading cells.
        return day < daysOffset;
    }

    /** Whether the cell at the given index belongs to the next month. */
    private boolean isNextMonth(final int day) {
        // With offset 3 and 30 days, indices 33 and above are trailing cells.
        return day >= daysOffset + daysCount;
    }

    /** Call this method if a day is clicked. */
    private void dayClicked() {
        // The header text holds the name of the checked calendar type, which is passed on as the
        // events type.
        final TextView headerText = (TextView) this.findViewById(R.id.default_header_text);

        final Intent intent = new Intent(this, EventsActivity.class);
        // If an EventsActivity is already in the task, the activities above it are cleared and it
        // receives this intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("eventsType", headerText.getText().toString());
        // The milliseconds of the shared calendar after the clicked day was set into it.
        intent.putExtra("calendarDate", calendar.getTimeInMillis());
        intent.putExtra("calendarConfig", calendarConfig);
        startActivity(intent);
    }
}
