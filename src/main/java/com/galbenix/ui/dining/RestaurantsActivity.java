/*
 * Shows one page of restaurants found with the search criteria passed in the launching intent.
 * onCreate reads the extras and asks for page 1. moveTo sets the row range and starts
 * LoadDatabaseTask, which calls loadDiningDatabase on the WebServiceStub singleton in the
 * background. On success, updateGUI reads the results back through getDiningRestaurants on the
 * same singleton, rebuilds the rows and refreshes the pager buttons. On failure, a message dialog
 * is shown, and closing it ends the activity.
 */
package com.galbenix.ui.dining;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.ResponseException;
import com.galbenix.model.dining.Restaurant;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.adapter.DiningRestaurantsAdapter;
import com.galbenix.webservice.WebServiceStub;

import java.util.List;

public class RestaurantsActivity extends DefaultGeneralActivity {

    /**
     * The 1-based page shown in the pager; moveTo sets it before the load finishes, so the pager
     * buttons compute the next page from the page that was requested.
     */
    private int currentPage;
    /**
     * Rows shown per page; each request asks for one row more.
     */
    private final int MAX_ITEMS = 5;
    /**
     * True only when every required search criterion was found; when it is false, loads still run
     * but updateGUI draws nothing.
     */
    private boolean isExtrasLoaded;
    /**
     * Set by updateGUI from the size of the last result; it decides whether the next button is
     * enabled.
     */
    private boolean isLastPage;

    /**
     * Search criteria copied from the intent extras, where -1 marks a missing number; the three
     * Integer ids are turned into null when missing.
     */
    private long datetime;
    private int partySize;
    private int miles;
    private String zipcode;
    private Integer areaId;
    private Integer cityId;
    private Integer neighborhoodId;

    /**
     * Range computed by moveTo and read by the background task.
     */
    private int startRow;
    private int endRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentResource(R.layout.default_list);
        setDefaultHeader("Open Tables",true,true);
        getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(this));
        initGUI();
        // Runs before moveTo because the background task reads the criteria fields.
        isExtrasLoaded = loadExtras();
        moveTo(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns true only when datetime, partySize and miles are all present and there is either a
     * zip code or all three of area, city and neighborhood. Example: with zipcode null, areaId 3,
     * cityId 7 and neighborhoodId -1, neighborhoodId becomes null and the result is false.
     */
    private boolean loadExtras() {
        Intent data = getIntent();
        if (data != null) {
            datetime = data.getLongExtra("datetime", -1);
            partySize = data.getIntExtra("partySize", -1);
            miles = data.getIntExtra("Miles", -1);
            zipcode = data.getStringExtra("zipCode");
            areaId = data.getIntExtra("areaId", -1);
            cityId = data.getIntExtra("cityId", -1);
            neighborhoodId = data.getIntExtra("neighborhoodId", -1);
        }

        // Converting -1 to null means the web call receives null for any id that was not supplied.
        if (areaId == -1) areaId = null;
        if (cityId == -1) cityId = null;
        if (neighborhoodId == -1) neighborhoodId = null;

        return datetime != -1 && partySize != -1 && miles != -1 && (zipcode != null || (areaId != null && cityId != null && neighborhoodId != null));
    }

    private void initGUI() {
        setFooterResource(R.layout.pager);
        initNavigator();
    }

    /**
     * Reads the results that loadDiningDatabase stored, so it must run only after the task
     * succeeds.
     */
    private void updateGUI() {

        if (isExtrasLoaded) {

            List<Restaurant> data = WebServiceStub.getInstance(getApplicationContext()).getDiningRestaurants();

            // One extra row is requested to detect whether a next page exists
            if(data.size() == 6) {
                isLastPage = false;
                // Drops the sixth, look-ahead row so that only MAX_ITEMS rows are shown.
                data.remove(data.size() - 1);
            } else {
                isLastPage = true;
            }

            DiningRestaurantsAdapter adapter = new DiningRestaurantsAdapter(this, data, datetime, partySize);
            ViewGroup listView = getListView();

            // Clears the previous page; rows are built all at once from the adapter and added as
            // child views, not through a list adapter.
            listView.removeAllViews();

            for (int i = 0; i < adapter.getCount(); i++) {
                View item = adapter.getView(i, null, null);
                listView.addView(item);
            }

            updateNavigator();
        }
    }

    private ViewGroup getListView() {
        return (ViewGroup) getContent().findViewById(R.id.default_list);
    }

    @Override
    public void onDialogFinished(DialogInterface dialog, int which) {
        // Closing messageDialog ends the activity; any other dialog gets the default handling.
        if (dialog == messageDialog) {
            finish();
        } else {
            super.onDialogFinished(dialog, which);
        }
    }

    private void initNavigator() {
        // Both buttons stay disabled until updateNavigator runs after the first successful load.
        findViewById(R.id.pager_previous_page).setEnabled(false);
        findViewById(R.id.pager_next_page).setEnabled(false);

        findViewById(R.id.pager_previous_page).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moveTo(currentPage - 1);

            }
        });

        findViewById(R.id.pager_next_page).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moveTo(currentPage + 1);
            }
        });
    }

    private void updateNavigator() {
        // Previous is disabled on page 1; next is enabled only when the last load returned the
        // extra row.
        findViewById(R.id.pager_previous_page).setEnabled(!isFirstPage());
        ((TextView) findViewById(R.id.pager_current_page)).setText(String.valueOf(currentPage));
        findViewById(R.id.pager_next_page).setEnabled(!isLastPage());
    }

    private void moveTo(int page) {
        // Rows are numbered from 1 and the range spans MAX_ITEMS + 1 rows, so page 1 gives
        // startRow 1 and endRow 6, and page 2 gives 6 and 11. The extra row is only used to tell
        // whether a next page exists.
        startRow = ((page - 1) * MAX_ITEMS) + 1;
        endRow = startRow + MAX_ITEMS;
        currentPage = page;

        // The range and page fields are set before execute because doInBackground reads them.
        new LoadDatabaseTask().execute((Void[]) null);
    }

    private boolean isFirstPage() {
        return currentPage == 1;
    }

    private boolean isLastPage() {
        return isLastPage;
    }

    private class LoadDatabaseTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("Getting Restaurants Info");
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                WebServiceStub
                        .getInstance(getApplicationContext())
                        .loadDiningDatabase(datetime, partySize, miles, zipcode,
                                areaId, cityId, neighborhoodId, startRow, endRow);

            } catch (ResponseException e) {
                // The server status message becomes the error string; null means success.
                return e.getSmpkStatusMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            super.onPostExecute(error);
            if (error == null) {
                // updateGUI runs before the dialog is dismissed, so the progress dialog stays up
                // while the rows are built.
                updateGUI();
                dismissProgressDialog();
            } else {
                dismissProgressDialog();
                showMessageDialog(getResources().getString(R.string.error), error);
            }
        }
    }

}
