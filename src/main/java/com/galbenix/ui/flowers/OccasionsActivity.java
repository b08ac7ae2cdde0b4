/*
 * Shows the flower occasions from the shared web service. When the service reports that the
 * flowers database is not loaded yet, it first loads it in the background. onResume either draws
 * the list at once or starts LoadDatabaseTask, whose onPostExecute draws the list on success or
 * shows the error message.
 */
package com.galbenix.ui.flowers;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galbenix.R;
import com.galbenix.model.ResponseException;
import com.galbenix.model.WebService;
import com.galbenix.model.flowers.FlowerOccasion;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.adapter.FlowerOccasionsAdapter;
import com.galbenix.webservice.WebServiceStub;

import java.util.List;

public class OccasionsActivity extends DefaultGeneralActivity {

    private WebService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        service = WebServiceStub.getInstance(getApplicationContext());

        setContentResource(R.layout.vendor_list);
        initGUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so a database loaded once is reused and a failed load is tried
        // again the next time the screen comes back.
        if (service.isFlowersDatabaseLoaded()) {
            updateGUI();
        } else {
            new LoadDatabaseTask().execute();
        }
    }

    private void initGUI() {
        setDefaultHeader("Shop by Occasion", true, true);

        getContent().setBackgroundDrawable(DrawableSelector.getStaticBackground(OccasionsActivity.this));
    }

    private void updateGUI() {
        List<FlowerOccasion> list = service.getFlowerOccasionCategories();

        ListAdapter adapter = new FlowerOccasionsAdapter(OccasionsActivity.this, list);
        getListView().setAdapter(adapter);
    }

    private ListView getListView() {
        // The content root of the vendor_list layout must be a ListView for this cast to succeed.
        return (ListView) getContent();
    }

    private class LoadDatabaseTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgressDialog("Getting Flowers Info");
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Null tells onPostExecute the load succeeded; a ResponseException becomes its status
            // message.
            String errorMessage = null;

            try {
                service.loadFlowersDatabase();
            } catch (ResponseException e) {
                errorMessage = e.getSmpkStatusMessage();
            }

            return errorMessage;
        }

        @Override
        protected void onPostExecute(String error) {
            super.onPostExecute(error);

            if (error == null) {
                // The list is filled before the progress dialog is dismissed.
                updateGUI();

                dismissProgressDialog();
            } else {
                dismissProgressDialog();
                showMessageDialog(getResources().getString(R.string.error), error);
            }
        }
    }
}
