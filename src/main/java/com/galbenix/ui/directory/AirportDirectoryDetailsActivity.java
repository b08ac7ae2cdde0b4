/*
 * Shows the detail screen for one airport directory entry. It takes the selected entry and its
 * related list of entries from static fields of AirportDirectoryAdapter, not from intent extras.
 * onCreate reads those fields and calls initGUI, which fills in the name, description, gate list
 * and images, and hides the call, menu and enroll buttons when their data is empty. onClick sends
 * each button to its action: the map, the enroll web page, a confirmed phone call, or the website.
 * With no selected entry the screen stays mostly empty and every click is ignored.
 */
package com.galbenix.ui.directory;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.WebService;
import com.galbenix.model.directory.AirportDirectoryItem;
import com.galbenix.ui.CustomFeatureActivity;
import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.maps.WebMapActivity;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.webservice.WebServiceStub;
import com.galbenix.webservice.WebViewActivity;

import java.util.List;

public class AirportDirectoryDetailsActivity extends CustomFeatureActivity  implements View.OnClickListener {

    private ImageView mImageStore;

    /**
     * Null when the adapter has no selection; initGUI then fills nothing and onClick returns at
     * once.
     */
    public AirportDirectoryItem retailer;
    /**
     * Each entry here adds one location to the gate label, so it has to be non-null whenever
     * retailer is.
     */
    public List<AirportDirectoryItem> locationlist;
    private LinearLayout tvThanksAgain;
    private RelativeLayout btn_Call, btn_Map, btn_menu, btn_enroll_for_miles;

    private DynamicPageActivity mActivity;

    public static String extraRetailer = "retailer";
    public static String extraLocationlist = "extraLocationlist";
    private static String TAG = "AirportDirectoryDetailsActivity";
    private ImageView ivDynLink1, ivDynLink2;
    private LinearLayout ll_DynLinks;

    private Typeface mTypefaceLight, mTypefaceMedium;
    
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.airport_directory_detail );
        // The click handlers and dialog callbacks reach the dialog and start methods through this
        // reference to the same activity.
        mActivity = this;

        // These static values are whatever the adapter last stored, so they have to be set before
        // this screen is created.
        retailer = AirportDirectoryAdapter.dataSelected;
        locationlist = AirportDirectoryAdapter.itemListSelected;
        
        initGUI();
    }
    
    /**
     * Fonts are applied first, then the four buttons are wired to onClick, and only then is the
     * retailer data bound, so a hidden button keeps its listener but cannot be tapped.
     */
    private void initGUI() {
        // loading light and medium fonts
        mTypefaceLight = TC2Application.get(TC2Application.getAppContext(), "fonts/avenirltstd-light.otf");
        mTypefaceMedium = TC2Application.get(TC2Application.getAppContext(), "fonts/avenirltstd-medium.otf");
        tvMainTitle.setText(R.string.shop_eat);
        
        // setting medium font for name and level textviews, light font for the rest
        ((TextView)findViewById(R.id.text_retailer_name)).setTypeface(mTypefaceMedium);
        ((TextView)findViewById(R.id.text_retailer_level)).setTypeface(mTypefaceMedium);
        ((TextView) findViewById(R.id.description_retailer)).setTypeface(mTypefaceLight);
        ((TextView) findViewById(R.id.tvMap)).setTypeface(mTypefaceLight);
        ((TextView) findViewById(R.id.tvCall)).setTypeface(mTypefaceLight);
        ((TextView) findViewById(R.id.tvEnroll)).setTypeface(mTypefaceLight);
        ((TextView) findViewById(R.id.tvEnrollInThanks)).setTypeface(mTypefaceLight);
        
        btn_Map = (RelativeLayout) findViewById(R.id.btn_map_retailer);
        btn_Call = (RelativeLayout) findViewById(R.id.btn_call);
        btn_menu = (RelativeLayout) findViewById(R.id.btn_menu);
        btn_enroll_for_miles = (RelativeLayout) findViewById(R.id.btn_enroll_for_miles);
        
        btn_Map.setOnClickListener( this );
        btn_Call.setOnClickListener(this);
        btn_menu.setOnClickListener(this);
        btn_enroll_for_miles.setOnClickListener(this);
        
        tvThanksAgain = (LinearLayout) findViewById(R.id.enroll_for_miles_textView);
        // Check if the enroll for miles button should be displayed or not, depending on whether the ID is empty or not
        if( retailer == null || retailer.getOpenTableId().length() < 1 ) {
        	btn_enroll_for_miles.setVisibility( View.GONE );
        }
        
        if( retailer != null ) {

            ((TextView) findViewById(R.id.description_retailer)).setText(retailer.getDescription());
            ((TextView) findViewById(R.id.text_retailer_name)).setText(Html.fromHtml(retailer.getName()));
            // Each location is followed by a comma, and the substring below drops the last one.
            // For locations A12 and B3 the loop builds "A12,B3," and the label becomes the gate
            // string followed by "A12,B3".
            String Locations = "";
            for(int i = 0; i < locationlist.size();i++){
            	AirportDirectoryItem item = locationlist.get(i);
            	Locations = Locations + item.getLocation()+",";
            }
            
            ((TextView) findViewById(R.id.text_retailer_level)).setText(mActivity.getString(R.string.gate) + Locations.substring(0,Locations.length() -1));

            mImageStore = (ImageView) findViewById( R.id.image_store );
            
            ll_DynLinks = (LinearLayout) findViewById(R.id.ll_DynLinks);
            ivDynLink1 = (ImageView) findViewById(R.id.ivDynLink1);
            ivDynLink2 = (ImageView) findViewById(R.id.ivDynLink2);
            // The link row is shown when any of the three strings passes checkForImageURL. Each
            // image is then loaded only when its own string passes, so a row with one good string
            // shows just that image.
            if(checkForImageURL(retailer.getStoreFrontUrl()) || checkForImageURL(retailer.getAccountId())
            			|| checkForImageURL(retailer.getDynLinkPage())) {
            	ll_DynLinks.setVisibility(View.VISIBLE);
            	if (checkForImageURL(retailer.getStoreFrontUrl())) {
            		addLazyImage(mImageStore, retailer.getStoreFrontUrl() );
            	}
            	if (checkForImageURL(retailer.getAccountId())) {
            		addLazyImage(ivDynLink1, retailer.getAccountId() );
            	}
            	if (checkForImageURL(retailer.getDynLinkPage())) {
            		addLazyImage(ivDynLink2, retailer.getDynLinkPage() );
            	}
            } else {
            	ll_DynLinks.setVisibility(View.GONE);
            }
            
            // Disable Call
            if( TextUtils.isEmpty(retailer.getPhoneNumber())) {
            	btn_Call.setVisibility(View.GONE);
            }
                        
            // Disable Menu
            if( TextUtils.isEmpty(retailer.getWebsite())) {
            	btn_menu.setVisibility(View.GONE);
            }
            
        }
    }

    private boolean checkForImageURL(String URL) {
		return !(URL == null || URL.equalsIgnoreCase(""))
				&& (URL.startsWith("http") || URL.startsWith("www."));
	}
    
    protected void addLazyImage(ImageView imageView, CharSequence url) {
    	// Callers check the string with checkForImageURL first, so url is non-null when toString
    	// is called.
    	ImageLoaderHelper.displayImageAsBackground(url.toString(), imageView);
	}
    
    @Override
    public void onClick( View view ) {
    	// The map button is never hidden, so this early return is what keeps a tap from reaching
    	// the retailer's getters when no entry was selected.
    	if( retailer == null ) {
    		return;
    	}
    	if( view.getId() == R.id.btn_map_retailer ){
    		// Change activity to map
    		Intent intent = new Intent( mActivity, WebMapActivity.class );
            intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            // Static field on WebMapActivity, cleared to an empty string before each launch from
            // this screen.
            WebMapActivity.Type = "";
            // Passing the entry through putExtra requires AirportDirectoryItem to be Parcelable or
            // Serializable.
            intent.putExtra( extraRetailer, retailer );
            mActivity.startActivity(intent);
    	} else if (view.getId() == R.id.btn_enroll_for_miles ) {
    		// Launch the OpenTable link in an embedded web browser window
            if (retailer.getOpenTableId().length() > 0) {
				Intent intent = new Intent(mActivity, WebViewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putString("ENROLL_FOR_MILES_URL", retailer.getOpenTableId());
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}
    	} else if (view.getId() == R.id.btn_call) {
    		if( retailer.getPhoneNumber() != null ) {
                mActivity.getTC2Application();
                // Read once and captured as final so both dialog buttons record their action
                // against the same property.
                final String propertyUuid = TC2Application.getStorage().getLastPropertyUuid();
        		// The dialog only asks; nothing is dialed until Yes is pressed. Each answer is
        		// recorded with its own action code, "2" for Yes and "3" for No, along with the
        		// number.
        		mActivity.showMessageDialog("Place a Call",
                        "Are you sure you want to call: " + retailer.getPhoneNumber());
                
                mActivity.getMessageDialog().setButton1("  Yes  ", new View.OnClickListener() {
                    /*
                     * (non-Javadoc)
                     * @see android.view.View.OnClickListener#onClick(android.view.View)
                     */
                    @Override
                    public void onClick( View v ) {
                        Log.d(TAG, "Phone Number: " + retailer.getPhoneNumber());

                        WebService webservice = WebServiceStub.getInstance(mActivity.getApplicationContext());
                        webservice.recordButtonAction(propertyUuid, "", "2", retailer.getPhoneNumber());
                        
                        mActivity.dismissMessageDialog();

                        Uri phone = Uri.parse("tel:" + retailer.getPhoneNumber());
                        Log.d(TAG, "on Click call phone: " + phone.getPath());

                        // ACTION_CALL dials straight away without showing the dialer, and it needs
                        // the CALL_PHONE permission on Android.
                        Intent intentCall = new Intent(Intent.ACTION_CALL, phone);
                        intentCall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mActivity.startActivity(intentCall);
                    }
                });
                mActivity.getMessageDialog().setButton2("   No   ", new View.OnClickListener() {
                    /*
                     * (non-Javadoc)
                     * @see android.view.View.OnClickListener#onClick(android.view.View)
                     */
                    @Override
                    public void onClick( View v ) {

                        WebService webservice = WebServiceStub.getInstance(mActivity.getApplicationContext());
                        webservice.recordButtonAction(propertyUuid, "", "3", retailer.getPhoneNumber());
                    	
                        mActivity.dismissMessageDialog();
                    }
                });
            }
            
    	} else if (view.getId() == R.id.btn_menu) {
    		// The website string is parsed, with "http://" put in front when it has no scheme, and
    		// handed to whatever app handles that URI. The button is hidden when the website is empty.
    		String website = retailer.getWebsite();
    		if (Uri.parse(website).getScheme() == null) {
    			website = "http://" + website;
    		}
    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
    		mActivity.startActivity(intent);
    	}
    }

}
