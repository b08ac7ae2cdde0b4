/*
 * Displays a property's directory as a sectioned list of named places. The list is filtered either
 * by terminal, retailer type and category, or by terminal and the zones listed for a chosen
 * location. The directory comes from GalbenixStorage when it is cached; otherwise a DirectoryTask
 * loads it through GalbenixClient off the UI thread and then refreshes the screen. Radio-group and
 * spinner callbacks update shared fields such as m_sCurrentTerminal, m_iCurrentRetailerType and
 * resultDirectorItems, then call updateGUI. updateGUI groups the current results by name into a
 * "#" section and letter sections, and closes the progress dialog that updateTabs opens.
 */
package com.galbenix.ui.directory;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.ResponseException;
import com.galbenix.model.directory.AirportDirectory;
import com.galbenix.model.directory.AirportDirectoryItem;
import com.galbenix.model.directory.Category;
import com.galbenix.ui.CustomDialog;
import com.galbenix.ui.CustomFeatureActivity;
import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.GeneralActivity;
import com.galbenix.utils.ScalingUtils;
import com.dorvofen.analytics.PwAnalyticsModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Acts as the listener for both the terminal and the category/within-5-minutes radio groups, so
 * onCheckedChanged tells them apart by the checked view id.
 */
public class DirectoryActivity extends CustomFeatureActivity implements RadioGroup.OnCheckedChangeListener {

	private ListView mDirectoryList;
	private RadioGroup mTerminalGroup;
	private RadioGroup mCategoriesGroup;
	private Spinner mRetailerSpinner;
	private Spinner mCategorySpinner;
	private Spinner mLocationSpinner;
	private ListView listViewRetailers;
	private String[] mRetailerType = null;
	private String[] mRetailers = null;
	private AirportDirectory mDirectory;
	private LinearLayout mCategoryLayout;
	private LinearLayout mWithIn5MinsLayout;
	private Typeface mTypeface;
	private DynamicPageActivity mActivity;
	/**
	 * Items currently shown in the list. It is rebuilt by the category, location and
	 * within-5-minutes paths, and set to null when there is nothing to show.
	 */
	private List<AirportDirectoryItem> resultDirectorItems;
	private List<String> keyset;
	private String m_sCurrentTerminal = "A"; // Default terminal
	private String m_sCurrentCategoryName; // ALL_STORES
	/**
	 * Categories of the loaded directory, each holding the ids of the items it contains. They are
	 * matched against item ids case-insensitively.
	 */
	private List<Category> mCaltegoryList;
	public static String SHOPS = "";
	public static String RESTAURANTS = "";
	public static String SERVICES = "";
	public static String OTHERS = "";
	private boolean m_bIsWithin5MinuteVisibled = false;
	List<String> mCategorySpinnerList;
	private int m_iCurrentRetailerType;
	/**
	 * Position in mRetailers that is selected when the screen opens or the categories tab is
	 * rechecked. The default 3 is the fourth entry, "others"; an incoming retailerType extra can
	 * replace it.
	 */
	private int m_iDefaultRetailerPostion = 3;
	private String m_sDefaultRetailerName;
	private AirportCustomBaseAdapter mAirportCustomBaseAdapter;
	// Present Directory Lists
	private List<AirportDirectoryItem> mDirectoryItemListbyterminalAndRetailer;
	GalbenixStorage storage;
	private List<String> mDirectorynameList;
	private List<String> mLocationListByTerminal;
	private static String ALL_STORES = "All Stores";

	private int mDeviceWidth;
	private int mDeviceHeight;

	/**
	 * The order matters: storage must be set before loadData reads it, and initGUI must bind the
	 * views before loadData can fill them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;

		storage = TC2Application.getStorage();
		
		loadExtras(this.getIntent());

		initGUI();

		loadData(this);
	}

	private void loadExtras(Intent i) {
		// Without a retailerType extra, the default spinner position stays 3.
		if (i != null) {
			if (i.hasExtra("retailerName")) {
				m_sDefaultRetailerName = i.getStringExtra("retailerName");
			}

			if (i.hasExtra("retailerType")) {
				m_iDefaultRetailerPostion = i.getIntExtra("retailerType", 3);
			}
		}
	}

	private void initGUI() {
		mTypeface = TC2Application.get(TC2Application.getAppContext(), "fonts/avenirltstd-light.otf");

		tvMainTitle.setText(R.string.terminal);
		// Setting TC2 View
		setContentResource(R.layout.airport_directory);
		
		// Getting device Width & device height
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		mDeviceWidth = display.getWidth();
		mDeviceHeight = display.getHeight();
		// Getting Retailer types
		mRetailerType = new String[] { mActivity.getString(R.string.retail), mActivity.getString(R.string.restarents),
				mActivity.getString(R.string.passenger_amenities), mActivity.getString(R.string.other) };

		// Getting Retailers
		mRetailers = new String[] { mActivity.getString(R.string.shops), mActivity.getString(R.string.restarents),
				mActivity.getString(R.string.services), mActivity.getString(R.string.others) };

		// The static names are overwritten with localized strings on each start, so ALL_STORES
		// matches the category name used by the current locale when the category spinner is
		// preselected.
		ALL_STORES = mActivity.getString(R.string.all);
		SHOPS = mActivity.getString(R.string.shops);
		RESTAURANTS = mActivity.getString(R.string.restarents);
		SERVICES = mActivity.getString(R.string.services);
		OTHERS = mActivity.getString(R.string.others);
		
		updateFooter();
		mTerminalGroup = (RadioGroup) findViewById(R.id.terminals_radio_froup);
		mCategoriesGroup = (RadioGroup) findViewById(R.id.category_radio_group);
		mRetailerSpinner = (Spinner) findViewById(R.id.retailer_spinner);
		mCategorySpinner = (Spinner) findViewById(R.id.category_spinner);
		mLocationSpinner = (Spinner) findViewById(R.id.locations_spinner);
		mDirectoryList = (ListView) findViewById(R.id.directory_list);
		mCategoryLayout = (LinearLayout) findViewById(R.id.categories_layout);
		mWithIn5MinsLayout = (LinearLayout) findViewById(R.id.within_5_mins_layout);
		((RadioButton) findViewById(R.id.categories_radio)).setTypeface(mTypeface);
		((RadioButton) findViewById(R.id.within_5_mins_radio)).setTypeface(mTypeface);
		mTerminalGroup.setOnCheckedChangeListener(this);
		mCategoriesGroup.setOnCheckedChangeListener(this);

		// Retailer Spinner
		ArrayAdapter<String> retailrAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_flight, mRetailers);
		retailrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mRetailerSpinner.setAdapter(retailrAdapter);
		// Default selected
		mRetailerSpinner.setSelection(m_iDefaultRetailerPostion);
		// Retailer Spinner Item seletced event.
		mRetailerSpinner.setOnItemSelectedListener(OnRetilerSpinnerCL);
		// Set directly because the retailer spinner's callback may not have fired yet when
		// loadData first builds the category list.
		m_iCurrentRetailerType = m_iDefaultRetailerPostion;
		// The hint overlay is posted to the terminal group so it runs after the view is laid out,
		// when getWindowVisibleDisplayFrame in showOverlay has real values. The flag is stored
		// only when showOverlay reports success, so a failed image load leaves the hint to be
		// tried again on a later visit.
		if (getResources().getString(R.string.display_hint_overlays).equalsIgnoreCase("true")) {
			mTerminalGroup.post(new Runnable() {
				@Override
				public void run() {
					SharedPreferences settings = mActivity.getSharedPreferences("DISPLAY_OVERLAY", mActivity.MODE_PRIVATE);
					boolean isShown = settings.getBoolean("IN_DIRECTORY_SHOWN", false);
					if (!isShown) {
						boolean resp = showOverlay();
						if (resp) {
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean("IN_DIRECTORY_SHOWN", true);
							editor.commit();
						}
					}
				}
			});
		}
	}

	/**
	 * A cached directory is used at once. A null or empty one starts a DirectoryTask, whose
	 * onPostExecute fills the same fields and calls updateTabs.
	 */
	private void loadData(GeneralActivity context) {
		String propertyUuid = storage.getLastPropertyUuid();

		mDirectory = storage.getAirportDirectory(propertyUuid);
		
		mDirectorynameList = storage.getDistinctDirectoryItemNames(propertyUuid);
		
		if (mDirectory == null || mDirectory.isEmpty()) {
			new DirectoryTask(context).execute();
		} else {
			mCaltegoryList = mDirectory.getCategories();
			updateTabs();
		}
	}

	/**
	 * The progress dialog opened here is closed by updateGUI at the end of either tab's refresh.
	 */
	private void updateTabs() {
		if (!mActivity.isProgressDialogShowing()) {
			mActivity.showProgressDialog(getString(R.string.please_wait));
		}
		if (m_bIsWithin5MinuteVisibled)
			updateWithin5MinsTab();
		else {
			updateMainCategoryTab();
		}
	}

	private void updateMainCategoryTab() {
		updateCategorySpinnerList();
	}

	/**
	 * Collects the name of every category that contains at least one item of the current terminal
	 * and retailer type. It does this by comparing each item id with each category's id list. For
	 * example, if items in "Dining" and "Coffee" match, the spinner shows "Coffee", "Dining" after
	 * deduplication and sorting.
	 */
	private void updateCategorySpinnerList() {
		mCategorySpinnerList = new ArrayList<String>();

		mDirectoryItemListbyterminalAndRetailer = getDirectoryListByTerminalAndRetailer(m_sCurrentTerminal,
				m_iCurrentRetailerType);

		if (mDirectoryItemListbyterminalAndRetailer != null && mDirectoryItemListbyterminalAndRetailer.size() > 0) {
			for (int i = 0; i < mDirectoryItemListbyterminalAndRetailer.size(); i++) {
				AirportDirectoryItem item = mDirectoryItemListbyterminalAndRetailer.get(i);
				for (int j = 0; j < mCaltegoryList.size(); j++) {
					Category cat = mCaltegoryList.get(j);
					List<String> directoryIds = cat.getDirectoryItemIds();
					if (directoryIds != null) {
						for (int k = 0; k < directoryIds.size(); k++) {
							String id = directoryIds.get(k);
							if (item.getId().equalsIgnoreCase(id)) {
								mCategorySpinnerList.add(cat.getName());
							}
						}
					}
				}
			}
		}

		// In this branch the list is rebuilt by the category spinner's selection callback, which
		// calls setDirectoryItemsForCategory and updateGUI.
		if (mCategorySpinnerList != null && mCategorySpinnerList.size() > 0) {
			// Categories Spinner

			mCategorySpinnerList = uniqueList(mCategorySpinnerList);
			Collections.sort(mCategorySpinnerList);
			ArrayAdapter<String> CategoryAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_flight,
					mCategorySpinnerList);
			CategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mCategorySpinner.setAdapter(CategoryAdapter);

			// Default selected All the stores
			int allstore = mCategorySpinnerList.indexOf(ALL_STORES);
			if (allstore >= 0)
				mCategorySpinner.setSelection(allstore);

			// Category Item selected
			mCategorySpinner.setOnItemSelectedListener(OnCategorySpinnerCL);

		} else {
			// With no matching categories, the spinner is emptied and updateGUI is called with
			// null results, which shows a single blank row and closes the dialog.
			mCategorySpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_item, new String[] {}));
			resultDirectorItems = null;
			updateGUI();

		}
	}

	/**
	 * Adds the items of the named category that also belong to the current terminal and retailer
	 * type. They are added in the order of that category's id list. If the terminal and type list
	 * is null or empty, resultDirectorItems keeps its previous value.
	 */
	private void setDirectoryItemsForCategory(String categoryName) {
		if (mDirectoryItemListbyterminalAndRetailer != null && !mDirectoryItemListbyterminalAndRetailer.isEmpty()) {

			resultDirectorItems = new ArrayList<AirportDirectoryItem>();

			for (int k = 0; k < mCaltegoryList.size(); k++) {
				Category cat = mCaltegoryList.get(k);
				if (cat != null && categoryName.equalsIgnoreCase(cat.getName())) {
					List<String> directoryIds = cat.getDirectoryItemIds();
					if (directoryIds != null) {
						for (int j = 0; j < directoryIds.size(); j++) {
							String id = directoryIds.get(j);
							for (int m = 0; m < mDirectoryItemListbyterminalAndRetailer.size(); m++) {
								AirportDirectoryItem item = mDirectoryItemListbyterminalAndRetailer.get(m);
								if (item.getId().equalsIgnoreCase(id)) {
									resultDirectorItems.add(item);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the sectioned adapter in two steps. First it groups resultDirectorItems by name, in
	 * the order of mDirectorynameList and with case-insensitive matching, keeping only names that
	 * have items. Then names starting with a digit go into one "#" section. The remaining names
	 * are split into a new section each time their first letter changes. For example, the keys "9
	 * Deli", "Apex", "alto", "Brew" give "#" with 9 Deli, "A" with Apex and alto, and "B" with
	 * Brew.
	 */
	public void updateGUI() {
		listViewRetailers = (ListView) findViewById(R.id.directory_list);
		keyset = new ArrayList<String>();
		Hashtable<String, List<AirportDirectoryItem>> filterList;
		if (resultDirectorItems != null && resultDirectorItems.size() > 0) {
			Log.d("result directory items", resultDirectorItems.size() + "");
			filterList = new Hashtable<String, List<AirportDirectoryItem>>();
			if (mDirectorynameList != null && !mDirectorynameList.isEmpty()) {
				for (int i = 0; i < mDirectorynameList.size(); i++) {
					List<AirportDirectoryItem> sublist = new ArrayList<AirportDirectoryItem>();
					for (int j = 0; j < resultDirectorItems.size(); j++) {
						AirportDirectoryItem item = resultDirectorItems.get(j);
						if (item.getName().equalsIgnoreCase(mDirectorynameList.get(i))) {
							sublist.add(item);
						}
					}
					if (sublist.size() > 0){
						keyset.add(mDirectorynameList.get(i));
						filterList.put(mDirectorynameList.get(i), sublist);
					}
				}
			}
			Hashtable<String, List<AirportDirectoryItem>> filterListOther = new Hashtable<String, List<AirportDirectoryItem>>();

			if (filterList != null && !filterList.isEmpty()) {
				mAirportCustomBaseAdapter = new AirportCustomBaseAdapter(mActivity, mActivity.getApplicationContext(),
						null);

				Hashtable<String, List<AirportDirectoryItem>> sectionProgramsList = new Hashtable<String, List<AirportDirectoryItem>>();
				List<String> keysetByLetra = new ArrayList<String>();
				List<String> keysetOther = new ArrayList<String>();
				new AirportDirectoryAdapter(this, filterList, keyset);
				// Every key in keyset was also put into filterList, so the loop index covers both.
				for (int i = 0; i < filterList.size(); i++) {
					String firstLet = keyset.get(i).substring(0, 1);
					boolean isNumeric = isNumber(firstLet);
					if (isNumeric) {
						sectionProgramsList.put(keyset.get(i), filterList.get(keyset.get(i)));
						keysetByLetra.add(keyset.get(i));
					} else {
						filterListOther.put(keyset.get(i), filterList.get(keyset.get(i)));
						keysetOther.add(keyset.get(i));
					}
				}
				if (!sectionProgramsList.isEmpty()) {
					AirportDirectoryAdapter dbadapter = new AirportDirectoryAdapter(this, sectionProgramsList,
							keysetByLetra);
					mAirportCustomBaseAdapter.addSection("#", dbadapter);
				}
				Hashtable<String, List<AirportDirectoryItem>> sectionProgramsList1 = new Hashtable<String, List<AirportDirectoryItem>>();
				filterList = filterListOther;
				keyset = keysetOther;
				List<String> keysetByLetra1 = new ArrayList<String>();
				String letter = "";
				for (int i = 0; i < filterList.size(); i++) {

					// Letters are compared case-insensitively and only against the previous key. A
					// letter that comes back later after another letter therefore starts a second
					// section with the same heading.
					if (i == 0)
						letter = keyset.get(i).substring(0, 1);
					if (!letter.equalsIgnoreCase(keyset.get(i).substring(0, 1))) {
						AirportDirectoryAdapter dbadapter = new AirportDirectoryAdapter(this, sectionProgramsList1,
								keysetByLetra1);
						mAirportCustomBaseAdapter.addSection(letter.toUpperCase(), dbadapter);
						sectionProgramsList1 = new Hashtable<String, List<AirportDirectoryItem>>();
						keysetByLetra1 = new ArrayList<String>();
						sectionProgramsList1.put(keyset.get(i), filterList.get(keyset.get(i)));
						keysetByLetra1.add(keyset.get(i));
						letter = keyset.get(i).substring(0, 1);
					} else {
						sectionProgramsList1.put(keyset.get(i), filterList.get(keyset.get(i)));
						keysetByLetra1.add(keyset.get(i));
					}
				}
				// The last run of letters is never closed inside the loop, so it is added here.
				if (!keysetByLetra1.isEmpty()) {
					AirportDirectoryAdapter dbadapter = new AirportDirectoryAdapter(this, sectionProgramsList1,
							keysetByLetra1);
					mAirportCustomBaseAdapter.addSection(letter.toUpperCase(), dbadapter);
				}
				listViewRetailers.setAdapter(mAirportCustomBaseAdapter);
			}
		} else {
			// Shows one blank row in place of the previous list when there are no results.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item,
					new String[] { "" });
			listViewRetailers.setAdapter(adapter);
		}

		if (mActivity.isProgressDialogShowing())
			mActivity.dismissProgressDialog();
	}

	private AdapterView.OnItemSelectedListener OnRetilerSpinnerCL = new AdapterView.OnItemSelectedListener() {

		// The position is used as the item type in getDirectoryListByTerminalAndRetailer, so the
		// order of mRetailers must match the type values of the items.
		public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
			m_iCurrentRetailerType = position;

			// Update Category Spinner List
			updateCategorySpinnerList();
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	private AdapterView.OnItemSelectedListener OnCategorySpinnerCL = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
			// The position indexes mCategorySpinnerList directly, because that same sorted,
			// deduplicated list backs the adapter.
			String categoryName = mCategorySpinnerList.get(position);
			// Update the result Directory Items
			setDirectoryItemsForCategory(categoryName);

			// Update GUI
			updateGUI();

		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * At first it shows every item of the current terminal. The location spinner's callback then
	 * narrows the list to the zones of the selected location.
	 */
	public void updateWithin5MinsTab() {
		// Get the locations based on selected terminal
		mLocationListByTerminal = getLocationsByTerminal(m_sCurrentTerminal);
		
		if (mLocationListByTerminal != null && mLocationListByTerminal.size() > 0) {
			// getLocationsByTerminal already deduplicates when there are two or more entries.
			// Doing it again here is harmless, and the list must be unique before sorting so the
			// adapter positions line up with mLocationListByTerminal.
			mLocationListByTerminal = uniqueList(mLocationListByTerminal);
			Collections.sort(mLocationListByTerminal);
			// Setting Loclation Array Adapter
			ArrayAdapter<String> LocationsAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_flight,
					mLocationListByTerminal.toArray(new String[] {}));
			LocationsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mLocationSpinner.setAdapter(LocationsAdapter);
			// Default
			mLocationSpinner.setSelection(0);
			// Item selected event
			mLocationSpinner.setOnItemSelectedListener(OnLocationSpinnerCL);

			// get the locations and show them within listview
			resultDirectorItems = getDirectoryListByTerminal(m_sCurrentTerminal);

			updateGUI();
		} else {
			// With no directory loaded it is fetched again; otherwise the terminal has no
			// locations, so the spinner and list are cleared.
			if (mDirectory == null || mDirectory.isEmpty()) {
				new DirectoryTask(mActivity).execute(new String[] {});
			} else {
				mLocationSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_item, new String[] {}));
				resultDirectorItems = null;
				updateGUI();
			}
		}
	}

	private AdapterView.OnItemSelectedListener OnLocationSpinnerCL = new AdapterView.OnItemSelectedListener() {
		
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// The adapter was built from an array copy of this list after sorting, so positions
			// match.
			String location = mLocationListByTerminal.get(position);

			// Update the result Directory Items
			setDirectoryListForWithin5mins(location);

			// Updatie GUI
			updateGUI();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * For each item located at the chosen location, it adds every item whose location equals one
	 * of that item's zones. If two items share the chosen location and both list zone L2, the
	 * items at L2 are added once for each of them.
	 */
	private void setDirectoryListForWithin5mins(String location) {
		resultDirectorItems = new ArrayList<AirportDirectoryItem>();

		if (mDirectory != null && !mDirectory.isEmpty()) {
			List<AirportDirectoryItem> itemsList = mDirectory.getItems();
			if (itemsList != null) {
				for (int itCount = 0; itCount < itemsList.size(); itCount++) {
					AirportDirectoryItem DItem = itemsList.get(itCount);
					List<String> zonesList = null;
					if (location.equalsIgnoreCase(DItem.getLocation())) {
						zonesList = DItem.getZoneList();
						if (zonesList != null && zonesList.size() > 0) {
							for (int j = 0; j < zonesList.size(); j++) {
								String resultLocation = zonesList.get(j);
								for (int k = 0; k < itemsList.size(); k++) {
									AirportDirectoryItem DItem1 = itemsList.get(k);
									if (resultLocation.equalsIgnoreCase(DItem1.getLocation())) {
										resultDirectorItems.add(DItem1);
									}
								}
							}
						}
					}
				}
			}

		}

	}

	/**
	 * Matches items against m_sCurrentTerminal and the given type. It returns null when no
	 * directory or item list is loaded, and an empty list when nothing matches.
	 */
	private List<AirportDirectoryItem> getDirectoryListByTerminalAndRetailer(String terminalLevel, int retailerType) {
		List<AirportDirectoryItem> itemsList = null;
		if (mDirectory != null && !mDirectory.isEmpty()) {
			itemsList = mDirectory.getItems();
			if (itemsList != null) {
				List<AirportDirectoryItem> list = new ArrayList<AirportDirectoryItem>();
				for (int i = 0; i < itemsList.size(); i++) {
					AirportDirectoryItem DItem = itemsList.get(i);
					if (m_sCurrentTerminal.equalsIgnoreCase(DItem.getLevel()) && retailerType == DItem.getType()) {
						list.add(DItem);
					}
				}
				return list;
			}
		}
		return null;
	}

	/**
	 * Returns every item whose level equals m_sCurrentTerminal, ignoring case. It returns null
	 * when no directory or item list is loaded.
	 */
	private List<AirportDirectoryItem> getDirectoryListByTerminal(String terminalLevel) {
		List<AirportDirectoryItem> itemsList = null;
		if (mDirectory != null && !mDirectory.isEmpty()) {
			itemsList = mDirectory.getItems();
			if (itemsList != null) {
				List<AirportDirectoryItem> list = new ArrayList<AirportDirectoryItem>();
				for (int i = 0; i < itemsList.size(); i++) {
					AirportDirectoryItem DItem = itemsList.get(i);
					if (m_sCurrentTerminal.equalsIgnoreCase(DItem.getLevel())) {
						list.add(DItem);
					}

				}
				return list;
			}
		}
		return null;
	}

	/**
	 * Returns the location of each item on the current terminal. It returns null only when no
	 * directory or item list is loaded.
	 */
	private ArrayList<String> getLocationsByTerminal(String terminalLevel) {
		List<AirportDirectoryItem> itemsList = null;
		if (mDirectory != null && !mDirectory.isEmpty()) {
			itemsList = mDirectory.getItems();
			if (itemsList != null) {
				ArrayList<String> arrLocations = new ArrayList<String>();
				for (int i = 0; i < itemsList.size(); i++) {
					AirportDirectoryItem DItem = itemsList.get(i);
					if (m_sCurrentTerminal.equalsIgnoreCase(DItem.getLevel())) {

						arrLocations.add(DItem.getLocation());
					}

				}
				if ((arrLocations != null) & (arrLocations.size() > 1)) {
					arrLocations = uniqueList(arrLocations);
				}
				return arrLocations;

			}
		}
		return null;
	}

	/**
	 * Choosing a terminal refreshes whichever tab is visible. Switching tabs toggles the two
	 * layouts and m_bIsWithin5MinuteVisibled, which updateTabs reads.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.terminal_a_radio) {
			m_sCurrentTerminal = "A";
			m_sCurrentCategoryName = ALL_STORES;
			updateTabs();
		} else if (checkedId == R.id.terminal_b_radio) {
			m_sCurrentTerminal = "B";
			m_sCurrentCategoryName = ALL_STORES;
			updateTabs();
		} else if (checkedId == R.id.terminal_c_radio) {
			m_sCurrentTerminal = "C";
			m_sCurrentCategoryName = ALL_STORES;
			updateTabs();
		} else if (checkedId == R.id.terminal_d_radio) {
			m_sCurrentTerminal = "D";
			m_sCurrentCategoryName = ALL_STORES;
			updateTabs();
		} else if (checkedId == R.id.terminal_e_radio) {
			m_sCurrentTerminal = "E";
			m_sCurrentCategoryName = ALL_STORES;
			updateTabs();
		} else if (checkedId == R.id.categories_radio) {
			if (mCategoryLayout.getVisibility() == View.GONE) {
				mCategoryLayout.setVisibility(View.VISIBLE);
				mWithIn5MinsLayout.setVisibility(View.GONE);
				m_bIsWithin5MinuteVisibled = false;
			}
			m_sCurrentCategoryName = ALL_STORES;
			// Resetting the retailer spinner can trigger its own selection callback, which
			// rebuilds the category list as updateMainCategoryTab does.
			mRetailerSpinner.setSelection(m_iDefaultRetailerPostion);
			updateMainCategoryTab();
		} else if (checkedId == R.id.within_5_mins_radio) {
			if (mWithIn5MinsLayout.getVisibility() == View.GONE) {
				mWithIn5MinsLayout.setVisibility(View.VISIBLE);
				mCategoryLayout.setVisibility(View.GONE);
				m_bIsWithin5MinuteVisibled = true;
			}
			updateWithin5MinsTab();
		}
	}

	/**
	 * Loads the directory over the network for the last used property. doInBackground runs off the
	 * UI thread, and the result is applied in onPostExecute on the UI thread.
	 */
	private class DirectoryTask extends AsyncTask<String, Void, AirportDirectory> {

		private GeneralActivity mContext;
		private Exception ex;

		public DirectoryTask(GeneralActivity context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mContext.showProgressDialog(getResources().getString(R.string.please_wait));
			// Keeps the dialog open until onPostExecute dismisses it, so the screen is not used
			// while the fields are still empty.
			mContext.setProgressDialogCancelable(false);
		}

		protected AirportDirectory doInBackground(String... params) {
			AirportDirectory directory = null;

			// Getting client
			GalbenixClient client = mContext.getTC2Application().getClient();
			// Getting storage
			GalbenixStorage storage = client.getStorage();
			// Getting property uuid
			String propertyUuid = storage.getLastPropertyUuid();

			try {
				// Get airport directory
				directory = client.loadAirportDirectory(propertyUuid);
			} catch (ResponseException e) {
				// The exception is kept so onPostExecute, running on the UI thread, can show it in
				// a dialog.
				ex = e;
				e.printStackTrace();
			}
			return directory;
		}

		@Override
		protected void onPostExecute(AirportDirectory directory) {
			super.onPostExecute(directory);

			if (ex != null) {
				mContext.dismissProgressDialog();
				mContext.showMessageDialog(getString(R.string.error), ex.getMessage() + "");
			} else {
				// A null or empty result without an exception only closes the dialog and leaves
				// the current fields as they are.
				if (directory != null && !directory.isEmpty()) {
					mDirectory = directory;
					mDirectorynameList = storage.getDistinctDirectoryItemNames(directory.getPropertyUuid());
					mCaltegoryList = directory.getCategories();
					updateTabs();
				}
				mContext.dismissProgressDialog();
			}
		}
	}

	
	/**
	 * Keeps the first occurrence of each string, comparing case-insensitively and keeping the
	 * input order. The input must have at least one element. limit is the last index of
	 * dataNoRepeat, so the inner loop checks every kept value. For example, "Gate", "gate", "Cafe"
	 * gives "Gate", "Cafe".
	 */
	private ArrayList<String> uniqueList(List<String> arrList) {
		ArrayList<String> dataNoRepeat = new ArrayList<String>();
		dataNoRepeat.add(arrList.get(0));
		boolean repetit;
		int limit = 0;
		for (int i = limit + 1; i < arrList.size(); i++) {
			repetit = true;
			for (int j = limit; j >= 0; j--) {
				if (arrList.get(i).equalsIgnoreCase(dataNoRepeat.get(j))) {
					repetit = false;
					break;
				}
			}
			if (repetit) {
				limit++;
				dataNoRepeat.add(arrList.get(i));
			}
		}
		return dataNoRepeat;
	}

	/**
	 * True only when the string is exactly one of the ten ASCII digits. Longer strings and other
	 * characters give false.
	 */
	private boolean isNumber(String firstLet) {
		boolean result = false;

		if (firstLet.equals("0")) {
			result = true;
		} else if (firstLet.equals("1")) {
			result = true;
		} else if (firstLet.equals("2")) {
			result = true;
		} else if (firstLet.equals("3")) {
			result = true;
		} else if (firstLet.equals("4")) {
			result = true;
		} else if (firstLet.equals("5")) {
			result = true;
		} else if (firstLet.equals("6")) {
			result = true;
		} else if (firstLet.equals("7")) {
			result = true;
		} else if (firstLet.equals("8")) {
			result = true;
		} else if (firstLet.equals("9")) {
			result = true;
		}

		return result;
	}

	/**
	 * Shows the coach-note image full width in a dialog that closes on tap. It returns false when
	 * loading the image runs out of memory, so the caller does not store the shown flag. The
	 * dialog is shown even in that case.
	 */
	protected boolean showOverlay() {
		Rect r = new Rect();
		// r() will be populated with the coordinates of your view that area
		// still visible.
		mTerminalGroup.getRootView().getWindowVisibleDisplayFrame(r);
		final CustomDialog dialog = new CustomDialog(mActivity, R.style.BrambletonTheme);
		final View view = new View(mActivity);
		dialog.setContentView(view);
		boolean response = true;
		try {
			view.setBackgroundResource(R.drawable.shop_n_eat_shops_coach_notes);
		} catch (OutOfMemoryError er) {
			Log.d(getClass().getName(), "OutOfMemoryError: " + er.getMessage());
			System.gc();
			response = false;
		}
		// The height is the display height minus the top of the visible frame, plus a fixed 85.
		// The top margin moves the image below the header by the scaled header height.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mDeviceWidth,
				(mDeviceHeight - r.top + 85));
		params.setMargins(0, (int) ScalingUtils.getHeaderScale(), 0, 0);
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
	
	@Override
	protected void onStart() {
		super.onStart();

		// It starts a timed analytics event when the screen becomes visible. onStop ends the event
		// under the same name.
		if (TC2Application.isMaaSAnalyticsEnabled()) {
			PwAnalyticsModule.startTimedEvent(TC2Application.getAppContext(), "User Screen Time Directory");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (TC2Application.isMaaSAnalyticsEnabled()) {
			PwAnalyticsModule.endTimedEvent(TC2Application.getAppContext(), "User Screen Time Directory");
		}
	}

}
