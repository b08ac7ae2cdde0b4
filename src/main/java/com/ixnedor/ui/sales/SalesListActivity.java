/*
 * Shows the current property's sales as a list grouped under retailer names, narrowed by a
 * category spinner and a free-text search. onCreate sizes the banners, wires the listeners and
 * calls loadData. loadData either builds the spinner from stored sales or starts DataLoader or
 * LoadSales to fetch them first. Picking a spinner entry runs DirectoryListUpdateTask, which fills
 * the shared resultSalesItemList on a background thread and then calls updateGUI to build a
 * sectioned CustomBaseAdapter. search() filters that same list on every text change, so
 * propertyUuid, directory and resultSalesItemList must be set before the list can be shown.
 */
package com.ixnedor.ui.sales;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.Spinner;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.ui.profile.ProfileSettingsActivity;
import com.ixnedor.utils.PrefUtils;
import com.galbenix.TC2Application;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.Offer;
import com.galbenix.model.ResponseException;
import com.galbenix.model.directory.Directory;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.salesandevets.Sales;
import com.galbenix.model.salesandevets.SalesItem;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.tools.IndexableListView;
import com.galbenix.ui.tools.customfont.CustomEditText;
import com.galbenix.ui.tools.customfont.CustomTextView;
import com.galbenix.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SalesListActivity extends DefaultGeneralActivity implements TextWatcher
{
	/**
	 * Category name the storage layer uses for the unfiltered sales set; the spinner shows ALL
	 * instead, and onItemSelected and search translate ALL back to this value.
	 */
	private static final String ALL_STORES = "All Stores";

	private static final String TAG = "DIRECTORY_SCREEN";

	/**
	 * ALL and FAVORITES are the fixed first two spinner entries; initSales skips store categories
	 * named like ALL_STORES or FAVORITES so they are not listed twice.
	 */
	private static final String ALL = "All";
	private static final String FAVORITES = "Favorites";

	private Typeface myTypeface;
	private Spinner mCategorySpinner;
	private CustomEditText mSearchList;
	private TextView mEmptySales;
	/**
	 * Filled only by initSales: ALL, FAVORITES, then the sorted store categories; the spinner
	 * position indexes straight into this list.
	 */
	private List<String> mCategorySpinnerList = new ArrayList<String>();
	private CustomBaseAdapter customAdapter;
	private IndexableListView mDirectoryItemsListView;
	private RelativeLayout rlSpinner;

	private TC2Application app;
	private GalbenixStorage storage;
	private Directory directory;
	private Activity mActivity;

	/**
	 * Empty until loadData reads the last used property from storage; every storage lookup in this
	 * class is keyed by it.
	 */
	private String propertyUuid = "";
	public static EditText searchEditText;
	private ImageView imageAllSales, imageGetOurSales;
	/**
	 * Sales of the current category after the date filter, sorted by name; written by
	 * setDirectoryItemsForCategory and the all-sales click, and read by updateGUI and search.
	 */
	private List<SalesItem> resultSalesItemList;

	/**
	 * Formatting and then parsing the current time with this pattern drops the time of day, so a
	 * current time of 14:30 becomes 00:00 of the same day and sales compare by whole days.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM/dd/yyyy");

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentResource(R.layout.sales);
		tvMainTitle.setText(R.string.SALES);
		mActivity = this;
		myTypeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.custom_font_1));
		app = getTC2Application();
		storage = TC2Application.getStorage();
		mCategorySpinner = (Spinner) findViewById(R.id.category_spinner);
		mSearchList = (CustomEditText) findViewById(R.id.search_edit_text);
		rlSpinner = (RelativeLayout) findViewById(R.id.rlSpinner);
		mEmptySales = (TextView) findViewById(R.id.txt_no_sales);

		mSearchList.setTypeface(myTypeface);
		if (DrawableSelector.getFilterByCategory(mActivity) != null)
			mCategorySpinner.setBackgroundDrawable(DrawableSelector.getFilterByCategory(mActivity));

		mDirectoryItemsListView = (IndexableListView) findViewById(R.id.list_sales);
		imageAllSales = (ImageView) findViewById(R.id.allsales);
		imageGetOurSales = (ImageView) findViewById(R.id.img_getOurSales);
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int widthDisplay = display.getWidth();
		// Integer division, so a 720-pixel-wide display gives factor 2, a banner height of 2*50+10
		// = 110 and an all-sales height of 2*45+10 = 100; widths under 320 give factor 0 and
		// heights of 10.
		int factor = widthDisplay / 320;
		int reallyHeight = factor * 50;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, reallyHeight + 10);
		imageGetOurSales.setLayoutParams(params);
		LinearLayout.LayoutParams allSalesParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, factor * 45 + 10);
		imageAllSales.setLayoutParams(allSalesParams);
		mDirectoryItemsListView.setFastScrollEnabled(false);

		keys = new ArrayList<String>();
		searachList = new ArrayList<SalesItem>();

		setSearchfield(false);
		mSearchList.addTextChangedListener(this);
		// Runs once: the first scroll state change resets rlSpinner to the spinner_height
		// dimension and then removes this listener.
		mDirectoryItemsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				ViewGroup.LayoutParams params = rlSpinner.getLayoutParams();
				params.height = (int) getResources().getDimension(R.dimen.spinner_height);
				rlSpinner.setLayoutParams(params);
				mDirectoryItemsListView.setOnScrollListener(null);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});

		// Hides the all-sales image and shows every sale of ALL_STORES that ends today or later,
		// including sales that have not started yet. Hiding the image also makes later category
		// filters in setDirectoryItemsForCategory include those upcoming sales.
		imageAllSales.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				mDirectoryItemsListView.setFastScrollEnabled(false);

				imageAllSales.setVisibility(View.GONE);

				List<SalesItem> allItems = storage.getSalesForCategory(propertyUuid, ALL_STORES).getItems();
				List<SalesItem> tempItems = new ArrayList<SalesItem>();
				Date now;
				try
				{
					// If parsing fails, the loop is skipped or cut short and the list shows
					// whatever was collected so far, possibly nothing.
					now = mDateFormat.parse(mDateFormat.format(new Date()));
					for (SalesItem item : allItems)
					{

						if (item.getEndDate().after(now) || item.getEndDate().equals(now))
						{
							tempItems.add(item);
						}
					}
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				resultSalesItemList = new ArrayList<SalesItem>(tempItems);

				// The retailers that have offers become the candidate section headers; updateGUI
				// keeps only those with at least one matching sale.
				ArrayList<Offer> offers = storage.getDistinctRetailerIDs(propertyUuid);
				ArrayList<DirectoryItem> list = storage.getDirectoryNameByRetailrID(offers, propertyUuid);
				updateGUI(list, resultSalesItemList);

				setSearchfield(false);
			}
		});

		imageGetOurSales.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{

				Intent intent = new Intent(SalesListActivity.this, ProfileSettingsActivity.class);
				// REORDER_TO_FRONT brings an existing settings screen forward instead of stacking
				// a new one; POSITION 3 is passed as an extra.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("POSITION", 3);
				startActivity(intent);

			}
		});
		// The image is made visible after this call, and setDirectoryItemsForCategory reads that
		// visibility when it runs later to choose the running-sales-only filter.
		loadData();

		TC2Application.trackScreen("SALES");

		imageAllSales.setVisibility(View.VISIBLE);
	}

	/**
	 * Uses cached data when the directory is non-empty and a sales database exists. If the stored
	 * sales are also non-empty, it builds the spinner, and the spinner's selection callback then
	 * loads the list. If the cached sales are empty, only the sales are fetched; if there is no
	 * cached directory, everything is fetched.
	 */
	public void loadData()
	{
		propertyUuid = storage.getLastPropertyUuid();
		directory = storage.getDirectory(propertyUuid);
		Sales sales = storage.getSales(propertyUuid);
		// The first else binds to the inner sales check and the second else to this outer check.
		if (!directory.isEmpty() && storage.existSalesDatabase(propertyUuid))
			if (sales != null && !sales.isEmpty())
			{
				initSales();
				selectCategoryItems();
			}
			else
			{
				new LoadSales().execute();
			}
		else
		{
			DataLoader loader = new DataLoader();
			loader.execute();
		}
	}

	/**
	 * Attaches each retailer's sale to its directory item and collects the category names of
	 * retailers that have a sale; relies on directory and propertyUuid already being set.
	 */
	private void initSales()
	{
		List<String> CompleteList = new ArrayList<String>();
		Sales sales = storage.getSales(propertyUuid);
		for (DirectoryItem directoryItem : directory.getItems())
		{
			SalesItem salesItem = sales.getSalesItemByRetailer(directoryItem.getId());
			if (salesItem != null)
			{
				directoryItem.setSale(salesItem);

				/*
				 * Start For Categories handling
				 */

				String[] cats = storage.getSalesCategoryNames(directoryItem.getId(), propertyUuid);

				if (cats != null)
				{
					for (int i = 0; i < cats.length; i++)
					{

						// contains keeps each category once even when many retailers share it.
						if (!CompleteList.contains(cats[i]) && !cats[i].equalsIgnoreCase(ALL_STORES) && !cats[i].equalsIgnoreCase(FAVORITES))
							CompleteList.add(cats[i]);
					}
				}
				/*
				 * END For Categories handling
				 */
			}
		}
		mCategorySpinnerList.add(ALL);
		mCategorySpinnerList.add(FAVORITES);
		if (CompleteList != null)
		{
			// Natural String order is case-sensitive; categories Shoes and Apparel produce the
			// spinner list All, Favorites, Apparel, Shoes.
			Collections.sort(CompleteList);
			for (int i = 0; i < CompleteList.size(); i++)
			{
				if (!mCategorySpinnerList.contains(CompleteList.get(i).toString()))
					mCategorySpinnerList.add(CompleteList.get(i).toString());
			}
		}
	}

	private void selectCategoryItems()
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.spinner_item, mCategorySpinnerList);

		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		// set the adapter

		mCategorySpinner.setAdapter(adapter);
		// Setting the listener after the adapter means the selection callback sees the filled
		// mCategorySpinnerList.
		mCategorySpinner.setOnItemSelectedListener(OnCategorySpinnerCL);
	}

	/**
	 * Every selection, including a re-selection, starts a new background task; ALL is mapped to
	 * the storage name ALL_STORES first.
	 */
	private AdapterView.OnItemSelectedListener OnCategorySpinnerCL = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			String categoryName = mCategorySpinnerList.get(position);
			if (categoryName.equalsIgnoreCase(ALL))
			{
				categoryName = ALL_STORES;
			}
			new DirectoryListUpdateTask(categoryName).execute();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{

		}
	};

	/**
	 * Only Favorites is reloaded on return, so favourites changed on another screen show up; other
	 * categories keep their current list.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (mCategorySpinner != null && mCategorySpinner.getSelectedItem() != null)
		{
			String categoryName = mCategorySpinner.getSelectedItem().toString();
			if (getString(R.string.Favorites).equalsIgnoreCase(categoryName))
			{
				new DirectoryListUpdateTask(categoryName).execute();
			}

		}
	}

	/**
	 * Called on a background thread by DirectoryListUpdateTask and on the main thread by search.
	 * It replaces resultSalesItemList with the category's sales filtered by date and sorted by
	 * name.
	 */
	private void setDirectoryItemsForCategory(String categoryName)
	{
		List<SalesItem> allItems;

		/*
		 * If Favorites spinner item selected then get favourite items according to Farvourite UUIDS
		 */
		if (getString(R.string.Favorites).equalsIgnoreCase(categoryName))
			allItems = initDatabaseOperaions();
		else
		{
			allItems = storage.getSalesForCategory(propertyUuid, categoryName).getItems();

		}

		List<SalesItem> tempItems = new ArrayList<SalesItem>();
		Date now;
		try
		{
			now = mDateFormat.parse(mDateFormat.format(new Date()));
			for (SalesItem item : allItems)
			{

				// While the all-sales image is visible, only running sales are kept (start on or
				// before today and end on or after today), so a sale starting tomorrow is dropped.
				// Once the image is hidden, any sale ending today or later is kept.
				if (imageAllSales != null && imageAllSales.getVisibility() == View.VISIBLE)
				{
					if (item.getStartDate().equals(now) || now.after(item.getStartDate()))
					{
						if (item.getEndDate().equals(now) || now.before(item.getEndDate()))
						{
							tempItems.add(item);
						}
					}
				}
				else
				{
					if (item.getEndDate().after(now) || item.getEndDate().equals(now))
					{
						tempItems.add(item);
					}
				}
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		resultSalesItemList = new ArrayList<SalesItem>(tempItems);

		// compareTo is case-sensitive, so a name starting with a lowercase letter sorts after
		// every uppercase name.
		Collections.sort(resultSalesItemList, new Comparator<SalesItem>() {
			public int compare(SalesItem lhs, SalesItem rhs)
			{
				return lhs.getName().compareTo(rhs.getName());
			}
		});
	}

	/**
	 * Favourite sales are looked up by the ids PrefUtils stores under the SALE favourite type.
	 */
	private List<SalesItem> initDatabaseOperaions()
	{
		return storage.getFavSales(propertyUuid, PrefUtils.getFavorites(this, PrefUtils.FavoriteType.SALE)).getItems();
	}

	/**
	 * Flattens named sections into one list in which each section is a header row followed by its
	 * child adapter's rows. With sections A (2 rows) and B (1 row), position 0 is header A,
	 * positions 1 and 2 are A's rows, 3 is header B and 4 is B's row, for a count of 5.
	 */
	class CustomBaseAdapter extends BaseAdapter implements SectionIndexer
	{
		/**
		 * Fast-scroll index letters; '#' stands for names starting with a digit.
		 */
		private final String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
		public static final int TYPE_SECTION_HEADER = 0;
		public ArrayAdapter<String> headers = null;
		/**
		 * LinkedHashMap keeps sections in addSection order, which must match the order of headers
		 * because getView picks the header by its section number.
		 */
		public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
		private Drawable alpha_field_bar;
		private List<SalesItem> retailers;
		private List<SalesItem> filter_retailers;

		public CustomBaseAdapter(Context context, List<SalesItem> retailers)
		{
			super();
			alpha_field_bar = DrawableSelector.getAlphaFieldBar(context);
			headers = new ArrayAdapter<String>(context, R.layout.section_header_r) {
				@Override
				public View getView(int position, View convertView, android.view.ViewGroup parent)
				{
					if (convertView == null)
					{
						// Background is set only when a header view is inflated; the title color,
						// typeface and text are reapplied on every call so recycled views show the
						// right title.
						convertView = getLayoutInflater().inflate(R.layout.section_header_r, null);
						if (alpha_field_bar != null)
							convertView.setBackgroundDrawable(alpha_field_bar);
						else
							convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.storenamebackground));
					}

					((CustomTextView) convertView.findViewById(R.id.section_header_title)).setTextColor(Color.WHITE);
					((CustomTextView) convertView.findViewById(R.id.section_header_title)).setTypeface(myTypeface);
					((CustomTextView) convertView.findViewById(R.id.section_header_title)).setText(getItem(position));
					return convertView;
				};
			};
			this.retailers = retailers;
			// Both fields refer to the same list passed in; only the filtered-list accessors read
			// filter_retailers.
			this.filter_retailers = retailers;
		}

		public void addSection(String section, Adapter adapter)
		{
			headers.add(section);
			sections.put(section, adapter);
		}

		@Override
		public int getCount()
		{
			int total = 0;
			for (Adapter adapter : sections.values())
			{
				// Each section adds one row for its header.
				total += adapter.getCount() + 1;
			}
			return total;
		}

		@Override
		public Object getItem(int position)
		{
			for (Object section : sections.keySet())
			{
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				// Walks the sections, subtracting each section's size until the position falls on
				// a header (0) or inside a section's rows.
				if (position == 0)
					return section;
				if (position < size)
					return adapter.getItem(position - 1);

				position -= size;
			}
			return null;
		}

		@Override
		public int getViewTypeCount()
		{
			// One type for headers plus every child adapter's types; getItemViewType offsets child
			// types by the running total so they never collide with TYPE_SECTION_HEADER.
			int total = 1;
			for (Adapter adapter : sections.values())
			{
				total += adapter.getViewTypeCount();
			}
			return total;
		}

		@Override
		public int getItemViewType(int position)
		{
			int type = 1;
			for (Object section : sections.keySet())
			{
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0)
					return TYPE_SECTION_HEADER;
				if (position < size)
					return type + adapter.getItemViewType(position - 1);

				position -= size;
				type += adapter.getViewTypeCount();
			}
			return -1;
		}

		public boolean areAllItemsEnabled()
		{
			return false;
		}

		@Override
		public boolean isEnabled(int position)
		{
			// Header rows are not selectable; all other rows are.
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent)
		{
			// sectionnum tracks which header to render, matching the header order in headers.
			int sectionnum = 0;
			for (Object section : sections.keySet())
			{
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;
				if (position == 0)

					return headers.getView(sectionnum, convertView, parent);
				if (position < size)

					return adapter.getView(position - 1, convertView, parent);
				// otherwise jump into next section
				position -= size;
				sectionnum++;
			}
			return null;

		}

		public List<SalesItem> getFilteredUsersList()
		{
			return filter_retailers;
		}

		public void setFilteredUsersList(List<SalesItem> filteredUsersList)
		{
			this.filter_retailers = filteredUsersList;
		}

		@Override
		public Object[] getSections()
		{
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

		@Override
		public int getPositionForSection(int section)
		{
			// Starting at the requested letter and moving back, returns the first row whose sale
			// name begins with that letter, or, for '#', with any digit 0 to 9 (compared via
			// StringUtils.match). It returns 0 if no earlier letter matches. getCount and getItem
			// each walk every section, so cost grows quickly with list size.
			for (int i = section; i >= 0; i--)
			{
				for (int j = 0; j < getCount(); j++)
				{
					if (mSections.charAt(i) == '#')
					{
						for (int k = 0; k <= 9; k++)
						{
							if (getItem(j) instanceof SalesItem)
							{
								if (StringUtils.match(String.valueOf(((SalesItem) getItem(j)).getName().charAt(0)), String.valueOf(k)))
									return j;
							}
						}
					}
					else
					{
						if (getItem(j) instanceof SalesItem)
						{
							if (StringUtils.match(String.valueOf(((SalesItem) getItem(j)).getName().charAt(0)), String.valueOf(mSections.charAt(i))))
								return j;
						}
					}
				}
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position)
		{

			// Always reports section 0 for every position.
			return 0;
		}

	}

	/**
	 * Fetches the directory, sales, offer list and property directory on a background thread. A
	 * ResponseException is kept and shown in onPostExecute on the UI thread.
	 */
	class DataLoader extends AsyncTask<Void, Void, Void>
	{
		private ResponseException ex;

		@Override
		protected void onPreExecute()
		{
			showProgressDialog("Please wait");
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				GalbenixClient loader = getTC2Application().getClient();
				// The local propertyUuid shadows the field and is read fresh from storage.
				String propertyUuid = TC2Application.getStorage().getLastPropertyUuid();
				// Assigns the activity's directory field from the background thread; onPostExecute
				// reads it afterwards.
				directory = loader.loadDirectory(propertyUuid);
				loader.loadSales(propertyUuid);
				loader.loadOfferList(propertyUuid);
				loader.loadPropertyDirectory(propertyUuid);
			}
			catch (ResponseException ex)
			{
				this.ex = ex;
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			dismissProgressDialog();
			if (ex != null)
			{
				showMessageDialog("Error", ex.getSmpkStatusMessage(), DIALOG_DISMISS);
			}
			else
			{
				// resultSalesItemList may still be null here, in which case updateGUI builds no
				// sections and leaves the empty label hidden.
				if (directory != null && !directory.isEmpty())
				{
					initSales();
					selectCategoryItems();
					ArrayList<Offer> offers = storage.getDistinctRetailerIDs(propertyUuid);
					ArrayList<DirectoryItem> list = storage.getDirectoryNameByRetailrID(offers, propertyUuid);
					updateGUI(list, resultSalesItemList);
				}
			}
		}
	}

	/**
	 * Fetches only the sales, used when the directory is cached but the stored sales are empty.
	 */
	class LoadSales extends AsyncTask<Void, Void, Void>
	{
		private ResponseException ex;
		private Sales sales;

		@Override
		protected void onPreExecute()
		{
			showProgressDialog("Please wait");
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				GalbenixClient loader = getTC2Application().getClient();
				sales = loader.loadSales(propertyUuid);

			}
			catch (ResponseException ex)
			{
				this.ex = ex;
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			dismissProgressDialog();
			if (ex != null)
			{
				showMessageDialog("Error", ex.getSmpkStatusMessage(), DIALOG_DISMISS);
			}
			else
			{
				if (!sales.isEmpty())
				{
					initSales();
					selectCategoryItems();
					ArrayList<Offer> offers = storage.getDistinctRetailerIDs(propertyUuid);
					ArrayList<DirectoryItem> list = storage.getDirectoryNameByRetailrID(offers, propertyUuid);
					updateGUI(list, resultSalesItemList);
				}
			}
		}
	}

	private ArrayList<String> keys;

	/**
	 * Rebuilds the list from scratch with a new adapter on every call. The empty label shows only
	 * for a non-null empty list. Retailers are sorted case-insensitively, and each retailer with
	 * at least one sale whose retailer id matches its id (ignoring case) becomes a section titled
	 * with its name.
	 */
	private void updateGUI(List<DirectoryItem> directoryItems, List<SalesItem> salesItems)
	{

		if (salesItems != null && salesItems.size() <= 0)
		{
			mEmptySales.setVisibility(View.VISIBLE);
		}
		else
		{
			mEmptySales.setVisibility(View.GONE);
		}

		mDirectoryItemsListView.setFastScrollEnabled(false);
		customAdapter = new CustomBaseAdapter(mActivity, salesItems);

		Collections.sort(directoryItems, new Comparator<DirectoryItem>() {
			@Override
			public int compare(DirectoryItem lhs, DirectoryItem rhs)
			{
				return lhs.getName().toLowerCase().compareTo((rhs.getName().toLowerCase()));
			}

		});

		String key = "";
		ArrayList<SalesItem> temp;

		LinkedHashMap<String, ArrayList<SalesItem>> map = new LinkedHashMap<String, ArrayList<SalesItem>>();
		for (DirectoryItem item : directoryItems)
		{
			key = item.getName();
			temp = new ArrayList<SalesItem>();
			// sales are not yet filtered before a category has been selected
			if (salesItems != null)
			{
				for (SalesItem sale : salesItems)
				{
					if (item.getId().equalsIgnoreCase(sale.getRetailerId()))
					{
						temp.add(sale);
					}
				}
			}
			if (!temp.isEmpty())
			{
				// Two retailers with the same name share one key, so the later one's sales replace
				// the earlier one's.
				map.put(key, temp);
			}
		}

		Iterator<Map.Entry<String, ArrayList<SalesItem>>> iterator = map.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<String, ArrayList<SalesItem>> entry = iterator.next();
			SalesAdapter dbadapter = new SalesAdapter(mActivity, entry.getValue());
			customAdapter.addSection(entry.getKey(), dbadapter);
		}

		mDirectoryItemsListView.setAdapter(customAdapter);
	}

	/**
	 * The filtering runs in doInBackground; the list is rebuilt in onPostExecute on the UI thread
	 * before the progress dialog is dismissed.
	 */
	private class DirectoryListUpdateTask extends AsyncTask<Void, Void, Void>
	{
		private String mCategoryName;

		public DirectoryListUpdateTask(String categoryName)
		{
			mCategoryName = categoryName;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgressDialog("Please wait...");
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			setDirectoryItemsForCategory(mCategoryName);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			ArrayList<Offer> offers = storage.getDistinctRetailerIDs(propertyUuid);
			ArrayList<DirectoryItem> list = storage.getDirectoryNameByRetailrID(offers, propertyUuid);
			updateGUI(list, resultSalesItemList);
			dismissProgressDialog();
		}

	}

	/**
	 * Set true only when search applies a non-empty query; onCreate and the all-sales click set it
	 * false.
	 */
	private boolean isSearchfield;
	private List<SalesItem> searachList;

	/**
	 * Runs on the main thread after each edit. If no category list has been computed yet, it
	 * computes one for the current spinner entry first. An empty query shows the full list;
	 * otherwise a sale matches when the lowercased query appears in its name, its description or
	 * its retailer's directory name.
	 */
	private void search()
	{
		String strRequest = mSearchList.getText().toString().toLowerCase();
		searachList.clear();
		/**
		 * Set list according to spinner item selected
		 */

		if (resultSalesItemList == null || resultSalesItemList.isEmpty())
		{
			if (mCategorySpinner != null && mCategorySpinner.getSelectedItem() != null)
			{
				String categoryName = mCategorySpinner.getSelectedItem().toString();
				if (categoryName.equalsIgnoreCase(ALL))
				{
					categoryName = ALL_STORES;
				}
				setDirectoryItemsForCategory(categoryName);
			}
		}
		ArrayList<Offer> offers = storage.getDistinctRetailerIDs(propertyUuid);
		ArrayList<DirectoryItem> dirItems = storage.getDirectoryNameByRetailrID(offers, propertyUuid);
		Collections.sort(dirItems, new Comparator<DirectoryItem>() {
			public int compare(DirectoryItem lhs, DirectoryItem rhs)
			{
				return lhs.getName().compareTo(rhs.getName());
			}
		});

		if (!TextUtils.isEmpty(strRequest) && resultSalesItemList != null && dirItems != null)
		{
			List<SalesItem> filteredSalesItems = new ArrayList<SalesItem>();
			for (SalesItem salesItem : resultSalesItemList)
			{
				if (salesItem.getName().toLowerCase().contains(strRequest) || salesItem.getDescription().toLowerCase().contains(strRequest))
					filteredSalesItems.add(salesItem);
				else
				{
					for (DirectoryItem dirItem : dirItems)
					{
						if (salesItem.getRetailerId().equalsIgnoreCase(dirItem.getId()))
						{
							if (dirItem.getName().toLowerCase().contains(strRequest))
							{
								filteredSalesItems.add(salesItem);
								// break stops after the sale's retailer matches, so each sale is
								// added at most once.
								break;
							}
						}
					}
				}
			}
			setSearchfield(true);

			// updateGUI re-sorts dirItems case-insensitively, so the case-sensitive sort above
			// does not decide the final section order.
			updateGUI(dirItems, filteredSalesItems);
		}
		else
			updateGUI(dirItems, resultSalesItemList);

	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Every edit, including deleting characters, reruns the whole search and rebuilds the
		// adapter.
		search();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	public boolean isSearchfield()
	{
		return isSearchfield;
	}

	public void setSearchfield(boolean isSearchfield)
	{
		this.isSearchfield = isSearchfield;
	}

}
