/*
 * Lets the user pick a date, a time or both and returns it to the caller as milliseconds.
 * loadExtras reads the starting value, bounds, title, mode and minute step from the launching
 * intent into fields, and initGUI builds the header and the save and cancel buttons. updateGUI
 * then seeds the date and time pickers, whose listeners write straight back into the shared
 * datetime field. Save checks that field against the optional bounds before returning RESULT_OK,
 * while cancel returns RESULT_CANCELED with the same extras.
 */
package com.galbenix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.galbenix.R;

import java.util.Calendar;

public class DatetimePickerActivity extends DefaultGeneralActivity {

    /**
     * Value received from the caller and returned unchanged in both the save and the cancel
     * result.
     */
    private String uuid;
    private String title;
    /**
     * Chooses which pickers updateGUI shows; it defaults to DATE_TIME when the intent has no
     * "type" extra.
     */
    private Type type;
    /**
     * Working value edited in place by both picker listeners and read by the save and cancel
     * handlers; it stays null only when no intent was available.
     */
    private Time datetime;
    /**
     * Optional inclusive bounds checked on save; null means there is no limit on that side.
     */
    private Time minDatetime;
    private Time maxDatetime;
    /**
     * Minute step read from the intent, or -1 when the extra is absent.
     */
    private int intervalMins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fields must be loaded before initGUI because the header uses title, and initGUI must run
        // before updateGUI because the pickers are found in the layout that initGUI sets.
        boolean isExtrasLoaded = loadExtras();
        initGUI();        
        getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));
        // Pickers are set up once the extras are read.
        if (isExtrasLoaded) {
            updateGUI();
        }
    }

    private boolean loadExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            uuid = intent.getStringExtra("uuid");
            title = intent.getStringExtra("title");
            if (title == null) {
                title = getResources().getString(R.string.calendar_title);
            }
            type = (Type) intent.getSerializableExtra("type");
            if (type == null) {
                type = Type.DATE_TIME;
            }
            // datetime
            long dt = intent.getLongExtra("datetime", -1);
            // -1 marks a missing extra, so a real value of -1 ms is also treated as absent.
            // Without a "datetime" extra the picker starts from now.
            datetime = new Time();
            if (dt != -1) {
                datetime.set(dt);
            } else {
                datetime.setToNow();
            }
            // minDatetime
            dt = intent.getLongExtra("minDatetime", -1);
            if (dt != -1) {
                minDatetime = new Time();
                minDatetime.set(dt);
            } else {
                minDatetime = null;
            }
            // maxDatetime
            dt = intent.getLongExtra("maxDatetime", -1);
            if (dt != -1) {
                maxDatetime = new Time();
                maxDatetime.set(dt);
            } else {
                maxDatetime = null;
            }
            // intervalMins: round the minute to the nearest interval step
            intervalMins = intent.getIntExtra("intervalMins",-1);
            if (intervalMins != -1) {
                // Rounds to the nearest multiple of the step: minute 22 with a 15-minute step
                // gives 22/15 = 1.47, rounded to 1, so minute 15; minute 58 gives 3.87, rounded to
                // 4, so minute 60, which updateGUI carries into the next hour when it rebuilds the
                // fields.
                int koef = Math.round((float)datetime.minute / (float)intervalMins);
                datetime.minute = intervalMins * koef;
            }
        }
        // True once the extras are read.
        return datetime != null;
    }

    private void initGUI() {
        setContentResource(R.layout.datetime_picker);
        setDefaultHeader(title, false, false);
        findViewById(R.id.datetime_picker_panel).setBackgroundDrawable(DrawableSelector.getDefaultListItem(this));
        // Save
        Button save = (Button) findViewById(R.id.datetime_picker_commit);
        save.setText(getResources().getString(R.string.date_editor_save));
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Check min/max range
                if (minDatetime != null && Time.compare(datetime, minDatetime) < 0) {
                    showMessageDialog("Invalid date",
                            "Date should be in min/max range.",
                            1);
                } else if (maxDatetime != null && Time.compare(datetime, maxDatetime) > 0) {
                    showMessageDialog("Invalid date",
                            "Date should be in min/max range.",
                            1);
                } else {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The result carries the edited value as milliseconds under the same key the
                    // caller used for the starting value.
                    intent.putExtra("datetime", datetime.toMillis(true));
                    intent.putExtra("uuid", uuid);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // Cancel
        Button cancel = (Button) findViewById(R.id.datetime_picker_cancel);
        cancel.setText(getResources().getString(R.string.date_editor_cancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Cancel still returns the current, possibly edited, value and the uuid, so
                // callers must check the result code before using it.
                intent.putExtra("datetime", datetime.toMillis(true));
                intent.putExtra("uuid", uuid);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    private void updateGUI() {
        // Date
        DatePicker datePicker = (DatePicker) findViewById(R.id.datetime_picker_date);
        Calendar calendar = Calendar.getInstance();
        // Rebuilds the fields from milliseconds through Calendar, so out-of-range values such as a
        // rounded minute of 60 become a valid date and time before the pickers are seeded.
        calendar.setTimeInMillis(datetime.toMillis(true));
        datetime.year = calendar.get(Calendar.YEAR);
        datetime.month = calendar.get(Calendar.MONTH);
        datetime.monthDay = calendar.get(Calendar.DATE);
        datetime.hour = calendar.get(Calendar.HOUR_OF_DAY);
        datetime.minute = calendar.get(Calendar.MINUTE);
        datePicker.init(
                        datetime.year,
                        datetime.month,
                        datetime.monthDay,
                new DatePicker.OnDateChangedListener() {
                    // Only the date fields change; the hour and minute set by the time picker are
                    // kept.
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Time pickerTime = new Time();
                        pickerTime.set(dayOfMonth, monthOfYear, year);
                        datetime.year = year;
                        datetime.month = monthOfYear;
                        datetime.monthDay = dayOfMonth;
                    }
                });
        // DATE and DATE_TIME show the date picker, while TIME hides it with GONE so it takes no
        // space.
        datePicker.setVisibility(type.equals(Type.DATE) || type.equals(Type.DATE_TIME) ? View.VISIBLE : View.GONE);
        // Time
        TimePicker timePicker = (TimePicker) findViewById(R.id.datetime_picker_time);
        // The picker is seeded before its listener is attached, so these two calls do not write
        // back into datetime.
        timePicker.setCurrentHour(datetime.hour);
        timePicker.setCurrentMinute(datetime.minute);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                datetime.hour = hourOfDay;
                datetime.minute = minute;
            }
        });
        timePicker.setVisibility(type.equals(Type.TIME) || type.equals(Type.DATE_TIME) ? View.VISIBLE : View.GONE);
    }

    /**
     * Picker mode, passed as a serializable intent extra under the key "type".
     */
    public static enum Type {
        DATE,
        TIME,
        DATE_TIME
    }
}
