/*
 * Shows a property's indoor map in a WebView, one level at a time. A LoadLevel task writes that
 * level's layer images into a local "Map" folder, composes them into a grid of tiles through
 * BaseImage, and loads a generated HTML table that references those tiles. loadInformation gets
 * the PropertyMap, from storage first and from the client otherwise, and completeInterface picks
 * the first level to load. A store list, sectioned A to Z and filterable by typed text, lets the
 * user pick a store to locate or pick From and To stores for turn-by-turn directions. The back and
 * forward buttons then walk the steps, drawing either a blinking four-point route segment or a
 * single blinking marker. Fields and statics carry the shared state, such as currentLevel,
 * listOfsteps, the step index, drawdirection and the tile counts, so a level has to have loaded
 * before the HTML builders or step navigation use its image size and tile counts.
 */
package com.galbenix.ui.maps;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixStorageImpl;
import com.galbenix.delivery.model.Steps;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.Offer;
import com.galbenix.model.PropertyMap;
import com.galbenix.model.ResponseException;
import com.galbenix.model.directory.Directory;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.directory.DirectoryWithOffer;
import com.galbenix.model.dyncontent.DynamicPage;
import com.galbenix.model.dyncontent.SuperSearchAmenities;
import com.galbenix.model.maps.Retailer;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.GeneralActivity;
import com.galbenix.ui.LobbyPageActivity;
import com.galbenix.ui.frame.history.HistoryFramePage;
import com.galbenix.ui.tools.IndexableListView;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The screen is built as a View by execute, and one onClick method handles every button on it by
 * comparing view ids.
 */
public class MapScreen2 extends DefaultLoadScreen2 implements View.OnClickListener {

	/**
	 * getClass() on a Class literal returns java.lang.Class, so every log line tagged with TAG
	 * carries the name "java.lang.Class".
	 */
	public final static String TAG = DynamicPageActivity.class.getClass().getName();
	/**
	 * Static, and each constructor overwrites it, so all inner tasks and listeners use the
	 * activity of the screen constructed most recently.
	 */
	public static DynamicPageActivity mActivity;
	private static TC2Application app;
	private GalbenixClient galbeNixClient;
	private ResponseException ex;

	/**
	 * Static, and ShowRoute writes the current step's zone position here. The onClick and
	 * LoadLevel.onPostExecute methods declare locals with the same names, which hide these fields
	 * inside those methods.
	 */
	public static double POSITION_X;
	public static double POSITION_Y;
	private BaseImage creatorSingleImage;
	private String currentLevel;
	private EditText searchField;
	private DirectoryMapAdapter1 adapter;
	/**
	 * The tile grid size of the last composed level, copied from BaseImage by LoadLevel and read
	 * by createHtml, createRouteHtml and createLocationHtml.
	 */
	public static int COUNT_ROW;
	public static int COUNT_COLUMN;
	/**
	 * Set in initGUI to the "Map" folder under the app storage directory; LoadLevel writes layer
	 * images and BaseImage writes tiles there.
	 */
	public static File mainDirectory;
	public static String BASE_URL;
	private GalbenixStorage storage;
	private String propertyUUID;

	private LevelLoader dialogLevel;

	/**
	 * The scroll offset handed to WebClientShowPosition, computed by getScrollPosition from a
	 * centre point and the screen size.
	 */
	public static int SCROLL_X;
	public static int SCROLL_Y;
	private String storeLevel;
	/**
	 * A store position on the map; -1 on either axis means there is no store marker to draw.
	 * getScrollPosition(BaseImage) resets both to -1 after using them once.
	 */
	private double mapLocationX = -1;
	private double mapLocationY = -1;
	/**
	 * The "All Stores" directory list. It stays null until loadInformation,
	 * ResultDirectoryItemsTask or DirectoryTask fills it, and updateList sorts it in place.
	 */
	private List<DirectoryWithOffer> resultDirectoryItemList = null;
	private SuperSearchAmenities amenity;
	private ArrayList<String> keys;
	private DirectoryItem todirectoryitem;
	private DirectoryItem fromdirectoryItem;
	private Button directionForwardButton;
	private Button directionBackButton;
	private TextView directionCurrentStepTV;
	private Button begin_drc_btn;
	/**
	 * True while the From field is the one the store list fills, false for the To field; the touch
	 * listeners in initGUI set it.
	 */
	public static boolean isFromField = false;
	private Button getdirections_btn;

	private List<Steps> listOfsteps;
	public static boolean SHOW_DIRECTION_STEPS = false;
	private TextView stepDisplayTextTV;
	/**
	 * Index into listOfsteps of the step on screen. -1 means no step yet; LoadLevel.onPostExecute
	 * moves it to 0 after the first route load, and the back and forward buttons move it by one.
	 */
	private int directionCurrentStepInRoute = -1;
	/**
	 * Tells LoadLevel.onPostExecute why a level reloaded. True means step navigation crossed to
	 * another level, so the index stays as it is; false means a fresh route, so the index moves
	 * from -1 to 0.
	 */
	private boolean isBackORForwardButtonPressed = false;
	/**
	 * Static route-mode flag. While it is true, LoadLevel computes turn-by-turn steps and draws
	 * the route instead of a store marker.
	 */
	public static boolean drawdirection = false;
	private Button home_btn;
	public static LinearLayout linearLayoutList;
	public static TextView toField;
	private TextView fromField;
	private Button find_location_btn;
	public static LinearLayout searchLayout;
	private RelativeLayout topLayout;
	private LinearLayout editFieldLayout;
	private ImageButton amenityButton1;
	private ImageButton amenityButton2;
	private ImageButton amenityButton3;
	private LinearLayout buttonLayout;

	private Button button_layer;
	private View layerLayoutDialog;
	/**
	 * Set when the screen opens with a store or Find Store is pressed. Get Directions then fills
	 * the To field with todirectoryitem.
	 */
	private boolean mIsFindStoreClicked = false;
	private PopupWindow mapLevelsPopupWindow;
	private LinearLayout levelsLayout;
	public static PropertyMap map;
	private IndexableListView storesList;
	private List<DirectoryWithOffer> mStrings;
	public LoadLevel loadLevel;
	private CreateBlinkLayer blinkTask;
	/**
	 * The TextView that a picked store fills. Null means a pick locates the store on the map
	 * instead of filling a directions field.
	 */
	private TextView changeText;
	private LinearLayout getdirectionsLayout;
	/**
	 * The sectioned adapter, shown whenever the search field is empty; updateList builds it.
	 */
	private CustomBaseAdapter _adapter;
	View layout_2;
	private Button img_bck_btn;
	private boolean mShowBackButton = false;
	private FlashCurrentStep flashTask;

	/**
	 * Copies the given store's map position and level so the first LoadLevel can draw its marker
	 * and scroll to it. A non-null amenity is blinked after every level load.
	 */
	public MapScreen2(DynamicPageActivity context, DirectoryItem directoryitem, boolean showBackButton,
			SuperSearchAmenities amenity) {
		super(context);
		mActivity = context;
		app = (TC2Application) mActivity.getApplicationContext();
		this.storage = TC2Application.getStorage();
		this.galbeNixClient = app.getClient();
		// The property UUID is read once here, and every storage and client call on this screen
		// uses it.
		this.propertyUUID = storage.getLastPropertyUuid();

		if (directoryitem != null) {
			mapLocationX = directoryitem.getMapLocationX();
			mapLocationY = directoryitem.getMapLocationY();
			storeLevel = directoryitem.getLevel();
			todirectoryitem = directoryitem;
			mIsFindStoreClicked = true;
		}
		this.amenity = amenity;
		keys = new ArrayList<String>();
		mShowBackButton = showBackButton;

		GeneralActivity.tvMainTitle.setText(R.string.MAP);
		TC2Application.trackScreen("MAP");
	}

	public MapScreen2(DynamicPageActivity lobbyPageActivity, DirectoryItem directoryitem, SuperSearchAmenities amenity) {
		this(lobbyPageActivity, directoryitem, false, amenity);
	}

	public MapScreen2(DynamicPageActivity lobbyPageActivity, DirectoryItem mStore) {
		this(lobbyPageActivity, mStore, false, null);
	}

	/**
	 * Registers this screen with the activity life cycle before building the view; initGUI also
	 * starts the map load.
	 */
	public View execute() {
		addStaticScreenToActivityLifeCycle(this, true);
		return initGUI();
	}

	/**
	 * Inflates web_map, wires every button to onClick, sets up the search and From/To fields,
	 * prepares the map folder and base URL, and starts the load.
	 */
	private View initGUI() {

		layout_2 = View.inflate(mActivity, R.layout.web_map, null);
		setDefaultHeader(mActivity, layout_2, null, true, true, false, false);

		levelsLayout = (LinearLayout) layout_2.findViewById(R.id.level_layout);

		buttonLayout = (LinearLayout) layout_2.findViewById(R.id.LinearLayout01);
		webView = (WebView) layout_2.findViewById(R.id.web_content);
		// JavaScript is needed because every generated page blinks markers or layers from script.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		begin_drc_btn = (Button) layout_2.findViewById(R.id.begin_direction_btn);
		begin_drc_btn.setOnClickListener(this);
		begin_drc_btn.setEnabled(false);
		home_btn = (Button) layout_2.findViewById(R.id.home_btn);
		home_btn.setOnClickListener(this);
		// With a back icon, a home press sends a back key event instead of opening the lobby.
		if (mShowBackButton) {

			home_btn.setBackgroundResource(R.drawable.back_icon);
		}
		getdirections_btn = (Button) layout_2.findViewById(R.id.getdirection_button);

		// DrawableSelector may return null, and then the background from the layout stays.
		if (DrawableSelector.getDirectionsButton(mActivity) != null) {
			getdirections_btn.setBackgroundDrawable(DrawableSelector.getDirectionsButton(mActivity));
		}
		getdirections_btn.setOnClickListener(this);
		find_location_btn = (Button) layout_2.findViewById(R.id.find_location_button);
		if (DrawableSelector.getFindAStoreButton(mActivity) != null) {
			find_location_btn.setBackgroundDrawable(DrawableSelector.getFindAStoreButton(mActivity));
		}
		find_location_btn.setOnClickListener(this);
		amenityButton1 = (ImageButton) layout_2.findViewById(R.id.button_show_layer_family);
		if (DrawableSelector.getIconRestrooms(mActivity) != null) {
			amenityButton1.setBackgroundDrawable(DrawableSelector.getIconRestrooms(mActivity));
		}
		amenityButton1.setOnClickListener(this);
		amenityButton2 = (ImageButton) layout_2.findViewById(R.id.button_show_layer_elevator);
		if (DrawableSelector.getIconEscalator(mActivity) != null) {
			amenityButton2.setBackgroundDrawable(DrawableSelector.getIconEscalator(mActivity));
		}
		amenityButton2.setOnClickListener(this);
		amenityButton3 = (ImageButton) layout_2.findViewById(R.id.button_show_layer_amenities);
		if (DrawableSelector.getIconBell(mActivity) != null) {
			amenityButton3.setBackgroundDrawable(DrawableSelector.getIconBell(mActivity));
		}
		amenityButton3.setOnClickListener(this);

		img_bck_btn = (Button) layout_2.findViewById(R.id.img_back_btn);
		img_bck_btn.setOnClickListener(this);

		linearLayoutList = (LinearLayout) layout_2.findViewById(R.id.LinearLayout_List);
		topLayout = (RelativeLayout) layout_2.findViewById(R.id.toplayout);

		editFieldLayout = (LinearLayout) layout_2.findViewById(R.id.editFieldLayout);
		storesList = (IndexableListView) layout_2.findViewById(R.id.list_retailers);
		button_layer = (Button) layout_2.findViewById(R.id.button_layer);
		toField = (TextView) layout_2.findViewById(R.id.to_textfield);
		fromField = (TextView) layout_2.findViewById(R.id.from_textfield);
		searchLayout = (LinearLayout) layout_2.findViewById(R.id.Search_layout);
		searchField = (EditText) layout_2.findViewById(R.id.searchField);
		getdirectionsLayout = (LinearLayout) layout_2.findViewById(R.id.GetdirectionsLayout);
		directionCurrentStepTV = (TextView) layout_2.findViewById(R.id.statusNumbersTv);
		directionBackButton = (Button) layout_2.findViewById(R.id.directionBack);
		directionForwardButton = (Button) layout_2.findViewById(R.id.directionForward);
		stepDisplayTextTV = (TextView) layout_2.findViewById(R.id.directionText);
		directionForwardButton.setOnClickListener(this);
		directionBackButton.setOnClickListener(this);

		searchField.setCursorVisible(false);
		// Typing swaps adapters. beforeTextChanged puts in a fresh filterable DirectoryMapAdapter1
		// bound to changeText, and onTextChanged filters it. When the text becomes empty, the
		// sectioned _adapter comes back.
		searchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// adapter is null until beforeTextChanged has found a non-empty store list, so
				// typing before that leaves the sectioned list in place.
				if ((s.length() > 0) && (adapter != null)) {

					adapter.getFilter().filter(s.toString().toLowerCase());

				} else {

					storesList.setAdapter(_adapter);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				searchField.setCursorVisible(true);
				if ((resultDirectoryItemList != null) && !resultDirectoryItemList.isEmpty()) {

					// A new adapter is created before each edit, so the filter always starts from
					// the whole store list and from the current changeText target.
					adapter = new DirectoryMapAdapter1(mActivity, resultDirectoryItemList, changeText);
					storesList.setAdapter(adapter);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		toField.setCursorVisible(false);
		// Touching the To field makes it the target for the next store pick and opens the list.
		// Clearing searchField goes through the text watcher and restores the sectioned adapter.
		toField.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				searchField.setText("");

				isFromField = false;
				changeText = toField;
				linearLayoutList.setVisibility(View.VISIBLE);
				storesList.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.VISIBLE);
				setDirectoryItemsForCategory("All Stores", toField);
				// Returning false lets the touch go on to the view. onTouch is called for every
				// event of a gesture, so this block can run more than once per tap.
				return false;
			}
		});

		fromField.setCursorVisible(false);
		// Same as the To field, but isFromField is set and picks fill "From: ".
		fromField.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				searchField.setText("");
				isFromField = true;
				changeText = fromField;
				linearLayoutList.setVisibility(View.VISIBLE);
				storesList.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.VISIBLE);
				setDirectoryItemsForCategory("All Stores", fromField);

				return false;
			}
		});

		// This popup is only checked and dismissed in the Get Directions branch; the level list is
		// shown inline through levelsLayout.
		mapLevelsPopupWindow = new PopupWindow(mActivity);
		if (DrawableSelector.getMapLevelSelector(mActivity) != null) {
			button_layer.setBackgroundDrawable(DrawableSelector.getMapLevelSelector(mActivity));
		}
		button_layer.setOnClickListener(this);
		// Default label, replaced below when a store level is known and again by every
		// LoadLevel.onPreExecute.
		button_layer.setText("Level 1");
		layerLayoutDialog = View.inflate(mActivity, R.layout.map_layer_popup, null);
		// The initial scale is in percent; 1 asks for the page fully zoomed out.
		webView.setInitialScale(1);
		webView.setLongClickable(true);
		// BASE_URL ends in "/" so relative image names in the generated pages, such as
		// all_layer0_0.png or basemap.png, resolve inside mainDirectory.
		mainDirectory = new File(GalbenixStorageImpl.getStorageDirectory(mActivity), "Map");
		// The mkdir result is not checked; the folder may already exist from an earlier load.
		mainDirectory.mkdir();
		BASE_URL = "file://" + mainDirectory.getAbsolutePath() + "/";
		// Starts the load labelled "Load map". The data itself is fetched in loadInformation and
		// shown in completeInterface.
		connectService("Load map");
		// With a store given, currentLevel starts at its level so that isShowingMarkerStore holds
		// when that level loads.
		if (storeLevel != null) {
			currentLevel = storeLevel;
			button_layer.setText("Level " + storeLevel);

		}
		return layout_2;
	}

	/**
	 * Uses the cached list when it has items; otherwise it loads the category in the background,
	 * which falls back to a client fetch. A null changeFocusView means picks locate stores.
	 */
	private void setDirectoryItemsForCategory(String categoryName, TextView changeFocusView) {
		if ((resultDirectoryItemList != null) && !resultDirectoryItemList.isEmpty()) {
			updateList(changeFocusView);
		} else {

			ResultDirectoryItemsTask task = new ResultDirectoryItemsTask(mActivity, categoryName, changeFocusView);
			task.execute();
		}

	}

	/**
	 * Sorts the shared list in place and groups runs of names with the same first character into
	 * sections, compared ignoring case. For example, sorted "Apple", "avon", "Bose" give section
	 * "A" with two rows and section "B" with one. Only neighbouring items are merged, so the sort
	 * order decides the sections.
	 */
	private void updateList(TextView changedEditText) {
		if ((resultDirectoryItemList != null) && !resultDirectoryItemList.isEmpty()) {

			_adapter = new CustomBaseAdapter(mActivity, resultDirectoryItemList);

			String singleCharectorKey = "";
			ArrayList<DirectoryWithOffer> sectionProgramsList = new ArrayList<DirectoryWithOffer>();
			// mStrings is the same list object as resultDirectoryItemList, so the sort also
			// reorders that list and every adapter built on it.
			mStrings = resultDirectoryItemList;
			Collections.sort(mStrings);
			for (int i = 0; i < mStrings.size(); i++) {

				if (i == 0) {
					// Every name must be non-empty, because substring(0, 1) throws on an empty
					// string.
					singleCharectorKey = mStrings.get(i).getDirectoryItem().getName().substring(0, 1);
					Log.d("DirectoryScreenActivity", "***" + singleCharectorKey);

				}
				// When the first letter changes, the finished run becomes a section under its
				// upper-case letter, and a new run starts with the current item.
				if (!singleCharectorKey.equalsIgnoreCase(mStrings.get(i).getDirectoryItem().getName().substring(0, 1))) {
					DirectoryAdapter dbadapter = new DirectoryAdapter(mActivity, sectionProgramsList, changedEditText);
					_adapter.addSection(singleCharectorKey.toUpperCase(), dbadapter);
					keys.add(singleCharectorKey.toUpperCase());

					sectionProgramsList = new ArrayList<DirectoryWithOffer>();
					sectionProgramsList.add(mStrings.get(i));
					singleCharectorKey = mStrings.get(i).getDirectoryItem().getName().substring(0, 1);
				} else
					sectionProgramsList.add(mStrings.get(i));

			}
			// The last run is flushed after the loop, since the loop only emits a section when the
			// letter changes.
			DirectoryAdapter dbadapter = new DirectoryAdapter(mActivity, sectionProgramsList, changedEditText);
			_adapter.addSection(singleCharectorKey.toUpperCase(), dbadapter);
			keys.add(singleCharectorKey);

			storesList.setAdapter(_adapter);
		}
	}

	/**
	 * Gets the map from local storage and falls back to the client, reads the cached store list,
	 * and loads the turn-by-turn map. The outcome is left in ex for completeInterface.
	 */
	@Override
	public void loadInformation(IBinder service) {

		// Load the map from local storage if it is present there, otherwise from the client
		Context context = TC2Application.getAppContext();
		map = GalbenixStorageImpl.getPropertyMap(context, propertyUUID);

		resultDirectoryItemList = storage.getDirectoryItemsForCategory(propertyUUID, "All Stores");

		try {
			// A failure here is only printed; the map load below still goes ahead.
			galbeNixClient.loadPropertyTurnByTurnMap(propertyUUID);
		} catch (ResponseException e1) {
			e1.printStackTrace();
		}
		// ex is reset on each success path, so an error from an earlier load does not show again.
		if (map == null) {
			try {
				map = galbeNixClient.loadPropertyMap(propertyUUID);
				ex = null;
			} catch (ResponseException e) {
				ex = e;
			}
		} else {
			Log.d(TAG, "Get property map from storage " + map.getLevels());
			ex = null;
		}

	}

	/**
	 * Shows an error dialog with the status code and message when the load failed. Otherwise it
	 * picks the first level: the store's level if there is one, else the first level listed. For
	 * levels {"1","2"} and no store, currentLevel becomes "1" and LoadLevel("1") runs.
	 */
	@Override
	public void completeInterface() {
		if (ex != null) {
			Log.d(TAG, ex.toString());
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle("Error " + ex.getSmpkStatusCode());
			builder.setMessage(ex.getSmpkStatusMessage());
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			if (map != null) {
				String[] levels = map.getLevels();
				// With several levels and a known store level, currentLevel was already set to it
				// in initGUI, so only the task is started here.
				if (levels.length > 1) {
					if (storeLevel == null) {
						Log.d(TAG, "Show default first level");
						currentLevel = levels[0];
						loadLevel = new LoadLevel(levels[0]);
						this.loadLevel.execute();

					} else {
						Log.d(TAG, "Show level - " + storeLevel);
						loadLevel = new LoadLevel(storeLevel);
						this.loadLevel.execute();
					}

				} else {
					// For a single-level map, currentLevel takes storeLevel, which may be null,
					// while the only level is loaded. This relies on getLevels returning at least
					// one entry.
					currentLevel = storeLevel;
					loadLevel = new LoadLevel(levels[0]);
					Log.d(TAG, "Show single level " + levels[0]);
					this.loadLevel.execute();
				}
			}
		}
	}

	/**
	 * INVISIBLE keeps the toolbar's space in the layout while directions are shown; VISIBLE
	 * restores it.
	 */
	private void setAmenityLayerVisibility(int isvisible) {
		getdirections_btn.setVisibility(isvisible);
		find_location_btn.setVisibility(isvisible);
		buttonLayout.setVisibility(isvisible);
		amenityButton1.setVisibility(isvisible);
		amenityButton2.setVisibility(isvisible);
		amenityButton3.setVisibility(isvisible);
		button_layer.setVisibility(isvisible);

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Home closes any open overlays and clears the stored result pages. It then either goes
		// back through the activity or clears the history and returns to the lobby with CLEAR_TOP.
		if (v.getId() == R.id.home_btn) {
			if (levelsLayout.getVisibility() == View.VISIBLE) {
				levelsLayout.setVisibility(View.GONE);
			}
			if (buttonLayout != null) {
				if (buttonLayout.getVisibility() == View.VISIBLE) {
					buttonLayout.setVisibility(View.GONE);
				}

			}

			List<DynamicPage> resultPage = mActivity.getTC2Application().getAllResultPages();
			if (resultPage != null) {
				resultPage.clear();
			}

			if (mShowBackButton) {
				// Only the ACTION_DOWN key event is dispatched.
				mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			} else {
				HistoryFramePage.getInstance().clear();
				android.content.Intent intent = new android.content.Intent(mActivity, LobbyPageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mActivity.startActivity(intent);
			}
		} else if (v.getId() == R.id.getdirection_button) {
			searchField.setText("");

			if (levelsLayout != null) {
				if (levelsLayout.getVisibility() == View.VISIBLE) {
					levelsLayout.setVisibility(View.GONE);
				}
			}
			if (buttonLayout != null) {
				if (buttonLayout.getVisibility() == View.VISIBLE) {
					buttonLayout.setVisibility(View.GONE);
				}
			}
			setAmenityLayerVisibility(View.INVISIBLE);
			if (mapLevelsPopupWindow.isShowing()) {
				mapLevelsPopupWindow.dismiss();
			}
			drawdirection = true;

			getdirectionsLayout.setVisibility(View.VISIBLE);
			setRouteVisibility(View.GONE);

			mActivity.findViewById(R.id.begin_direction_btn).setVisibility(View.VISIBLE);

			// Only the visible text is cleared; fromdirectoryItem and todirectoryitem keep their
			// values, and they decide whether Begin stays enabled.
			fromField.setText(null);
			toField.setText(null);
			topLayout.setVisibility(View.VISIBLE);
			editFieldLayout.setVisibility(View.VISIBLE);

			if ((todirectoryitem != null) && mIsFindStoreClicked) {
				toField.setText("To: " + todirectoryitem.getName());
			}

		} else if (v.getId() == R.id.find_location_button) {
			mIsFindStoreClicked = true;
			changeText = null;

			searchField.setText("");
			// Stops a level load in progress; onCancelled then tells BaseImage to stop.
			if (loadLevel != null) {
				boolean value = loadLevel.cancel(true);
				Log.d(TAG, "Stop thread loading level because show Find Store. Result " + value);
			}

			if (levelsLayout.getVisibility() == View.VISIBLE) {
				levelsLayout.setVisibility(View.GONE);
			}
			if (buttonLayout != null) {
				if (buttonLayout.getVisibility() == View.VISIBLE) {
					buttonLayout.setVisibility(View.GONE);
				}
			}
			showOnlyFindStoreControls();

			setGetDirectionVisibility(View.GONE);
			drawdirection = false;
			setDirectoryItemsForCategory("All Stores", null);
		} else if (v.getId() == R.id.button_layer) {
			if ((levelsLayout.getVisibility() == View.VISIBLE)) {
				levelsLayout.setVisibility(View.GONE);
			} else {
				int paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, mActivity.getResources()
						.getDisplayMetrics());
				{
					createAmenityButton(layerLayoutDialog);
					// Measure with unspecified size to get the natural height of the popup
					layerLayoutDialog.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
					if (levelsLayout.getChildCount() == 0) {
						levelsLayout.addView(layerLayoutDialog);
						levelsLayout.getLayoutParams();
						levelsLayout.getLayoutParams().width = button_layer.getWidth() + paddingPx;
						levelsLayout.getLayoutParams().height = (layerLayoutDialog.getMeasuredHeight()) + 10;
						levelsLayout.setVisibility(View.VISIBLE);
					} else {

						levelsLayout.setVisibility(View.VISIBLE);

					}

				}
			}

		} else if (v.getId() == R.id.button_show_layer_amenities) {
			if (levelsLayout.getVisibility() == View.VISIBLE) {
				levelsLayout.setVisibility(View.GONE);
			}
			blinkTask = new CreateBlinkLayer("amenities", "Bathrooms & Amenities");
			blinkTask.execute();

		} else if (v.getId() == R.id.button_show_layer_elevator) {
			if (levelsLayout.getVisibility() == View.VISIBLE) {
				levelsLayout.setVisibility(View.GONE);
			}
			blinkTask = new CreateBlinkLayer("escalator", "Elevators and Escalators");
			blinkTask.execute();

		} else if (v.getId() == R.id.button_show_layer_family) {
			if (levelsLayout.getVisibility() == View.VISIBLE) {
				levelsLayout.setVisibility(View.GONE);
			}

			blinkTask = new CreateBlinkLayer("familyamenities", "Family Amenities");
			blinkTask.execute();

		} else if (v.getId() == R.id.img_back_btn) {
			directionCurrentStepInRoute = -1;
			isBackORForwardButtonPressed = false;
			drawdirection = false;
			linearLayoutList.setVisibility(View.GONE);
			storesList.setVisibility(View.GONE);
			searchLayout.setVisibility(View.GONE);
			getdirectionsLayout.setVisibility(View.GONE);
			setRouteVisibility(View.GONE);

			setAmenityLayerVisibility(View.VISIBLE);
			if ((listOfsteps != null) && !listOfsteps.isEmpty()) {

				mIsFindStoreClicked = false;
				listOfsteps.clear();
				listOfsteps = null;
				begin_drc_btn.setEnabled(false);
				fromdirectoryItem = null;
				if (todirectoryitem != null) {
					// Restoring the destination position and storeLevel makes isShowingMarkerStore
					// true for the reload, so the map returns centred on that store.
					mapLocationX = todirectoryitem.getMapLocationX();
					mapLocationY = todirectoryitem.getMapLocationY();
					currentLevel = todirectoryitem.getLevel();
					storeLevel = currentLevel;
				} else {
					currentLevel = "1";
				}
				LoadLevel level = new LoadLevel(currentLevel);
				level.execute();

			}

		} else if (v.getId() == R.id.begin_direction_btn) {

			linearLayoutList.setVisibility(View.GONE);
			storesList.setVisibility(View.GONE);
			searchLayout.setVisibility(View.GONE);
			setAmenityLayerVisibility(View.INVISIBLE);
			if ((fromField.getText() != null) && !fromField.getText().toString().equalsIgnoreCase("")) {
				if ((toField.getText() != null) && !toField.getText().toString().equalsIgnoreCase("")) {

					// fromdirectoryItem is set by a pick in the store list, and that pick is also
					// what fills the From field.
					if ((fromdirectoryItem.getLevel() != null) && !fromdirectoryItem.getLevel().equalsIgnoreCase("")) {
						currentLevel = fromdirectoryItem.getLevel();

					} else {
						Retailer retailer = storage.getRetailerByretailerID(propertyUUID, fromdirectoryItem.getId());
						if (retailer != null) {
							String zoneID = retailer.getZoneID();
							// The zone id needs at least two characters. When the retailer exists
							// but has no zone id, currentLevel keeps its previous value.
							if (zoneID != null)
								currentLevel = "" + zoneID.charAt(1);
						} else if ((todirectoryitem.getLevel() != null) && !todirectoryitem.getLevel().equalsIgnoreCase("")) {

							currentLevel = todirectoryitem.getLevel();
						}
					}
					// In route mode, LoadLevel fetches the steps, and its onPostExecute shows step
					// 1. Back starts disabled and forward enabled, since the route starts at its
					// first step.
					if ((currentLevel != null) && !currentLevel.equalsIgnoreCase("")) {
						drawdirection = true;
						stepDisplayTextTV.setText("");
						directionCurrentStepTV.setText("");
						directionForwardButton.setBackgroundResource(R.drawable.tbt_next_button);

						LoadLevel level = new LoadLevel(currentLevel);
						level.execute();
						// Both visibility helpers touch stepDisplayTextTV, so the later call wins
						// and the step text stays visible.
						setGetDirectionVisibility(View.GONE);
						setRouteVisibility(View.VISIBLE);
						if (!directionForwardButton.isEnabled()) {
							directionForwardButton.setEnabled(true);
						}
						if (directionBackButton.isEnabled()) {
							directionBackButton.setEnabled(false);
						}

					} else {
						// With no level found, the dialog's Close button runs the back-button
						// logic and then reloads currentLevel.
						drawdirection = false;
						mActivity.showMessageDialog("", "No directions found");
						mActivity.getMessageDialog().setButton1("Close", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								img_bck_btn.performClick();
								LoadLevel level = new LoadLevel(currentLevel);
								level.execute();
							}
						});

					}

				}
			}

		} else if (v.getId() == R.id.directionBack) {

			directionForwardButton.setBackgroundResource(R.drawable.tbt_next_button);
			if ((listOfsteps != null) && !listOfsteps.isEmpty()) {
				directionCurrentStepInRoute--;
				if (!directionForwardButton.isEnabled()) {
					directionForwardButton.setEnabled(true);
				}
				// The forward button returns to its "next" image at once, since after a back step
				// a later step always exists.
				if (directionCurrentStepInRoute <= -1) {

					directionBackButton.setEnabled(false);
				} else {

					String newLevelName = listOfsteps.get(directionCurrentStepInRoute).getZone().getZoneLevel();

					if ((newLevelName != null) && !newLevelName.equalsIgnoreCase(currentLevel)) {
						isBackORForwardButtonPressed = true;
						currentLevel = newLevelName;
						drawdirection = true;
						loadLevel = new LoadLevel(newLevelName);
						this.loadLevel.execute();

					} else {
						if (creatorSingleImage != null) {
							int width = creatorSingleImage.getWidth();
							int height = creatorSingleImage.getHeight();

							// Zone positions are percentages of the composed image. With a width
							// of 2000 and an X of 25, x is 500.
							double POSITION_X = listOfsteps.get(directionCurrentStepInRoute).getZone().getXposition();

							double POSITION_Y = listOfsteps.get(directionCurrentStepInRoute).getZone().getYposition();
							// getZoom must hold integer text; parseInt throws otherwise.
							int zoom = Integer.parseInt(listOfsteps.get(directionCurrentStepInRoute).getZoom());
							int x = (int) (((width * POSITION_X) / 100));
							int y = (int) ((height * POSITION_Y) / 100);
							if ((directionCurrentStepInRoute) > -1) {
								// After the decrement, index + 1 is the step just left, so it is
								// in range.
								String level = listOfsteps.get(directionCurrentStepInRoute + 1).getZone().getZoneLevel();
								if (level.equalsIgnoreCase(listOfsteps.get(directionCurrentStepInRoute).getZone().getZoneLevel())) {
									POSITION_X = listOfsteps.get(directionCurrentStepInRoute + 1).getZone().getXposition();

									POSITION_Y = listOfsteps.get(directionCurrentStepInRoute + 1).getZone().getYposition();

									int x2 = (int) (((width * POSITION_X) / 100));
									int y2 = (int) ((height * POSITION_Y) / 100);

									POSITION_X = listOfsteps.get(directionCurrentStepInRoute).getZone().getXposition();

									POSITION_Y = listOfsteps.get(directionCurrentStepInRoute).getZone().getYposition();

									int x1 = (int) (((width * POSITION_X) / 100));
									int y1 = (int) ((height * POSITION_Y) / 100);
									showRoute(x1, y1, x2, y2, zoom);
								} else {
									flashTask = new FlashCurrentStep(x, y, zoom);
									flashTask.execute();
								}
							} else {

								flashTask = new FlashCurrentStep(x, y, zoom);
								flashTask.execute();
							}

						}
					}

					// The first "[TO.RETAILER]" in the step text becomes the destination name. The
					// "." in the pattern matches any character, and quoteReplacement keeps "$" or
					// "\" in a name literal.
					String displayText = listOfsteps.get(directionCurrentStepInRoute).getDisplayText();
					displayText = displayText.replaceFirst("\\[TO.RETAILER\\]", java.util.regex.Matcher.quoteReplacement(todirectoryitem.getName()));
					stepDisplayTextTV.setText(displayText);
					directionCurrentStepTV.setText((directionCurrentStepInRoute + 1) + " of " + listOfsteps.size());
					if (directionCurrentStepInRoute == 0) {
						directionBackButton.setEnabled(false);
					}

				}
			}
		} else if (v.getId() == R.id.directionForward) {

			if ((listOfsteps != null) && !listOfsteps.isEmpty()) {
				directionCurrentStepInRoute++;
				if (directionCurrentStepInRoute < listOfsteps.size()) {
					String newLevelName = listOfsteps.get(directionCurrentStepInRoute).getZone().getZoneLevel();
					if ((newLevelName != null) && !newLevelName.equalsIgnoreCase(currentLevel)) {
						isBackORForwardButtonPressed = true;
						currentLevel = newLevelName;
						drawdirection = true;
						loadLevel = new LoadLevel(newLevelName);
						this.loadLevel.execute();

					} else {

						if (creatorSingleImage != null) {
							int width = creatorSingleImage.getWidth();
							int height = creatorSingleImage.getHeight();

							double POSITION_X = listOfsteps.get(directionCurrentStepInRoute).getZone().getXposition();

							double POSITION_Y = listOfsteps.get(directionCurrentStepInRoute).getZone().getYposition();

							// The zoom is applied as percent, so a step zoom of "2" sets 200
							// percent. Only this same-level forward path sets it.
							webView.setInitialScale(Integer.parseInt(listOfsteps.get(directionCurrentStepInRoute).getZoom()) * 100);
							int zoom = Integer.parseInt(listOfsteps.get(directionCurrentStepInRoute).getZoom());
							int x = (int) (((width * POSITION_X) / 100));
							int y = (int) ((height * POSITION_Y) / 100);
							// A segment is drawn only when a following step exists on the same
							// level; the last step and steps before a level change get a single
							// flashing marker.
							if (directionCurrentStepInRoute < (listOfsteps.size() - 1)) {

								String level = listOfsteps.get(directionCurrentStepInRoute + 1).getZone().getZoneLevel();
								if (level.equalsIgnoreCase(listOfsteps.get(directionCurrentStepInRoute).getZone().getZoneLevel())) {
									POSITION_X = listOfsteps.get(directionCurrentStepInRoute).getZone().getXposition();

									POSITION_Y = listOfsteps.get(directionCurrentStepInRoute).getZone().getYposition();
									int x1 = (int) (((width * POSITION_X) / 100));
									int y1 = (int) ((height * POSITION_Y) / 100);
									POSITION_X = listOfsteps.get(directionCurrentStepInRoute + 1).getZone().getXposition();

									POSITION_Y = listOfsteps.get(directionCurrentStepInRoute + 1).getZone().getYposition();
									int x2 = (int) (((width * POSITION_X) / 100));
									int y2 = (int) ((height * POSITION_Y) / 100);
									showRoute(x1, y1, x2, y2, zoom);
								} else {
									flashTask = new FlashCurrentStep(x, y, zoom);
									flashTask.execute();
								}
							} else {
								flashTask = new FlashCurrentStep(x, y, zoom);
								flashTask.execute();
							}
						}
					}
					if (!directionBackButton.isEnabled()) {
						directionBackButton.setEnabled(true);
					}
					String displayText = listOfsteps.get(directionCurrentStepInRoute).getDisplayText();
					displayText = displayText.replaceFirst("\\[TO.RETAILER\\]", java.util.regex.Matcher.quoteReplacement(todirectoryitem.getName()));
					stepDisplayTextTV.setText(displayText);
					directionCurrentStepTV.setText((directionCurrentStepInRoute + 1) + " of " + listOfsteps.size());

					// The final step switches the forward button to the close image, and any other
					// step shows "next".
					if (directionCurrentStepInRoute == (listOfsteps.size() - 1)) {
						directionForwardButton.setBackgroundResource(R.drawable.tbt_close_button);
					} else {
						directionForwardButton.setBackgroundResource(R.drawable.tbt_next_button);
					}
				} else {
					img_bck_btn.performClick();
				}
			}
		}

	}

	/**
	 * Splits the segment into four marker points along it, with integer division. For x1 0 and x2
	 * 100, the markers land at 25, 50, 75 and 100; the start point itself gets no marker.
	 */
	private void showRoute(int x1, int y1, int x2, int y2, int zoom) {
		int[] Xar = new int[4];
		int[] Yar = new int[4];
		Log.d("MapScreen2", "x1: " + x1 + " y1:" + y1 + " x2:" + x2 + " y2:" + y2);
		Xar[0] = x1;
		Xar[3] = x2;
		Yar[0] = y1;
		Yar[3] = y2;
		// Split the segment into four points for the blinking route markers
		Xar[1] = ((Xar[0] + (Xar[3])) / 2);
		Yar[1] = ((Yar[0] + Yar[3]) / 2);
		Xar[2] = ((Xar[1] + Xar[3]) / 2);
		Yar[2] = ((Yar[1] + Yar[3]) / 2);
		// Xar[0] is overwritten last, because Xar[1] and Xar[2] must first be computed from the
		// original start point.
		Xar[0] = ((Xar[1] + Xar[0]) / 2);
		Yar[0] = ((Yar[1] + Yar[0]) / 2);
		ShowRoute route = new ShowRoute(Xar[0], Yar[0], Xar[1], Yar[1], Xar[2], Yar[2], Xar[3], Yar[3], zoom);

		route.execute();
	}

	/**
	 * Shows or hides the From/To form and the Begin button; stepDisplayTextTV is shared with
	 * setRouteVisibility.
	 */
	private void setGetDirectionVisibility(int visible) {
		editFieldLayout.setVisibility(visible);
		begin_drc_btn.setVisibility(visible);
		stepDisplayTextTV.setVisibility(visible);

	}

	private void setRouteVisibility(int visible) {
		directionBackButton.setVisibility(visible);
		directionForwardButton.setVisibility(visible);
		stepDisplayTextTV.setVisibility(visible);
		directionCurrentStepTV.setVisibility(visible);

	}

	/**
	 * Rebuilds the level rows from map.getLevels(): a white "Level n" label and a 1dp black
	 * divider per level. It sizes the table to the height of the map_level_selector icon times the
	 * number of levels and returns the count, or 0 when there is no map. For 3 levels and a 40px
	 * icon, the height is 120px.
	 */
	private int createAmenityButton(View layerLayoutdDialog) {
		ViewGroup tableLayout = (ViewGroup) layerLayoutdDialog.findViewById(R.id.layout_table);
		// Old rows are removed first, because this runs on every open of the level list.
		tableLayout.removeAllViews();
		int length = 0;
		mActivity.getResources().getDimensionPixelOffset(R.dimen.map_amenity_icon_padding);

		if (map != null) {
			final String[] levels = map.getLevels();
			int paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mActivity.getResources().getDisplayMetrics());
			TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, mActivity.getResources().getDisplayMetrics());
			int lineSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mActivity.getResources()
					.getDisplayMetrics());
			for (int i = 0; i < levels.length; i++) {
				TextView tv = new TextView(mActivity);
				tv.setText("Level " + levels[i]);
				tv.setTextColor(Color.WHITE);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
				// Each level row's id is its index in levels, and the click handler uses
				// that index to look the level up.
				tv.setId(i);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (levelsLayout.getVisibility() == View.VISIBLE) {
							levelsLayout.setVisibility(View.GONE);
						}
						if (buttonLayout != null) {
							if (buttonLayout.getVisibility() == View.VISIBLE) {
								buttonLayout.setVisibility(View.GONE);
							}
						}
						// A tap reloads only when the chosen level differs from currentLevel.
						// While currentLevel is null a tap only closes the list.
						if ((currentLevel != null) && !currentLevel.equalsIgnoreCase(levels[v.getId()])) {
							currentLevel = levels[v.getId()];
							button_layer.setText("Level " + currentLevel);
							loadLevel = new LoadLevel(currentLevel);
							Log.d(TAG, "Checked radio button " + currentLevel);
							loadLevel.execute();

						}

					}
				});
				LinearLayout view = new LinearLayout(mActivity);
				view.setBackgroundColor(Color.BLACK);
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, lineSize));
				tableLayout.addView(tv);
				tableLayout.addView(view);
			}
			int heightFactor = levels.length;
			Bitmap bitmapIcon = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.map_level_selector);
			int iconSize = bitmapIcon.getHeight();
			bitmapIcon.recycle();

			ViewGroup.LayoutParams lp = tableLayout.getLayoutParams();
			lp.height = iconSize * heightFactor;
			Log.d("heightFactor", "" + heightFactor + "   " + lp.height + "  " + iconSize);
			length = levels.length;
		}
		return length;

	}

	/**
	 * Collects the given level's layers by name. Layers without a level id are skipped, and a
	 * repeated name keeps the last layer. Returns an empty map when no map is loaded.
	 */
	public Map<String, PropertyMap.MapLayer> getMapLayers(String level) {
		Map<String, PropertyMap.MapLayer> layers = new HashMap<>();
		if (map == null) {
			return layers;
		}
		for (PropertyMap.MapLayer mapLayer : map.getMapLayers()) {
			if (mapLayer.getLevelID() != null) {
				if (mapLayer.getLevelID().equals(level) == true) {

					layers.put(mapLayer.getName(), mapLayer);
				}
			}

		}
		return layers;
	}

	/**
	 * Background task that writes one level's layer images, composes them with a store marker or
	 * route steps through BaseImage, and loads the tile page in the WebView. onPostExecute shows
	 * the first route step or redraws the current one.
	 */
	public class LoadLevel extends AsyncTask<Void, Void, Void> {

		private String levelName;
		private final String NO_DIRECTIONS_FOUND = "No directions found";
		private String error;
		private boolean marker;
		private double markerX = -1;
		private double markerY = -1;
		private Canvas canvas;
		/**
		 * Set only when route steps were found on this level; onPostExecute then draws a step.
		 */
		private boolean isRouteMapUpdated = false;

		public LoadLevel(String level) {
			this.levelName = level;
		}

		@Override
		protected void onPreExecute() {
			// The buttons stay disabled until onPostExecute, so no second load or blink can start
			// from them meanwhile.
			setEnableAllSwitches(false);
			if (!mActivity.isFinishing()) {

				showDialogLevelLoader(levelName);
			}
			button_layer.setText("Level " + levelName);
			Log.d("LOAD_LEVEL", currentLevel + " " + storeLevel);
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.d("LOAD_LEVEL", "Start thread load level: " + levelName);

			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The cache is cleared because every level writes files with the same names,
					// so the WebView must not show images from the previous level.
					webView.clearCache(true);
				}
			});

			Map<String, PropertyMap.MapLayer> allLevelLayer = getMapLayers(levelName);

			for (Map.Entry<String, PropertyMap.MapLayer> layer : allLevelLayer.entrySet()) {
				// Each layer is written as "<name>.png", which is where the amenity blink page
				// finds files such as basemap.png.
				saveLayerImageInFile(layer.getValue().getBytesImage(), layer.getKey() + ".png");
			}
			allLevelLayer.clear();
			// A Find Store press may cancel the task after the files are written; the composing
			// below is then skipped.
			if (!isCancelled()) {
				if (creatorSingleImage != null) {
					// The previous image is recycled and replaced, so width, height and tile
					// counts always describe the latest level.
					creatorSingleImage.recycle();
					creatorSingleImage = null;
				}
				creatorSingleImage = new BaseImage(mainDirectory);
				if (map != null) {
					// The four layers are stacked in this order: basemap, amenities, escalator,
					// familyamenities. getLayerImage must return an array, possibly empty, since
					// only its length is checked.
					byte[] layerImage = map.getLayerImage("basemap", levelName);
					if (layerImage.length != 0) {
						creatorSingleImage.addLayer(layerImage);
					}
					layerImage = map.getLayerImage("amenities", levelName);
					if (layerImage.length != 0) {
						creatorSingleImage.addLayer(layerImage);
					}
					layerImage = map.getLayerImage("escalator", levelName);
					if (layerImage.length != 0) {
						creatorSingleImage.addLayer(layerImage);
					}
					layerImage = map.getLayerImage("familyamenities", levelName);
					if (layerImage.length != 0) {
						creatorSingleImage.addLayer(layerImage);
					}

					try {
						if (!isCancelled()) {
							Paint paint = new Paint();
							// Translucent blue, alpha 85 of 255, handed to BaseImage for its
							// drawing.
							paint.setARGB(85, 0, 0, 255);
							marker = isShowingMarkerStore();
							markerX = mapLocationX;
							markerY = mapLocationY;
							if (MapScreen2.drawdirection) {

								// The steps come from a chain of lookups: the From and To stores
								// give zone ids, the two zone ids give a route id, and the route
								// id gives the list of steps.
								String startzoneId = storage.getzoneId(fromdirectoryItem, propertyUUID);
								Log.d("start zone id for map", " start zone id" + startzoneId);
								String endzoneId = storage.getzoneId(todirectoryitem, propertyUUID);
								Log.d("end zone id for map", " end zone id" + endzoneId);

								String routeid = storage.getRouteId(startzoneId, endzoneId, propertyUUID);
								Log.d("Route id", "route id for the map" + routeid);
								listOfsteps = storage.getTurnByTurnInformation(routeid, propertyUUID);
								if (!((listOfsteps == null) || listOfsteps.isEmpty())) {
									// The page opens at the first step's zoom in percent, so a
									// zoom of "3" gives 300.
									final int initialScale = Integer.parseInt(listOfsteps.get(0).getZoom()) * 100;
									mActivity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											webView.setInitialScale(initialScale);
										}
									});
								}

								BitmapDrawable routeMarker = (BitmapDrawable) mActivity.getResources().getDrawable(
										R.drawable.map_route_marker);
								Bitmap mTmpBitmap = routeMarker.getBitmap();
								ArrayList<Steps> currentLevelSteps = new ArrayList<Steps>();
								// Steps are kept when their zone level equals currentLevel, so
								// callers set currentLevel to the level being loaded before
								// calling execute.
								if (currentLevel != null) {
									if (listOfsteps != null && !listOfsteps.isEmpty()) {
										for (int i = 0; i < listOfsteps.size(); i++) {
											if (listOfsteps.get(i) != null) {
												if (listOfsteps.get(i).getZone() != null) {
													if (currentLevel.equalsIgnoreCase(listOfsteps.get(i).getZone().getZoneLevel())) {
														currentLevelSteps.add(listOfsteps.get(i));
													}
												}
											}

										}
									}
								}

								if ((currentLevelSteps != null) && !currentLevelSteps.isEmpty()) {

									// The total step count is passed along with this level's
									// steps.
									this.canvas = creatorSingleImage.saveImages(mapLocationX, mapLocationY, paint, drawdirection,
											currentLevelSteps, mTmpBitmap, listOfsteps.size());

									isRouteMapUpdated = true;
								} else {
									// No steps on this level: the plain map is drawn and
									// onPostExecute shows the "No directions found" dialog.
									error = NO_DIRECTIONS_FOUND;
									creatorSingleImage.saveImages(-1, -1, paint, drawdirection, listOfsteps, null, 0);
								}

							} else if (marker) {
								SHOW_DIRECTION_STEPS = false;
								this.canvas = creatorSingleImage.saveImages(mapLocationX, mapLocationY, paint, false, null, null, 0);
							} else {
								this.canvas = creatorSingleImage.saveImages(-1, -1, paint, false, null, null, 0);
								if (canvas == null) {
									// Without a canvas no page is loaded; onPostExecute still
									// runs.
									return null;
								}
							}
							if (!isCancelled()) {

								COUNT_ROW = creatorSingleImage.getRow();
								COUNT_COLUMN = creatorSingleImage.getColumn();
								// getScrollPosition resets the store position to -1, so the map
								// centres on a store only once. Later loads of the same level draw
								// no marker until a store is picked again.
								if (isShowingMarkerStore()) {
									Point point = getScrollPosition(creatorSingleImage);
									SCROLL_X = point.x;
									SCROLL_Y = point.y;
									mActivity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											webView.setWebViewClient(new WebClientShowPosition(SCROLL_X, SCROLL_Y, 1));
										}
									});
									Log.d("SCROLL", "Find store marker for this map");
								} else {
									SCROLL_X = 0;
									SCROLL_Y = 0;
									mActivity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											webView.setInitialScale(1);
											webView.setWebViewClient(new WebViewClient());
										}
									});
								}
								if (webView != null) {
									if (!isCancelled()) {
										mActivity.runOnUiThread(new Runnable() {
											// The HTML is built in a field initializer, so it is
											// made on the background thread when the Runnable is
											// created, not on the UI thread.
											final String html = createHtml();

											@Override
											public void run() {
												webView.loadDataWithBaseURL(BASE_URL, html, "text/html", "UTF-8", null);
											}
										});
									}
								}
							}

						}

					} catch (IOException e) {
						e.printStackTrace();
						// An IOException from composing turns into a toast on the UI thread.
						error = "Map could not be loaded";
					}

				} else {
					error = "Map not found";
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			setEnableAllSwitches(true);

			dismissDialogLevelLoader();

			if (marker) {
				// Translucent green, drawn as a 10-pixel diagonal from the marker point onto the
				// canvas that saveImages returned.
				Paint paint = new Paint();
				paint.setARGB(85, 0, 255, 0);
				if (canvas != null) {
					creatorSingleImage.lineBresenham((int) markerX, (int) markerY, (int) markerX + 10,
							(int) markerY + 10, canvas, paint);
				}
			}
			if (error != null) {
				// A missing route gets a dialog; any other error gets a long toast.
				if (error.equalsIgnoreCase(NO_DIRECTIONS_FOUND)) {
					mActivity.showMessageDialog("", NO_DIRECTIONS_FOUND);
				} else {
					Toast.makeText(mActivity, error, Toast.LENGTH_LONG).show();
				}
			}

			if (isRouteMapUpdated) {
				// After Begin Directions, the index goes from -1 to 0, and the step text, the
				// counter "1 of N" and the first segment or marker are shown. A one-step route
				// shows the close button at once.
				if (!isBackORForwardButtonPressed) {
					directionCurrentStepInRoute++;

					if ((listOfsteps != null) && !listOfsteps.isEmpty()) {
						String displayText = listOfsteps.get(directionCurrentStepInRoute).getDisplayText();
						displayText = displayText.replaceFirst("\\[TO.RETAILER\\]", java.util.regex.Matcher.quoteReplacement(todirectoryitem.getName()));
						stepDisplayTextTV.setText(displayText);
						directionCurrentStepTV.setText((directionCurrentStepInRoute + 1) + " of " + listOfsteps.size());

						if (listOfsteps.size() == 1) {

							directionForwardButton.setBackgroundResource(R.drawable.tbt_close_button);
						}
						int width = creatorSingleImage.getWidth();
						int height = creatorSingleImage.getHeight();

						double POSITION_X = listOfsteps.get(directionCurrentStepInRoute).getZone().getXposition();
						double POSITION_Y = listOfsteps.get(directionCurrentStepInRoute).getZone().getYposition();
						int x1 = (int) (((width * POSITION_X) / 100));
						int y1 = (int) ((height * POSITION_Y) / 100);
						int zoom = Integer.parseInt(listOfsteps.get(directionCurrentStepInRoute).getZoom());
						if (directionCurrentStepInRoute + 1 < listOfsteps.size()) {
							POSITION_X = listOfsteps.get(directionCurrentStepInRoute + 1).getZone().getXposition();

							POSITION_Y = listOfsteps.get(directionCurrentStepInRoute + 1).getZone().getYposition();
							int x2 = (int) (((width * POSITION_X) / 100));
							int y2 = (int) ((height * POSITION_Y) / 100);
							showRoute(x1, y1, x2, y2, zoom);
						} else {
							flashTask = new FlashCurrentStep(x1, y1, zoom);
							flashTask.execute();
						}

					}

				} else if (isBackORForwardButtonPressed) {
					if ((listOfsteps != null) && !listOfsteps.isEmpty()) {

						if ((directionCurrentStepInRoute + 1) < listOfsteps.size()) {

							int width = creatorSingleImage.getWidth();
							int height = creatorSingleImage.getHeight();
							double POSITION_X;
							double POSITION_Y;
							int x1;
							int y1;
							String level = listOfsteps.get(directionCurrentStepInRoute + 1).getZone().getZoneLevel();
							if (level.equalsIgnoreCase(listOfsteps.get(directionCurrentStepInRoute).getZone().getZoneLevel())) {
								POSITION_X = listOfsteps.get(directionCurrentStepInRoute).getZone().getXposition();

								POSITION_Y = listOfsteps.get(directionCurrentStepInRoute).getZone().getYposition();
								x1 = (int) (((width * POSITION_X) / 100));
								y1 = (int) ((height * POSITION_Y) / 100);
								POSITION_X = listOfsteps.get(directionCurrentStepInRoute + 1).getZone().getXposition();

								POSITION_Y = listOfsteps.get(directionCurrentStepInRoute + 1).getZone().getYposition();
								int x2 = (int) (((width * POSITION_X) / 100));
								int y2 = (int) ((height * POSITION_Y) / 100);
								int zoom = Integer.parseInt(listOfsteps.get(directionCurrentStepInRoute).getZoom());
								showRoute(x1, y1, x2, y2, zoom);
							} else {

								int zoom = Integer.parseInt(listOfsteps.get(directionCurrentStepInRoute).getZoom());
								POSITION_X = listOfsteps.get(directionCurrentStepInRoute).getZone().getXposition();

								POSITION_Y = listOfsteps.get(directionCurrentStepInRoute).getZone().getYposition();
								x1 = (int) (((width * POSITION_X) / 100));
								y1 = (int) ((height * POSITION_Y) / 100);
								flashTask = new FlashCurrentStep(x1, y1, zoom);
								flashTask.execute();
							}
						}

					}
				}
			}
			// An amenity given to the constructor is blinked after every level load, with an empty
			// message.
			if (amenity != null) {
				CreateBlinkLayer blinkLayer = new CreateBlinkLayer(amenity.getName(), "");
				blinkLayer.execute();
			}
		}

		/**
		 * AsyncTask calls this instead of onPostExecute. The flag asks BaseImage to stop work in
		 * progress.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (creatorSingleImage != null) {
				creatorSingleImage.setInterrupt(true);
			}
			Log.d("LOAD_LEVEL", "Stop loading level: " + levelName);
		}

	}

	/**
	 * Shows a message and a page that blinks one layer image over basemap.png ten times. BlinkTask
	 * then restores the tile map after five seconds.
	 */
	class CreateBlinkLayer extends AsyncTask<Void, Void, String> {
		private String blinkLayer;
		private String message;
		private View messageView;

		private CreateBlinkLayer(String layer, String message) {
			this.blinkLayer = layer;
			messageView = mActivity.findViewById(R.id.dialog_map_level);
			this.message = message;
		}

		@Override
		protected void onPreExecute() {
			TextView tv = (TextView) messageView.findViewById(R.id.text_dialog_map_level);
			tv.setText(message);
			setEnableAllSwitches(false);
			messageView.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			String html = null;

			// setTimeout at 500*i for i from 0 to 9 toggles the layer ten times between 0 and 4.5
			// seconds. It starts hidden, is visible after odd toggles and ends hidden.
			html = String.format(
					"<html>"
							+ "<header><script type='text/javascript'>"
							+ "function controlLoop(){for (var i=0;i<10;i++){setTimeout(blinkLayer, 500*i);}}"
							+ "function blinkLayer(){"
							+ "var layer = document.getElementById('blink_layer');"
							+ "if(layer.style.visibility == 'hidden'){layer.style.visibility = 'visible';}"
							+ "else {layer.style.visibility = 'hidden';}" + "}" + "</script>" + "</header>"
							+ "<body onLoad='controlLoop()'>"
							+ "<table border=0 cellpadding=0 cellspacing=0>"
							+ "<tr> <td><img src='file:///android_asset/maps/blank_map_border.png' /></td> <td></td> <td></td></tr>"
							+ "<tr> <td></td> <td><div  style='position:relative;'> <img src='%s' id='base_layer'/>"
							+ "<img src='%s' id='blink_layer' style='position: absolute; left: 0px; top: 0px; z-index: 2; visibility: hidden;'/> </div></td> <td></td> </tr>"
							+ "<tr> <td></td> <td></td><td><img src='file:///android_asset/maps/blank_map_border.png' /></td> </tr>"
							+ "</table></body></html>", "basemap.png", blinkLayer + ".png");
			return html;
		}

		@Override
		protected void onPostExecute(String result) {
			webView.setInitialScale(1);
			webView.setWebViewClient(new WebViewClient());
			webView.loadDataWithBaseURL(BASE_URL, result, "text/html", "UTF-8", null);
			// The message overlay hides after 1.5 seconds, while the blinking goes on.
			showAmenityTitle();
			new BlinkTask().execute();

		}

		private void showAmenityTitle() {
			final Runnable titleRun = new Runnable() {

				@Override
				public void run() {
					messageView.setVisibility(View.GONE);
				}
			};
			// The task cancels its own timer on its first run, so the 1000 ms period never
			// repeats.
			final Timer titleTimer = new Timer();
			TimerTask titleTask = new TimerTask() {

				@Override
				public void run() {
					if (mActivity != null) {
						mActivity.runOnUiThread(titleRun);
					}
					titleTimer.cancel();
				}
			};
			titleTimer.schedule(titleTask, 1500, 1000);
		}
	}

	/**
	 * Waits five seconds, about the length of the ten-toggle blink, then reloads the tile page for
	 * the current tile counts and enables the buttons again.
	 */
	private class BlinkTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}

			return createHtml();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			webView.loadDataWithBaseURL(BASE_URL, result, "text/html", "UTF-8", null);
			setEnableAllSwitches(true);
		}

	}

	/**
	 * Returns the scroll offset that centres BaseImage's centre point on screen, clamped at 0. A
	 * centre of (1200, 900) on a 720 by 1280 screen gives (840, 260). A centre at (300, 400) gives
	 * (0, 0).
	 */
	private Point getScrollPosition(BaseImage creatorImage) {
		Log.d("SCROLL", "Store position x: " + mapLocationX + ", y: " + mapLocationY);
		// Resetting the store position makes this a one-time centring for the store selected.
		mapLocationX = -1;
		mapLocationY = -1;
		Point imageCenterPoint = creatorImage.getCenter();
		Log.d("SCROLL", "Center point on WebView x: " + imageCenterPoint.x + ", y: " + imageCenterPoint.y);
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		Display display = wm.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int widthScreen = display.getWidth();
		@SuppressWarnings("deprecation")
		int heightScreen = display.getHeight();
		Log.d("SCROLL", "Width screen: " + widthScreen);
		Log.d("SCROLL", "Height screen: " + heightScreen);
		Point scrollPosition = new Point();
		scrollPosition.x = imageCenterPoint.x - widthScreen / 2;
		scrollPosition.y = imageCenterPoint.y - heightScreen / 2;
		scrollPosition.x = scrollPosition.x < 0 ? 0 : scrollPosition.x;
		scrollPosition.y = scrollPosition.y >= 0 ? scrollPosition.y : 0;
		Log.d("SCROLL", "Top-left corner visible rectanle on WebView x: " + scrollPosition.x + ", y: " + scrollPosition.y);
		return scrollPosition;
	}

	/**
	 * Same centring and clamping as the BaseImage overload, for a given point, as used by
	 * FlashCurrentStep.
	 */
	private Point getScrollPosition(int x, int y) {

		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		Display display = wm.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int widthScreen = display.getWidth();
		@SuppressWarnings("deprecation")
		int heightScreen = display.getHeight();
		Point scrollPosition = new Point();
		scrollPosition.x = x - widthScreen / 2;
		scrollPosition.y = y - heightScreen / 2;
		scrollPosition.x = scrollPosition.x < 0 ? 0 : scrollPosition.x;
		scrollPosition.y = scrollPosition.y >= 0 ? scrollPosition.y : 0;
		return scrollPosition;
	}

	/**
	 * Overwrites any earlier file with the same name. Write errors are only printed, so the page
	 * may show an older image.
	 */
	private void saveLayerImageInFile(byte[] layer, String filename) {
		File saveLayer = new File(mainDirectory, filename);

		try {
			// Output the file
			FileOutputStream out = new FileOutputStream(saveLayer);
			try {
				out.write(layer);
			} finally {
				out.close();
			}
		} catch (IOException ex) {

			ex.printStackTrace();
		}
	}

	/**
	 * A marker is shown only when the store's level is the one on screen and both coordinates are
	 * set, that is, not -1.
	 */
	private boolean isShowingMarkerStore() {
		return (storeLevel != null) && storeLevel.equals(currentLevel) && (mapLocationX != -1) && (mapLocationY != -1);
	}

	/**
	 * A new loader dialog is made for each load, and the reference to the previous one is
	 * replaced.
	 */
	public void showDialogLevelLoader(CharSequence title) {
		dialogLevel = new LevelLoader(mActivity);
		if (!mActivity.isFinishing()) {
			dialogLevel.setLevel(title);
			dialogLevel.show();
		}
	}

	public void dismissDialogLevelLoader() {
		Log.d("IMAGE_LOADER", "close image loader");
		// Dismissal is skipped while the activity is finishing.
		if ((dialogLevel != null) && !mActivity.isFinishing()) {
			dialogLevel.dismiss();
			Log.d("IMAGE_LOADER", "closed image loader");
		}
	}

	/**
	 * Find Store view: the store list, search box and directions panel show, and the top bar and
	 * toolbar hide.
	 */
	private void showOnlyFindStoreControls() {
		levelsLayout.setVisibility(View.GONE);
		if (buttonLayout != null) {
			if (buttonLayout.getVisibility() == View.VISIBLE) {
				buttonLayout.setVisibility(View.GONE);
			}
		}
		linearLayoutList.setVisibility(View.VISIBLE);
		storesList.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.VISIBLE);
		getdirectionsLayout.setVisibility(View.VISIBLE);
		topLayout.setVisibility(View.GONE);
	}

	/**
	 * Back to the plain map after a store is picked from the sectioned list.
	 */
	private void showMapWithDefaultControls() {
		searchLayout.setVisibility(View.GONE);
		getdirectionsLayout.setVisibility(View.GONE);
		linearLayoutList.setVisibility(View.GONE);
		storesList.setVisibility(View.GONE);
		levelsLayout.setVisibility(View.GONE);
		topLayout.setVisibility(View.VISIBLE);
		buttonLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Rows for one letter section of the sectioned list. A tap either locates the store or fills
	 * the current From or To field.
	 */
	private class DirectoryAdapter extends BaseAdapter {
		private List<DirectoryWithOffer> filter_retailers;
		private DynamicPageActivity context;
		private TextView changedEditText;
		private GalbenixStorage storage;
		private String propertyUUID;

		public DirectoryAdapter(DynamicPageActivity context, List<DirectoryWithOffer> retailers, TextView changedEditText) {
			this.filter_retailers = retailers;
			this.context = context;
			this.changedEditText = changedEditText;
			this.storage = TC2Application.getStorage();
			this.propertyUUID = storage.getLastPropertyUuid();
		}

		@Override
		public Object getItem(int position) {
			return filter_retailers.get(position).getDirectoryItem();
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public int getCount() {
			return filter_retailers.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_directory_list, null);
			}
			// Views are looked up again on every call; the holder is not kept as the view's tag.
			ViewHolder holder = new ViewHolder();
			holder.imageStore = (ImageView) convertView.findViewById(R.id.image_store);
			holder.nameTV = (TextView) convertView.findViewById(R.id.store_name);
			holder.levelTV = (TextView) convertView.findViewById(R.id.store_level);
			holder.dotimage = (ImageView) convertView.findViewById(R.id.dot);
			holder.offerTV = (TextView) convertView.findViewById(R.id.store_offer);

			Log.d("sdlskd", "sdsds  position" + position + "Bean value" + String.valueOf(filter_retailers.get(position)));
			DirectoryWithOffer directoryWithOffer = filter_retailers.get(position);
			final DirectoryItem data = directoryWithOffer.getDirectoryItem();

			holder.nameTV.setText(Html.fromHtml(data.getName()));
			holder.levelTV.setText("Level " + data.getLevel());
			if (checkForImageURL(data.getStoreFrontUrl())) {
				ImageLoaderHelper.displayImage(data.getStoreFrontUrl(), holder.imageStore);

			}
			Offer offer = directoryWithOffer.getOffer();
			// The dot and the offer label show only for stores with an offer.
			if (offer != null) {
				holder.dotimage.setVisibility(View.VISIBLE);
				holder.offerTV.setVisibility(View.VISIBLE);

			} else {
				holder.dotimage.setVisibility(View.INVISIBLE);
				holder.offerTV.setVisibility(View.INVISIBLE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Locate mode. The level loaded is the store's level when it has one,
					// otherwise the current level. The store's position makes the load draw its
					// marker and centre on it.
					if (changedEditText == null) {
						todirectoryitem = data;
						Log.d(TAG, "Result store");
						storeLevel = data.getLevel();
						mapLocationX = data.getMapLocationX();
						mapLocationY = data.getMapLocationY();

						if (storeLevel != null) {
							currentLevel = storeLevel;
							button_layer.setText("Level " + storeLevel);
						}
						if ((storeLevel != null) && !storeLevel.equals(currentLevel)) {
							Log.d(TAG, "Load new level for store");
							currentLevel = storeLevel;
							loadLevel = new LoadLevel(storeLevel);
							loadLevel.execute();

						} else {
							Log.d(TAG, "Show store on exist level");
							loadLevel = new LoadLevel(currentLevel);
							loadLevel.execute();

						}

						showMapWithDefaultControls();
					} else {
						// The field's hint decides the role: the to_store_hint text means To, and
						// any other hint means From.
						if (changedEditText.getHint().toString().trim().equalsIgnoreCase(mActivity.getResources().getString(R.string.to_store_hint))) {
							changedEditText.setText("To: " + data.getName());
							todirectoryitem = data;
						} else {
							changedEditText.setText("From: " + data.getName());
							fromdirectoryItem = data;
						}

						// Begin is enabled once both stores have been picked.
						if ((fromdirectoryItem != null) && (todirectoryitem != null)) {
							begin_drc_btn.setEnabled(true);
						}
						linearLayoutList.setVisibility(View.GONE);
						storesList.setVisibility(View.GONE);
						searchLayout.setVisibility(View.GONE);
					}

				}
			});

			return convertView;
		}

		private boolean checkForImageURL(String URL) {

			if ((URL == null) || URL.equalsIgnoreCase("")) {
				return false;
			} else if (URL.startsWith("http") || URL.startsWith("www.")) {
				return true;
			} else {
				return false;
			}

		}

	}

	/**
	 * Flattens the letter sections into one list, in insertion order, where each section is a
	 * header row followed by its items. Fast-scroll always offers "#" and A to Z.
	 */
	class CustomBaseAdapter extends BaseAdapter implements SectionIndexer {
		private List<DirectoryWithOffer> filter_retailers;

		public CustomBaseAdapter(Context context, List<DirectoryWithOffer> retailers) {

			filter_retailers = retailers;
			headers = new ArrayAdapter<String>(context, R.layout.section_header_r);
		}

		private final String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		public ArrayAdapter<String> headers = null;
		public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();

		public void addSection(String section, Adapter adapter) {
			headers.add(section);
			sections.put(section, adapter);
		}

		@Override
		public int getCount() {
			// Each section counts its items plus one header. Sections A with 2 items and B with 1
			// give 5 rows.
			int total = 0;
			Iterator<Adapter> iterator = sections.values().iterator();
			while (iterator.hasNext()) {
				Adapter adapter = iterator.next();
				total += adapter.getCount() + 1;
			}
			return total;
		}

		@Override
		public Object getItem(int position) {
			// Walks the sections and subtracts each section's size. With A(2) and B(1), position 0
			// is header "A", positions 1 and 2 are A's items, 3 is header "B" and 4 is B's item.
			Iterator<String> iterator = sections.keySet().iterator();
			String element;
			while (iterator.hasNext()) {
				element = iterator.next();
				Adapter adapter = sections.get(element);
				int size = adapter.getCount() + 1;
				if (position == 0)
					return element;
				if (position < size)
					return adapter.getItem(position - 1);
				position -= size;
			}
			// Positions past the end give null.
			return null;
		}

		@Override
		public int getViewTypeCount() {
			// Type 0 is for headers, and each section's own types are numbered after it.
			int total = 1;
			Iterator<Adapter> iterator = sections.values().iterator();
			while (iterator.hasNext()) {
				Adapter adapter = iterator.next();
				total += adapter.getViewTypeCount();
			}
			return total;
		}

		@Override
		public int getItemViewType(int position) {
			// Headers return 0. Items return 1 plus the type counts of earlier sections plus their
			// own type. Past the end gives -1.
			int type = 1;
			Iterator<String> iterator = sections.keySet().iterator();
			String element;
			while (iterator.hasNext()) {
				element = iterator.next();
				Adapter adapter = sections.get(element);
				int size = adapter.getCount() + 1;
				if (position == 0)
					return 0;
				if (position < size)
					return type + adapter.getItemViewType(position - 1);
				position -= size;
				type += adapter.getViewTypeCount();
			}

			return -1;
		}

		@Override
		public boolean isEnabled(int position) {
			// Header rows cannot be clicked, since they are type 0.
			return (getItemViewType(position) != 0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int sectionnum = 0;
			Iterator<String> iterator = sections.keySet().iterator();
			String element;
			while (iterator.hasNext()) {
				element = iterator.next();
				Adapter adapter = sections.get(element);
				int size = adapter.getCount() + 1;
				if (position == 0)
					return headers.getView(sectionnum, convertView, parent);
				if (position < size)
					return adapter.getView(position - 1, convertView, parent);
				position -= size;
				sectionnum++;
			}
			return null;
		}

		@Override
		public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++) {
				sections[i] = String.valueOf(mSections.charAt(i));
			}
			return sections;
		}

		/**
		 * Searches from the requested section down to "#" and returns the first row whose first
		 * character matches that letter. "#" checks the digits 0 to 9. Returns 0 when nothing
		 * matches.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					if (i == 0) {
						// The "#" section matches names starting with a digit
						for (int k = 0; k <= 9; k++) {
							// Header rows are Strings, so the instanceof check skips them.
							if (getItem(j) instanceof DirectoryItem) {
								if (StringUtils.match(String.valueOf(((DirectoryItem) getItem(j)).getName().charAt(0)), String.valueOf(k))) {
									return j;
								}
							}
						}
					} else {
						if (getItem(j) instanceof DirectoryItem) {

							if (StringUtils.match(String.valueOf(((DirectoryItem) getItem(j)).getName().charAt(0)),
									String.valueOf(mSections.charAt(i)))) {
								return j;
							}
						}
					}
				}
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Always 0, whatever the position.
			return 0;
		}

	}

	private static class ViewHolder {

		TextView nameTV;
		ImageView imageStore;
		TextView levelTV;
		public TextView offerTV;
		public ImageView dotimage;

	}

	/**
	 * Loads one category from storage without blocking the UI. A null result hands over to
	 * DirectoryTask, which fetches the directory through the client.
	 */
	private class ResultDirectoryItemsTask extends AsyncTask<String, Void, Void> {

		GeneralActivity mActivity;
		String categoryName;
		TextView changeFocusView;

		public ResultDirectoryItemsTask(GeneralActivity context, String categoryName, TextView changeFocusEditText) {
			this.mActivity = context;
			this.categoryName = categoryName;
			this.changeFocusView = changeFocusEditText;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// A progress dialog that is already showing is reused.
			if ((mActivity.getProgressDialog() == null) || !mActivity.getProgressDialog().isShowing()) {
				mActivity.showProgressDialog("Please wait...");
				mActivity.setProgressDialogCancelable(false);
			}

		}

		@Override
		protected Void doInBackground(String... params) {

			resultDirectoryItemList = storage.getDirectoryItemsForCategory(propertyUUID, categoryName);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Only null falls back. An empty list goes to updateList, which shows nothing new, and
			// the dialog is dismissed.
			if (resultDirectoryItemList == null) {
				new DirectoryTask(mActivity, changeFocusView).execute();
			} else {
				updateList(changeFocusView);
				mActivity.dismissProgressDialog();
			}

		}

	}

	/**
	 * Flat store list used while the search field has text. It filters the full list by name and
	 * handles taps the same way as the sectioned rows.
	 */
	private class DirectoryMapAdapter1 extends BaseAdapter implements Filterable, SectionIndexer {
		private List<DirectoryWithOffer> retailers;
		private List<DirectoryWithOffer> filter_retailers;
		private DynamicPageActivity context;
		private TextView changedEditText;
		private GalbenixStorage storage;
		private String propertyUUID;

		public DirectoryMapAdapter1(DynamicPageActivity context, List<DirectoryWithOffer> retailers, TextView changedEditText) {
			this.retailers = retailers;
			// Both lists start as the same list object; publishResults later replaces
			// filter_retailers with the result.
			this.filter_retailers = retailers;
			this.context = context;
			this.changedEditText = changedEditText;
			this.storage = TC2Application.getStorage();
			this.propertyUUID = storage.getLastPropertyUuid();
		}

		@Override
		public Object getItem(int position) {

			return filter_retailers.get(position).getDirectoryItem();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return filter_retailers.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_directory_list, null);
			}
			ViewHolder holder = new ViewHolder();
			holder.imageStore = (ImageView) convertView.findViewById(R.id.image_store);
			holder.nameTV = (TextView) convertView.findViewById(R.id.store_name);
			holder.levelTV = (TextView) convertView.findViewById(R.id.store_level);
			holder.dotimage = (ImageView) convertView.findViewById(R.id.dot);
			holder.offerTV = (TextView) convertView.findViewById(R.id.store_offer);

			Log.d(TAG, "###  position" + position + "Bean value" + String.valueOf(filter_retailers.get(position)));
			DirectoryWithOffer directoryWithOffer = filter_retailers.get(position);
			final DirectoryItem data = directoryWithOffer.getDirectoryItem();

			holder.nameTV.setText(Html.fromHtml(data.getName()));
			holder.levelTV.setText("Level " + data.getLevel());
			if (checkForImageURL(data.getStoreFrontUrl())) {
				ImageLoaderHelper.displayImage(data.getStoreFrontUrl(), holder.imageStore);

			}
			Offer offer = directoryWithOffer.getOffer();
			if (offer != null) {
				holder.dotimage.setVisibility(View.VISIBLE);
				holder.offerTV.setVisibility(View.VISIBLE);

			} else {
				holder.dotimage.setVisibility(View.INVISIBLE);
				holder.offerTV.setVisibility(View.INVISIBLE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Locate mode, with the same level choice as the sectioned rows. This path
					// only hides the directions panel and shows the top bar.
					if (changedEditText == null) {
						todirectoryitem = data;
						Log.d(TAG, "Result store");
						storeLevel = data.getLevel();
						mapLocationX = data.getMapLocationX();
						mapLocationY = data.getMapLocationY();

						if (storeLevel != null) {
							currentLevel = storeLevel;
							button_layer.setText("Level " + storeLevel);
						}
						if ((storeLevel != null) && !storeLevel.equals(currentLevel)) {
							Log.d(TAG, "Load new level for store");
							currentLevel = storeLevel;
							loadLevel = new LoadLevel(storeLevel);
							loadLevel.execute();

						} else {
							Log.d(TAG, "Show store on exist level");
							loadLevel = new LoadLevel(currentLevel);
							loadLevel.execute();

						}

						getdirectionsLayout.setVisibility(View.GONE);

						topLayout.setVisibility(View.VISIBLE);
					} else {
						// The hint check picks To or From as in the sectioned rows, and Begin is
						// enabled once both stores are set.
						if (changedEditText.getHint().toString().trim().equalsIgnoreCase(mActivity.getResources().getString(R.string.to_store_hint))) {
							changedEditText.setText("To: " + data.getName());
							todirectoryitem = data;
						} else {
							changedEditText.setText("From: " + data.getName());
							fromdirectoryItem = data;
						}

						if ((fromdirectoryItem != null) && (todirectoryitem != null)) {
							begin_drc_btn.setEnabled(true);
						}
						linearLayoutList.setVisibility(View.GONE);
						storesList.setVisibility(View.GONE);
						searchLayout.setVisibility(View.GONE);
					}

				}
			});

			return convertView;
		}

		private boolean checkForImageURL(String URL) {

			if ((URL == null) || URL.equalsIgnoreCase("")) {
				return false;
			} else if (URL.startsWith("http") || URL.startsWith("www.")) {
				return true;
			} else {
				return false;
			}

		}

		@Override
		public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++) {
				sections[i] = String.valueOf(mSections.charAt(i));
			}
			return sections;
		}

		@Override
		public int getPositionForSection(int section) {
			// Same search as the sectioned adapter, without an instanceof check, since every row
			// here is a store.
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					if (i == 0) {
						// The "#" section matches names starting with a digit
						for (int k = 0; k <= 9; k++) {
							if (StringUtils.match(String.valueOf(((DirectoryItem) getItem(j)).getName().charAt(0)), String.valueOf(k))) {
								return j;
							}
						}
					} else {
						if (StringUtils.match(String.valueOf(((DirectoryItem) getItem(j)).getName().charAt(0)),
								String.valueOf(mSections.charAt(i)))) {
							return j;
						}
					}
				}
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		private final String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		@Override
		public Filter getFilter() {
			return mFilter;
		}

		private final UsersFilter1 mFilter = new UsersFilter1();

		private class UsersFilter1 extends Filter {

			/**
			 * Keeps stores whose lower-cased name contains the lower-cased text. Searching "ma"
			 * keeps "Macy" and "Tomato". Empty text keeps all stores, and with no store list the
			 * values are null.
			 */
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				if (retailers == null) {
					results.count = 0;
					results.values = null;
				} else {
					int count = retailers.size();

					if ((constraint == null) || (constraint.length() == 0)) {

						results.count = count;
						results.values = retailers;

					} else {
						List<DirectoryWithOffer> filteredItems = new ArrayList<DirectoryWithOffer>(count);
						int outCount = 0;
						CharSequence searchText = constraint.toString().toLowerCase();

						for (int x = 0; x < count; x++) {
							DirectoryItem item = retailers.get(x).getDirectoryItem();
							if (item.getName().toLowerCase().contains(searchText)) {
								filteredItems.add(retailers.get(x));
								++outCount;
							}
						}
						results.count = outCount;
						results.values = filteredItems;
					}

				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults filterResults) {
				// Runs on the UI thread and swaps in the filtered list, then refreshes the view.
				filter_retailers = (List<DirectoryWithOffer>) filterResults.values;
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Fetches the property directory through the client, then reads "All Stores" back from storage
	 * and fills the list, or shows the error message.
	 */
	private class DirectoryTask extends AsyncTask<String, Void, Void> {
		GalbenixClient client;
		private GeneralActivity mContext;
		private Exception ex;
		private TextView changeEditText;

		public DirectoryTask(GeneralActivity context, TextView focusEditext) {
			this.mContext = context;
			this.changeEditText = focusEditext;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			if ((mContext.getProgressDialog() == null) || !mActivity.getProgressDialog().isShowing()) {
				mContext.showProgressDialog("Please wait...");
				mContext.setProgressDialogCancelable(false);
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			client = mContext.getTC2Application().getClient();
			try {
				Directory directory = client.loadPropertyDirectory(propertyUUID);
				// The list is re-read from storage only for a non-empty directory; otherwise
				// resultDirectoryItemList stays as it was.
				if ((directory != null) && !directory.isEmpty()) {

					resultDirectoryItemList = storage.getDirectoryItemsForCategory(propertyUUID, "All Stores");
				}

			} catch (ResponseException e) {
				ex = e;
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void directory) {
			super.onPostExecute(directory);

			// The progress dialog is dismissed in both branches.
			if (ex != null) {
				mContext.dismissProgressDialog();
				mContext.showMessageDialog("Error", "" + ex.getMessage());
			} else {

				updateList(changeEditText);
				mContext.dismissProgressDialog();
			}
		}
	}

	private WebView webView;

	/**
	 * Home, the three amenity buttons and the level button are switched together. Level loads and
	 * blinks disable them, and their onPostExecute methods enable them again.
	 */
	private void setEnableAllSwitches(boolean status) {
		home_btn.setEnabled(status);
		amenityButton1.setEnabled(status);
		amenityButton2.setEnabled(status);
		amenityButton3.setEnabled(status);
		button_layer.setEnabled(status);
	}

	/**
	 * Loads the route page with four blinking markers placed at the given points.
	 */
	class ShowRoute extends AsyncTask<Void, Void, Void> {

		private int x1, y1, x2, y2, x3, y3, x4, y4;
		private final int X_OFFSET = 55;
		private final int Y_OFFSET = 55;

		private ShowRoute(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int zoom) {
			// Every point is shifted 55px right and down. A point at 25 is placed at 80.
			this.x1 = x1 + X_OFFSET;
			this.x2 = x2 + X_OFFSET;
			this.x3 = x3 + X_OFFSET;
			this.x4 = x4 + X_OFFSET;
			this.y1 = y1 + Y_OFFSET;
			this.y2 = y2 + Y_OFFSET;
			this.y3 = y3 + Y_OFFSET;
			this.y4 = y4 + Y_OFFSET;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			Log.d("MapScreen2", "x1: " + x1 + " y1: " + y1 + "x2: " + x2 + " y2: " + y2 + "x3: " + x3 + " y3: " + y3 + "x4: " + x4 + " y4: "
					+ y4);
			mActivity.runOnUiThread(new Runnable() {

				// String.format fills the four "%s" with the marker asset. The generated HTML
				// holds no other "%", so the format call does not fail. The string is built on the
				// background thread when the Runnable is created.
				final String html = String
						.format(createRouteHtml(x1, y1, x2, y2, x3, y3, x4, y4), "file:///android_asset/maps/map_route_marker.png",
								"file:///android_asset/maps/map_route_marker.png", "file:///android_asset/maps/map_route_marker.png",
								"file:///android_asset/maps/map_route_marker.png");

				@Override
				public void run() {
					webView.setInitialScale(1);
					webView.setWebViewClient(new WebViewClient());
					// The static POSITION_X and POSITION_Y fields take the current step's zone
					// position on the UI thread.
					POSITION_X = listOfsteps.get(directionCurrentStepInRoute).getZone().getXposition();

					POSITION_Y = listOfsteps.get(directionCurrentStepInRoute).getZone().getYposition();
					webView.loadDataWithBaseURL(BASE_URL, html, "text/html", "UTF-8", null);

				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			setEnableAllSwitches(true);
		}
	}

	/**
	 * Shows one blinking destination marker at a point and scrolls so that the point sits at the
	 * screen centre.
	 */
	class FlashCurrentStep extends AsyncTask<Void, Void, Void> {

		private int x, y;
		private final int X_OFFSET = 25;
		private final int Y_OFFSET = 25;

		private FlashCurrentStep(int x, int y, int zoom) {
			// Points are shifted 25px right and down, and the scroll is centred on the shifted
			// point.
			this.x = x + X_OFFSET;
			this.y = y + Y_OFFSET;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			createLocationHtml(x, y);
			// The scroll offset is computed around the marker, and WebClientShowPosition receives
			// it with the page.
			Point pos = getScrollPosition(x, y);
			SCROLL_X = pos.x;
			SCROLL_Y = pos.y;
			mActivity.runOnUiThread(new Runnable() {
				final String html = createLocationHtml(x, y);

				@Override
				public void run() {
					webView.setWebViewClient(new WebClientShowPosition(SCROLL_X, SCROLL_Y, 1));
					webView.loadDataWithBaseURL(BASE_URL, html, "text/html", "UTF-8", null);
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			setEnableAllSwitches(true);

		}
	}

	/**
	 * Grid of tiles named all_layer<row>_<column>.png, framed by empty cells with a border image at
	 * the top left and bottom right. The table is COUNT_COLUMN + 2 columns by COUNT_ROW + 2 rows.
	 * Row and column are joined with "_": row 2, column 3 is all_layer2_3.png, and 2
	 * rows of 3 tiles make a 5x4 table.
	 */
	public static String createHtml() {
		// Reads the static tile counts, so the page matches whichever level LoadLevel composed
		// last. With both counts at 0, only the two border rows are written.
		StringBuilder htmlTable = new StringBuilder();
		htmlTable.append("<html>" + "<header><script type='text/javascript'>" + "function scrollToPoint(x, y){" + "window.scrollTo(x, y);"
				+ "}" + "</script>" + "</header>");
		htmlTable.append("<body><table border=0 cellpadding=0 cellspacing=0>");
		htmlTable.append("<tr>");
		htmlTable.append("<td>");
		htmlTable.append("<img src='file:///android_asset/maps/blank_map_border.png' />");
		htmlTable.append("</td>");
		for (int j = 0; j < (COUNT_COLUMN + 1); j++) {
			htmlTable.append("<td>" + "</td>");
		}
		htmlTable.append("</tr>");
		for (int i = 0; i < COUNT_ROW; i++) {
			htmlTable.append("<tr>");
			htmlTable.append("<td>" + "</td>");
			for (int j = 0; j < COUNT_COLUMN; j++) {
				htmlTable.append("<td>");
				htmlTable.append("<img src='all_layer");
				htmlTable.append(String.valueOf(i)).append("_");
				htmlTable.append(String.valueOf(j));
				htmlTable.append(".png'>");
				htmlTable.append("</td>");
			}
			htmlTable.append("<td>" + "</td>");
			htmlTable.append("</tr>");
		}
		htmlTable.append("<tr>");
		for (int j = 0; j < (COUNT_COLUMN + 1); j++) {
			htmlTable.append("<td>" + "</td>");
		}
		htmlTable.append("<td>");
		htmlTable.append("<img src='file:///android_asset/maps/blank_map_border.png' />");
		htmlTable.append("</td>");
		htmlTable.append("</tr>");
		htmlTable.append("</table></body></html>");
		return htmlTable.toString();
	}

	/**
	 * Same tile grid as createHtml plus four absolutely positioned marker images, each with a "%s"
	 * left for the caller's String.format. Its top row has only the border cell and two empty
	 * cells.
	 */
	public static String createRouteHtml(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		StringBuilder htmlTable = new StringBuilder();
		htmlTable
				.append("<html>"
						+ "<header><script type='text/javascript'>"
						+ "function scrollToPoint(x, y){"
						+ "window.scrollTo(x, y);"
						+ "}"
						+ "function repeatLoop(){"
						+ "setInterval(controlLoop, 1600);"
						+ "}"
						+ "function controlLoop(){"
						+ "setTimeout(blinkLayer0, 100);"
						+ "setTimeout(blinkLayer1, 200);"
						+ "setTimeout(blinkLayer2, 400);"
						+ "setTimeout(blinkLayer3, 600);"
						+ "document.getElementById('blink_layer0').style.visibility = 'hidden';"
						+ "document.getElementById('blink_layer1').style.visibility = 'hidden';"
						+ "document.getElementById('blink_layer2').style.visibility = 'hidden';"
						+ "document.getElementById('blink_layer3').style.visibility = 'hidden';"
						+ "}"
						+ "function blinkLayer0(){"
						+ "var layer =\tdocument.getElementById('blink_layer0');"
						+ "if(layer.style.visibility == 'hidden'){layer.style.visibility\t= 'visible';}"
						+ "else {layer.style.visibility = 'hidden';}"
						+ "}"
						+ "function blinkLayer1(){"
						+ "var layer =\tdocument.getElementById('blink_layer1');"
						+ "if(layer.style.visibility == 'hidden'){layer.style.visibility\t= 'visible';}"
						+ "else {layer.style.visibility = 'hidden';}"
						+ "}"
						+ "function blinkLayer2(){"
						+ "var layer =\tdocument.getElementById('blink_layer2');"
						+ "if(layer.style.visibility == 'hidden'){layer.style.visibility\t= 'visible';}"
						+ "else {layer.style.visibility = 'hidden';}"
						+ "}"
						+ "function blinkLayer3(){"
						+ "var layer =\tdocument.getElementById('blink_layer3');"
						+ "if(layer.style.visibility == 'hidden'){layer.style.visibility\t= 'visible';}"
						+ "else {layer.style.visibility = 'hidden';}"
						+ "}"

						+ "</script>" + "</header>");
		// repeatLoop runs controlLoop every 1600 ms. Each run hides all four markers at once, then
		// shows them at 100, 200, 400 and 600 ms, so they light up in order along the segment and
		// stay lit until the next run hides them.
		htmlTable.append("<body onLoad='repeatLoop()'><table\tborder=0 cellpadding=0 cellspacing=0>" + "<tr> <td>"
				+ "<img src='file:///android_asset/maps/blank_map_border.png' />" + "</td> <td>" + "</td> " + "<td>" + "</td></tr>");
		for (int i = 0; i < COUNT_ROW; i++) {
			htmlTable.append("<tr>");
			htmlTable.append("<td>" + "</td>");
			for (int j = 0; j < COUNT_COLUMN; j++) {
				htmlTable.append("<td>");
				htmlTable.append("<img src='all_layer");
				htmlTable.append(String.valueOf(i)).append("_");
				htmlTable.append(String.valueOf(j));
				htmlTable.append(".png' id='base_layer'>");
				htmlTable.append("</td>");
			}
			htmlTable.append("<td>" + "</td>");
			htmlTable.append("</tr>");
		}
		// The markers come after the last tile row with absolute positions, so their left and top
		// values place them relative to the page, not to a cell.
		htmlTable.append("<img src='%s' id='blink_layer0' style='position: absolute; left: " + x1 + "; top: " + y1
				+ "; z-index: 2; visibility: hidden;'/>" +
				"<img src='%s' id='blink_layer1' style='position: absolute; left: " + x2 + "; top: " + y2
				+ "; z-index: 2; visibility: hidden;'/>" +
				"<img src='%s' id='blink_layer2' style='position: absolute; left: " + x3 + "; top: " + y3
				+ "; z-index: 2; visibility: hidden;'/>" +
				"<img src='%s' id='blink_layer3' style='position: absolute; left: " + x4 + "; top: " + y4
				+ "; z-index: 2; visibility: hidden;'/>" +
				"</div>" + "</td>" + " <td></td> </tr>" + "<tr> <td></td>"
				+ " <td></td>" + "<td><img src='file:///android_asset/maps/blank_map_border.png' />" + "</td> " + "</tr>"
				+ "</table></body></html>");

		return htmlTable.toString();
	}

	/**
	 * Tile grid like createHtml with one destination marker that setInterval toggles every second.
	 * The marker sits in its own cell of the bottom row.
	 */
	public static String createLocationHtml(int x, int y) {
		StringBuilder htmlTable = new StringBuilder();
		htmlTable.append("<html>"
				+ "<header><script type='text/javascript'>"
				+ "function scrollToPoint(x, y){"
				+ "window.scrollTo(x, y);"
				+ "}"
				+ "function blinkLayer(){"
				+ "var layer = document.getElementById('blink_layer');"
				+ "if(layer != null){"
				+ "if(layer.style.visibility == 'hidden'){layer.style.visibility = 'visible';}"
				+ "else {layer.style.visibility = 'hidden';}" + "}" + "}" + "</script>" + "</header>");
		htmlTable.append("<body onLoad='setInterval(blinkLayer, 1000)'><table border=0 cellpadding=0 cellspacing=0>");
		htmlTable.append("<tr>");
		htmlTable.append("<td>");
		htmlTable.append("<img src='file:///android_asset/maps/blank_map_border.png' />");
		htmlTable.append("</td>");

		for (int j = 0; j < (COUNT_COLUMN + 1); j++) {
			htmlTable.append("<td>" + "</td>");
		}
		htmlTable.append("</tr>");
		for (int i = 0; i < COUNT_ROW; i++) {
			htmlTable.append("<tr>");
			htmlTable.append("<td>" + "</td>");
			for (int j = 0; j < COUNT_COLUMN; j++) {
				htmlTable.append("<td>");
				htmlTable.append("<img src='all_layer");
				htmlTable.append(String.valueOf(i)).append("_");
				htmlTable.append(String.valueOf(j));
				htmlTable.append(".png'>");
				htmlTable.append("</td>");
			}
			htmlTable.append("<td>" + "</td>");
			htmlTable.append("</tr>");
		}
		htmlTable.append("<tr>");
		// The bottom row has COUNT_COLUMN empty cells, then the marker cell, then the border cell,
		// which makes COUNT_COLUMN + 2 cells like the other rows. With 3 columns, that is 3 empty
		// cells, the marker and the border.
		for (int j = 0; j < (COUNT_COLUMN); j++) {
			htmlTable.append("<td>" + "</td>");
		}
		htmlTable.append("<td>");
		// Absolute positioning in pixels places the marker relative to the page. It starts hidden,
		// and the first interval tick shows it.
		htmlTable.append("<img src='file:///android_asset/maps/map_destination_marker.png' " + "id='blink_layer' "
				+ "style='position: absolute; left: " + x + "px; top: " + y + "px; z-index: 2; visibility: hidden;'/>");
		htmlTable.append("</td>");

		htmlTable.append("<td>");
		htmlTable.append("<img src='file:///android_asset/maps/blank_map_border.png' />");
		htmlTable.append("</td>");
		htmlTable.append("</tr>");
		htmlTable.append("</table></body></html>");

		return htmlTable.toString();
	}

}
