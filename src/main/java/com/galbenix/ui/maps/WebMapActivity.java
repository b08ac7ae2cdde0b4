/*
 * Shows a property map in a WebView as a table of image tiles, in one of three modes picked by the
 * static Type: "1", "2", or any other value for terminal levels with a directory search list.
 * onCreate reads intent extras, wires the toolbar, popup, search and location listeners, then
 * calls loadData, which takes the PropertyMap from storage or fetches it with LoadMap before
 * updateGUI starts a LoadLevel. A full LoadLevel writes the level's layer images into the "Map"
 * directory, stacks base and overlay images through AirportBaseImage, copies the resulting row and
 * column counts into static fields, and has createHtml build the page that the WebView loads
 * relative to BASE_URL. Choosing a layer, a search result, a store or a location fix starts a new
 * LoadLevel, which reads the shared fields currentLevel, currentLayer, searchLocation,
 * _map_pin_draw, retailer and userLocation.
 */
package com.galbenix.ui.maps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.PropertyMap;
import com.galbenix.model.PropertyMap.MapLayer;
import com.galbenix.model.directory.AirportDirectoryItem;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.task.TaskListener;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.utils.LocationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Implements OnClickListener so one onClick serves the toolbar buttons and the generated popup
 * rows, and TaskListener<Location> so the activity itself can be handed to locationUtils and
 * receive fixes in onComplete.
 */
public class WebMapActivity extends DefaultGeneralActivity implements OnClickListener, TaskListener<Location> {

    /**
     * Tile grid size from the last LoadLevel. They are static because createHtml is static, and
     * LoadLevel must set both before it calls createHtml.
     */
    public static int COUNT_COLUMN = 0;
    public static int COUNT_ROW = 0;
    /**
     * Set in onCreate to a file URL ending in "/", so the relative tile names in createHtml
     * resolve inside the Map directory.
     */
    public static String BASE_URL;
    /**
     * Scroll target written by the LoadLevel UI step: the clamped top-left corner for a pin or the
     * user location, or half the WebView size otherwise.
     */
    public static int SCROLL_X;
    public static int SCROLL_Y;
    /**
     * Compared with equalsIgnoreCase against "1" and "2". Any other value, null included, selects
     * the terminal path: search box, level-based base map and amenity popup rows. onCreate reads
     * it, so it must be set before the activity starts.
     */
    public static String Type; // Type 1 means Parking Map Type 2 means Skylink

    /**
     * Set in onCreate and read by the static createHtml for the display density, so createHtml
     * needs onCreate to have run first.
     */
    private static Activity _activity = null;
    private TC2Application app;
    private PropertyMap map;
    private WebView webView;
    private Button button_layer;
    private PopupWindow mapLevelsPopupWindow;
    private RadioGroup levelGroup;
    private View levelLayoutDialog;
    private View layerLayoutDialog;
    private File mainDirectory;
    /**
     * Failure from LoadMap; null means success. updateGUI shows its message in a dialog instead of
     * loading a level.
     */
    private Exception ex;
    /**
     * Only the most recently started task is held here, and it is the one onDestroy cancels.
     */
    private LoadLevel loadLevel;
    /**
     * Level name passed to each LoadLevel, which turns it into an id with
     * map.getLevelIdByLevelName.
     */
    private String currentLevel;
    /**
     * Store from the "retailer" extra. It drives the pin and isShowingMarkerStore, and LoadLevel
     * sets it to null whenever it draws without a pin.
     */
    private AirportDirectoryItem retailer;
    private EditText editSearch;
    private ListView _list_of_names;
    /**
     * Kept in the same order as mDirectoryItemsByTerminal, so a list position is also an index
     * into that list.
     */
    private String itemNames[];
    ArrayAdapter<String> adapter;
    /**
     * Tracks toolbar visibility. A long click toggles it, every LoadLevel UI step sets it back to
     * true, and onPrepareOptionsMenu uses it for the menu title.
     */
    private boolean isVisibleButtons;
    /**
     * Arrives from the "layer" extra as "1" to "4", and onCreate turns it into a name for Type
     * maps. showSecondaryMapLayer replaces it, and LoadLevel uses it to pick the overlay.
     */
    private String currentLayer = null;
    private LocationUtils locationUtils = null;
    /**
     * Directory items for currentLevel. It is replaced by each search query and scanned by
     * LoadLevel for duplicate store names.
     */
    private List<DirectoryItem> mDirectoryItemsByTerminal;
    // map pin temp param
    private boolean _map_pin_draw = false;
    /**
     * Map coordinates of the pin, taken from the retailer or the chosen directory item.
     */
    private PointD searchLocation;
    /**
     * Defaults that onCreate replaces with string resources. They serve as button labels and as
     * the parking popup row texts.
     */
    private String valet = "Valet";
    private String express = "Express";
    private String remote = "Remote";
    private String terminal = "Terminal";
    private Resources res;
    // current location
    private PointD userLocation;
    /**
     * The fix shown before the latest one, handed to the image builder together with the new one.
     */
    private PointD userLocationPrevious;
    /**
     * Accuracy of the latest fix in meters, with the fraction dropped by the int cast.
     */
    private int userLocationAccuracy;

    /**
     * WebView scale seen at the last user-location redraw. A different scale on the next redraw
     * triggers the zoom nudge in LoadLevel.
     */
    private float fScaleCache = 0.0f;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentResource(R.layout.airport_web_map);
        // Localized labels replace the field defaults here, before any button text or popup row
        // uses them.
        res = this.getResources();
        valet = res.getString(R.string.valet);
        express = res.getString(R.string.expres);
        remote = res.getString(R.string.remote);
        terminal = res.getString(R.string.terminal);

        // Must run before the Type branch below, because that branch reads currentLayer, retailer
        // and currentLevel as the extras set them.
        loadExtra(getIntent());
        app = (TC2Application) getApplicationContext();

        findViewById(R.id.button_back).setBackgroundDrawable(DrawableSelector.getButtonBack(this));
        levelLayoutDialog = View.inflate(this, R.layout.map_level_popup, null);
        layerLayoutDialog = View.inflate(this, R.layout.map_layer_popup, null);

        isVisibleButtons = true;
        levelGroup = (RadioGroup) levelLayoutDialog.findViewById(R.id.map_level_group);
        // One PopupWindow serves both the level and the layer popup. Opening either one swaps its
        // content view, and most actions dismiss it first.
        mapLevelsPopupWindow = new PopupWindow(this);

        webView = (WebView) findViewById(R.id.web_content);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        // Set here so that createHtml, called later from LoadLevel, can reach the resources.
        _activity = this;

        // Button
        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.button_level).setOnClickListener(this);
        button_layer = (Button) findViewById(R.id.button_layer);
        button_layer.setOnClickListener(this);
        // Some layouts have no second layer button, so it is wired only when present.
        if (findViewById(R.id.button_layer2) != null) {
            findViewById(R.id.button_layer2).setOnClickListener(this);

        }
        findViewById(R.id.button_help).setOnClickListener(this);

        editSearch = (EditText) findViewById(R.id.edit_search);
        _list_of_names = (ListView) findViewById(R.id.search_list);
        _list_of_names.setVisibility(View.GONE);

        // Parking and Type "2" maps hide the search box. A numeric layer code from the intent
        // becomes a label and a layer name: for example "3" sets the button to the express label
        // and currentLayer to "express", which LoadLevel later matches.
        if ("2".equalsIgnoreCase(Type) || "1".equalsIgnoreCase(Type)) {
            editSearch.setVisibility(View.INVISIBLE);
            if ("1".equalsIgnoreCase(Type)) {
                button_layer.setText(valet);
            } else {
                button_layer.setText("Skylink Station");
            }

            if (currentLayer != null && currentLayer.equals("1")) {
                button_layer.setText(valet);
                currentLayer = "valet";
            }
            if ("2".equals(currentLayer)) {
                button_layer.setText(terminal);
                currentLayer = "terminal";
            }
            if ("3".equals(currentLayer)) {
                button_layer.setText(express);
                currentLayer = "express";
            }
            if ("4".equals(currentLayer)) {
                button_layer.setText(remote);
                currentLayer = "remote";
            }
        } else {
            editSearch.setVisibility(View.VISIBLE);
            editSearch.setCursorVisible(false);
            editSearch.clearFocus();

            button_layer.setText("Restrooms");

            // For terminal maps this replaces any "level" extra read by loadExtra: the retailer's
            // level wins, and "A" is the default when no retailer came in.
            if(retailer != null){
                currentLevel = retailer.getLevel();
            }
            else {
                currentLevel = "A";
            }

            GalbenixStorage storage = TC2Application.getStorage();
            String propertyUUId = storage.getLastPropertyUuid();
            mDirectoryItemsByTerminal = storage.getDirectoryItemsByTerminalWithSortedOrder(currentLevel, propertyUUId);
            // Called only to rebuild itemNames; the returned table is not used here.
            getNamesByTerminal();

            for(int i = 0; i < itemNames.length; i++) {
                Log.d("","");
            }
        }

        // Scale 1 is the smallest starting zoom. Each LoadLevel sets its own initial scale before
        // loading the page.
        webView.setInitialScale(1);
        webView.setLongClickable(true);
        webView.setClickable(true);
        webView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Flips toolbar visibility on each long press. Returning false leaves the event
                // unconsumed, so the WebView still handles the long press.
                isVisibleButtons = !isVisibleButtons;
                int visible = isVisibleButtons ? View.VISIBLE : View.GONE;
                Log.d("TEST_WEB_MAP", "Change visible state on: " + isVisibleButtons);

                if (mapLevelsPopupWindow.isShowing()) {
                    mapLevelsPopupWindow.dismiss();
                }
                findViewById(R.id.layout_toolbar).setVisibility(visible);
                return false;
            }
        });

        editSearch.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mapLevelsPopupWindow.isShowing()) {
                    mapLevelsPopupWindow.dismiss();
                }
                // Each touch shows the list with the full current itemNames through a fresh
                // adapter. Returning false lets the EditText still take focus and place the
                // cursor.
                editSearch.setCursorVisible(true);
                _list_of_names.setVisibility(View.VISIBLE);
                adapter = new ArrayAdapter<String>(WebMapActivity.this, R.layout.simple_list_item_1, itemNames);
                _list_of_names.setAdapter(adapter);
                return false;
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The list is made visible first, and the empty-text branch below hides it again.
                _list_of_names.setVisibility(View.VISIBLE);
                // Non-empty text re-queries storage with the filter and rebuilds itemNames from
                // the same list. This keeps adapter positions equal to indices into
                // mDirectoryItemsByTerminal. Empty text hides the list.
                if (!editSearch.getText().toString().equalsIgnoreCase("")) {
                    GalbenixStorage storage = TC2Application.getStorage();
                    String propertyUUId = storage.getLastPropertyUuid();
                    mDirectoryItemsByTerminal = storage.getDirectoryItemsByTerminalWithSortedOrderAndFilter(currentLevel, propertyUUId, editSearch.getText().toString());
                    getNamesByTerminal();
                    adapter = new ArrayAdapter<String>(WebMapActivity.this, R.layout.simple_list_item_1, itemNames);
                    _list_of_names.setAdapter(adapter);
                } else {
                    if (_list_of_names.getVisibility() == View.VISIBLE) {
                        _list_of_names.setVisibility(View.GONE);
                    }
                }

            }
        });

        _list_of_names.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                if (mDirectoryItemsByTerminal != null) {
                    // pos indexes mDirectoryItemsByTerminal. This is valid only because itemNames
                    // was built from that list in the same order.
                    DirectoryItem ditem = mDirectoryItemsByTerminal.get(pos);
                    Log.d("ditem", "ditem" + ditem.getName());
                    // The chosen item's map coordinates become the pin, and the flag makes
                    // LoadLevel draw it on the current level.
                    searchLocation = new PointD(ditem.getMapLocationX(), ditem.getMapLocationY());
                    _map_pin_draw = true;
                    loadLevel = new LoadLevel(currentLevel);
                    // An empty params array makes LoadLevel add the level's Restrooms layer as the
                    // overlay.
                    loadLevel.execute(new byte[][] {});
                }
                if (_list_of_names.getVisibility() == View.VISIBLE) {
                    _list_of_names.setVisibility(View.GONE);
                }
            }
        });

        ((CheckBox) findViewById(R.id.button_location)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked asks locationUtils for fixes, which arrive in onComplete. Unchecked
                // stops updates and, if a marker was shown, clears userLocation and runs a full
                // reload with isUserLocation false, which redraws the map without the marker.
                if (isChecked) {
                    Log.d("TEST_WEB_MAP", "Show user location");
                    searchLocation(WebMapActivity.this);
                } else {
                    Log.d("TEST_WEB_MAP", "Hide user location");
                    locationUtils.stopListening();
                    if (userLocation != null) {
                        userLocation = null;
                        loadLevel = new LoadLevel(currentLevel, false);
                        loadLevel.execute(new byte[][] {});
                    }
                }
            }
        });

        // All layer and tile images live under this directory. mkdir has no effect when it already
        // exists.
        mainDirectory = new File(app.getApplicationDirectory(), "Map");
        mainDirectory.mkdir();

        BASE_URL = "file://" + mainDirectory.getAbsolutePath() + "/";

        // Must follow the mainDirectory and BASE_URL setup, because updateGUI can start a
        // LoadLevel right away that writes into that directory.
        loadData();
        // Created last. The location checkbox listener and onDestroy both call it.
        locationUtils = new LocationUtils(this);
    }

    
    /**
     * Takes the stored map for the last property. If it is missing or has no levels, LoadMap
     * fetches it and then calls updateGUI; otherwise it clears ex and calls updateGUI directly.
     * Directory items are refreshed only when a level is already known.
     */
    public void loadData() {
        GalbenixStorage storage = TC2Application.getStorage();
        String propertyUUId = storage.getLastPropertyUuid();
        map = storage.getPropertyMap(propertyUUId);
        if (currentLevel != null) {
            mDirectoryItemsByTerminal = storage.getDirectoryItemsByTerminalWithSortedOrder(currentLevel, propertyUUId);
        }
        if (map == null || map.getLevels().length == 0) {
            new LoadMap().execute(new Void[] {});
        } else {
            Log.d("TEST_WEB_MAP", "Get property map from storage " + map.getLevels());
            ex = null;
            updateGUI();
        }

    }

    /**
     * This rebuilds itemNames parallel to mDirectoryItemsByTerminal and returns a name-to-point
     * table. It returns null and leaves itemNames untouched when the list is null. Duplicate names
     * stay twice in itemNames, but only the last point is kept in the table.
     */
    private Hashtable<String, PointD> getNamesByTerminal() {
        Hashtable<String, PointD> pinLocationsWitName = null;
        if (mDirectoryItemsByTerminal != null) {
            pinLocationsWitName = new Hashtable<String, PointD>();
            itemNames = new String[mDirectoryItemsByTerminal.size()];
            int i = 0;
            for (DirectoryItem item : mDirectoryItemsByTerminal) {
                itemNames[i] = item.getName();
                PointD mapPinPoints = new PointD(item.getMapLocationX(), item.getMapLocationY());
                // Hashtable.put replaces an earlier point stored under the same name. Hashtable
                // also rejects null keys, so an item with a null name throws NullPointerException
                // here.
                pinLocationsWitName.put(item.getName(), mapPinPoints);
                i++;
            }

        }
        return pinLocationsWitName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result carries a new retailer through loadExtra. A store on another level goes
        // through checkStoreLevel, and a store on the current level only triggers a redraw. Any
        // other result reloads the current level.
        if (resultCode == RESULT_OK) {
            Log.d("TEST_WEB_MAP", "Result store");
            loadExtra(data);
            if (!retailer.getLevel().equals(currentLevel)) {
                Log.d("TEST_WEB_MAP", "Load new level for store");
                checkStoreLevel(retailer.getLevel());
            } else {
                Log.d("TEST_WEB_MAP", "Show store on exist level");
                loadLevel = new LoadLevel(currentLevel);
                loadLevel.execute(new byte[][] {});
            }
        } else {
            loadLevel = new LoadLevel(currentLevel);
            loadLevel.execute(new byte[][] {});
        }
    }

    public void updateGUI() {
        // A fetch failure is only reported. Nothing is loaded until the next call.
        if (ex != null) {
            Log.d("TEST_WEB_MAP", ex.toString());

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(ex.getMessage());
            builder.create().show();

        } else if (map != null) {
            // Null level names are dropped and the rest sorted, so ["B", null, "A"] becomes ["A",
            // "B"]. Only the empty check below depends on this list; the load itself uses
            // currentLevel, not levels[0].
            String[] levels = map.getLevels();
            List<String> levelsL = new ArrayList<String>();
            for (int i = 0; i < levels.length; i++) {
                if (levels[i] != null) {
                    levelsL.add(levels[i]);
                }
            }
            Collections.sort(levelsL);
            levels = new String[levelsL.size()];
            levelsL.toArray(levels);
            if (levels.length == 0) {
                Toast.makeText(this, "Map not found", Toast.LENGTH_LONG).show();
                return;
            }
            Log.d("Level", "Level Value" + levels[0]);

            // Keeps the chosen secondary layer across reloads, so the overlay picked from the
            // intent or the popup is drawn again.
            if (currentLayer != null) {
                loadLevel = new LoadLevel(currentLevel, currentLayer);
            } else {
                loadLevel = new LoadLevel(currentLevel);
            }
            Log.d("TEST_WEB_MAP", "Show single level " + levels[0]);
            loadLevel.execute(new byte[][] {});
        }
    }

    private void searchLocation(TaskListener<Location> successListener) {
        Log.d("TEST_WEB_MAP", "Search user location");
        // The dialog is shown and dismissed around the request. onComplete dismisses it once more
        // when a fix arrives on the UI thread.
        showProgressDialog("Please Wait");
        boolean isOk = locationUtils.determineCurrentLocation(successListener, new long[] { 30000, 60000 });
        dismissProgressDialog();
        // False means no location source could be used. The dialog then offers Close, and a second
        // button that opens the system location settings screen.
        if (!isOk) {
            String settingsString = getString(R.string.location_settings);
            String noProvidersString = getString(R.string.no_location_providers);
            // The message resource takes the settings label as its format argument, so both texts
            // match.
            noProvidersString = String.format(noProvidersString, settingsString);
            showMessageDialog("Setting Location", noProvidersString);
            getMessageDialog().setButton1("Close", null);
            getMessageDialog().setButton3(settingsString, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onComplete(final Location result) {

        Log.d("TEST_WEB_MAP", "User location: " + result.getLatitude() + ", " + result.getLongitude());

        // Draw user location on map
        Log.d("TEST_WEB_MAP", "Changed location: " + result.getLatitude() + ", " + result.getLongitude());
        // Fixes arrive through the listener, so the work moves to the UI thread, where AsyncTask
        // instances must be created and executed.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissProgressDialog();
                userLocationPrevious = userLocation;
                // For example, an accuracy of 12.7 meters is stored as 12.
                userLocationAccuracy = (int)result.getAccuracy();
                userLocation = new PointD(result.getLongitude(), result.getLatitude());
                // A location-only LoadLevel skips writing layers, the progress dialog and the page
                // blanking, and centers on the user at the current scale.
                loadLevel = new LoadLevel(currentLevel, true);
                loadLevel.execute(new byte[][] {});
            }
        });
    }

    /**
     * Reloads the map from storage if it is missing. It then looks for radio buttons with ids 1 to
     * the level count, expecting level buttons to carry those ids. With more than one button, it
     * checks the one whose text equals the retailer's level, then loads that level and stops. The
     * only caller passes retailer.getLevel(), so level and that text match.
     */
    private void checkStoreLevel(String level) {
        if (map == null || map.getLevels() == null) {
            map = TC2Application.getStorage().getPropertyMap(TC2Application.getStorage().getLastPropertyUuid());
        }
        for (int i = 1; i <= map.getLevels().length; i++) {
            RadioButton radioButton = ((RadioButton) levelGroup.findViewById(i));
            if (levelGroup.getChildCount() > 1) {
                if (radioButton.getText().equals(retailer.getLevel())) {
                    levelGroup.check(i);
                    currentLevel = level;
                    loadLevel = new LoadLevel(level);
                    loadLevel.execute(new byte[][] {});
                    Log.d("TEST_WEB_MAP", "Find level " + retailer.getLevel() + " with radio button id " + i);
                    break;
                }
            } else {
                currentLevel = level;
                loadLevel = new LoadLevel(level);
                Log.d("TEST_WEB_MAP", "Show single level " + level);
                loadLevel.execute(new byte[][] {});
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Popup rows get their drawable resource id as their view id in createAmenityButton, which
        // is why R.drawable constants appear among the branches below.
        int id = v.getId();
        if (id == R.id.button_back) {
            if (mapLevelsPopupWindow.isShowing()) {
                mapLevelsPopupWindow.dismiss();
            }
            finish();
        } else if (id == R.id.button_level) {
            if (mapLevelsPopupWindow.isShowing()) {
                mapLevelsPopupWindow.dismiss();
            } else {
                // Measured with no constraints so the popup can fit its content, plus 20 pixels of
                // width and 8 of height.
                levelLayoutDialog.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                mapLevelsPopupWindow.setContentView(levelLayoutDialog);
                mapLevelsPopupWindow.setWidth(levelLayoutDialog.getMeasuredWidth() + 20);
                mapLevelsPopupWindow.setHeight(levelLayoutDialog.getMeasuredHeight() + 8);

                mapLevelsPopupWindow.showAsDropDown(findViewById(R.id.button_level));
            }
        } else if (id == R.id.button_layer || id == R.id.button_layer2) {
            if (mapLevelsPopupWindow.isShowing()) {
                mapLevelsPopupWindow.dismiss();
            } else {
                // Rows are rebuilt on every opening, so they always match the current Type.
                createAmenityButton();
                layerLayoutDialog.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                mapLevelsPopupWindow.setContentView(layerLayoutDialog);
                mapLevelsPopupWindow.setWidth(layerLayoutDialog.getMeasuredWidth());
                mapLevelsPopupWindow.setHeight(layerLayoutDialog.getMeasuredHeight() + 8);

                mapLevelsPopupWindow.showAsDropDown(findViewById(R.id.button_layer));
            }
            if (_list_of_names.getVisibility() == View.VISIBLE) {
                _list_of_names.setVisibility(View.GONE);
            }
            editSearch.setCursorVisible(false);

        } else if (id == R.drawable.valet_icon) {
            button_layer.setText(valet);

            showSecondaryMapLayer("valet");

        } else if (id == R.drawable.express_icon) {
            button_layer.setText(express);

            showSecondaryMapLayer("express");

        } else if (id == R.drawable.remote_icon) {
            button_layer.setText(remote);

            showSecondaryMapLayer("remote");

        } else if (id == R.drawable.terminal_icon) {
            button_layer.setText(terminal);

            showSecondaryMapLayer("terminal");

        } else if (id == R.drawable.map_skylink_icon) {
            button_layer.setText("Skylink Station");

            showSecondaryMapLayer("station");

        } else if (id == R.drawable.map_parking_icon) {
            button_layer.setText("Parking");

            showSecondaryMapLayer("parking");

        } else if (id == R.drawable.map_pedestrian_connector_icon) {
            button_layer.setText("Pedestrian Connector");

            showSecondaryMapLayer("pedestrian");

        } else if (id == R.drawable.map_terminal_link_icon) {
            button_layer.setText("Terminal Link");

            showSecondaryMapLayer("terminal");

        } else if (id == R.drawable.map_airport_hotel_icon) {
            button_layer.setText("Airport Hotels");

            showSecondaryMapLayer("hotel");

        } else if (id == R.drawable.map_restrooms_icon) {
            button_layer.setText("Restrooms");

            showAmenityLayer("Restrooms");

        } else if (id == R.drawable.map_security_icon) {
            button_layer.setText("Security");

            showAmenityLayer("Security");

        } else if (id == R.drawable.map_bagclaim_icon) {
            button_layer.setText("bagclaim");

            showAmenityLayer("bagclaim");

        } else if (id == R.drawable.map_terminal_skylink_icon) {
            button_layer.setText("skylink");

            showAmenityLayer("skylink");

        } else if (id == R.drawable.map_terminal_terminal_link_icon) {
            button_layer.setText("terminallink");

            showAmenityLayer("terminallink");

        } else if (id == R.drawable.map_service_animal_icon) {
            button_layer.setText("serviceanimal");

            showAmenityLayer("serviceanimal");
        } else if (id == R.id.edit_search) {
            if (mapLevelsPopupWindow.isShowing()) {
                mapLevelsPopupWindow.dismiss();
            }
        }
    }

    /**
     * Rebuilds the layer popup: four parking rows for Type "1", five rows for Type "2", or six
     * amenity rows otherwise. Each row is a white TableRow holding an icon and a label, with the
     * drawable id as its view id and this activity as its click listener.
     */
    private void createAmenityButton() {
        ViewGroup tableLayout = (ViewGroup) layerLayoutDialog.findViewById(R.id.layout_table);

        tableLayout.removeAllViews();
        List<MapLayer> allLayers = new ArrayList<MapLayer>();
        double heightFactor = 0;

        int padding = getResources().getDimensionPixelOffset(R.dimen.map_amenity_icon_padding);

        if ("1".equalsIgnoreCase(Type)) {
            String[] PARKING_AREAS = { valet, terminal, express, remote };
            int[] PARKING_LAYERS_IMAGES = { R.drawable.valet_icon, R.drawable.terminal_icon, R.drawable.express_icon, R.drawable.remote_icon };

            for (int i = 0; i < PARKING_AREAS.length; i++) {

                LinearLayout ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                TableRow tableRow = new TableRow(this);
                tableRow.setOrientation(LinearLayout.HORIZONTAL);
                ImageButton button = new ImageButton(this);
                button.setImageDrawable(getResources().getDrawable(PARKING_LAYERS_IMAGES[i]));
                TextView tv = new TextView(this);
                tv.setText(PARKING_AREAS[i].toString());
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(16);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setPadding(0, 5, 0, 0);
                tableRow.setBackgroundColor(Color.WHITE);

                tableRow.setId(PARKING_LAYERS_IMAGES[i]);
                tableRow.setOnClickListener(this);
                ll.addView(button);
                ll.addView(tv);
                tableRow.addView(ll);
                tableLayout.addView(tableRow);
            }

            // heightFactor sets the table height in icon-cell units: 3 here, 3.75 for Type "2" and
            // 4.5 for terminal maps.
            heightFactor = 3;
        } else if ("2".equalsIgnoreCase(Type)) {
            String[] SKYLINK_AMENITIES = { "Skylink Station", "Parking", "Pedestrian Connector", "Terminal Link", "Airport Hotels" };
            int[] SKYLINK_AMENITY_IMAGES = { R.drawable.map_skylink_icon, R.drawable.map_parking_icon, R.drawable.map_pedestrian_connector_icon, R.drawable.map_terminal_link_icon,
                    R.drawable.map_airport_hotel_icon };

            for (int i = 0; i < SKYLINK_AMENITIES.length; i++) {
                LinearLayout ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                TableRow tableRow = new TableRow(this);
                tableRow.setOrientation(LinearLayout.HORIZONTAL);
                ImageButton button = new ImageButton(this);
                button.setImageDrawable(getResources().getDrawable(SKYLINK_AMENITY_IMAGES[i]));
                TextView tv = new TextView(this);
                tv.setText(SKYLINK_AMENITIES[i].toString());
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(16);
                tv.setPadding(0, 5, 0, 0);
                tableRow.setBackgroundColor(Color.WHITE);
                tableRow.setId(SKYLINK_AMENITY_IMAGES[i]);

                tableRow.setOnClickListener(this);

                ll.addView(button);
                ll.addView(tv);
                tableRow.addView(ll);
                tableLayout.addView(tableRow);
            }
            heightFactor = 3.75;
        }
        // Terminal
        else {
            String[] AMENITIES = { "Restrooms", "Security Checkpoints", "Bag Claims", "Skylink Stations", "Terminal Link", "Service Animal Relief Area" };
            int[] AMENITY_IMAGES = { R.drawable.map_restrooms_icon, R.drawable.map_security_icon, R.drawable.map_bagclaim_icon, R.drawable.map_terminal_skylink_icon,
                    R.drawable.map_terminal_terminal_link_icon, R.drawable.map_service_animal_icon };

            for (int i = 0; i < AMENITIES.length; i++) {
                LinearLayout ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                TableRow tableRow = new TableRow(this);
                tableRow.setOrientation(LinearLayout.HORIZONTAL);
                ImageButton button = new ImageButton(this);
                button.setImageDrawable(getResources().getDrawable(AMENITY_IMAGES[i]));
                TextView tv = new TextView(this);
                tv.setText(AMENITIES[i].toString());
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(16);
                tv.setPadding(0, 5, 0, 0);
                tableRow.setBackgroundColor(Color.WHITE);
                tableRow.setId(AMENITY_IMAGES[i]);
                tableRow.setOnClickListener(this);
                ll.addView(button);
                ll.addView(tv);
                tableRow.addView(ll);
                tableLayout.addView(tableRow);
            }

            heightFactor = 4.5;
        }

        allLayers.clear();

        // size the popup table from the icon size
        int versionWidth = BitmapFactory.decodeResource(getResources(), R.drawable.map_atm_button).getWidth() + padding * 2;
        LayoutParams lp = tableLayout.getLayoutParams();
        lp.width = versionWidth * 3;
        lp.height = (int) (versionWidth * heightFactor);
    }

    private void loadExtra(Intent intent) {
        // A null intent changes nothing. The level and layer extras are independent of the
        // retailer extra, and each one read replaces the current field value.
        if (intent != null) {
            if (intent.hasExtra("retailer")) {
                _map_pin_draw = true;
                this.retailer = intent.getParcelableExtra("retailer");
                // The pin starts at the retailer's map coordinates and drawing is switched on.
                this.searchLocation = new PointD(retailer.getMapLocationX(), retailer.getMapLocationY());
            }
            if (intent.hasExtra("level")) {
                this.currentLevel = intent.getStringExtra("level");
            }
            if (intent.hasExtra("layer")) {
                this.currentLayer = intent.getStringExtra("layer");

            }

        }
    }

    /**
     * Returns the layers whose level id equals levelId, keyed by name. Layers with a null level id
     * are skipped, a repeated name keeps the last layer, and the result is empty when nothing
     * matches.
     */
    private Map<String, MapLayer> getMapLayers(String levelId) {
        Map<String, MapLayer> layers = new HashMap<String, PropertyMap.MapLayer>();
        for (MapLayer layer : map.getMapLayers()) {
            if (layer.getLevelID() != null && layer.getLevelID().equals(levelId)) {
                layers.put(layer.getName(), layer);
            }
        }
        return layers;
    }

    private void showAmenityLayer(String layerName) {
        if (mapLevelsPopupWindow.isShowing()) {
            mapLevelsPopupWindow.dismiss();
        }

        // The layer's bytes go in as params[0], so LoadLevel draws this layer in place of the
        // default Restrooms overlay.
        String levelId = map.getLevelIdByLevelName(currentLevel);
        loadLevel = new LoadLevel(currentLevel);
        loadLevel.execute(new byte[][] { map.getLayer(layerName, levelId) });

    }

    private void showSecondaryMapLayer(String layerName) {
        if (mapLevelsPopupWindow.isShowing()) {
            mapLevelsPopupWindow.dismiss();
        }

        String levelId = map.getLevelIdByLevelName(currentLevel);
        // Stored so LoadLevel picks the Type-specific overlay by name. LoadLevel also adds the
        // byte array passed here on top of that overlay.
        currentLayer = layerName;
        loadLevel = new LoadLevel(currentLevel, currentLayer);
        loadLevel.execute(new byte[][] { map.getLayer(currentLayer, levelId) });

    }

    /**
     * Returns the top-left scroll corner that puts centerDisplay in the middle of the screen,
     * clamped at zero. On a 720x1280 display, center (900, 700) gives (540, 60), and center (200,
     * 300) gives (0, 0). It uses the whole display size, not the WebView size.
     */
    private Point getScrollPosiotion(Point centerDisplay) {
        Log.d("SCROLL", "Center point on WebView x: " + centerDisplay.x + ", y: " + centerDisplay.y);
        @SuppressWarnings("deprecation")
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int widthScreen = display.getWidth();
        int heightScreen = display.getHeight();

        Log.d("SCROLL", "Width screen: " + widthScreen);
        Log.d("SCROLL", "Height screen: " + heightScreen);

        Point scrollPosition = new Point();
        scrollPosition.x = centerDisplay.x - widthScreen / 2;
        scrollPosition.y = centerDisplay.y - heightScreen / 2;
        scrollPosition.x = (scrollPosition.x < 0) ? 0 : scrollPosition.x;
        scrollPosition.y = (scrollPosition.y < 0) ? 0 : scrollPosition.y;
        Log.d("SCROLL", "Top-left corner visible rectanle on WebView x: " + scrollPosition.x + ", y: " + scrollPosition.y);
        return scrollPosition;
    }

    /**
     * Overwrites the named file in the Map directory. The finally block closes the stream even
     * when the write fails, and an IOException is only printed, so the caller keeps going.
     */
    private void saveLayerImageInFile(byte[] layer, String filename) {
        File file = new File(mainDirectory, filename);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(layer);
            } finally {
                out.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    private boolean isShowingMarkerStore() {
        // True only when a store came in and its level is the one being shown. LoadLevel uses it
        // to center and zoom on the pin and to fill the retailer view.
        return (retailer != null && retailer.getLevel().equals(currentLevel));
    }

    /**
     * Builds a table with COUNT_COLUMN + 2 cells per row. The first row holds a border image at
     * the left, the tile rows hold COUNT_COLUMN relative tile images between two empty cells, and
     * the last row ends with a border image. With zero rows or columns only the two border rows
     * remain. The page also defines scrollToPoint, which wraps window.scrollTo.
     */
    public static String createHtml() {
        StringBuilder htmlTable = new StringBuilder();
        // Dereferences the static activity, so the page can only be built after onCreate.
        int dpi = _activity.getResources().getDisplayMetrics().densityDpi;
        htmlTable
                .append("<html><header><meta name='viewport' content='target-densitydpi="
                        + dpi
                        + "; initial-scale=1.0; maximum-scale=2.0; user-scalable=1.0;' />"
                        + "<script type='text/javascript'>function scrollToPoint(x, y){window.scrollTo(x, y);}</script>"
                        + "</header><body><table id='tableContent' border=0 cellpadding=0 cellspacing=0>");

        htmlTable.append("<tr>");

        htmlTable.append("<td>");
        htmlTable.append("<img src='file:///android_asset/blank_map_border.png' />");
        htmlTable.append("</td>");

        for (int j = 0; j < COUNT_COLUMN + 1; j++) {
            htmlTable.append("<td>");
            htmlTable.append("</td>");
        }
        htmlTable.append("</tr>");

        for (int i = 0; i < COUNT_ROW; i++) {
            htmlTable.append("<tr>");
            htmlTable.append("<td>");
            htmlTable.append("</td>");

            for (int j = 0; j < COUNT_COLUMN; j++) {
                htmlTable.append("<td>");
                htmlTable.append("<img src='");
                // Tile file names join the row and column with "_". For example, row 2, column 3
                // gives all_layer2_3.png. The tile files on disk must use the same scheme.
                htmlTable.append("all_layer");
                htmlTable.append(String.valueOf(i)).append("_");
                htmlTable.append(String.valueOf(j));
                htmlTable.append(".png'>");
                htmlTable.append("</td>");
            }

            htmlTable.append("<td>");
            htmlTable.append("</td>");
            htmlTable.append("</tr>");
        }
        htmlTable.append("<tr>");
        for (int j = 0; j < COUNT_COLUMN + 1; j++) {
            htmlTable.append("<td>");
            htmlTable.append("</td>");
        }
        htmlTable.append("<td>");
        htmlTable.append("<img src='file:///android_asset/blank_map_border.png' />");
        htmlTable.append("</td>");
        htmlTable.append("</tr>");

        htmlTable.append("</table></body></html>");

        return htmlTable.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.map_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu title follows the toolbar visibility that long clicks toggle.
        if (isVisibleButtons) {
            menu.findItem(R.id.menu_item_hide).setTitle("Hide HUD");
        } else {
            menu.findItem(R.id.menu_item_hide).setTitle("Show HUD");
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the latest load. Its background work checks isCancelled after
        // writing layers, and its UI step checks again before loading a full page.
        if (loadLevel != null) {
            Log.d("TEST_WEB_MAP", "Stop thread loading level because page close");
            loadLevel.cancel(true);
        }
        webView.getSettings().setBuiltInZoomControls(true);
        // Passing true also clears the WebView's disk cache, not only memory.
        webView.clearCache(true);
        locationUtils.stopListening();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            // Closes the search list on back, then lets the superclass handle the key as usual.
            _list_of_names.setVisibility(View.GONE);
        }
        return super.onKeyDown(keyCode, event);
    }

    // Async class for loading the property map
    class LoadMap extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            showProgressDialog("Load map");
        }

        @Override
        protected Void doInBackground(Void... params) {
            GalbenixStorage storage = TC2Application.getStorage();
            GalbenixClient client = app.getClient();

            String propertyUuid = storage.getLastPropertyUuid();
            try {
                map = client.loadPropertyMap(propertyUuid);
                ex = null;
            } catch (Exception e) {
                ex = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissProgressDialog();
            // updateGUI runs only if a map arrived or a failure was recorded. A null map without
            // an exception leaves the screen as it is.
            if (map != null || ex != null) {
                updateGUI();
            }
        }

    }

    /**
     * Renders one level. Only params[0] is read, as an extra overlay image. Every constructor
     * resolves levelId from map at once, so map must be non-null when a task is created.
     * secondaryLayer defaults to "", which selects the fallback overlay for Type maps.
     */
    class LoadLevel extends AsyncTask<byte[], Void, Void> {

        private String levelName;
        private String levelId;
        private boolean isUserLocation = false;
        private String error;
        private String secondaryLayer;

        public LoadLevel(String level) {
            levelName = level;
            levelId = map.getLevelIdByLevelName(levelName);
            isUserLocation = false;
            this.secondaryLayer = "";
        }

        public LoadLevel(String level, String layer) {
            levelName = level;
            levelId = map.getLevelIdByLevelName(levelName);
            isUserLocation = false;
            this.secondaryLayer = layer;
        }

        public LoadLevel(String level, boolean isUserLocation) {
            levelName = level;
            levelId = map.getLevelIdByLevelName(levelName);
            this.isUserLocation = isUserLocation;
            this.secondaryLayer = "";
        }

        @Override
        protected void onPreExecute() {
            // Full loads block with a non-cancellable dialog and blank the WebView. Location
            // redraws keep the current page until the new one is ready.
            if (!isUserLocation) {
                showProgressDialog("Load Map");
                setProgressDialogCancelable(false);

                // Load empty data first so the WebView drops the previously shown map
                webView.loadData("", "text/html", "utf-8");
            }

            // Runs for every load, so the WebView reads the rewritten tile files instead of cached
            // copies stored under the same names.
            webView.clearCache(true);
            if (mapLevelsPopupWindow.isShowing()) {
                mapLevelsPopupWindow.dismiss();
            }
        }

        @Override
        protected Void doInBackground(byte[]... params) {
            Log.d("LOAD_LEVEL", "Start thread load level: " + levelName);

            // Only full loads write the layer images, each as "<layer name>.png" in the Map
            // directory. Location redraws reuse the files already there.
            if (!isUserLocation) {
                Map<String, PropertyMap.MapLayer> allLevelLayer = getMapLayers(levelId);

                // save all layers in files
                for (Entry<String, MapLayer> layer : allLevelLayer.entrySet()) {
                    saveLayerImageInFile(layer.getValue().getBytesImage(), layer.getKey() + ".png");
                }
                allLevelLayer.clear();

                // Stops after the file writes if the activity cancelled the task, before any image
                // is built.
                if (isCancelled()) {
                    return null;
                }
            }

            AirportBaseImage creatorSingleImage = new AirportBaseImage(mainDirectory, WebMapActivity.this, isUserLocation);

            // Location data is passed only for location redraws, and only while a fix exists.
            if (isUserLocation && userLocation != null) {
                creatorSingleImage.setUserLocation(userLocation);
                creatorSingleImage.setUserLocationPrevious(userLocationPrevious);
                creatorSingleImage.setUserLocationAccuracy(userLocationAccuracy);
            }

            // An empty base image sets error and returns before any page is built, and
            // onPostExecute shows it for full loads. The overlay is chosen by secondaryLayer, and
            // an unknown or empty name falls back to the station overlay.
            if ("2".equalsIgnoreCase(Type)) {
                byte[] baseLayerImage = map.getLayerImage_parking("skylink.basemap", "SkyLink");

                if (baseLayerImage.length == 0) {
                    error = "Map not found";
                    return null;
                }
                creatorSingleImage.addLayer(baseLayerImage);
                if (secondaryLayer.equalsIgnoreCase("hotel")) {
                    byte[] hotelLayerImage = map.getLayerImage_parking("skylink.airport.hotel", "SkyLink");
                    creatorSingleImage.addLayer(hotelLayerImage);

                } else if (secondaryLayer.equalsIgnoreCase("parking")) {
                    byte[] parkingLayerImage = map.getLayerImage_parking("skylink.parking", "SkyLink");
                    creatorSingleImage.addLayer(parkingLayerImage);

                } else if (secondaryLayer.equalsIgnoreCase("pedestrian")) {
                    byte[] pedestrianLayerImage = map.getLayerImage_parking("skylink.pedestrian.connector", "SkyLink");
                    creatorSingleImage.addLayer(pedestrianLayerImage);

                } else if (secondaryLayer.equalsIgnoreCase("station")) {
                    byte[] skylinkLayerImage = map.getLayerImage_parking("skylink.skylink.station", "SkyLink");
                    creatorSingleImage.addLayer(skylinkLayerImage);

                } else if (secondaryLayer.equalsIgnoreCase("terminal")) {
                    byte[] terminallinkLayerImage = map.getLayerImage_parking("skylink.terminal.link", "SkyLink");
                    creatorSingleImage.addLayer(terminallinkLayerImage);
                } else {
                    byte[] skylinkLayerImage = map.getLayerImage_parking("skylink.skylink.station", "SkyLink");
                    creatorSingleImage.addLayer(skylinkLayerImage);
                }

            } else if ("1".equalsIgnoreCase(Type)) {
                byte[] baseLayerImage = map.getLayerImage_parking("parking.basemap", "parking");

                if (baseLayerImage.length == 0) {
                    error = "Map not found";
                    return null;
                }
                creatorSingleImage.addLayer(baseLayerImage);

                // Same pattern for parking maps, where an unknown or empty name falls back to the
                // valet overlay.
                if (secondaryLayer.equalsIgnoreCase("valet")) {
                    byte[] valetLayerImage = map.getLayerImage_parking("parking.valet", "parking");
                    creatorSingleImage.addLayer(valetLayerImage);

                } else if (secondaryLayer.equalsIgnoreCase("terminal")) {
                    byte[] terminalLayerImage = map.getLayerImage_parking("parking.terminal", "parking");
                    creatorSingleImage.addLayer(terminalLayerImage);

                } else if (secondaryLayer.equalsIgnoreCase("express")) {
                    byte[] expressLayerImage = map.getLayerImage_parking("parking.express", "parking");
                    creatorSingleImage.addLayer(expressLayerImage);

                } else if (secondaryLayer.equalsIgnoreCase("remote")) {
                    byte[] remoteLayerImage = map.getLayerImage_parking("parking.remote", "parking");
                    creatorSingleImage.addLayer(remoteLayerImage);

                } else {
                    byte[] valetLayerImage = map.getLayerImage_parking("parking.valet", "parking");
                    creatorSingleImage.addLayer(valetLayerImage);
                }

            }

            // Terminal
            else {
                Log.i("LOAD_LEVEL", "###levelId: " + levelId + "Layer: basemap");
                // An empty level id falls back to level "A".
                byte[] baseLayerImage = map.getLayerImage("basemap", (levelId.equalsIgnoreCase("")) ? "A" : levelId);
                Log.i("LOAD_LEVEL", "###baseLayerImage:" + baseLayerImage + "levelId: " + levelId + "Layer: " + "basemap");
                map.getLayer("Restrooms", levelId);
                if (baseLayerImage.length == 0) {
                    error = "Map not found";
                    return null;
                }
                creatorSingleImage.addLayer(baseLayerImage);
            }

            try {

                // A passed image is added on top; otherwise the level's Restrooms image is. For
                // example, picking Security passes its bytes, so Security is drawn instead of
                // Restrooms.
                if (params.length > 0) {
                    creatorSingleImage.addLayer(params[0]);
                } else {
                    byte[] restroomImage = map.getLayerImage("Restrooms", levelId);
                    creatorSingleImage.addLayer(restroomImage);
                }

                if (_map_pin_draw) {
                    List<PointD> retailers = new ArrayList<PointD>();
                    if (mDirectoryItemsByTerminal != null) {
                        for (int i = 0; i < mDirectoryItemsByTerminal.size(); i++) {
                            DirectoryItem ditem = mDirectoryItemsByTerminal.get(i);
                            // Collects every directory item whose name matches the retailer's,
                            // ignoring case. For example, a store listed at two spots on the level
                            // gets two pins.
                            if (retailer != null && retailer.getName().equalsIgnoreCase(ditem.getName())) {
                                retailers.add(new PointD(ditem.getMapLocationX(), ditem.getMapLocationY()));
                            }
                        }
                        if (retailers.size() > 1) {
                            creatorSingleImage.createCombinedImages(retailers);
                        }
                        else {
                            // With zero or one match, only the single searchLocation pin is drawn.
                            creatorSingleImage.createCombinedImages(searchLocation.x, searchLocation.y);
                        }
                    }

                    else {
                        creatorSingleImage.createCombinedImages(searchLocation.x, searchLocation.y);
                    }
                } else {
                    // Negative coordinates request no pin. Clearing retailer makes
                    // isShowingMarkerStore false for the rest of this load and for later loads.
                    creatorSingleImage.createCombinedImages(-1.0, -1.0);
                    retailer = null;
                }
                // Must be set before createHtml, which sizes the tile table from these static
                // fields.
                COUNT_ROW = creatorSingleImage.getRow();
                COUNT_COLUMN = creatorSingleImage.getColumn();

                final String html = createHtml();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int initialScale;
                        boolean bReZoom = false;

                        // Three cases: a store pin centers on the pin at 100% scale, a location
                        // redraw centers on the user at the current scale, and anything else
                        // scrolls to half the WebView size at the smallest scale.
                        if (isShowingMarkerStore()) {// Zoom and center on pin in center of screen
                            Point centerPoint = creatorSingleImage.getCenter();
                            Point point = getScrollPosiotion(centerPoint);
                            SCROLL_X = point.x;
                            SCROLL_Y = point.y;
                            initialScale = 100;
                        }
                        else if (isUserLocation) {
                        	Point centerPoint = creatorSingleImage.getUserLocationCenter();
                            Point point = getScrollPosiotion(centerPoint);
                            SCROLL_X = point.x;
                            SCROLL_Y = point.y;
                            float fScale = webView.getScale();
                            if (fScale != fScaleCache) {
                            	bReZoom = true;
                            }
                            fScaleCache = fScale;
                            // The current scale is capped at 100%: 0.75 becomes 75, and 1.6
                            // becomes 100.
                            initialScale = (int) (100 * ((fScale > 1.0f) ? 1.0f : fScale));
                        }
                        else {
                            SCROLL_X = webView.getMeasuredWidth() / 2;
                            SCROLL_Y = webView.getMeasuredHeight() / 2;
                            initialScale = 1;
                        }
                        Log.d("LOAD_LEVEL", "doInBackground: SCROLL_X = " + SCROLL_X);
                        Log.d("LOAD_LEVEL", "doInBackground: SCROLL_Y = " + SCROLL_Y);
                        Log.d("LOAD_LEVEL", "doInBackground: SCALE =" + initialScale);

                        webView.setInitialScale(initialScale);

                        // Full loads install a WebClientShowPosition, built with -1 for all three
                        // arguments, to act when the page finishes loading. Location redraws keep
                        // the client already set.
                        if (!isUserLocation) {
                            // Set WebViewClient for action on finished load map data
                            WebClientShowPosition client = new WebClientShowPosition(-1, -1, -1);
                            webView.setWebViewClient(client);
                        }
                        isVisibleButtons = true;
                        if (webView != null) {

                            if (!isUserLocation) {
                                // A cancelled full load skips showing its page. Location redraws
                                // are not checked.
                                if (LoadLevel.this.isCancelled()) {
                                    return;
                                }
                            }
                            else if (bReZoom) {
                            	// When the scale changed since the last redraw, a zoom out/in pair
                            	// nudges the view. If the default zoom density is FAR, the second
                            	// branch runs and zooms in and then out instead.
                            	webView.invalidate();
                            	if (webView.getSettings().getDefaultZoom() != WebSettings.ZoomDensity.FAR) {
                    	            webView.zoomOut();
                    	            webView.zoomIn();
                            	}
                            	else if (webView.getSettings().getDefaultZoom() != WebSettings.ZoomDensity.CLOSE) {
                    	            webView.zoomIn();
                    	            webView.zoomOut();
                            	}
                            }

                            webView.loadDataWithBaseURL(BASE_URL, html, "text/html", "UTF-8", null);
                        }
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
                // The message from an IOException thrown while building the images becomes the
                // toast text, and no page is loaded.
                error = e.toString();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissProgressDialog();
            // Location redraws show no toast and leave the popup and retailer view unchanged.
            if (!isUserLocation) {
                if (error != null) {
                    Toast.makeText(WebMapActivity.this, error, Toast.LENGTH_LONG).show();
                }
                else {

                    // Rebuilt after each successful full load, so the layer rows follow the
                    // current Type.
                    createAmenityButton();

                    if (isShowingMarkerStore()) {
                        View layoutRetailer = findViewById(R.id.layout_map_retailer);
                        TextView textName = (TextView) findViewById(R.id.text_retailer_name);
                        // The retailer's name is filled in, and the bottom view is set to GONE in
                        // both branches.
                        textName.setText(retailer.getName());
                        layoutRetailer.setVisibility(View.GONE);
                        layoutRetailer.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                            }
                        });
                    }
                    else {//Remove view at bottom screen
                        findViewById(R.id.layout_map_retailer).setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            // After a cancel AsyncTask calls this instead of onPostExecute, so the dialog
            // dismissal, error toast and popup rebuild there do not run.
            super.onCancelled();
            Log.d("LOAD_LEVEL", "Stop loading level: " + levelId);
        }
    }
}
