/*
 * Shows the detail page for one directory item and, optionally, its sale, both read from the
 * extras "RETAILER" and "EXTRA_SALE" that DirectoryAdapter puts on the intent. onCreate builds the
 * header, wires the four buttons to onClick, then runs loadExtra before updateGUI, which needs the
 * fields loadExtra sets. updateGUI fills the description with location, the name, level and
 * storefront image. It disables the call and website buttons when their data is empty and greys
 * out the offers button when there is no sale. onClick opens the website in ModalWebViewActivity,
 * the map in MapScreenActivity, a confirmed phone call, or SalesDetailsScreen for the sale.
 */
package com.galbenix.ui.directory;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.delivery.utils.StringUtils;
import com.galbenix.model.WebService;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.salesandevets.SalesItem;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.ModalWebViewActivity;
import com.galbenix.ui.sales.SalesDetailsScreen;
import com.galbenix.ui.search.MapScreenActivity;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.webservice.WebServiceStub;

public class DirectoryDetailsActivity extends DynamicPageActivity implements View.OnClickListener {

    private ImageView mImageStore;
    /**
     * Null when the extra is missing; updateGUI then leaves every view at its layout default.
     */
    private DirectoryItem retailer;
    private SalesItem sale;
    private DynamicPageActivity mActivity;
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        tvMainTitle.setText( R.string.DINING );
        setContentResource( R.layout.directory_detail );
        setHeaderResource( R.layout.default_header );
        getHeader().setBackgroundDrawable( DrawableSelector.getHeader( this ) );
        setBackButton( HEADER_LEFT_BUTTON );
        setHomeButton( HEADER_RIGHT_BUTTON );
        mActivity = this;

        Button buttonWebsite = ( Button ) findViewById( R.id.button_website_retailer );
        Button buttonMap = ( Button ) findViewById( R.id.button_map_retailer );
        Button buttonCall = ( Button ) findViewById( R.id.button_call_retailer );

        // Listeners are attached here for all four buttons. updateGUI disables the ones with no
        // data, and a disabled button receives no clicks.
        buttonCall.setOnClickListener( this );
        buttonMap.setOnClickListener( this );
        buttonWebsite.setOnClickListener( this );
        ( ( Button ) findViewById( R.id.button_offers_retailer ) ).setOnClickListener( this );

        loadExtra();
        updateGUI();
    }

    public void updateGUI() {
        if( retailer != null ) {

            // The item's description followed by its location, built by
            // getRetailerFullDescription.
            String text = getRetailerFullDescription( retailer );
            ( ( TextView ) findViewById( R.id.description_retailer ) ).setText( StringUtils.unescapeStringEnd( text ) );
            ( ( TextView ) findViewById( R.id.text_retailer_name ) ).setText( Html.fromHtml(retailer.getName()) );
            ( ( TextView ) findViewById( R.id.text_retailer_level ) ).setText( "Level " + retailer.getLevel() );

            mImageStore = ( ImageView ) findViewById( R.id.image_store );

            if (checkForImageURL(retailer.getStoreFrontUrl()) )
            {
                addLazyImage( mImageStore, retailer.getStoreFrontUrl() );
            }

            // A null or empty phone number disables the call button, so onClick only sees it when
            // a number exists.
            if( retailer.getPhoneNumber() != null && !"".equalsIgnoreCase( retailer.getPhoneNumber() )) {
                ( ( Button ) findViewById( R.id.button_call_retailer ) ).setOnClickListener( this );
            } else {
                ( ( Button ) findViewById( R.id.button_call_retailer ) ).setEnabled( false );
            }

            if( retailer.getWebsite() != null && !"".equalsIgnoreCase( retailer.getWebsite() ) ) {
                ( ( Button ) findViewById( R.id.button_website_retailer ) ).setOnClickListener( this );
            } else {
                ( ( Button ) findViewById( R.id.button_website_retailer ) ).setEnabled( false );
            }
            
            // Without a sale the offers button is disabled and dimmed: a background alpha of 125
            // out of 255 is about half opacity, and the text turns dark grey.
            if (sale == null) {
                ((Button) findViewById( R.id.button_offers_retailer)).setEnabled(false);
                ((Button) findViewById( R.id.button_offers_retailer)).getBackground().setAlpha(125);
                ((Button) findViewById(R.id.button_offers_retailer)).setTextColor(getResources().getColor(android.R.color.darker_gray));                
            }
        }
    }
    
    /**
     * Checks if a passed in string is a URL or not 
     * @param URL
     * @return boolean
     */
    private boolean checkForImageURL(String URL) {
		return !(URL == null || URL.equalsIgnoreCase(""))
				&& (URL.startsWith("http") || URL.startsWith("www."));
	}

    /**
     * Add dynamic image to image view component.
     * 
     * @param imageView
     *            the image view
     * @param url
     *            the url for the image being added
     */
    protected void addLazyImage( ImageView imageView, CharSequence url ) {
        // INVISIBLE, unlike GONE, keeps the image's space in the layout, so the text around it
        // does not shift when no URL is given.
        if( imageView != null && url != null ) {
            ImageLoaderHelper.displayImage(url.toString(),  imageView);
            imageView.setVisibility( View.VISIBLE );
        } else {
            imageView.setVisibility( View.INVISIBLE );
        }
    }

    /**
     * Gets the retailer description.
     *
     * @param ret
     *          the retailer
     * @return the retailer full description
     */
    private String getRetailerFullDescription( DirectoryItem ret ) {

        // Create the buffer
        StringBuffer text = new StringBuffer( 3 );

        // A null description becomes an empty string so the location can still be appended.
        text.append( ret.getDescription() != null ? ret.getDescription() : "" );

        // Get the location info and append with description.
        String loc = ret.getLocation();
        // For description "Coffee bar" and location "Terminal B" the result is "Coffee
        // bar\n\nTerminal B"; with no location it is just the description.
        if( loc != null && !loc.equals( "" ) ) {
            text.append( "\n\n" );
            text.append( ret.getLocation() );
        }

        return text.toString();
    }

    /**
     * Load extra parameters.
     */
    private void loadExtra() {
        Bundle bundle = getIntent().getExtras();
        // The keys match those DirectoryAdapter sets. A missing sale leaves sale null, which
        // updateGUI uses to disable the offers button.
        retailer = ( DirectoryItem ) bundle.getParcelable( "RETAILER" );
        sale = ((SalesItem) bundle.getParcelable("EXTRA_SALE"));
        Log.d( "DETAIL_RETAILER", "sd on item." );
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick( View view ) {

        // Only the website and offers branches set this; the map and call branches start their own
        // activities. The single start at the end runs only when intent was set.
        Intent intent = null;
        Log.d( "DETAIL_RETAILER", "Click on item." );
        if( view.getId() == R.id.button_website_retailer ) {
            if( retailer.getWebsite() != null ) {
                Log.d( "DETAIL_RETAILER", "on Click website URL: " + retailer.getWebsite() );

                intent = new Intent( this, ModalWebViewActivity.class );
                intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                intent.putExtra( "url", retailer.getWebsite() );
            }
        } else if( view.getId() == R.id.button_map_retailer ) {
            Log.d( "DETAIL_RETAILER", "on Click map" );
            if( retailer != null ) {
                Intent mapIntent = new Intent( this, MapScreenActivity.class );
                mapIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                mapIntent.putExtra( "TO_RETAILER", retailer );
                // Opened for a result with request code 0.
                startActivityForResult( mapIntent, 0 );
            }
        } else if( view.getId() == R.id.button_call_retailer ) {

            if( retailer.getPhoneNumber() != null ) {
                getTC2Application();
                // Read once and captured as final so both dialog buttons report against the same
                // property.
                final String propertyUuid = TC2Application.getStorage().getLastPropertyUuid();
        		// Nothing is dialed until Yes. Yes records action code "2" and No records "3",
        		// each with the phone number, before the dialog is dismissed.
        		showMessageDialog("Place a Call",
                        "Are you sure you want to call: " + retailer.getPhoneNumber());
                
                messageDialog.setButton1("  Yes  ", new View.OnClickListener() {
                    /*
                     * (non-Javadoc)
                     * @see android.view.View.OnClickListener#onClick(android.view.View)
                     */
                    @Override
                    public void onClick( View v ) {
                        Log.d( "DETAIL_RETAILER", "Phone Number: " + retailer.getPhoneNumber() );

                        WebService webservice = WebServiceStub.getInstance(getApplicationContext());
                        webservice.recordButtonAction(propertyUuid, "", "2", retailer.getPhoneNumber());
                        
                        dismissMessageDialog();

                        Uri phone = Uri.parse( "tel:" + retailer.getPhoneNumber() );
                        Log.d( "DETAIL_RETAILER", "on Click call phone: " + phone.getPath() );

                        // ACTION_CALL dials at once without the dialer and needs the CALL_PHONE
                        // permission on Android.
                        Intent intentCall = new Intent( Intent.ACTION_CALL, phone );
                        intentCall.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                        startActivity( intentCall );
                    }
                });
                messageDialog.setButton2("   No   ", new View.OnClickListener() {
                    /*
                     * (non-Javadoc)
                     * @see android.view.View.OnClickListener#onClick(android.view.View)
                     */
                    @Override
                    public void onClick( View v ) {

                        WebService webservice = WebServiceStub.getInstance(getApplicationContext());
                        webservice.recordButtonAction(propertyUuid, "", "3", retailer.getPhoneNumber());
                    	
                        dismissMessageDialog();
                    }
                });
            }
            
        } else if( view.getId() == R.id.button_offers_retailer ) {

            if (sale != null) {
                // The sale's image URL, description, name and retailer id are sent as separate
                // extras rather than as the sale object itself.
                intent = new Intent( this, SalesDetailsScreen.class );
                intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                intent.putExtra( "IMAGE_URL", sale.getImageUrl() );
                intent.putExtra( "DESCRIPTION", sale.getDescription() );
                intent.putExtra( "TITLE", sale.getName() );
                intent.putExtra( "RETAILER_ID", sale.getRetailerId() );
            }
        }

        if( intent != null ) {
            startActivity( intent );
        }
    }
}
