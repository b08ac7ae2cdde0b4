/*
 * A date picker dialog that pulls its wheels back into the range from today to ten days ahead
 * while the user scrolls. It uses the same test as the activity's onDateSet but shows no warning
 * and starts no load.
 */
package com.ixnedor.ui.movies;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.Log;
import android.widget.DatePicker;

import java.util.Calendar;

public class MyDateChangedListener extends DatePickerDialog {

    public MyDateChangedListener (Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
        Calendar newDate = Calendar.getInstance();
        newDate.set(Calendar.YEAR, year);

        newDate.set(Calendar.MONTH, monthOfYear);
        newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        Calendar currentDate = Calendar.getInstance();
        // The picked day takes the current time of day, so today compares equal to currentDate and
        // stays selectable.
        newDate.set(Calendar.HOUR_OF_DAY, currentDate.get(Calendar.HOUR_OF_DAY));
        newDate.set(Calendar.MINUTE, currentDate.get(Calendar.MINUTE));
        newDate.set(Calendar.SECOND, currentDate.get(Calendar.SECOND));
        newDate.set(Calendar.MILLISECOND, currentDate.get(Calendar.MILLISECOND));

        Log.d("SELECTED_DATE", String.format("Year: %1d, Month: %2d, Days: %3d", newDate.get(Calendar.YEAR), newDate.get(Calendar.MONTH), newDate.get(Calendar.DAY_OF_MONTH)));

        // A past day snaps to today, and a day more than ten days ahead snaps to today plus ten,
        // so day 21 with today as day 10 becomes day 20. Anything in between is left as picked.
        if(newDate.before(currentDate)){
            setDateInView(view, currentDate);
        }else{
            newDate.add(Calendar.DAY_OF_MONTH, -10);
            if(currentDate.before(newDate)){
                currentDate.add(Calendar.DAY_OF_MONTH, 10);
                setDateInView(view, currentDate);
            }else{
                newDate.add(Calendar.DAY_OF_MONTH, 10);
            }
        }
    }

    private void setDateInView(DatePicker view, Calendar date) {
        view.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }
}
