/*
 * Binds a list of DirectoryWithOffer entries to rows of R.layout.item_list. Each row shows the
 * retailer's name and its level with zone, plus an offer dot when the entry carries an offer and a
 * separator controlled by one adapter-wide flag. Tapping a row opens DirectoryDetailsActivity for
 * a result with DETAILS_REQUEST_CODE, passing the retailer and its favourite flag. Tapping the
 * arrow opens MapScreen2 aimed at that retailer.
 */
package com.ixnedor.ui.directory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.ui.maps.MapScreen2;
import com.galbenix.TC2Application;
import com.galbenix.model.Offer;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.model.directory.DirectoryWithOffer;

import java.util.ArrayList;

/**
 * Adapter for Retailer list
 *
 */
public class DirectoryAdapter extends BaseAdapter {
    /**
     * Request code for starting DirectoryDetailsActivity, which returns RESULT_OK only when the
     * favourite state was toggled there.
     */
    public static final int DETAILS_REQUEST_CODE = 10;

    private LayoutInflater mInflater;
    public static DirectoryItem mRetailer = null;

    private ArrayList<DirectoryWithOffer> retailers;

    private Activity context;
    private String mContentFrameUUID;
    private DirectoryListActivity directoryListActivity;
    Typeface myTypeface;

    /**
     * One flag for the whole adapter: when true every row shows its separator, when false every
     * row hides it.
     */
    private boolean needSeparator = false;

    public DirectoryAdapter(Activity context, ArrayList<DirectoryWithOffer> retailers, String contentFrameUUID, DirectoryListActivity directoryListActivity) {
        this.retailers = retailers;
        this.context = context;
        this.directoryListActivity = directoryListActivity;
        this.mContentFrameUUID = contentFrameUUID;
        // Loaded once from the asset path held in R.string.custom_font_1, so all rows share one
        // Typeface instead of creating one per row.
        myTypeface = Typeface.createFromAsset(context.getAssets(), TC2Application.getAppContext().getResources().getString(R.string.custom_font_1));
        mInflater = LayoutInflater.from(context);
    }
    
    /**
     * Returns the unwrapped DirectoryItem, not the DirectoryWithOffer held at that position.
     */
    public Object getItem(int pos) {
		return retailers.get( pos ).getDirectoryItem();
	}
    
    public long getItemId(int position) {
		return 0;
	}

	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return retailers == null ? 0 : retailers.size();
	}

	public View getView( final int position, View convertView, ViewGroup parent ) {
		View localView = convertView;
		ViewHolder mHolder;
		// A row is inflated only when no recycled view is given; the holder is stored as the tag
		// so a recycled row reuses its looked-up views.
		if (localView == null) {
			localView = mInflater.inflate( R.layout.item_list, parent, false );
			mHolder = new ViewHolder(localView);
			localView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) localView.getTag();
		}

		final DirectoryWithOffer dwo = retailers.get( position );

		// A null entry leaves the row as inflated or recycled, without rebinding any field or
		// listener.
		if ( dwo != null ) {
			final DirectoryItem data = dwo.getDirectoryItem();
			
			// Every visibility and listener is set again on each call because a recycled row still
			// carries the state of the entry it last showed.
			mHolder.map.setVisibility( View.VISIBLE );
			mHolder.map.setOnClickListener( new OnClickListenerRetailer( dwo.getDirectoryItem() ) );

			final Offer offer = dwo.getOffer();
			if ( offer != null ) {
				mHolder.dot.setVisibility( View.VISIBLE );
			} else {
				mHolder.dot.setVisibility( View.GONE );
			}
			
			if ( isNeedSeparator() ) {
				mHolder.separator.setVisibility( View.VISIBLE );
			} else {
				mHolder.separator.setVisibility( View.GONE );
			}

			mHolder.name.setText( Html.fromHtml( data.getName() ) );


			String level = data.getLevel();
			// Zone is appended only when non-empty: level "2" with zone "North" shows "2, North",
			// while an empty zone shows just "2".
			if ( data.getZone() != null && !data.getZone().isEmpty() ) {
				level = String.format("%s, %s", level, data.getZone() );
			}
			mHolder.level.setText( level );
			
			localView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(context, DirectoryDetailsActivity.class );

					// The key "RETAILER" matches DirectoryDetailsActivity.EXTRA_RETAILER, and
					// "title" below is the key that activity reads to switch its heading.
					intent.putExtra( "RETAILER", dwo.getDirectoryItem() );
					intent.putExtra( DirectoryDetailsActivity.EXTRA_SALE, dwo.getDirectoryItem().isFavourite() );
					
					if ( directoryListActivity != null ) {
						intent.putExtra( "title", directoryListActivity.getMainTitle() );
					}
					context.startActivityForResult( intent, DETAILS_REQUEST_CODE );
				}
			});
		}

		return localView;
	}

    class ViewHolder {
        TextView name;
        TextView level;
        ImageView map;
        ImageView dot;
        ImageView separator;

        public ViewHolder( View v ) {
            name = (TextView)v.findViewById(R.id.store_name);
            level = (TextView)v.findViewById(R.id.store_level);
            map = (ImageView)v.findViewById(R.id.arrow);
            dot = (ImageView)v.findViewById(R.id.dot);
            separator = (ImageView)v.findViewById(R.id.iv_seperator);
            
            name.setTypeface(myTypeface);
            level.setTypeface(myTypeface);
        }
    }
    
    private class OnClickListenerRetailer implements View.OnClickListener {
		private final static String TAG = "ON_CLICK_LISTENER_RETAILER";
    	private DirectoryItem retailer;
    	
    	public OnClickListenerRetailer( DirectoryItem retailer ) {
    		this.retailer = retailer;
    	}
    	
		public void onClick(View v) {
			// This listener is attached to the arrow view, so its clicks pass the R.id.arrow
			// check.
			if ( v.getId() == R.id.apartment_name ||  v.getId() == R.id.arrow ) {
				Log.d( TAG, "Click on item." );
				Intent intent = new Intent( context, MapScreen2.class );
					intent.putExtra("TO_RETAILER", retailer);
					intent.putExtra("YES", "YES");
				context.startActivity( intent );
			}
		}
	}
	
	private boolean checkForImageURL(String URL) {
		return URL != null && !URL.equalsIgnoreCase("")
				&& (URL.startsWith("http") || URL.startsWith("www."));
	}

	public boolean isNeedSeparator() {
		return needSeparator;
	}

	public void setNeedSeparator( boolean needSeparator ) {
		this.needSeparator = needSeparator;
	}
}
