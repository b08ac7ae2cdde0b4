/*
 * Shows the movies playing at the last-used property for one chosen day, under a header that names
 * the day. onCreate uses the show cached in storage when it has movies and otherwise starts
 * LoadMovies for today. A successful load replaces the shared movingPicture and date fields and
 * calls updateGUI, which rebuilds the header, adapter and click handler. Tapping the date header
 * opens the picker, and a day from today to ten days ahead starts a new load, while any other day
 * brings up a warning whose OK reopens the picker. Tapping a movie opens its detail screen with
 * its showtimes, the first theater and the day offset.
 */
package com.ixnedor.ui.movies;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.TC2Application;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.ResponseException;
import com.galbenix.model.movies.Movie;
import com.galbenix.model.movies.MovingPictureShow;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;

import java.util.ArrayList;
import java.util.Calendar;

public class MoviesPosterActivity extends DefaultGeneralActivity implements View.OnClickListener {

    private static final String TAG = "MOVIES_SCREEN";
    private static final int DIALOG_DATE_ID = 4;

    /**
     * True only between a tap on the date header and the start of a load, so onDateSet ignores
     * callbacks that arrive at any other time.
     */
    private boolean dateListenerFlag = false;
    private MyDateChangedListener myDateChangedListener;

    private LoadMovies loaderMovies;
    private String propertyUuid;
    private MovingPictureShow movingPicture;
    /**
     * The day currently shown; it starts as now and changes only after a successful, non-empty
     * load for another day.
     */
    private Calendar date;
    private MoviesAdapter adapter;
    private ListView movieListView;
    private Typeface customTF;
    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            if (dateListenerFlag) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(Calendar.YEAR, year);
                newDate.set(Calendar.MONTH, monthOfYear);
                newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                Calendar currentDate = Calendar.getInstance();
                // Copying the current time of day onto the picked day makes today compare equal to
                // currentDate, so today is accepted rather than counted as past.
                newDate.set(Calendar.HOUR_OF_DAY, currentDate.get(Calendar.HOUR_OF_DAY));
                newDate.set(Calendar.MINUTE, currentDate.get(Calendar.MINUTE));
                newDate.set(Calendar.SECOND, currentDate.get(Calendar.SECOND));
                newDate.set(Calendar.MILLISECOND, currentDate.get(Calendar.MILLISECOND));

                Log.d("SELECTED_DATE", String.format("Year: %1d, Month: %2d, Days: %3d", newDate.get(Calendar.YEAR), newDate.get(Calendar.MONTH), newDate.get(Calendar.DAY_OF_MONTH)));

                // Trace with today as day 10: day 9 is before now and is refused, with the picker
                // reset to today. Day 20 minus ten equals now, which is not after it, so it passes
                // and is restored to 20 before loading. Day 21 minus ten falls after now, so it is
                // refused and the picker is set to day 20.
                if (newDate.before(currentDate)) {
                    showMessageDialog("Warning", "You can select date from today to 10 day in the future");
                    setDateInView(view, currentDate);
                    // The flag stays true because no load started, so reopening the picker with OK
                    // still lets the next pick through.
                    getMessageDialog().setButton1("OK", warningClick);
                } else {
                    newDate.add(Calendar.DAY_OF_MONTH, -10);
                    if (currentDate.before(newDate)) {
                        showMessageDialog("Warning", "You can select date from today to 10 day in the future");
                        currentDate.add(Calendar.DAY_OF_MONTH, 10);
                        setDateInView(view, currentDate);
                        getMessageDialog().setButton1("OK", warningClick);
                    } else {
                        newDate.add(Calendar.DAY_OF_MONTH, 10);
                        // A new task is made for each load because an AsyncTask instance can run
                        // only once.
                        loaderMovies = new LoadMovies();
                        loaderMovies.execute(newDate);
                    }
                }
            }
        }

        private void setDateInView(DatePicker view, Calendar date) {
            view.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentResource(R.layout.movies_poster);
        tvMainTitle.setText(R.string.MOVIES);

        customTF = TC2Application.get(getApplicationContext(), "Roboto-Light.ttf");

        date = Calendar.getInstance();
        findViewById(com.galbenix.R.id.layout_date_navigation).setOnClickListener(this);

        getContent().setBackgroundDrawable(DrawableSelector.getWindowBackground(this));

        getTC2Application();
        GalbenixStorage storage = TC2Application.getStorage();
        //Extract the propertyUuid
        propertyUuid = storage.getLastPropertyUuid();
        //Attempt to get movies list from storage
        movingPicture = storage.getPropertyMovies(propertyUuid);
        // A missing or empty stored list starts a load for today; otherwise updateGUI runs at once.
        if (movingPicture == null || movingPicture.getAllMovies().size() == 0) {
            //If there's no movies found in the storage then first run the background task to load it
            loaderMovies = new LoadMovies();
            loaderMovies.execute(new Calendar[] { date });
        } else {
            //Otherwise immediately call UI update
            updateGUI();
        }
        TC2Application.trackScreen("MOVIES");
    }

    @Override
    protected void onResume() {
        // Both are set only by updateGUI, so rows are refreshed on return only after a list has
        // been shown.
        if (adapter != null && movieListView != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    public void updateGUI() {
        // With no show yet, for example when the first load failed, the screen is left as it is.
        if (movingPicture != null) {
            Typeface boldFace = TC2Application.get(this, getString(R.string.custom_font_2_bold));

            CharSequence headerDateFormat = DateFormat.format("MMM dd", date);

            TextView textWhen = (TextView) findViewById(R.id.text_when);
            TextView textDay = (TextView) findViewById(R.id.text_day);
            textWhen.setTypeface(boldFace);
            Calendar currentDay = Calendar.getInstance();
            // The header shows the abbreviated weekday unless date falls on the current calendar
            // day, when it shows "Today"; the second line holds the month abbreviation and
            // two-digit day.
            String today = (String) DateFormat.format("E", date);
            if (currentDay.get(Calendar.MONTH) == date.get(Calendar.MONTH)
                    && currentDay.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)
                    && currentDay.get(Calendar.YEAR) == date.get(Calendar.YEAR)) {
                today = "Today";
            }
            textWhen.setText(today);
            textDay.setText(headerDateFormat);
            movieListView = (ListView) findViewById(R.id.list_movies);
            // A new adapter is made on every call, and its constructor sorts the show's movie list
            // in place, so clicked positions map onto the sorted list.
            adapter = new MoviesAdapter(this, movingPicture.getAllMovies(), movingPicture.getShow(), movingPicture.getTheaters(), movingPicture.getTheatersList());
            movieListView.setAdapter(adapter);
            movieListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                    // The movie is read through the list from the adapter, so it is the sorted
                    // entry at that position.
                    Movie movie = (Movie) parent.getItemAtPosition(position);

                    Intent i = new Intent(MoviesPosterActivity.this, StaticMovieDetailsActivity.class);
                    i.putExtra("movie", movie);
                    // Showtimes are filtered by movie id, and the first theater is passed when
                    // there is one.
                    i.putParcelableArrayListExtra("time", (ArrayList) movingPicture.getShow().getMovieTimeByMovieId(movie.getMovieId()));
                    if (movingPicture.getTheatersList() != null && movingPicture.getTheatersList().size() > 0) {
                        i.putExtra("theater", (Parcelable) movingPicture.getTheatersList().get(0));
                    }
                    // Day offset from today by day of year, e.g. day 45 picked on day 40 gives 5.
                    // Across a year boundary the length of the current year is added.
                    Calendar now = Calendar.getInstance();
                    int days = date.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR);
                    if (date.get(Calendar.YEAR) > now.get(Calendar.YEAR)) {
                        days += now.getActualMaximum(Calendar.DAY_OF_YEAR);
                    }
                    i.putExtra("dayOff", days);
                    MoviesPosterActivity.this.startActivity(i);
                }
            });
            textDay.setTypeface(customTF);

        }

    }

    /**
     * Loads one day's show off the UI thread. doInBackground writes movingPicture and date
     * directly, and onPostExecute reads ex and empty on the UI thread to pick one outcome.
     */
    class LoadMovies extends AsyncTask<Calendar, Void, Void> {
        private ResponseException ex;
        private boolean empty;


        protected void onPreExecute() {
            // Clearing the flag blocks further onDateSet calls until the header is tapped again.
            dateListenerFlag = false;
            showProgressDialog(getString(R.string.dialog_message_movies));
        }

        protected Void doInBackground(Calendar... params) {
            // With no day given nothing is fetched, and onPostExecute then redraws from the
            // existing show.
            if (params.length != 0) {
                Calendar d = params[0];
                GalbenixClient client = getTC2Application().getClient();
                try {
                    MovingPictureShow loaded = client.loadMovieList(propertyUuid, d);
                    // The show and date change only after a successful, non-empty fetch, so the
                    // header never shows a day whose movies failed to load.
                    if (loaded.getAllMovies().size() == 0) {
                        empty = true;
                    } else {
                        movingPicture = loaded;
                        date = d;
                    }
                } catch(ResponseException exception) {
                    // On error the previous show and date stay in place, and only the message is
                    // shown.
                    ex = exception;
                }
            }
            return null;
        }


        protected void onPostExecute(Void result) {
            dismissProgressDialog();
            // An error takes precedence over the empty case; in both, updateGUI is skipped, so the
            // header and list keep the previous day.
            if (ex != null) {
                showMessageDialog("Error", ex.getSmpkStatusMessage());
            } else if (empty) {
                showMessageDialog("", "No Movies found for this date.");
            } else {
                updateGUI();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.galbenix.R.id.layout_date_navigation) {
            dateListenerFlag = true;
            showDialog(DIALOG_DATE_ID);
        }
    }

    /**
     * Builds the picker starting at the shown date; other ids give null. Activity-managed dialogs
     * are built once per id and reused by later showDialog calls, so later openings keep the
     * picker's own last position rather than reading date again.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_DATE_ID:
                Calendar.getInstance();
                myDateChangedListener = new MyDateChangedListener(this, dateListener, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
                dialog = myDateChangedListener;
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * Attached to the warning's OK button; it reopens the picker, whose date onDateSet has already
     * moved back into range.
     */
    private View.OnClickListener warningClick = new View.OnClickListener() {
        public void onClick(View v) {
            showDialog(DIALOG_DATE_ID);
        }
    };

}
