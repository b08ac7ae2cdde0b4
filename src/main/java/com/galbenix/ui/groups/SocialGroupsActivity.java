/*
 * Lists social groups from WebServiceStub, first loading the groups database on a background task
 * if it is not already loaded. A search field hides rows whose names do not contain the typed
 * text, ignoring case. A footer radio group switches between all groups and only the groups the
 * user belongs to. Both filters only change row visibility, and each sets every row itself, so
 * applying one replaces the other's result. Tapping a row opens SocialGroupHomeActivity for that
 * group, and an empty list shows dialog 5, which finishes the activity when closed.
 */
package com.galbenix.ui.groups;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.galbenix.R;
import com.galbenix.model.ResponseException;
import com.galbenix.model.groups.SocialGroup;
import com.galbenix.ui.DefaultListActivity;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.webservice.WebServiceStub;

import java.util.List;

public class SocialGroupsActivity extends DefaultListActivity<SocialGroup> {
	private List<SocialGroup> data;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	private void setSearchView() {
		final ViewGroup defaultList = (ViewGroup) getContent().findViewById(R.id.default_list);

		final TextView searchTextView = (TextView) findViewById(R.id.social_groups_search_field);
		View v = findViewById(R.id.social_groups_search_clear);
		v.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				searchTextView.setText("");
				// Filtering by the empty string shows every row, because every name contains it.
				filterBySocialGroupName("");
				hideSoftKeyboard(v);
			}
		});

		searchTextView.setOnEditorActionListener(new OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action filters; other actions return false so default
				// handling goes on.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					filterBySocialGroupName(v.getText().toString());
					hideSoftKeyboard(v);
					return true;
				}
				return false;
			}
		});
	}

	private void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private void setFooterNavigation() {
		ViewGroup view = (ViewGroup) findViewById(FOOTER_CONTENT_MANAGER);
		RadioGroup radioGroup = (RadioGroup) View.inflate(this, R.layout.social_groups_footer, null);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.social_groups_footer_all_groups) {
					filterByMembership(false);
				} else if (checkedId == R.id.social_groups_footer_my_groups) {
					filterByMembership(true);
				}
			}

		});

		// Children 0 and 1 of the inflated group are styled as the left and right buttons after it
		// is added to the footer.
		view.addView(radioGroup);
		radioGroup.getChildAt(0).setBackgroundDrawable(DrawableSelector.getSocialGroupsLeftButton(this));
		radioGroup.getChildAt(0).setPadding(10, 5, 10, 5);
		radioGroup.getChildAt(1).setBackgroundDrawable(DrawableSelector.getSocialGroupsRightButton(this));
		radioGroup.getChildAt(1).setPadding(10, 5, 10, 5);
	}

	private void filterByMembership(boolean isMember) {
		if (isMember) {
			// Only rows whose group reports isMember stay visible.
			setTitle("My Groups");
			for (int i = 0; i < getItemCount(); i++) {
				SocialGroup item = getItem(i);
				if (item.isMember())
					getRowView(i).setVisibility(View.VISIBLE);
				else
					getRowView(i).setVisibility(View.GONE);
			}
		} else {
			setTitle("All Groups");
			for (int i = 0; i < getItemCount(); i++) {
				getRowView(i).setVisibility(View.VISIBLE);
			}
		}
	}

	private void filterBySocialGroupName(String name) {
		for (int i = 0; i < getItemCount(); i++) {
			SocialGroup item = getItem(i);
			// Example: typing "chess" keeps a group named "Chess Club" visible.
			if (item.getName().toLowerCase().contains(name.toLowerCase())) {
				getRowView(i).setVisibility(View.VISIBLE);
			} else {
				getRowView(i).setVisibility(View.GONE);
			}
		}
	}

	@Override protected void initContent() {
		setContentResource(R.layout.social_groups);
		setSearchView();
		setBackButton(HEADER_LEFT_BUTTON);
		setHomeButton(HEADER_RIGHT_BUTTON);
		setTitle("All Groups");
		setFooterNavigation();

		getContent().setBackgroundColor(getResources().getColor(R.color.semi_transparent_white));

	}

	@Override protected void updateContent() {
		// When the database is not loaded yet, LoadDatabaseTask fetches it and fills the list
		// itself once it succeeds.
		if (WebServiceStub.getInstance(getApplicationContext()).isSocialGroupsDatabaseLoaded())
			updateListView(getListView());
		else
			new LoadDatabaseTask().execute();
	}

	@Override protected void updateListView(ViewGroup listView) {
		// Removes rows from any earlier build before they are made again.
		listView.removeAllViews();
		data = WebServiceStub.getInstance(getApplicationContext()).getSocialGroups();

		if (getItemCount() == 0)
			showMessageDialog("No data", "No groups available", 5);

		for (int i = 0; i < getItemCount(); i++) {
			final SocialGroup item = getItem(i);
			View rowView = getRowView(i);
			setLeftIcon(rowView, item.getThumbnailImageUrl(), true);
			setRightIcon(rowView, (Integer)null);
			setRowTitle(rowView, item.getName());
			// Member rows get an extra message line and a title set to size 18.
			if (item.isMember()) {
				setRowMessage(rowView, "I am a member of this group");
				((TextView)rowView.findViewById(R.id.default_list_item_title)).setTextSize(18);
			}
			OnClickListener listener = new OnClickListener() {
				@Override public void onClick(View v) {
					Intent intent = new Intent(SocialGroupsActivity.this, SocialGroupHomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The group object itself goes in the intent, so the next screen needs no
					// lookup.
					intent.putExtra("socialGroup", item);
					startActivity(intent);
				}
			};
			getRowTitle(rowView).setOnClickListener(listener);
			rowView.setOnClickListener(listener);
		}
	}

	public SocialGroup getItem(int index) {
		return data.get(index);
	}

	public int getItemCount() {
		return data.size();
	}

	@Override public void onDialogFinished(DialogInterface dialog, int buttonId) {
		// dialogId 5 is the no-data dialog, so closing it leaves the screen; every other dialog
		// gets the default handling.
		if (dialogId == 5) {
			finish();
		} else {
			super.onDialogFinished(dialog, buttonId);
		}
	}

	/**
	 * LoadDatabaseTask is the AsyncTask that loads the social groups database and then fills the list.
	 */
	private class LoadDatabaseTask extends AsyncTask<Void, Void, String> {
		@Override protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog stays up until onPostExecute dismisses it in both outcomes.
			showProgressDialog("Getting Groups Info");
		}

		/**
		 * Runs off the UI thread. A ResponseException is turned into its status message, so a null
		 * return means the load succeeded.
		 */
		@Override protected String doInBackground(Void... params) {
			String errorMessage = null;
			try {
				WebServiceStub.getInstance(getApplicationContext()).loadSocialGroupsDatabase();
			} catch (ResponseException exc) {
				errorMessage = exc.getSmpkStatusMessage();
			}

			return errorMessage;
		}

		@Override protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// On success the list is built from the now-loaded database; on failure only an error
			// dialog is shown and the list stays empty.
			if (result == null) {
				dismissProgressDialog();
				updateListView(getListView());
			} else {
				dismissProgressDialog();
				showMessageDialog(getResources().getString(R.string.error), result);
			}
		}
	}
}
