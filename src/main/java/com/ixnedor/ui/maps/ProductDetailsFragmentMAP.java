/*
 * Shows one retailer's details in a panel over the map screen and handles the panel's buttons.
 * onCreateView builds the panel in three steps: loadComponents wires the buttons, loadExtra loads
 * the retailer's offers from application storage, and updateGUI fills the text and turns off
 * controls that have no data behind them. onClick then routes each tap. The website, reservation
 * and offers buttons open new screens, a call first asks for confirmation in the host's dialog,
 * and directions is passed to the host. The favourite button toggles a stored favourite, and
 * removing one also strips the retailer's id from the comma-separated subscriptions string in the
 * shared preferences.
 */
package com.ixnedor.ui.maps;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.ui.directory.DirectorySalesActivity;
import com.ixnedor.utils.PrefUtils;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixClientImpl;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.Offer;
import com.galbenix.model.WebService;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.dyncontent.SuperSearchProducts;
import com.galbenix.ui.ModalWebViewActivity;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.utils.StringUtils;
import com.galbenix.webservice.WebServiceStub;

import java.util.ArrayList;

/**
 * Lint's ValidFragment check is suppressed because the working instance gets its collaborators
 * through the argument constructor rather than an arguments bundle.
 */
@SuppressLint("ValidFragment")
public class ProductDetailsFragmentMAP extends Fragment implements View.OnClickListener{
	
	//Store detail screen components
	private ImageView mImageStore;
	/**
	 * Kept as a field because a favourite tap swaps its image between the selected and plain
	 * drawables.
	 */
	private ImageView imageAddFavourites;
	private static final String TAG = "DETAIL_RETAILER";
	private View root;
	private GalbenixStorage storage;
	private GalbenixClientImpl client;
	private String mPropertyUuid;
	/**
	 * Holds the offers for this retailer, not retailers; it stays null until loadExtra runs, and
	 * its size sets the sales count and the offers button state.
	 */
	private ArrayList<Offer> retailers = null;
	private Typeface mtf_roboto;
	private Typeface mtf_proxima;
	private DirectoryItem mRetailer;
	private MapScreen2 mapScreen2;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	/**
	 * Comma-separated retailer ids read in loadComponents, rewritten and saved when a favourite is
	 * removed.
	 */
	private String strSubscriptions;
	private SuperSearchProducts mProduct;
	/**
	 * True means the next favourite tap adds the favourite; updateGUI sets it to false when the
	 * retailer is already a favourite.
	 */
	private boolean favouriteIcon = true;
	/**
	 * Set on every favourite tap, whether it adds or removes.
	 */
	private boolean isFavUpdated = false;
	
	/**
	 * The preferences and the retailer must be non-null, because loadComponents and loadExtra use
	 * them without checks.
	 */
	public ProductDetailsFragmentMAP(MapScreen2 mapScreen2, DirectoryItem retailer, Typeface proxima, Typeface roboto, SharedPreferences pref) {
		this.mapScreen2 = mapScreen2;
		this.mRetailer = retailer;
		this.mtf_proxima = proxima;
		this.mtf_roboto = roboto;
		this.pref = pref;
	}

	/**
	 * Used by the system when it makes the activity anew (a turn, or a process brought back). Such
	 * a copy has no collaborators and builds no view: MapScreen2's onCreate adds a new panel for
	 * its retailer.
	 */
	public ProductDetailsFragmentMAP() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A missing host means the system recreated this instance through the no-arg constructor,
		// so it shows no view.
		if (mapScreen2 == null) {
			return null;
		}
		// loadExtra must run before updateGUI, which reads the offer count to set the sales button
		// and counter.
		root = inflater.inflate(R.layout.product_detail_web_map, container, false);
		loadComponents();
		loadExtra();
		updateGUI();

		return root;
	}
	
	public void onDestroy() {
		super.onDestroy();
	}

	private void loadExtra() {
		// Offers are looked up by the last used property uuid together with the retailer id.
		storage = TC2Application.getStorage();
		mPropertyUuid = storage.getLastPropertyUuid();
		this.client = (GalbenixClientImpl)TC2Application.client; 
		retailers = storage.getOfferListByRetailerID(mPropertyUuid,
				mRetailer.getId());
	}
	
	private void loadComponents() {
		// The editor is kept so the favourite toggle can save the rewritten subscriptions later.
		editor = pref.edit();
		// The empty default keeps strSubscriptions non-null for the contains and replace calls in
		// onClick.
		strSubscriptions = pref.getString("PROFILE_SUBSCRIPTIONS", "");
		Button buttonReservation = (Button) root.findViewById(R.id.make_reservation);
		Button buttonWebsite = (Button) root.findViewById(R.id.website_retailer);
		Button buttonSales = (Button) root.findViewById(R.id.offers_retailer);
		ImageView imageCall = (ImageView) root.findViewById(R.id.call_retailer);
		ImageView imageDirections = (ImageView) root.findViewById(R.id.button_directions);
		imageAddFavourites = (ImageView) root.findViewById(R.id.button_add_favourites);
		imageAddFavourites.setOnClickListener(this);
		imageCall.setOnClickListener(this);
		buttonSales.setOnClickListener(this);
		buttonWebsite.setOnClickListener(this);
		buttonReservation.setOnClickListener(this);
		imageDirections.setOnClickListener(this);
		
		// The reservation button is shown only when the retailer has an OpenTable id, since
		// onClick builds the reservation URL from it.
		root.findViewById(R.id.make_reservation).setVisibility(TextUtils.isEmpty(mRetailer.getOpenTableId()) ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Update the GUI with the current retailer values
	 */
	private void updateGUI() {
		if (mRetailer != null) {
			// The favourite flag is refreshed from PrefUtils so the button matches favourites
			// saved from other screens.
			mRetailer.setFavourite(PrefUtils.hasFavorite(getActivity(), mRetailer.getId(), PrefUtils.FavoriteType.STORE));
			String text = getRetailerFullDescription(mRetailer);
			((TextView) root.findViewById(R.id.description_retailer)).setText(StringUtils.unescapeStringEnd(text));
			((TextView) root.findViewById(R.id.description_retailer)).setTypeface(mtf_roboto);
			if (mRetailer.isFavourite()) {
				imageAddFavourites.setImageResource(R.drawable.favoritebuttonselected);
				favouriteIcon = false;
			}
			// loadComponents has already set the listener, so disabling the view is what blocks
			// calls when no phone number exists.
			if (!TextUtils.isEmpty(mRetailer.getPhoneNumber())) {
				((ImageView) root.findViewById(R.id.call_retailer)).setOnClickListener(this);
			} else {
				((ImageView) root.findViewById(R.id.call_retailer)).setEnabled(false);
			}
			if (!TextUtils.isEmpty(mRetailer.getWebsite())) {
				((Button) root.findViewById(R.id.website_retailer)).setOnClickListener(this);
			} else {
				((Button) root.findViewById(R.id.website_retailer)).setEnabled(false);
				((Button) root.findViewById(R.id.website_retailer)).getBackground().setAlpha(125);
			}
			if (retailers == null || retailers.size() == 0) {
				((Button) root.findViewById(R.id.offers_retailer)).setEnabled(false);
				((Button) root.findViewById(R.id.offers_retailer)).getBackground().setAlpha(125);
			}
			// With three offers the counter shows "3"; with none, the counter is hidden and the
			// offers button is disabled.
			if(retailers != null && retailers.size() != 0){			
				((TextView) root.findViewById(R.id.sales_count)).setText(retailers.size() + "");
			} else {
				((TextView) root.findViewById(R.id.sales_count)).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Gets the full retailer description
	 * @param ret retailer to describe
	 * @return Retailer description, followed by its location if present
	 */
	private String getRetailerFullDescription(DirectoryItem ret) {
		// The buffer grows past its initial capacity of 3; for description "Shoes" and location
		// "Level 1" the result is "Shoes\n\nLevel 1".
		StringBuffer text = new StringBuffer(3);
		text.append(ret.getDescription());
		String loc = ret.getLocation();
		if (loc != null && !loc.equals("")) {
			text.append("\n\n");
			text.append(ret.getLocation());
		}
		return text.toString();
	}
	
	/**
	 * Checks if the given URL is an web url
	 * 
	 * @return boolean
	 */
	private boolean checkForImageURL(String URL) {
		return URL != null && !URL.equalsIgnoreCase("") && (URL.startsWith("http") || URL.startsWith("www."));
	}
	
	/**
	 * A null url hides the view but keeps its space (INVISIBLE); a null view does nothing.
	 */
	protected void addLazyImage(ImageView imageView, String url) {
		if(imageView != null && url != null){
			ImageLoaderHelper.displayImageAsBackground(url,imageView);
			imageView.setVisibility(View.VISIBLE);
		} else if (imageView != null) {
			imageView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		// Stays null for actions that open no screen; only a non-null intent is started at the
		// end.
		Intent intent = null;
		if(view.getId() == R.id.website_retailer){
			if(mRetailer.getWebsite() != null){
				Log.d(TAG, "on Click website URL: "+mRetailer.getWebsite());
				intent = new Intent(this.mapScreen2.getApplicationContext(), ModalWebViewActivity.class);
	        	intent.putExtra("url", mRetailer.getWebsite());
			}
		} else if(view.getId() == R.id.make_reservation){
			// The OpenTable id is sent as both rid and restref, so id 123 gives
			// "single.aspx?rid=123&restref=123".
			String ridParam = "rid=" + mRetailer.getOpenTableId();
			String restRefParam = "&restref=" + mRetailer.getOpenTableId();
			
			intent = new Intent(this.mapScreen2.getApplicationContext(), ModalWebViewActivity.class);
	        intent.putExtra("url", "http://www.opentable.com/single.aspx?" + ridParam + restRefParam);
		} else if(view.getId() == R.id.call_retailer){
			if(mRetailer.getPhoneNumber() != null){
				// Captured as final so both dialog handlers log against the same property.
				final String propertyUuid = TC2Application.getStorage().getLastPropertyUuid();
				mapScreen2.showMessageDialog("Place a Call", "Are you sure you want to call: "+ mRetailer.getPhoneNumber());
				// Yes records action "2" with the number and places the call directly with
				// ACTION_CALL; No records action "3" and only closes the dialog.
				mapScreen2.getMessageDialog().setButton1("  Yes  ", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d(TAG, "Phone Number: "+mRetailer.getPhoneNumber());
						WebService service = WebServiceStub.getInstance(mapScreen2.getApplicationContext());
						service.recordButtonAction(propertyUuid, "", "2", mRetailer.getPhoneNumber());
						mapScreen2.dismissMessageDialog();
						Uri phoneNumber = Uri.parse("tel:"+mRetailer.getPhoneNumber());
						Log.d(TAG, "on Click call phone: "+phoneNumber.getPath());
						Intent intent = new Intent(Intent.ACTION_CALL, phoneNumber);
						startActivity(intent);
					}
				});
				mapScreen2.getMessageDialog().setButton2("   No   ", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WebService service = WebServiceStub.getInstance(mapScreen2.getApplicationContext());
						service.recordButtonAction(propertyUuid, "", "3", mRetailer.getPhoneNumber());
						mapScreen2.dismissMessageDialog();
					}
				});
			}
		} else if(view.getId() == R.id.offers_retailer){
			// Repeats the check that disabled the button, so no empty sales screen opens.
			if(retailers != null && retailers.size() != 0){
				intent = new Intent(this.mapScreen2.getApplicationContext(), DirectorySalesActivity.class); 
				intent.putExtra("RETAILER", mRetailer);
			}
		} else if(view.getId() == R.id.button_directions){
			this.mapScreen2.showDirectionsView();
		} else if (view.getId() == R.id.button_add_favourites) {
			if(favouriteIcon){
				imageAddFavourites.setImageResource(R.drawable.favoritebuttonselected);
				PrefUtils.saveFavorite(getActivity(), mRetailer.getId(), PrefUtils.FavoriteType.STORE);
				mRetailer.setFavourite(true);
				favouriteIcon = false;
			} else {
				imageAddFavourites.setImageResource(R.drawable.favoritebutton);
				PrefUtils.deleteFavorite(getActivity(), mRetailer.getId(), PrefUtils.FavoriteType.STORE);
				mRetailer.setFavourite(false);
				favouriteIcon = true;
				
				// Ids are matched only with a trailing comma: removing 7 from "7,12,30," strips
				// the prefix to give "12,30,", and removing 12 replaces ",12," with "," to give
				// "7,30,".
				if (strSubscriptions.contains(mRetailer.getId() + ",")
						&& strSubscriptions.indexOf(mRetailer.getId() + ",") == 0) {
					strSubscriptions = strSubscriptions.substring((mRetailer.getId() + ",").length());
				} else {
					strSubscriptions = strSubscriptions.replace("," + mRetailer.getId() + ",", ",");
				}

				editor.putString("PROFILE_SUBSCRIPTIONS", strSubscriptions);
				// commit writes the preference synchronously before the click handler returns.
				editor.commit();
			}
			isFavUpdated = true;
		}
		/** Start the selected screen, if any */
		if (intent != null) {
			startActivity(intent);
       }
	}
}
