/*
 * Binds a list of search-result products to rows that show an image, title, price and store, and
 * reuses inflated rows through a view holder. The directory for the storage's last property is
 * loaded once in the constructor. Each row looks up its product's directory item there, so a row
 * click can open product details and the map button can route to the store. Edit mode and the
 * delete listener are set from outside; the delete button only reports a row position to the
 * listener.
 */
package com.ixnedor.ui.supersearch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.ui.maps.MapScreen2;
import com.galbenix.TC2Application;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.directory.Directory;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.dyncontent.SuperSearchProducts;
import com.galbenix.ui.tools.customfont.CustomTextView;
import com.galbenix.ui.utils.ImageLoaderHelper;

import java.io.Closeable;
import java.util.List;

public class SuperSearchAdapter extends BaseAdapter {
    private static final String TAG = SuperSearchAdapter.class.getSimpleName();

    public interface OnDeleteClickListener {
        void onDeleteClick(int position);
    }

    /**
     * Optional; while it is null, taps on the delete button are ignored.
     */
    private OnDeleteClickListener mOnDeleteClickListener;

    private GalbenixStorage mStorage;
    private Directory mDirectory;
    private List<SuperSearchProducts> mProducts;
    private boolean mIsInEditMode;

    public SuperSearchAdapter(Activity ctx, List<SuperSearchProducts> products, GalbenixStorage storage) {
        mStorage = storage;
        mProducts = products;
        // Resolved only once, so a later change of property is not picked up here; may be null,
        // and getDirectoryItem then returns null.
        mDirectory = mStorage.getDirectory(mStorage.getLastPropertyUuid());
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        mOnDeleteClickListener = listener;
    }

    @Override
    public SuperSearchProducts getItem(int position) {
        return mProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public int getCount() {
        return mProducts.size();
    }

    /**
     * Only stores the flag; rows pick it up the next time getView binds them, so the list must be
     * redrawn for the change to show.
     */
    public void setEditMode(boolean flag) {
        mIsInEditMode = flag;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // With no recycled row, the layout is inflated and its child views are looked up once and
        // kept in a holder on the tag; recycled rows skip these lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_products_list, null);
            viewHolder = new ViewHolder();

            viewHolder.imageProduct = (ImageView) convertView.findViewById(R.id.image_product);
            viewHolder.productName = (CustomTextView) convertView.findViewById(R.id.product_name);
            viewHolder.productPrice = (CustomTextView) convertView.findViewById(R.id.product_price);
            viewHolder.storeName = (CustomTextView) convertView.findViewById(R.id.product_store_name);

            viewHolder.productMap = (Button) convertView
                    .findViewById(R.id.product_item_map_button);
            viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_btn);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SuperSearchProducts product = getItem(position);

        // Set Font For Product Name
        viewHolder.productName.setTypeface(TC2Application.get(parent.getContext(), "ProximaNovaA-Regular.otf"),
                Typeface.NORMAL);

        //Set product Image
        if (checkForImageURL(product.getThumbNail())
                && viewHolder.imageProduct != null && product.getThumbNail() != null) {
            ImageLoaderHelper.displayImage(product.getThumbNail(), viewHolder.imageProduct);
        } else if (viewHolder.imageProduct != null) {
            // Clears the image on a recycled row so it does not keep a previous product's picture
            // when this product has no usable URL.
            viewHolder.imageProduct.setImageDrawable(null);
        }

        // Pads the price text to at least two decimals: "12" becomes "12.00", "12.5" (dot at 2,
        // 2+2=4 > length-1=3) becomes "12.50", and "12.345" (4 is not > 4) is left as it is.
        String price = String.valueOf(product.getPrice());

        if (price.contains(".")) {
            if (price.indexOf(".") + 2 > price.length() - 1)
                price = price + "0";
        } else {
            price = price + ".00";
        }

        viewHolder.productName.setText(product.getTitle());
        viewHolder.productPrice.setText("$" + price);
        viewHolder.storeName.setText(product.getStore());

        // May be null when no item matches; the details intent then carries a null extra, and the
        // map button shows a toast instead.
        final DirectoryItem directoryItem = getDirectoryItem(product.getDirectoryItemID());

        // Navigate to product details activity
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext(), ProductDetailsActivity.class);
                intent.putExtra("PRODUCT", product);
                intent.putExtra("DIRECTORY_ITEM", directoryItem);
                parent.getContext().startActivity(intent);
            }
        });

        viewHolder.productMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (directoryItem != null) {
                    Intent intent = new Intent(parent.getContext(), MapScreen2.class);
                    intent.putExtra("TO_RETAILER", directoryItem);
                    intent.putExtra("YES", "YES");
                    parent.getContext().startActivity(intent);
                } else {
                    Toast.makeText(parent.getContext(), R.string.location_not_available,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Reset on each bind so that recycled rows follow the current edit mode.
        viewHolder.deleteButton.setVisibility(mIsInEditMode ? View.VISIBLE : View.GONE);
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDeleteClickListener != null) {
                    // Passes the position captured when this row was bound.
                    mOnDeleteClickListener.onDeleteClick(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Scans the directory's items in order and returns the first whose id equals the given id, or
     * null when there is no directory or no match.
     */
    private DirectoryItem getDirectoryItem(String directoryItemID) {
        DirectoryItem directoryItem = null;
        if (mDirectory != null) {
            for (DirectoryItem item : mDirectory.getItems()) {
                if (item.getId().equals(directoryItemID)) {
                    directoryItem = item;
                    break;
                }
            }
        }
        return directoryItem;
    }

    private boolean checkForImageURL(String URL) {
        return URL != null && !URL.equalsIgnoreCase("")
                && (URL.startsWith("http") || URL.startsWith("www."));
    }

    /**
     * Closes the resource and swallows any exception from close; a null argument does nothing.
     */
    public void closeSilently(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (Exception t) {
            // do nothing
        }
    }

    /**
     * Caches a row's child views so that getView can rebind recycled rows without calling
     * findViewById again.
     */
    static class ViewHolder {
        ImageView imageProduct;
        CustomTextView productName;
        CustomTextView productPrice;
        CustomTextView storeName;
        Button productMap;
        ImageView deleteButton;
    }

}
