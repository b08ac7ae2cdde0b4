/*
 * Shows search results for one term in four sections (products, retailers, sales and amenities),
 * each a list that is shown or hidden depending on whether its lookup returned rows. onCreate runs
 * the lookups once for the "SEARCH_STRING" extra of the launching intent. Later, the keyboard's
 * done action, or typing when enable_autosearch is "true", calls search(), which waits three
 * seconds and reruns the same lookups on the entry text. Sales come from local storage when
 * present, otherwise from SalesLoader in the background. The show-more button pages products
 * twenty at a time into the static talliedProductsList and switches the screen to a products-only
 * view.
 */
package com.galbenix.ui.supersearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.ResponseException;
import com.galbenix.model.directory.DirectoryWithOffer;
import com.galbenix.model.dyncontent.SuperSearchAmenities;
import com.galbenix.model.dyncontent.SuperSearchProducts;
import com.galbenix.model.salesandevets.Sales;
import com.galbenix.tray.Leftmenu;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.voice.VoiceRecognitionActivity;
import com.galbenix.webservice.WebServiceStub;
import com.galbenix.webservice.mapsdb.AmenitiesDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SuperSearch - Loads all Products, Sales, Amenities and Retailer information for a given search terms.
 */
public class SuperSearchActivity extends DefaultGeneralActivity implements TextWatcher {

	/**
	 * Products list	
	 */
	private ListView mSSProductsItemList;
	private ListView mSSRetailersItemList;
	private ListView mSSSalesItemList;
	private ListView mSSAmenitiesItemList;
	/**
	 * Latest sales result. loadSalesData writes it on the main thread, SalesLoader writes it on
	 * its background thread, and onPostExecute reads it.
	 */
	private Sales sales;
	private Activity mActivity = null;	
	private TextView mStoreLabel, mAmenityLabel, mSalesLabel;
	private ImageView mPoweredByImage;
	private TextView mProductLabelName;
	/**
     * The search edit text
     */
	private EditText mSuperSearchTextEntry;
	
	private SuperSearchAdapter sSAdapter = null;
	private StoreAdapter storeAdapter = null;
	private AmenityAdapter amenityAdapter = null;
	private List<DirectoryWithOffer> storesList;
	private List<DirectoryWithOffer> filtrdStoresList;
	private String searchString = null;
	/**
	 * Set from the delayed-search timer's onTick and cleared in its onFinish; search() starts no
	 * new timer while it is set, so a burst of keystrokes leads to one search of whatever text is
	 * in the field when the timer ends.
	 */
	private boolean isSuperSearchRunning = false;
	private LinearLayout supersearchView = null;
	private Button showMore = null;
	/**
	 * Static, so it is shared by every instance of this activity. It holds all product pages
	 * loaded through show more, and its size picks the next page number; a new search empties it
	 * and sets it to null.
	 */
	private static List<SuperSearchProducts> talliedProductsList;
	private ImageView voiceActivateBtn = null;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.products);
		
		// A non-empty Leftmenu.SEARCH_PAGE_TITLE selects the plain Search title; null or empty
		// selects the Super Search title.
		if (Leftmenu.SEARCH_PAGE_TITLE != null
				&& !Leftmenu.SEARCH_PAGE_TITLE.equals("")) {
			tvMainTitle.setText(R.string.Search);
		} else {
			tvMainTitle.setText(R.string.SUPER_SEARCH);
		}

		this.mActivity = this;
		this.mSSProductsItemList = (ListView) this.findViewById(R.id.products_list);
		this.mSSProductsItemList.setFastScrollEnabled(true);
		
		this.mSSRetailersItemList = (ListView) this.findViewById(R.id.retailer_list);
		this.mSSRetailersItemList.setFastScrollEnabled(true);
		
		this.mSSSalesItemList = (ListView) this.findViewById(R.id.sales_list);
		this.mSSSalesItemList.setFastScrollEnabled(true);
		
		this.mSSAmenitiesItemList = (ListView) this.findViewById(R.id.amenities_list);
		this.mSSAmenitiesItemList.setFastScrollEnabled(true);
		
		this.mStoreLabel = (TextView)this.findViewById(R.id.store_label_name);
		this.mAmenityLabel = (TextView)this.findViewById(R.id.amenities_label_name);
		this.mSalesLabel = (TextView)this.findViewById(R.id.sales_label_name);
		this.mPoweredByImage = (ImageView)this.findViewById(R.id.powered_by_image);
		this.mProductLabelName = (TextView)this.findViewById(R.id.product_label_name);
		this.showMore = (Button) this.findViewById(R.id.show_products);
		talliedProductsList = new ArrayList<SuperSearchProducts>();
		// Must run before the entry text is filled and before the initial lookups below, since
		// both read searchString.
		loadExtra();
		supersearchView = (LinearLayout) this.findViewById(R.id.search_bar_view);

		mSuperSearchTextEntry = (EditText) supersearchView.findViewById(R.id.SuperSearch_text_entry);
		mSuperSearchTextEntry.setText(searchString);
		// Puts the cursor after the prefilled term.
		mSuperSearchTextEntry.setSelection(mSuperSearchTextEntry.getText().length());
		// The resource string is compared to "true" ignoring case; without the listener, only the
		// IME done action triggers a search.
		if (this.getResources().getString(R.string.enable_autosearch).equalsIgnoreCase("true")) {
		mSuperSearchTextEntry.addTextChangedListener(this);
		}
		mSuperSearchTextEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes the done action; any other action is left to the default
				// handling.
				if(actionId == EditorInfo.IME_ACTION_DONE) {	
					search();
					return true;
        		}
				return false;
			}			
		});
		// Runs the same lookups as search()'s onFinish, but at once, on the main thread and
		// without the three-second delay.
		if(this.searchString != null && this.searchString.length() > 0){
			if(talliedProductsList != null && talliedProductsList.size() > 0) {
				talliedProductsList.clear();
				talliedProductsList = null;
			}
			// Page "1" with size "4" gives a four-item preview; the full paging is done by show
			// more.
			List<SuperSearchProducts> initialProductsList = WebServiceStub.getInstance(getApplicationContext()).loadProductsDatabase("1", "4", this.searchString);
			if(initialProductsList != null && initialProductsList.size() > 0) {
				this.mProductLabelName.setVisibility(View.VISIBLE);
				this.mPoweredByImage.setVisibility(View.VISIBLE);
				this.mSSProductsItemList.setVisibility(View.VISIBLE);
				this.showMore.setVisibility(View.VISIBLE);
	 			sSAdapter = new SuperSearchAdapter(this, initialProductsList);
	 			this.mSSProductsItemList.setAdapter(sSAdapter);
	 			this.resizeListView(this.mSSProductsItemList, initialProductsList.size());
			} else {
				this.mProductLabelName.setVisibility(View.GONE);
				this.mPoweredByImage.setVisibility(View.GONE);
				this.mSSProductsItemList.setVisibility(View.GONE);
				this.showMore.setVisibility(View.GONE);
			}
			// filterDirectoryListBySearchString clears and fills this list, so it has to exist
			// before that call.
			filtrdStoresList = new ArrayList<DirectoryWithOffer>();
			storesList = filterDirectoryListBySearchString(this.searchString);
			if(storesList != null && storesList.size() > 0) {
				this.mSSRetailersItemList.setVisibility(View.VISIBLE);
				this.mStoreLabel.setVisibility(View.VISIBLE);
				storeAdapter = new StoreAdapter(this, storesList);
				this.mSSRetailersItemList.setAdapter(storeAdapter);
				// Height is capped at four rows: nine matching stores give four row heights, two
				// give two.
				this.resizeListView(this.mSSRetailersItemList, storesList.size() > 4 ? 4 : storesList.size());
			} else {
				this.mSSRetailersItemList.setVisibility(View.GONE);
				this.mStoreLabel.setVisibility(View.GONE);
			}
			this.loadSalesData(searchString);
			List<SuperSearchAmenities> amenitiesList = new AmenitiesDatabaseHelper().getSuperSearchAmenities(this.searchString, 4);			
			if(amenitiesList != null && amenitiesList.size() > 0) {
				this.mSSAmenitiesItemList.setVisibility(View.VISIBLE);
				this.mAmenityLabel.setVisibility(View.VISIBLE);
				amenityAdapter = new AmenityAdapter(this, amenitiesList);
				this.mSSAmenitiesItemList.setAdapter(amenityAdapter);
				this.resizeListView(this.mSSAmenitiesItemList, amenitiesList.size());
			} else {
				this.mSSAmenitiesItemList.setVisibility(View.GONE);
				this.mAmenityLabel.setVisibility(View.GONE);
			}
		}
		
		this.showMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Page number comes from the tallied count with integer division by the page size
				// 20: 0 gives page 1, 20 gives 2, 40 gives 3. The four-item preview is not in
				// talliedProductsList, so it does not count.
				int alreadyDisplayed;
				if(talliedProductsList != null) {
					alreadyDisplayed = talliedProductsList.size();
				} else {
					alreadyDisplayed = 0; 
				}
				int pageNo;
				if(alreadyDisplayed == 0) {
					pageNo = 1;
				} else {
					pageNo = (alreadyDisplayed/20) + 1;
				}
				List<SuperSearchProducts> moreProductsList = WebServiceStub.getInstance(
						getApplicationContext()).loadProductsDatabase(String.valueOf(pageNo), "20", searchString);
				if(talliedProductsList == null) { 
					talliedProductsList = new ArrayList<SuperSearchProducts>();
				}
				// An empty or null page changes nothing: the view stays as it is and the tally
				// keeps its size.
				if(moreProductsList != null && moreProductsList.size() >0) {
					talliedProductsList.addAll(moreProductsList);
					int currentPosition = talliedProductsList.size();
					// Switches to the products-only view by hiding the search bar, product label,
					// store label and retailer list, and showing the more-products header, label
					// and back button.
					findViewById(R.id.search_bar_view).setVisibility(View.GONE);
					findViewById(R.id.product_label_name).setVisibility(View.GONE);
					findViewById(R.id.store_label_name).setVisibility(View.GONE);
					findViewById(R.id.retailer_list).setVisibility(View.GONE);
					findViewById(R.id.more_product_header).setVisibility(View.VISIBLE);
					findViewById(R.id.more_product_label_name).setVisibility(View.VISIBLE);
					Button backBtn = (Button) findViewById(R.id.more_back_button);
					backBtn.setVisibility(View.VISIBLE);
					backBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Sends a synthetic back key-down to the activity so the button acts
							// like the device back key.
							SuperSearchActivity.this.mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
						}
					});
					if(talliedProductsList != null && talliedProductsList.size() > 0) {
						// A new adapter over the whole tally keeps the earlier pages listed above
						// the page just appended.
						sSAdapter = new SuperSearchAdapter(SuperSearchActivity.this, talliedProductsList);
			 			mSSProductsItemList.setAdapter(sSAdapter);
			 			mSSProductsItemList.setSelection(currentPosition);
					}
				}
			}
		});
		voiceActivateBtn = (ImageView)findViewById(R.id.voice_right_button);
		voiceActivateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SuperSearchActivity.this, VoiceRecognitionActivity.class);
	            // REORDER_TO_FRONT brings an existing VoiceRecognitionActivity task entry forward
	            // instead of stacking a new one.
	            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            startActivity(intent);
			}
		});
		// With no initial term, the entry takes focus and the soft keyboard is requested 200 ms
		// later through a posted runnable rather than directly from onCreate.
		if(TextUtils.isEmpty(searchString)) {
			mSuperSearchTextEntry.requestFocus();
	        mSuperSearchTextEntry.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	InputMethodManager keyboard = (InputMethodManager) SuperSearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
	                keyboard.showSoftInput(mSuperSearchTextEntry, 0);
	            }
	        },200);
		}
	}

	/**
	 * Records an analytics event, then asks storage for up to four sales for the last property.
	 * Stored sales are used only when the result is non-empty and a sales database exists for that
	 * property; otherwise SalesLoader fetches them over the network and fills the list in its
	 * onPostExecute.
	 */
	private void loadSalesData(String strngToSearch){
		
		TC2Application.trackEvent("Virtual Concierge", "Text Search", strngToSearch, 1L);
		GalbenixStorage storage = TC2Application.getStorage();
		String propertyUuid = storage.getLastPropertyUuid();
		
		sales = storage.getSuperSearchSales(propertyUuid, strngToSearch, 4);
		
		if (!sales.isEmpty() && storage.existSalesDatabase(propertyUuid)) {
			this.mSSSalesItemList.setVisibility(View.VISIBLE);
			this.mSalesLabel.setVisibility(View.VISIBLE);
			this.mSSSalesItemList.setAdapter(new SalesSearchAdapter(mActivity, sales.getItems()));
			this.resizeListView(mSSSalesItemList, sales.getItems().size());
		}else{
			SalesLoader loader = new SalesLoader(strngToSearch,4);
			loader.execute();
		}
	}
	
    /**
     * After 500 ms, sets the list's height to the first child's height times listSize, e.g. 120 px
     * rows and size 4 give 480 px, so the list shows that many rows in full. If the list has no
     * layout params or no children yet, it is left unchanged. Every row is taken to be as tall as
     * the first one.
     */
    private void resizeListView(final ListView listView, final int listSize){
    	new Handler().postDelayed(new Runnable(){
    		@Override
    		public void run(){
    			ViewGroup.LayoutParams params = listView.getLayoutParams();
    	    	if (params == null || listView.getChildCount() <= 0) {
    	    		return;
    	    	}
    	    	params.height = listView.getChildAt(0).getHeight() * listSize;
    	    	listView.setLayoutParams(params);
    		}
    	}, 500);
    }
	
	/**
	 * The term is read from the launching intent's extras; an intent without the key leaves
	 * searchString null, which skips the initial lookups.
	 */
	private void loadExtra(){
		Bundle extras = getIntent().getExtras();
		searchString = extras.getString("SEARCH_STRING");
	}	

	@Override
	public void afterTextChanged(Editable s) { }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) { }

	/**
	 * Every text change goes through search(), whose timer turns rapid typing into one delayed
	 * search.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		search();
	}		

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
	/**
     * Search in the store list.
     */
	private List<DirectoryWithOffer> filterDirectoryListBySearchString(String searchStr) {
		storesList = TC2Application.getStorage().getDirectoryItemsForCategory(
				TC2Application.getStorage().getLastPropertyUuid(), "All Stores");
		// Cleared on each call so that matches from the previous term do not carry over.
		filtrdStoresList.clear();
		if (storesList != null) {
			if (!TextUtils.isEmpty(searchStr)) {
				for (int i = 0; i < storesList.size(); i++) {
					if (storesList.get(i).getDirectoryItem().getName().toLowerCase()
							.contains(searchStr.toLowerCase())) {
						filtrdStoresList.add(storesList.get(i));
					}
				}
			}
			if (filtrdStoresList != null && !filtrdStoresList.isEmpty())
			return filtrdStoresList;
		}
		return null;
	}
	
	/**
     * Does the search for super search - runs the search for the entered text after a three-second delay,
     * unless a search is already pending.
     */
	
	private void search() {
		if (!isSuperSearchRunning) {
			new CountDownTimer(3000, (2900)) {
				public void onTick(long millisUntilFinished) {
					if (!isSuperSearchRunning)
						isSuperSearchRunning = true;
				}
				public void onFinish() {				
					// Text is read when the timer finishes, not when it started, so the latest
					// typing is what gets searched.
					final String s = mSuperSearchTextEntry.getText().toString();
					if (s != null && s.toString().length() > 0) {
						// A new term drops the show-more tally, so paging for it restarts at page
						// 1.
						if(talliedProductsList != null && talliedProductsList.size() > 0) {
							talliedProductsList.clear();
							talliedProductsList = null;
						}
						searchString = s.toString();						
						List<SuperSearchProducts> productsList = WebServiceStub.getInstance(getApplicationContext()).loadProductsDatabase("1", "4", s.toString());
						if(productsList != null && productsList.size() > 0) {
							mProductLabelName.setVisibility(View.VISIBLE);
							mPoweredByImage.setVisibility(View.VISIBLE);
							mSSProductsItemList.setVisibility(View.VISIBLE);
							showMore.setVisibility(View.VISIBLE);
				 			sSAdapter = new SuperSearchAdapter(SuperSearchActivity.this, productsList);
				 			mSSProductsItemList.setAdapter(sSAdapter);
				 			resizeListView(mSSProductsItemList, productsList.size());
						} else {
							showMore.setVisibility(View.GONE);
							mProductLabelName.setVisibility(View.GONE);
							mPoweredByImage.setVisibility(View.GONE);
							mSSProductsItemList.setVisibility(View.GONE);
						}
						storesList = filterDirectoryListBySearchString(s.toString());
						if(storesList != null && storesList.size() > 0) {
							mSSRetailersItemList.setVisibility(View.VISIBLE);
							mStoreLabel.setVisibility(View.VISIBLE);
							storeAdapter = new StoreAdapter(SuperSearchActivity.this, storesList);
							mSSRetailersItemList.setAdapter(storeAdapter);
							resizeListView(mSSRetailersItemList, storesList.size() > 4 ? 4 : storesList.size());
						} else {
							mSSRetailersItemList.setVisibility(View.GONE);
							mStoreLabel.setVisibility(View.GONE);
						}
					    loadSalesData(s.toString());
					    List<SuperSearchAmenities> amenitiesList = new AmenitiesDatabaseHelper().getSuperSearchAmenities(s.toString(), 4);			
						if(amenitiesList != null && amenitiesList.size() > 0) {
							mSSAmenitiesItemList.setVisibility(View.VISIBLE);
							mAmenityLabel.setVisibility(View.VISIBLE);
							amenityAdapter = new AmenityAdapter(SuperSearchActivity.this, amenitiesList);
							mSSAmenitiesItemList.setAdapter(amenityAdapter);
							resizeListView(mSSAmenitiesItemList, amenitiesList.size());
						} else {
							mSSAmenitiesItemList.setVisibility(View.GONE);
							mAmenityLabel.setVisibility(View.GONE);
						}
						
					}
					// Cleared on both branches so that the next keystroke can start a new timer.
					isSuperSearchRunning = false;
				}
			}.start();
		}
	}
		
	/**
	 * Fetches up to limit sales for the last property from the client off the main thread, with a
	 * progress dialog shown around the work. On completion it shows an error dialog with the
	 * exception's status message, or shows or hides the sales list. Unlike the stored-sales path,
	 * this path does not resize the list.
	 */
	class SalesLoader extends AsyncTask<Void,Void,Void>{
		
		private ResponseException ex;
		private String strngToSearch;
		int limit; 

		public SalesLoader(String stringToSearch, int limit){
			this.strngToSearch = stringToSearch;
			this.limit = limit;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("Please wait");
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				GalbenixClient loader = getTC2Application().getClient();
				String propertyUuid = getTC2Application().getStorage().getLastPropertyUuid();
				sales = loader.loadSuperSearchSales(propertyUuid,strngToSearch,limit);
			}
			catch (ResponseException ex) {
				// Kept so that onPostExecute can report it on the main thread; sales is not
				// updated in this case.
				this.ex = ex;
				ex.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			dismissProgressDialog();
			if(ex != null){
				showMessageDialog("Error", ex.getSmpkStatusMessage(), -1);
			}else{
				
				// Reached only when no ResponseException was caught, so sales holds the fetched
				// result.
				if (!sales.isEmpty()) {
					mSSSalesItemList.setVisibility(View.VISIBLE);
					mSalesLabel.setVisibility(View.VISIBLE);
					mSSSalesItemList.setAdapter(new SalesSearchAdapter(mActivity, sales.getItems()));
				}else{
					mSSSalesItemList.setVisibility(View.GONE);
					mSalesLabel.setVisibility(View.GONE);
				}
			}
		}
	}
}
