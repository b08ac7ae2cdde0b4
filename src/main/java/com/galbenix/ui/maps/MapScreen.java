/*
 * Shows one property's indoor map as a grid of PNG tiles in a WebView, with store search and
 * turn-by-turn route stepping. loadInformation gets the PropertyMap from local storage, or else
 * through the bound delivery service, and completeInterface then picks a level and starts a
 * LoadLevel task. LoadLevel writes the level's layer images into the "Map" directory and composes
 * tiles through BaseImage, optionally drawing a store marker or the route's steps on that level.
 * It then publishes the grid size into COUNT_ROW and COUNT_COLUMN, which createHtml needs before
 * it builds the page. Activity fields such as currentLevel, storeLevel, mapLocationX/Y,
 * drawdirection, listOfsteps and creatorSingleImage are shared by the click handlers, the list
 * adapters and the background tasks.
 */
package com.galbenix.ui.maps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.galbenix.delivery.service.DeliveryWebService;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.PropertyMap;
import com.galbenix.model.ResponseException;
import com.galbenix.model.directory.Directory;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.directory.DirectoryWithOffer;
import com.galbenix.model.dyncontent.DynamicPage;
import com.galbenix.model.maps.Retailer;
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
import java.lang.ref.SoftReference;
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
 * One onClick dispatches every HUD, route and popup button by comparing view ids, so a new button
 * needs both a listener registration in onCreate and a branch there.
 */
public class MapScreen extends DefaultLoadScreen  implements OnClickListener {

//	List of routing steps on the WEB MAP
	private List<Steps> listOfsteps;
	/**
	 * The single view every map page is rendered into; LoadLevel, CreateBlinkLayer and
	 * FlashCurrentStep each replace its WebViewClient and content.
	 */
	private WebView webView;
	/**
	 * Popup listing the levels, refilled by createAmenityButton each time it opens; most click
	 * branches dismiss it before acting.
	 */
	private PopupWindow mapLevelsPopupWindow;
	private TC2Application app;
//	create amenity blink layer
	private CreateBlinkLayer blinkTask;
//	add flash current steps in getting directions
	private FlashCurrentStep flashTask;
//	level of the selected store
	private String storeLevel;
//	task loading a map level
	private LoadLevel loadLevel;
//	level currently visible on the map
	private String currentLevel;
//	if the HUD buttons are shown
	private boolean isVisibleButtons;
	private Class<DynamicPageActivity> mContext;
//	webView client object for BLINK layer
	private WebClientBlinkLayer webClientBlink;
//	dialog shown while a level is loading
	private LevelLoader dialogLevel;
// 	instance of base image to get parameters of map, crop image etc.
	private BaseImage creatorSingleImage;
//	store level position and show blink layer
	private double mapLocationX;
	/**
	 * Together with mapLocationX, -1 means "no store position"; getScrollPosiotion(BaseImage)
	 * resets both to -1 after centring, so a store marker is shown for a single level load.
	 */
	private double mapLocationY;
//	index of the current step in the route
	private int directionCurrentStepInRoute=-1;
//  Indicate the button press forward or backward
	private boolean isBackORForwardButtonPressed=false;

	/**
	 * File URL of the map directory ending in "/", used as the base URL so that relative img
	 * sources such as all_layer0_0.png resolve to files LoadLevel saved.
	 */
	public static String BASE_URL;
	/**
	 * Static flag that the shown code only clears, in LoadLevel's store-marker branch.
	 */
	public static boolean SHOW_DIRECTION_STEPS=false;
	
	/**
	 * Local store that answers directory, retailer, zone, route and step queries, all keyed by
	 * propertyUUID.
	 */
	private GalbenixStorage storage;
	/**
	 * Null until loadInformation succeeds; getMapLayers, createAmenityButton and completeInterface
	 * dereference it.
	 */
	private PropertyMap map;
	private GalbenixClient galbeNixClient;
	/**
	 * Last property uuid read from storage in onCreate; every storage and client call here passes
	 * it.
	 */
	private String propertyUUID;
	/**
	 * The "Map" folder under the app storage directory; layer PNGs are written here and BaseImage
	 * is created on it.
	 */
	private File mainDirectory;
	private GeneralActivity mActivity;
	/**
	 * Non-null after a failed service request; completeInterface then shows an error dialog and
	 * loads no level.
	 */
	private ResponseException ex;

	/**
	 * Enabled by the list tap handlers only once both fromdirectoryItem and todirectoryitem are
	 * set.
	 */
	private Button getDirections_Btn;

	private LinearLayout getdirectionsLayout;
	private EditText searchField;
//	text-view to change focus
	private TextView chnageText;
	/**
	 * Shows the 1-based step position, e.g. "3 of 7".
	 */
	private TextView directionCurrentStepTV;
	private TextView stepDisplayTextTV;
	private TextView fromField;
	private TextView toField;
	/**
	 * Shows either the sectioned _adapter or, while the search field has text, the filterable
	 * adapter.
	 */
	private IndexableListView storesList;
//  list of directory items
	private List<DirectoryWithOffer> resultDirectoryItemList;
	/**
	 * Same list object as resultDirectoryItemList, so sorting it in updateList also reorders
	 * resultDirectoryItemList.
	 */
	private List<DirectoryWithOffer> mStrings;
	/**
	 * Start store of the route, set only by a list tap in "From" mode; its zone id starts the
	 * route lookup in LoadLevel.
	 */
	private DirectoryItem fromdirectoryItem;
	/**
	 * Destination store, set from the launching intent in loadExtra or by a list tap in "To" mode;
	 * its name replaces the placeholder in step texts.
	 */
	private DirectoryItem todirectoryitem;
	
	/**
	 * Flat filterable adapter, rebuilt over the full list before each text change in the search
	 * field.
	 */
	private DirectoryMapAdapter1 adapter;
	/**
	 * Alphabetical adapter with one header per first letter, built by updateList and shown when
	 * the search field is empty.
	 */
	private CustomBaseAdapter _adapter;
	private LinearLayout searchLayout;
	private LinearLayout linearLayoutList;
	private LinearLayout editFieldLayout;
	/**
	 * Section letters appended by updateList; it is appended to again on every rebuild.
	 */
	private ArrayList<String> keys;
	/**
	 * Inflated once in onCreate and reused as the content of the level popup.
	 */
	private View layerLayoutDialog;
	private Button button_layer,directionBackButton;
	private Button directionForwardButton;
	private RelativeLayout topLayout;
	private LinearLayout Linear_LayoutAmenity;
	/**
	 * When true, LoadLevel looks up a route between the from and to stores and draws its steps on
	 * the current level.
	 */
	private boolean drawdirection;
	private boolean isDirectionViewsVisible;
	/**
	 * Becomes true after LoadLevel shows its "No directions found" dialog, so that dialog appears
	 * once per activity instance.
	 */
	private boolean isFirstTime=false;


	/**
	 * Tile grid rows and columns copied from BaseImage after a level loads; createHtml and
	 * createLocationHtml read them, so they must be set before a page is built.
	 */
	public static int COUNT_ROW;
	public static int COUNT_COLUMN;
	/**
	 * Last scroll offsets computed for a marker or step page; LoadLevel sets them to 0 when there
	 * is no marker.
	 */
	public static int SCROLL_X;
	public static int SCROLL_Y;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must run before any findViewById below, or every lookup returns null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_web_map);

		app				= (TC2Application) getApplicationContext();
		
		storage        = TC2Application.getStorage();
		galbeNixClient= app.getClient();
		propertyUUID   = storage.getLastPropertyUuid();
		mActivity      = this;
//		get the instance of web - View
		webView = (WebView) findViewById(R.id.web_content);
//		set map controll and zooming
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		mContext=DynamicPageActivity.class;

//		get the reference of get - directions button

		getDirections_Btn=(Button)findViewById(R.id.begin_direction_btn);
		getDirections_Btn.setOnClickListener(this);
		// Starts disabled; a list tap enables it once both ends of the route are chosen.
		getDirections_Btn.setEnabled(false);
		findViewById(R.id.home_btn)			.setOnClickListener(this);
		findViewById(R.id.getdirection_button).setOnClickListener(this);
		// Hidden here, but completeInterface calls performClick on it to enter directions mode;
		// performClick runs the listener whatever the visibility.
		findViewById(R.id.getdirection_button).setVisibility(View.GONE);
		findViewById(R.id.find_store_button).setOnClickListener(this);
		// Find-store mode is reached through the options menu, which also calls performClick on
		// this hidden button.
		findViewById(R.id.find_store_button).setVisibility(View.GONE);
		findViewById(R.id.button_show_layer_amenities).setOnClickListener(this);
		findViewById(R.id.button_show_layer_elevator).setOnClickListener(this);
		findViewById(R.id.button_show_layer_family).setOnClickListener(this);
		findViewById(R.id.img_back_btn)		.setOnClickListener(this);


		topLayout=(RelativeLayout)findViewById(R.id.toplayout);
		editFieldLayout=(LinearLayout)findViewById(R.id.editFieldLayout);
		storesList			=(IndexableListView)findViewById(R.id.list_retailers);
		// Fast scroll uses the SectionIndexer methods of whichever adapter is set.
		storesList.setFastScrollEnabled(true);
		toField=(TextView)findViewById(R.id.to_textfield);
		fromField=(TextView)findViewById(R.id.from_textfield);
		searchLayout=(LinearLayout)findViewById(R.id.Search_layout);
		searchField=(EditText)findViewById(R.id.searchField);
		getdirectionsLayout=(LinearLayout)findViewById(R.id.GetdirectionsLayout);
		directionCurrentStepTV=(TextView)findViewById(R.id.statusNumbersTv);
		directionBackButton=(Button)findViewById(R.id.directionBack);
		linearLayoutList=(LinearLayout)findViewById(R.id.LinearLayout_List);
		linearLayoutList.setVisibility(View.GONE);
		directionForwardButton=(Button)findViewById(R.id.directionForward);
		stepDisplayTextTV=(TextView)findViewById(R.id.directionText);
		directionForwardButton.setOnClickListener(this);
		directionBackButton.setOnClickListener(this);
		keys=new ArrayList<String>();



		searchField.setCursorVisible(false);
        Linear_LayoutAmenity=(LinearLayout)findViewById(R.id.LinearLayout_Amenity);
        Linear_LayoutAmenity.setVisibility(View.INVISIBLE);


		// for search in All stores from local data base
		searchField.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					// The filter lower-cases both sides, so typing "MA" or "ma" keeps names such
					// as "Cinema" or "Market".
					if (adapter != null)
						adapter.getFilter().filter(s.toString().toLowerCase());
				} else
					storesList.setAdapter(_adapter);
			}

			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				searchField.setCursorVisible(true);
				if(resultDirectoryItemList!=null && !resultDirectoryItemList.isEmpty()){
					// chnageText decides what a tap does: null marks the store on the map; a from
					// or to field is filled instead.
					adapter=new DirectoryMapAdapter1(MapScreen.this,resultDirectoryItemList,chnageText);
					storesList.setAdapter(adapter);
				}
			}
			public void afterTextChanged(Editable s) {
			}
		});


		toField.setCursorVisible(false);
		// Touching either route field makes that field the tap target and opens the store list;
		// returning false leaves normal touch handling to continue.
		toField.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				chnageText=toField;
				linearLayoutList.setVisibility(View.VISIBLE);
				storesList.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.VISIBLE);
			    setDirectoryItemsForCategory("All Stores", toField);
			    return false;
			}
		});
		
		fromField.setCursorVisible(false);
		fromField.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				chnageText=fromField;
				linearLayoutList.setVisibility(View.VISIBLE);
				storesList.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.VISIBLE);

			    setDirectoryItemsForCategory("All Stores", fromField);
			    return false;
			}
		});
		mapLevelsPopupWindow = new PopupWindow(this);

		button_layer=(Button)findViewById(R.id.button_layer);
		button_layer.setOnClickListener(this);
		// Default label before any level is known; loadExtra or a level pick replaces it.
		button_layer.setText("Level " + 1);

		layerLayoutDialog = View.inflate(this, R.layout.map_layer_popup, null);

		// Scale 1 is the smallest initial zoom, so the whole map page fits the view before any
		// route or marker zoom is applied.
		webView.setInitialScale(1);
		webView.setLongClickable(true);

//		create directory where the map images are saved
		mainDirectory = new File(GalbenixStorageImpl.getStorageDirectory(this), "Map");
		// mkdir returns false if the folder already exists, which is ignored; later writes only
		// need it to exist.
		mainDirectory.mkdir();
		// Set before loadExtra and connectService so every later page load can resolve its
		// relative tile names.
		BASE_URL = "file://" + mainDirectory.getAbsolutePath() + "/";

		// Must follow the lookups of toField and button_layer, since loadExtra writes to both.
		loadExtra(getIntent());
		// Starts loading through DefaultLoadScreen; the overrides loadInformation and
		// completeInterface below receive the service binder and finish the UI.
		connectService("Load map");

	}
	
	/**
	 * The first call fetches the items in a background task that ends in updateList; later calls
	 * rebuild the list at once from the cached items.
	 */
	private void setDirectoryItemsForCategory(String categoryName,TextView changeFocusView) {
	    
			if(resultDirectoryItemList==null){
			    ResultDirectoryItemsTask task=new ResultDirectoryItemsTask(this,categoryName,changeFocusView);
				task.execute();
			}
			else{
				updateList(changeFocusView);
			}
		
	}
	
	/**
	 * Sorts the items, groups consecutive ones by first character ignoring case, and adds one
	 * DirectoryAdapter section per group. Example: sorted names "Apple", "avon", "Best" give
	 * section "A" with two rows and section "B" with one. Each name must have at least one
	 * character for substring(0, 1).
	 */
	private void updateList(TextView changeFocusEditext) {
		if(resultDirectoryItemList!=null && !resultDirectoryItemList.isEmpty()){
		_adapter = new CustomBaseAdapter(this, resultDirectoryItemList);

			ArrayList<DirectoryWithOffer> sectionProgramsList = new ArrayList<DirectoryWithOffer>();

			String keyText = "";
			mStrings = resultDirectoryItemList;
			// Collections.sort needs DirectoryWithOffer to be Comparable; grouping by first letter
			// only works if equal letters end up next to each other.
			Collections.sort(mStrings);
			for (int i = 0; i < mStrings.size(); i++) {
				// The first item seeds the current key, so the comparison below starts by matching
				// it.
				if (i == 0) {
					keyText = mStrings.get(i).getDirectoryItem().getName()
							.substring(0, 1);
					Log.d("DirectoryScreenActivity", "***" + keyText);

				}
				// On a letter change the finished group is flushed as a section, and the current
				// item starts the next group.
				if (!keyText.equalsIgnoreCase(mStrings.get(i).getDirectoryItem().getName()
						.substring(0, 1))) {
					DirectoryAdapter dbadapter = new DirectoryAdapter(this,
							sectionProgramsList,changeFocusEditext);

					_adapter.addSection(keyText.toUpperCase(), dbadapter);
					keys.add(keyText.toUpperCase());

					sectionProgramsList = new ArrayList<DirectoryWithOffer>();
					sectionProgramsList.add(mStrings.get(i));

					keyText = mStrings.get(i).getDirectoryItem().getName()
							.substring(0, 1);
				} else {
					sectionProgramsList.add(mStrings.get(i));
				}

			}
			// The last group is never flushed inside the loop, so it is added here.
			DirectoryAdapter dbadapter = new DirectoryAdapter(this,
					sectionProgramsList,changeFocusEditext);

			_adapter.addSection(keyText.toUpperCase(), dbadapter);
			keys.add(keyText);
			storesList.setAdapter(_adapter);
		}
		
	}
	/**
	 * Reads the map from local storage first; only when it is absent does it ask the client and
	 * the bound service, keeping any ResponseException in ex for completeInterface.
	 */
	@Override
	public void loadInformation(IBinder service) {
//		try to get map from storage
		map = GalbenixStorageImpl.getPropertyMap(this, propertyUUID);
		// Preloading the items here means a later field touch finds a non-null list and skips the
		// background fetch.
		resultDirectoryItemList=storage.getDirectoryItemsForCategory(propertyUUID, "All Stores");
		if(map == null){
//			create request to load map
			try {
				galbeNixClient.loadPropertyTurnByTurnMap(propertyUUID);
				PropertyMapHttpPost propertyMapHttpPost = new PropertyMapHttpPost(propertyUUID);
				// The binder must be DeliveryWebService.LocalBinder, or this cast throws
				// ClassCastException.
				map = ((DeliveryWebService.LocalBinder)service).getService().get(propertyMapHttpPost);
				Log.d("TEST_WEB_MAP", "Get property map from service "+map.getLevels());
				// Cleared on success so that an earlier failure does not block the interface.
				ex = null;
			} catch (ResponseException e) {
				ex = e;
			}
		}else{
			Log.d("TEST_WEB_MAP", "Get property map from storage "+map.getLevels());
			ex = null;
		}
	}
	
	/**
	 * Applies the returned store's position and level, then reloads a level. Because loadExtra
	 * copies storeLevel into currentLevel, the check below always finds them equal when storeLevel
	 * is set, and the else-if branch reloads currentLevel.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			Log.d("TEST_WEB_MAP", "Result store");
			// A result with no "level" extra leaves storeLevel as it was before this call, since
			// loadExtra assigns getStringExtra's null.
			loadExtra(data);
			if(storeLevel != null){
				button_layer.setText("Level "+storeLevel);
			}else{
				loadLevel = new LoadLevel(currentLevel);
				loadLevel.execute();
			}
			if(storeLevel != null && !storeLevel.equals(currentLevel)){
				Log.d("TEST_WEB_MAP", "Load new level for store");
				currentLevel = storeLevel;
				loadLevel = new LoadLevel(storeLevel);
				loadLevel.execute();
			}else if(storeLevel != null){
				Log.d("TEST_WEB_MAP", "Show store on exist level");
				loadLevel = new LoadLevel(currentLevel);
				loadLevel.execute();
			}
		}else{
			// Any other result code just reloads the current level, redrawing the map on return.
			loadLevel = new LoadLevel(currentLevel);
			loadLevel.execute();
		}
	}
	
	/**
	 * Runs after loadInformation and either reports its error or enters directions mode and starts
	 * loading a level.
	 */
	@Override
	public void completeInterface() {
		if(ex != null){
			Log.d("TEST_WEB_MAP", ex.toString());
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Error "+ex.getSmpkStatusCode());
			builder.setMessage(ex.getSmpkStatusMessage());
			builder.create().show();
		}else{

			if(map!=null){
				final String[] levels = map.getLevels();
				// Enters directions mode first, so the from/to fields are visible whenever the map
				// opens.
				findViewById(R.id.getdirection_button).performClick();
				// With several levels it shows the store's level if one was passed in, otherwise
				// the first level.
				if(levels.length >1){
					if(storeLevel == null){
						Log.d("TEST_WEB_MAP", "Show default first level");
						currentLevel = levels[0];
						loadLevel = new LoadLevel(levels[0]);
						loadLevel.execute();
					}else{
						Log.d("TEST_WEB_MAP", "Show level - "+storeLevel);
						loadLevel =new LoadLevel(storeLevel);
						loadLevel.execute();
					}
				}else{
					// With a single level, levels[0] is loaded whatever storeLevel holds, and
					// currentLevel takes storeLevel when it is set.
					currentLevel = storeLevel != null ? storeLevel : levels[0];
					loadLevel = new LoadLevel(levels[0]);
					Log.d("TEST_WEB_MAP", "Show single level "+levels[0]);
					loadLevel.execute();
				}
			}
		}
	}
	
	/**
	 * Shows or hides all HUD buttons together, including the level button.
	 */
	private void setAmenityLayerVisibility(int isvisible){
		findViewById(R.id.home_btn).setVisibility(isvisible);
		findViewById(R.id.getdirection_button).setVisibility(isvisible);
		findViewById(R.id.find_store_button).setVisibility(isvisible);
		findViewById(R.id.button_show_layer_amenities).setVisibility(isvisible);
		findViewById(R.id.button_show_layer_elevator).setVisibility(isvisible);
		findViewById(R.id.button_show_layer_family).setVisibility(isvisible);
	
		button_layer=(Button)findViewById(R.id.button_layer);
		button_layer.setVisibility(isvisible);
	}
	
	@Override
	public void onClick(View v) {
		// Finishes this screen, clears the stored result pages and frame history, then brings the
		// lobby forward; REORDER_TO_FRONT reuses a running lobby instance instead of stacking a
		// new one.
		if (v.getId() == R.id.home_btn) {
			finish();
				if (mapLevelsPopupWindow.isShowing()) {
					mapLevelsPopupWindow.dismiss();
				}
				List<DynamicPage> resultPage = getTC2Application().getAllResultPages();
				if (resultPage != null)
					resultPage.clear();
				HistoryFramePage.getInstance().clear();
				Intent intent = new Intent(this, LobbyPageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);

		} else if (v.getId() == R.id.getdirection_button) {
			
			// Directions mode: the list and HUD are hidden, the from/to fields and the begin
			// button are shown, and the step controls stay hidden until a route starts.
			linearLayoutList.setVisibility(View.GONE);
			setAmenityLayerVisibility(View.INVISIBLE);
			if (mapLevelsPopupWindow.isShowing()) {
				mapLevelsPopupWindow.dismiss();
			}		
			drawdirection = true;
			getdirectionsLayout.setVisibility(View.VISIBLE);
			setRouteVisibility(View.GONE);
			findViewById(R.id.begin_direction_btn).setVisibility(View.VISIBLE);
			// Only the text is cleared; fromdirectoryItem keeps the last chosen store.
			fromField.setText(null);
			topLayout.setVisibility(View.VISIBLE);
			editFieldLayout.setVisibility(View.VISIBLE);
			
		} else if (v.getId() == R.id.find_store_button) {
			// A level still loading is cancelled so it does not replace the page while the store
			// list is open.
			if(loadLevel != null){
				boolean value = loadLevel.cancel(true);
				Log.d("TEST_WEB_MAP", "Stop thread loading level because show Find Store. Result "+value);
			}
			if (mapLevelsPopupWindow.isShowing()) {
				mapLevelsPopupWindow.dismiss();
			}
			drawdirection = false;
			// A null tap target puts the list in find-store mode, where a tap marks the store on
			// the map.
			chnageText = null;
			linearLayoutList.setVisibility(View.VISIBLE);
			storesList.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.VISIBLE);
			getdirectionsLayout.setVisibility(View.VISIBLE);
		
			setDirectoryItemsForCategory("All Stores",null);
//			Show Find Store
		} else if (v.getId() == R.id.button_show_layer_amenities) {
			if (mapLevelsPopupWindow.isShowing()) {
				mapLevelsPopupWindow.dismiss();
			}
//			start task blinking the selected layer
			blinkTask = new CreateBlinkLayer("amenities_icons", "Bathrooms & Amenities");
			blinkTask.execute();

		} else if (v.getId() == R.id.button_show_layer_elevator) {
			if (mapLevelsPopupWindow.isShowing()) {
				mapLevelsPopupWindow.dismiss();
			}
			blinkTask = new CreateBlinkLayer("elev_escalator_icons", "Elevators and Escalators");
			blinkTask.execute();

		} else if (v.getId() == R.id.button_show_layer_family) {
			if (mapLevelsPopupWindow.isShowing()) {
				mapLevelsPopupWindow.dismiss();
			}
			blinkTask = new CreateBlinkLayer("familyamenities_icons", "Family Amenities");
			blinkTask.execute();

		} else if (v.getId() == R.id.button_layer) {
           // A second tap on the level button closes the popup instead of rebuilding it.
           if (mapLevelsPopupWindow.isShowing()) {
				mapLevelsPopupWindow.dismiss();
			} else {

				int heightPx  = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 15, mActivity
								.getResources().getDisplayMetrics());
				// The popup is refilled, then measured with no constraints to get its natural
				// height; 10 px is added to that height.
				int itemCount = createAmenityButton(layerLayoutDialog);
				layerLayoutDialog.measure(View.MeasureSpec.UNSPECIFIED,
						View.MeasureSpec.UNSPECIFIED);
				mapLevelsPopupWindow.setContentView(layerLayoutDialog);
				mapLevelsPopupWindow.setWidth(findViewById(R.id.button_layer).getWidth());
				mapLevelsPopupWindow.setHeight(layerLayoutDialog
						.getMeasuredHeight() + 10);
				mapLevelsPopupWindow.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.dark_gray_button_small));

				// locateView gives screen coordinates, so the popup's top-left corner sits on the
				// level button's top-left corner.
				Rect rect = locateView(findViewById(R.id.button_layer));
				mapLevelsPopupWindow.showAtLocation(findViewById(R.id.button_layer),
						Gravity.TOP | Gravity.LEFT, rect.left, rect.top);
			}
			
		} else if (v.getId() == R.id.img_back_btn) {
			
			finish();
		} else if(v.getId()==R.id.begin_direction_btn){
			setAmenityLayerVisibility(View.INVISIBLE);
			if(fromField.getText()!=null && !fromField.getText().toString().equalsIgnoreCase("") && toField.getText()!=null && !toField.getText().toString().equalsIgnoreCase("")){
				// fromField gets text only in the same tap that sets fromdirectoryItem, so
				// non-empty text means the item is set.
				if(fromdirectoryItem.getLevel()!=null && !fromdirectoryItem.getLevel().equalsIgnoreCase("")){
					 currentLevel=fromdirectoryItem.getLevel();
				}
				else{
					Retailer retailer = storage.getRetailerByretailerID(propertyUUID, fromdirectoryItem.getId());
					if(retailer!=null){
					String zoneID = retailer.getZoneID();
                    if(zoneID!=null)
                     currentLevel=""+zoneID.charAt(1);
					}else if(todirectoryitem.getLevel()!=null && !todirectoryitem.getLevel().equalsIgnoreCase("")){
						currentLevel=todirectoryitem.getLevel();
					}
				}
				// A resolved level starts the route: the step index goes back to -1, so
				// LoadLevel's post-execute moves it to step 0 and shows that step.
				if(currentLevel!=null && !currentLevel.equalsIgnoreCase("")){
					isDirectionViewsVisible=true;	
					drawdirection = true;
					stepDisplayTextTV.setText("");
					directionCurrentStepTV.setText("");
					directionCurrentStepInRoute=-1;
					isBackORForwardButtonPressed=false;
					directionForwardButton.setBackgroundResource(R.drawable.tbt_next_button);
					LoadLevel level = new LoadLevel(currentLevel);
					level.execute();
					// The from/to inputs give way to the step controls, with forward enabled and
					// back disabled at the route's start.
					setGetDirectionVisibility(View.GONE);
					setRouteVisibility(View.VISIBLE);
					if(!directionForwardButton.isEnabled()){
						directionForwardButton.setEnabled(true);
					}
					if(directionBackButton.isEnabled()){
						directionBackButton.setEnabled(false);
					}
				}else{	
					drawdirection = false;
					isDirectionViewsVisible=false;
					// Without a level, a dialog is shown whose Close button clicks back, finishing
					// the screen, and reloads currentLevel.
					mActivity.showMessageDialog("", "No directions found");
					mActivity.getMessageDialog().setButton1("Close", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							findViewById(R.id.img_back_btn).performClick();
							LoadLevel level = new LoadLevel(currentLevel);
							level.execute();
						}
					});
				}
			}
			
		}else if(v.getId()==R.id.directionBack){
			directionForwardButton.setBackgroundResource(R.drawable.tbt_next_button);
			if(listOfsteps!=null && !listOfsteps.isEmpty()){
    			directionCurrentStepInRoute--;
    			if(!directionForwardButton.isEnabled()){
    				directionForwardButton.setEnabled(true);
    			}
    			if(directionCurrentStepInRoute>-1){
    				
    			
    			// getZone() must be non-null for every step reached here.
    			String zoneLevel=listOfsteps.get(directionCurrentStepInRoute).getZone().getZoneLevel();
    			if(zoneLevel!=null && !zoneLevel.equalsIgnoreCase(currentLevel)){
    				isBackORForwardButtonPressed=true;
    				currentLevel=zoneLevel;	
    				drawdirection=true;
    				loadLevel=new LoadLevel(zoneLevel);
    				loadLevel.execute();
    			}else{
    				if(creatorSingleImage != null){
    				int width = creatorSingleImage.getWidth();
    				int height = creatorSingleImage.getHeight();
    				// Step positions are percentages of the composed image size. Example: width
    				// 2000 and X 25.0 give x = 500.
    				double POSITION_X=listOfsteps.get(directionCurrentStepInRoute).getZone().getXposition();
    				double POSITION_Y=listOfsteps.get(directionCurrentStepInRoute).getZone().getYposition();
    				// The step's zoom is stored as text and must parse as an integer, or
    				// NumberFormatException is thrown.
    				int zoom=Integer.parseInt(listOfsteps.get(directionCurrentStepInRoute).getZoom());
    				
    				int x = (int) (width * POSITION_X / 100);
    				int y = (int) (height * POSITION_Y / 100);
    				
    				flashTask = new FlashCurrentStep(x,y,zoom);
    				flashTask.execute();
    				
    				}
    			}
    				String displayText = listOfsteps.get(directionCurrentStepInRoute).getDisplayText();
    			  
    				// The regex matches "[TO", any single character, then "RETAILER]", so "[TO
    				// RETAILER]" and "[TO_RETAILER]" are both replaced; quoteReplacement keeps any
    				// "$" or "\" in the store name literal.
    				displayText= displayText.replaceFirst("\\[TO.RETAILER\\]", java.util.regex.Matcher.quoteReplacement(todirectoryitem.getName()));
    				stepDisplayTextTV.setText(displayText);
  			
    			
    				directionCurrentStepTV.setText((directionCurrentStepInRoute+1)+" of "+listOfsteps.size());
    			
				// On the first step there is nothing earlier to go to, so back is disabled.
				if(directionCurrentStepInRoute==0){
					directionBackButton.setEnabled(false);
					
				}
    				
    			}else{
    				// Reached only if the index drops below 0; back is disabled and the index
    				// stays at -1.
    				directionBackButton.setEnabled(false);
    			}
			}
		}else if(v.getId()==R.id.directionForward){
			
			// Moves one step forward with the same level-switch or flash logic as back; pressing
			// forward on the last step finishes the screen. Example: with 5 steps, index 4 shows
			// "5 of 5" and the close icon, and the next press makes the index 5 and finishes.
			if(listOfsteps!=null && !listOfsteps.isEmpty()){
				directionCurrentStepInRoute++;
				if(directionCurrentStepInRoute<listOfsteps.size()){
				
								String zoneLevel=listOfsteps.get(directionCurrentStepInRoute).getZone().getZoneLevel();
								if(zoneLevel!=null && !zoneLevel.equalsIgnoreCase(currentLevel)){
									isBackORForwardButtonPressed=true;
									currentLevel=zoneLevel;	
									drawdirection=true;
									loadLevel=new LoadLevel(zoneLevel);
									loadLevel.execute();
								}else{
									if(creatorSingleImage != null){

										int width = creatorSingleImage.getWidth();
										int height = creatorSingleImage.getHeight();
										double POSITION_X=listOfsteps.get(directionCurrentStepInRoute).getZone().getXposition();
										double POSITION_Y=listOfsteps.get(directionCurrentStepInRoute).getZone().getYposition();
										int zoom=Integer.parseInt(listOfsteps.get(directionCurrentStepInRoute).getZoom());
										int x = (int) (width * POSITION_X / 100);
										int y = (int) (height * POSITION_Y / 100);

										flashTask = new FlashCurrentStep(x,y,zoom);
										flashTask.execute();

									}
								}
if(!directionBackButton.isEnabled()){
    				directionBackButton.setEnabled(true);
    			}
					
							String displayText = listOfsteps.get(directionCurrentStepInRoute).getDisplayText();


									displayText=displayText.replaceFirst("\\[TO.RETAILER\\]", java.util.regex.Matcher.quoteReplacement(todirectoryitem.getName()));
									stepDisplayTextTV.setText(displayText);


								directionCurrentStepTV.setText((directionCurrentStepInRoute+1)+" of "+listOfsteps.size());
								// The last step swaps the forward icon for a close icon, telling
								// the user the next press ends the route.
								if(directionCurrentStepInRoute==listOfsteps.size()-1){
									directionForwardButton.setBackgroundResource(R.drawable.tbt_close_button);
								}
								else{
									directionForwardButton.setBackgroundResource(R.drawable.tbt_next_button);
								}
					
				
				
				}else{
					finish();
				}
			}

		}
	}
	
	/**
	 * Shows or hides the from/to input row and the begin button together.
	 */
	private void setGetDirectionVisibility(int visible){
		findViewById(R.id.editFieldLayout).setVisibility(visible);
		findViewById(R.id.begin_direction_btn).setVisibility(visible);
	}
	
	/**
	 * Shows or hides all four step-navigation views together.
	 */
	private void setRouteVisibility(int visible){
		directionBackButton.setVisibility(visible);
		directionForwardButton.setVisibility(visible);
		stepDisplayTextTV.setVisibility(visible);
		directionCurrentStepTV.setVisibility(visible);
	}
	
	/**
	 * @param v view to locate
	 * @return Rect contain locate sides of view
	 */
	public static Rect locateView(View v) {
		// Returns null when the view is null or getLocationOnScreen throws; right and bottom are
		// left/top plus the view's current size.
		int[] loc_int = new int[2];
		if (v == null)
			return null;
		try {
			v.getLocationOnScreen(loc_int);
		} catch (NullPointerException npe) {
			// Happens when the view doesn't exist on screen anymore.
			return null;
		}
		Rect location = new Rect();
		location.left = loc_int[0];
		location.top = loc_int[1];
		location.right = location.left + v.getWidth();
		location.bottom = location.top + v.getHeight();
		return location;
	}

	/**
	 * Fill the popup window with one entry per map level.
	 */

	private int createAmenityButton(View layerLayoutDialog) {

		ViewGroup tableLayout = (ViewGroup) layerLayoutDialog.findViewById(R.id.layout_table);
		tableLayout.removeAllViews();
		int padding = getResources().getDimensionPixelOffset(R.dimen.map_amenity_icon_padding);
		final String[] levels = map.getLevels();

		int padding5dp = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, mActivity.getResources()
						.getDisplayMetrics());
		int padding14dp = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 14, mActivity.getResources()
						.getDisplayMetrics());
		int lineSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				1, mActivity.getResources().getDisplayMetrics());

		for (int i = 0; i < levels.length; i++) {

			final TextView tv = new TextView(this);
			tv.setText("Level "+levels[i]);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(padding5dp, padding5dp, padding5dp, padding5dp);
			tv.setId(i);
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mapLevelsPopupWindow.isShowing()) {
						mapLevelsPopupWindow.dismiss();
					}

					// The clicked level becomes current, the button label follows it, and the
					// level is reloaded.
					currentLevel = levels[v.getId()];
					button_layer.setText("Level "+currentLevel);
					loadLevel = new LoadLevel(currentLevel);
					Log.d("TEST_WEB_MAP", "Checked radio button "+currentLevel);
					loadLevel.execute();
				}
			});

			LinearLayout view = new LinearLayout(this);
			view.setBackgroundColor(Color.BLACK);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					lineSize));
			tableLayout.addView(tv);
			tableLayout.addView(view);
		}
		int heightFactor = 0;
		heightFactor = levels.length;

		// The selector drawable is decoded only to read its height and then recycled at once.
		Bitmap bitmapIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.map_level_selector);
		int iconSize = bitmapIcon.getHeight();
		bitmapIcon.recycle();

			ViewGroup.LayoutParams lp = tableLayout.getLayoutParams();
			lp.height = iconSize * heightFactor;
			Log.d("heightFactor", heightFactor +"   "+ lp.height+"  "+ iconSize);

		return levels.length;

	}
	
	/**
	 * Prepare additional params for create web page
	 * @param intent current Intent
	 */
	private void loadExtra(Intent intent){
		mapLocationX = intent.getDoubleExtra("locationX", -1);
		mapLocationY = intent.getDoubleExtra("locationY", -1);
		storeLevel = intent.getStringExtra("level");
		todirectoryitem=(DirectoryItem)intent.getSerializableExtra("DirectoryItem");
		if(todirectoryitem!=null)
	    toField.setText("To: "+todirectoryitem.getName());
		if(storeLevel != null){
			currentLevel = storeLevel;
			button_layer.setText("Level "+storeLevel);
		}
	}

	/**
	 * Get array of all layer images on Level
	 * @param levelID level name
	 * @return array of layers images
	 */
	private Map<String, com.galbenix.model.PropertyMap.MapLayer> getMapLayers(String levelID){
		Map<String, com.galbenix.model.PropertyMap.MapLayer> layers = new HashMap<String, com.galbenix.model.PropertyMap.MapLayer>();
		for(com.galbenix.model.PropertyMap.MapLayer layer : map.getMapLayers()){
			if(layer.getLevelID().equals(levelID))
				layers.put(layer.getName(), layer);
		}
		return layers;
	}

	/**
	 * Get Coordinates of top-left corner of visible rectangle on WebView<br>
	 * Will use when need to show store on Map or position of Current Routing step
	 * @param baseImage instance BaseImage use for WebView
	 * @return Corner X and Y coordinates
	 */
	private Point getScrollPosiotion(BaseImage baseImage){
		Log.d("SCROLL", "Store position x: "+mapLocationX+", y: "+mapLocationY);
		mapLocationX = -1;
		mapLocationY = -1;
		Point centerDisplay = baseImage.getCenter();
		Log.d("SCROLL", "Center point on WebView x: "+centerDisplay.x+", y: "+centerDisplay.y);

		// Uses the full display size, not the WebView's own size.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int widthScreen = display.getWidth();
		int heightScreen = display.getHeight();

		Log.d("SCROLL", "Width screen: "+widthScreen);
		Log.d("SCROLL", "Height screen: "+heightScreen);


		Point scrollPosition =  new Point();
		scrollPosition.x = centerDisplay.x - (widthScreen/2);
		scrollPosition.y = centerDisplay.y - (heightScreen/2 );

		scrollPosition.x = scrollPosition.x < 0 ? 0 : scrollPosition.x;
		scrollPosition.y = scrollPosition.y < 0 ? 0 : scrollPosition.y;
		Log.d("SCROLL", "Top-left corner visible rectanle on WebView x: "+scrollPosition.x+", y: "+scrollPosition.y);
		return scrollPosition;
	}


	/**
	 * Get Coordinates of top-left corner of visible rectangle on WebView<br>
	 * centered on the given point
	 * @param x point X coordinate
	 * @param y point Y coordinate
	 * @return Corner X and Y coordinates
	 */
	private Point getScrollPosiotion(int x, int y){
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int widthScreen = display.getWidth();
		int heightScreen = display.getHeight();
		Point scrollPosition =  new Point();
		scrollPosition.x = x - (widthScreen/2);
		scrollPosition.y = y - (heightScreen/2 );
		scrollPosition.x = scrollPosition.x < 0 ? 0 : scrollPosition.x;
		scrollPosition.y = scrollPosition.y < 0 ? 0 : scrollPosition.y;
		return scrollPosition;
	}
	/**
	 * Save layer image in the map directory
	 * @param layer Byte array compress with PNG algorithm
	 * @param filename name of layer
	 */
	private void saveLayerImageInFile(byte[] layer, String filename){
		File file = new File(mainDirectory, filename);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(layer);
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Return need load marker on selected map or not.
	 * @return true - need to load marker, false - otherwise
	 */
	private boolean isShowingMarkerStore(){
		// A marker is drawn only when a store level is set, it equals the level being shown, and
		// both coordinates differ from -1.
		return storeLevel != null 
				&& storeLevel.equals(currentLevel)
				&& mapLocationX != -1 
				&& mapLocationY != -1;
	}

	/**
	 * Generate WebPage display on WebView control<br>
	 * The map tiles saved in the map directory are laid out in a table of
	 * COUNT_ROW x COUNT_COLUMN cells, framed by blank border images.
	 * @return html text contain all images for WebView control
	 */
	public static String createHtml() {
		final StringBuilder htmlTable = new StringBuilder();
		htmlTable.append("<html><header>")
		.append("<script type='text/javascript'>")
		.append("function scrollToPoint(x, y){")
		.append("window.scrollTo(x, y);")
		.append("}</script>")
		.append("</header><body>")
		.append("<table border=0 cellpadding=0 cellspacing=0>");

		htmlTable.append("<tr>");
		htmlTable.append("<td>");
		htmlTable.append("<img src='file:///android_asset/maps/blank_map_border.png' />");
		htmlTable.append("</td>");
		int j;
		// The top row holds the corner image plus COUNT_COLUMN+1 empty cells, matching the width
		// of the tile rows, which have an empty cell on each side.
		for (j = 0; j < COUNT_COLUMN + 1; j++) {
			htmlTable.append("<td>").append("</td>");
		}
		htmlTable.append("</tr>");

		for (int i = 0; i < COUNT_ROW; i++) {
			htmlTable.append("<tr>");
			htmlTable.append("<td>").append("</td>");
			for (j = 0; j < COUNT_COLUMN; j++) {
				htmlTable.append("<td>");

				// Tile names are "all_layer" followed by the row, "_" and then the column, so row 3,
				// column 4 gives all_layer3_4.png. The relative src resolves against BASE_URL, the
				// map directory.
				htmlTable.append("<img src='all_layer");
				htmlTable.append(String.valueOf(i)).append("_");
				htmlTable.append(String.valueOf(j));
				htmlTable.append(".png'>");

				htmlTable.append("</td>");
			}
			htmlTable.append("<td>").append("</td>");
			htmlTable.append("</tr>");
		}
		htmlTable.append("<tr>");
		for (j = 0; j < COUNT_COLUMN + 1; j++) {
			htmlTable.append("<td>").append("</td>");
		}

		htmlTable.append("<td>");
		htmlTable.append("<img src='file:///android_asset/maps/blank_map_border.png' />");
		htmlTable.append("</td>");

		htmlTable.append("</tr>");
		htmlTable.append("</table></body></html>");
		return htmlTable.toString();
	}

	/**
	 * Same tile table as createHtml, plus a route marker image placed absolutely at (x, y) px. Its
	 * visibility starts hidden and setInterval toggles it every 1000 ms, so it blinks for as long
	 * as the page is shown.
	 */
	public static String createLocationHtml(int x, int y) {
		final StringBuilder htmlTable = new StringBuilder();

		htmlTable.append("<html>")
		.append("<header>")
		.append("<script type='text/javascript'>")
		.append("function scrollToPoint(x, y){")
		.append("window.scrollTo(x, y);")
		.append("}")

		.append("function blinkLayer(){")
		.append("var layer = document.getElementById('blink_layer');")
		.append("if(layer != null){")
		.append("if(layer.style.visibility == 'hidden'){")
		.append("layer.style.visibility = 'visible';")
		.append("}else {")
		.append("layer.style.visibility = 'hidden';")
		.append("}}}")
		.append("</script></header><body onLoad='setInterval(blinkLayer, 1000)'>")
		.append("<table border=0 cellpadding=0 cellspacing=0>");

		htmlTable.append("<tr>");
		htmlTable.append("<td>");
		htmlTable.append("<img src='file:///android_asset/maps/blank_map_border.png' />");
		htmlTable.append("</td>");
		int j;
		for (j = 0; j < COUNT_COLUMN + 1; j++) {
			htmlTable.append("<td>").append("</td>");
		}
		htmlTable.append("</tr>");

		for (int i = 0; i < COUNT_ROW; i++) {
			htmlTable.append("<tr>");
			htmlTable.append("<td>").append("</td>");
			for (j = 0; j < COUNT_COLUMN; j++) {
				htmlTable.append("<td>");
				/**
				 * All image has pattern name all_layerX_Y.PNG.<br>
				 * X - row from 0 to COUNT_ROW<br>
				 * Y - column from 0 to COUNT_COLUMN<br>
				 * Example, image name all_layer3_4.png at row 3 and column 4
				 */
				htmlTable.append("<img src='all_layer");
				htmlTable.append(String.valueOf(i)).append("_");
				htmlTable.append(String.valueOf(j));
				htmlTable.append(".png'>");

				htmlTable.append("</td>");
			}
			htmlTable.append("<td>").append("</td>");
			htmlTable.append("</tr>");
		}
		htmlTable.append("<tr>");
		// This last row has COUNT_COLUMN empty cells, then the marker cell and the border cell, so
		// it is as wide as the other rows.
		for (j = 0; j < COUNT_COLUMN; j++) {
			htmlTable.append("<td>").append("</td>");
		}

		htmlTable.append("<td>");
		// No ancestor element is positioned, so left and top are measured from the page's own
		// origin.
		htmlTable.append("<img src='file:///android_asset/maps/map_route_marker.png' id='blink_layer' style='position: absolute; left: ")
		.append(x)
		.append("px; top: ")
		.append(y)
		.append("px; z-index: 2; visibility: hidden;'/>");
		htmlTable.append("</td>");

		htmlTable.append("<td>");
		htmlTable.append("<img src='file:///android_asset/maps/blank_map_border.png' />");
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
		// The menu title follows isVisibleButtons, which LoadLevel sets to true after each level
		// loads.
		if(isVisibleButtons){
			menu.findItem(R.id.menu_item_hide).setTitle("Hide HUD");
		}else{
			menu.findItem(R.id.menu_item_hide).setTitle("Show HUD");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_item_help){
		   Log.d("TEST_WEB_MAP", "Click menu help");
		   findViewById(R.id.getdirection_button).performClick();
		}else if(item.getItemId() == R.id.menu_item_find){
			Log.d("TEST_WEB_MAP", "Click menu find store.");
			findViewById(R.id.find_store_button).performClick();
		}else if(item.getItemId() == R.id.menu_item_hide){
			// Hiding the HUD is routed through the WebView's long-click handling.
			webView.performLongClick();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed while webClientBlink reports a running blink; otherwise the key goes to
		// default handling.
		return (webClientBlink != null && webClientBlink.isBlinkRunning() && keyCode == KeyEvent.KEYCODE_BACK) ? true : super.onKeyDown(keyCode, event);
	}
	/**
	 * Show the level loading dialog on Activity
	 */
	public void showDialogLevelLoader(CharSequence level){
		dialogLevel = new LevelLoader(MapScreen.this);
		if(!isFinishing()){
			dialogLevel.setLevel(level);
			dialogLevel.show();
		}
	}

	public void dismissDialogLevelLoader(){
		Log.d("IMAGE_LOADER", "close image loader");
		// Only the most recently created loader dialog can be dismissed, since
		// showDialogLevelLoader replaces the reference.
		if(dialogLevel != null && !isFinishing()){
			dialogLevel.dismiss();
			Log.d("IMAGE_LOADER", "closed image loader");
		}
	}
	/**
	 * Method for enable/disable switch buttons<br>
	 * Add need when show transparent layer on WebView control
	 * @param value true - enable/active switch button, false otherwise
	 */
	private void setEnableAllSwitches(boolean value){
		findViewById(R.id.button_show_layer_amenities).setEnabled(value);
		findViewById(R.id.button_show_layer_elevator).setEnabled(value);
		findViewById(R.id.button_show_layer_family).setEnabled(value);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Running load and blink tasks are cancelled before the WebView is destroyed; LoadLevel's
		// onCancelled then interrupts BaseImage work.
		if(loadLevel != null){
			Log.d("TEST_WEB_MAP", "Stop thread loading level because page close");
			loadLevel.cancel(true);
		}
		if(blinkTask != null){
			blinkTask.cancel(true);
		}
		webView.destroy();
	}

	/**
	 * Show the selected layer blinking over the base map,<br>
	 * then reload the static map
	 */
	class CreateBlinkLayer extends AsyncTask<Void, Void, Void>{

		private String blinkLayer;
		private View messageView;
		private String message;
		private String html;

		private CreateBlinkLayer(String layer, String message){
			blinkLayer = layer;
			messageView = findViewById(R.id.dialog_map_level);
			this.message = message;
		}

		@Override
		protected void onPreExecute() {
			TextView text = (TextView)messageView.findViewById(R.id.text_dialog_map_level);
			text.setText(message);
			setEnableAllSwitches(false);
			messageView.setVisibility(View.VISIBLE);

		}
		@Override
		protected Void doInBackground(Void... nulls) {
			// controlLoop schedules blinkLayer at 0, 500, ... 4500 ms. Ten toggles from hidden end
			// hidden, which spans about the 5 seconds before the page is replaced.
			html = String.format(
					"<html><header>"
							+"<script type='text/javascript'>"
							+"function controlLoop(){"
							+"for (var i=0;i<10;i++){"
							+"setTimeout(blinkLayer, 500*i);}"
							+"}"
							+"function blinkLayer(){"
							+"var layer = document.getElementById('blink_layer');"
							+"if(layer.style.visibility == 'hidden'){"
							+"layer.style.visibility = 'visible';"
							+"}else {"
							+"layer.style.visibility = 'hidden';"
							+"}}</script>"
							+"</header><body onLoad='controlLoop()'>"
							+"<table border=0 cellpadding=0 cellspacing=0>"
							+"<tr>"
							+" <td><img src='file:///android_asset/maps/blank_map_border.png' /></td>"
							+" <td></td> <td></td></tr>"
							+"<tr>"
							+" <td></td>"
							+" <td><div  style='position:relative;'>"
							+" <img src='%s' id='base_layer'/><img src='%s' id='blink_layer' style='position: absolute; left: 0px; top: 0px; z-index: 2; visibility: hidden;'/>"
							+" </div></td>"
							+" <td></td> </tr>"
							+"<tr>"
							+" <td></td>"
							+" <td></td><td><img src='file:///android_asset/maps/blank_map_border.png' /></td>"
							+" </tr>"
							+"</table></body></html>",
							"basemap.png", blinkLayer +".png");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			webView.setInitialScale(1);
			// A plain WebViewClient replaces any scroll-positioning client left by a marker or
			// step page.
			webView.setWebViewClient(new WebViewClient());
			webView.loadDataWithBaseURL(BASE_URL, html, "text/html", "UTF-8", null);
			setEnableAllSwitches(true);
			messageView.setVisibility(View.GONE);

			// switch back from the blinking page to the static map
			final Runnable Timer_Tick = new Runnable() {
				public void run() {
					String html = MapScreen.createHtml();
					webView.loadDataWithBaseURL(BASE_URL, html, "text/html", "UTF-8", null);
				}
			};
			// reload the static map once after 5 seconds
			Timer reloadTimer = new Timer();
			TimerTask reloadTask = new TimerTask(){
				public void run(){
					mActivity.runOnUiThread(Timer_Tick);
					reloadTimer.cancel();
				}
			};
			// The task cancels its own timer on its first run, so despite the 5 s period the tile
			// page is reloaded once, 5 s after the blink page.
			reloadTimer.schedule(reloadTask, 1000 * 5, 1000 * 5);

		}
	};

	/**
	 * Does all its work in onPostExecute on the UI thread: it builds a page with the blinking
	 * marker at (x, y), centres the scroll on that point, and installs WebClientShowPosition with
	 * the step's zoom.
	 */
	class FlashCurrentStep extends AsyncTask<Void, Void, Void>{

		private int x;
		private int y;
		private int zoom;

		private FlashCurrentStep(int x, int y,int currentZoom){
			this.x = x;
			this.y = y;
			this.zoom=currentZoom;
		}

		@Override
		protected void onPreExecute() {
			
			
		}


		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			String html = MapScreen.createLocationHtml(x, y);
			Point point = getScrollPosiotion(x, y);

			// save position X Y for clean view
			SCROLL_X = point.x;
			SCROLL_Y = point.y;

			webView.setWebViewClient(new WebClientShowPosition(point.x, point.y, zoom));
			webView.loadDataWithBaseURL(BASE_URL, html, "text/html", "UTF-8", null);
			setEnableAllSwitches(true);
		}

	};
	/**
	 * Load selected level and parse needed images parameters into position on page Map<br/>
	 * Blinking or marker position will be add to image in BaseImage
	 *
	 */

	class LoadLevel extends AsyncTask<Void, Void, Void>{

//		if need show marker or blinking
		private boolean marker;
		/**
		 * Copied from the activity fields in the background, since getScrollPosiotion may reset
		 * those fields before onPostExecute draws the marker.
		 */
		private double markerX = -1;
		private double markerY = -1;
		private String levelName;

		private Canvas canvas;

		/**
		 * Set in the background and shown in onPostExecute, where "No directions found" gets a
		 * one-time dialog and any other message a toast.
		 */
		private String error;

		private final String NO_DIRECTIONS_FOUND="No directions found";

		private boolean isRouteMapUpdated=false;

		/**
		 * First step's zoom times 100, used as the WebView's initial scale in percent; zoom "2"
		 * gives 200.
		 */
		private Integer routeScale;

		/**
		 * True only when saveImages finished without the task being cancelled; onPostExecute loads
		 * the page only then.
		 */
		private boolean isMapReady=false;

		public LoadLevel(String level){
			levelName = level;
		}


		@Override
		protected void onPreExecute() {
			// Tile file names repeat across levels, so the cache is cleared and the page blanked
			// to keep the WebView from showing the previous level's tiles.
			setEnableAllSwitches(false);
			showDialogLevelLoader(levelName);
			Log.d("LoadLevel", currentLevel+" "+storeLevel);
			// clean cache
			webView.clearCache(true);
			webView.loadData("", "text/html", "utf-8");
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.d("LOAD_LEVEL", "Start thread load level: "+levelName);

//			 Save Layers images in storage
			Map<String, com.galbenix.model.PropertyMap.MapLayer> allLevelLayer = getMapLayers(levelName);
			// Each layer is saved as "<layer name>.png", the name CreateBlinkLayer's page refers
			// to.
			for(Map.Entry<String, com.galbenix.model.PropertyMap.MapLayer> layer : allLevelLayer.entrySet()){
				saveLayerImageInFile(layer.getValue().getBytesImage(), layer.getKey()+".png");
			}
			allLevelLayer.clear();
			if(!isCancelled()){
				creatorSingleImage = new BaseImage(mainDirectory);
				if(map != null){
					byte[] baseLayerImage = map.getLayerImage("basemap", levelName);
					// An empty array means the level lacks that layer, so it is skipped; layers
					// are added in this order, base first.
					if(baseLayerImage.length != 0)
						creatorSingleImage.addLayer(baseLayerImage);
					byte[] amenitiesLayerImage = map.getLayerImage("amenities_icons", levelName);
					if(amenitiesLayerImage.length != 0)
						creatorSingleImage.addLayer(amenitiesLayerImage);
					byte[] elevatorsLayerImage = map.getLayerImage("elev_escalator_icons", levelName);
					if(elevatorsLayerImage.length != 0)
						creatorSingleImage.addLayer(elevatorsLayerImage);
					byte[] familyLayerImage = map.getLayerImage("familyamenities_icons", levelName);
					if(familyLayerImage.length != 0)
						creatorSingleImage.addLayer(familyLayerImage);
					try {
						if(!isCancelled()){
							Paint paint = new Paint();
							paint.setARGB(85, 0, 0, 255);

							// Computed here with the store position captured alongside it, before
							// onPostExecute can reset the fields.
							marker = isShowingMarkerStore();
							markerX = mapLocationX;
							markerY = mapLocationY;
							// The route is found by looking up both stores' zone ids, then the
							// route id joining them, then that route's steps.
							if(drawdirection){
//								get the zone ids of start and end of route
								String startzoneId=storage.getzoneId(fromdirectoryItem, propertyUUID);
								Log.d("start zone id for map", " start zone id"+startzoneId);
								String endzoneId=storage.getzoneId(todirectoryitem, propertyUUID);
								Log.d("end zone id for map", " end zone id"+endzoneId);
//								  getting the list of steps from db for given route (route association of startzoneid and endzoneid)
								String routeid=storage.getRouteId(startzoneId,endzoneId,propertyUUID);
								Log.d("Route id", "route id for the map" + routeid);
								listOfsteps = storage.getTurnByTurnInformation(routeid, propertyUUID);
//					            setting the initial zoom for given route (first step zoom in turn by turn)
								if (listOfsteps != null && !listOfsteps.isEmpty())
									routeScale = Integer.parseInt(listOfsteps.get(0).getZoom()) * 100;

								BitmapDrawable routeMarker=(BitmapDrawable)getResources().getDrawable(R.drawable.map_route_marker);
								Bitmap mTmpBitmap = routeMarker.getBitmap();

								//Create list of the current level steps
								ArrayList<Steps> currentLevelSteps = new ArrayList<Steps>();
								// Keeps the steps whose zone level equals currentLevel, ignoring
								// case. Example: steps on levels "1", "1", "2" with current level
								// "1" keep the first two.
								if (currentLevel != null && listOfsteps != null
										&& !listOfsteps.isEmpty()) {

									for (int i = 0; i < listOfsteps.size(); i++) {
										if(listOfsteps.get(i)!=null && listOfsteps.get(i).getZone() != null && currentLevel.equalsIgnoreCase(listOfsteps.get(i).getZone().getZoneLevel())){
											currentLevelSteps.add(listOfsteps.get(i));
										}
									}

								}

								if (currentLevelSteps != null
										&& !currentLevelSteps.isEmpty()) {
									// The steps of this level are drawn on the composed image; the
									// total step count is passed along too.
									canvas = creatorSingleImage.saveImages(mapLocationX,
											mapLocationY, paint, drawdirection,
											currentLevelSteps, mTmpBitmap, listOfsteps.size());
								
									isRouteMapUpdated=true;
								}
								else{
									// No step lies on this level, so the error is recorded and the
									// plain map is drawn with -1 positions.
									error = "No directions found";
									creatorSingleImage.saveImages(-1, -1, paint, drawdirection,
											listOfsteps, null, 0);
								}

							}else if(marker){
								SHOW_DIRECTION_STEPS=false;
								canvas = creatorSingleImage.saveImages(mapLocationX, mapLocationY, paint, false, null, null,0);
							}else{
									creatorSingleImage.saveImages(-1, -1, paint, false, null, null,0);
							}
							isMapReady = !isCancelled();
						}
					} catch (IOException ex) {
						ex.printStackTrace();
						error = "Map could not be loaded";
					}
				}else{
					// only tell the user that the map was not found
					error = "Map not found";
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			setEnableAllSwitches(true);
			dismissDialogLevelLoader();
			if(routeScale != null)
				webView.setInitialScale(routeScale);
			// Grid size must be published before createHtml is called, since the page layout reads
			// these statics.
			if(isMapReady && !isCancelled()){
				COUNT_ROW = creatorSingleImage.getRow();
				COUNT_COLUMN = creatorSingleImage.getColumn();


				String html = MapScreen.createHtml();
				// Checked again on the UI thread; getScrollPosiotion then clears the store
				// position so later loads show no marker.
				if(isShowingMarkerStore()){
					Point point = getScrollPosiotion(creatorSingleImage);
					// save position X Y for clean view
					SCROLL_X = point.x;
					SCROLL_Y = point.y;
					webView.setWebViewClient(new WebClientShowPosition(point.x, point.y, 2));
					Log.d("SCROLL", "Find store marker for this map");
				}else{
					SCROLL_X = 0;
					SCROLL_Y = 0;
					// In this branch scale 1 is set after the routeScale call above, so the last
					// call decides the zoom.
					webView.setInitialScale(1);
					webView.setWebViewClient(new WebViewClient());
				}
				isVisibleButtons=true;

				// display static complite image on the web-view
				if(webView != null && !isCancelled()){
					webView.loadDataWithBaseURL(BASE_URL, html, "text/html", "UTF-8", null);
				}
			}
			// Draws a short semi-transparent green diagonal on the kept canvas from the marker
			// point, e.g. (300, 200) to (310, 210).
			if(marker){
				Paint paint = new Paint();
				paint.setARGB(85, 0, 255, 0);
				if(canvas != null){
					creatorSingleImage.lineBresenham(
							(int)markerX, (int)markerY, 
							(int)markerX+10, (int)markerY+10,
							canvas, paint);
				}
			}
			
			if(error != null){
			if(error.equalsIgnoreCase("No directions found")){
				// The directions dialog is shown once per activity; later "No directions found"
				// errors pass silently.
				if(!isFirstTime){
				mActivity.showMessageDialog("","No directions found");
				isFirstTime=true;
				}
			}else{
				Toast.makeText(MapScreen.this, error, Toast.LENGTH_LONG).show();
			}
			}
			
			// After a fresh route load, not one started by back or forward, the index moves from
			// -1 to 0 and the first step's text is shown with the destination name filled in.
			if(isRouteMapUpdated && !isBackORForwardButtonPressed){
				// show the first step with the destination name filled in

				directionCurrentStepInRoute++;
				if(listOfsteps!=null && !listOfsteps.isEmpty()){
				String displayText = listOfsteps.get(directionCurrentStepInRoute).getDisplayText();
				displayText= displayText.replaceFirst("\\[TO.RETAILER\\]", java.util.regex.Matcher.quoteReplacement(todirectoryitem.getName()));
				stepDisplayTextTV.setText(displayText);
				directionCurrentStepTV.setText((directionCurrentStepInRoute+1)+" of "+listOfsteps.size());
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Tells the shared BaseImage to stop its current work so a cancelled load ends early.
			super.onCancelled();
			// Interrupt loading 
			if(creatorSingleImage != null)
				creatorSingleImage.setInterrupt(true);
			Log.d("LOAD_LEVEL", "Stop loading level: "+levelName);
		}
	};



	/**
	 * Rows of one alphabetical section. A tap either marks the store on the map (no target field)
	 * or fills the from or to field, picked by comparing the field's hint with to_store_hint.
	 */
	private class DirectoryAdapter extends BaseAdapter{
    	private List<DirectoryWithOffer> retailers, filter_retailers;
    	private MapScreen context;
	    private TC2Application app;
	    private GalbenixStorage storage;
		private String propertyUUID;
		private TextView changedEditText;
	    private final String	mSections	= "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    	public DirectoryAdapter(MapScreen context, List<DirectoryWithOffer> retailers,TextView changedEditText){
    		this.retailers = retailers;
    		filter_retailers = retailers;
    		this.context = context;
    		this.changedEditText=changedEditText;
    		app            =context.getTC2Application();
			storage         =TC2Application.getStorage();
			propertyUUID    =storage.getLastPropertyUuid();
    	}
    	
		@Override
		public Object getItem(int position) {
			// Returns the DirectoryItem, not the wrapper; CustomBaseAdapter's section lookup
			// relies on instanceof DirectoryItem to tell items from header keys.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_directory_list, null);
			}

			if (holder == null) {
				holder = new ViewHolder();
				holder.imageStore = (ImageView) convertView.findViewById(R.id.image_store);
				holder.nameTV = (TextView) convertView.findViewById(R.id.store_name);
				holder.levelTV = (TextView) convertView.findViewById(R.id.store_level);
				holder.dotimage = (ImageView) convertView.findViewById(R.id.dot);
				holder.offerTV=(TextView)convertView.findViewById(R.id.store_offer);
			
			}

			Log.d("sdlskd", "sdsds  position" + position + "Bean value"+ String.valueOf(filter_retailers.get(position)));
			final DirectoryWithOffer directoryWithOffer = filter_retailers.get(position);
			final DirectoryItem data = directoryWithOffer.getDirectoryItem();
			
				// Names go through Html.fromHtml, so HTML entities in store names render as
				// characters.
				holder.nameTV.setText(Html.fromHtml(data.getName()));
				holder.levelTV.setText("Level " + data.getLevel());
			
			// A remote storefront URL is loaded through ImageLoaderHelper; otherwise the stored
			// logo bytes are decoded, if present.
			if(checkForImageURL(data.getStoreFrontUrl())){
				ImageLoaderHelper.displayImage(data.getStoreFrontUrl(), holder.imageStore);
			}else{ 
				if(data.getLogo() != null){
					SoftReference<Bitmap> bmp = new SoftReference<Bitmap>(BitmapFactory.decodeByteArray(data.getLogo(), 0, data.getLogo().length));
					holder.imageStore.setImageBitmap(bmp.get());
				}
			}
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marking path: storeLevel and the position come from the item, and
					// currentLevel is set to storeLevel first, so the equality check below finds
					// them equal and the else branch reloads currentLevel.
					if(changedEditText==null){
					Log.d("TEST_WEB_MAP", "Result store");
					storeLevel = data.getLevel();
					mapLocationX = data.getMapLocationX();
					mapLocationY = data.getMapLocationY();

					if(storeLevel != null){
						currentLevel = storeLevel;
						button_layer.setText("Level "+storeLevel);
					}

					if(storeLevel != null && !storeLevel.equals(currentLevel)){
						Log.d("TEST_WEB_MAP", "Load new level for store");
						currentLevel = storeLevel;
						loadLevel = new LoadLevel(storeLevel);
						loadLevel.execute();
					}else{
						Log.d("TEST_WEB_MAP", "Show store on exist level");
						loadLevel = new LoadLevel(currentLevel);
						loadLevel.execute();
					}
					}
					else{
						// The hint identifies the field: a match with to_store_hint sets the
						// destination, anything else the start.
						if(changedEditText.getHint().toString().trim().equalsIgnoreCase(getResources().getString(R.string.to_store_hint))){
							changedEditText.setText("To: "+data.getName());
							todirectoryitem=data;
						}
						else{
							changedEditText.setText("From: "+data.getName());
							fromdirectoryItem=data;
						}
					}
					if(fromdirectoryItem!=null && todirectoryitem!=null)
						getDirections_Btn.setEnabled(true);
					
					// Every tap closes the list, whichever mode it was in.
					linearLayoutList.setVisibility(View.GONE);
					storesList.setVisibility(View.GONE);
					searchLayout.setVisibility(View.GONE);
					
				}
			});

			return convertView;
		}

		/**
		 * Check whether the URL points to a remote image.
		 * @param URL image URL
		 * @return true - load image from URL, false - otherwise
		 */
		private boolean checkForImageURL(String URL){
			return 	URL != null 
					&&!URL.equalsIgnoreCase("") &&
					(URL.startsWith("http") || URL.startsWith("www.")) ;
		}
	}
    
	/**
	 * Joins its section adapters into one list with a header row before each, so a section of n
	 * items takes n+1 positions. Example: A with 2 items and B with 1 give header A at 0, A items
	 * at 1-2, header B at 3, the B item at 4, and a count of 5.
	 */
	class CustomBaseAdapter extends BaseAdapter implements SectionIndexer {
		private List<DirectoryWithOffer> retailers, filter_retailers;
		private final String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		public ArrayAdapter<String> headers = null;
		/**
		 * LinkedHashMap keeps insertion order, so iterating sections matches the order headers
		 * were added and header index sectionnum lines up.
		 */
		public final Map<String,Adapter> sections = new LinkedHashMap<String,Adapter>();

		public CustomBaseAdapter(Context context,List<DirectoryWithOffer> retailers) {
			headers = new ArrayAdapter<String>(context,R.layout.section_header_r);
			this.retailers = retailers;
			this.filter_retailers = retailers;
		}

		public void addSection(String section, Adapter adapter) {
			headers.add(section);
			sections.put(section, adapter);
		}

		@Override
		public int getCount() {
			int total = 0;
			for (@SuppressWarnings("rawtypes")
			Adapter adapter : sections.values())
				total += adapter.getCount() + 1;
			return total;
		}

		/**
		 * Walks the sections, subtracting each size. Example with A(2), B(1): position 3 is not
		 * below A's size 3, becomes 0 in B and returns the key "B"; position 2 returns A's item at
		 * index 1.
		 */
		public Object getItem(int position) {
			Iterator<String> iterator = sections.keySet().iterator();
			// Iterate through sections
			while (iterator.hasNext()) {
				Object key = iterator.next();
				Adapter adapter = sections.get(key);
				int size = adapter.getCount() + 1;
				// Check if position lies in this section
				if (position == 0)
					return key;
				if (position < size)
					return adapter.getItem(position - 1);
				position -= size;
			}
			return null;
		}

		/**
		 * One view type for headers plus each section's own types.
		 */
		public int getViewTypeCount() {
			int total = 1;
			for (Adapter adapter : sections.values())
				total += adapter.getViewTypeCount();
			return total;
		}

		/**
		 * Headers are type 0; an item's type is offset by the types of all earlier sections, so
		 * each section's types stay distinct.
		 */
		public int getItemViewType(int position) {
			int type = 1;

			Iterator<String> iterator = sections.keySet().iterator();

			// Iterate through sections
			while (iterator.hasNext()) {
				Object key = iterator.next();
				Adapter adapter = sections.get(key);
				int size = adapter.getCount() + 1;

				if (position == 0)
					return 0;
				if (position < size)
					return type + adapter.getItemViewType(position - 1);

				// Otherwise jump into next section
				position -= size;
				type += adapter.getViewTypeCount();
			}

			return -1;
		}

		public boolean isEnabled(int position) {
			// Header rows are type 0 and so are not clickable.
			return (getItemViewType(position) != 0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int sectionnum = 0;

			// Get all section of my adapter
			Iterator iterator = sections.keySet().iterator();

			// Iterate through sections
			while (iterator.hasNext()) {
				Object key = iterator.next();
				Adapter adapter = sections.get(key);
				int size = adapter.getCount() + 1;

				if (position == 0) {
					// The header view comes from the ArrayAdapter by section number, kept in step
					// as each section is passed.
					return headers.getView(sectionnum, convertView, parent);
				}
				if (position < size) {
					return adapter.getView(position - 1, convertView, parent);
				}

				position -= size;
				sectionnum++;

			}

			return null;
		}

		@Override
		public Object[] getSections() {
			// 27 fast-scroll sections: "#" followed by A to Z.
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

		/**
		 * Starting at the requested section and stepping back, it returns the first row whose
		 * name's first character StringUtils.match accepts against that letter; section 0 tries
		 * the digits 0-9. A letter with no stores falls back to the nearest earlier letter that
		 * has one, else 0. Header rows fail the instanceof check and are skipped.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					if (i == 0) {
						// For numeric section
						for (int k = 0; k <= 9; k++) {
							if (getItem(j) instanceof DirectoryItem) {
								if (StringUtils.match(
										String.valueOf(((DirectoryItem) getItem(j))
												.getName().charAt(0)), String.valueOf(k)))
									return j;
							}
						}
					} else {
						if (getItem(j) instanceof DirectoryItem) {
							if (StringUtils.match(
									String.valueOf(((DirectoryItem) getItem(j))
											.getName().charAt(0)),
											String.valueOf(mSections.charAt(i))))
								return j;
						}
					}
				}
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Always 0, so scrolling does not move the fast-scroll letter.
			return 0;
		}

	}
    
    private static class ViewHolder {
		public ImageView dotimage;
		public TextView nameTV;
		public TextView levelTV;
		public ImageView imageStore;
		public TextView offerTV;
	}

    /**
     * Flat filterable list used while searching. Rows and taps behave as in DirectoryAdapter,
     * except that the find-store path always reloads currentLevel.
     */
    private class DirectoryMapAdapter1 extends BaseAdapter implements Filterable,SectionIndexer{
    	private List<DirectoryWithOffer> retailers, filter_retailers;
    	private MapScreen context;
    	private final String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    	private  GalbenixStorage storage;
    	private String propertyUUID;
		private TextView changedEditText;
		private  UsersFilter1 mFilter=new UsersFilter1();
    	public DirectoryMapAdapter1(MapScreen context, List<DirectoryWithOffer> retailers,TextView changedEditText){
    		this.retailers = retailers;
    		filter_retailers = retailers;
    		this.context = context;
    		this.changedEditText=changedEditText;
    		storage=TC2Application.getStorage();
    		propertyUUID=storage.getLastPropertyUuid();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_directory_list, null);
			}

			if (holder == null) {
				holder = new ViewHolder();
				holder.imageStore = (ImageView) convertView.findViewById(R.id.image_store);
				holder.nameTV = (TextView) convertView.findViewById(R.id.store_name);
				holder.levelTV = (TextView) convertView.findViewById(R.id.store_level);
				holder.dotimage = (ImageView) convertView.findViewById(R.id.dot);
				holder.offerTV=(TextView)convertView.findViewById(R.id.store_offer);
			
			}

			Log.d("sdlskd", "sdsds  position" + position + "Bean value"+ String.valueOf(filter_retailers.get(position)));
			final DirectoryWithOffer directoryWithOffer = filter_retailers.get(position);
			final DirectoryItem data = directoryWithOffer.getDirectoryItem();
				holder.nameTV.setText(Html.fromHtml(data.getName()));
				holder.levelTV.setText("Level " + data.getLevel());
			
			if(checkForImageURL(data.getStoreFrontUrl())){
				ImageLoaderHelper.displayImage(data.getStoreFrontUrl(), holder.imageStore);
			}else{ 
				if(data.getLogo() != null){
					SoftReference<Bitmap> bmp = new SoftReference<Bitmap>(BitmapFactory.decodeByteArray(data.getLogo(), 0, data.getLogo().length));
					holder.imageStore.setImageBitmap(bmp.get());
				}
			}
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(changedEditText==null){
						storeLevel = data.getLevel();
						mapLocationX = data.getMapLocationX();
						mapLocationY = data.getMapLocationY();
						if(storeLevel != null){
							currentLevel = storeLevel;
							button_layer.setText("Level "+storeLevel);
						}
						loadLevel = new LoadLevel(currentLevel);
						loadLevel.execute();
					}else
						if(changedEditText.getHint().toString().trim().equalsIgnoreCase(getResources().getString(R.string.to_store_hint))){
							changedEditText.setText("To: "+data.getName());
							todirectoryitem=data;
						}
						else{
							changedEditText.setText("From: "+data.getName());
							fromdirectoryItem=data;
						}
					
					if(fromdirectoryItem!=null && todirectoryitem!=null)
						getDirections_Btn.setEnabled(true);
					
					linearLayoutList.setVisibility(View.GONE);
					storesList.setVisibility(View.GONE);
					searchLayout.setVisibility(View.GONE);
					
				}
			});

			return convertView;
		}
/**
		 * Check whether the URL points to a remote image.
		 * @param URL image URL
		 * @return true - load image from URL, false - otherwise
		 */
		private boolean checkForImageURL(String URL){
			return 	URL != null 
					&&!URL.equalsIgnoreCase("") &&
					(URL.startsWith("http") || URL.startsWith("www.")) ;
		}


		@Override
		public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

		@Override
		public int getPositionForSection(int section) {
			// Same search as CustomBaseAdapter, but every row here is a DirectoryItem, so the cast
			// needs no instanceof check.
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					if (i == 0) {
						// For numeric section
						for (int k = 0; k <= 9; k++) {
							
								if (StringUtils.match(
										String.valueOf(((DirectoryItem) getItem(j))
												.getName().charAt(0)), String.valueOf(k)))
									return j;
							}
						}
					 else {
						
							if (StringUtils.match(
									String.valueOf(((DirectoryItem) getItem(j))
											.getName().charAt(0)),
											String.valueOf(mSections.charAt(i))))
								return j;
						
					}
				}
			}
			return 0;
		
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Filter getFilter() {
			return mFilter;
		}
		/**
		 * Keeps items whose lower-cased name contains the lower-cased query; Filter runs
		 * performFiltering off the UI thread and publishResults on it.
		 */
		private class UsersFilter1 extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();

				// With no source list, the result holds a null list and a count of 0.
				if (retailers == null) {
					results.count = 0;
					results.values = null;
				} else {
					int count = retailers.size();
					if (constraint != null
							&& constraint.length() != 0) {
						List<DirectoryWithOffer> filteredItems = new ArrayList<DirectoryWithOffer>(
								count);
						int outCount = 0;
						DirectoryItem item;

						CharSequence searchText = constraint.toString()
								.toLowerCase();
						for (int x = 0; x < count; x++) {
							item = retailers.get(x).getDirectoryItem();
							if (item.getName().toLowerCase()
									.contains(searchText)) {
								filteredItems.add(retailers.get(x));
								outCount++;
							}
						}
						results.count = outCount;
						results.values = filteredItems;
					} else {
						// An empty query returns the whole source list.
						results.count = count;
						results.values = retailers;
					}
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Only the visible list is replaced; retailers stays whole, so the next query
				// filters from every item again.
				filter_retailers = (List<DirectoryWithOffer>) results.values;
				notifyDataSetChanged();
			}

		}
    	
	}
    
    /**
     * Downloads the property directory through the client; if it is non-empty, the items are read
     * again from storage. The list is then rebuilt, or an error dialog shown.
     */
    private class DirectoryTask extends AsyncTask<String, Void, Void>{
		GalbenixClient client;
		private Exception ex;
	    private GeneralActivity mContext;
	    private TextView changeEditText;
	    
	    public DirectoryTask(GeneralActivity context,TextView changeEditText){
	    	this.mContext = context;
			this.changeEditText=changeEditText;
	    }

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A progress dialog is shown only if none is already showing, and it cannot be
			// cancelled.
			if(mContext.getProgressDialog() == null || !mActivity.getProgressDialog().isShowing()){
				mContext.showProgressDialog("Please wait...");
				mContext.setProgressDialogCancelable(false);
			}
		}
		@Override
		protected Void doInBackground(String... params) {
			client = mContext.getTC2Application().getClient();
			try {
				Directory directory = client.loadPropertyDirectory(propertyUUID);
				if(directory != null && !directory.isEmpty())
					resultDirectoryItemList = storage.getDirectoryItemsForCategory(propertyUUID, "All Stores");
			} catch (ResponseException e) {
				ex = e;
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// On failure the list is left as it was and the exception message is shown.
			if(ex != null){
				mContext.dismissProgressDialog();
				mContext.showMessageDialog("Error", ""+ex.getMessage());
			}else{
				updateList(changeEditText);
			   mContext.dismissProgressDialog();
			}
		}
    }
    
    /**
     * Reads the category's items from storage in the background. A null result falls back to
     * DirectoryTask, whose onPreExecute finds the dialog still showing, so one dialog covers both
     * tasks until DirectoryTask dismisses it.
     */
    private class ResultDirectoryItemsTask extends AsyncTask<String, Void, Void>{
	    GeneralActivity mActivity;
		
		private String categoryName;

		private TextView changeFocusView;
	    
	    public ResultDirectoryItemsTask(GeneralActivity mActivity,String categoryName,TextView changeFocusView){
	    	this.mActivity     = mActivity;
	    	this.categoryName  = categoryName;
	    	this.changeFocusView=changeFocusView;
	    }
	    
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mActivity.getProgressDialog() == null || !mActivity.getProgressDialog().isShowing()){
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
			if(resultDirectoryItemList==null){
				DirectoryTask directoryTask=new DirectoryTask(mActivity,changeFocusView);
		    	directoryTask.execute();
			}
			else{
				// Items found locally: the sectioned list is built at once and the progress dialog
				// closed.
				updateList(changeFocusView);
			mActivity.dismissProgressDialog();	
			}
			
		}
    }
}
