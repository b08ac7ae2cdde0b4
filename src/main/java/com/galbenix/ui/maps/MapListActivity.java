/*
 * Shows a searchable list of the sales items whose retailer id matches the RetailerType extra,
 * optionally narrowed to names containing the ContainsWord extra. onCreate reads both extras and
 * calls loadData. loadData uses the sales stored for the last property when they are non-empty and
 * their database exists; otherwise it runs DataLoader to fetch them on a background thread before
 * calling updateGUI. updateGUI fills tempSales with the matches and tempSalesSettingItems with the
 * subset on screen. The search field's watcher rebuilds the second list from the first and
 * refreshes the adapter, which holds that same list.
 */
package com.galbenix.ui.maps;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;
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
 * The Class MapListActivity.
 */
public class MapListActivity extends DefaultGeneralActivity {

  /** The adapter. */
  private MapAdapter adapter;

  /** The alert. */
  private AlertDialog alert = null;

  /** The retailer type. */
  private String retailerType = null;

  /** The contains word. */
  private String containsWord = null;
  
  /** The sales. */
  private Sales sales;

  /** The temp sales. */
  private List<SalesItem> tempSales;

  /** The temp sales setting items. */
  private List<SalesItem> tempSalesSettingItems;

  /* (non-Javadoc)
   * @see com.galbenix.ui.DefaultGeneralActivity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    setContentResource(R.layout.maps);
    setHeaderResource(R.layout.default_header);
    getHeader().setBackgroundDrawable(DrawableSelector.getHeader(this));
    setTitle(getIntent().getStringExtra("Title"));
    setBackButton(HEADER_LEFT_BUTTON);
    setHomeButton(HEADER_RIGHT_BUTTON);

    // Either extra may be null. A null ContainsWord turns off the name filter in updateGUI, while
    // a null RetailerType matches no item, since equals(null) is false.
    retailerType = getIntent().getStringExtra("RetailerType");
    containsWord = getIntent().getStringExtra("ContainsWord");

    loadData();
  }

  /**
   * Load data.
   */
  public void loadData() {
    
    getTC2Application();
    GalbenixStorage storage = TC2Application.getStorage();
    String lastPropertyUuid = storage.getLastPropertyUuid();
    sales = storage.getSales(lastPropertyUuid);
    
    // Stored sales are reused only when they are non-empty and backed by an existing database; in
    // both other cases they are reloaded through the client.
    if (!sales.isEmpty()) {
      if (storage.existSalesDatabase(lastPropertyUuid)) {
        updateGUI();
      } else {
        DataLoader dataLoader = new DataLoader();
        dataLoader.execute();
      }
    } else {
      DataLoader dataLoader = new DataLoader();
      dataLoader.execute();
    }
  }

  /**
   * Update gui.
   */
  public void updateGUI() {
    
    ArrayList<String> selectionCat = new ArrayList<String>();
    
    List<SalesItem> salesList = sales.getItems();
    for (SalesItem si : salesList) {
      if (!selectionCat.contains(si.getRetailerId())) {
        selectionCat.add(si.getRetailerId());
      }
    }

    String[] items = new String[selectionCat.size()];
    for (int i = 0; i < selectionCat.size(); i++) {
      items[i] = selectionCat.get(i);
    }

    EditText search = (EditText) findViewById(R.id.search_field);
    search.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(final CharSequence s, final int start,
          final int before, final int count) {

        // Filtering always starts from tempSales, not from the previous result, so deleting
        // characters widens the list again, and an empty query matches every name. Matching is
        // case-sensitive: typing "caf" does not keep "Cafe".
        tempSalesSettingItems.clear();
        for (SalesItem si : tempSales) {
          if (si.getName().contains(s)) {
            tempSalesSettingItems.add(si);
          }
        }

        // The adapter was built on tempSalesSettingItems itself, so changing that list and
        // notifying is enough to redraw.
        adapter.notifyDataSetChanged();
      }

      @Override
      public void beforeTextChanged(final CharSequence s, final int start,
          final int count, final int after) {}

      @Override
      public void afterTextChanged(final Editable s) {}
    });

    ListView listViewMaps = (ListView) findViewById(R.id.list_maps);
    // Both lists are cloned and then emptied, which gives fresh ArrayLists independent of sales.
    // The casts require getItems to return an ArrayList, or a ClassCastException is thrown.
    tempSales = (List<SalesItem>) ((ArrayList<SalesItem>) sales.getItems()).clone();
    tempSalesSettingItems = (List<SalesItem>) ((ArrayList<SalesItem>) sales.getItems()).clone();

    ((ArrayList<SalesItem>) tempSales).clear();
    ((ArrayList<SalesItem>) tempSalesSettingItems).clear();
    
    for (SalesItem si : ((ArrayList<SalesItem>) sales.getItems())) {
      // Example: with RetailerType "Food" and ContainsWord "Court", a Food item named "3|Food
      // court" is skipped because of its lowercase c, while "Court Grill" is kept in both lists.
      if (si.getRetailerId().equals(retailerType)) {
        if (containsWord == null || si.getName().contains(containsWord)) {
          tempSales.add(si);
          tempSalesSettingItems.add(si);
        }
      }
    }
    
    adapter = new MapAdapter(this, tempSalesSettingItems);
    listViewMaps.setAdapter(adapter);
  }
  
  /**
   * The Class DataLoader.
   */
  class DataLoader extends AsyncTask<Void, Void, Void> {

    /** The exception. */
    private ResponseException ex;


    /**
     * Instantiates a new data loader.
     */
    public DataLoader() {

      super();
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {

      showProgressDialog("Please wait");
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(final Void... arg0) {

      try {
        GalbenixClient client = getTC2Application().getClient();
        getTC2Application();
        String lastPropertyUuid = TC2Application.getStorage()
            .getLastPropertyUuid();
        // The activity's sales field is replaced here, off the UI thread; onPostExecute reads it
        // afterwards on the UI thread.
        sales = client.loadSales(lastPropertyUuid);
      } catch (ResponseException ex) {
        this.ex = ex;
        ex.printStackTrace();
      }
      return null;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(final Void result) {

      dismissProgressDialog();
      // After a caught ResponseException, sales keeps its earlier value and only the error dialog
      // is shown; an empty result changes nothing on screen.
      if (ex != null) {
        showMessageDialog("Error", 
                          ex.getSmpkStatusMessage(), 
                          -1);
      } else {
        if (!sales.isEmpty()) {
          updateGUI();
        }
      }
    }
  }
}
