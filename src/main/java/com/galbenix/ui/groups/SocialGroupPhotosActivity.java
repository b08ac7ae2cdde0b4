/*
 * Lists the photos of one album passed in the launching intent, showing each with its thumbnail,
 * caption and view count. Tapping a row opens the photo preview with the whole list and the row's
 * position. loadExtras runs before super.onCreate, so album is already set when the superclass
 * setup runs. getItem and getItemCount read data, which is set at the start of updateListView.
 */
package com.galbenix.ui.groups;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.galbenix.R;
import com.galbenix.model.groups.SocialGroupAlbum;
import com.galbenix.model.groups.SocialGroupPhoto;
import com.galbenix.ui.DefaultListActivity;
import com.galbenix.webservice.WebServiceStub;

import java.util.ArrayList;

public class SocialGroupPhotosActivity extends DefaultListActivity<SocialGroupPhoto> {
	private SocialGroupAlbum album;
	private ArrayList<SocialGroupPhoto> data;

	@Override protected void onCreate(Bundle savedInstanceState) {
		loadExtras();

		super.onCreate(savedInstanceState);

	}

	protected boolean loadExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			album = (SocialGroupAlbum) intent.getParcelableExtra("socialGroupAlbum");
		}

		return album != null;
	}

	@Override protected void initContent() {
		super.initContent();
		getContent().setBackgroundColor(getResources().getColor(R.color.semi_transparent_white));
		setTitle(album.getName());
	}

	@Override protected void updateListView(ViewGroup listView) {
		// Photos are fetched fresh on every list update and copied into an ArrayList, the type
		// putParcelableArrayListExtra needs for the preview intent.
		data = new ArrayList<SocialGroupPhoto>(WebServiceStub.getInstance(getApplicationContext()).getSocialGroupPhotos(
				album.getAlbumId()));
		for (int i = 0; i < getItemCount(); i++) {
			// The final copy lets the listener pass this row's index as the preview's starting
			// photo.
			final int position = i;
			final SocialGroupPhoto item = getItem(i);
			View rowView = getRowView(i);
			setLeftIcon(rowView, item.getThumbnailImageUrl(), true);
			setRightIcon(rowView, (Integer)null);
			String title = item.getCaption();

			setRowTitle(rowView, title != null && !title.equals("") ? title : "");
			// Example: a count of 1 gives "1 View", and a count of 0 or 3 gives "0 Views" or "3
			// Views".
			setRowMessage(rowView, item.getViewCount() + " View" + (item.getViewCount() != 1 ? "s" : ""));

			OnClickListener listener = new OnClickListener() {
				@Override public void onClick(View v) {
					Intent intent = new Intent(SocialGroupPhotosActivity.this, SocialGroupPhotoPreviewActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("socialGroupPhotoIndex", position);
					intent.putExtra("socialGroupAlbumName", album.getName());
					intent.putParcelableArrayListExtra("socialGroupPhotos", data);
					startActivity(intent);
				}
			};
			// Both the title and the whole row open the preview.
			getRowTitle(rowView).setOnClickListener(listener);
			rowView.setOnClickListener(listener);
		}
	}

	public SocialGroupPhoto getItem(int index) {
		return data.get(index);
	}

	public int getItemCount() {
		return data.size();
	}

}
