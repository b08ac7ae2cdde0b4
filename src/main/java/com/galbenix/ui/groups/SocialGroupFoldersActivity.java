/*
 * Lists the document folders of the social group passed in the intent. Each row shows the folder
 * name and its document count, with a shared folder icon. Tapping a row or its title opens
 * SocialGroupDocumentsActivity with that folder as the "socialGroupFolder" extra, the key that
 * screen reads back.
 */
package com.galbenix.ui.groups;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.galbenix.R;
import com.galbenix.model.groups.SocialGroup;
import com.galbenix.model.groups.SocialGroupFolder;
import com.galbenix.ui.DefaultListActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.webservice.WebServiceStub;

import java.util.List;

public class SocialGroupFoldersActivity extends
		DefaultListActivity<SocialGroupFolder> {

	private SocialGroup group;

	private List<SocialGroupFolder> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reading the group before super.onCreate means it is already set for any superclass
		// setup.
		loadExtras();
		super.onCreate(savedInstanceState);
	}

	private void loadExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			group = intent.getParcelableExtra("socialGroup");
		}
	}

	@Override
	protected void initContent() {
		super.initContent();
		getContent().setBackgroundColor(
				getResources().getColor(R.color.semi_transparent_white));
		setTitle("Document Folders");
	}

	protected SocialGroupFolder getItem(int position) {
		return data.get(position);
	}

	protected int getItemCount() {
		return data.size();
	}

	@Override
	protected void updateListView(ViewGroup listView) {
		// data is replaced on each call; getItem and getItemCount depend on this assignment.
		data = WebServiceStub.getInstance(getApplicationContext())
				.getSocialGroupFolders(group.getSocialGroupId());
		Drawable drawable = DrawableSelector.getDocsFolder(this);
		for (int q = 0; q < getItemCount(); q++) {
			final SocialGroupFolder item = getItem(q);
			View rowView = getRowView(q);
			setRightIcon(rowView, drawable);
			setRowTitle(rowView, item.getName());
			// For example, a folder holding 4 documents shows "4 Documents".
			final String content = item.getDocumentCount() + " Documents";
			setRowMessage(rowView, content);
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SocialGroupFoldersActivity.this,
							SocialGroupDocumentsActivity.class);
					// CLEAR_TOP reuses an existing documents screen in the task rather than
					// stacking another copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("socialGroupFolder", item);
					startActivity(intent);
				}
			};
			getRowTitle(rowView).setOnClickListener(clickListener);
			rowView.setOnClickListener(clickListener);
		}
	}

}
