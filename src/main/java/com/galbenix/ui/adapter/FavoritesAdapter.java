/*
 * Backs a list of the user's favorite vendors in FavoritesActivity, with each row a button labeled
 * with the vendor name. The edit mode flag decides what a tap does: in edit mode the favorite is
 * handed to the activity for removal. Otherwise the vendor uuid is compared with the movies,
 * flowers and dining ids from the web service, and the matching main screen is opened.
 */
package com.galbenix.ui.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.Favorite;
import com.galbenix.model.WebService;
import com.galbenix.ui.FavoritesActivity;
import com.galbenix.ui.dining.DiningMainActivity;
import com.galbenix.ui.flowers.FlowerMainActivity;
import com.galbenix.ui.movies.MovieMainActivity;
import com.galbenix.webservice.WebServiceStub;

import java.util.List;

public class FavoritesAdapter extends BaseAdapter {
	/**
	 * Read when a row is tapped, not when it is bound, so setEditMode changes what a tap does even
	 * on rows already shown.
	 */
	private boolean isEditMode;
	private FavoritesActivity context;
	private List<Favorite> data;
	
	
	public FavoritesAdapter(FavoritesActivity context, List<Favorite> data) {
		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Favorite getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the hash of the vendor uuid, so the uuid must not be null, and two uuids with
		// the same hash get the same id.
		return data.get(position).getVendorUuid().hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Favorite favorite = data.get(position);
		View v = convertView;
		if (v == null) {
			v = View.inflate(context, R.layout.dynamic_page_button, null);
		}
		TextView tv = (TextView) v.findViewById(R.id.dynamic_page_button);
		tv.setText(favorite.getVendorName());
		// The listener is set again on every bind, so a recycled row always acts on the favorite
		// it now shows.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEditMode) {
					// The adapter does not change its list here; removal is left to the activity's
					// removeFavorite.
					context.removeFavorite(favorite);
				} else {
					String vendorUuid = favorite.getVendorUuid();
					WebService wsWebService = WebServiceStub.getInstance(context.getApplicationContext());
					// The vendor uuid must not be null, since equals is called on it; a uuid that
					// matches none of the three ids makes the tap do nothing.
					if(vendorUuid.equals(wsWebService.getMoviesId())){
						Intent intent = new Intent(context, MovieMainActivity.class);
						// With CLEAR_TOP, if the target screen is already in the task, the
						// activities above it are closed instead of a new copy being stacked.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);		
					}else if(vendorUuid.equals(wsWebService.getFlowersId())){
						Intent intent = new Intent(context, FlowerMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);			
					}else if(vendorUuid.equals(wsWebService.getDiningId())){
						Intent intent = new Intent(context, DiningMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);	
					}
				}
			}
		});
		return v;
	}
	
	public void setEditMode(boolean editMode) {
		isEditMode = editMode;
	}
}
