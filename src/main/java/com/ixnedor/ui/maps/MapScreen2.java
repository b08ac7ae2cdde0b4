/*
 * Shows a property's indoor map in a WebView and lets the user find a store, show amenity overlays
 * and step through turn-by-turn directions between two stores. Startup binds DeliveryWebService,
 * and LoadInformation then loads the map and store lists and starts LoadLevel. LoadLevel writes
 * the level's layer PNGs into the Map folder, rebuilds creatorSingleImage and loads HTML from the
 * static create*Html builders, which point at all_layer<row>_<column>.png files resolved against
 * BASE_URL. Click handlers, LoadLevel, ShowRoute and FlashCurrentStep share the step state
 * (directionCurrentStepInRoute, listOfsteps, currentLevel, drawdirection) and the static
 * COUNT_ROW, COUNT_COLUMN and SCROLL_X/Y. The list adapters write a picked store into
 * todirectoryitem or fromdirectoryItem.
 */
package com.ixnedor.ui.maps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SectionIndexer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.ui.directory.DirectoryListActivity;
import com.ixnedor.utils.PrefUtils;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixStorageImpl;
import com.galbenix.delivery.model.Steps;
import com.galbenix.delivery.service.DeliveryWebService;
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
import com.galbenix.ui.CustomDialog;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.GeneralActivity;
import com.galbenix.ui.LobbyPageActivity;
import com.galbenix.ui.frame.history.HistoryFramePage;
import com.galbenix.ui.tools.IndexableListView;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MapScreen2 extends DefaultGeneralActivity implements OnClickListener {

	public static final String TAG = DynamicPageActivity.class.getClass().getName();
	/**
	 * Used as an intent extra key. onCreate only checks that the key is present, so any value,
	 * even an empty one, makes the retailer card and detail fragment appear.
	 */
	public static final String NEED_RETAILCARD="YES";

	public static final String EXTRA_MAP_LEVEL = "level";
	public static final String EXTRA_MAP_LOCATION_X = "locationX";
	public static final String EXTRA_MAP_LOCATION_Y = "locationY";
	/**
	 * Extra key of a parcelable DirectoryItem. When present, the map opens on that store's level
	 * with its pin, and the store becomes the directions destination.
	 */
	public static final String EXTRA_RETAILER="TO_RETAILER";
	/**
	 * Extra key of a parcelable SuperSearchAmenities, which onCreate reads into amenity.
	 */
	public static final String EXTRA_SEARCH_AMENITY="TO_SEARCH_AMENITY";
	/**
	 * Format pattern with one %s, the image source, so String.format with a path yields a single
	 * img tag.
	 */
	public static final String HTML_1_LAYER_PATTERN =
			"<img src='%s' />";

	/**
	 * Format pattern with two %s placeholders: the base image source, then the overlay source. On
	 * load, controlLoop schedules blinkLayer at 0, 500, ..., 4500 ms, ten calls in all. Each call
	 * toggles the overlay, which starts hidden, so it shows five times and ends hidden. The border
	 * image fills the top-left and bottom-right cells of a 3 by 3 table.
	 */
	public static final String HTML_2_LAYER_PATTERN =
			"<html><header><script type='text/javascript'>"
					+ "function controlLoop(){"
					+ "for (var i=0;i<10;i++){"
					+ "setTimeout(blinkLayer, 500*i);"
					+ "}"
					+ "}"
					+ "function blinkLayer(){"
					+ "var layer = document.getElementById('blink_layer');"
					+ "if(layer.style.visibility == 'hidden'){"
					+ "layer.style.visibility = 'visible';"
					+ "}else {"
					+ "layer.style.visibility = 'hidden';"
					+ "}"
					+ "}</script></header><body onLoad='controlLoop()'>"
					+ "<table border=0 cellpadding=0 cellspacing=0>"
					+ "<tr> <td><img src='file:///android_asset/maps/blank_map_border.png' /></td> <td></td> <td></td></tr>"
					+ "<tr> <td></td> <td><div  style='position:relative;'>"
					+ " <img src='%s' id='base_layer'/>"
					+ "<img src='%s' id='blink_layer' "
					+ "style='position: absolute; left: 0px;"
					+ " top: 0px; z-index: 2; visibility: hidden;'/> </div></td> <td></td> "
					+ "</tr><tr> <td></td> <td></td><td><img src='file:///android_asset/maps/blank_map_border.png' /></td> </tr></table></body></html>";
	/**
	 * Format pattern whose arguments come in this order: the base image source, then for each of
	 * the four overlays its source, left pixel and top pixel (%s, %d, %d). Each overlay has its
	 * own 500 ms setInterval and all start hidden, so the four toggle together for as long as the
	 * page stays loaded.
	 */
	public static final String HTML_DIRECTION_LAYER_PATTERN =
			"<html><header><script type='text/javascript'>"
					+ "function controlLoop(){"
					+"setInterval(blinkLayer0, 500);"
					+"setInterval(blinkLayer1, 500);"
					+"setInterval(blinkLayer2, 500);"
					+"setInterval(blinkLayer3, 500);"
					+ "}"
					+ "function blinkLayer0(){"
					+ "var layer =\tdocument.getElementById('blink_layer0');"
					+ "if(layer.style.visibility == 'hidden'){"
					+ "layer.style.visibility\t= 'visible';"
					+ "}else {"
					+ "layer.style.visibility = 'hidden';"
					+ "}"
					+ "}"+
					"function blinkLayer1(){"+
					"var layer =\tdocument.getElementById('blink_layer1');"+
					"if(layer.style.visibility == 'hidden'){"+
					"layer.style.visibility\t= 'visible';"+
					"}else {"+
					"layer.style.visibility = 'hidden';"+
					"}"+
					"}"+
					"function blinkLayer2(){"+
					"var layer =\tdocument.getElementById('blink_layer2');"+
					"if(layer.style.visibility == 'hidden'){"+
					"layer.style.visibility\t= 'visible';"+
					"}else {"+
					"layer.style.visibility = 'hidden';"+
					"}"+
					"}"+
					"function blinkLayer3(){"+
					"var layer =\tdocument.getElementById('blink_layer3');"+
					"if(layer.style.visibility == 'hidden'){"+
					"layer.style.visibility\t= 'visible';"+
					"}else {"+
					"layer.style.visibility = 'hidden';"+
					"}"+
					"}"+
					"</script></header><body onLoad='controlLoop()'>"
					+ "<table\tborder=0 cellpadding=0 cellspacing=0>"
					+ "<tr> <td><img src='file:///android_asset/maps/blank_map_border.png' /></td> <td></td> <td></td></tr>"
					+ "<tr> <td></td> <td><div style='position:relative;'>"
					+ " <img src='%s' id='base_layer'/>"
					+ "<img src='%s' id='blink_layer0' style='position: absolute; left: %dpx; "
					+ "top: %dpx; z-index: 2; visibility: hidden;'/>"
					+ "<img src='%s' id='blink_layer1' style='position: absolute; left: %dpx; "
					+ "top: %dpx; z-index: 2; visibility: hidden;'/>"
					+"<img src='%s' id='blink_layer2' style='position: absolute; left: %dpx; "
					+ "top: %dpx; z-index: 2; visibility: hidden;'/>"
					+"<img src='%s' id='blink_layer3' style='position: absolute; left: %dpx; "
					+ "top: %dpx; z-index: 2; visibility: hidden;'/>"
					+ "</div></td> <td></td> "
					+ "</tr><tr> <td></td> <td></td><td><img src='file:///android_asset/maps/blank_map_border.png' /></td> </tr></table></body></html>";


	/**
	 * Tile rows and columns of the level last loaded, copied from creatorSingleImage by LoadLevel
	 * and read by every static HTML builder. Before the first level finishes they are 0, which
	 * gives a table of border cells only.
	 */
	public static int COUNT_COLUMN;
	public static int COUNT_ROW;
	/**
	 * Step position in percent of the image width and height. ShowRoute writes it on the UI
	 * thread; the arrow handlers declare locals of the same name instead.
	 */
	public static double POSITION_X;
	public static double POSITION_Y;
	/**
	 * Top-left scroll point handed to WebClientShowPosition. LoadLevel, ShowRoute and
	 * FlashCurrentStep each write it just before they load a page.
	 */
	public static int SCROLL_X;
	public static int SCROLL_Y;
	public static String BASE_URL;
	/**
	 * Map folder under the app storage directory. Layer PNGs are written here, and the WebView app
	 * cache path points at the same folder.
	 */
	public static File mainDirectory;
	/**
	 * LoadLevel sets this to false whenever it draws a store pin.
	 */
	public static boolean SHOW_DIRECTION_STEPS = false; 
	/**
	 * Name of a level's base layer, passed with the level name to map.getLayerImage.
	 */
	private static final String LAYER_BASE	= "basemap";
	/**
	 * Category used for every query that fills resultDirectoryItemList, and for the spinner's
	 * default selection.
	 */
	private static final String ALL_STORES = "All Stores";
	/**
	 * Layer names passed to CreateBlinkLayer by the amenity, elevator and family buttons;
	 * LAYER_EVEL_ICON is also in createAmenityButton's list.
	 */
	private static final String LAYER_AMENITIES_ICONS	= "amenities";
	private static final String LAYER_EVEL_ICON	= "Escalator";
	private static final String LAYER_FAMALY_ICON	= "familyamenities";
	/**
	 * Layer names that createAmenityButton checks on each level. CreateBlinkLayer loads <name>.png
	 * as the overlay, so each name must match the name under which LoadLevel saved that layer
	 * file.
	 */
	private static final String LAYER_RESTROOMS	= "Restrooms";
	private static final String LAYER_ATM	= "ATM";
	private static final String LAYER_ELEVATOR	= "Elevator";
	private static final String LAYER_ENTRANCE	= "Entrance";
	private static final String LAYER_FOODCOURT	= "Food Court";
	private static final String LAYER_STAIRS	= "Stairs";
	private static final String LAYER_GUESTSERVICES	= "Guest Services";
	private static final String LAYER_MANAGEMENT_OFFICE	= "Management Office";
	private Button getdirections_btn;
	private Button find_location_btn;
	private Button img_bck_btn;
	private RelativeLayout topLayout;
	private IndexableListView storesList;
	private ScrollView level_scroll;
	private LinearLayout levelsLayout;
	private LinearLayout buttonLayout;
	private ImageView button_back;
	private ImageView find_store_back_iv;
	private ImageView find_store_map_iv;
	private Button begin_drc_btn;
	/**
	 * Latest amenity overlay task, kept so onDestroy can cancel it.
	 */
	private CreateBlinkLayer blinkTask;
	/**
	 * Latest level load. Each level change stores its new task here; the search-field touch and
	 * onDestroy cancel the one held.
	 */
	public LoadLevel loadLevel;
	/**
	 * Store passed in EXTRA_RETAILER. It fills the retailer header and detail fragment, and
	 * showDirectionsView makes it the destination.
	 */
	private DirectoryItem toRetailer;
	private static TC2Application app;
	/**
	 * All-stores list behind the To/From pickers. loadInformation, ResultDirectoryItemsTask and
	 * DirectoryTask fill it.
	 */
	private List<DirectoryWithOffer> resultDirectoryItemList = null;
	/**
	 * Shopping list (CATEGORY1), the Stores section of Find Store and its search.
	 */
	private List<DirectoryWithOffer> resultDirectoryItemList1 = null;
	/**
	 * Dining list (CATEGORY2), the Dining section of Find Store and its search.
	 */
	private List<DirectoryWithOffer> resultDirectoryItemList2 = null;
	/**
	 * Favorite stores, refreshed by both result tasks through initDatabaseOperaions.
	 */
	private List<DirectoryWithOffer> favDirectoryItemList = null;
	private List<DirectoryWithOffer> mStrings;
	private EditText fromField;
	private EditText searchField;
	/**
	 * Static, so the newest activity instance owns it. It is the To field of the directions form.
	 */
	public static EditText toField;
	public static LinearLayout searchLayout;
	private ImageView amenity_selecor;
	private LinearLayout editFieldLayout;
	public static LinearLayout linearLayoutList;
	/**
	 * Set to this in onCreate. It is static, so inner tasks and static helpers reach the newest
	 * instance through it.
	 */
	public static Activity mActivity;
	private LinearLayout getdirectionsLayout;
	private boolean mIsFindStoreClicked = false;
	private LinearLayout button_layer;
	private SuperSearchAmenities amenity = null;
	/**
	 * Page built by the last LoadLevel run.
	 */
	private String html;
	private InputMethodManager imm;
	private WebView webView;
	/**
	 * Image builder of the current level. LoadLevel recycles the old one and creates a new one on
	 * every load. Step drawing reads its width and height to turn percent positions into pixels.
	 */
	private BaseImage creatorSingleImage;
	/**
	 * Level of the store to pin. Together with mMapLocationX/Y it decides isShowingMarkerStore.
	 */
	private String storeLevel;
	/**
	 * Destination of directions, and also the store last picked in Find Store mode.
	 */
	private DirectoryItem todirectoryitem;
	private LoadInformation loadInformation = null;
	/**
	 * Levels, layers and layer images of the property. It stays null until loadInformation finds
	 * or downloads it; a null map makes LoadLevel report Map not found.
	 */
	private PropertyMap map;
	private GalbenixClient galbeNixClient;
	public static Activity getmActivity() {
		return mActivity;
	}
	/**
	 * Property of every storage and client call, taken from the last property saved in storage.
	 */
	private String propertyUUID;

	private TextView stepDisplayTextTV;
	private TextView directionCurrentStepTV;
	private Button directionBackButton;
	private Button directionForwardButton;
	/**
	 * Binding to DeliveryWebService, unbound in onDestroy.
	 */
	private ServiceConnection connection;
	private ImageView mImageStore;
	/**
	 * Section categories of Find Store. CATEGORY1 has the same text as ALL_STORES.
	 */
	private static final String CATEGORY1 = "All Stores";
	private static final String CATEGORY2 = "All Dining";
	private List<String> mCategorySpinnerList;
	private GalbenixStorage storage;
	/**
	 * Section letters appended by updateList on each rebuild.
	 */
	private ArrayList<String> keys;

	private Spinner mCategorySpinner;
	private ProductDetailsFragmentMAP productDetailsActivityMAP;
	/**
	 * adapterAllStores holds the letter sections for To/From, adapterCategories the Shopping and
	 * Dining sections, and adapterFilter the search results.
	 */
	private CustomBaseAdapter adapterAllStores;
	private CustomBaseAdapter adapterCategories;
	private CustomBaseAdapter adapterFilter;
	/**
	 * adapter is a flat filterable list of all stores used while typing in To/From. adapter1
	 * (stores) and adapter2 (dining) are filtered while typing in the search field.
	 */
	private DirectoryMapAdapter1 adapter;
	private DirectoryMapAdapter1 adapter1;
	private DirectoryMapAdapter1 adapter2;
	private RelativeLayout LinearLayout_Amenity;
	private ImageView btn_turnByturn;
	private ImageView btn_delete;
	private ImageView btn_mapshow;
	private RelativeLayout rl_turnByturn;
	private ImageView btn_maprefresh;
	private ImageView btn_maptbtclose;
	private TextView tv_RuteToRute;
	private TextView tv_followRoute;
	private RelativeLayout rl_arrows;
	private ImageView btn_arrowBack;
	private ImageView btn_arrowNext;
	private ImageView btn_arrowClose;
	private RelativeLayout rl_dynamic;
	private RelativeLayout layout_main;
	private FrameLayout frame_layout;
	private ImageView btn_mapStoreArrow;
	private RelativeLayout rl_levelScroll;
	private RelativeLayout rlSpinner;
	/**
	 * Field that a picked store is written to: toField, fromField, or null in Find Store mode,
	 * where a pick shows the store on the map.
	 */
	private TextView changeText;
	private SharedPreferences pref;
	/**
	 * Index of the shown step in listOfsteps, -1 before the first. LoadLevel.onPostExecute
	 * advances it to 0 when a route is first drawn, and the arrows move it by one.
	 */
	private int directionCurrentStepInRoute = -1;
	private String directions;
	/**
	 * Set when an arrow handler reloads a level because the new step lies on another level. It
	 * tells LoadLevel.onPostExecute to draw from the current index instead of advancing it.
	 */
	private boolean isBackORForwardButtonPressed = false;
	/**
	 * Match counts of the last completed stores and dining filters, read by the search field's
	 * afterTextChanged.
	 */
	private int countA=0,countB=0;
	private Typeface myTypeface;
	private Typeface myTypefaceRobotLight;
	private RelativeLayout rl_RetailerCard;
	private int oldHeight, newHeight, finalHeight;
	private boolean isToFieldNull = true;
	private boolean isFromFieldNull=true;
	private LinearLayout ll_directorySalesHeader;
	public static boolean isFromField = false;
	/**
	 * Level shown now. It is compared with step zone levels to choose between redrawing in place
	 * and loading another level.
	 */
	private String currentLevel;
	/**
	 * True after showDirectionsView. It decides whether the retailer panel toggle hides and
	 * restores the directions form or the search layout.
	 */
	private boolean isClickDirectionsRetailCard=false;
	/**
	 * When true, LoadLevel computes and draws the route between fromdirectoryItem and
	 * todirectoryitem instead of a store pin.
	 */
	private boolean drawdirection;
	private boolean mShowBackButton;
	/**
	 * Pin coordinates in map units, where -1 means no pin. getScrollPosition(BaseImage) resets
	 * both to -1 after using them.
	 */
	private double mMapLocationX = -1;
	private double mMapLocationY = -1;
	/**
	 * Level-loading dialog used before Lollipop; later versions use the progress dialog.
	 */
	private com.galbenix.ui.maps.LevelLoader dialogLevel;
	private PopupWindow mapLevelsPopupWindow;
	private View layerLayoutDialog;
	/**
	 * Read by onKeyDown to swallow Back while a blink runs.
	 */
	private com.galbenix.ui.maps.WebClientBlinkLayer webClientBlink;
	private FlashCurrentStep flashTask;
	/**
	 * Turn-by-turn steps of the current route. LoadLevel sets it when drawing directions; the back
	 * and close handlers clear it.
	 */
	private List<Steps> listOfsteps;
	private DirectoryItem fromdirectoryItem;
	private int mDeviceHeight;
	private int mDeviceWidth;

	/**
	 * Text colour of unselected level labels.
	 */
	private int colorGray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentResource(R.layout.web_map);
		// mActivity must be set before initGUI, which uses it for the WebView cache path,
		// adapters, popups and the Map folder.
		mActivity = this;
		tvMainTitle.setText(R.string.MAP);
		myTypeface=Typeface.createFromAsset(getAssets(),getResources().getString(R.string.custom_font_1));
		myTypefaceRobotLight=Typeface.createFromAsset(getAssets(),getResources().getString(R.string.custom_font_2));
		// Passed to the product detail fragment.
		pref=getSharedPreferences("PROFILE_DATA", MODE_PRIVATE);
		app=(TC2Application) mActivity.getApplicationContext();
		storage=TC2Application.getStorage();
		galbeNixClient=app.getClient();
		// Every later storage and client query uses this property.
		propertyUUID = storage.getLastPropertyUuid();
		imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		// initGUI also binds the delivery service. onServiceConnected is posted to this main
		// thread, so it runs only after onCreate returns and sees the storeLevel and toRetailer
		// set below.
		initGUI();
		Display display = getWindowManager().getDefaultDisplay(); 
		mDeviceWidth = display.getWidth(); 
		mDeviceHeight = display.getHeight(); 
		// Extras are read after initGUI; the views they touch already exist.
		if(getIntent().getExtras() != null){
			if (getIntent().hasExtra(EXTRA_RETAILER)) {
				toRetailer = getIntent().getExtras().getParcelable(EXTRA_RETAILER);
			}
			if (getIntent().hasExtra(EXTRA_SEARCH_AMENITY)) {
				amenity = getIntent().getExtras().getParcelable(EXTRA_SEARCH_AMENITY);
			}
		}

		// A store passed in opens on its level with its pin. isShowingMarkerStore needs storeLevel
		// equal to currentLevel and both coordinates other than -1. The store is also preselected
		// as the destination.
		if (toRetailer != null) {
			mMapLocationX = toRetailer.getMapLocationX();
			mMapLocationY = toRetailer.getMapLocationY();
			storeLevel = toRetailer.getLevel();
			todirectoryitem=toRetailer;
			mIsFindStoreClicked = true;
			Log.i(TAG,"<<<<toRetail: X: "+mMapLocationX+" Y: "+mMapLocationY+"storeLevel: "+storeLevel);
			// The Directions extra switches straight to the To/From form with the store in To.
			// getExtras is non-null here because toRetailer came from it.
			if(getIntent().getExtras().getString("Directions")!=null)
			{
				editFieldLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
				storesList.setVisibility(View.GONE);
				toField.setText(todirectoryitem.getName());
			}

		}

		// Makes the first LoadLevel and createAmenityButton use the store's level.
		if (storeLevel != null) {
			currentLevel = storeLevel;
		}
		keys=new ArrayList<String>(); 


		// Presence of the NEED_RETAILCARD key, whatever its value, shows the retailer header and
		// detail fragment for toRetailer.
		if(getIntent().getExtras() != null && getIntent().hasExtra(NEED_RETAILCARD))
		{
			rl_RetailerCard.setVisibility(View.VISIBLE);
			Log.i(TAG, "<<<<need retailcard");
			RenderCabecera();
			RenderFragmentProductDetail();
		}
		else{
			rl_RetailerCard.setVisibility(View.GONE);
		}

		TC2Application.trackScreen("MAP");

	}

	/**
	 * Finds the views, configures the WebView, wires listeners and text watchers, then creates the
	 * Map folder, sets BASE_URL and binds the service that starts loading. The folder and BASE_URL
	 * must exist before LoadLevel writes layer files and loads pages with them.
	 */
	private void initGUI() {
		levelsLayout = (LinearLayout) findViewById(R.id.level_layout);
		level_scroll = (ScrollView) findViewById(R.id.level_scroll);
		buttonLayout=(LinearLayout)findViewById(R.id.LinearLayout01);
		mCategorySpinner = (Spinner)findViewById(R.id.category_spinner);
		rlSpinner = (RelativeLayout) findViewById(R.id.rlSpinner);
		webView = (WebView) findViewById(R.id.web_content);
		// JavaScript runs the blink and scroll functions in the generated pages. File access from
		// file URLs lets those pages, loaded with a file BASE_URL, show images from the Map folder
		// and the asset border image.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		// Plugin state is set only below Jelly Bean MR2.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		webView.getSettings().setAllowFileAccessFromFileURLs(true);
		webView.getSettings().setAppCacheEnabled(true);
		// The app cache goes to the same Map folder that holds the layer files.
		webView.getSettings().setAppCachePath(new File(GalbenixStorageImpl.getStorageDirectory(mActivity), "Map").getAbsolutePath());
		find_store_back_iv = (ImageView) findViewById(R.id.findstore_back);// back arrow btn
		find_store_map_iv = (ImageView) findViewById(R.id.directory_map);// Find store map btn
		begin_drc_btn=(Button) findViewById(R.id.begin_direction_btn);
		begin_drc_btn.setOnClickListener(this);
		// Enabled only once an adapter row has set both the from and the to store.
		begin_drc_btn.setEnabled(false);//disable check
		button_back = (ImageView) findViewById(R.id.button_back);
		button_back.setOnClickListener(this);
		find_store_back_iv.setOnClickListener(this);
		find_store_map_iv.setOnClickListener(this);
		amenity_selecor=(ImageView)findViewById(R.id.amenity_selecor);
		amenity_selecor.setOnClickListener(this);
		getdirections_btn=(Button)findViewById(R.id.getdirection_button);
		// The default button background stays unless DrawableSelector supplies one.
		if (DrawableSelector.getDirectionsButton(mActivity) != null) {
			getdirections_btn.setBackgroundDrawable(DrawableSelector.getDirectionsButton(mActivity));
		}
		getdirections_btn.setOnClickListener(this);
		find_location_btn=(Button) findViewById(R.id.find_location_button);
		if (DrawableSelector.getFindAStoreButton(mActivity) != null) {
			find_location_btn.setBackgroundDrawable(DrawableSelector.getFindAStoreButton(mActivity));
		}		
		find_location_btn.setOnClickListener(this);
		img_bck_btn=(Button) findViewById(R.id.img_back_btn);//img back 
		img_bck_btn.setOnClickListener(this);
		linearLayoutList=(LinearLayout) findViewById(R.id.LinearLayout_List);
		topLayout=(RelativeLayout) findViewById(R.id.toplayout);
		editFieldLayout = (LinearLayout)findViewById(R.id.editFieldLayout);
		storesList=(IndexableListView) findViewById(R.id.list_retailers);
		button_layer = (LinearLayout) findViewById(R.id.button_layout);
		toField=(EditText) findViewById(R.id.to_textfield);
		toField.setTypeface(myTypeface);
		fromField=(EditText) findViewById(R.id.from_textfield);
		fromField.setTypeface(myTypeface);
		searchLayout=(LinearLayout) findViewById(R.id.Search_layout);
		searchField=(EditText) findViewById(R.id.searchField);
		searchField.setTypeface(myTypeface);
		getdirectionsLayout = (LinearLayout)findViewById(R.id.GetdirectionsLayout);
		//direction and back layout tv
		directionCurrentStepTV=(TextView) findViewById(R.id.statusNumbersTv);
		directionBackButton=(Button) findViewById(R.id.directionBack);
		directionForwardButton=(Button) findViewById(R.id.directionForward);
		stepDisplayTextTV=(TextView) findViewById(R.id.directionText);
		directionForwardButton.setOnClickListener(this);
		directionBackButton.setOnClickListener(this);
		btn_turnByturn=(ImageView) findViewById(R.id.btn_turnByturn);
		btn_turnByturn.setOnClickListener(this);
		btn_delete=(ImageView) findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);
		btn_mapshow=(ImageView) findViewById(R.id.btn_mapshow);
		btn_mapshow.setOnClickListener(this);
		btn_maptbtclose=(ImageView) findViewById(R.id.btn_maptbtclose);
		btn_maptbtclose.setOnClickListener(this);
		rl_turnByturn=(RelativeLayout) findViewById(R.id.rl_turnByturn);
		btn_maprefresh=(ImageView) findViewById(R.id.btn_maprefresh);
		btn_maprefresh.setOnClickListener(this);
		tv_RuteToRute=(TextView) findViewById(R.id.tv_RuteToRute);
		tv_RuteToRute.setTypeface(myTypeface);
		tv_followRoute=(TextView) findViewById(R.id.tv_followRoute);
		tv_followRoute.setTypeface(myTypeface);
		rl_arrows=(RelativeLayout) findViewById(R.id.rl_arrows);
		btn_arrowBack=(ImageView) findViewById(R.id.btn_arrowBack);
		btn_arrowBack.setOnClickListener(this);
		btn_arrowNext=(ImageView) findViewById(R.id.btn_arrowNext);
		btn_arrowNext.setOnClickListener(this);
		btn_arrowClose=(ImageView) findViewById(R.id.btn_arrowClose);
		btn_arrowClose.setOnClickListener(this);
		btn_mapStoreArrow=(ImageView) findViewById(R.id.btn_mapStoreArrow);
		btn_mapStoreArrow.setOnClickListener(this);
		rl_RetailerCard=(RelativeLayout) findViewById(R.id.rl_RetailerCard);
		rl_dynamic=(RelativeLayout) findViewById(R.id.rl_dynamic);
		layout_main = (RelativeLayout) findViewById(com.galbenix.R.id.layout_main);
		LinearLayout_Amenity=(RelativeLayout) findViewById(R.id.LinearLayout_Amenity);
		ll_directorySalesHeader = (LinearLayout)findViewById(R.id.ll_directorySalesHeader);
		frame_layout=(FrameLayout)findViewById(com.galbenix.R.id.frame_layout);
		// Text colour of unselected level labels in LoadLevel.onPostExecute.
		colorGray=getResources().getColor(R.color.gray);
		// Collapses the retailer detail panel to height 0; the store arrow button expands it
		// later.
		expandView(rl_dynamic, 0, 0);
		rl_levelScroll=(RelativeLayout) findViewById(R.id.ll_levelScroll);
		//cursor
		toField.setCursorVisible(false);
		fromField.setCursorVisible(false);
		// Also fires the All Stores selection, which starts a ResultDirectoryItemsTask.
		selectCategoryItems();

		//show help
		button_back.post(new Runnable() {

			@Override
			public void run() {
				SharedPreferences pref = getSharedPreferences("DISPLAY_OVERLAY", Context.MODE_PRIVATE);
				// The flag is stored only when showOverlay reports the image loaded. After an
				// OutOfMemoryError the help shows again on the next visit.
				if (!pref.getBoolean("IN_MAP_SHOWN", false)) {
					boolean resp = showOverlay();
					if (resp) {
						SharedPreferences.Editor edit = pref.edit();
						edit.putBoolean("IN_MAP_SHOWN", true); 
						edit.commit();
					}
				}
			}
		});

		//Helpers
		toField.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Before each edit, builds a fresh flat adapter over all stores, so the filter
				// below runs on every store instead of on the letter sections.
				toField.setCursorVisible(true);
				if(resultDirectoryItemList != null && !resultDirectoryItemList.isEmpty()){
					adapter=new DirectoryMapAdapter1(mActivity, resultDirectoryItemList,changeText);							
					storesList.setAdapter(adapter);

				}			

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters by a case-insensitive substring of the name; typing "ap" keeps "Apple"
				// and "Gap". Emptying the field restores the letter-sectioned list.
				if(s.length()>0 && resultDirectoryItemList != null){
					adapter.getFilter().filter(s.toString().toLowerCase());		

				}else{
					storesList.setAdapter(adapterAllStores);

				}
			}
		});

		// Same handling as the To field, except that the filter runs whenever adapter exists.
		fromField.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				fromField.setCursorVisible(true);
				if(resultDirectoryItemList != null && !resultDirectoryItemList.isEmpty()){
					adapter=new DirectoryMapAdapter1(mActivity, resultDirectoryItemList,changeText);						
					storesList.setAdapter(adapter);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s.length()>0 && adapter != null){
					adapter.getFilter().filter(s.toString().toLowerCase());
				}else{
					storesList.setAdapter(adapterAllStores);
				}

			}
		});


		searchField.setCursorVisible(false);
		searchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Both filters run on Filter's worker thread and report back separately. When one
				// category has no match, its callback replaces the list with a single section of
				// the other category.
				if(s.length()>0)
				{
					btn_turnByturn.setVisibility(View.GONE);
					btn_delete.setVisibility(View.VISIBLE);			
					adapter1.getFilter().filter(s.toString().toLowerCase(),new Filter.FilterListener() {

						@Override
						public void onFilterComplete(int count) {
							countA =count;
							// No store matches, so only the dining section remains, built over the
							// full dining list with adapter2, which its own filter narrows.
							if (count == 0) {
								adapterFilter=new CustomBaseAdapter(mActivity, resultDirectoryItemList2);
								adapterFilter.addSection(" Dining", adapter2);
								storesList.setAdapter(adapterFilter);
							}else{
								adapter1.notifyDataSetChanged();
								storesList.setAdapter(adapterFilter);
							}
						}
					});
					adapter2.getFilter().filter(s.toString().toLowerCase(), new Filter.FilterListener() {

						@Override
						public void onFilterComplete(int count) {
							countB =count;
							// No dining place matches, so only the stores section remains.
							if (count == 0) {
								adapterFilter=new CustomBaseAdapter(mActivity, resultDirectoryItemList1);
								adapterFilter.addSection(" Stores", adapter1);
								storesList.setAdapter(adapterFilter);
							}else{
								adapter2.notifyDataSetChanged();
								storesList.setAdapter(adapterFilter);
							}
						}
					});

				}else{
					// An empty search restores the Shopping/Dining list and the turn-by-turn
					// button.
					btn_turnByturn.setVisibility(View.VISIBLE);
					btn_delete.setVisibility(View.GONE);			
					storesList.setAdapter(adapterCategories);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Before each edit, adapter1 and adapter2 are rebuilt over the full lists, so
				// filtering always starts from everything. adapterFilter gets a Stores section
				// and, when dining exists, a Dining section.
				searchField.setCursorVisible(true);
				if(resultDirectoryItemList1 !=null && !resultDirectoryItemList1.isEmpty()){
					adapter1=new DirectoryMapAdapter1(mActivity, resultDirectoryItemList1,changeText);
					adapterFilter = new CustomBaseAdapter(mActivity, resultDirectoryItemList1);
					adapterFilter.addSection("  Stores", adapter1);
					storesList.setAdapter(adapterFilter);
				}
				if (resultDirectoryItemList2 != null && !resultDirectoryItemList2.isEmpty()) {
					adapter2=new DirectoryMapAdapter1(mActivity, resultDirectoryItemList2,changeText);
					adapterFilter.addSection("  Dining", adapter2);
					storesList.setAdapter(adapterFilter);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counts come from the filter callbacks, which arrive after filtering
				// completes, so this reads the counts of the last finished runs. The list hides
				// only when both were zero.
				if(countA==0  && countB==0){
					storesList.setVisibility(View.GONE);
				}else{
					storesList.setVisibility(View.VISIBLE);
				}

			}
		});

		toField.setCursorVisible(false);
		// Any touch clears the field and opens the all-stores list for the To side. Returning
		// false lets the EditText still take focus and show the keyboard.
		toField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				toField.setText("");
				isFromField= false;
				changeText=toField;
				btn_mapshow.setVisibility(View.GONE);
				linearLayoutList.setVisibility(View.VISIBLE);
				storesList.setVisibility(View.VISIBLE);
				resizeDropDown();
				setDirectoryItemsForCategory(ALL_STORES, toField);
				return false;
			}
		});


		fromField.setCursorVisible(false);
		// Same as the To field, with isFromField and changeText pointing at the From field.
		fromField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				fromField.setText("");
				isFromField=true;
				changeText=fromField;
				btn_mapshow.setVisibility(View.GONE);
				linearLayoutList.setVisibility(View.VISIBLE);
				storesList.setVisibility(View.VISIBLE);
				resizeDropDown();
				setDirectoryItemsForCategory(ALL_STORES, fromField);
				return false;
			}
		});



		// Enters Find Store mode. It hides the amenity panel, cancels a running level load and
		// shows the search controls. It hides the directions form, turns off route drawing and
		// loads the Shopping and Dining lists with no target field, so a pick shows the store on
		// the map.
		searchField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				btn_turnByturn.setVisibility(View.VISIBLE);				
				if(level_scroll.getVisibility()== View.VISIBLE)
				{
					amenity_selecor.setBackgroundResource(R.drawable.amenitymenubutton);
					levelsLayout.setVisibility(View.GONE);
					level_scroll.setVisibility(View.GONE);
				}
				mIsFindStoreClicked=true;
				changeText=null;
				searchField.setText("");
				if(loadLevel!=null)
				{
					// cancel(true) interrupts the load; LoadLevel.onCancelled then tells the image
					// builder to stop.
					boolean result=loadLevel.cancel(true);
					Log.d(TAG, "Stop thread loading level because show Find Store. Result " + result);
				}
				showOnlyFindStoreControls();
				setGetDirectionVisibility(View.GONE);
				drawdirection=false;
				resizeDropDown();
				setDirectoryItemsCategories(CATEGORY1 , CATEGORY2 , null);
				return false;
			}
		});

		mapLevelsPopupWindow = new PopupWindow(mActivity);
		layerLayoutDialog = View.inflate(mActivity, R.layout.map_layer_popup, null);
		webView.setInitialScale(1);
		webView.setLongClickable(true);
		// mkdir leaves an existing folder as it is.
		mainDirectory = new File(GalbenixStorageImpl.getStorageDirectory(mActivity),"Map");
		mainDirectory.mkdir();

		BASE_URL = "file://" + mainDirectory.getAbsolutePath()+"/" ;
		// Starts the chain: service bound, then LoadInformation, completeInterface and the first
		// LoadLevel.
		connectService("Load map");
		// Shown once completeInterface or LoadLevel finds at least one amenity layer on the level.
		amenity_selecor.setVisibility(View.GONE);
	}

	/**
	 * Binds DeliveryWebService with BIND_AUTO_CREATE through the application context. When
	 * connected, LoadInformation loads the data in the background and then builds the map UI.
	 * dialogMessage is the progress text.
	 */
	public void connectService(final String dialogMessage) {
		connection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) { }

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.d(TAG, "Service was connected with activity");
				loadInformation = new LoadInformation(mActivity, service, dialogMessage);
				loadInformation.execute();
			}
		};
		TC2Application.getAppContext().bindService(new Intent(TC2Application.getAppContext(),
				DeliveryWebService.class), connection, Context.BIND_AUTO_CREATE);
		Log.d(TAG, "Launch method connectSearvice");
	}


	/**
	 * Reuses the cached all-stores list when it has items. Otherwise ResultDirectoryItemsTask
	 * reads categoryName from storage, downloading the directory if the read gives null. Either
	 * way updateList binds the rows to changeFocusView.
	 */
	private void setDirectoryItemsForCategory(String categoryName, TextView changeFocusView) {
		if (resultDirectoryItemList != null && !resultDirectoryItemList.isEmpty()) {		
			updateList(changeFocusView);
		} else {
			ResultDirectoryItemsTask task = new ResultDirectoryItemsTask(mActivity, categoryName, changeFocusView);
			task.execute();
		}

	}


	/**
	 * Needs both the shopping and the dining list. If either is missing or empty, two tasks reload
	 * them, one per category, and each rebuilds the list when it finishes.
	 */
	private void setDirectoryItemsCategories(String categoryName1,String Category2, TextView changeFocusView) {
		if (resultDirectoryItemList1 != null && !resultDirectoryItemList1.isEmpty()  && resultDirectoryItemList2 != null && !resultDirectoryItemList2.isEmpty() ) {		
			updateListCategory(changeFocusView);
		} else {
			ResultDirectoryItemsTaskCategories task = new ResultDirectoryItemsTaskCategories(mActivity, categoryName1, changeFocusView);
			task.execute();
			ResultDirectoryItemsTaskCategories task2 = new ResultDirectoryItemsTaskCategories(mActivity, Category2, changeFocusView);
			task2.execute();
		}

	}


	/**
	 * Favorite stores of the property, matched against the STORE ids that PrefUtils keeps.
	 */
	private List<DirectoryWithOffer> initDatabaseOperaions(){
		List<DirectoryWithOffer> result = storage.getAllFavDirectoryItems(propertyUUID,
				PrefUtils.getFavorites(this,PrefUtils.FavoriteType.STORE));
		return result;


	}

	/**
	 * Fallback for a null all-stores list. It downloads the property directory, re-reads
	 * ALL_STORES from storage and rebuilds the letter list for changeEditText; a ResponseException
	 * appears as an error dialog instead.
	 */
	private class DirectoryTask extends AsyncTask<String, Void, Void> {

		private GeneralActivity mContext;
		private Exception ex;
		GalbenixClient client;
		private TextView changeEditText;

		public DirectoryTask(GeneralActivity context, TextView changeEditText) {
			mContext = context;
			this.changeEditText=changeEditText;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A dialog already showing from the caller is kept rather than stacked.
			if (mContext.getProgressDialog() == null || !getProgressDialog().isShowing()) {
				mContext.showProgressDialog("Please wait...");
				mContext.setProgressDialogCancelable(false);
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			client = mContext.getTC2Application().getClient();
			try {
				Directory directory = client.loadPropertyDirectory(propertyUUID);
				// A null or empty directory leaves the list as it was.
				if (directory != null && !directory.isEmpty()) {
					resultDirectoryItemList=storage.getDirectoryItemsForCategory(propertyUUID, ALL_STORES);
				}
			} catch (ResponseException ex) {
				this.ex = ex;
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void directory) {
			super.onPostExecute(directory);
			if (ex != null) {
				mContext.dismissProgressDialog();
				mContext.showMessageDialog("Error", ex.getMessage() + "");
			} else {
				updateList(changeEditText);
				mContext.dismissProgressDialog();
			}
		}
	}


	/**
	 * Sorts the all-stores list and splits it into sections by first letter, each backed by a
	 * DirectoryAdapter bound to changeFocusEditext. Example: Apple, avis and Bose give section A
	 * with Apple and avis, since letters are compared ignoring case, and section B with Bose.
	 * Without a list only an empty adapter is built and the ListView is left unchanged.
	 */
	private void updateList(TextView changeFocusEditext) {
		List<DirectoryWithOffer> adapterList = null;
		if(resultDirectoryItemList != null && !resultDirectoryItemList.isEmpty()){		
			adapterList = resultDirectoryItemList;
		} 			
		adapterAllStores=new CustomBaseAdapter(mActivity, adapterList);

		ArrayList<DirectoryWithOffer> sectionProgramsList = new ArrayList<DirectoryWithOffer>();
		if (adapterList != null) {

			// Sorts in place by DirectoryWithOffer's natural order; the grouping relies on equal
			// first letters ending up next to each other.
			Collections.sort(adapterList);
			String keyText="";
			for (int i = 0; i < adapterList.size(); i++) {
				// The first item sets the opening letter.
				if (i == 0) {
					keyText = (adapterList.get(i).getDirectoryItem()).getName().substring(0, 1);
					Log.d("DirectoryScreenActivity","***"+keyText);
				}
				// A new first letter closes the running section under the previous letter and
				// starts a new one with this item.
				if (!keyText.equalsIgnoreCase(adapterList.get(i).getDirectoryItem().getName().substring(0, 1))) {

					DirectoryAdapter dbadapter = new DirectoryAdapter( mActivity, sectionProgramsList, changeFocusEditext);
					adapterAllStores.addSection(keyText.toUpperCase(), dbadapter);
					keys.add(keyText.toUpperCase());
					sectionProgramsList = new ArrayList<DirectoryWithOffer>();
					sectionProgramsList.add(adapterList.get(i));
					keyText = adapterList.get(i).getDirectoryItem().getName().substring(0, 1);
				} else {
					sectionProgramsList.add(adapterList.get(i));
				}

			}
			// The loop never closes the last section, so it is added here.
			DirectoryAdapter dbadapter = new DirectoryAdapter( mActivity, sectionProgramsList, changeFocusEditext);
			adapterAllStores.addSection(keyText.toUpperCase(), dbadapter);
			keys.add(keyText);

			storesList.setAdapter(adapterAllStores);

		}
	}


	/**
	 * Builds one adapter with a " Shopping" section from the shopping list and a " Dining" section
	 * from the dining list, each sorted first. A missing or empty list adds no section.
	 */
	private void updateListCategory(TextView changeFocusEditext) {
		List<DirectoryWithOffer> adapterList1 = null;
		List<DirectoryWithOffer> adapterList2 = null;

		if(resultDirectoryItemList1 != null && !resultDirectoryItemList1.isEmpty()){		
			adapterList1 = resultDirectoryItemList1;
		} 			

		if(resultDirectoryItemList2 != null && !resultDirectoryItemList2.isEmpty()){		
			adapterList2 = resultDirectoryItemList2;

		} 			
		adapterCategories=new CustomBaseAdapter(mActivity, adapterList1);

		ArrayList<DirectoryWithOffer> sectionProgramsList1 = new ArrayList<DirectoryWithOffer>();
		ArrayList<DirectoryWithOffer> sectionProgramsList2 = new ArrayList<DirectoryWithOffer>();

		if (adapterList1 != null) {

			Collections.sort(adapterList1);

			for (int i = 0; i < adapterList1.size(); i++) {

				sectionProgramsList1.add(adapterList1.get(i));
			}

			DirectoryAdapter dbadapter = new DirectoryAdapter(mActivity, sectionProgramsList1, changeFocusEditext);
			adapterCategories.addSection(" Shopping", dbadapter);

			storesList.setAdapter(adapterCategories);

		}
		if(adapterList2 != null){


			Collections.sort(adapterList2);

			for(int i=0;i<adapterList2.size();i++){


				sectionProgramsList2.add(adapterList2.get(i));
			}
			DirectoryAdapter  dbadapter = new DirectoryAdapter( mActivity, sectionProgramsList2, changeFocusEditext);
			adapterCategories.addSection(" Dining", dbadapter);

			storesList.setAdapter(adapterCategories);
		}
	}




	/**
	 * Loads one category, into the shopping list when its name equals CATEGORY1 ignoring case and
	 * into the dining list otherwise, and refreshes favorites. Two instances run for one refresh.
	 * Each onPostExecute rebuilds the category list from whatever lists are loaded by then.
	 */
	private class ResultDirectoryItemsTaskCategories extends AsyncTask<String, Void, Void> {

		Activity mActivity;
		String categoryName;
		TextView changeFocusView;

		public ResultDirectoryItemsTaskCategories(Activity mActivity, String categoryName, TextView changeFocusView) {
			this.mActivity = mActivity;
			this.categoryName = categoryName;
			this.changeFocusView = changeFocusView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (getProgressDialog() == null || !getProgressDialog().isShowing()) {
				showProgressDialog("Please wait...");
				setProgressDialogCancelable(false);
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			if(categoryName.equalsIgnoreCase(CATEGORY1)){
				resultDirectoryItemList1 = storage.getDirectoryItemsForCategory(propertyUUID, categoryName);
			}else {
				resultDirectoryItemList2 = storage.getDirectoryItemsForCategory(propertyUUID,categoryName);

			}
			favDirectoryItemList = initDatabaseOperaions();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Only a null shopping list triggers the download fallback, which refills both lists.
			if (resultDirectoryItemList1 == null && !categoryName.equalsIgnoreCase(getString(R.string.Favorites))) {
				new DirectoryTaskCategory((GeneralActivity) mActivity,changeFocusView).execute(new String[0]);
			} else {
				updateListCategory(changeFocusView);
				dismissProgressDialog();
			}
		}
	}

	/**
	 * Reads one category into resultDirectoryItemList and refreshes favorites. If the read gives
	 * null and the category is not Favorites, DirectoryTask downloads the directory and fills the
	 * list with ALL_STORES.
	 */
	private class ResultDirectoryItemsTask extends AsyncTask<String, Void, Void> {

		Activity mActivity;
		String categoryName;
		TextView changeFocusView;

		public ResultDirectoryItemsTask(Activity mActivity, String categoryName, TextView changeFocusView) {
			this.mActivity = mActivity;
			this.categoryName = categoryName;
			this.changeFocusView = changeFocusView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (getProgressDialog() == null || !getProgressDialog().isShowing()) {
				showProgressDialog("Please wait...");
				setProgressDialogCancelable(false);
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			resultDirectoryItemList = storage.getDirectoryItemsForCategory(propertyUUID, categoryName);
			favDirectoryItemList = initDatabaseOperaions();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (resultDirectoryItemList == null && !categoryName.equalsIgnoreCase(getString(R.string.Favorites))) {
				new DirectoryTask((GeneralActivity) mActivity,changeFocusView).execute(new String[0]);
			} else {
				updateList(changeFocusView);
				dismissProgressDialog();
			}
		}
	}


	/**
	 * Fills the spinner with the property's categories headed by Favorites and selects All Stores,
	 * which fires OnCategorySpinnerCL. With no categories the spinner gets one blank entry and no
	 * listener.
	 */
	private void selectCategoryItems() {
		mCategorySpinnerList = storage.getCategoriesNames(propertyUUID);
		if ( mCategorySpinnerList != null && mCategorySpinnerList.size() > 0 ) {
			// Favorites goes first in the category list
			mCategorySpinnerList.add(0, getString(R.string.Favorites));
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, 
					R.layout.spinner_item_stores, mCategorySpinnerList);
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			mCategorySpinner.setAdapter(adapter);
			mCategorySpinner.setOnItemSelectedListener(OnCategorySpinnerCL);
			// indexOf counts the inserted Favorites entry, so All Stores stored first ends up at
			// position 1.
			mCategorySpinner.setSelection(mCategorySpinnerList.indexOf(ALL_STORES));
		} else {
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, 
					android.R.layout.simple_spinner_item, new String[]{""});
			mCategorySpinner.setAdapter(adapter);
		}
	}

	/**
	 * Each selection reloads resultDirectoryItemList for that category, with no target field, so
	 * picks show the store on the map.
	 */
	private AdapterView.OnItemSelectedListener OnCategorySpinnerCL = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
			final String categoryName = mCategorySpinnerList.get(position);
			ResultDirectoryItemsTask task = new ResultDirectoryItemsTask(mActivity, categoryName, null);
			task.execute();

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * Runs loadInformation off the UI thread behind a progress dialog with the caller's title,
	 * then completeInterface on the UI thread.
	 */
	public class LoadInformation extends AsyncTask<Void, Void, Void> {

		private static final String TAG = "LOAD_INFORMATION";
		private String title;
		private Activity activity;
		private IBinder service;


		public LoadInformation(Activity context, IBinder service , String title){
			this.activity = context;
			this.title = title;
			this.service = service;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d(TAG, "Start load");
			showProgressDialog(title);
		}

		@Override
		protected Void doInBackground(Void... params) {
			loadInformation(service);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.d(TAG, "End load");
			completeInterface();	
			dismissProgressDialog();
			Log.d(TAG, "init Interface successfully");

		}
	}

	/**
	 * Reads the map and the three store lists from storage and downloads turn-by-turn data if
	 * storage has none. It downloads the map only if storage had none. Download failures are
	 * logged and leave map null, which completeInterface treats as nothing to show.
	 */
	public void loadInformation(IBinder service){
		final Context context = TC2Application.getAppContext();
		map = GalbenixStorageImpl.getPropertyMap(context, propertyUUID);
		// The all-stores list and the shopping list both come from ALL_STORES.
		resultDirectoryItemList=storage.getDirectoryItemsForCategory(propertyUUID, ALL_STORES);
		resultDirectoryItemList1=storage.getDirectoryItemsForCategory(propertyUUID, ALL_STORES);
		resultDirectoryItemList2=storage.getDirectoryItemsForCategory(propertyUUID, CATEGORY2);
		boolean isTBTDBPresent = storage.existPropertyMapDirections(propertyUUID);
		if(!isTBTDBPresent)
		{
			try {
				galbeNixClient.loadPropertyTurnByTurnMap(propertyUUID);
			} catch (ResponseException e1) {

				e1.printStackTrace();
			}
		}
		if (map == null) {
			Log.d(TAG, "Map is null load property map" );
			try {
				map = galbeNixClient.loadPropertyMap(propertyUUID);
			} catch (Exception e) {
				Log.d(TAG, "loadPropertyMap error: " + e.getMessage());
			}
		} else {
			Log.d(TAG, "Map is available");
		}
	}

	/**
	 * Starts a LoadLevel for the passed store's level. With no store it loads the first level and
	 * makes it currentLevel; a map with no levels loads nothing. The amenity selector appears if
	 * createAmenityButton finds an amenity on currentLevel.
	 */
	public void completeInterface()
	{

		if(map!=null)
		{
			if(map.getLevels() != null && map.getLevels().length > 0)
			{	
				if (storeLevel == null) { 
					Log.d(TAG, "Show default first level");
					currentLevel = map.getLevels()[0];
					loadLevel = new LoadLevel(map.getLevels()[0]);
					loadLevel.execute();

				} else {
					Log.d(TAG, "Show level - "+ storeLevel);
					loadLevel = new LoadLevel(storeLevel);
					loadLevel.execute();


				}
			}
			if (createAmenityButton(layerLayoutDialog)>0)
			{
				amenity_selecor.setVisibility(View.VISIBLE);	
			}
		}
	}

	private void setAmenityLayerVisibility(int isvisible){
		getdirections_btn.setVisibility(isvisible);
		find_location_btn.setVisibility(isvisible);
		buttonLayout.setVisibility(isvisible);
	}
	/**
	 * Dispatches every button of the screen by view id. The arrow, map-show, back and close
	 * branches share the step state with LoadLevel, so their order of updates matters.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.home_btn) {
			if(level_scroll.getVisibility() == View.VISIBLE){
				level_scroll.setVisibility(View.GONE);
			}
			if(buttonLayout!=null && buttonLayout.getVisibility()==View.VISIBLE){
				buttonLayout.setVisibility(View.GONE);
			}
			List<DynamicPage> resultPage = getTC2Application().getAllResultPages();
			if (resultPage != null) {
				resultPage.clear();
			}
			// When mShowBackButton is set, this acts as Back; otherwise it clears the frame
			// history and brings the lobby to the front.
			if (mShowBackButton) {
				mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			} else {
				HistoryFramePage.getInstance().clear();
				Intent intent = new Intent(mActivity, LobbyPageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mActivity.startActivity(intent);
			}

		}else if(v.getId() == R.id.getdirection_button){
			toField.setText("");
			fromField.setText("");
			if(levelsLayout!=null && levelsLayout.getVisibility()==View.VISIBLE){				
				levelsLayout.setVisibility(View.GONE);
				level_scroll.setVisibility(View.GONE);
			}
			setAmenityLayerVisibility(View.GONE);

			if (mapLevelsPopupWindow.isShowing()) {
				mapLevelsPopupWindow.dismiss();
			}
			// Only the flag is set here. The route itself is computed by a later LoadLevel, after
			// both stores are picked.
			drawdirection=true;
			getdirectionsLayout.setVisibility(View.VISIBLE);
			setRouteVisibility(View.GONE);
			mActivity.findViewById(R.id.begin_direction_btn).setVisibility(View.VISIBLE);
			fromField.setText(null);
			toField.setText(null);
			topLayout.setVisibility(View.VISIBLE);
			editFieldLayout.setVisibility(View.VISIBLE);

		}else if(v.getId() == R.id.findstore_back) {
			finish();
		}else if (v.getId() == R.id.directory_map) {
			Intent intent = new Intent(this, DirectoryListActivity.class);
			intent.putExtra("TITLE", "Directory");
			startActivity(intent);

		}else if(v.getId() == R.id.amenity_selecor){
			rl_RetailerCard.setVisibility(View.GONE);
			if(level_scroll.getVisibility()== View.VISIBLE)
			{
				amenity_selecor.setBackgroundResource(R.drawable.amenitymenubutton);
				levelsLayout.setVisibility(View.GONE);
				level_scroll.setVisibility(View.GONE);

			}else{
				if(editFieldLayout.getVisibility() == View.VISIBLE || rl_turnByturn.getVisibility()== View.VISIBLE){
					if(storeLevel != null){
						currentLevel = storeLevel;
					}
					drawdirection=false;
					loadLevel = new LoadLevel(currentLevel);
					loadLevel.execute();
				}
				amenity_selecor.setBackgroundResource(R.drawable.amenitymenubuttonselected);
				int height_ll=createAmenityButton(layerLayoutDialog);
				// The space left is the frame height minus the amenity bar and the search layout.
				// Example: 900 − (80 + 100) = 720, so a taller panel is limited to 720 and placed
				// above the bar.
				int height_screen=frame_layout.getHeight()-(LinearLayout_Amenity.getHeight()+searchLayout.getHeight());
				if(height_screen<height_ll){
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height_screen);
					params.addRule(RelativeLayout.ABOVE,R.id.LinearLayout_Amenity);
					rl_levelScroll.setLayoutParams(params);
				}
				editFieldLayout.setVisibility(View.GONE);
				rl_arrows.setVisibility(View.GONE);
				rl_turnByturn.setVisibility(View.GONE);
				btn_turnByturn.setVisibility(View.GONE);
				btn_mapshow.setVisibility(View.GONE);
				searchLayout.setVisibility(View.VISIBLE);
				level_scroll.setVisibility(View.VISIBLE);
				levelsLayout.setVisibility(View.VISIBLE);
			}
		}else if(v.getId() == R.id.button_show_layer_amenities){
			if(levelsLayout.getVisibility() == View.VISIBLE){
				levelsLayout.setVisibility(View.GONE);
				level_scroll.setVisibility(View.GONE);
			}
			//amenities
			blinkTask=new CreateBlinkLayer(LAYER_AMENITIES_ICONS,"Bathrooms & Amenities");
			blinkTask.execute();
		}else if(v.getId() == R.id.button_show_layer_elevator){
			if(levelsLayout.getVisibility() == View.VISIBLE){
				levelsLayout.setVisibility(View.GONE);
				level_scroll.setVisibility(View.GONE);
			}
			//elevator
			blinkTask=new CreateBlinkLayer(LAYER_EVEL_ICON,"Elevators and Escalators");
			blinkTask.execute();

		}else if(v.getId() == R.id.button_show_layer_family){
			if(levelsLayout.getVisibility() == View.VISIBLE){
				levelsLayout.setVisibility(View.GONE);
				level_scroll.setVisibility(View.GONE);
			}
			//family amenities
			blinkTask=new CreateBlinkLayer(LAYER_FAMALY_ICON,"Family Amenities");
			blinkTask.execute();

		}else if(v.getId() == R.id.img_back_btn)
		{
			directionCurrentStepInRoute = -1;
			isBackORForwardButtonPressed = false;
			drawdirection=false;
			linearLayoutList.setVisibility(View.GONE);
			storesList.setVisibility(View.GONE);

			resizeDropDown();

			// getDirections layout  no show
			searchLayout.setVisibility(View.GONE);
			getdirectionsLayout.setVisibility(View.GONE);
			setRouteVisibility(View.GONE);
			setAmenityLayerVisibility(View.VISIBLE);
			if( listOfsteps !=null && !listOfsteps.isEmpty()){
				mIsFindStoreClicked = false;
				listOfsteps.clear();
				listOfsteps = null;
				begin_drc_btn.setEnabled(false);
				todirectoryitem=null;

				if(fromdirectoryItem!=null){
					mMapLocationX=fromdirectoryItem.getMapLocationX();
					mMapLocationY=fromdirectoryItem.getMapLocationY();
					currentLevel=fromdirectoryItem.getLevel();
					storeLevel=currentLevel;
				}
				else{
					// Level name used when no from store is set.
					currentLevel = "Level 1";
				}
				LoadLevel level=new LoadLevel(currentLevel);
				level.execute();
			}
		}else if(v.getId() ==R.id.btn_mapshow)
		{

			editFieldLayout.setVisibility(View.GONE);
			btn_mapshow.setVisibility(View.GONE);
			rl_turnByturn.setVisibility(View.VISIBLE);
			rl_arrows.setVisibility(View.VISIBLE);
			tv_RuteToRute.setText(fromField.getText()+" to "+toField.getText());
			// Runs only with both fields filled; the from branch reads fromdirectoryItem, which an
			// adapter row set.
			if(fromField.getText()!=null && !fromField.getText().toString().equalsIgnoreCase("") && toField.getText()!=null && !toField.getText().toString().equalsIgnoreCase("")){

				// Level order: the from store's own level; else the second character of its
				// retailer zone ID; else, when no retailer is stored, the to store's level.
				// Example: zone ID "Z2A" gives level "2".
				if(fromdirectoryItem.getLevel() != null && !fromdirectoryItem.getLevel().equalsIgnoreCase("")){
					currentLevel=fromdirectoryItem.getLevel();
				}else {
					//for retailers
					Retailer retailer=storage.getRetailerByretailerID(propertyUUID, fromdirectoryItem.getId());
					if(retailer != null){
						String zoneID=retailer.getZoneID();
						if(zoneID != null){
							currentLevel=zoneID.charAt(1)+"";
						}

					}else if(todirectoryitem.getLevel() != null && !todirectoryitem.getLevel().equalsIgnoreCase("")){
						//get level from find location
						currentLevel=todirectoryitem.getLevel();

					}
				}

				if(currentLevel != null && !currentLevel.equalsIgnoreCase("") ){
					drawdirection=true;
					loadLevel = new LoadLevel(currentLevel);
					loadLevel.execute();

					// listOfsteps here is what the previous route load left; the LoadLevel just
					// started replaces it later.
					if(listOfsteps != null && !listOfsteps.isEmpty()){
						directionCurrentStepInRoute++;
						if(directionCurrentStepInRoute<listOfsteps.size()){
							btn_arrowBack.setEnabled(true);
							String zoneLevel=listOfsteps.get(directionCurrentStepInRoute).getZone().getZoneLevel();
							if(zoneLevel != null && !zoneLevel.equalsIgnoreCase(currentLevel)){
								isBackORForwardButtonPressed =true;
								currentLevel=zoneLevel;   
								drawdirection=true;
								loadLevel = new LoadLevel(zoneLevel);
								loadLevel.execute();
							}else {


								if (creatorSingleImage != null) {
									int width = creatorSingleImage.getWidth();
									int height = creatorSingleImage.getHeight();
									double POSITION_X = listOfsteps.get(directionCurrentStepInRoute).getZone().getXposition();
									double POSITION_Y = listOfsteps.get(directionCurrentStepInRoute).getZone().getYposition();
									// Zoom is an integer string; "3" sets the initial scale to 300
									// percent.
									webView.setInitialScale(Integer.parseInt(listOfsteps.get(directionCurrentStepInRoute).getZoom()) * 100);
									int zoom = Integer.parseInt(listOfsteps.get(directionCurrentStepInRoute).getZoom());
									// Step positions are percents of the image. With width 2000
									// and X 25, x = 2000 * 25 / 100 = 500.
									int x = (int) (width * POSITION_X / 100);
									int y = (int) (height * POSITION_Y / 100);


									//for routes
									if(directionCurrentStepInRoute < listOfsteps.size()-1){

										if (listOfsteps.get(directionCurrentStepInRoute + 1).getZone().getZoneLevel().equalsIgnoreCase(listOfsteps.get(directionCurrentStepInRoute).getZone().getZoneLevel()))
										{
											int x1 = (int) (width * listOfsteps.get(directionCurrentStepInRoute).getZone().getXposition() / 100);
											int y1 = (int) (height * listOfsteps.get(directionCurrentStepInRoute).getZone().getYposition() / 100);

											int x2 = (int) (width * listOfsteps.get(directionCurrentStepInRoute +1).getZone().getXposition() / 100);
											int y2 = (int) (height * listOfsteps.get(directionCurrentStepInRoute +1).getZone().getYposition() / 100);

											//show route from one point to another
											showRoute(x1, y1, x2, y2, zoom);
										}else
										{
											//show single position
											flashTask = new FlashCurrentStep(x, y, zoom);
											flashTask.execute();
										}
									}
									else
									{
										//show single position
										flashTask = new FlashCurrentStep(x, y, zoom);
										flashTask.execute();	
									}				
								}
							}
							String displayText=listOfsteps.get(directionCurrentStepInRoute).getDisplayText();
							// In the pattern the dot matches any character, and only the first
							// placeholder is replaced. The name is quoted, so a $ or \ in it is
							// shown as written.
							displayText=displayText.replaceFirst("\\[TO.RETAILER\\]", java.util.regex.Matcher.quoteReplacement(todirectoryitem.getName()));
							tv_followRoute.setText(displayText);
							// At the last step Next gives way to Close.
							if(directionCurrentStepInRoute==listOfsteps.size()-1)
							{
								btn_arrowNext.setVisibility(View.GONE);
								btn_arrowClose.setVisibility(View.VISIBLE);
								btn_arrowNext.setEnabled(false);
							}
							else
							{
								btn_arrowNext.setEnabled(true);
							}
						}
						// Back to -1 so that LoadLevel.onPostExecute, which increments before
						// showing a step, starts the new route at step 0.
						directionCurrentStepInRoute=-1;
					} 
				}else {

					// No level could be found, so a message opens whose Close button returns to
					// the map and reloads currentLevel.
					drawdirection=false;
					showMessageDialog("","No directions found");
					getMessageDialog().setButton1("Close", new OnClickListener() {

						@Override
						public void onClick(View v) {
							img_bck_btn.performClick();
							LoadLevel level=new LoadLevel(currentLevel);
							level.execute();
						}
					});
				}

			}


		}else if(v.getId() ==R.id.btn_arrowBack){
			if(btn_arrowClose.getVisibility() == View.VISIBLE){
				btn_arrowClose.setVisibility(View.GONE);
				btn_arrowNext.setVisibility(View.VISIBLE);
			}
			if(listOfsteps != null && !listOfsteps.isEmpty()){
				// Next is re-enabled because a later step now exists.
				directionCurrentStepInRoute--;
				if(!btn_arrowNext.isEnabled()){
					btn_arrowNext.setEnabled(true);
				}
				if(directionCurrentStepInRoute >-1){
					String zoneLevel=listOfsteps.get(directionCurrentStepInRoute).getZone().getZoneLevel();
					if(zoneLevel != null && !zoneLevel.equalsIgnoreCase(currentLevel)){
						isBackORForwardButtonPressed =true;
						currentLevel=zoneLevel;   
						drawdirection=true;
						loadLevel = new LoadLevel(zoneLevel);
						loadLevel.execute();

					}else {
						if (creatorSingleImage != null) {
							int width = creatorSingleImage.getWidth();
							int height = creatorSingleImage.getHeight();
							double POSITION_X = listOfsteps.get(directionCurrentStepInRoute).getZone().getXposition();
							double POSITION_Y = listOfsteps.get(directionCurrentStepInRoute).getZone().getYposition();
							int zoom = Integer.parseInt(listOfsteps.get(directionCurrentStepInRoute).getZoom());
							int x = (int) (width * POSITION_X / 100);
							int y = (int) (height * POSITION_Y / 100);


							//for routes
							if(directionCurrentStepInRoute > -1){


								if (listOfsteps.get(directionCurrentStepInRoute + 1).getZone().getZoneLevel().equalsIgnoreCase(listOfsteps.get(directionCurrentStepInRoute).getZone().getZoneLevel()))
								{
									int x2 = (int) (width * listOfsteps.get(directionCurrentStepInRoute+1).getZone().getXposition() / 100);
									int y2 = (int) (height * listOfsteps.get(directionCurrentStepInRoute+1).getZone().getYposition() / 100);

									int x1 = (int) (width * listOfsteps.get(directionCurrentStepInRoute).getZone().getXposition() / 100);
									int y1 = (int) (height * listOfsteps.get(directionCurrentStepInRoute).getZone().getYposition() / 100);
									//show route from one point to another
									showRoute(x1, y1, x2, y2, zoom);
								}else
								{
									//show single position
									flashTask = new FlashCurrentStep(x, y, zoom);
									flashTask.execute();
								}
							}
							else
							{
								//show single position
								flashTask = new FlashCurrentStep(x, y, zoom);
								flashTask.execute();	
							}				
						}


					}
					String displayText=listOfsteps.get(directionCurrentStepInRoute).getDisplayText();
					displayText=displayText.replaceFirst("\\[TO.RETAILER\\]", java.util.regex.Matcher.quoteReplacement(todirectoryitem.getName()));
					tv_followRoute.setText(displayText);
					// Back is disabled on the first step.
					if(directionCurrentStepInRoute==0)
					{
						btn_arrowBack.setEnabled(false);
					}

				}else{
					// Below step 0, Back is disabled.
					btn_arrowBack.setEnabled(false);
				}
			}		
		}else if(v.getId() ==R.id.btn_arrowNext){
			if(listOfsteps != null && !listOfsteps.isEmpty()){
				directionCurrentStepInRoute++;
				if(directionCurrentStepInRoute<listOfsteps.size()){
					btn_arrowBack.setEnabled(true);
					String zoneLevel=listOfsteps.get(directionCurrentStepInRoute).getZone().getZoneLevel();
					if(zoneLevel != null && !zoneLevel.equalsIgnoreCase(currentLevel)){
						isBackORForwardButtonPressed =true;
						currentLevel=zoneLevel;   
						drawdirection=true;
						loadLevel = new LoadLevel(zoneLevel);
						loadLevel.execute();
					}else {


						if (creatorSingleImage != null) {
							int width = creatorSingleImage.getWidth();
							int height = creatorSingleImage.getHeight();
							double POSITION_X = listOfsteps.get(directionCurrentStepInRoute).getZone().getXposition();
							double POSITION_Y = listOfsteps.get(directionCurrentStepInRoute).getZone().getYposition();
							// Scale is the step's zoom times 100, as in the map-show branch.
							webView.setInitialScale(Integer.parseInt(listOfsteps.get(directionCurrentStepInRoute).getZoom()) * 100);
							int zoom = Integer.parseInt(listOfsteps.get(directionCurrentStepInRoute).getZoom());
							int x = (int) (width * POSITION_X / 100);
							int y = (int) (height * POSITION_Y / 100);


							//for routes
							if(directionCurrentStepInRoute < listOfsteps.size()-1){

								if (listOfsteps.get(directionCurrentStepInRoute + 1).getZone().getZoneLevel().equalsIgnoreCase(listOfsteps.get(directionCurrentStepInRoute).getZone().getZoneLevel()))
								{
									int x1 = (int) (width * listOfsteps.get(directionCurrentStepInRoute).getZone().getXposition() / 100);
									int y1 = (int) (height * listOfsteps.get(directionCurrentStepInRoute).getZone().getYposition() / 100);

									int x2 = (int) (width * listOfsteps.get(directionCurrentStepInRoute +1).getZone().getXposition() / 100);
									int y2 = (int) (height * listOfsteps.get(directionCurrentStepInRoute +1).getZone().getYposition() / 100);

									//show route from one point to another
									showRoute(x1, y1, x2, y2, zoom);
								}else
								{
									//show single position
									flashTask = new FlashCurrentStep(x, y, zoom);
									flashTask.execute();
								}
							}
							else
							{
								//show single position
								flashTask = new FlashCurrentStep(x, y, zoom);
								flashTask.execute();	
							}				
						}
					}

					String displayText=listOfsteps.get(directionCurrentStepInRoute).getDisplayText();
					displayText=displayText.replaceFirst("\\[TO.RETAILER\\]", java.util.regex.Matcher.quoteReplacement(todirectoryitem.getName()));
					tv_followRoute.setText(displayText);
					if(directionCurrentStepInRoute==listOfsteps.size()-1)
					{
						btn_arrowNext.setVisibility(View.GONE);
						btn_arrowClose.setVisibility(View.VISIBLE);
						btn_arrowNext.setEnabled(false);
					}
					else
					{
						btn_arrowNext.setEnabled(true);
					}

				}
			}		
		}else if(v.getId() ==R.id.button_back)
		{
			finish();
		}else if(v.getId() ==R.id.btn_turnByturn)
		{
			if(todirectoryitem!=null){
				toField.setText(todirectoryitem.getName());
			}
			rl_RetailerCard.setVisibility(View.GONE);
			editFieldLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
			storesList.setVisibility(View.GONE);
			LinearLayout_Amenity.setVisibility(View.VISIBLE);
			imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
			if(level_scroll.getVisibility()== View.VISIBLE ){
				int height_screen=frame_layout.getHeight()-(LinearLayout_Amenity.getHeight()+editFieldLayout.getHeight());
				if(height_screen < rl_levelScroll.getHeight()){
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height_screen);
					params.addRule(RelativeLayout.ABOVE,R.id.LinearLayout_Amenity);
					rl_levelScroll.setLayoutParams(params);
				}
			}	
		}else if(v.getId() ==R.id.btn_delete)
		{
			searchField.setText("");
		}else if(v.getId() ==R.id.btn_maptbtclose)
		{
			editFieldLayout.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			storesList.setVisibility(View.GONE);
			btn_mapshow.setVisibility(View.GONE);
			btn_turnByturn.setVisibility(View.GONE);
			toField.setText("");
			fromField.setText("");
			isClickDirectionsRetailCard=false;
			if(level_scroll.getVisibility()== View.VISIBLE){
				int height_screen=frame_layout.getHeight()-(LinearLayout_Amenity.getHeight()+searchLayout.getHeight());
				if(height_screen < rl_levelScroll.getHeight()){
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height_screen);
					params.addRule(RelativeLayout.ABOVE,R.id.LinearLayout_Amenity);
					rl_levelScroll.setLayoutParams(params);
				}
			}
			
		}else if(v.getId() == R.id.btn_maprefresh||v.getId() == R.id.btn_arrowClose)
		{
			if(btn_arrowClose.getVisibility() == View.VISIBLE){
				btn_arrowClose.setVisibility(View.GONE);
				btn_arrowNext.setVisibility(View.VISIBLE);
			}
			editFieldLayout.setVisibility(View.GONE);
			btn_mapshow.setVisibility(View.GONE);
			rl_turnByturn.setVisibility(View.GONE);
			rl_arrows.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			btn_turnByturn.setVisibility(View.GONE);
			fromField.setText("");
			toField.setText("");
			directionCurrentStepInRoute = -1;
			isBackORForwardButtonPressed = false;
			drawdirection=false;
			if( listOfsteps !=null && !listOfsteps.isEmpty()){
				mIsFindStoreClicked = false;
				listOfsteps.clear();
				listOfsteps = null;
				fromdirectoryItem=null;
				if(todirectoryitem!=null){
					mMapLocationX=todirectoryitem.getMapLocationX();
					mMapLocationY=todirectoryitem.getMapLocationY();
					currentLevel=todirectoryitem.getLevel();
					storeLevel=currentLevel;
				}
				else{
					currentLevel = "Level 1";
				}
				LoadLevel level=new LoadLevel(currentLevel);
				level.execute();
			}
			btn_arrowBack.setEnabled(true);
			btn_arrowNext.setEnabled(true);
		}else if(v.getId() ==R.id.btn_mapStoreArrow)
		{
			if(rl_dynamic.getHeight()==0){
				if(!isClickDirectionsRetailCard){
					expandView(rl_dynamic, rl_dynamic.getHeight(), frame_layout.getHeight()-(ll_directorySalesHeader.getHeight() + LinearLayout_Amenity.getHeight()));
					searchLayout.setVisibility(View.GONE);
				}else{
					expandView(rl_dynamic, rl_dynamic.getHeight(), frame_layout.getHeight()-(ll_directorySalesHeader.getHeight()+ LinearLayout_Amenity.getHeight()));
					editFieldLayout.setVisibility(View.GONE);
				}

				btn_mapStoreArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.mapstorearrowdown));
			}
			else
			{

				expandView(rl_dynamic, rl_dynamic.getHeight(), 0);
				if(!isClickDirectionsRetailCard){
					searchLayout.setVisibility(View.VISIBLE);
				}else{
					editFieldLayout.setVisibility(View.VISIBLE);
				}
				btn_mapStoreArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.mapstorearrowup));
			}
		}
	}
	/**
	 * Turns a segment into four dots ending at the second point: the quarter point, the midpoint,
	 * the three-quarter point and the end. Example: x1 = 0 and x2 = 100 give 25, 50, 75, 100, and
	 * y works the same way. Integer division truncates.
	 */
	private void showRoute(int x1, int y1, int x2, int y2, int zoom) {
		final int[] Xar = new int[4];
		final int[] Yar = new int[4];
		Log.d("MapScreen2", "x1: "+x1+" y1:"+y1+" x2:"+x2+" y2:"+y2);
		Xar[0]=x1;
		Xar[3]=x2;
		Yar[0]=y1;
		Yar[3]=y2;
		Xar[1]=(Xar[0]+Xar[3])/2;
		Yar[1]=(Yar[0]+Yar[3])/2;
		Xar[2]=(Xar[1]+Xar[3])/2;
		Yar[2]=(Yar[1]+Yar[3])/2;
		// Computed last, because it needs the midpoint already in Xar[1].
		Xar[0]=(Xar[1]+Xar[0])/2;
		Yar[0]=(Yar[1]+Yar[0])/2;


		ShowRoute route=new ShowRoute(Xar[0],Yar[0],Xar[1],Yar[1],Xar[2],Yar[2],Xar[3],Yar[3],zoom);
		route.execute();
	}
	private void setGetDirectionVisibility(int visible){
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
	 * Screen rectangle of v, from getLocationOnScreen plus its width and height. Returns null when
	 * v is null or the call throws NullPointerException.
	 */
	public static Rect locateView(View v) {
		Rect locations = null;
		int[] location = new int[2];
		if (v != null) {
			try {
				v.getLocationOnScreen(location);
			} catch (NullPointerException e) {
				return locations;
			}
			locations = new Rect();
			locations.left = location[0];
			locations.top = location[1];
			locations.right = locations.left + v.getWidth();
			locations.bottom = locations.top + v.getHeight();
		}
		return locations;
	}

	/**
	 * Loads one level. It writes the level's layer images to the Map folder, builds a new image
	 * with a route, a pin or nothing, and loads the tile page. onPostExecute rebuilds the level
	 * and amenity buttons, reports errors and shows the current route step.
	 */
	public class LoadLevel extends AsyncTask<Void, Void, Void> {

		private static final String TAG = "LOAD_LEVEL";
		private String levelName;
		private Canvas mCanvas;
		private final String NO_DIRECTIONS_FOUND="No directions found";
		private String error;
		/**
		 * Set when route steps for this level were drawn; it decides the step display in
		 * onPostExecute.
		 */
		private boolean isRouteMapUpdated=false;

		public LoadLevel(String levelName){
			this.levelName = levelName;
		}
		@Override
		protected void onPreExecute() {
			// Lollipop and later use the progress dialog, older versions the level loader;
			// onPostExecute makes the same choice when dismissing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				showProgressDialog(levelName);
			}else{
				showDialogLevelLoader(levelName);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "Start thread load level: " + levelName);
			// Without a map no layer files are written.
			Map<String, PropertyMap.MapLayer> allLevelLayer = (map != null) ? getMapLayers(levelName) : new HashMap<String, PropertyMap.MapLayer>();
			for (Map.Entry<String, PropertyMap.MapLayer> layer : allLevelLayer.entrySet()) {
				// Each layer is saved as "<layer name>.png", the file that
				// createLocationHtml_Amenity later overlays.
				saveLayerImageInFile(layer.getValue().getBytesImage(), layer.getKey() + ".png");
			}
			allLevelLayer.clear(); //Free memory
			if (!isCancelled()) {
				//clean data and prepare
				if (creatorSingleImage != null) {
					// The previous level's image is recycled before a new one is built on the same
					// folder.
					creatorSingleImage.recycle();
					creatorSingleImage = null;
				}
				creatorSingleImage = new BaseImage(mainDirectory);
				if (map != null) {
					byte[] baseLayerImage = map.getLayerImage(LAYER_BASE, levelName);
					// An empty byte array means the level has no base layer, and none is added.
					if (baseLayerImage.length != 0) {
						creatorSingleImage.addLayer(baseLayerImage);
					}
					try {
						if (!isCancelled()) {
							Paint paint = new Paint();
							// Blue at alpha 85 of 255, about a third opaque.
							paint.setARGB(85, 0, 0, 255);

							if (drawdirection) {
								//Get zone id for fromRetailer
								String startzoneId = storage.getzoneId(fromdirectoryItem, propertyUUID);
								Log.d("####start zone id for map", " start zone id " + startzoneId);
								//Get zone id for toRetailer
								String endzoneId = storage.getzoneId(todirectoryitem, propertyUUID);
								Log.d("####end zone id for map", " end zone id" + endzoneId);
								//get route for startZoneid and endzoneId
								String routeid = storage.getRouteId(startzoneId, endzoneId, propertyUUID);
								Log.d("####Route id", "route id for the map" + routeid);
								//steps for the above route id
								listOfsteps = storage.getTurnByTurnInformation(routeid, propertyUUID);
								if (listOfsteps != null && !listOfsteps.isEmpty()) {
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// getZoom() must hold an integer string. As in the step
											// handlers, it is multiplied by 100 into a percent.
											webView.setInitialScale(Integer.parseInt(listOfsteps.get(0).getZoom()) * 100);
										}
									});
								}
								//marker bitmap for the route steps
								BitmapDrawable markerDrawable=(BitmapDrawable) mActivity.getResources().getDrawable(R.drawable.map_route_marker);
								Bitmap mTmpBitmap=markerDrawable.getBitmap();
								//array to store step in only for current level
								ArrayList<Steps> currentLevelSteps=new ArrayList<Steps>();
								// Only steps whose zone level equals currentLevel, ignoring case,
								// are drawn on this level; the route's total step count is passed
								// along as well.
								if(currentLevel != null && listOfsteps != null && !listOfsteps.isEmpty()){

									for (int i = 0; i < listOfsteps.size(); i++){
										if (listOfsteps.get(i) != null && listOfsteps.get(i).getZone() != null &&
												currentLevel.equalsIgnoreCase(listOfsteps.get(i).getZone().getZoneLevel())) {
											currentLevelSteps.add(listOfsteps.get(i));
										}
									}
								}
								if(currentLevelSteps != null && !currentLevelSteps.isEmpty() ){
									mCanvas = creatorSingleImage.saveImages(todirectoryitem.getMapLocationX(),
											todirectoryitem.getMapLocationY(), paint, drawdirection, currentLevelSteps, mTmpBitmap, listOfsteps.size());
									isRouteMapUpdated=true;
								}else {
									error =NO_DIRECTIONS_FOUND;
									creatorSingleImage.saveImages(-1, -1, paint, drawdirection, listOfsteps, null,0);
								}
							} else if (isShowingMarkerStore()) {
								SHOW_DIRECTION_STEPS = false;
								mCanvas = creatorSingleImage.saveImages(mMapLocationX, mMapLocationY, paint, false, null,  BitmapFactory.decodeResource(getResources(), R.drawable.car000_directory_map_pin_red),0);
								Log.d(TAG, "<<<<creamos Canvas--> mlX:" + mMapLocationX + " mlY: " + mMapLocationY);
							} else {
								creatorSingleImage.saveImages(-1, -1, paint, false, null, null,0);
							}
							if (!isCancelled()) {
								// These statics size every page built afterwards, including
								// overlays and routes.
								COUNT_ROW = creatorSingleImage.getRow(); //recognized number row of base layer
								COUNT_COLUMN = creatorSingleImage.getColumn(); //recognized number column of base layer
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										webView.clearCache(true);
									}
								});
								// getScrollPosition also resets the pin coordinates to -1.
								if (isShowingMarkerStore()) {
									Point point = getScrollPosition(creatorSingleImage);
									SCROLL_X = point.x;
									SCROLL_Y = point.y;
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											webView.setWebViewClient(new com.galbenix.ui.maps.WebClientShowPosition(SCROLL_X, SCROLL_Y, 1));
										}
									});
									Log.d("SCROLL", "Find store marker for this map");
								} else {
									SCROLL_X = 0;
									SCROLL_Y = 0;
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											webView.setWebViewClient(new com.galbenix.ui.maps.WebClientShowPosition(0, 0, 0));
										}
									});
								}
								//if task is not cancel
								if (webView != null && !isCancelled()) {
									html = createHtml();
									mActivity.runOnUiThread(new Runnable() {
										String html = createHtml();

										@Override
										public void run() {
											webView.loadDataWithBaseURL(BASE_URL, html, "text/html", "UTF-8", null);
										}
									});
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					error="Map not found";
				}
			}

			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			if(map != null)
			{ 

				int height_ll=0;
				// Old level labels are removed before new ones are added.
				button_layer.removeAllViews();
				height_ll=createAmenityButton(layerLayoutDialog);

				if (height_ll > 0)
				{
					amenity_selecor.setVisibility(View.VISIBLE);
				}else{
					amenity_selecor.setVisibility(View.GONE);
				}

				// Level names in map order. Level i shows as "L" + (i + 1), and its view id i
				// indexes back into this array on click.
				final String[] PARKING_AREAS = map.getLevels();

				//for margin to have space
				final int paddingPx= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
						mActivity.getResources().getDisplayMetrics());
				final int sizeText= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
						mActivity.getResources().getDisplayMetrics());
				final int lineSize= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
						mActivity.getResources().getDisplayMetrics());

				// Each label is a third of the amenity bar width minus the selector icon width.
				int tam=LinearLayout_Amenity.getWidth()-amenity_selecor.getWidth();
				for (int i = 0; i < PARKING_AREAS.length; i++)
				{ 
					final TextView tv = new TextView(mActivity);	
					tv.setLayoutParams(new ViewGroup.LayoutParams(tam/3, ViewGroup.LayoutParams.WRAP_CONTENT));
					tv.setText("L" + (i + 1));
					if (currentLevel !=null && currentLevel.equalsIgnoreCase(PARKING_AREAS[i]))
					{
						tv.setBackgroundResource(R.drawable.levelbuttonselected);
						tv.setTextColor(Color.BLACK);
					}
					else
					{
						tv.setBackgroundResource(R.drawable.levelbutton);
						tv.setTextColor(colorGray);
					}
					tv.setTypeface(myTypeface);
					tv.setGravity(Gravity.CENTER);
					tv.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
					tv.setId(i);
					tv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if(levelsLayout.getVisibility() == View.VISIBLE){
								levelsLayout.setVisibility(View.GONE);
								level_scroll.setVisibility(View.GONE);
							}
							// Clicking the level already shown does nothing. Another level loads
							// with the current route and marker flags.
							if(currentLevel != null && !currentLevel.equalsIgnoreCase(PARKING_AREAS[v.getId()])){		
								currentLevel = PARKING_AREAS[v.getId()];
								tv.setBackgroundResource(R.drawable.levelbuttonselected);
								tv.setTextColor(Color.BLACK);
								loadLevel = new LoadLevel(currentLevel);
								Log.d(TAG, "Checked radio button " + currentLevel);
								webView.clearCache(true);
								loadLevel.execute();
							}
						}
					});

					LinearLayout view=new LinearLayout(mActivity);
					view.setBackgroundColor(Color.BLACK);
					view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineSize));

					button_layer.addView(tv);
					button_layer.addView(view);
				}
				Bitmap bitmapIcon=BitmapFactory.decodeResource(mActivity.getResources(),
						R.drawable.map_level_selector);

				int scroll_height=bitmapIcon.getHeight();
				bitmapIcon.recycle();
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				dismissProgressDialog();
			}else{
				dismissDialogLevelLoader();
			}

			if (isShowingMarkerStore()) {
				Paint paint = new Paint();
				paint.setARGB(85, 0, 255, 0);
				if (mCanvas != null && creatorSingleImage != null) {
					creatorSingleImage.lineBresenham((int) mMapLocationX, (int) mMapLocationY,
							(int) mMapLocationX + 10, (int) mMapLocationY + 10, mCanvas, paint);
				}
			}
			// No directions found opens a dialog; other errors, such as Map not found, show as a
			// toast.
			if(error != null){
				if(error.equalsIgnoreCase(NO_DIRECTIONS_FOUND)){
					showMessageDialog("", NO_DIRECTIONS_FOUND);
				}else {
					Toast.makeText(mActivity, error, Toast.LENGTH_LONG).show();			
				}
			}
			// First draw of a new route: advance from -1 to step 0, show its text, and draw the
			// path to step 1, or flash the only step. A one-step route disables Next.
			if(isRouteMapUpdated && !isBackORForwardButtonPressed ){
				directionCurrentStepInRoute++;
				if(listOfsteps != null && !listOfsteps.isEmpty() ){
					if (creatorSingleImage != null) {
						String displayText=listOfsteps.get(directionCurrentStepInRoute).getDisplayText();
						displayText=displayText.replaceFirst("\\[TO.RETAILER\\]", java.util.regex.Matcher.quoteReplacement(todirectoryitem.getName()));
						tv_followRoute.setText(displayText);
						if(listOfsteps.size()==1){
							btn_arrowNext.setEnabled(false);
						}
						int width = creatorSingleImage.getWidth();
						int height = creatorSingleImage.getHeight();
						int x1 = (int) (listOfsteps.get(directionCurrentStepInRoute).getZone().getXposition() * width / 100);
						int y1 = (int) (listOfsteps.get(directionCurrentStepInRoute).getZone().getYposition() * height / 100);
						int zoom = Integer.parseInt(listOfsteps.get(directionCurrentStepInRoute).getZoom());
						//for routes
						if(directionCurrentStepInRoute+1 < listOfsteps.size()){
							int x2 = (int) (listOfsteps.get(directionCurrentStepInRoute+1).getZone().getXposition() * width / 100);
							int y2 = (int) (listOfsteps.get(directionCurrentStepInRoute+1).getZone().getYposition() * height / 100);
							showRoute(x1, y1, x2, y2, zoom);

						}
						else
						{
							//show single position
							flashTask = new FlashCurrentStep(x1, y1, zoom);
							flashTask.execute();	
						}
					}
				}
			}else if(isRouteMapUpdated && isBackORForwardButtonPressed && listOfsteps != null && !listOfsteps.isEmpty()){
				//from retailer to retailer
				//in case retailers are in different level
				if(directionCurrentStepInRoute+1 < listOfsteps.size()){
					if (creatorSingleImage != null) {
						int width = creatorSingleImage.getWidth();
						int height = creatorSingleImage.getHeight();
						String currentSteplevel=listOfsteps.get(directionCurrentStepInRoute+1).getZone().getZoneLevel();
						String previousSteplevel=listOfsteps.get(directionCurrentStepInRoute).getZone().getZoneLevel();
						if(currentSteplevel.equalsIgnoreCase(previousSteplevel)){
							int x1 = (int) (listOfsteps.get(directionCurrentStepInRoute).getZone().getXposition() * width / 100);
							int y1 = (int) (listOfsteps.get(directionCurrentStepInRoute).getZone().getYposition() * height / 100);

							int x2 = (int) (listOfsteps.get(directionCurrentStepInRoute+1).getZone().getXposition() * width / 100);
							int y2 = (int) (listOfsteps.get(directionCurrentStepInRoute+1).getZone().getYposition() * height / 100);
							int zoom = Integer.parseInt(listOfsteps.get(directionCurrentStepInRoute).getZoom());				
							showRoute(x1, y1, x2, y2, zoom);
						}else{
							int zoom = Integer.parseInt(listOfsteps.get(directionCurrentStepInRoute).getZoom());
							int x = (int) (listOfsteps.get(directionCurrentStepInRoute).getZone().getXposition()* width / 100);
							int y = (int) (listOfsteps.get(directionCurrentStepInRoute).getZone().getYposition() * height / 100);
							flashTask = new FlashCurrentStep(x, y, zoom);
							flashTask.execute();
						}
					}				
				}
			}				
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (creatorSingleImage != null) {
				// Tells the image builder to stop work in progress.
				creatorSingleImage.setInterrupt(true);
			}
			Log.d(TAG, "Stop loading level: " + levelName);
		}
	}

	/**
	 * Layers whose level ID equals level exactly, keyed by name; a repeated name keeps the last
	 * layer.
	 */
	public Map<String, PropertyMap.MapLayer> getMapLayers(String level) {
		Map<String, PropertyMap.MapLayer> layers = new HashMap<String, PropertyMap.MapLayer>();
		for (PropertyMap.MapLayer layer : map.getMapLayers()) {
			if (layer.getLevelID().equals(level)) {
				layers.put(layer.getName(), layer);
			}
		}
		return layers;
	}

	/**
	 * Rebuilds the amenity panel for currentLevel, which falls back to storeLevel when null. It
	 * adds one icon button and a divider for each listed layer whose image on that level is
	 * non-empty. It returns count × (divider height + row height), or 0 without a map.
	 */
	private int createAmenityButton(View layerLayoutdDialog) {

		int count=0;
		int count2=0;
		levelsLayout.removeAllViews();
		String [] amanity = {LAYER_RESTROOMS,LAYER_ATM,LAYER_ELEVATOR,LAYER_ENTRANCE,LAYER_EVEL_ICON,LAYER_FOODCOURT,LAYER_STAIRS,LAYER_GUESTSERVICES,LAYER_MANAGEMENT_OFFICE};
		int height_ll=0;
		if(map!=null)
		{

			final int sizeText= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
					mActivity.getResources().getDisplayMetrics());
			final Drawable linea = getResources().getDrawable(R.drawable.mapamenitesdividerline);
			final Bitmap bitmaplinea = ((BitmapDrawable) linea).getBitmap();
			final Drawable imagen = getResources().getDrawable(R.drawable.mapamenitiesrestroom);
			final Bitmap bitmapimagen = ((BitmapDrawable) imagen).getBitmap();


			WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay(); 
			final int widthDisplay = display.getWidth(); 

			// Rows are 54 scaled by the integer factor width / 320: 720 pixels gives factor 2 and
			// rows of 108, 480 gives 1 and 54, and widths under 320 give 0.
			final int value=320;
			int factor=widthDisplay/value;
			int sizeLayout=54;
			final int reallyHeight= sizeLayout * factor;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					reallyHeight);



			for(int i=0;i<amanity.length;i++)
			{
				final ImageView iv = new ImageView(mActivity);
				ImageView view = new ImageView(mActivity);
				if(currentLevel == null) {
					currentLevel = storeLevel;
				}	
				if(map.getLayerImage(amanity[i], currentLevel).length!=0)
				{
					view.setBackgroundResource(R.drawable.mapamenitesdividerline);
					view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));



					if(amanity[i].equalsIgnoreCase(LAYER_RESTROOMS))
					{
						iv.setBackgroundResource(R.drawable.mapamenitiesrestroom);
						count++;
						iv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if(levelsLayout.getVisibility() == View.VISIBLE){
									levelsLayout.setVisibility(View.GONE);
									level_scroll.setVisibility(View.GONE);
									amenity_selecor.setBackgroundResource(R.drawable.amenitymenubutton);
								}
								blinkTask=new CreateBlinkLayer(LAYER_RESTROOMS,"Restrooms");
								blinkTask.execute();
							}
						});
					}
					if(amanity[i].equalsIgnoreCase(LAYER_ATM))
					{
						iv.setBackgroundResource(R.drawable.mapamenitiesatm);
						count++;
						iv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if(levelsLayout.getVisibility() == View.VISIBLE){
									levelsLayout.setVisibility(View.GONE);
									level_scroll.setVisibility(View.GONE);
									amenity_selecor.setBackgroundResource(R.drawable.amenitymenubutton);
								}
								blinkTask=new CreateBlinkLayer(LAYER_ATM,"ATM");
								blinkTask.execute();

							}
						});
					}
					if(amanity[i].equalsIgnoreCase(LAYER_ELEVATOR))
					{
						iv.setBackgroundResource(R.drawable.mapamenitieselevator);
						count++;
						iv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if(levelsLayout.getVisibility() == View.VISIBLE){
									levelsLayout.setVisibility(View.GONE);
									level_scroll.setVisibility(View.GONE);
									amenity_selecor.setBackgroundResource(R.drawable.amenitymenubutton);
								}
								blinkTask=new CreateBlinkLayer(LAYER_ELEVATOR,"Elevator");
								blinkTask.execute();

							}
						});
					}

					if(amanity[i].equalsIgnoreCase(LAYER_ENTRANCE))
					{
						iv.setBackgroundResource(R.drawable.mapamenitiesentrance);
						count++;
						iv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if(levelsLayout.getVisibility() == View.VISIBLE){
									levelsLayout.setVisibility(View.GONE);
									level_scroll.setVisibility(View.GONE);
									amenity_selecor.setBackgroundResource(R.drawable.amenitymenubutton);
								}
								blinkTask=new CreateBlinkLayer(LAYER_ENTRANCE,"Entrance");
								blinkTask.execute();

							}
						});
					}

					if(amanity[i].equalsIgnoreCase(LAYER_EVEL_ICON))
					{
						iv.setBackgroundResource(R.drawable.mapamenitiesescalator);
						count++;

						iv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if(levelsLayout.getVisibility() == View.VISIBLE){
									levelsLayout.setVisibility(View.GONE);
									level_scroll.setVisibility(View.GONE);
									amenity_selecor.setBackgroundResource(R.drawable.amenitymenubutton);
								}
								blinkTask=new CreateBlinkLayer(LAYER_EVEL_ICON,"Escalator");
								blinkTask.execute();
							}
						});
					}

					if(amanity[i].equalsIgnoreCase(LAYER_FOODCOURT))
					{
						iv.setBackgroundResource(R.drawable.mapamenitiesfoodcourt);
						count++;
						iv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if(levelsLayout.getVisibility() == View.VISIBLE){
									levelsLayout.setVisibility(View.GONE);
									level_scroll.setVisibility(View.GONE);
									amenity_selecor.setBackgroundResource(R.drawable.amenitymenubutton);
								}
								blinkTask=new CreateBlinkLayer(LAYER_FOODCOURT,"Food Court");
								blinkTask.execute();
							}
						});
					}

					if(amanity[i].equalsIgnoreCase(LAYER_STAIRS))
					{
						iv.setBackgroundResource(R.drawable.mapamenitiesstairs);
						count++;
						iv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if(levelsLayout.getVisibility() == View.VISIBLE){
									levelsLayout.setVisibility(View.GONE);
									level_scroll.setVisibility(View.GONE);
									amenity_selecor.setBackgroundResource(R.drawable.amenitymenubutton);
								}
								blinkTask=new CreateBlinkLayer(LAYER_STAIRS,"Stairs");
								blinkTask.execute();

							}
						});
					}

					if(amanity[i].equalsIgnoreCase(LAYER_GUESTSERVICES))
					{
						iv.setBackgroundResource(R.drawable.mapamenitiesguestservices);
						count++;
						iv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if(levelsLayout.getVisibility() == View.VISIBLE){
									levelsLayout.setVisibility(View.GONE);
									level_scroll.setVisibility(View.GONE);
									amenity_selecor.setBackgroundResource(R.drawable.amenitymenubutton);
								}
								blinkTask=new CreateBlinkLayer(LAYER_GUESTSERVICES,"Guest Services");
								blinkTask.execute();
							}
						});
					}

					if(amanity[i].equalsIgnoreCase(LAYER_MANAGEMENT_OFFICE))
					{
						iv.setBackgroundResource(R.drawable.mapamenitiesmanagementoffice);
						count++;
						iv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if(levelsLayout.getVisibility() == View.VISIBLE){
									levelsLayout.setVisibility(View.GONE);
									level_scroll.setVisibility(View.GONE);
									amenity_selecor.setBackgroundResource(R.drawable.amenitymenubutton);
								}
								blinkTask=new CreateBlinkLayer(LAYER_MANAGEMENT_OFFICE,"Management Office");
								blinkTask.execute();
							} 
						});
					}

				}
				// count changes only when this name matched, so only then are the icon and the
				// divider added.
				if(count!=count2){
					levelsLayout.addView(iv,params);
					levelsLayout.addView(view);
					count2=count;	    				
				}
			}
			height_ll=count*(bitmaplinea.getHeight()+reallyHeight);
		}
		return height_ll;
	}

	/**
	 * Scroll origin that centres the image's centre point on the screen, clamped at 0. Example:
	 * centre (800, 600) on a 480 × 800 screen gives (560, 200). It also clears the pin coordinates
	 * to -1, so later loads draw no pin until a store is chosen again.
	 */
	private Point getScrollPosition(BaseImage baseImage) {
		Log.d("SCROLL", "Store position x: " + mMapLocationX + ", y: " + mMapLocationY);
		mMapLocationX = -1;
		mMapLocationY = -1;
		//Find center point for marker store
		Point centerDisplay = baseImage.getCenter();
		Log.d("SCROLL", "Center point on WebView x: " + centerDisplay.x + ", y: " + centerDisplay.y);
		//Find dimension rectangle
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		//Get size screen device
		int widthScreen = display.getWidth();
		int heightScreen = display.getHeight();
		Log.d("SCROLL", "Width screen: " + widthScreen);
		Log.d("SCROLL", "Height screen: " + heightScreen);
		//Calculate left-top point rectangle for visible on WebView
		Point scrollPosition = new Point();
		scrollPosition.x = centerDisplay.x - widthScreen / 2;
		scrollPosition.y = centerDisplay.y - heightScreen / 2;
		scrollPosition.x = (scrollPosition.x < 0) ? 0 : scrollPosition.x;
		scrollPosition.y = (scrollPosition.y >= 0) ? scrollPosition.y : 0;
		Log.d("SCROLL", "Top-left corner visible rectanle on WebView x: " + scrollPosition.x + ", y: " + scrollPosition.y);
		return scrollPosition;
	}

	/**
	 * Same centring for a given point: (100, 900) on a 480 × 800 screen gives (−140, 500), clamped
	 * to (0, 500).
	 */
	private Point getScrollPosition(int x , int y) {
		//Find dimension rectangle
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		//Get size screen device
		int widthScreen = display.getWidth();
		int heightScreen = display.getHeight();
		//Calculate left-top point rectangle for visible on WebView
		Point scrollPosition = new Point();
		scrollPosition.x = x - widthScreen / 2;
		scrollPosition.y = y - heightScreen / 2;
		scrollPosition.x = (scrollPosition.x < 0) ? 0 : scrollPosition.x;
		scrollPosition.y = (scrollPosition.y >= 0) ? scrollPosition.y : 0;
		return scrollPosition;
	}


	/**
	 * Overwrites any earlier file of that name. An IOException is printed, and the level then
	 * loads without that file.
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

	/**
	 * A pin shows only on the store's own level and only while both coordinates are set.
	 */
	private boolean isShowingMarkerStore() {
		return storeLevel != null && storeLevel.equals(currentLevel) && mMapLocationX != -1 && mMapLocationY != -1;
	}

	/**
	 * Builds the tile grid page. The rows are a top border row, COUNT_ROW map rows and a bottom
	 * border row, each COUNT_COLUMN + 2 cells wide. The border image pads the top-left and
	 * bottom-right corners. A tile is named "all_layer" plus row, "_" and column, so row 0, column
	 * 2 is all_layer0_2.png, resolved against BASE_URL.
	 */
	public static String createHtml() {
		StringBuilder htmlTable = new StringBuilder();
		htmlTable.append("<html><header><script type='text/javascript'>"
				+ "function scrollToPoint(x, y){"
				+ "window.scrollTo(x, y);"
				+ "}"
				+ "</script></header><body><table border=0 cellpadding=0 cellspacing=0>");
		//add blank layer as border
		htmlTable.append("<tr>");
		htmlTable.append("<td>");
		htmlTable.append("<img src='file:///android_asset/maps/blank_map_border.png' />");
		htmlTable.append("</td>");
		for (int j = 0; j < COUNT_COLUMN + 1; j++) {
			htmlTable.append("<td></td>");
		}
		htmlTable.append("</tr>");
		//add general layers
		for (int i = 0; i < COUNT_ROW; i++) {
			htmlTable.append("<tr>");
			htmlTable.append("<td></td>");
			for (int j = 0; j < COUNT_COLUMN; j++) {
				htmlTable.append("<td>");
				htmlTable.append("<img src='all_layer");
				htmlTable.append(String.valueOf(i)).append("_");
				htmlTable.append(String.valueOf(j));
				htmlTable.append(".png'>");
				htmlTable.append("</td>");
			}
			htmlTable.append("<td></td>");
			htmlTable.append("</tr>");

		}
		//bottom row blank layer as border
		htmlTable.append("<tr>");
		for (int j = 0; j < COUNT_COLUMN + 1; j++) {
			htmlTable.append("<td></td>");
		}

		htmlTable.append("<td>");
		htmlTable.append("<img src='file:///android_asset/maps/blank_map_border.png' />");
		htmlTable.append("</td>");
		htmlTable.append("</tr>");

		htmlTable.append("</table></body></html>");

		return htmlTable.toString();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed while the blink client reports a blink running.
		if (webClientBlink != null && webClientBlink.isBlinkRunning() && keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The dialog is created in every case but shown only when the activity is not finishing.
	 */
	public void showDialogLevelLoader(CharSequence title) {
		dialogLevel = new com.galbenix.ui.maps.LevelLoader(mActivity);
		if (!mActivity.isFinishing()) {
			dialogLevel.setLevel(title);
			dialogLevel.show();
		}
	}

	public void dismissDialogLevelLoader() {
		Log.d("IMAGE_LOADER","close image loader");
		if (dialogLevel != null && !mActivity.isFinishing()) {
			dialogLevel.dismiss();
		}
	}

	/**
	 * Hides the WebView, unbinds the service and cancels the level and blink tasks. It then
	 * destroys the WebView and interrupts and recycles the image before the base class tears down.
	 */
	@Override
	public void onDestroy() {
		webView.setVisibility(View.INVISIBLE);
		if (connection != null && mActivity != null) {
			getApplicationContext().unbindService(connection);
		}
		Log.e("MapScreen2", "onDestroy");
		if (loadLevel != null) {
			Log.d(TAG, "Stop thread loading level because page close");
			loadLevel.cancel(true);
		}
		if (blinkTask != null) {
			blinkTask.cancel(true);
		}
		webView.destroy();
		if (creatorSingleImage != null) {
			creatorSingleImage.setInterrupt(true);
			creatorSingleImage.recycle();
			creatorSingleImage = null;
		}
		super.onDestroy();
	}

	/**
	 * Builds an amenity overlay page off the UI thread, then loads it with the scale reset to 1.
	 */
	class CreateBlinkLayer extends AsyncTask<Void, Void, String> {

		private String blinkLayer;
		private String message;
		private View messageView;

		private CreateBlinkLayer(String layer, String message) {
			this.blinkLayer = layer;
			this.messageView = mActivity.findViewById(R.id.dialog_map_level);
			this.message = message;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			return createLocationHtml_Amenity(blinkLayer);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG,"<<<html: "+result);
			webView.clearCache(true);
			webView.setInitialScale(1);
			webView.loadDataWithBaseURL(BASE_URL, result, "text/html", "UTF-8", null);
		}

		/**
		 * Hides messageView once, 1.5 s after scheduling, then cancels its own timer, so the 1 s
		 * repeat never fires.
		 */
		private void showAmenityTitle() {
			final Runnable titleRun = new Runnable() {

				@Override
				public void run() {
					messageView.setVisibility(View.GONE);
				}
			};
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
	 * Same tile rows as createHtml, plus a last row whose first cell holds "<blinkLayer>.png".
	 * That image is absolutely positioned at 0,0 of the page above the tiles (z-index 2) and
	 * always visible.
	 */
	public static String createLocationHtml_Amenity(String blinkLayer){

		StringBuilder htmlTable = new StringBuilder();
		htmlTable.append("<html><header></header><body><table\tborder=0 cellpadding=0 cellspacing=0>");

		//top row blank layer as border
		htmlTable.append("<tr>"
				+ " <td><img src='file:///android_asset/maps/blank_map_border.png' /></td> <td></td> <td></td></tr>");
		//add general layers
		for (int i = 0; i < COUNT_ROW; i++) {
			htmlTable.append("<tr>");
			htmlTable.append("<td></td>");
			for (int j = 0; j < COUNT_COLUMN; j++) {
				htmlTable.append("<td>");
				htmlTable.append("<img src='all_layer");
				htmlTable.append(String.valueOf(i)).append("_");
				htmlTable.append(String.valueOf(j));
				htmlTable.append(".png' id='base_layer'>");
				htmlTable.append("</td>");
			}
			htmlTable.append("<td></td>");
			htmlTable.append("</tr>");

		}
		htmlTable.append("<tr>"
				+"<td><img src='" + blinkLayer + ".png' id='blink_layer' "
				+"style='position: absolute; left: 0px;"
				+" top: 0px; z-index: 2; visibility: visible;'/> </td>"
				+ " <td></td> </tr><tr> <td></td> <td></td><td><img src='file:///android_asset/maps/blank_map_border.png' /></td> </tr></table></body></html>");

		return htmlTable.toString();
	}
	/**
	 * Tile page with a red circle, 30 px wide with a 3 px border, at (x + 30, y + 30); from load
	 * it toggles every second. FlashCurrentStep has already added 25, so a step at (500, 300) is
	 * drawn at (555, 355).
	 */
	public static String createLocationHtml(int x, int y){
		StringBuilder htmlTable = new StringBuilder();
		htmlTable.append("<html><header><script type='text/javascript'>"
				+ "function scrollToPoint(x, y){"
				+ "window.scrollTo(x, y);"
				+ "}"
				+ "function blinkLayer(){"
				+ "var layer = document.getElementById('blink_layer');"
				+ "if(layer != null){"
				+ "if(layer.style.visibility == 'hidden'){"
				+ "layer.style.visibility = 'visible';"
				+ "}else {"
				+ "layer.style.visibility = 'hidden';"
				+ "}"
				+ "}"
				+ "}"
				+ "</script></header><body onLoad='setInterval(blinkLayer, 1000)'><table border=0 cellpadding=0 cellspacing=0>");
		//add blank layer as border

		htmlTable.append("<tr>");
		htmlTable.append("<td>");
		htmlTable.append("<img src='file:///android_asset/maps/blank_map_border.png' />");
		htmlTable.append("</td>");
		for (int j = 0; j < COUNT_COLUMN + 1; j++) {
			htmlTable.append("<td></td>");
		}
		htmlTable.append("</tr>");
		//add general layers
		for (int i = 0; i < COUNT_ROW; i++) {
			htmlTable.append("<tr>");
			htmlTable.append("<td></td>");
			for (int j = 0; j < COUNT_COLUMN; j++) {
				htmlTable.append("<td>");
				htmlTable.append("<img src='all_layer");
				htmlTable.append(String.valueOf(i)).append("_");
				htmlTable.append(String.valueOf(j));
				htmlTable.append(".png'>");
				htmlTable.append("</td>");
			}
			htmlTable.append("<td></td>");
			htmlTable.append("</tr>");
		}
		//layer for redpin
		htmlTable.append("<tr>");
		// COUNT_COLUMN empty cells, then the circle cell and the border cell, which keeps the row
		// as wide as the tile rows.
		for (int j = 0; j < COUNT_COLUMN; j++) {
			htmlTable.append("<td></td>");
		}
		htmlTable.append("<td>");
		htmlTable.append("<div id='blink_layer' " +
				"style='position: absolute; left: " + (x+30) + "px; top: " + (y+30) + "px; " +
				"z-index: 2; visibility: hidden; width: 30px; height: 30px;border: 3px solid #FF7373;border-radius: 50%;" +
				"background-color:#FF7373;'></div>");
		htmlTable.append("</td>");
		htmlTable.append("<td>");
		htmlTable.append("<img src='file:///android_asset/maps/blank_map_border.png' />");
		htmlTable.append("</td>");
		htmlTable.append("</tr>");

		htmlTable.append("</table></body></html>");

		return htmlTable.toString();

	}

	/**
	 * Downloads turn-by-turn data for propertyUUID behind a progress dialog; a ResponseException
	 * is only printed.
	 */
	private class LoadTurnMapAsync extends AsyncTask<Void, Void, Void> {

		private String propertyUUID;
		public LoadTurnMapAsync(GeneralActivity context, String propertyUUID) {
			this.propertyUUID = propertyUUID;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("LoadTurnMap..");
		}

		@Override
		protected Void doInBackground(Void... params) {
			Void loaded = null;
			try {
				loaded = galbeNixClient.loadPropertyTurnByTurnMap(propertyUUID);
			} catch (ResponseException e) {
				e.printStackTrace();
			}
			return loaded;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.d("Loading ...","Please be patient");
			dismissProgressDialog();
			super.onPostExecute(result);
		}
	}

	private void getTurnByTurnMap() {
		LoadTurnMapAsync downloadTask = new LoadTurnMapAsync((GeneralActivity) mActivity, propertyUUID);
		downloadTask.execute();
	}

	/**
	 * Walks a fixed chain of child indexes from the root view (3, 1, 0, 1, 0) and sets that view's
	 * visibility. Any exception, such as a missing child, is swallowed.
	 */
	private void setFooterVisibility(int visible) {
		try {
			((ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) getRootView().getChildAt(3)).getChildAt(1))
					.getChildAt(0)).getChildAt(1)).getChildAt(0).setVisibility(visible);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sectioned list adapter. Each section is a header row followed by its adapter's rows, in
	 * insertion order, and headers supplies header views by section index.
	 */
	class CustomBaseAdapter extends BaseAdapter implements Filterable,SectionIndexer{

		public static final int TYPE_SECTION_HEADER = 0;

		public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
		public ArrayAdapter<String> headers = null;
		private List<DirectoryWithOffer> filter_retailers;
		private final String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		private final UsersFilter1 mFilter = new UsersFilter1();
		private List<DirectoryWithOffer> retailers;

		public CustomBaseAdapter(Context context,  List<DirectoryWithOffer> retailers) {
			super();
			headers = new ArrayAdapter<String>(context, R.layout.section_header_r);
			this.retailers = retailers;
			this.filter_retailers = retailers;
		}
		public void addSection(String section, Adapter adapter) {
			this.headers.add(section);
			this.sections.put(section, adapter);
		}

		/**
		 * Example: sections A with 3 rows and B with 2 give 3 + 1 + 2 + 1 = 7.
		 */
		public int getCount() {
			// total together all sections, plus one for each section header
			int total = 0;
			for (Adapter adapter : this.sections.values())
				total += adapter.getCount() + 1;
			return total;
		}

		/**
		 * With A (3 rows) and B (2): position 0 is header "A", 2 is A's item 1, and 4 is header
		 * "B", since 4 − 4 = 0 in the second section.
		 */
		public Object getItem(int position) {
			for (Object section : this.sections.keySet()) {
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				// check if position inside this section
				if (position == 0)
					return section;
				if (position < size)
					return adapter.getItem(position - 1);

				// otherwise jump into next section
				position -= size;
			}
			return null;
		}




		/**
		 * Headers take one type, and each section adds its adapter's types.
		 */
		public int getViewTypeCount() {
			// assume that headers count as one, then total all sections
			int total = 1;
			for (Adapter adapter : this.sections.values())
				total += adapter.getViewTypeCount();
			return total;
		}

		/**
		 * Headers are type 0. Rows of the first section are 1 plus their own type; later sections
		 * are shifted by the type counts of the sections before them.
		 */
		public int getItemViewType(int position) {
			int type = 1;
			for (Object section : this.sections.keySet()) {
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;
				if (position == 0)
					return TYPE_SECTION_HEADER;
				if (position < size)
					return type + adapter.getItemViewType(position - 1);

				// otherwise jump into next section
				position -= size;
				type += adapter.getViewTypeCount();
			}
			return -1;
		}

		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Header rows are not clickable.
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		 public View getView(int position, View convertView, ViewGroup parent) {
			int sectionnum = 0;
			for (Object section : this.sections.keySet()) {
				Adapter adapter = sections.get(section);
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
		public List<DirectoryWithOffer> getFilteredUsersList() {
			return filter_retailers;
		}


		public void setFilteredUsersList(List<DirectoryWithOffer> filteredUsersList) {
			this.filter_retailers = filteredUsersList;
		}
		@Override
		public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}
		/**
		 * Scans from the requested letter down to "#", returning the first row whose item is a
		 * DirectoryItem with a first character matching that section under StringUtils.match
		 * (digits 0–9 for "#"). Returns 0 if none matches.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = section; i >= 0; i--) {
				for (int i1 = 0; i1 < getCount(); i1++) {
					if (i == 0) {
						for (int k = 0; k <= 9; k++) {
							if (getItem(i1) instanceof DirectoryItem && StringUtils.match(String
									.valueOf(((DirectoryItem) getItem(i1)).getName()
											.charAt(0)), String.valueOf(k)))
								return i1;
						}
					} else {
						if (getItem(i1) instanceof DirectoryItem && StringUtils.match(String
								.valueOf(((DirectoryItem) getItem(i1)).getName()
										.charAt(0)), String.valueOf(mSections
												.charAt(i))))
							return i1;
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
		 * Case-insensitive substring match on names. An empty constraint returns the whole list,
		 * and null retailers give null values.
		 */
		private class UsersFilter1 extends Filter
		{
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = new FilterResults();
				if(retailers == null) {
					results.count = 0;
					results.values = null;
				} else {
					int count = retailers.size();
					if(constraint==null || constraint.length() == 0) {
						results.count = count;
						results.values = retailers;
					} else {
						List<DirectoryWithOffer> filteredItems = new ArrayList<DirectoryWithOffer>(count);
						int outCount = 0;
						CharSequence searchText = constraint.toString().toLowerCase();
						for(int x=0; x<count; x++) {
							DirectoryItem item = retailers.get(x).getDirectoryItem();

							if(item.getName().toLowerCase().contains(searchText)) {
								filteredItems.add(retailers.get(x));						
								outCount++;
							}

						}
						results.count = outCount;
						results.values = filteredItems;
					}
				}

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				// The filtered list replaces filter_retailers until the next filter run.
				filter_retailers = (List<DirectoryWithOffer>)results.values;

				notifyDataSetChanged();
			}

		}



	}

	private static class ViewHolder {
		public TextView nameTV, levelTV;

		public ImageView dotimage;
	}
	/**
	 * Row adapter for one section. A tap either shows the store on the map, when there is no
	 * target field, or writes it into the To or From field.
	 */
	private class DirectoryAdapter extends BaseAdapter {

		private List<DirectoryWithOffer> filter_retailers;
		private TextView changedEditText;
		private Activity context;
		private TC2Application app;
		private GalbenixStorage storage;		
		private String propertyUUID;
		public DirectoryAdapter(Activity context, List<DirectoryWithOffer> retailers,TextView changedEditText) {
			this.filter_retailers = retailers;
			this.context = context;
			this.changedEditText=changedEditText;
			this.app = getTC2Application();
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
			int i = 0;
			ViewHolder holder = null;
			if(convertView == null ){
				//if it's null, inflate it
				convertView = View.inflate(context, R.layout.item_map_list, null);
			}
			if (i == 0) {
				holder = new ViewHolder();
				holder.nameTV = (TextView)convertView.findViewById(R.id.store_name);
				holder.nameTV.setTypeface(TC2Application.get(getApplicationContext(),"ProximaNovaA-Regular.otf"), Typeface.NORMAL);
				holder.levelTV = (TextView)convertView.findViewById(R.id.store_level);
				holder.dotimage=(ImageView)convertView.findViewById(R.id.dot);
			}
			Log.d("sdlskd","sdsds  position"+position+ "Bean value" +String.valueOf(filter_retailers.get(position)));
			final DirectoryWithOffer directoryWithOffer = filter_retailers.get(position);
			final DirectoryItem data = directoryWithOffer.getDirectoryItem();
			// Names are parsed as HTML, so entities such as &amp; show as characters.
			holder.nameTV.setText(Html.fromHtml(data.getName()));
			holder.levelTV.setText("Level "+data.getLevel());
			Offer offer = directoryWithOffer.getOffer();
			// The dot marks a store with an offer. INVISIBLE keeps its space, so rows stay
			// aligned.
			if (offer != null) {
				holder.dotimage.setVisibility(View.VISIBLE);
			} 
			else
			{
				holder.dotimage.setVisibility(View.INVISIBLE);
			}

			convertView.setOnClickListener(new OnClickListener() {		

				@Override
				public void onClick(View v){
					LinearLayout_Amenity.setVisibility(View.VISIBLE);
					// No target field means Find Store mode: pin the store and load its level.
					// With a level set, currentLevel is set to it first, so either branch loads
					// that level and the pin is drawn.
					if(changedEditText==null)
					{
						todirectoryitem=data;
						Log.d(TAG, "Result store");
						storeLevel = data.getLevel();
						mMapLocationX = data.getMapLocationX();
						mMapLocationY = data.getMapLocationY();
						Log.i(TAG,"<<<<onclick2: X: "+mMapLocationX+" Y: "+mMapLocationY+"storeLevel: "+storeLevel);
						if(storeLevel != null){
							currentLevel=storeLevel;
						}
						if (storeLevel != null && !storeLevel.equals(currentLevel)) {
							Log.d(TAG, "<<<<Load new level for store");
							currentLevel = storeLevel;
							loadLevel = new LoadLevel(storeLevel);
							loadLevel.execute();
						} else {
							Log.d(TAG, "<<<<Show store on exist level");
							loadLevel = new LoadLevel(currentLevel);
							loadLevel.execute();
						}
						showMapWithDefaultControls();	
					}
					else{
						// The target is identified by its hint: the to_store_hint string means To,
						// anything else means From.
						if(changedEditText.getHint().toString().trim().equalsIgnoreCase(mActivity.getResources().getString(R.string.to_store_hint))){
							changedEditText.setText(data.getName());						
							todirectoryitem=data;
							imm.hideSoftInputFromWindow(toField.getWindowToken(), 0);	
						}else {
							changedEditText.setText(data.getName());	
							fromdirectoryItem=data;
							imm.hideSoftInputFromWindow(fromField.getWindowToken(), 0);	

						}
						// Begin is enabled once both ends are known.
						if(fromdirectoryItem != null && todirectoryitem != null ){
							begin_drc_btn.setEnabled(true);	
						} 
						linearLayoutList.setVisibility(View.GONE);
						storesList.setVisibility(View.GONE);
						resizeDropDown();
						// The map-show button appears only when both fields hold text.
						if(toField.getText().length()>0 && fromField.getText().length()>0){
							btn_mapshow.setVisibility(View.VISIBLE);
						}

					}		
				}

			});

			return convertView;
		}

		private boolean checkForImageURL(String URL) {
			return (URL != null && !URL.equalsIgnoreCase("") && (URL
					.startsWith("http") || URL.startsWith("www.")));
		}
	}
	/**
	 * Flat filterable list over one store list; filtering replaces filter_retailers. Rows and taps
	 * behave as in DirectoryAdapter.
	 */
	private class DirectoryMapAdapter1 extends BaseAdapter implements Filterable,SectionIndexer{

		private Activity context;
		private GalbenixStorage storage;		
		private String propertyUUID;
		public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
		public ArrayAdapter<String> headers = null;
		private byte[] bmp = null;
		private List<DirectoryWithOffer> filter_retailers;
		private final String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		private final UsersFilter1 mFilter = new UsersFilter1();
		private List<DirectoryWithOffer> retailers;
		private TextView changedEditText;

		private TC2Application app;

		public DirectoryMapAdapter1(Activity context, List<DirectoryWithOffer> retailers,TextView changedEditText) {
			super();
			this.retailers = retailers;
			this.filter_retailers = retailers;
			this.context = context;
			this.changedEditText=changedEditText;
			this.storage = TC2Application.getStorage();	
			this.propertyUUID = storage.getLastPropertyUuid();
			headers = new ArrayAdapter<String>(context, R.layout.section_header_r);


		}
		public List<DirectoryWithOffer> getFilteredUsersList() {
			return filter_retailers;
		}

		public void addSection(String section, Adapter adapter) {
			this.headers.add(section);
			this.sections.put(section, adapter);
		}

		public void setFilteredUsersList(List<DirectoryWithOffer> filteredUsersList) {
			this.filter_retailers = filteredUsersList;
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
			int i = 0;
			ViewHolder holder = null;
			if(convertView == null ){
				//if it's null, inflate it
				convertView = View.inflate(context, R.layout.item_map_list, null);
			}
			if (i == 0) {
				holder = new ViewHolder();
				holder.nameTV = (TextView)convertView.findViewById(R.id.store_name);
				holder.nameTV.setTypeface(TC2Application.get(getApplicationContext(),"ProximaNovaA-Regular.otf"), Typeface.NORMAL);
				holder.levelTV = (TextView)convertView.findViewById(R.id.store_level);
				holder.dotimage=(ImageView)convertView.findViewById(R.id.dot);
			}
			Log.d(TAG,"###  position"+position+ "Bean value" +String.valueOf(filter_retailers.get(position)));
			final DirectoryWithOffer directoryWithOffer = filter_retailers.get(position);
			final DirectoryItem data = directoryWithOffer.getDirectoryItem();
			holder.nameTV.setText(Html.fromHtml(data.getName()));
			holder.levelTV.setText("Level "+data.getLevel());
			Offer offer = directoryWithOffer.getOffer();
			if (offer != null) {
				holder.dotimage.setVisibility(View.VISIBLE);
			} 
			else
			{
				holder.dotimage.setVisibility(View.INVISIBLE);
			}

			convertView.setOnClickListener(new OnClickListener() {		

				@Override
				public void onClick(View v){
					LinearLayout_Amenity.setVisibility(View.VISIBLE);
					if(changedEditText==null)
					{
						todirectoryitem=data;
						Log.d(TAG, "Result store");
						storeLevel = data.getLevel();
						mMapLocationX = data.getMapLocationX();
						mMapLocationY = data.getMapLocationY();
						Log.i(TAG,"<<<<onclick1: X: "+mMapLocationX+" Y: "+mMapLocationY+"storeLevel: "+storeLevel);
						if(storeLevel != null){
							currentLevel=storeLevel;
						}
						if (storeLevel != null && !storeLevel.equals(currentLevel)) {
							Log.d(TAG, "<<<<Load new level for store");
							currentLevel = storeLevel;
							loadLevel = new LoadLevel(storeLevel);
							loadLevel.execute();
						} else {
							Log.d(TAG, "<<<<Show store on exist level");
							loadLevel = new LoadLevel(currentLevel);
							loadLevel.execute();
						}
						showMapWithDefaultControls();
					}
					else{
						if(changedEditText.getHint().toString().trim().equalsIgnoreCase(mActivity.getResources().getString(R.string.to_store_hint))){
							changedEditText.setText(data.getName());						
							todirectoryitem=data;
							imm.hideSoftInputFromWindow(toField.getWindowToken(), 0);	
						}else {
							changedEditText.setText(data.getName());	
							fromdirectoryItem=data;
							imm.hideSoftInputFromWindow(fromField.getWindowToken(), 0);	

						}
						if(fromdirectoryItem != null && todirectoryitem != null ){
							begin_drc_btn.setEnabled(true);	
						} 
						linearLayoutList.setVisibility(View.GONE);
						storesList.setVisibility(View.GONE);
						resizeDropDown();
						if(toField.getText().length()>0 && fromField.getText().length()>0){
							btn_mapshow.setVisibility(View.VISIBLE);
						}

					}		
				}

			});

			return convertView;
		}
		private void setSection(LinearLayout header, String label) {
			TextView text = new TextView(context);
			header.setBackgroundColor(0xFFAABBCC);
			text.setTextColor(Color.WHITE);
			text.setText(label.substring(0, 1).toUpperCase());
			text.setTextSize(20);
			text.setPadding(5, 0, 0, 0);
			text.setGravity(Gravity.CENTER_VERTICAL);
			header.addView(text);
		}

		private boolean checkForImageURL(String URL) {
			return (URL != null && !URL.equalsIgnoreCase("") && (URL
					.startsWith("http") || URL.startsWith("www.")));
		}

		@Override
		public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}
		/**
		 * Same scan as CustomBaseAdapter.getPositionForSection, except that every item here is a
		 * DirectoryItem.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = section; i >= 0; i--) {
				for (int i1 = 0; i1 < getCount(); i1++) {
					if (i == 0) {
						for (int k = 0; k <= 9; k++) {
							if (StringUtils.match(String
									.valueOf(((DirectoryItem) getItem(i1)).getName()
											.charAt(0)), String.valueOf(k)))
								return i1;
						}
					} else {
						if (StringUtils.match(String
								.valueOf(((DirectoryItem) getItem(i1)).getName()
										.charAt(0)), String.valueOf(mSections
												.charAt(i))))
							return i1;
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


		private class UsersFilter1 extends Filter
		{
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = new FilterResults();
				if(retailers == null) {
					results.count = 0;
					results.values = null;
				} else {
					int count = retailers.size();
					if(constraint==null || constraint.length() == 0) {
						results.count = count;
						results.values = retailers;
					} else {
						List<DirectoryWithOffer> filteredItems = new ArrayList<DirectoryWithOffer>(count);
						int outCount = 0;
						CharSequence searchText = constraint.toString().toLowerCase();
						for(int x=0; x<count; x++) {
							DirectoryItem item = retailers.get(x).getDirectoryItem();

							if(item.getName().toLowerCase().contains(searchText)) {
								filteredItems.add(retailers.get(x));						
								outCount++;
							}

						}
						results.count = outCount;
						results.values = filteredItems;
					}
				}

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				filter_retailers = (List<DirectoryWithOffer>)results.values;

				notifyDataSetChanged();
			}

		}
	} 

	/**
	 * Loads the item's level with its coordinates as the pin. The level is kept in a local, so the
	 * storeLevel field used by isShowingMarkerStore is left as it was.
	 */
	public void showLocation(DirectoryItem data) {
		Log.d(TAG, "Result store");
		String storeLevel = data.getLevel();
		mMapLocationX = data.getMapLocationX();
		mMapLocationY = data.getMapLocationY();
		if (!storeLevel.equals(currentLevel)) {
			Log.d(TAG, "Load new level for store");
			currentLevel = storeLevel;
			loadLevel = new LoadLevel(currentLevel);
			loadLevel.execute();
		} else {
			Log.d(TAG, "Show store on exist level");
			loadLevel = new LoadLevel(currentLevel);
			loadLevel.execute();
		}
	}

	/**
	 * One-time help overlay showing the coaches image in a full-screen dialog; a tap dismisses it.
	 * Returns false when the image could not be loaded for lack of memory.
	 */
	private boolean showOverlay() {
		Rect r = new Rect();
		boolean response = true;
		webView.getRootView().getWindowVisibleDisplayFrame(r);
		final CustomDialog dialog = new CustomDialog(mActivity, R.style.BrambletonTheme);
		final View view = new View(mActivity) ;
		dialog.setContentView(view);
		try {
			view.setBackgroundResource(R.drawable.map_coaches_notes);
		} catch (OutOfMemoryError er) {
			Log.d(getClass().getName(), "OutOfMemoryError: " + er.getMessage());
			response = false;
		}
		// Height is the device height minus the top of the visible frame, plus 85, shifted up by
		// 85. With a 1280 px device and a frame top of 50, that is 1315 px starting at −85.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(homePageWidth, (mDeviceHeight - r.top) + 85);
		params.setMargins(0, -85, 0, 0);
		view.setLayoutParams(params);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return response;
	}

	/**
	 * Collapses the category spinner row to height 0 while the store list is open. It installs
	 * scrollListener, which restores the row on the first scroll.
	 */
	private void resizeDropDown() {
		ViewGroup.LayoutParams params = rlSpinner.getLayoutParams();
		params.height=0;
		rlSpinner.setLayoutParams(params);
		storesList.setOnScrollListener(scrollListener);
	}

	/**
	 * Restores the spinner row to spinner_height on the first scroll state change, then removes
	 * itself, so it fires once per resizeDropDown.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			ViewGroup.LayoutParams params = rlSpinner.getLayoutParams();
			params.height=(int)getResources().getDimension(R.dimen.spinner_height);	
			rlSpinner.setLayoutParams(params);
			storesList.setOnScrollListener(null);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * True only for an existing, non-empty file whose header passes isDatabase; an IOException
	 * counts as false.
	 */
	private boolean checkDbFile(File dbFile) {
		boolean found = false;
		try {
			if (dbFile.exists() && dbFile.isFile()) {
				if (dbFile.length() != 0) {
					if (isDatabase(dbFile)) {
						found = true;
					}
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return found;
	}
	/**
	 * Reads up to 512 bytes and checks that the header text starts with "SQLite", the opening of
	 * the SQLite file header.
	 */
	private static boolean isDatabase(File file) throws IOException {
		InputStream inStream = new FileInputStream(file);
		byte[] bytes = new byte[512];
		inStream.read(bytes);
		inStream.close();
		return (new String(bytes)).startsWith("SQLite");
	}
	/**
	 * Find Store layout: the list and search shown, the top directions bar hidden, the spinner
	 * back on All Stores.
	 */
	private void showOnlyFindStoreControls(){
		mCategorySpinner.setSelection(mCategorySpinnerList.indexOf(ALL_STORES));

		linearLayoutList.setVisibility(View.VISIBLE);
		storesList.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.VISIBLE);
		getdirectionsLayout.setVisibility(View.VISIBLE);
		topLayout.setVisibility(View.GONE);
	}

	/**
	 * Map view after a store pick: search bar visible, list, amenity panel and directions controls
	 * hidden.
	 */
	private void showMapWithDefaultControls(){
		searchLayout.setVisibility(View.VISIBLE);
		getdirectionsLayout.setVisibility(View.VISIBLE);
		linearLayoutList.setVisibility(View.GONE);
		storesList.setVisibility(View.GONE);
		if(level_scroll.getVisibility() == View.VISIBLE){
			levelsLayout.setVisibility(View.GONE);
			level_scroll.setVisibility(View.GONE);
		}
		topLayout.setVisibility(View.GONE);
		buttonLayout.setVisibility(View.GONE);
		btn_turnByturn.setVisibility(View.GONE);
		btn_delete.setVisibility(View.GONE);
	}
	/**
	 * Download fallback for the category lists. It fetches the directory, re-reads both CATEGORY1
	 * and CATEGORY2, and rebuilds the category list; a ResponseException appears as an error
	 * dialog.
	 */
	private class DirectoryTaskCategory extends AsyncTask<String, Void, Void> {

		private GeneralActivity mContext;
		private Exception mEx;
		GalbenixClient client;
		private TextView changeEditText;

		public DirectoryTaskCategory(GeneralActivity context, TextView changeEditText) {
			mContext = context;
			this.changeEditText=changeEditText;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mContext.getProgressDialog() == null || !getProgressDialog().isShowing()) {
				mContext.showProgressDialog("Please wait...");
				mContext.setProgressDialogCancelable(false);
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			client = mContext.getTC2Application().getClient();
			try {
				Directory directory = client.loadPropertyDirectory(propertyUUID);
				if (directory != null && !directory.isEmpty()) {
					resultDirectoryItemList1=storage.getDirectoryItemsForCategory(propertyUUID, CATEGORY1);
					resultDirectoryItemList2=storage.getDirectoryItemsForCategory(propertyUUID, CATEGORY2);
				}
			} catch (ResponseException ex) {
				this.mEx = ex;
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void directory) {
			super.onPostExecute(directory);
			if (mEx != null) {
				mContext.dismissProgressDialog();
				mContext.showMessageDialog("Error", mEx.getMessage() + "");
			} else {
				updateListCategory(changeEditText);
				mContext.dismissProgressDialog();
			}
		}
	}

	/**
	 * Called for the retailer card's directions. It opens the form with toRetailer in To,
	 * collapses the detail panel and sets the card flag used by the store arrow toggle.
	 */
	public void showDirectionsView() {
		editFieldLayout.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.GONE);
		storesList.setVisibility(View.GONE);
		expandView(rl_dynamic, rl_dynamic.getHeight(), 0);
		btn_mapStoreArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.mapstorearrowup));
		isClickDirectionsRetailCard=true;
		todirectoryitem = toRetailer;	
		toField.setText(todirectoryitem.getName());
	}

	/**
	 * Animates rl's height from oldHeight to newHeight over 250 ms with ResizeAnimation.
	 */
	private void expandView(RelativeLayout rl, int oldHeight, int newHeight) {
		ResizeAnimation animation = new ResizeAnimation(rl);
		animation.setDuration(250);
		animation.setParams(oldHeight, newHeight);
		rl.startAnimation(animation);
	}

	/**
	 * The first call adds the detail fragment for toRetailer; later calls replace it with a new
	 * one and keep a reference to the new fragment.
	 */
	private void RenderFragmentProductDetail() {
		if(productDetailsActivityMAP == null){
			productDetailsActivityMAP = new ProductDetailsFragmentMAP(this,toRetailer,myTypeface,myTypefaceRobotLight,pref);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			transaction.add(R.id.frameLayoutProductDetail, productDetailsActivityMAP);
			transaction.commit();
		}else{
			ProductDetailsFragmentMAP newProductDetailsActivityMAP = new ProductDetailsFragmentMAP(this,toRetailer,myTypeface,myTypefaceRobotLight,pref);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			transaction.replace(R.id.frameLayoutProductDetail,newProductDetailsActivityMAP);
			transaction.commit();
			productDetailsActivityMAP = newProductDetailsActivityMAP;
		}
	}

	/**
	 * Fills the retailer header with name, level and store-front image; the image loads only for
	 * URLs that checkForImageURL accepts.
	 */
	private void RenderCabecera() {
		if (toRetailer != null) {
			((TextView) findViewById(R.id.text_retailer_name)).setText(Html.fromHtml(toRetailer.getName()));
			((TextView) findViewById(R.id.text_retailer_level)).setText(""+ toRetailer.getLevel());
			((TextView) findViewById(R.id.text_retailer_name)).setTypeface(myTypeface);
			((TextView) findViewById(R.id.text_retailer_level)).setTypeface(myTypeface);
			mImageStore=(ImageView)findViewById(R.id.image_store);
			if(checkForImageURL(toRetailer.getStoreFrontUrl())){
				addLazyImage(mImageStore, toRetailer.getStoreFrontUrl());
			}
		}
	}
	private boolean checkForImageURL(String URL) {
		return (URL != null && !URL.equalsIgnoreCase("") && (URL
				.startsWith("http") || URL.startsWith("www.")));
	}
	/**
	 * Shows the image loaded from url, and hides the view when url is null.
	 */
	protected void addLazyImage(ImageView imageView, String url) {
		if(imageView != null && url != null){
			ImageLoaderHelper.displayImage(url, imageView);
			imageView.setVisibility(View.VISIBLE);
		}else {
			imageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Route page: tile rows, then four red circles at the given points. On load, repeatLoop runs
	 * controlLoop every 1600 ms. controlLoop hides all four and schedules toggles at 100, 200, 400
	 * and 600 ms. Each shown circle hides the one before, so a dot appears to travel along the
	 * route.
	 */
	public static String createRouteHtml(int x1,int y1,int x2,int y2,int x3,int y3,int x4,int y4)
	{
		StringBuilder htmlTable = new StringBuilder();
		htmlTable.append("<html><header><script type='text/javascript'>"
				+ "function scrollToPoint(x, y){"
				+ "window.scrollTo(x, y);"
				+ "}"
				+"function repeatLoop(){"
				+"setInterval(controlLoop, 1600);"
				+"}"
				+ "function controlLoop(){"
				+"setTimeout(blinkLayer0, 100);"
				+"setTimeout(blinkLayer1, 200);"
				+"setTimeout(blinkLayer2, 400);"
				+"setTimeout(blinkLayer3, 600);"
				+"document.getElementById('blink_layer0').style.visibility = 'hidden';"
				+"document.getElementById('blink_layer1').style.visibility = 'hidden';"
				+"document.getElementById('blink_layer2').style.visibility = 'hidden';"
				+"document.getElementById('blink_layer3').style.visibility = 'hidden';"
												
				+ "}"
				+ "function blinkLayer0(){"
				+ "var layer =\tdocument.getElementById('blink_layer0');"
				+ "if(layer.style.visibility == 'hidden'){"
				+ "layer.style.visibility\t= 'visible';"
				+ "}else {"
				+ "layer.style.visibility = 'hidden';"
				+ "}"
				+ "}"+
				"function blinkLayer1(){"+
				"var layer =\tdocument.getElementById('blink_layer1');"+
				"if(layer.style.visibility == 'hidden'){"+
				"layer.style.visibility\t= 'visible';"+
				"document.getElementById('blink_layer0').style.visibility = 'hidden';"+
				"}else {"+
				"layer.style.visibility = 'hidden';"+
				"}"+
				"}"+
				"function blinkLayer2(){"+
				"var layer =\tdocument.getElementById('blink_layer2');"+
				"if(layer.style.visibility == 'hidden'){"+
				"layer.style.visibility\t= 'visible';"+
				"document.getElementById('blink_layer1').style.visibility = 'hidden';"+
				"}else {"+
				"layer.style.visibility = 'hidden';"+
				"}"+
				"}"+
				"function blinkLayer3(){"+
				"var layer =\tdocument.getElementById('blink_layer3');"+
				"if(layer.style.visibility == 'hidden'){"+
				"layer.style.visibility\t= 'visible';"+
				"document.getElementById('blink_layer2').style.visibility = 'hidden';"+
				"}else {"+
				"layer.style.visibility = 'hidden';"+
				"}"+
				"}"+
				"</script></header><body onLoad='repeatLoop()'>"
				+ "<table\tborder=0 cellpadding=0 cellspacing=0>"
				+ "<tr> <td><img src='file:///android_asset/maps/blank_map_border.png' /></td> <td></td> <td></td></tr>");

		//add general layers
		for (int i = 0; i < COUNT_ROW; i++) {
			htmlTable.append("<tr>");
			htmlTable.append("<td></td>");

			for (int j = 0; j < COUNT_COLUMN; j++) {
				htmlTable.append("<td>");
				htmlTable.append("<img src='all_layer");
				htmlTable.append(String.valueOf(i)).append("_");
				htmlTable.append(String.valueOf(j));
				htmlTable.append(".png' id='base_layer'>");
				htmlTable.append("</td>");
			}
			htmlTable.append("<td></td>");
			htmlTable.append("</tr>");
		}

		// The circles use the absolute positions passed in, which ShowRoute has already offset by
		// 55.
		htmlTable.append("<div id='blink_layer0' style='position: absolute; " +
				"left: "+x1+"; top: "+y1+"; z-index: 2; visibility: hidden;" +
				"width: 30px; height: 30px;border: 3px solid #FF7373;border-radius: 50%;" +
				"background-color:#FF7373'></div>");
		htmlTable.append("<div id='blink_layer1' style='position: absolute; " +
				"left: "+x2+"; top: "+y2+"; z-index: 2; visibility: hidden;" +
				"width: 30px; height: 30px;border: 3px solid #FF7373;border-radius: 50%;" +
				"background-color:#FF7373'></div>");
		htmlTable.append("<div id='blink_layer2' style='position: absolute; " +
				"left: "+x3+"; top: "+y3+"; z-index: 2; visibility: hidden;" +
				"width: 30px; height: 30px;border: 3px solid #FF7373;border-radius: 50%;" +
				"background-color:#FF7373'></div>");
		htmlTable.append("<div id='blink_layer3' style='position: absolute; " +
				"left: "+x4+"; top: "+y4+"; z-index: 2; visibility: hidden;" +
				"width: 30px; height: 30px;border: 3px solid #FF7373;border-radius: 50%;" +
				"background-color:#FF7373'></div></div>");
				
		htmlTable.append("</td> <td></td> </tr><tr> <td></td> <td></td>" +
				"<td><img src='file:///android_asset/maps/blank_map_border.png' /></td> </tr></table></body></html>");
		return htmlTable.toString();

	}
	/**
	 * Loads the route page for the four dots from showRoute, each offset by 55 pixels, and scrolls
	 * the view to centre the current step.
	 */
	class ShowRoute extends AsyncTask<Void, Void, Void> {

		private final int X_OFFSET = 55;
		private final int Y_OFFSET = 55;
		private int x1, y1;
		private int x2, y2;
		private int x3, y3;
		private int x4, y4;

		private ShowRoute(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int zoom) {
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
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.d("MapScreen2", "x1: " + x1 + " y1: " + y1 + 
					"x2: " + x2 + " y2: " + y2 + "x3: " + x3 + 
					" y3: " + y3 + "x4: " + x4 + " y4: " + y4);
			mActivity.runOnUiThread(new Runnable() {
				String html = createRouteHtml(x1, y1, x2, y2, x3, y3, x4, y4);
				@Override
				public void run() {

					webView.setInitialScale(1);
					webView.setWebViewClient(new WebViewClient());
					// Reads the current step on the UI thread, so directionCurrentStepInRoute and
					// listOfsteps must still describe the step the dots were computed for.
					POSITION_X = listOfsteps.get(directionCurrentStepInRoute).getZone().getXposition();
					POSITION_Y = listOfsteps.get(directionCurrentStepInRoute).getZone().getYposition();
					int width = creatorSingleImage.getWidth();
					int height = creatorSingleImage.getHeight();
					int x = (int) (width * POSITION_X / 100);
					int y = (int) (height * POSITION_Y / 100);
					int OFFSET = 25;
					// Centres on the step plus 25 px. Example: a step at 25% of a 2000 px wide
					// image is x = 500, and 525 gets centred.
					Point point = getScrollPosition(x + OFFSET , y + OFFSET);
					SCROLL_X = point.x;
					SCROLL_Y = point.y;
					webView.setWebViewClient(new com.galbenix.ui.maps.WebClientShowPosition(SCROLL_X, SCROLL_Y, 1));
					webView.loadDataWithBaseURL(BASE_URL, html, "text/html", "UTF-8", null);
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * Loads the single-point blink page for a step and scrolls to centre it; the point is first
	 * offset by 25 pixels.
	 */
	class FlashCurrentStep extends AsyncTask<Void, Void, Void> {

		private final int X_OFFSET = 25;
		private final int Y_OFFSET = 25;
		private int x, y;

		private FlashCurrentStep(int x, int y, int zoom) {
			this.x = x + X_OFFSET;
			this.y = y + Y_OFFSET;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// getScrollPosition centres the offset point on the screen, clamped at 0.
			Point point = getScrollPosition(x, y);
			SCROLL_X = point.x;
			SCROLL_Y = point.y;
			mActivity.runOnUiThread(new Runnable() {
				String html = createLocationHtml(x, y);

				@Override
				public void run() {
					webView.clearCache(true);
					webView.setWebViewClient(new com.galbenix.ui.maps.WebClientShowPosition(SCROLL_X, SCROLL_Y, 1));
					webView.loadDataWithBaseURL(BASE_URL, html, "text/html", "UTF-8", null);
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

}
