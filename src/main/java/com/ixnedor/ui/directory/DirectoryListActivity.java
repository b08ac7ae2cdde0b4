/*
 * Shows the store or dining directory of the last selected property as alphabetical sections, with
 * a category spinner and a name filter. onCreate wires the views and calls loadData, which either
 * uses stored directory, sales and offer data or starts DataLoader, LoadSales or LoadOffers to
 * fetch them; each path ends in selectCategoryItems. A spinner selection runs
 * DirectoryListUpdateTask, which fills mResultDirectoryItemList off the main thread, and then
 * updateGUI rebuilds the list with a CustomBaseAdapter. Typing filters that same result list into
 * a flat adapter, and an empty query brings the sectioned adapter back. The background tasks write
 * mCategorySpinnerList and directory, which the UI thread reads in their onPostExecute.
 */
package com.ixnedor.ui.directory;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.Spinner;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.ui.maps.MapScreen2;
import com.ixnedor.utils.PrefUtils;
import com.galbenix.TC2Application;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.Offer;
import com.galbenix.model.ResponseException;
import com.galbenix.model.directory.Directory;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.directory.DirectoryWithOffer;
import com.galbenix.model.salesandevets.Sales;
import com.galbenix.model.salesandevets.SalesItem;
import com.galbenix.ui.CustomDialog;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.tools.customfont.CustomEditText;
import com.galbenix.ui.tools.customfont.CustomTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DirectoryListActivity extends DefaultGeneralActivity implements TextWatcher {
	
	/**
	 * Key of the intent extra read into mTitle; a title whose lowercase form contains "dining"
	 * switches the hint, categories, header text and spinner layout to dining mode.
	 */
	public static final String EXTRAS_TITLE = "TITLE";
	
	/** Constants **/
	private static final String TAG = "DIRECTORY_SCREEN";
	/**
	 * Spinner entry preselected in stores mode when selectCategoryItems finds it in the list.
	 */
	private static final String ALL_STORES = "All Stores";
	/**
	 * Preselected in dining mode; getDiningCategories also looks up this category's ids to decide
	 * which other categories count as dining.
	 */
	private static final String ALL_DINING = "All Dining";
	
    /** Views **/
	private ListView mDirectoryItemsListView;
	private Spinner mCategorySpinner;
	private CustomEditText mSearchList;
	private ImageView ImageMap;
	/**
	 * Container of the spinner, whose height is set to spinner_height on the first scroll state
	 * change of the initial list.
	 */
	private RelativeLayout rlSpinner;
	
    /**
     * Header text, set to DIRECTORY in onCreate and replaced with DINING by selectCategoryItems in
     * dining mode.
     */
    private String mainTitle;

	public String getMainTitle() {
        return mainTitle;
    }

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }


    /** Data **/
	private GalbenixStorage storage;	
	/**
	 * Sectioned adapter built by updateGUI; search puts it back when the query is empty, and it
	 * keeps its previous value when a category load returns null.
	 */
	private CustomBaseAdapter mCustomAdapter;
	/**
	 * Flat adapter over mSearchListItems; search clears and refills that same list object, so
	 * notifyDataSetChanged is enough to show new matches.
	 */
	private DirectoryAdapter mSearchAdapter;
	/**
	 * Directory read from storage or replaced by DataLoader on its background thread; initSales
	 * attaches sales to its items.
	 */
	private Directory directory;
	/**
	 * Spinner entries, replaced by storage lookups or getDiningCategories; selectCategoryItems
	 * inserts Favorites at index 0, so spinner positions index straight into this list.
	 */
	private List<String> mCategorySpinnerList = new ArrayList<String>();
	/**
	 * Set by loadData from the last property id and used by every later storage lookup and task.
	 */
	private String propertyUuid = "";
	private List<Offer> offerList;

	/** Extracted Data **/
	private String mTitle;
	
	/** Stored data **/
	private List<DirectoryWithOffer> mResultDirectoryItemList = new ArrayList<DirectoryWithOffer>();

	/**
	 * Items of mResultDirectoryItemList whose names contain the search text; owned by
	 * mSearchAdapter.
	 */
	private ArrayList<DirectoryWithOffer> mSearchListItems;

	/** Data for Overlay**/
	private int mDeviceWidth;
	/**
	 * Display size, read once in onCreate, used to size the overlay view.
	 */
	private int mDeviceHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentResource(R.layout.directory);

        tvMainTitle.setText(R.string.DIRECTORY);
        setMainTitle(getResources().getString(R.string.DIRECTORY));
        // The width and height are read here so showOverlay can size its view without another
        // display query.
        Display display = getWindowManager().getDefaultDisplay();
		mDeviceWidth = display.getWidth();
		mDeviceHeight = display.getHeight();

		// Without extras mTitle keeps its default; with them it drives dining mode and is passed
		// to trackScreen.
		if(getIntent().getExtras() != null){
			mTitle = getIntent().getExtras().getString(EXTRAS_TITLE);
		}

		//Setup font
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.custom_font_1));

		storage = TC2Application.getStorage();

		rlSpinner = (RelativeLayout) findViewById(R.id.rlSpinner);
		mCategorySpinner = (Spinner) findViewById(R.id.category_spinner);

		mSearchList = (CustomEditText) findViewById(R.id.search_edit_text);
		mSearchList.setTypeface(myTypeface);
		mSearchList.setTextColor(Color.parseColor("#C7C7CD"));

		// The popup background is replaced only when the selector supplies a drawable.
		if (DrawableSelector.getFilterByCategory(this)!=null){
            mCategorySpinner.setPopupBackgroundDrawable(DrawableSelector.getFilterByCategory(DirectoryListActivity.this));
        }
		
		mDirectoryItemsListView = (ListView) findViewById(R.id.list_retailers);
		// Runs once for this list view: on its first scroll state change it sets the spinner
		// container height and unregisters itself. updateGUI swaps in a new ListView that never
		// gets this listener.
		mDirectoryItemsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				ViewGroup.LayoutParams params = rlSpinner.getLayoutParams();
				params.height = (int) getResources().getDimension(R.dimen.spinner_height);
				rlSpinner.setLayoutParams(params);
				mDirectoryItemsListView.setOnScrollListener(null);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		ImageMap = (ImageView) findViewById(R.id.directory_map);
		
		/**
		 * Searching members
		 */
		mSearchListItems = new ArrayList<DirectoryWithOffer>();
		
		// Created once; later searches reuse it by swapping it onto whichever list view is
		// current.
		mSearchAdapter = new DirectoryAdapter(this,
				mSearchListItems, null, this);	
		
		/**
		 * Searching listeners and hooks 
		 */
		mSearchList.addTextChangedListener(this);
		
		// Either fills the spinner right away or starts background tasks that do so when they
		// finish.
		loadData();
		
		/**
		 * Setup listeners
		 */
		ImageMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DirectoryListActivity.this, MapScreen2.class);
				startActivity(intent);
			}
		});
		
		// Posting defers the overlay check until after onCreate returns, so the window exists when
		// showOverlay reads its visible frame.
		ImageMap.post(new Runnable() {
			
			@Override
			public void run() {
				SharedPreferences pref = getSharedPreferences("DISPLAY_OVERLAY", MODE_PRIVATE);
				boolean shown = pref.getBoolean("IN_DIRECTORY_SHOWN", false);
				// The flag is stored only when showOverlay reports success; after an
				// OutOfMemoryError on the image, the overlay is tried again the next time the
				// screen opens.
				if(!shown){
					boolean resp = showOverlay();
					if(resp){
						SharedPreferences.Editor edit = pref.edit();	
						edit.putBoolean("IN_DIRECTORY_SHOWN", true);
						edit.commit();
					}	
				}				
			}
		});
		
		/**
		 * Track tracking code
		 */
		TC2Application.trackScreen(mTitle);
	}
		
	/**
	 * Picks one of three paths: an empty directory or no sales database starts DataLoader to fetch
	 * everything; missing sales start LoadSales; otherwise stored data fills the spinner
	 * synchronously. The offer check below is independent, so LoadOffers can start alongside
	 * either task.
	 */
	public void loadData(){
		
		propertyUuid = storage.getLastPropertyUuid();
		
		directory = storage.getDirectory(propertyUuid);
		Sales sales = storage.getSales(propertyUuid);
		List<Offer> list = storage.getOfferList(propertyUuid);
		
		if (directory.isEmpty() || !storage.existSalesDatabase(propertyUuid)) {
			DataLoader loader = new DataLoader();
			loader.execute();

		} else if( sales == null || sales.isEmpty()){
			new LoadSales().execute();
		} else {
			initSales();
			mCategorySpinnerList = storage.getCategoriesNames(propertyUuid);
			// The dining hint and category filter apply only when storage returned at least one
			// category.
			if(mTitle.toLowerCase().contains("dining")){
				if (mCategorySpinnerList != null && mCategorySpinnerList.size() > 0) {
					mSearchList.setHint(R.string.dining_search);
					mCategorySpinnerList = getDiningCategories();
				}
			}
			// Setting the spinner adapter leads to a selection callback, which starts the first
			// list load.
			selectCategoryItems();
		}
		
		if(list == null || list.isEmpty()){
			new LoadOffers().execute(propertyUuid);
		}
		
	}	

	/**
	 * Attaches to each directory item the sales item found by its retailer id; items with no match
	 * keep whatever sale they already had. Does nothing when the directory or the stored sales are
	 * empty.
	 */
	private void initSales() {
		if (directory != null && !directory.isEmpty()) {
			Sales sales = storage.getSales(propertyUuid);
			if(sales!=null && !sales.isEmpty()){
				for (DirectoryItem directoryItem : directory.getItems()) {
					SalesItem salesItem = sales.getSalesItemByRetailer(directoryItem.getId());
					if (salesItem != null) {
						directoryItem.setSale(salesItem);
					}
				}
			}
		}
	}

	

	/**
	 * Binds mCategorySpinnerList to the spinner and preselects the "All" entry for the current
	 * mode; when that entry is absent, the spinner keeps its first item, Favorites. It mutates the
	 * list, so each load path calls it once after replacing the list.
	 */
	private void selectCategoryItems() {

		// Inserting at 0 shifts every category by one, which the listener relies on when it maps
		// positions back through this same list.
		mCategorySpinnerList.add(0, getString(R.string.Favorites));
		
		ArrayAdapter<String> categoryArray;
		
		String selectString = ALL_STORES;
		if(mTitle.toLowerCase().contains("dining")){
            tvMainTitle.setText(R.string.DINING);
            setMainTitle(getResources().getString(R.string.DINING));
			selectString = ALL_DINING;
			categoryArray= new ArrayAdapter<String>(this, R.layout.spinner_item_dinner, mCategorySpinnerList );
		} else {
			categoryArray= new ArrayAdapter<String>(this, R.layout.spinner_item_stores, mCategorySpinnerList );	
		}
		categoryArray.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        mCategorySpinner.setAdapter(categoryArray);
		mCategorySpinner.setOnItemSelectedListener(OnCategorySpinnerCL);

		int all = mCategorySpinnerList.indexOf(selectString);
		if(all >= 0){
			mCategorySpinner.setSelection(all);
		}
	}

	/**
	 * Keeps ALL_DINING first, then each other category sharing an id with ALL_DINING. diningIds is
	 * a comma-separated string; an id matches when it appears as ",id," or as "id," at index 0.
	 * With diningIds "4,7,9", ids "4" and "7" match, but "9" does not, because no comma follows
	 * it. ALL_STORES is always left out, and the original order is kept.
	 */
	private List<String> getDiningCategories() {
		String diningIds = storage.getCategoryIDSofCategory(propertyUuid, ALL_DINING);

		List<String> diningCatList = new ArrayList<String>();
		diningCatList.add(ALL_DINING);
		for (int i = 0; i < mCategorySpinnerList.size(); i++) {
			if (!mCategorySpinnerList.get(i).equalsIgnoreCase(ALL_DINING) &&
					!mCategorySpinnerList.get(i).equalsIgnoreCase(ALL_STORES)) {

				String[] categoryIDsSet = storage.getCategoryIDSofCategory(
						propertyUuid, mCategorySpinnerList.get(i)).split(",");

				for (int j = 0; j < categoryIDsSet.length; j++) {
					if (diningIds.contains("," + categoryIDsSet[j] + ",")) {
						diningCatList.add(mCategorySpinnerList.get(i));
						break;
					} else if (diningIds.contains(categoryIDsSet[j]+",") &&
							diningIds.indexOf(categoryIDsSet[j]+",") == 0) {
						diningCatList.add(mCategorySpinnerList.get(i));
						break;
					}
				}
			}
		}

		return diningCatList;
	}

	/**
	 * Maps the position through mCategorySpinnerList and starts a fresh DirectoryListUpdateTask
	 * for each selection.
	 */
	private AdapterView.OnItemSelectedListener OnCategorySpinnerCL = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			String selectedItem = mCategorySpinnerList.get(position);

			/**
			 * Reload the list for the selected category
			 */
			DirectoryListUpdateTask task = new DirectoryListUpdateTask(selectedItem);
			task.execute();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	};
	
	/**
	 * Loads the items of the given category, drops expired offers and sorts
	 * the items by name
	 */
	private void setDirectoryItemsForCategory(String mCategoryName) {
		
		// Favorites come from saved preferences; any other name is looked up as a category in
		// storage.
		if (getString(R.string.Favorites).equalsIgnoreCase(mCategoryName)) {
			mResultDirectoryItemList = initDatabaseOperaions();
		} else {
			mResultDirectoryItemList = storage.getDirectoryItemsForCategory(
					propertyUuid, mCategoryName);
		}
		
		if(mResultDirectoryItemList!=null){
			// validation of specials dates
			for (int i = 0; i < mResultDirectoryItemList.size(); i++) {
				// An offer is dropped when its end date's year is earlier than the current year,
				// or the same year with an earlier day of the year. An offer ending today is kept;
				// one ending on day 3 is cleared when today is day 5 of the same year.
				if(mResultDirectoryItemList.get(i).getOffer()!=null){
					Calendar endDate = Calendar.getInstance();
					endDate.setTime(new Date(mResultDirectoryItemList.get(i).getOffer().getEnddate()));
					Calendar currentCalendar = Calendar.getInstance();
					if (endDate.get(Calendar.YEAR) < currentCalendar.get(Calendar.YEAR)
							|| (endDate.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
							&& endDate.get(Calendar.DAY_OF_YEAR) < currentCalendar.get(Calendar.DAY_OF_YEAR))){
						mResultDirectoryItemList.get(i).setOffer(null);
					}
				}
			}

			// Sorting compares lowercased names, so "apple" and "Apple" are equal and both sort
			// before "Zara". updateGUI relies on this order to build its letter sections in
			// sequence.
			Collections.sort(mResultDirectoryItemList, new Comparator<DirectoryWithOffer>() {
				@Override
				public int compare(DirectoryWithOffer lhs, DirectoryWithOffer rhs) {
					return lhs.getDirectoryItem().getName().toLowerCase().compareTo(rhs.getDirectoryItem().getName().toLowerCase());
				}
			});
		}		
	}

	/**
	 * Loads the favorite stores
	 */
	private List<DirectoryWithOffer> initDatabaseOperaions() {
		// Passes the saved STORE favorites from PrefUtils to storage, which returns the matching
		// items for this property.
		return storage.getAllFavDirectoryItems(propertyUuid,
				PrefUtils.getFavorites(this, PrefUtils.FavoriteType.STORE));
	}

	/**
	 * Update the GUI: rebuilds the sectioned adapter from the current results
	 */
	public void updateGUI() {
		
		/**
		 * Replace the list view with a freshly inflated one
		 */
		ViewParent parent = mDirectoryItemsListView.getParent();
		
		// Swaps the current list view for a freshly inflated view_retailers_list at the same child
		// index. The new view has no scroll listener, and the field is repointed so search works
		// on it.
		if(parent!=null){
			
			if(parent instanceof ViewGroup){
				
				final ViewGroup group = (ViewGroup) parent;
				final int listViewIndex = group.indexOfChild(mDirectoryItemsListView);
				
				if(listViewIndex!=-1){
					group.removeViewAt(listViewIndex);
					mDirectoryItemsListView = (ListView) LayoutInflater
							.from(this).inflate(
									R.layout.view_retailers_list, null,
									false);
					group.addView(mDirectoryItemsListView, listViewIndex);
				}
				
			}
			
		}
		
		/**
		 * Proceed to init the ListView
		 */
		if(mResultDirectoryItemList != null)
		{
			// Groups by the first character of each name: digits become '#', letters are
			// uppercased. The LinkedHashMap keeps first-seen order, which follows the sorted list;
			// for example "7 For All", "adidas", "Apple" give section "#" with one item, then "A"
			// with two.
			LinkedHashMap<Character, ArrayList<DirectoryWithOffer>> items = new LinkedHashMap<Character, ArrayList<DirectoryWithOffer>>();
			for (DirectoryWithOffer o : mResultDirectoryItemList) {
				Character c = o.getDirectoryItem().getName().charAt(0);
				if (Character.isDigit(c)) {
					c = '#';
				}
				c = Character.toUpperCase(c);
				if (items.containsKey(c)) {
					items.get(c).add(o);
				} else {
					ArrayList<DirectoryWithOffer> temp = new ArrayList<DirectoryWithOffer>();
					temp.add(o);
					items.put(c, temp);
				}
			}

			Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();

			for (Map.Entry<Character, ArrayList<DirectoryWithOffer>> entry : items.entrySet()) {
				// Each section gets its own DirectoryAdapter; CustomBaseAdapter joins them behind
				// header rows.
				sections.put(String.valueOf(entry.getKey()), new DirectoryAdapter(this,entry.getValue(),null, this) );
			}

			mCustomAdapter = new CustomBaseAdapter(this, sections);
			setFastScrolledEnabled(mDirectoryItemsListView, true);

		}
		// When the results are null, this sets the previous mCustomAdapter, which may itself be
		// null, on the new list view.
		mDirectoryItemsListView.setAdapter(mCustomAdapter);
	}
	
	/**
	 * Life cycle of the activity
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Only the Favorites view is reloaded here, so saved favorites are read again each time
		// the screen resumes.
		if (mCategorySpinner != null && mCategorySpinner.getSelectedItem()!=null)
		{
			String categoryName = mCategorySpinner.getSelectedItem().toString();
			if (getString(R.string.Favorites).equalsIgnoreCase(categoryName)) {
				// Update
				DirectoryListUpdateTask updateTask = new DirectoryListUpdateTask(categoryName);
				updateTask.execute();
			}
		}
	}
		
	/**
	 * Execute the searching and show those results that match the name of each
	 * item
	 */
	private void search() {

		String strRequest = mSearchList.getText().toString();
		Log.d(TAG, "Start search: " + strRequest);
		/**
		 * Reset the list of results
		 */
		mSearchListItems.clear();

		// Matching is a case-insensitive substring test on item names within the current
		// category's results; "app" matches "Apple Store". A non-empty query always shows the flat
		// search adapter, and an empty one restores the sections.
		if (!TextUtils.isEmpty(strRequest)) {
			for (int i = 0; i < mResultDirectoryItemList.size(); i++) {
				/**
				 * Add only if matches
				 */
				if (mResultDirectoryItemList.get(i).getDirectoryItem().getName()
						.toLowerCase().contains(strRequest.toLowerCase())) {
					Log.d(TAG,
							"found: "
									+ mResultDirectoryItemList.get(i).getDirectoryItem().getName()
											.toLowerCase());
					mSearchListItems.add(mResultDirectoryItemList.get(i));
				}
			}

			// Tell the list of results that has been updated
			mDirectoryItemsListView.setAdapter(mSearchAdapter);
			mSearchAdapter.notifyDataSetChanged();

		} else {
			mDirectoryItemsListView.setAdapter(mCustomAdapter);
		}
	}
	
	/**
	 *  Called after the text has been updated
	 */
	@Override
	public void afterTextChanged(Editable s) {
		search();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
	
	/**
	 * Displays the first time view
	 */
	private boolean showOverlay() {
		// Fills a full-screen dialog with the coach-notes image and dismisses it on tap. It
		// returns false when loading the image threw an OutOfMemoryError, and the dialog is still
		// shown in that case.
		Rect r = new Rect();
		boolean response = true;
		ImageMap.getRootView().getWindowVisibleDisplayFrame(r);

		final CustomDialog dialog = new CustomDialog(this, R.style.BrambletonTheme);

		final View view = new View(this);
		dialog.setContentView(view);
		try {
			view.setBackgroundResource(R.drawable.directory_coaches_notes);
		} catch (OutOfMemoryError er) {
			Log.d(getClass().getName(), "OutOfMemoryError: " + er.getMessage());
			System.gc();
			response = false;
			
		}
		// The height is the device height minus the top of the visible frame, plus 85; the
		// negative top margin of the same 85 pixels shifts the view up by the amount added.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mDeviceWidth,
				mDeviceHeight - r.top + 85);
		params.setMargins(0, -85, 0, 0);
		view.setLayoutParams(params);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};

		view.setOnClickListener(listener);
		dialog.show();

		return response;
	}
		
	/**
	 * A custom adapter of all items
	 */
	class CustomBaseAdapter extends BaseAdapter implements SectionIndexer {

		/**
		 * Flattens the section adapters into one list: each section takes a header row followed by
		 * its items. With A holding 3 items and B holding 2, positions 0 and 4 are headers, and
		 * the count is 7.
		 */
		public final Map<String, Adapter> mSectionDataMap;
		public static final int TYPE_SECTION_HEADER = 0;
		public ArrayAdapter<String> mHeaders;

		private String[] mSections;

		private final HashMap<String, Integer> mAlphaIndexer = new HashMap<String, Integer>();

		public CustomBaseAdapter(Context context,
				Map<String, Adapter> mSectionDataMap) {
			// Header rows are drawn from this adapter, filled in map order so header index n names
			// the n-th section.
			mHeaders = new ArrayAdapter<String>(context,
					R.layout.section_header_r) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					if (convertView == null) {
						convertView = getLayoutInflater().inflate(
								R.layout.section_header_r, null);
					}

					CustomTextView textView = (CustomTextView) convertView
							.findViewById(R.id.section_header_title);
					textView.setText(getItem(position));
					return convertView;
				}

			};

			this.mSectionDataMap = mSectionDataMap;
			Integer sectionStartIdx = 0;

			for (Map.Entry<String, Adapter> pairs : this.mSectionDataMap.entrySet()) {				
				mHeaders.add(pairs.getKey());
				// Each key maps to the list position of its header row, counting the items and
				// header rows of all earlier sections. With A (3 items) then B (2 items), A maps to 0 and B to 4.
				mAlphaIndexer.put(pairs.getKey(), sectionStartIdx); //add all sections to alphaindexer to fastscroll sections containing typeof items
				sectionStartIdx += pairs.getValue().getCount() + 1;
			}

			ArrayList<String> sectionList = new ArrayList<String>(mAlphaIndexer.keySet());

			// The sections are sorted by key for the fast-scroll index, so "#" comes before the
			// letters.
			Collections.sort(sectionList);

			mSections = new String[sectionList.size()];

			sectionList.toArray(mSections);
		}

		@Override
		public int getCount() {
			// total together all sections, plus one for each section header
			int total = 0;
			for (Adapter adapter : this.mSectionDataMap.values())
				total += adapter.getCount() + 1;
			return total;
		}

		@Override
		public Object getItem(int position) {
			// Walks the sections, subtracting each section's size. With A (3) and B (2), position
			// 5 passes A (size 4), leaving 1, which is B's first item; position 4 returns the key
			// "B". Positions past the end return null.
			for (Object section : this.mSectionDataMap.keySet()) {
				Adapter adapter = mSectionDataMap.get(section);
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

		@Override
		public int getViewTypeCount() {
			// assume that headers count as one, then total all sections
			int total = 1;
			for (Adapter adapter : this.mSectionDataMap.values())
				total += adapter.getViewTypeCount();
			return total;
		}

		@Override
		public int getItemViewType(int position) {
			// Item types are offset by the headers and the types of earlier sections, so ListView
			// never recycles a view across sections. With one type per adapter, A's items are type
			// 1 and B's are type 2; positions past the end return -1.
			int type = 1;
			for (Object section : this.mSectionDataMap.keySet()) {
				Adapter adapter = mSectionDataMap.get(section);
				int size = adapter.getCount() + 1;

				// check if position inside this section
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
			// Header rows report type 0, which makes them not clickable.
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// sectionnum counts the sections passed, so headers index mHeaders in the same order
			// they were added.
			int sectionnum = 0;
			for (Object section : this.mSectionDataMap.keySet()) {
				Adapter adapter = mSectionDataMap.get(section);
				int size = adapter.getCount() + 1;
				if (position == 0)
					return mHeaders.getView(sectionnum, convertView, parent);
				if (position < size)
					return adapter.getView(position - 1, convertView, parent);

				// otherwise jump into next section
				position -= size;
				sectionnum++;
			}
			return null;
		}

		@Override
		public Object[] getSections() {
			return mSections;
		}

		@Override
		public int getPositionForSection(int section) {
			// Returns the header position of a sorted section; an index past the end returns 0.
			if (mSections != null && section <= mSections.length - 1)
				return mAlphaIndexer.get(mSections[section]);
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			for (int i = mSections.length - 1; i >= 0; i--) {
				// A section's start index is its header row, so a position at or past it belongs to
				// that section; anything before the first start returns 0.
				if (position >= mAlphaIndexer.get(mSections[i])) {
					return i;
				}
			}
			return 0;
		}
	}
		
	/**
	 * Fetches the offer list for the property id given as the first parameter and does nothing
	 * when none is given. A failure is held until onPostExecute shows it on the UI thread.
	 */
	class LoadOffers extends AsyncTask<String, Void, Void> {

		private ResponseException ex;

		@Override
		protected Void doInBackground(String... params) {
			if(params.length!=0){
				String uuid = params[0];

				GalbenixClient client = getTC2Application().getClient();

				try {
					offerList = client.loadOfferList(uuid);

					Log.d("size::", "::" + offerList.size());

				} catch (ResponseException exception) {
					ex = exception;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (ex != null)
			{
				dismissProgressDialog();
				showMessageDialog("Error", ex.getSmpkStatusMessage());
			}
		}
		
		
	}
	
	/**
	 * Downloads the directory, sales, offers and property directory, then builds the category
	 * list. On success it attaches sales and fills the spinner, and it starts LoadOffers when the
	 * stored offer list is still empty.
	 */
	class DataLoader extends AsyncTask<Void, Void, Void> {
		
		private ResponseException ex;

		GalbenixClient client = TC2Application.client;

		@Override
		protected void onPreExecute() {
			showProgressDialog("Please wait...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				GalbenixClient client = getTC2Application().getClient();
				
				// This local id shadows the field for the downloads, while onPostExecute reads the
				// field.
				String propertyUuid = TC2Application.getStorage().getLastPropertyUuid();
				
				directory = client.loadDirectory(propertyUuid);
				client.loadSales(propertyUuid);
				client.loadOfferList(propertyUuid);
				client.loadPropertyDirectory(propertyUuid);
				
				// Category names are read from storage only after the four loads above have
				// finished.
				mCategorySpinnerList = storage.getCategoriesNames(propertyUuid);

				// retailers for dining
				if (mTitle.toLowerCase().contains("dining")) {
					if (mCategorySpinnerList != null && mCategorySpinnerList.size() > 0) {
						mCategorySpinnerList = getDiningCategories();
					}
				}

			} catch (ResponseException ex) {
				this.ex = ex;
				ex.printStackTrace();
			}
			return null;
		}

		/**
		 * We did load all stuff so now we gonna ask again the GUI to update
		 */
		@Override
		protected void onPostExecute(Void result) {
			dismissProgressDialog();
			if (ex != null) {
				showMessageDialog("Error", ex.getSmpkStatusMessage(), DIALOG_DISMISS);
			} else {
				// An error or an empty directory leaves the spinner unfilled, so no list load
				// starts.
				if (directory != null && !directory.isEmpty()) {
					initSales();

					GalbenixStorage storage = client.getStorage();

					List<Offer> list = storage
							.getOfferList(propertyUuid);

					if (list == null || list.isEmpty()) {
						selectCategoryItems();
						new LoadOffers()
								.execute(propertyUuid);
					} else {
						selectCategoryItems();
					}
				}
			}
		}
	}

	/**
	 * Loads one category's items in the background and then rebuilds the list on the UI thread,
	 * because updateGUI replaces views.
	 */
	private class DirectoryListUpdateTask extends AsyncTask<Void, Void, Void> {
		
		private String mCategoryName;
		public DirectoryListUpdateTask(String categoryName) {
			mCategoryName = categoryName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("Please wait...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			setDirectoryItemsForCategory(mCategoryName);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			updateGUI();
			dismissProgressDialog();
		}
	}

	/**
	 * Fetches sales and rebuilds the category list in the background; on success it attaches the
	 * sales to directory items and fills the spinner.
	 */
	class LoadSales extends AsyncTask<Void, Void, Void> {

		private ResponseException ex;
		private Sales sales;

		@Override
		protected void onPreExecute() {
			showProgressDialog("Please wait");
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				GalbenixClient client = getTC2Application().getClient();
				sales = client.loadSales(propertyUuid);

				mCategorySpinnerList = storage.getCategoriesNames(propertyUuid);

				// retailers for dining
				if (mTitle.toLowerCase().contains("dining")) {
					if (mCategorySpinnerList != null && mCategorySpinnerList.size() > 0) {
						mCategorySpinnerList = getDiningCategories();
					}
				}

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
				showMessageDialog("Error", ex.getSmpkStatusMessage(), DIALOG_DISMISS);
			} else {
				initSales();
				selectCategoryItems();
			}
		}
	}
	
	/**
	 * Set this if you want fast scrolled list
	 */
	@SuppressWarnings("all")
	private void setFastScrolledEnabled(final AdapterView<?> adapterView,
			final boolean enable)

	{
		// Only GridView and ListView are accepted; any other AdapterView throws
		// UnsupportedOperationException.
		final GridView capturedGrid;
		final ListView capturedList;
		if (adapterView instanceof GridView) {
			capturedGrid = (GridView) adapterView;
			capturedList = null;
		} else if (adapterView instanceof ListView) {
			capturedGrid = null;
			capturedList = (ListView) adapterView;
		} else {
			throw new UnsupportedOperationException(
					"setFastScrolledEnabled is only available for gridView/listView");
		}

		// On API 19 the change waits for the next global layout and then removes its own listener
		// so it runs once; on other versions it is applied at once.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {

			adapterView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
						public void onGlobalLayout() {
							if (capturedGrid != null) {
								capturedGrid.setFastScrollEnabled(enable);
							} else if (capturedList != null) {
								capturedList.setFastScrollEnabled(enable);
							}
							adapterView.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
					});
		} else {
			if (capturedGrid != null) {
				capturedGrid.setFastScrollEnabled(enable);
			} else if (capturedList != null) {
				capturedList.setFastScrollEnabled(enable);
			}
		}
	}
}
