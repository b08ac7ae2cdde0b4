/*
 * Lists the sales of the last viewed property. loadData takes the sales from storage and shows
 * them at once, unless they are empty or the property has no sales database. In that case
 * DataLoader fetches them in the background behind a progress dialog. updateGUI hands the sales
 * items to SalesAdapter, which sorts them by name and opens the detail screen when a row is
 * clicked.
 */
package com.galbenix.ui.sales;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ListView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.ResponseException;
import com.galbenix.model.salesandevets.Sales;
import com.galbenix.model.salesandevets.SalesItem;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;

import java.util.ArrayList;
import java.util.List;

/**
 *  This activity display all the available sales for a property
 * **/

public class SalesListActivity extends DefaultGeneralActivity {

    /**
     * Replaced on DataLoader's background thread and read by updateGUI on the main thread after
     * onPostExecute.
     */
    private Sales sales;
    private SalesAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentResource(R.layout.sales);
        setHeaderResource(R.layout.default_header);
        getHeader().setBackgroundDrawable(DrawableSelector.getHeader(this));
        setBackButton(HEADER_LEFT_BUTTON);
        setHomeButton(HEADER_RIGHT_BUTTON);
        tvMainTitle.setText(R.string.SALES);
        loadData();

        TC2Application.trackScreen("SALES");
    }


    public void loadData(){

        GalbenixStorage storage = getTC2Application().getStorage();
        String propertyUuid = storage.getLastPropertyUuid();
        sales = storage.getSales(propertyUuid);

        // Either check forces a fetch, so a non-empty stored set whose sales database is missing
        // is still reloaded. The stored sales must be non-null at this point.
        if(sales.isEmpty() || !storage.existSalesDatabase(propertyUuid)) {
            DataLoader loader = new DataLoader();
            loader.execute();
        } else {
            updateGUI();
        }
    }


    public void updateGUI() {
        ArrayList<String> selectionCat = new ArrayList<String>();

        List<SalesItem> salesList = sales.getItems();
        for (SalesItem item : salesList) {
            if (!selectionCat.contains(item.getRetailerId())) {
                selectionCat.add(item.getRetailerId());
            }
        }

        String[] items = new String[selectionCat.size()];
        for (int i = 0; i < selectionCat.size(); i++) {
            items[i] = selectionCat.get(i);
        }

        ListView listViewMaps = (ListView) findViewById(R.id.list_sales);
        // The adapter sorts the list it receives in place.
        adapter = new SalesAdapter(this, sales.getItems());
        listViewMaps.setAdapter(adapter);
    }

    class DataLoader extends AsyncTask<Void, Void, Void> {
        private ResponseException ex;

        @Override
        protected void onPreExecute() {
            showProgressDialog("Please wait");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                GalbenixClient loader = getTC2Application().getClient();
                String propertyUuid = getTC2Application().getStorage().getLastPropertyUuid();
                // On a ResponseException this assignment never happens, so sales keeps the stored
                // value set by loadData.
                sales = loader.loadSales(propertyUuid);
            } catch (ResponseException ex) {
                this.ex = ex;
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissProgressDialog();

            if (ex != null) {
                showMessageDialog("Error", ex.getSmpkStatusMessage(), -1);
            } else {
                // An empty fetch shows no error and leaves the list without an adapter.
                if (!sales.isEmpty()) {
                    updateGUI();
                }
            }
        }
    }
}
