/*
 * Binds a list of DirectoryWithOffer entries to rows of the item_list layout, one row per entry,
 * reusing recycled row views. Each row shows the item's name as HTML, "Level " plus its level, and
 * a dot when the item has a sale. It also shows either a storefront image from a URL or a logo
 * decoded from bytes. Tapping a row opens DirectoryDetailsActivity with the item under "RETAILER"
 * and its sale under "EXTRA_SALE", the keys that activity's loadExtra reads.
 */
package com.galbenix.ui.directory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.directory.DirectoryWithOffer;
import com.galbenix.ui.utils.ImageLoaderHelper;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * Provides the adapter for retailers items.
 */
public class DirectoryAdapter extends BaseAdapter {

    /**
     * Kept as passed in, not copied, so the rows reflect whatever this list holds when the view
     * asks for them.
     */
    private List<DirectoryWithOffer> retailers;
    private Context context;

    private String mContentFrameUUID;

    public static DirectoryItem mRetailer = null;

    /**
     * Instantiates a new directory adapter.
     *
     * @param context
     *          the context
     * @param retailers
     *          the retailers
     * @param contentFrameUUID
     *          the content frame uuid
     */
    public DirectoryAdapter( Activity context, List<DirectoryWithOffer> retailers, String contentFrameUUID ) {
        this.retailers = retailers;
        this.context = context;
        this.mContentFrameUUID = contentFrameUUID;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem( int position ) {
        // Returns the wrapped DirectoryItem, not the DirectoryWithOffer at that position.
        return retailers.get( position ).getDirectoryItem();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId( int position ) {
        // Every row reports id 0, so rows can only be told apart by position.
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return retailers.size();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        View view;
        // A recycled view still holds the previous row's dot, image and click listener, which is
        // why each of them is set again below.
        if( convertView != null ) {
            view = convertView;
        } else {
            view = View.inflate( context, R.layout.item_list, null );
        }

        final DirectoryWithOffer dwo = retailers.get( position );
        if( dwo != null ) {
            final DirectoryItem data = dwo.getDirectoryItem();
            TextView storeName = ( TextView ) view.findViewById( R.id.store_name );
            TextView storeLevel = ( TextView ) view.findViewById( R.id.store_level );
            ImageView imageStore = ( ImageView ) view.findViewById( R.id.image_store );
            ImageView dotimage = ( ImageView ) view.findViewById( R.id.dot );
            
            // Show the dot only if the item has a sale
            	 dwo.getOffer();
            	 // The dot follows the item's own sale, not the wrapper's offer.
            	 if (data.getSale() != null ) {
                 	dotimage.setVisibility(View.VISIBLE);
            	 }else {
            		 dotimage.setVisibility(View.GONE);
            	 }
              
        
            storeName.setText( Html.fromHtml(data.getName()) );
            // A level of 2 shows as "Level 2".
            storeLevel.setText( "Level " + data.getLevel() );

            // Converting URL to an image if possible
			if (checkForImageURL(data.getStoreFrontUrl())) {
				if (imageStore != null && data.getStoreFrontUrl() != null) {
					ImageLoaderHelper.displayImage(data.getStoreFrontUrl(), imageStore);
				}
			} else if (data.getLogo() != null) {
				// If there is no logo URL, attempt to display the logo as bitmap
				SoftReference<Bitmap> bmp = null;
				try {
					// The whole logo byte array is decoded. On OutOfMemoryError, finalization and
					// garbage collection run and the decode is tried once more with default
					// options; a second failure is not caught here.
					bmp = new SoftReference<Bitmap>(BitmapFactory.decodeByteArray(data.getLogo(), 0, data.getLogo().length));
				} catch (OutOfMemoryError e) {
					System.runFinalization();
					System.gc();
					BitmapFactory.Options options = new BitmapFactory.Options();
					bmp = new SoftReference<Bitmap>(BitmapFactory.decodeByteArray(data.getLogo(), 0, data.getLogo().length, options));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bmp != null) {
					// The soft reference may already be cleared, and BitmapFactory returns null
					// for bytes it cannot decode; either way a null bitmap clears the image.
					imageStore.setImageBitmap(bmp.get());
				}
			} else {
				imageStore.setImageDrawable(null);
			}

            // Set on every bind, so a recycled row opens the entry now at its position, captured
            // through the final dwo.
            view.setOnClickListener( new View.OnClickListener() {
                /*
                 * (non-Javadoc)
                 * @see android.view.View.OnClickListener#onClick(android.view.View)
                 */
                @Override
                public void onClick( View v ) {

                    Intent intent = new Intent( context, DirectoryDetailsActivity.class );
                    intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    intent.putExtra( "RETAILER", dwo.getDirectoryItem() );
                    intent.putExtra( "EXTRA_SALE", dwo.getDirectoryItem().getSale() );
                    context.startActivity( intent );
                }
            });
        }

        return view;
    }
    
    private boolean checkForImageURL(String URL) {
		return !(URL == null || URL.equalsIgnoreCase(""))
				&& (URL.startsWith("http") || URL.startsWith("www."));
	}

}
