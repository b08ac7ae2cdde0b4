package com.galbenix.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixStorageImpl;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.dyncontent.DynamicPage;
import com.galbenix.ui.frame.history.HistoryFramePage;
import com.galbenix.webservice.TC2DBUtils;
import com.dorvofen.analytics.PwAnalyticsModule;

import java.util.Calendar;

/**
 * Shows the lobby page of the current property, or of the application, and asks before quitting
 * when back is pressed at the history root.
 */
public class LobbyPageActivity extends DynamicPageActivity {

	// Pointer to application object
	protected TC2Application app;

	private boolean checkedUpdateAfterStart = false;

	private String propertyUuid;

	private GalbenixStorage mStorage = null;

	// Android life cycle

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("@@@@@ LobbyPageActivity::start", "" + Calendar.getInstance().getTimeInMillis()+"");
		
		if(TC2Application.isMaaSAnalyticsEnabled()){
			// Analytics Events
			PwAnalyticsModule.endTimedEvent(TC2Application.getAppContext(), "App Load Time");
		}		
		
		SharedPreferences settings = getApplicationContext().getSharedPreferences("IXNEDOR_BLUETOOTH_PREFS_NAME", Context.MODE_PRIVATE);
		boolean displayNotifications = Boolean.parseBoolean(
				settings.getString("KEY_DISPLAY_NOTIFICATION", "false")
				);
		
		// The flag is stored as the string "true"/"false", and a missing value counts as false. It
		// is written "true" before broadcasting, so the request goes out once until the preference
		// is cleared.
		if (!displayNotifications) {
			
			//The preference has not been written to disk. Make Mobiquity display the notification
			Log.e("Sending forceNotification boradcast:","Sending forceNotification boradcast");
										
			settings.edit().putString("KEY_DISPLAY_NOTIFICATION", "true").commit();
			Intent i = new Intent();			
            i.setAction("com.dratelin.action.BLUETOOTH_ENABLE_REQUEST");
            i.putExtra("FORCE_NOTIFICATION", true);
            sendBroadcast(i);
		}
	}

	@Override
	protected boolean loadPages(Intent intent) {
		
		Log.d("@@@@@@ LobbyPageActivityPages:: start", "" + Calendar.getInstance().getTimeInMillis()+"");
		// Set pointer to application object
		app = (TC2Application) getApplication();
		
		mStorage = TC2Application.getStorage();
		
		// check extras for propertyUuid
		propertyUuid = intent.getStringExtra("propertyUuid");
		if (propertyUuid != null) {
			mStorage.setLastPropertyUuid(propertyUuid);
		}

		page = null;

		pages = null;

		// get pages from storage
		pages = getTC2Application().getAllPropertyPages();

		// Pages held by the application take priority. Storage is consulted only when none are
		// held and the intent carried a UUID.
		if (pages == null || pages.size() < 1) {
			if (propertyUuid != null && mStorage.getPropertyDetails(propertyUuid) != null) {
				pages = mStorage.getPropertyDetails(propertyUuid).getPages();
				getTC2Application().setAllPropertyPages(pages);
			}
		}

		// check if lobby exists
		if (pages != null) {
			boolean foundLobby = false;
			
			for (DynamicPage p : pages) {
				// checking to see if we are using a language selector by loading a bool from resources			
				if (getResources().getString(R.string.language_selector).equalsIgnoreCase("false")) {
					// without a language selection screen we default to English
					if (p.isLobby()) {						
						mStorage.setLanguage("en");
						page = p;
						break;
					}
				} else {
					// With a language selector, the lobby must match the stored language. Pages
					// with no language never match here.
					if (p.isLobby() && p.getLanguage() != null && p.getLanguage().equalsIgnoreCase(mStorage.getLanguage())) {					
						foundLobby = true;
						page = p;
						break;
					}
				}
			}
			// The fallback takes the first lobby in any language. An already stored language is
			// kept; only an empty one becomes "en".
			if (!foundLobby) {
				for (DynamicPage p : pages) {
					if (p.isLobby()) {					
						
						if (TextUtils.isEmpty(mStorage.getLanguage())) {
							// No language set yet, so default to English
							mStorage.setLanguage("en");
						}
						
						Log.d("LobbyPageActivity", "No Dynamic Lobby Page language set. Defaulting to English");
						
						page = p;
						break;
					}
				}
			}
		}

		// Check if the current Lobby page is a dynamic Table page
		if (page != null && isDynamicTableContentPage(page.getPuuid())) {
			// This static flag is only ever set true here, never cleared.
			GalbenixStorageImpl.isDynamicTable = true;
		}

		Log.d("LobbyPageActivityPages:: end", "" + Calendar.getInstance().getTimeInMillis()+"");
		return page != null && ! pages.isEmpty();
	}
	
	/**
	 * Uses the property database when a last property UUID exists, with "?" in the filename
	 * replaced by it, and the application database otherwise. A null page UUID returns false
	 * without opening anything. The finally block closes the database even if the query throws.
	 */
	private boolean isDynamicTableContentPage(String paUuid) {
		SQLiteDatabase db = null;
		try {
			if (paUuid != null) {
				if (mStorage.getLastPropertyUuid() != null) {
					String filename = GalbenixStorageImpl.DBType.PROPERTY_DETAILS.filename;
					filename = filename.replace("?", mStorage.getLastPropertyUuid());
					db = getDatabase(filename);
				} else {
					db = getDatabase(GalbenixStorageImpl.DBType.APPLICATION_DETAILS.filename);
				}
				return TC2DBUtils.isDynamicContentTable(db, paUuid);
			}
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return false;
	}

	@Override
	public String getHelpId() {
		return "LobbyView";
	}

	// Additional Event Handlers

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				// make our best guess if the request for changing properties was successfull
				if (resultCode == RESULT_OK) {
					// changing properties was successfull, update all pages with new page set
					// update tab bar as well, since this could be called from settings screen and has changed property
					// settings
					updateGUI(page, null);
				} else {
					// returning from PropertiesList without a property UUID means we did not change the property. potential
					// cases: the same property was selected or the "go back"
	
					// App has lost the state on how it was started. Take app to splash screen by killing and restarting.
					customFinish();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first steps through page history. Only when nothing is left does it ask to
			// quit, and the key is always consumed.
			boolean executed = HistoryFramePage.getInstance().back(this);
			if (!executed) {
				showChoiceDialog(getResources().getString(R.string.quit), getResources().getString(R.string.quit_message),
						1);
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public void onDialogFinished(DialogInterface dialog, int result) {
		// quit dialog confirmed
		if (dialogId == 1 && result == 3) {
			customFinish();
		} else {
			super.onDialogFinished(dialog, result);
		}
	}

	// Custom member functions
	private void customFinish() {
		// kill properly
		getTC2Application().exit(this);
	}
}
