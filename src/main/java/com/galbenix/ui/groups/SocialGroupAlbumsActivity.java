/*
 * Lists the photo albums of the social group passed in the launching intent, one row per album
 * with its name and its photo and view counts. Tapping a row or its title opens
 * SocialGroupPhotosActivity with that album as the "socialGroupAlbum" extra. The group extra is
 * read before super.onCreate, so it is already set for any superclass setup.
 */
package com.galbenix.ui.groups;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.galbenix.R;
import com.galbenix.model.groups.SocialGroup;
import com.galbenix.model.groups.SocialGroupAlbum;
import com.galbenix.ui.DefaultListActivity;
import com.galbenix.webservice.WebServiceStub;

import java.util.List;

public class SocialGroupAlbumsActivity extends
		DefaultListActivity<SocialGroupAlbum> {

	private SocialGroup group;

	private List<SocialGroupAlbum> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate so that group is set first; a missing intent or extra
		// leaves group null.
		loadExtras();
		super.onCreate(savedInstanceState);
	}

	protected void loadExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				if (extras.containsKey("socialGroup")) {
					group = extras.getParcelable("socialGroup");
				}
			}
		}
	}

	@Override
	protected void initContent() {
		super.initContent();
		getContent().setBackgroundColor(
				getResources().getColor(R.color.semi_transparent_white));
		setTitle("Photo Albums");
	}

	protected SocialGroupAlbum getItem(int position) {
		return data.get(position);
	}

	protected int getItemCount() {
		return data.size();
	}

	@Override
	protected void updateListView(ViewGroup listView) {
		// data is refetched on each call, and getItem and getItemCount read it, so both are only
		// usable after this assignment.
		data = WebServiceStub.getInstance(getApplicationContext())
				.getSocialGroupAlbums(group.getSocialGroupId());
		for (int q = 0; q < getItemCount(); q++) {
			final SocialGroupAlbum item = getItem(q);
			View rowView = getRowView(q);
			// Albums show no right icon, unlike the folder and document lists, which set one.
			setRightIcon(rowView, (Integer) null);
			setRowTitle(rowView, item.getName());
			// For example, 12 photos and 340 views give "12 Photos     340 Views".
			final String content = item.getPhotoCount() + " Photos     "
					+ item.getViewCount() + " Views";
			setRowMessage(rowView, content);
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							SocialGroupAlbumsActivity.this,
							SocialGroupPhotosActivity.class);
					// CLEAR_TOP reuses an existing photos screen in the task by closing the
					// activities above it, instead of stacking a new copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("socialGroupAlbum", item);
					startActivity(intent);
				}
			};
			// The row and its title share one listener, so a tap on either opens the album.
			rowView.setOnClickListener(clickListener);
			getRowTitle(rowView).setOnClickListener(clickListener);
		}
	}

}
