/*
 * Fills a list view with one button-style row per amenity, showing the amenity's name. Tapping a
 * row's label opens AmenityServicesMenuActivity with that amenity as the "amenity" extra. The
 * adapter keeps the list it was given rather than copying it, and every method reads positions
 * straight from that list.
 */
package com.galbenix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.AmenityXml;
import com.galbenix.ui.amenities.AmenityServicesMenuActivity;

import java.util.List;

public class AmenitiesAdapter extends BaseAdapter {

	private Context mContext;
	private List<AmenityXml> data;

	public AmenitiesAdapter(Context context, List<AmenityXml> amenities) {
		this.mContext = context;
		this.data = amenities;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public AmenityXml getItem(int pos) {
		return data.get(pos);
	}

	/**
	 * The id string is parsed as a base-10 long. Any id that is not numeric is logged and reported
	 * as -1, so several such rows share the same id. For example, "42" gives 42 and "a7" gives -1.
	 */
	@Override
	public long getItemId(int pos) {
		String id = data.get(pos).getId();
		long idLong;
		try {
			idLong = Long.parseLong(id, 10);
		} catch (NumberFormatException e) {
			Log.e("Amenities", "Unparsable amenity id: " + id);
			idLong = -1;
		}
		return idLong;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final AmenityXml ame = data.get(pos);
		View view = convertView;
		// A recycled row is reused as it is, and a new one is inflated only when there is nothing
		// to recycle.
		if (view == null) {
			view = View.inflate(mContext, R.layout.dynamic_page_button, null);
		}

		TextView label = (TextView) view
				.findViewById(R.id.dynamic_page_button);
		label.setText(ame.getName());

		// The listener is set again on every bind so that a recycled row opens the amenity now
		// shown in it. It goes on the label, not on the whole row.
		label.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								AmenityServicesMenuActivity.class);
						intent.putExtra("amenity", ame);
						mContext.startActivity(intent);
					}
				});
		return view;
	}
}
