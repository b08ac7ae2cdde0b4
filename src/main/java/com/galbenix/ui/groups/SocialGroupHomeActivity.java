/*
 * Shows the home screen of one social group with buttons for its photos, documents, news and
 * events. The group arrives either as a full SocialGroup extra or as an id. With an id, it is
 * looked up in the service's social groups database, which LoadDatabaseTask first loads in the
 * background if needed. initContent builds the layout and buttons, and fillContent sets the title,
 * description and image; both run only once group is known. Non-members also get a Join button
 * that calls the service on a worker thread and shows the reply through a Handler.
 */
package com.galbenix.ui.groups;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.ResponseException;
import com.galbenix.model.WebService;
import com.galbenix.model.groups.SocialGroup;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.NewsListActivity;
import com.galbenix.ui.tools.MyButton;
import com.galbenix.ui.utils.ImageLoaderHelper;
import com.galbenix.webservice.WebServiceStub;

public class SocialGroupHomeActivity extends DefaultGeneralActivity {

	private String groupId;

	private WebService service;

	private SocialGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// service must be set before loadContent or the Join button can use it.
		service = WebServiceStub.getInstance(getApplicationContext());
		// With neither extra present the screen gets no content at all.
		if (loadExtras()) {
			// A passed group object is shown directly, with no database access.
			if (group != null) {
				initContent();
				fillContent();
			} else if (groupId != null) {
				loadContent();
			}
		}
	}

	private void loadContent() {
		// The lookup runs at once when the database is already loaded; otherwise LoadDatabaseTask
		// loads it and calls updateContent on success.
		if (service.isSocialGroupsDatabaseLoaded()) {
			updateContent();
		} else {
			new LoadDatabaseTask().execute();
		}
	}

	private void updateContent() {
		group = service.getSocialGroup(groupId);
		initContent();
		fillContent();
	}

	private boolean loadExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			group = intent.getParcelableExtra("socialGroup");
			// The id extra is read only when no group object was passed, so the object takes
			// precedence.
			if (group == null) {
				groupId = intent.getStringExtra("socialGroupId");
			}
		}
		return (group != null) || (groupId != null);
	}

	private void initContent() {
		setContentResource(R.layout.social_group_home);
		setBackButton(HEADER_LEFT_BUTTON);
		setHomeButton(HEADER_RIGHT_BUTTON);
		getContent().setBackgroundColor(
				getResources().getColor(R.color.semi_transparent_white));

		View panelView = findViewById(R.id.social_group_home_panel);
		panelView.setBackgroundDrawable(DrawableSelector
				.getPictureFrameBackground(this));

		ImageView imageView = getImageView();
		imageView.setBackgroundDrawable(DrawableSelector
				.getPictureFrameBorder(this));
		imageView
				.setImageDrawable(DrawableSelector.getPictureFrameNoImage(this));

		ViewGroup footerView = (ViewGroup) findViewById(FOOTER_CONTENT_MANAGER);
		// Only non-members get a Join button, appended to the footer.
		if (!group.isMember()) {
			Button buttonJoin = new MyButton(this);
			buttonJoin.setText("Join");
			buttonJoin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressDialog("Joining group...");
					// The Handler is created on the UI thread inside onClick, so posting to it
					// brings the worker thread's result back there.
					final Handler handler = new Handler();
					Thread thread = new Thread() {
						@Override
						public void run() {
							final String result = service
									.joinSocialGroup(SocialGroupHomeActivity.this.group.getSocialGroupId());
							dismissProgressDialog();
							handler.post(new Runnable() {
								@Override
								public void run() {
									// A null reply from joinSocialGroup is reported as no server
									// response.
									if (result != null) {
										showMessageDialog("Social Group", result);
									} else {
										showMessageDialog("Social Group",
												"No response from server.");
									}
								}
							});
						}
					};
					thread.start();
				}
			});
			footerView.addView(buttonJoin);
		}

		// Each section button gets a listener and is enabled only when the group has that section;
		// otherwise it stays disabled and does nothing.
		Button buttonPhotos = (Button) findViewById(R.id.social_group_home_button_photos);
		if (group.isPhotos()) {
			buttonPhotos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SocialGroupHomeActivity.this,
							SocialGroupAlbumsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("socialGroup", group);
					startActivity(intent);
				}
			});
			buttonPhotos.setEnabled(true);
		} else {
			buttonPhotos.setEnabled(false);
		}

		Button buttonDocs = (Button) findViewById(R.id.social_group_home_button_docs);
		if (group.isDocs()) {
			buttonDocs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SocialGroupHomeActivity.this,
							SocialGroupFoldersActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("socialGroup", group);
					startActivity(intent);
				}
			});
			buttonDocs.setEnabled(true);
		} else {
			buttonDocs.setEnabled(false);
		}

		Button buttonNews = (Button) findViewById(R.id.social_group_home_button_news);
		if (group.isNews()) {
			buttonNews.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SocialGroupHomeActivity.this,
							NewsListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// News and events both open NewsListActivity; the newsType extra tells them
					// apart and socialGroupId scopes the list to this group.
					intent.putExtra("newsType", "socialGroupNews");
					intent.putExtra("socialGroupId",
							group.getSocialGroupId());
					startActivity(intent);
				}
			});
			buttonNews.setEnabled(true);
		} else {
			buttonNews.setEnabled(false);
		}

		Button buttonEvents = (Button) findViewById(R.id.social_group_home_button_events);
		if (group.isEvents()) {
			buttonEvents.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SocialGroupHomeActivity.this,
							NewsListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("newsType", "socialGroupEvents");
					intent.putExtra("socialGroupId",
							group.getSocialGroupId());
					startActivity(intent);
				}
			});
			buttonEvents.setEnabled(true);
		} else {
			buttonEvents.setEnabled(false);
		}
	}

	private void fillContent() {
		setTitle(group.getName());
		setDescription(group.getDescription());
		// Without a medium image URL, the no-image picture set in initContent stays.
		if (group.getMediumImageUrl() != null) {
			ImageLoaderHelper.displayImage(group.getMediumImageUrl(),
					getImageView());
		}
	}

	private ImageView getImageView() {
		return (ImageView) findViewById(R.id.social_group_home_image);
	}

	private void setDescription(CharSequence text) {
		// A null or empty string leaves the description view as the layout defines it.
		if ((text != null) && (!text.equals(""))) {
			TextView descriptionView = (TextView) findViewById(R.id.social_group_home_description);
			descriptionView.setText(text);
		}
	}

	/**
	 * Returns null on success or the server status message on failure; onPostExecute uses this to
	 * choose between showing the group and an error dialog.
	 */
	private class LoadDatabaseTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("Getting Groups Info");
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				service.loadSocialGroupsDatabase();
			} catch (ResponseException exc) {
				result = exc.getSmpkStatusMessage();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				// The group is looked up and shown before the progress dialog is dismissed.
				updateContent();
				dismissProgressDialog();
			} else {
				dismissProgressDialog();
				showMessageDialog(getResources().getString(R.string.error),
						result);
			}
		}

	}

}
