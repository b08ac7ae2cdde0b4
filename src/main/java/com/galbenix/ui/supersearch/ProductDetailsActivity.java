/*
 * Shows one product passed in the PRODUCT extra: title, thumbnail, formatted price, availability,
 * store and description. onCreate sets the layout, wires the back and map buttons, then reads the
 * extras and fills the views, in that order. The map button opens MapScreenActivity for the
 * DIRECTORY_ITEM retailer when one was passed.
 */
package com.galbenix.ui.supersearch;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galbenix.R;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.dyncontent.SuperSearchProducts;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.search.MapScreenActivity;
import com.galbenix.ui.tools.customfont.CustomTextView;
import com.galbenix.ui.utils.ImageLoaderHelper;

public class ProductDetailsActivity extends DefaultGeneralActivity implements View.OnClickListener {
    
	private ImageView mImageStore;
	private ProductDetailsActivity mActivity;
	private DirectoryItem retailer;
	private SuperSearchProducts mProduct;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentResource(R.layout.product_detail);
        tvMainTitle.setText(R.string.products);
        Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a synthetic BACK key-down event through the activity's key dispatch
				// instead of calling finish directly.
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
			}
		});
        
        mActivity = this;
        
        Button btnMap = (Button) findViewById(R.id.mapButton);
        
        btnMap.setOnClickListener(this);
        // Extras are read before updateGUI, which does nothing if no product was passed.
        loadExtra();
        updateGUI();
    }
    
	public void updateGUI() {

		if (mProduct != null) {

			CustomTextView productName = (CustomTextView) findViewById(R.id.text_product_name);
			productName.setText(mProduct.getTitle());
			
			mImageStore = (ImageView) findViewById(R.id.image_product);
			if (checkForImageURL(mProduct.getThumbNail())) {
				addLazyImage(mImageStore, mProduct.getThumbNail());
			}
			// Pads the decimal part to two digits: 12 becomes 12.00; in 12.5 the point is at index
			// 2 and 2+2 > 3, so it becomes 12.50; 12.55 stays unchanged because 4 > 4 is false.
			String price = String.valueOf(mProduct.getPrice());
			if(price.contains(".")){
				if((price.indexOf(".")+2) > price.length()-1){
					price += "0";
				}
			} else{
				price += ".00";
			}
			CustomTextView textProdPrice = (CustomTextView) findViewById(R.id.text_product_price);
			textProdPrice.setText("$"+price);
			CustomTextView availability = (CustomTextView) findViewById(R.id.text_product_availability);
			availability.setText(mProduct.getAvailability());
			CustomTextView productStore = (CustomTextView) findViewById(R.id.text_store_name);
			productStore.setText(mProduct.getStore());
			CustomTextView productDetail = (CustomTextView) findViewById(R.id.description_product);
			productDetail.setText(mProduct.getDescription());
		}

	}

	private boolean checkForImageURL(String URL) {
		return (URL != null && !URL.equalsIgnoreCase("") && (URL.startsWith("http") || URL
				.startsWith("www.")));
	}

	protected void addLazyImage(ImageView imageView, CharSequence url) {

		if (imageView != null && url != null) {
			ImageLoaderHelper.displayImage(url.toString(), imageView);
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.INVISIBLE);
		}

	}
	
	private void loadExtra(){
		
		Bundle bundle = getIntent().getExtras();
		mProduct = (SuperSearchProducts) bundle.getParcelable("PRODUCT");
		retailer = (DirectoryItem) bundle.getParcelable("DIRECTORY_ITEM");
	}

	@Override
	public void onClick(View view) {
		Log.d("DETAIL_PRODUCT","Click on item.");
		if (view.getId() == R.id.mapButton) {
			Log.d("DETAIL_PRODUCT","on Click map");
			if (mProduct != null) {
				Intent intent = new Intent(this,MapScreenActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Without a retailer the intent carries no extras, so MapScreenActivity leaves
				// both of its fields null.
				if(retailer!=null){
					intent.putExtra("TO_RETAILER", retailer);
				}
				// Launched for a result; MapScreenActivity sets RESULT_OK when it closes through
				// closeButtonClick or after its own child returns OK.
				startActivityForResult(intent, 0);
				
			}
		}
		
	}
	
	
	
}
