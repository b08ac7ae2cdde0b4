/*
 * Shows one retailer passed in the launching intent: its name, level, description with location
 * and storefront image. Its buttons are enabled or hidden according to which fields the retailer
 * has. In onCreate the client and property id are fetched first, because loadExtra uses them to
 * read the retailer's offers from storage and drop expired ones; updateGUI then builds the screen
 * from that state. A single onClick routes every button, opening the website, map, directions,
 * OpenTable page or offer list, confirming calls through a dialog and toggling the store
 * favourite. A toggle saves to PrefUtils, pushes preferences to the server in a background task
 * and makes finish return RESULT_OK.
 */
package com.ixnedor.ui.directory;

import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.ui.maps.MapScreen2;
import com.ixnedor.utils.PrefUtils;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixClientImpl;
import com.galbenix.delivery.utils.StringUtils;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.Offer;
import com.galbenix.model.ResponseException;
import com.galbenix.model.WebService;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.ModalWebViewActivity;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.webservice.WebServiceStub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class DirectoryDetailsActivity extends DynamicPageActivity implements View.OnClickListener {

	private final static String TAG = "DETAIL_RETAILER";

	public static final String EXTRA_RETAILER = "RETAILER";
	public static final String EXTRA_SALE = "EXTRA_SALE";
	public static final String EXTRAS_TITLE = "TITLE";
	public static final String DIRECTORY_SALE = "DIRECTORY_SALELIST";

	protected ServiceConnection connection;

	private ImageView mImageStore;
	private DirectoryItem mRetailer;
	private String mTitle;
	private ArrayList<Offer> retailers = null;
	private ImageView imageAddFavourites;
	/**
	 * True while the retailer is not a favourite, meaning the next tap on the favourite button
	 * adds it; updateGUI sets it false for a stored favourite.
	 */
	private boolean favouriteIcon = true;
	/**
	 * Set after any favourite toggle; finish turns it into RESULT_OK for the caller.
	 */
	private boolean isFavUpdated = false;
	private LinearLayout rl_header, ll_footer ;

	private Typeface myTypeface, myTypefaceRobotLight;
	private GalbenixClientImpl client;
	private String propertyUuid;
	private DynamicPageActivity mActivity;
	
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	/**
	 * Comma-separated ids read from PROFILE_SUBSCRIPTIONS. Removing a favourite also removes its
	 * id here, and the sync task sends the current value.
	 */
	private String strSubscriptions;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentResource(R.layout.directory_detail);

		tvMainTitle.setText(R.string.DIRECTORY);
		mActivity = this;
		
		pref = getSharedPreferences("PROFILE_DATA", MODE_PRIVATE);
		editor = pref.edit();
		strSubscriptions = pref.getString("PROFILE_SUBSCRIPTIONS", "");

		Button buttonWebsite = (Button) findViewById(R.id.website_retailer);
		Button buttonSales = (Button) findViewById(R.id.offers_retailer);
		Button buttonReservation = (Button) findViewById(R.id.make_reservation);
		ImageView imageCall = (ImageView) findViewById(R.id.call_retailer);
		ImageView imageMap = (ImageView) findViewById(R.id.map_retailer);
		ImageView imageBack = (ImageView) findViewById(R.id.details_back);
		ImageView imageDirections = (ImageView) findViewById(R.id.button_directions);
		ll_footer = (LinearLayout) findViewById(R.id.ll_footer);
		rl_header = (LinearLayout) findViewById(R.id.rl_header);
		
		imageAddFavourites = (ImageView) findViewById(R.id.button_add_favourites);
		imageDirections.setOnClickListener(this);
		imageAddFavourites.setOnClickListener(this);
		imageBack.setOnClickListener(this);
		imageCall.setOnClickListener(this);
		buttonSales.setOnClickListener(this);
		buttonWebsite.setOnClickListener(this);
		buttonReservation.setOnClickListener(this);
		imageMap.setOnClickListener(this);

		// Must run before loadExtra, which reads offers through this client's storage for this
		// property.
		client = (GalbenixClientImpl) mActivity.getTC2Application()
				.getClient();
		propertyUuid = mActivity.getTC2Application().getStorage()
				.getLastPropertyUuid();

		loadExtra();
		updateGUI();
	}

	public void updateGUI() {
		if (mRetailer != null) {
	   	 // Replaces the flag loadExtra set from EXTRA_SALE with the locally stored favourite
	   	 // state, so the icon follows PrefUtils.
	   	 mRetailer.setFavourite(PrefUtils.hasFavorite(this, mRetailer.getId(), PrefUtils.FavoriteType.STORE));
   	 
			 myTypeface = Typeface.createFromAsset(this.getAssets(),
			 		getResources().getString(R.string.custom_font_1));

			 myTypefaceRobotLight = Typeface.createFromAsset(this.getAssets(),
						 getResources().getString(R.string.custom_font_2));
			 
			String text = getRetailerFullDescription(mRetailer);
			TextView descriptionTextView = (TextView) findViewById(R.id.description_retailer);
			descriptionTextView.setText(StringUtils
					.unescapeStringEnd(text));

			TextView retailerNameTextView = ((TextView) findViewById(R.id.text_retailer_name));
			retailerNameTextView.setText(Html.fromHtml(mRetailer.getName()));

			TextView retailerLevelTextView = ((TextView) findViewById(R.id.text_retailer_level));
			retailerLevelTextView.setText(mRetailer.getLevel() + "");

			 ((TextView)findViewById(R.id.text_retailer_name)).setTypeface(myTypeface);
			 ((TextView)findViewById(R.id.description_retailer)).setTypeface(myTypefaceRobotLight);
			 ((TextView)findViewById(R.id.text_retailer_level)).setTypeface(myTypeface);
			 
			 if (mRetailer.isFavourite()){
				imageAddFavourites.setImageResource(R.drawable.favoritebuttonselected);
				favouriteIcon = false ;
			 }

			mImageStore = (ImageView) findViewById(R.id.image_store);



			if ( checkForImageURL(mRetailer.getStoreFrontUrl()))
				addLazyImage(mImageStore, mRetailer.getStoreFrontUrl());
			if (TextUtils.isEmpty(mRetailer.getPhoneNumber()))
				((ImageView) findViewById(R.id.call_retailer))
						.setEnabled(false);
			else {
				((ImageView) findViewById(R.id.call_retailer))
						.setOnClickListener(this);
				((ImageView) findViewById(R.id.call_retailer)).setEnabled(true);
			}
			// A missing website disables the button and sets its background alpha to 125 of 255 so
			// it looks dimmed.
			if (mRetailer.getWebsite() == null
					|| "".equalsIgnoreCase(mRetailer.getWebsite())) {
				((Button) findViewById(R.id.website_retailer))
						.setEnabled(false);
				((Button) findViewById(R.id.website_retailer)).getBackground()
						.setAlpha(125);
			} else
				((Button) findViewById(R.id.website_retailer))
						.setOnClickListener(this);
			// retailers here is the offer list after expired offers were removed, so a retailer
			// whose offers all ended gets a disabled button and no count.
			if (retailers == null || retailers.size() == 0) {
				((Button) findViewById(R.id.offers_retailer)).setEnabled(false);
				((Button) findViewById(R.id.offers_retailer)).getBackground()
						.setAlpha(125);
			}
			if (retailers == null || retailers.size() == 0)
				((TextView) findViewById(R.id.sales_count)).setVisibility(View.GONE);
			else
				((TextView) findViewById(R.id.sales_count))
						.setText(retailers.size() + "");
			
			// The reservation button shows only when an OpenTable id is present.
			findViewById(R.id.make_reservation).setVisibility( TextUtils.isEmpty( mRetailer.getOpenTableId() ) ? View.GONE : View.VISIBLE );
		}
	}

	private boolean checkForImageURL(String URL) {
		return URL != null && !URL.equalsIgnoreCase("")
				&& (URL.startsWith("http") || URL.startsWith("www."));
	}

	protected void addLazyImage(ImageView imageView, String url) {
		if (imageView != null) {
			if (url != null) {
				ImageLoaderHelper.displayImage(url, imageView);
				// View.INVISIBLE, unlike View.GONE, keeps the space of the hidden image.
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.INVISIBLE);
			}
		} else {
			imageView.setVisibility(View.INVISIBLE);
		}
	}
	
	private String getRetailerFullDescription(DirectoryItem ret) {
		// 3 is only the starting capacity; the buffer grows as text is appended.
		StringBuffer text = new StringBuffer(3);

		text.append( ret.getDescription() );
		
		String loc = ret.getLocation();
		// Location is added after a blank line only when non-empty: description "Shoes" with
		// location "Level 1" gives "Shoes\n\nLevel 1".
		if( loc!=null && !loc.equals("") ) {
			text.append( "\n\n" );
			text.append( ret.getLocation() );
		}
		return text.toString();
	}
	
	/**
	 * Reads the retailer and its favourite flag from the intent and loads its offers for
	 * propertyUuid, keeping only unexpired ones. It switches the heading to DINING when the passed
	 * title contains "dining" in any case.
	 */
	private void loadExtra() {
		Bundle bundle = getIntent().getExtras();
		mRetailer = (DirectoryItem) bundle.getParcelable(EXTRA_RETAILER);
		
		boolean isFav = bundle.getBoolean( EXTRA_SALE );
		mRetailer.setFavourite( isFav );
		
		GalbenixStorage storage = client.getStorage();
		retailers = storage.getOfferListByRetailerID(propertyUuid,
				mRetailer.getId());
		// drop offers that ended before today
		if (retailers != null && retailers.size() > 0) {
			for (Iterator<Offer> iterator = retailers.iterator(); iterator
					.hasNext();) {
				Offer offer = iterator.next();
				Calendar cal_end = Calendar.getInstance();
				Date myoffer_end = new Date(offer.getEnddate());
				cal_end.setTime(myoffer_end);
				Calendar today = Calendar.getInstance();
				// Compares calendar year, then day of year, so an offer ending today is kept. An
				// end on the last day of last year is removed because its year is smaller, while
				// an end later today has the same year and day and stays.
				if (cal_end.get(Calendar.YEAR) < today.get(Calendar.YEAR) || cal_end.get(Calendar.YEAR) == today.get(Calendar.YEAR)
						&& cal_end.get(Calendar.DAY_OF_YEAR) < today.get(Calendar.DAY_OF_YEAR)) {
					// The iterator's remove lets the list change while it is being walked.
					iterator.remove();
				}
			}
		}

		if (bundle.getString("title") != null) {
			mTitle = bundle.getString("title");
			if (mTitle.toLowerCase().contains("dining")) {
				tvMainTitle.setText(R.string.DINING);
			}
		}
		Log.d(TAG, "sd on item.");
	}

	public void onClick(View view) {
		Log.d(TAG, "Click on item.");
		Intent intent = null;
		if (view.getId() == R.id.website_retailer) {
			if (mRetailer.getWebsite() != null) {
				Log.d(TAG,
						"on Click website URL: " + mRetailer.getWebsite());
				 intent = new Intent(this, ModalWebViewActivity.class);
				 intent.putExtra("url", mRetailer.getWebsite());
			}

		} else if(view.getId() == R.id.map_retailer) {
            Log.d( TAG, "on Click map");
            if( mRetailer != null ) {
                Intent intent1 = new Intent(this, MapScreen2.class);
                intent1.putExtra("TO_RETAILER", mRetailer);
                startActivityForResult(intent1, 0);
            }
        } 
		else if( view.getId() == R.id.make_reservation ) {
      // Both query parameters carry the same OpenTable id.
      final String ridQuery = "rid=" + mRetailer.getOpenTableId();
      final String restRefQuery = "&restref=" + mRetailer.getOpenTableId();

      intent = new Intent(this, ModalWebViewActivity.class);
      intent.putExtra("url","http://www.opentable.com/single.aspx?" + ridQuery + restRefQuery);
 
		}  else if (view.getId() == R.id.call_retailer) {
			if (mRetailer.getPhoneNumber() != null) {
				 // Read once here so both dialog callbacks send the same property id.
				 String myPropertyUuid =
				 getTC2Application().getStorage().getLastPropertyUuid();
				showMessageDialog("Place a Call",
						"Are you sure you want to call: "
 						+ mRetailer.getPhoneNumber());
				// Yes records action code "2" with the number, closes the dialog and starts a
				// direct call with ACTION_CALL on a tel: URI; No records "3" and only closes.
				// intent stays null in this branch, so nothing starts at the end of onClick.
				messageDialog.setButton1("  Yes  ", new View.OnClickListener() {
					public void onClick(View v) {
						Log.d(TAG, "Phone Number: "+ mRetailer.getPhoneNumber());
						WebService service = WebServiceStub.getInstance(getApplicationContext());
						service.recordButtonAction( myPropertyUuid, "", "2", mRetailer.getPhoneNumber() );
						dismissMessageDialog();
						final Uri phoneNumber = Uri.parse("tel:"
								+ mRetailer.getPhoneNumber());
						Log.d(TAG, "on Click call phone: " + phoneNumber.getPath());
						final Intent intent = new Intent(Intent.ACTION_CALL, phoneNumber);
						startActivity(intent);
					}
				});
				messageDialog.setButton2("   No   ", new View.OnClickListener() {
					public void onClick(View v) {
						 WebService service = WebServiceStub
						 .getInstance(getApplicationContext());
						 service.recordButtonAction(myPropertyUuid, "", "3",
						 mRetailer.getPhoneNumber());
						 
						dismissMessageDialog();
					}
				});
			}

		} else if (view.getId() == R.id.offers_retailer) {
			// Opens the offer list only when unexpired offers exist, the same condition under
			// which updateGUI leaves the button enabled.
			if (retailers != null && retailers.size() != 0) {
				intent = new Intent(this, DirectorySalesActivity.class);
				intent.putExtra("RETAILER", mRetailer);
			}
		} else if (view.getId() == R.id.details_back) {
			// Same result choice as finish, which this.finish() runs again.
			if (isFavUpdated)
				DirectoryDetailsActivity.this.setResult(RESULT_OK);
			else
				DirectoryDetailsActivity.this.setResult(RESULT_CANCELED);
			this.finish();
		} else if (view.getId() == R.id.button_directions) {
			Intent intent1 = new Intent(this, MapScreen2.class);
			intent1.putExtra("Directions", "Directions");
			intent1.putExtra("TO_RETAILER", mRetailer);
			startActivity(intent1);

		} else if (view.getId() == R.id.button_add_favourites) {
			// Adding saves the store id through PrefUtils; removing deletes it and also strips the
			// id from the subscription list.
			if (favouriteIcon) {
				imageAddFavourites.setImageResource(R.drawable.favoritebuttonselected);
				PrefUtils.saveFavorite(this, mRetailer.getId(), PrefUtils.FavoriteType.STORE);
				mRetailer.setFavourite(true);
				favouriteIcon = false;
			} else {
				imageAddFavourites.setImageResource(R.drawable.favoritebutton);
				PrefUtils.deleteFavorite(this, mRetailer.getId(), PrefUtils.FavoriteType.STORE);
				mRetailer.setFavourite(false);
				favouriteIcon = true;
				// remove the retailer id from the comma-separated subscription list
                String wrapped = ("," + strSubscriptions + ",").replace("," + mRetailer.getId() + ",", ",");
                strSubscriptions = wrapped.length() > 1 ? wrapped.substring(1, wrapped.length() - 1) : "";
                editor.putString("PROFILE_SUBSCRIPTIONS", strSubscriptions);
                editor.commit();
			}

			// Runs after both branches so the server receives the updated favourites and
			// subscriptions.
			new SyncPreferencesTask().execute();
			isFavUpdated = true;
		}
		if (intent != null)
			startActivity(intent);
	}
	
	@Override
	public void finish() {
		// Back presses and the back image both go through here, so RESULT_OK depends only on
		// whether a favourite was toggled.
		if (isFavUpdated)
			DirectoryDetailsActivity.this.setResult(RESULT_OK);
		else
			DirectoryDetailsActivity.this.setResult(RESULT_CANCELED);
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	private class SyncPreferencesTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// Joins stored favourite ids with commas and no leading comma, so ["7","9"] gives
				// "7,9"; a null array sends an empty string.
				StringBuilder sbFavorites = new StringBuilder();
				String[] favorites = PrefUtils.getFavorites(
						DirectoryDetailsActivity.this,
						PrefUtils.FavoriteType.STORE);
				if (favorites != null) {
					for (int i = 0; i < favorites.length; i++) {
						if (i > 0) {
							sbFavorites.append(",");
						}
						sbFavorites.append(favorites[i]);
					}
				}
				WebServiceStub
						.getInstance(mActivity)
						.updateEndUserPreferences(getTC2Application().getStorage().getLastPropertyUuid(),
								sbFavorites.toString(),
							      PrefUtils.loadInsterests(DirectoryDetailsActivity.this),strSubscriptions);
			} catch (ResponseException e) {
				// A ResponseException is only printed; the local favourites stay saved and the
				// task returns null either way.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

}
