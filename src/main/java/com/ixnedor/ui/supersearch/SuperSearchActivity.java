/*
 * Searches a mall's stores, sales, products and amenities from one text box and shows the results
 * as labelled sections of a single list. onCreate reads the intent extras, and initUI puts the
 * search bar into a MergeAdapter and starts InitUIAsync. That task loads stores and amenities in
 * the background, then on the main thread adds each section's label and adapter in a fixed order
 * and attaches the merged adapter to the list. Later searches go through search() to
 * LoadSearchResultsTask, which clears and refills the four shared lists. Sections are shown or
 * hidden with MergeAdapter.setActive, never removed.
 */
package com.ixnedor.ui.supersearch;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.merge.MergeAdapter;
import com.fashionoutletsofniagarafalls.R;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixClientImpl;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.ResponseException;
import com.galbenix.model.directory.DirectoryWithOffer;
import com.galbenix.model.dyncontent.SuperSearchAmenities;
import com.galbenix.model.dyncontent.SuperSearchProducts;
import com.galbenix.model.salesandevets.Sales;
import com.galbenix.model.salesandevets.SalesItem;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.voice.VoiceRecognitionActivity;
import com.galbenix.webservice.WebServiceStub;
import com.galbenix.webservice.mapsdb.AmenitiesDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class SuperSearchActivity extends DefaultGeneralActivity implements TextWatcher {

	/**
	 * Intent extra keys: the first turns on the help-hint popup mode, the second gives an initial
	 * query.
	 */
	public static final String EXTRA_ENABLE_HELP_HINT = "ENABLE_HELP_HINT";
	public static final String EXTRA_SEARCH_STRING = "SEARCH_STRING";
	/**
	 * Category name passed to storage to fetch the whole store directory, which is then filtered
	 * locally.
	 */
	private static final String ALL_STORES = "All Stores";
	/**
	 * The four result lists are handed to the section adapters. After setup they are cleared and
	 * refilled, followed by notifyDataSetChanged on the matching adapter.
	 */
	private List<SalesItem> mSalesItems = new ArrayList<SalesItem>();
	private List<SuperSearchProducts> mProducts = new ArrayList<SuperSearchProducts>();
	private List<SuperSearchAmenities> mAmenities = new ArrayList<SuperSearchAmenities>();
	private List<DirectoryWithOffer> mStores = new ArrayList<DirectoryWithOffer>();
	/**
	 * Current query. It is never null: onCreate turns a missing extra into "", and search()
	 * overwrites it with the text box contents.
	 */
	private String mSearchString;
	private boolean mEnableHelpHint;
	private PopupWindow mHelpHintPopup;
	private View mSearchBar;
	private View mProductPoweredByImage;
	private View mProductShowMoreButton;
	private View mProductSectionLabel;
	private View mAmenitiesSectionLabel;
	private View mSalesSectionLabel;
	private View mStoresSectionLabel;
	private EditText mSuperSearchTextEntry;
	private ListView mListView;
	private SalesSearchAdapter mSalesAdapter;
	private SuperSearchAdapter mProductsAdapter;
	private AmenityAdapter mAmenitiesAdapter;
	private StoreAdapter mStoresAdapter;
	private GalbenixStorage mStorage;
	private GalbenixClientImpl mClient;
	private LayoutInflater mLayoutInflator;
	private MergeAdapter mAdapter;
	
	/**
	 * Set in LoadSearchResultsTask.onPreExecute and cleared at the end of its onPostExecute. While
	 * it is set, search() starts no new task, so edits made during a run are ignored until the
	 * next edit.
	 */
	private boolean isSuperSearchRunning;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		mLayoutInflator = getLayoutInflater();
		
		// The list view is the whole content, and the search bar is its first row through the
		// merged adapter, so the bar scrolls with the results.
		mListView = (ListView) mLayoutInflator.inflate(R.layout.products, null);
		setContentView(mListView);
		mListView.setFastScrollEnabled(true);
		tvMainTitle.setText(R.string.Search);
		
		mSearchString = getIntent().getStringExtra(EXTRA_SEARCH_STRING);
		if (mSearchString == null) {
			mSearchString = "";
		}
		
		mEnableHelpHint = getIntent().getBooleanExtra(EXTRA_ENABLE_HELP_HINT, false);
		// In help-hint mode the list starts transparent; the first search() turns it white.
		mListView.setBackgroundColor(mEnableHelpHint ? Color.TRANSPARENT : Color.WHITE);
		
		// Must exist before initUI, which adds the search bar as the adapter's first item.
		mAdapter = new MergeAdapter();
		
		mStorage = TC2Application.getStorage();
		mClient = (GalbenixClientImpl) getTC2Application().getClient();
		
		initUI();
	}

	/**
	 * Logs an analytics event, then tries up to 4 sales stored locally for the last property. They
	 * are shown at once only if any exist and a sales database exists for that property; otherwise
	 * SalesLoader fetches them from the client.
	 */
	private void loadSalesData(String strngToSearch) {
		TC2Application.trackEvent("Virtual Concierge", "Text Search", strngToSearch, 1L);
		
		String propertyUuid = mStorage.getLastPropertyUuid();
		Sales sales = mStorage.getSuperSearchSales(propertyUuid, strngToSearch, 4);		
		
		// Hidden first so old rows stay out of view while the new data loads.
		showSalesSection(false);
		if (((!sales.isEmpty()) && mStorage.existSalesDatabase(propertyUuid)) ) {
			mSalesItems.clear();
			mSalesItems.addAll(sales.getItems());
			mSalesAdapter.notifyDataSetChanged();
			showSalesSection(true);
		}
		else {
            SalesLoader loader = new SalesLoader(strngToSearch, 4);
			loader.execute();
		}
	}
	
	/**
	 * Each show method toggles the label and rows together, so a header never appears without its
	 * rows.
	 */
	private void showStoresSection(boolean show) {
		mAdapter.setActive(mStoresSectionLabel, show);
		mAdapter.setActive(mStoresAdapter, show);
	}

	private void showSalesSection(boolean show) {
		mAdapter.setActive(mSalesSectionLabel, show);
		mAdapter.setActive(mSalesAdapter, show);
	}

	/**
	 * The products section also has a powered-by image and a show-more button, toggled with it.
	 */
	private void showProductsSection(boolean show) {
		mAdapter.setActive(mProductSectionLabel, show);
		mAdapter.setActive(mProductPoweredByImage, show);
		mAdapter.setActive(mProductShowMoreButton, show);
		mAdapter.setActive(mProductsAdapter, show);
	}
	
	private void showAmenitiesSection(boolean show) {
		mAdapter.setActive(mAmenitiesSectionLabel, show);
		mAdapter.setActive(mAmenitiesAdapter, show);
	}

	private void initUI() {

		mSearchBar = mLayoutInflator.inflate(R.layout.supersearch_search_bar, null);
		mSuperSearchTextEntry = (EditText) mSearchBar.findViewById(R.id.SuperSearch_text_entry);

		mSuperSearchTextEntry.setText(mSearchString);
		// Places the cursor after any prefilled query.
		mSuperSearchTextEntry.setSelection(mSuperSearchTextEntry.getText().length());
		
		// Autosearch is on only when the string resource equals "true", ignoring case. Every edit
		// then calls search() through afterTextChanged.
		if(getResources().getString(R.string.enable_autosearch).equalsIgnoreCase("true"))
		{
		 mSuperSearchTextEntry.addTextChangedListener(this);
		}
		

		mSuperSearchTextEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(final TextView textView, final int eventId, final KeyEvent event) {
				boolean done = false;
				// Only the Done action runs a search; returning false for other actions leaves
				// them to default handling.
				if (eventId == EditorInfo.IME_ACTION_DONE) {
					search();
					done = true;
				}
				return done;
			}
		});

		mSearchBar.findViewById(R.id.voice_right_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(final View v) {
						final Intent intent = new Intent(SuperSearchActivity.this, VoiceRecognitionActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});

		mAdapter.addView(mSearchBar);

		// The section adapters do not exist until this task's onPostExecute, so the show methods
		// and result tasks rely on it having finished.
		new InitUIAsync().execute(new Void[0]);
	}
	
	private void showHelpHintPopup() {
		if (mSearchBar != null) {
			
			// Posted so the popup is built after the bar has been laid out and can anchor a
			// drop-down. The null check means it is created once.
			mSearchBar.post(new Runnable() {
		          public void run() {
		      		if (mHelpHintPopup == null) {
		    			int location[] = new int[2];
		    			mSearchBar.getLocationOnScreen(location);
		    			
		    			View helpHintView = getLayoutInflater().inflate(R.layout.search_help_hint, null);
		    			
		    			mHelpHintPopup = new PopupWindow(helpHintView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		    			// Lets the keyboard stay usable while the full-screen popup covers the
		    			// results.
		    			mHelpHintPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		    			mHelpHintPopup.showAsDropDown(mSearchBar);
		    		}     
		          }
		        });
			
		}

	}
	
	private void hideHelpHintPopup() {
		if ((mHelpHintPopup != null) && (mHelpHintPopup.isShowing())) {
			mHelpHintPopup.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// Dismissed before the activity goes away, so the popup window is not left attached to a
		// destroyed activity.
		hideHelpHintPopup();
		super.onDestroy();
	}
	
	private View createSectionLabel(String name) {
		TextView view = (TextView) getLayoutInflater().inflate(R.layout.supersearch_section_label, null);
		view.setText(name);
		return view;
	}

	/**
	 * Network fallback for sales. A ResponseException caught in the background is kept in mEx and
	 * reported on the main thread as an error dialog; the result is then null.
	 */
	class SalesLoader extends AsyncTask<Void, Void, Sales> {

		private ResponseException mEx;
		private int mLimit;
		private String mStrngToSearch;

        public SalesLoader(String stringToSearch, int limit) {
            mStrngToSearch = stringToSearch;
            mLimit = limit;
        }

        @Override
		protected void onPreExecute() {
			showProgressDialog("Please wait");
		}

        @Override
		protected Sales doInBackground(Void... params) {
            Sales sales = null;
			try {
                String propertyUuid = mStorage.getLastPropertyUuid();
                sales = mClient.loadSuperSearchSales(propertyUuid, mStrngToSearch, mLimit);
			}
			catch (ResponseException ex) {
				mEx = ex;
				ex.printStackTrace();
			}
			return sales;
		}

        @Override
		protected void onPostExecute(Sales result) {
			dismissProgressDialog();
			// Hidden again in case the section was shown before this request finished.
			showSalesSection(false);
			if (mEx != null) {
				showMessageDialog("Error", mEx.getSmpkStatusMessage(), DIALOG_DISMISS);
			}
			else {
				if (result != null && !result.isEmpty()) {
					mSalesItems.clear();
					mSalesItems.addAll(result.getItems());
					mSalesAdapter.notifyDataSetChanged();
					showSalesSection(true);
				}
				else {
					// only showing No-Results-Found msg if there is no data from other search area (stores, products, amenities)
					if ((mStores == null || mStores.size() == 0) && (mSalesItems == null || mSalesItems.size() == 0) && (mProducts == null || mProducts.size() == 0)&& (mAmenities == null || mAmenities.size() == 0)) { 
						Toast.makeText(getApplicationContext(), R.string.no_results_found, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * First load. In help-hint mode the background step does nothing, so every section starts
	 * empty and hidden. The empty sections are still built, because later searches update their
	 * adapters.
	 */
	private class InitUIAsync extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Hint mode shows the popup instead of a progress dialog.
			if (mEnableHelpHint) {
				showHelpHintPopup();
			}
			else {
				showProgressDialog("Please wait...");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (!mEnableHelpHint) {
			
				mStores = filterDirectoryListBySearchString(mSearchString);
				List<SuperSearchAmenities> amenities = new AmenitiesDatabaseHelper().getSuperSearchAmenities(mSearchString, 4);
				if (amenities != null) {
					mAmenities = amenities;
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Sections are added in a fixed order (stores, sales, products, amenities), and that
			// order sets their position in the list.
			mStoresSectionLabel = createSectionLabel("STORES");
			mAdapter.addView(mStoresSectionLabel);
			mStoresAdapter = new StoreAdapter(SuperSearchActivity.this, mStores);
			mAdapter.addAdapter(mStoresAdapter);
			showStoresSection(mStores != null && !mStores.isEmpty());
			
			mSalesSectionLabel = createSectionLabel("SALES");
			mAdapter.addView(mSalesSectionLabel);
			mSalesAdapter = new SalesSearchAdapter(SuperSearchActivity.this, mSalesItems);
			mAdapter.addAdapter(mSalesAdapter);
			showSalesSection(false);
			// An empty initial query loads neither sales nor products.
			if (!mSearchString.isEmpty()) {
				loadSalesData(mSearchString);
			}

			mProductPoweredByImage = mLayoutInflator.inflate(R.layout.supersearch_powered_by_image, null);
            
            
            mProductSectionLabel = createSectionLabel("PRODUCTS");
            mProductShowMoreButton = mLayoutInflator.inflate(R.layout.supersearch_show_products_button, null);
            mAdapter.addView(mProductSectionLabel);
            if (!mSearchString.isEmpty()) {
                  // Products are loaded here on the main thread with the query; a null result
                  // keeps the existing empty list.
                  List<SuperSearchProducts> products = WebServiceStub.getInstance(getApplicationContext()).loadProductsDatabase("1", "4", mSearchString);
                  if (products != null)
                        mProducts = products;
            }
            mAdapter.addView(mProductPoweredByImage);
            mProductsAdapter = new SuperSearchAdapter(SuperSearchActivity.this, mProducts, mStorage);
            mAdapter.addAdapter(mProductsAdapter);
            mProductShowMoreButton = getLayoutInflater().inflate(R.layout.supersearch_show_products_button, null);
            mProductShowMoreButton.setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                        Intent moreIntent = new Intent(SuperSearchActivity.this, ProductMoreActivity.class);
                        // The query is passed under the key "sq" to the product list screen.
                        moreIntent.putExtra("sq", mSearchString);
                        startActivity(moreIntent);
                  }
            });
            mAdapter.addView(mProductShowMoreButton);
            showProductsSection(mProducts != null && !mProducts.isEmpty());
            
			mAmenitiesSectionLabel = createSectionLabel("AMENITIES");
			mAdapter.addView(mAmenitiesSectionLabel);
			mAmenitiesAdapter = new AmenityAdapter(SuperSearchActivity.this, mAmenities);
			mAdapter.addAdapter(mAmenitiesAdapter);
			showAmenitiesSection(mAmenities != null && !mAmenities.isEmpty());
			
			// The adapter is attached only after every section has been added.
			mListView.setAdapter(mAdapter);			
			dismissProgressDialog();
		}
	}

	@Override
	public void afterTextChanged(final Editable s) {
		// Called after each edit when autosearch is enabled.
		search();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	/**
	 * Case-insensitive substring match on store names. For example, "gap" matches "The GAP
	 * Outlet". An empty query or a null directory gives an empty list, never null.
	 */
	private List<DirectoryWithOffer> filterDirectoryListBySearchString(String searchStr) {
		
		List<DirectoryWithOffer> tempList = mStorage.getDirectoryItemsForCategory(mStorage.getLastPropertyUuid(), ALL_STORES);
		List<DirectoryWithOffer> resultList = new ArrayList<DirectoryWithOffer>();
		
		if (!TextUtils.isEmpty(searchStr) && tempList != null) {
			for (DirectoryWithOffer item : tempList) {
				if (item.getDirectoryItem().getName().toLowerCase().contains(searchStr.toLowerCase())) {
					resultList.add(item);
				}
			}
		}
		return resultList;
	}
		
	private void search() {
		
		// The first search leaves hint mode visually by closing the popup and making the list
		// opaque.
		if (mEnableHelpHint) {
			hideHelpHintPopup();
			 mListView.setBackgroundColor(Color.WHITE);
		}
		
		mSearchString = mSuperSearchTextEntry.getText().toString();
		
		if(!isSuperSearchRunning && !TextUtils.isEmpty(mSearchString))
			new LoadSearchResultsTask().execute();

	}
	
	
	/**
	 * Background step returns a two-item list: index 0 holds matching stores, index 1 holds
	 * amenities, which may be null. The main-thread step clears all four sections, refills stores
	 * and amenities, starts sales through loadSalesData, then loads products.
	 */
	private class LoadSearchResultsTask extends  AsyncTask<Void, Void, List<List>> {

		@Override
		protected void onPreExecute() {
			isSuperSearchRunning = true;
			showProgressDialog("Please wait...");
		}
		
		@Override
		protected List<List> doInBackground(Void... params) {
			
			List<List> temp = new ArrayList<List>();
			
			List tempList = filterDirectoryListBySearchString(mSearchString);
			temp.add(0, tempList);
			
			tempList = new AmenitiesDatabaseHelper().getSuperSearchAmenities(mSearchString, 4);
			temp.add(1, tempList);
			
			return temp;
		}
		
		@Override
		protected void onPostExecute(List<List> result) {

			// Every section is emptied and hidden first, so a section with no new matches stays
			// hidden.
			if(null!=mStores)
			mStores.clear();
			mStoresAdapter.notifyDataSetChanged();
			showStoresSection(false);

			if(null!=mSalesItems)
				mSalesItems.clear();
			mSalesAdapter.notifyDataSetChanged();
			showSalesSection(false);

			
			if(null!=mProducts)
			mProducts.clear();
			mProductsAdapter.notifyDataSetChanged();
			showProductsSection(false);
			
			if(null!=mAmenities)
			mAmenities.clear();
			mAmenitiesAdapter.notifyDataSetChanged();
			showAmenitiesSection(false);
			
			if(null!=result.get(0))
			{
			mStores.addAll(result.get(0));
			mStoresAdapter.notifyDataSetChanged();
			showStoresSection(mStores != null && !mStores.isEmpty());
			}
			
			
			if(null!=result.get(1))
			{
			mAmenities.addAll(result.get(1));
			mAmenitiesAdapter.notifyDataSetChanged();
			showAmenitiesSection(mAmenities != null && !mAmenities.isEmpty());
			}
			
			// Sales may come from local storage here or later from SalesLoader, which reports its
			// own empty result.
			showSalesSection(false);
			loadSalesData(mSearchString);
			
			List<SuperSearchProducts> temp = WebServiceStub.getInstance(getApplicationContext()).loadProductsDatabase("1", "4", mSearchString);
			if(null!=temp)
			{
			mProducts.addAll(temp);
			mProductsAdapter.notifyDataSetChanged();			
			showProductsSection(mProducts != null && !mProducts.isEmpty());
			}
			
			// This checks only what is loaded at this point. Sales still being fetched by
			// SalesLoader are not yet in mSalesItems.
			if (((mStores == null || mStores.size() == 0) && (mSalesItems == null || mSalesItems.size() == 0) && (mProducts == null || mProducts.size() == 0)&& (mAmenities == null || mAmenities.size() == 0) )) { 
				Toast.makeText(getApplicationContext(), R.string.no_results_found, Toast.LENGTH_SHORT).show();
			}	
			dismissProgressDialog();
			// Cleared last, so search() accepts a new query only after all sections have been
			// refilled.
			isSuperSearchRunning = false;
		}
		
	}
	
}
