/*
 * Shows the user's favorite vendors and lets them remove entries. onCreate sets up the list and
 * header, replacing the right header button with an Edit/Done checkbox that switches the adapter's
 * edit mode, then starts LoadFavoritesTask. Removal goes through a confirmation dialog,
 * RemoveFavoriteTask, a result message with id 1 and, when that message closes, a fresh
 * LoadFavoritesTask. The pending favorite, the edit mode and the loaded list are shared between
 * the dialogs and the tasks.
 */
package com.galbenix.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.galbenix.R;
import com.galbenix.model.Favorite;
import com.galbenix.model.ResponseException;
import com.galbenix.ui.adapter.FavoritesAdapter;
import com.galbenix.webservice.WebServiceStub;

import java.util.List;

public class FavoritesActivity extends DefaultGeneralActivity {

	private boolean isEditMode;
	private Favorite removeFavorite;
	private List<Favorite> favorites;
	private FavoritesAdapter listAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentResource(R.layout.vendor_list);
		initGUI();
		
		new LoadFavoritesTask().execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initGUI() {
		setHeaderResource(R.layout.default_header);
		setTitle("Favorite Vendors");
		setBackButton(HEADER_LEFT_BUTTON);
		
		CheckBox headerCheckBox = createEditModeCheckbox();
		// The edit-mode checkbox takes the place of the right header button.
		replace(HEADER_RIGHT_BUTTON, headerCheckBox);
	}
	
	private CheckBox createEditModeCheckbox() {
		CheckBox checkBox = (CheckBox) View.inflate(this, R.layout.favorites_edit_button, null);
		checkBox.setBackgroundDrawable(DrawableSelector.getButton(this));
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Edit mode is kept in a field as well so a list rebuilt by updateGUI starts in
				// the same mode.
				isEditMode = isChecked;
				if (listAdapter != null) {
					listAdapter.setEditMode(isEditMode);
				}
				if (isChecked) {
					buttonView.setText("Done");
				} else {
					buttonView.setText("Edit");
				}
			}
		});
		return checkBox;
	}
	
	private void updateGUI() {
		if(favorites != null) {
			listAdapter = new FavoritesAdapter(this, favorites);
			listAdapter.setEditMode(isEditMode);
			getListView().setAdapter(listAdapter);
		}
	}
	
	private ListView getListView() {
		return (ListView) getContent();
	}
	
	public void removeFavorite(Favorite favorite) {
		// Remembers the favorite so the confirmation result can start removal of its vendor uuid.
		removeFavorite = favorite;
		showChoiceDialog("Favorites", "Do you really want to remove " + favorite.getVendorName() + " from favorites?");
	}
	
	@Override
	public void onDialogFinished(DialogInterface alertDialog, int result) {
		
		// Result 3 from the message dialog confirms removal; result 1 with dialog id 1 closes the
		// removal result message and reloads the list; anything else goes to the superclass.
		if (alertDialog == messageDialog && result == 3) {
			new RemoveFavoriteTask().execute(new String[] {removeFavorite.getVendorUuid()});
		} else if (alertDialog == messageDialog && result == 1 && dialogId == 1) {
			new LoadFavoritesTask().execute();
		} else {
			super.onDialogFinished(alertDialog, result);
		}
		
	}
	
	private class LoadFavoritesTask extends AsyncTask<Void, Void, Void> {
	
		private ResponseException e;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("Getting Favorites Info");
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// If the call throws, favorites keeps the list from the previous load.
				favorites = WebServiceStub.getInstance(getApplicationContext()).getFavorites();
			} catch(ResponseException e) {
				this.e = e;
			}	
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if(e == null) {
				// A new adapter is built from the fresh list each time, carrying over the current
				// edit mode.
				updateGUI();
				dismissProgressDialog();
			} else {
				// if something went wrong with "get favorite list" query but
				// user previously removed favorite, then display favorite list
				// de-synchronized with DB
				if(removeFavorite != null) {
					updateGUI();
				}
				dismissProgressDialog();
				showMessageDialog("Favorites", e.getSmpkStatusMessage());
			}
		}
	}
	
	private class RemoveFavoriteTask extends AsyncTask<String, Void, String> {
		
		private ResponseException e;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("Removing Favorite");
		}
				
		@Override
		protected String doInBackground(String... uuids) {
			try {
				return WebServiceStub.getInstance(getApplicationContext()).removeFavorite(uuids[0]);
			} catch (ResponseException e) {
				this.e = e;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(e == null) {
				// Id 1 makes dismissal of this message trigger the reload in onDialogFinished.
				showMessageDialog("Favorites", result, 1);
				dismissProgressDialog();
			} else {
				dismissProgressDialog();
				showMessageDialog("Favorites", e.getSmpkStatusMessage());
			}
		}
	}
}
