/*
 * Shows movies for one property and one date. onCreate reads the last property UUID from storage
 * and starts LoadMovies for today; its background step fetches a MovingPictureShow through the
 * client, and its completion either reports the error or calls updateGUI to bind a new
 * MoviesAdapter. The date button opens a DatePickerDialog, and onDateSet accepts a date from today
 * up to five days ahead and starts another load; otherwise it warns, moves the picker, and the
 * warning's OK button reopens the picker. The date and movingPicture fields are written by the
 * background step and read afterwards on the UI thread.
 */
package com.galbenix.ui.movies;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.ResponseException;
import com.galbenix.model.movies.MovingPictureShow;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;

import java.util.Calendar;

public class MoviesPosterActivity extends DefaultGeneralActivity implements View.OnClickListener {
    
    private MoviesAdapter adapter;
    private MovingPictureShow movingPicture;
    /**
     * Date shown in the header and used as the picker's start value; LoadMovies replaces it after
     * a successful fetch, and onDateSet sets it when clamping a late pick.
     */
    private Calendar date;
    private String propertyUuid;
    private LoadMovies loaderMovies;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentResource(R.layout.movies_poster);
        setHeaderResource(R.layout.default_header);
        setBackButton(HEADER_LEFT_BUTTON);
        setHomeButton(HEADER_RIGHT_BUTTON);
        tvMainTitle.setText(R.string.MOVIES);
        date = Calendar.getInstance();
        findViewById(R.id.button_select_date).setOnClickListener(this);
        
        getHeader().setBackgroundDrawable(DrawableSelector.getHeader(this));
		getContent().setBackgroundDrawable(DrawableSelector.getWindowBackground(this));
		
		GalbenixStorage storage = getTC2Application().getStorage();
        propertyUuid = storage.getLastPropertyUuid();
        
        // The property UUID must be read before the task starts, because doInBackground passes it
        // to the client.
        loaderMovies = new LoadMovies();
        loaderMovies.execute(date);
        
      //Track the screen for analytics purpose.
		TC2Application.trackScreen("MOVIES");
    }
    
    /**
     * A fresh adapter is built on every load and registered as the item click listener too, so
     * clicks use the same sorted list the rows show; nothing happens until a fetch has succeeded.
     */
    public void updateGUI() {
        if (movingPicture != null) {
            TextView tvCurrentDate = (TextView) findViewById(R.id.text_day);
            tvCurrentDate.setText("Showing: "  + DateFormat.format("E MMM dd", date));
            ListView movieList = (ListView) findViewById(R.id.list_movies);
            adapter = new MoviesAdapter(this, movingPicture.getAllMovies(), movingPicture.getShow(), movingPicture.getTheaters(), movingPicture.getTheatersList());
            movieList.setAdapter(adapter);
            movieList.setOnItemClickListener(adapter);
        }
    }
    
    @Override
    public void onClick(View v) {
        // Show the Date Picker
        if (v.getId() == R.id.button_select_date) {
            showDialog(DATE_DIALOG_ID);
        }
    }
    
    static final int DATE_DIALOG_ID = 4;

    @Override
    protected Dialog onCreateDialog(int id) {
        Calendar calendar;
        DatePickerDialog dialog = null;
        switch (id) {
            
            case DATE_DIALOG_ID:
                calendar = Calendar.getInstance();
                // Activity.showDialog caches the dialog made here per id, so the picker takes its
                // start date from the date field only the first time it is shown.
                dialog = new DatePickerDialog(this, dateListener, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
                break;
            default:
                break;
        }
        return dialog;
    }
    
    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar date = Calendar.getInstance();
            date.set(Calendar.YEAR, year);
            date.set(Calendar.MONTH, monthOfYear);
            date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
         // get current date and check if the new date is not before today.
            Calendar currentDate = Calendar.getInstance();
            // Copying the current time of day into the picked date makes a pick of today equal to
            // currentDate to the millisecond, so before() is false and today is accepted, while
            // yesterday is still earlier.
            date.set(Calendar.HOUR_OF_DAY, currentDate.get(Calendar.HOUR_OF_DAY));
            date.set(Calendar.MINUTE, currentDate.get(Calendar.MINUTE));
            date.set(Calendar.SECOND, currentDate.get(Calendar.SECOND));
            date.set(Calendar.MILLISECOND, currentDate.get(Calendar.MILLISECOND));
            
            Log.d("SELECTED_DATE", String.format("Year: %1d, Month: %2d, Days: %3d", date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)));
            
            // is it before today?
            if(date.before(currentDate)){
            	MoviesPosterActivity.this.showMessageDialog("Warning", "You can select date from today to 5 day in the future");
            	setDateInView(view, currentDate);
            	getMessageDialog().setButton1("OK", warningClick);
            }else{
            	// is it more than 5 days from today?
            	date.add(Calendar.DATE, -5);
            	if(currentDate.before(date)){
            		MoviesPosterActivity.this.showMessageDialog("Warning", "You can select date from today to 5 day in the future");
            		// A pick past the limit is clamped to today plus five days, both in the date
            		// field and in the picker.
            		currentDate.add(Calendar.DATE, 5);
            		MoviesPosterActivity.this.date = currentDate;
            		setDateInView(view, currentDate);
            		getMessageDialog().setButton1("OK", warningClick);
            	}else{
            		// All good
                	date.add(Calendar.DATE, 5);
                	loaderMovies = new LoadMovies();
                	loaderMovies.execute(date);
                    
            	}
            }
        }
        
        /**
		 * Auxiliary function - populate the picker inputs 
		 */
		private void setDateInView(DatePicker view, Calendar date) {
			
			// update the view
			view.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
			
	
		}
    };
    
    /**
     * Click listener for warning message box
     */
    private View.OnClickListener warningClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			showDialog(DATE_DIALOG_ID);
			
		}};
    
    class LoadMovies extends AsyncTask<Calendar, Void, Void> {
        
        private ResponseException ex;

        @Override
        protected void onPreExecute() {
            showProgressDialog(getString(R.string.dialog_message_movies));
        }

        @Override
        protected Void doInBackground(Calendar... params) {
            // With no date argument nothing is fetched, and onPostExecute, with ex still null,
            // falls through to updateGUI.
            if(params.length == 0) {
                return null;
            }
            Calendar date = params[0];
            GalbenixClient client = getTC2Application().getClient();
            try {
                movingPicture = client.loadMovieList(propertyUuid, date);
                // The date is stored only after the fetch succeeds, so the header keeps matching
                // the loaded movies when a request fails.
                MoviesPosterActivity.this.date = date;
            } catch (ResponseException e) {
                ex = e;
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            dismissProgressDialog();
            // ex is set only by a failed fetch; otherwise the new movingPicture is bound.
            if (ex != null) {
                showMessageDialog("Error", ex.getSmpkStatusMessage());
            } else {
                updateGUI();
            }
            
        }
        
    }
    
}
