/*
 * Binds SuperSearchProducts to item_products_list rows showing thumbnail, title, a price with at
 * least two decimals, and store name. Each bind looks up the current property's directory for the
 * item whose id equals the product's directory item id and keeps it in the row's ViewHolder.
 * Tapping the row opens ProductDetailsActivity with the product and that item; tapping the map
 * button opens MapScreenActivity with the item as TO_RETAILER when one was found.
 */
package com.galbenix.ui.supersearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.directory.Directory;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.dyncontent.SuperSearchProducts;
import com.galbenix.ui.search.MapScreenActivity;
import com.galbenix.ui.tools.customfont.CustomTextView;
import com.galbenix.ui.utils.ImageLoaderHelper;

import java.util.List;

/**
 * This adapter class helps to set values for the products search results.
 */
public class SuperSearchAdapter extends BaseAdapter {

    /**
     * Product from the most recent getView call; each row bind overwrites it, so it is shared by
     * all rows.
     */
    public SuperSearchProducts mProduct = null;
    List<SuperSearchProducts> products;
    private Context context;
    private String TAG = "SuperSearchAdapter";

    public SuperSearchAdapter(Activity context, List<SuperSearchProducts> products) {
        this.products = products;
        this.context = context;
    }

    @Override
    public SuperSearchProducts getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getCount() {

        return products.size();
    }

    public void setViewImage(ImageView iv, String urlValue) {
        if (iv != null && urlValue != null) {
                ImageLoaderHelper.displayImage(urlValue, iv);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With no products, no row is inflated and null is returned.
            if (getCount() == 0)
                return convertView;
            convertView = View.inflate(context, R.layout.item_products_list, null);
            holder = new ViewHolder();
            holder.imageProduct = (ImageView) convertView.findViewById(R.id.image_product);
            holder.productName = (CustomTextView) convertView.findViewById(R.id.product_name);
            holder.productPrice = (CustomTextView) convertView.findViewById(R.id.product_price);
            holder.storeName = (CustomTextView) convertView.findViewById(R.id.product_store_name);
            holder.productMap = (Button) convertView.findViewById(R.id.product_item_map_button);
        } else {
            // Recycled rows carry the holder that the end of getView stored with setTag.
            holder = (ViewHolder) convertView.getTag();
        }
        String price;
        mProduct = getItem(position);
        if (checkForImageURL(mProduct.getThumbNail())) {
            Log.d("url", mProduct.getThumbNail());
            setViewImage(holder.imageProduct, mProduct.getThumbNail());
        } else if (holder.imageProduct != null) {
            holder.imageProduct.setImageDrawable(null);
        }
        // Pads the price text to two decimals: "12.5" has "." at index 2, and 2 + 2 > 3 adds "0"
        // to give "12.50"; "12" becomes "12.00"; "12.55" is unchanged. Longer fractions are
        // neither cut nor rounded.
        price = String.valueOf(mProduct.getPrice());
        if (price.contains(".")) {
            if (price.indexOf(".") + 2 > price.length() - 1) {
                price = price + "0";
            }
        } else {
            price = price + ".00";
        }
        holder.productName.setText(mProduct.getTitle());
        holder.productPrice.setText("$" + price);
        holder.storeName.setText(mProduct.getStore());
        Directory directory = TC2Application.getStorage().getDirectory(TC2Application.getStorage().getLastPropertyUuid());
        // Reset so that a recycled holder does not keep the previous row's retailer when nothing
        // matches.
        holder.mDirectoryItem = null;

        // The directory is read from storage on every bind and scanned in full; if several items
        // share the id, the last one wins.
        for(DirectoryItem dl : directory.getItems()){
            if(dl.getId().equals(getItem(position).getDirectoryItemID())){
                holder.mDirectoryItem =  dl;
            }
        }
        final ViewHolder itemHolder = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (products != null && products.size() > 0) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(context, ProductDetailsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Uses the position captured for this row, so the details screen gets this
                    // row's product.
                    bundle.putParcelable("PRODUCT", products.get(position));
                    bundle.putParcelable("DIRECTORY_ITEM", itemHolder.mDirectoryItem);
                    Log.d(TAG, "position: " + position);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });
        final ViewHolder itemHolder1 = holder;
        holder.productMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The null check reads the adapter-wide mProduct, while the retailer comes from
            	// this row's holder; with no matching item, the map opens without a TO_RETAILER
            	// extra.
            	if (mProduct != null) {
	              	Intent intent = new Intent(context, MapScreenActivity.class);
	                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	               	if(itemHolder1.mDirectoryItem != null){
	               		intent.putExtra("TO_RETAILER", itemHolder1.mDirectoryItem);
	            	}
	               	context.startActivity(intent);
            	}
            }
        });
        convertView.setTag(holder);
        return convertView;
    }
    	/**
	 * Checks whether the given string looks like an image URL.
	 * 
	 * @return true if the URL starts with "http" or "www."
	 */
	private boolean checkForImageURL(final String URL) {
		boolean returnFlag = false;

		if (URL != null && !URL.equalsIgnoreCase("")) {
			if ((URL.startsWith("http") || URL.startsWith("www."))) {
				returnFlag = true;
			}
		}
		return returnFlag;
	}
    
    static class ViewHolder {
        ImageView imageProduct = null;
        CustomTextView productName;
        CustomTextView productPrice;
        CustomTextView storeName;
        DirectoryItem mDirectoryItem;
        Button productMap;
    }
    
}
