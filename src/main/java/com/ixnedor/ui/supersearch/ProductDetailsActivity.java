/*
 * Shows one product's details, read from the launching Intent, and lets the user add the product
 * to a shopping list or open the map. onCreate wires the back, add and map buttons, then calls
 * loadExtra to fill the product, directory item, storage and property id that updateGUI and the
 * click handlers rely on, so loadExtra must run before updateGUI. updateGUI fills in the name,
 * image, formatted price, availability, store and plain-text description. getDirectoryItem then
 * adds the store level, looked up in storage by the product's directory item id.
 */
package com.ixnedor.ui.supersearch;

import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.ui.maps.MapScreen2;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixClientImpl;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.dyncontent.SuperSearchProducts;
import com.galbenix.ui.CustomDialog;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.tools.customfont.CustomTextView;
import com.galbenix.ui.utils.ImageLoaderHelper;

public class ProductDetailsActivity extends DefaultGeneralActivity implements View.OnClickListener {

	  /** EXTRA */
    public static final String EXTRA_PRODUCT = "PRODUCT";
    public static final String EXTRA_RETAILER = "RETAILER";
    /**
     * Key for the directory item that loadExtra reads and the map button forwards under
     * "TO_RETAILER".
     */
    public static final String EXTRA_DIRECTORY_ITEM = "DIRECTORY_ITEM";

    /** LOG_TAG | DEBUG */
    private static final String TAG = "DETAIL_PRODUCT";
    protected ServiceConnection mConnection;

    /** GUI */
    private ImageView mImageStore;
    private ImageView mAddShoppingList;
    private SuperSearchProducts mProduct;
    private DirectoryItem mRetailer;
    private CustomDialog mDialog;

    /** VARIABLES */
    private String mPropertyUuid;
    private GalbenixStorage mStorage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentResource(R.layout.product_detail);
        tvMainTitle.setText(R.string.products);
       
        Button b = (Button) findViewById(R.id.back_button);
        mAddShoppingList = (ImageView) findViewById(R.id.shopping_add);

        mDialog = new CustomDialog(this);

        // Parche para esconder la linea divisora del dialogo
        int divierId = mDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = mDialog.findViewById(divierId);
        divider.setBackgroundColor(getResources().getColor(R.color.transparent));

        b.setVisibility(View.VISIBLE);
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A synthetic back key press goes through the activity's normal key dispatch, so
                // this button acts like the device back key.
                dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });

        mAddShoppingList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The one dialog is reused on every click, so its title, message and OK handler
                // are set again each time before it is shown.
                mDialog.setTitle(getString(R.string.alert));
                GalbenixClientImpl cleintImp = (GalbenixClientImpl) getTC2Application().getClient();
                // The client stores the product against the current property id; a result of -1
                // means the product was already in the list, and any other value means it was
                // added.
                if (cleintImp.insertShoppingProducts(mProduct, mPropertyUuid) == -1) {
                    mDialog.setMessage("Sorry, you have already added this product to your shopping list.");
                } else {
                    mDialog.setMessage("You have succesfully added this product to your shopping list.");
                }

                mDialog.setButton1("OK", new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        mDialog.dismiss();
                    }
                });
                mDialog.show();
            }
        });

        Button buttonMap = (Button) findViewById(R.id.mapButton);
        buttonMap.setOnClickListener(this);

        loadExtra();
        updateGUI();
    }

    public void updateGUI() {
        if (mProduct != null) {
            ((CustomTextView) findViewById(R.id.text_product_name)).setText(mProduct.getTitle());
            ((CustomTextView) findViewById(R.id.text_product_name)).setTypeface(TC2Application.get(getApplicationContext(), "ProximaNovaA-Regular.otf"), Typeface.NORMAL);
            /* Load Large Image */
            mImageStore = (ImageView) findViewById(R.id.image_product);
            // The image view is hidden only for URLs that pass checkForImageURL, and is shown
            // again once loading starts; other values leave it as the layout defines.
            if (checkForImageURL(mProduct.getThumbNail())) {
                mImageStore.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(mProduct.getThumbNail())) {
                    ImageLoaderHelper.displayImage(mProduct.getThumbNail(), mImageStore);
                    mImageStore.setVisibility(View.VISIBLE);
                }
            }
            // The price is padded to two decimals: "12.5" has its dot at index 2, and 2 + 2 = 4
            // exceeds the last index 3, so it becomes "12.50"; "12" has no dot and becomes
            // "12.00"; "12.99" and "12.999" stay as they are.
            String price  = String.valueOf(mProduct.getPrice());
            
            
            if(price.contains(".")){
            	if(price.indexOf(".") + 2 > price.length()-1)
            	price = price + "0";
            }
            else{price = price + ".00";}
            
            
            ((CustomTextView) findViewById(R.id.text_product_price)).setText("$" + price);
            ((CustomTextView) findViewById(R.id.text_product_availability)).setText(mProduct.getAvailability());
            ((CustomTextView) findViewById(R.id.text_store_name)).setText(mProduct.getStore());
            ((CustomTextView) findViewById(R.id.description_product)).setText(getDescription(mProduct.getDescription()));

            ((CustomTextView) findViewById(R.id.text_store_name)).setTypeface(TC2Application.get(getApplicationContext(), "Roboto-Light.ttf"), Typeface.BOLD);
            ((CustomTextView) findViewById(R.id.description_product)).setTypeface(TC2Application.get(getApplicationContext(), "Roboto-Light.ttf"), Typeface.NORMAL);
            
        
            
            // The store level is filled in last, from storage, and keeps its layout text when the
            // product has no directory item id or no match is found.
            getDirectoryItem(mProduct.getDirectoryItemID());
        }
    }

     
    
    /**
     * HTML is stripped from each newline-separated line, and the lines are joined again with a
     * newline after each one, so "<b>Soft</b>\nBlue" becomes "Soft\nBlue\n". The description must
     * not be null.
     */
    private  CharSequence getDescription(String description){
    	StringBuilder sb = new StringBuilder();
    	
    	String[] desc =description.split("\n");
    	
    	
    	for(int i = 0; i<desc.length; i++){

    	sb.append(Html.fromHtml(desc[i]).toString() + "\n");
    		
    	}
    	
    	
    	return sb.toString();
    }
    
    private boolean checkForImageURL(String URL) {
		if (null != URL && !URL.equalsIgnoreCase("")
				&& (URL.startsWith("http") || URL.startsWith("www."))) {
			return true;
		} else {
			return false;
		}
    }
    
    private void getDirectoryItem(String id) {
        if (id != null && mStorage != null) {
            DirectoryItem dItem = mStorage.getDirectoryByDirectoryId(mPropertyUuid, id);

            // A missing level is shown as an empty string.
            if (dItem != null) {
                ((CustomTextView) findViewById(com.galbenix.R.id.text_store_level)).setText(dItem.getLevel() == null ? "" : dItem.getLevel());
                ((CustomTextView) findViewById(com.galbenix.R.id.text_store_level)).setTypeface(TC2Application.get(getApplicationContext(), "Roboto-Light.ttf"), Typeface.BOLD);
            }
        }
    }

    private void loadExtra() {
        mStorage = TC2Application.getStorage();
        // The last property id is used both for the shopping-list insert and for the directory
        // lookup.
        mPropertyUuid = mStorage.getLastPropertyUuid();
        // Either extra may be absent and is then null; updateGUI and the map button check for
        // that.
        mProduct = getIntent().getParcelableExtra(EXTRA_PRODUCT);
        mRetailer = getIntent().getParcelableExtra(EXTRA_DIRECTORY_ITEM);
        Log.d(TAG, "<<<<mProduct: " + mProduct + ", retailer: " + mRetailer);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mapButton:
                // Without a product the map button does nothing; with one, the map opens and
                // receives the directory item only if one was passed in.
                if (mProduct != null) {
                    Intent i = new Intent(ProductDetailsActivity.this, MapScreen2.class);
                    if (mRetailer != null) {
                        i.putExtra("TO_RETAILER", mRetailer);
                    }
                    startActivityForResult(i, 0);
                }
                break;
        }
    }
}
