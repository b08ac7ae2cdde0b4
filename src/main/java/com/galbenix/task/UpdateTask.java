/*
 * Asks the web client which data types have pending updates and compares each reported version
 * with the version of the locally stored database. It then opens UpdateActivity, on the UI thread,
 * with the updates that still need applying. The constructor takes a snapshot of the current
 * property, authentication details and user from storage and the application. That means
 * app.getUser_2() must return a user when the task is created. A ResponseException from the
 * request is kept in ex, and onPostExecute only logs it instead of opening the update screen.
 */
package com.galbenix.task;

import android.content.Intent;
import android.os.AsyncTask;

import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixStorageImpl;
import com.galbenix.lang.AuthenticationDetails;
import com.galbenix.lang.DataType;
import com.galbenix.lang.DataUpdate;
import com.galbenix.lang.User;
import com.galbenix.model.ResponseException;
import com.galbenix.ui.UpdateActivity;
import com.galbenix.webservice.MetadataTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

public class UpdateTask extends AsyncTask<DataType, Void, Collection<DataUpdate>> {
	private String propertyName;
	private String propertyUuid;
	private String userHash;
	private String userUuid;
	private String userName;
	private TC2Application app;
	private AuthenticationDetails authDetails;
	private Exception ex;
	
	public UpdateTask(TC2Application app) {
		this.app = app;
		propertyUuid = TC2Application.getStorage().getLastPropertyUuid();
		propertyName = TC2Application.getStorage().getPropertyName(propertyUuid);
		authDetails = TC2Application.getStorage().getAuthenticationDetails();
		User user = app.getUser_2();
		userHash = user.getHash();
		userUuid = user.getUuid();
		userName = user.getFirstname()+" "+user.getLastname();
	}
	
	@Override
	protected Collection<DataUpdate> doInBackground(DataType... datatypes) {
		Collection<DataUpdate> updates;
		// The TreeSet drops duplicate types passed to execute() and orders the remaining enum
		// values by their declaration order before they are sent to loadUpdates.
		Set<DataType> types = new TreeSet<DataType>(Arrays.asList(datatypes));
	
		try {
			updates = app.getClient().loadUpdates(types, userHash, propertyUuid, userUuid);	
		} catch (ResponseException e) {
			ex=e;
			return null;
		}

		Collection<DataUpdate> missingUpdates = new ArrayList<DataUpdate>();
		// Property-scoped versions below are looked up with the uuid read from storage at this
		// point, not with the propertyUuid captured in the constructor.
		String lastPropertyUuid = TC2Application.getStorage().getLastPropertyUuid();
		if (updates == null) {
			return null;
		}
		for (DataUpdate dataUpdate : updates) {
			int currentVersion = -1;
			// Each case first confirms the data exists locally, then reads its stored version from
			// MetadataTable by database filename. For per-property databases, the "?" in the
			// filename pattern is replaced with the property uuid. Any type not listed falls to
			// default and keeps -1, so it is always queued.
			switch (dataUpdate.getDataType()) {
			case APPLICATION_DETAILS:
				if (TC2Application.getStorage().existApplicationDetails()) {
					currentVersion = MetadataTable.getVersion(app, GalbenixStorageImpl.DBType.APPLICATION_DETAILS.filename);
				}
				break;
			case EULA:
				if (TC2Application.getStorage().existEula()) {
					currentVersion = MetadataTable.getVersion(app, GalbenixStorageImpl.DBType.EULA.filename);
				}
				break;
			case PROPERTY_DETAILS:
				if (lastPropertyUuid != null && TC2Application.getStorage().existPropertyDetails(lastPropertyUuid)) {
					currentVersion = MetadataTable.getVersion(app, GalbenixStorageImpl.DBType.PROPERTY_DETAILS.filename.replace("?", lastPropertyUuid));
				}
				break;
			case PROPERTY_GRAPHICS:
				if (lastPropertyUuid != null && TC2Application.getStorage().existPropertyGraphics(lastPropertyUuid)) {
					currentVersion = MetadataTable.getVersion(app, GalbenixStorageImpl.DBType.PROPERTY_GRAPHICS.filename.replace("?", lastPropertyUuid));
				}
				break;
			case PROPERTY_MAPS:
				if (lastPropertyUuid != null && TC2Application.getStorage().existPropertyMaps(lastPropertyUuid)) {
					currentVersion = MetadataTable.getVersion(app, GalbenixStorageImpl.DBType.PROPERTY_MAPS.filename.replace("?", lastPropertyUuid));
				}
				break;
			case PROPERTY_DIRECTORY:
				if (lastPropertyUuid != null && TC2Application.getStorage().existPropertyDirectory(lastPropertyUuid)) {
					currentVersion = MetadataTable.getVersion(app, GalbenixStorageImpl.DBType.DIRECTORY.filename.replace("?", lastPropertyUuid));
				}
				break;
			case PROPERTY_SALES:
				if (lastPropertyUuid != null && TC2Application.getStorage().existSalesDatabase(lastPropertyUuid)) {
					currentVersion = MetadataTable.getVersion(app, GalbenixStorageImpl.DBType.PROPERTY_SALES.filename.replace("?", lastPropertyUuid));
				}
				break;
			case PROPERTY_MAP_DIRECTIONS:
				if (lastPropertyUuid != null && TC2Application.getStorage().existPropertyMapDirections(lastPropertyUuid)) {
					currentVersion = MetadataTable.getVersion(app, GalbenixStorageImpl.DBType.PROPERTY_TURNBYTURN_MAP.filename.replace("?", lastPropertyUuid));
				}
				break;
			case FACEBOOK:
				if (lastPropertyUuid != null && TC2Application.getStorage().existFacebookPosts(lastPropertyUuid)) {
					currentVersion = MetadataTable.getVersion(app, GalbenixStorageImpl.DBType.FACEBOOK.filename.replace("?", lastPropertyUuid));
				}
				break;
			case PROPERTY_MOVIES:
				if (lastPropertyUuid != null && TC2Application.getStorage().existMovies(lastPropertyUuid)) {
					currentVersion = MetadataTable.getVersion(app, GalbenixStorageImpl.DBType.PROPERTY_MOVIES.filename.replace("?", lastPropertyUuid));
				}
				break;
			case AUTHENTICATION_DETAILS:
				// Authentication details count as present only if they were loaded in the
				// constructor; this does not re-check storage.
				if (authDetails != null) {
					currentVersion = MetadataTable.getVersion(app, GalbenixStorageImpl.DBType.AUTHENTICATION_DETAILS.filename);
				}
				break;
			default:
				break;
			}
				
			int latestVersion = Integer.valueOf(dataUpdate.getVersion());
			// Forced updates are always queued. Otherwise an update is queued on a version
			// mismatch or when there is no local copy. For example, local 3 against server 3 is
			// skipped, local 3 against server 4 is queued, and no local copy is queued.
			if ( dataUpdate.isForce() || (currentVersion == -1 || currentVersion != latestVersion) ) {
				if (dataUpdate.getDataType() == DataType.PROPERTY_GRAPHICS) {
					
					// Graphics updates are queued only when the client's existPropertyGraphics
					// check for the last property returns true.
					if (app.getClient().existPropertyGraphics(lastPropertyUuid)) {
						missingUpdates.add(dataUpdate);
					}
				} else {
					missingUpdates.add(dataUpdate);
				}
			}			
		}
		
		return missingUpdates;
	}
	
	@Override
	protected void onPostExecute(Collection<DataUpdate> updates) {
		// A null result (a failed request or no update list) opens nothing, and neither does an
		// empty one.
		if(ex == null) {
			if (updates != null && !updates.isEmpty()) {
				Intent intent = new Intent(app, UpdateActivity.class);
				// NEW_TASK is needed because the activity is started from the application context
				// rather than an activity; NO_HISTORY keeps it off the back stack once left.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
				// The collection is copied into an ArrayList so the extra has a concrete list type
				// that the Intent can carry.
				intent.putExtra("updates", new ArrayList<DataUpdate>(updates));
				intent.putExtra("propertyUuid", propertyUuid);
				intent.putExtra("propertyName", propertyName);
				intent.putExtra("userUuid", userUuid);
				intent.putExtra("userName", userName);
				app.startActivity(intent);
			}
		} else {
			ex.printStackTrace();
		}
	}
}
