/*
 * Shows the directory of retailers for the last-used property, filtered by a category spinner and
 * split into alphabetical sections with a fast-scroll index. onCreate calls loadData, which uses
 * the stored directory and sales or fetches them with DataLoader or LoadSales. It then attaches
 * sales to directory items and fills the category spinner. Choosing a category runs
 * DirectoryListUpdateTask, which queries and orders that category's items in the background, and
 * updateGUI then builds a CustomBaseAdapter from them. Background work writes the directory and
 * resultDirectoryItemList fields, and onPostExecute reads them on the UI thread.
 */
package com.galbenix.ui.directory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.SectionIndexer;
import android.widget.Spinner;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.ResponseException;
import com.galbenix.model.directory.Directory;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.directory.DirectoryWithOffer;
import com.galbenix.model.salesandevets.Sales;
import com.galbenix.model.salesandevets.SalesItem;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.tools.IndexableListView;
import com.galbenix.ui.tools.customfont.CustomTextView;
import com.galbenix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DirectoryListActivity extends DefaultGeneralActivity implements
		TextWatcher {
	private Activity mActivity;
	private GalbenixStorage storage;
	public static EditText searchEditText;
	private IndexableListView mDirectoryItemsListView;
	private Spinner mCategorySpinner;
	private List<DirectoryWithOffer> resultDirectoryItemList;
	private Directory directory;
	private String currentCategoryName;
	private ArrayList<String> keys;
	private List<String> mCategorySpinnerList;
	private CustomBaseAdapter customAdapter;
	private String propertyUuid = "";
	private List<DirectoryWithOffer> mStrings;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvMainTitle.setText(R.string.DIRECTORY);
		setContentResource(R.layout.directory);
		if (getResources().getString(R.string.display_text_title)
				.equalsIgnoreCase("true")) {
			setHeaderResource(R.layout.default_header);
			setBackButton(HEADER_LEFT_BUTTON);
			setHomeButton(HEADER_RIGHT_BUTTON);
		}
		this.mActivity = this;
		this.storage = TC2Application.getStorage();

		mCategorySpinner = (Spinner) findViewById(R.id.category_spinner);
		if (DrawableSelector.getFilterByCategory(mActivity) != null)
			mCategorySpinner.setBackgroundDrawable(DrawableSelector
					.getFilterByCategory(mActivity));
		mDirectoryItemsListView = (IndexableListView) findViewById(R.id.list_retailers);
		// Sets the spinner to its normal height on the first scroll-state change, then removes
		// itself so this runs only once.
		mDirectoryItemsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				ViewGroup.LayoutParams params = mCategorySpinner.getLayoutParams();
				params.height = (int) getResources().getDimension(
						R.dimen.spinner_height);
				mCategorySpinner.setLayoutParams(params);
				mDirectoryItemsListView.setOnScrollListener(null);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// keys must exist before loadData, because updateGUI may append to it once a category
		// loads.
		mDirectoryItemsListView.setFastScrollEnabled(true);
		keys = new ArrayList<String>();
		loadData();
		TC2Application.trackScreen("Directory");
	}

	/**
	 * Load Directory data
	 */
	public void loadData() {
		getIntent().getExtras();
		this.propertyUuid = storage.getLastPropertyUuid();
		directory = storage.getDirectory(propertyUuid);
		final Sales sales = storage.getSales(propertyUuid);
		// Three outcomes: fetch both directory and sales when the directory is empty or no sales
		// database exists; fetch only sales when the stored Sales is null or empty; otherwise wire
		// up the stored data at once.
		if (directory.isEmpty() || !storage.existSalesDatabase(propertyUuid)) {
			DataLoader loader = new DataLoader();
			loader.execute();
		} else {
			if (sales == null || sales.isEmpty()) {
				final LoadSales loader = new LoadSales();
				loader.execute();
			} else {
				initSales();
				selectCategoryItems();
			}
		}
	}

	/**
	 * Pairs each directory item with the sale found for its retailer id and leaves items that have
	 * no sale untouched. Both loaders call this before selectCategoryItems, so the category lists
	 * are built after sales are attached.
	 */
	private void initSales() {
		// select sales for current directory item
		final Sales sales = storage.getSales(propertyUuid);
		for (DirectoryItem directoryItem : directory.getItems()) {
			SalesItem salesItem = sales.getSalesItemByRetailer(directoryItem
					.getId());
			if (salesItem != null)
				directoryItem.setSale(salesItem);
		}
	}

	/**
	 * The item-selected listener is what loads and draws the list, so the category chosen here
	 * decides what appears first. "All Stores" is selected only if that exact name is in the list.
	 */
	private void selectCategoryItems() {
		mCategorySpinnerList = storage.getCategoriesNames(propertyUuid);
		if (mCategorySpinnerList != null && mCategorySpinnerList.size() > 0) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
					R.layout.spinner_item, mCategorySpinnerList);
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			mCategorySpinner.setAdapter(adapter);
			mCategorySpinner.setOnItemSelectedListener(OnCategorySpinnerCL);
			String selectString = "All Stores";
			int selectedPosition = mCategorySpinnerList.indexOf(selectString);
			if (selectedPosition >= 0)
				mCategorySpinner.setSelection(selectedPosition);
		} else {
			// With no categories the spinner shows one blank entry and gets no listener, so no
			// directory list is ever built.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
					android.R.layout.simple_spinner_item, new String[] { "" });
			mCategorySpinner.setAdapter(adapter);
		}
	}

	/**
	 * Runs on DirectoryListUpdateTask's background thread and only stores the result. updateGUI
	 * reads resultDirectoryItemList afterwards, in onPostExecute.
	 */
	private void setDirectoryItemsForCategory(String categoryName) {
		resultDirectoryItemList = storage.getDirectoryItemsForCategory(
				propertyUuid, categoryName);
		Collections.sort(resultDirectoryItemList);
		int len = resultDirectoryItemList.size();
		char ch;
		// move items whose name does not start with a Latin letter to the end
		for (int i = 0; i < len; i++) {
			String temp = resultDirectoryItemList.get(0).getDirectoryItem()
					.getName();
			ch = temp.charAt(0);
			if (((ch < 'A') || (ch > 'Z')) && ((ch < 'a') || (ch > 'z'))){
					resultDirectoryItemList.add(resultDirectoryItemList.get(0));
					resultDirectoryItemList.remove(0);
				}
			}
	}

	/**
	 * Refresh list
	 */
	public void updateGUI() {
		Log.d("DIRECTORY_SCREEN", "Current category: " + currentCategoryName);
		// create and set adapter

		mDirectoryItemsListView.setFastScrollEnabled(true);
		// When the result list is null or empty, an adapter with no sections is shown.
		if (resultDirectoryItemList != null
				&& !resultDirectoryItemList.isEmpty()) {
			customAdapter = new CustomBaseAdapter(mActivity,
					resultDirectoryItemList);
			ArrayList<DirectoryWithOffer> sectionProgramsList = new ArrayList<DirectoryWithOffer>();
			mStrings = resultDirectoryItemList;
			String keyText = "";
			// Items are grouped by their first character, ignoring case, with digits sharing one
			// "#" group. A section is flushed only
			// when that character changes, so the group still open after the loop is added
			// separately below.
			for (int i = 0; i < resultDirectoryItemList.size(); i++) {

				// On the first pass the key is taken from the item itself, so the comparison below
				// matches and item 0 goes straight into the current section.
				if (i == 0)
					keyText = resultDirectoryItemList.get(i)
							.getDirectoryItem().getName().substring(0, 1);
				if (i == 0 && "0123456789".contains(keyText))
					keyText = "#";
				if (!keyText.equalsIgnoreCase(resultDirectoryItemList.get(i)
						.getDirectoryItem().getName().substring(0, 1))
						&& !(keyText.equals("#") && "0123456789".contains(resultDirectoryItemList
								.get(i).getDirectoryItem().getName().substring(0, 1)))) {

					DirectoryAdapter dbadapter = new DirectoryAdapter(
							mActivity, sectionProgramsList, null);
					
					customAdapter.addSection(keyText.toUpperCase(), dbadapter);

					keys.add(keyText.toUpperCase());
					sectionProgramsList = new ArrayList<DirectoryWithOffer>();
					sectionProgramsList.add(resultDirectoryItemList.get(i));
					keyText = resultDirectoryItemList.get(i).getDirectoryItem()
							.getName().substring(0, 1);

					if (keyText.equals("0") || keyText.equals("1")
							|| keyText.equals("2") || keyText.equals("3")
							|| keyText.equals("4") || keyText.equals("5")
							|| keyText.equals("6") || keyText.equals("7")
							|| keyText.equals("8") || keyText.equals("9")) {

						keyText = "#";

					}

				} else
					sectionProgramsList.add(resultDirectoryItemList.get(i));

			}

			// Flushes the group still open after the loop. Without this step the last letter's
			// items would not appear.
			DirectoryAdapter dbadapter = new DirectoryAdapter(mActivity,
					sectionProgramsList, null);
			customAdapter.addSection(keyText.toUpperCase(), dbadapter);
			keys.add(keyText);
			mDirectoryItemsListView.setAdapter(customAdapter);
		} else {
			// A null or empty result still gets an adapter, with no sections, so the list view
			// shows zero rows instead of keeping the previous category's rows.
			customAdapter = new CustomBaseAdapter(mActivity,
					resultDirectoryItemList);
			mDirectoryItemsListView.setAdapter(customAdapter);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rebuilds the spinner and the list from the current resultDirectoryItemList only when the
		// started activity reports success.
		if (resultCode == Activity.RESULT_OK) {
			selectCategoryItems();
			updateGUI();
		}
	}

	/**
	 * Request for search
	 */
	private void search() {
		String strRequest = searchEditText.getText().toString();
		Log.d("DIRECTORY_SCREEN", "Start search: " + strRequest);
	}

	/**
	 * search only logs the query, so the rebuild here uses the current category result and does
	 * not filter it by the text.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		search();
		updateGUI();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Flattens several section adapters into one list in which every section gets a header row
	 * followed by its items. Example: sections A with 2 items and B with 1 give 5 rows: header A
	 * at 0, A items at 1–2, header B at 3, B item at 4.
	 */
	class CustomBaseAdapter extends BaseAdapter implements SectionIndexer {

		/**
		 * Holds the header titles in the order addSection adds them; getView finds a section's
		 * header by that index.
		 */
		public ArrayAdapter<String> headers;

		/**
		 * LinkedHashMap keeps insertion order, so walking its keys lines up with the headers
		 * index. Section names must be unique for the two to stay in step.
		 */
		public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();

		/**
		 * Fast-scroll index entries: the 26 capital letters followed by "#", which stands for
		 * names that start with a digit.
		 */
		private final String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

		private Drawable alpha_field_bar;
		private List<DirectoryWithOffer> retailers;
		private List<DirectoryWithOffer> filter_retailers;
		public CustomBaseAdapter(Context context,
				List<DirectoryWithOffer> retailers) {
			headers = null;
			alpha_field_bar = DrawableSelector.getAlphaFieldBar(context);
			headers = new ArrayAdapter<String>(context,
					R.layout.section_header_r) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					// The background is set only on newly inflated header views; reused views keep
					// the one they already have.
					if (convertView == null) {
						convertView = getLayoutInflater().inflate(
								R.layout.section_header_r, null);
						convertView.setBackgroundDrawable(alpha_field_bar);
					}
					CustomTextView header = (CustomTextView) convertView
							.findViewById(R.id.section_header_title);
					header.setText(getItem(position));
					return convertView;
				}
			};
			this.retailers = retailers;
			this.filter_retailers = retailers;
		}

		public void addSection(String section, Adapter adapter) {
			headers.add(section);
			sections.put(section, adapter);
		}

		/**
		 * Counts each section's items plus one header row.
		 */
		public int getCount() {
			int total = 0;

			for (Adapter adapter : sections.values())
				total += adapter.getCount() + 1;
			return total;
		}

		/**
		 * Subtracts each section's size, items plus header, until position falls inside a section.
		 * Offset 0 returns the section name and offset k returns the section adapter's item k-1. A
		 * position past the end returns null.
		 */
		public Object getItem(int position) {
			for (Object section : this.sections.keySet()) {
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;
				if (position == 0)
					return (section);

				if (position < size)
					return (adapter.getItem(position - 1));

				position -= size;
			}

			return (null);
		}

		/**
		 * Type 0 is reserved for headers, and each section adapter gets its own block of types
		 * after it, so views are never recycled across sections.
		 */
		public int getViewTypeCount() {

			int total = 1;

			for (Adapter adapter : sections.values())
				total += adapter.getViewTypeCount();

			return (total);
		}

		/**
		 * The offset for a section's items is 1 plus the type counts of all earlier sections,
		 * which keeps the types inside the range getViewTypeCount reports. Headers return 0, and a
		 * position past the end returns -1.
		 */
		public int getItemViewType(int position) {
			int type = 1;

			for (Object section : sections.keySet()) {
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0)
					return (0);

				if (position < size)
					return (type + adapter.getItemViewType(position - 1));

				position -= size;
				type += adapter.getViewTypeCount();
			}

			return (-1);
		}

		/**
		 * Header rows have type 0, so they cannot be clicked or selected.
		 */
		public boolean isEnabled(int position) {
			return (getItemViewType(position) != 0);
		}

		public long getItemId(int position) {
			return (position);
		}

		/**
		 * The same walk as getItem, but sectionnum counts the sections passed so that the right
		 * header view is drawn from the headers adapter.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			int sectionnum = 0;

			for (Object section : this.sections.keySet()) {
				Adapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0)
					return (headers.getView(sectionnum, convertView, parent));
				if (position < size)
					return (adapter.getView(position - 1, convertView, parent));

				position -= size;
				sectionnum++;
			}

			return (null);
		}

		@Override
		public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

		/**
		 * Starts at the requested index letter and moves back toward "A", returning the first row
		 * whose item is a DirectoryItem and whose name's first character matches that letter by
		 * StringUtils.match, or matches a digit 0–9 for "#". A letter with no entries therefore
		 * jumps to the nearest earlier letter that has one, and 0 is returned when nothing
		 * matches.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < this.getCount(); j++) {
					if (mSections.charAt(i) == '#') {

						for (int k = 0; k <= 9; k++) {
							if (getItem(j) instanceof DirectoryItem)
								if (StringUtils.match(
										String.valueOf(((DirectoryItem) getItem(j)).getName().charAt(
												0)), String.valueOf(k)))
									return j;
						}
					} else {
						if (getItem(j) instanceof DirectoryItem){
							if (StringUtils
								.match(String.valueOf(((DirectoryItem) getItem(j)).getName()
												.charAt(0)), String.valueOf(mSections.charAt(i)))){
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
			return 0;
		}
		
	}

	class DataLoader extends AsyncTask<Void, Void, Void> {

		private ResponseException ex;

		@Override
		protected void onPreExecute() {
			showProgressDialog("Please wait");
		}

		/**
		 * The fetched directory replaces the activity's field directly. A ResponseException is
		 * kept instead of being thrown, so onPostExecute can report it on the UI thread.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				final GalbenixClient loader = getTC2Application().getClient();
				String propertyUuid = TC2Application.getStorage().getLastPropertyUuid();

				directory = loader.loadDirectory(propertyUuid);
				loader.loadSales(propertyUuid);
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
				// Sales are attached and the spinner is filled only for a non-empty directory;
				// otherwise the screen stays without a list.
				if (directory != null && !directory.isEmpty()) {
					initSales();
					selectCategoryItems();
				}
			}
		}
	}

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
				final GalbenixClient loader = getTC2Application().getClient();
				// This uses the activity's propertyUuid, which loadData has already set before it
				// starts this task.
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
				// Continues only when sales were loaded; a sales list that is still empty leaves
				// the spinner unfilled.
				if (!sales.isEmpty()) {
					initSales();
					selectCategoryItems();
				}
			}
		}
	}

	private AdapterView.OnItemSelectedListener OnCategorySpinnerCL = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes mCategorySpinnerList, which is the same list the spinner's adapter
			// shows. Each selection starts a new task.
			final String categoryName = mCategorySpinnerList.get(position);
			new DirectoryListUpdateTask(categoryName).execute();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// nothing

		}
	};

	/**
	 * Fetches a category's items off the UI thread, then rebuilds the list on it. Progress dialogs
	 * cover the whole cycle.
	 */
	private class DirectoryListUpdateTask extends AsyncTask<Void, Void, Void> {

		private String mCategoryName;

		public DirectoryListUpdateTask(String categoryName) {
			this.mCategoryName = categoryName;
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
			// Rebuilding before the dialog is dismissed keeps the old list hidden until the new
			// adapter is set.
			updateGUI();
			dismissProgressDialog();
		}
	}

	
}
