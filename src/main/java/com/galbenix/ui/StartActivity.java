/*
 * Shared startup logic for launch screens. loadData branches on what is stored: with no
 * application details, LoadAppDetails fetches them and opens the pre-cache screen; with a stored
 * username and auto-login, LoadUserDetails signs in and opens the lobby; otherwise selectProperty
 * picks the lobby or pre-cache screen from the last property or from the application pages.
 * Subclasses must set app before calling loadData and must implement updateProgress. A failed
 * sign-in falls back to selectProperty as a signed-out user.
 */
package com.galbenix.ui;

import android.content.Intent;
import android.os.AsyncTask;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixStorageImpl;
import com.galbenix.lang.AuthenticationDetails;
import com.galbenix.model.ApplicationDetails;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.ResponseException;
import com.galbenix.model.dyncontent.DynamicElement;
import com.galbenix.model.dyncontent.DynamicPage;
import com.galbenix.model.dyncontent.Redirect;
import com.galbenix.model.messages.Message;
import com.galbenix.model.messages.MessageBox;
import com.galbenix.webservice.WebServiceStub;

import java.util.List;

public abstract class StartActivity extends DefaultGeneralActivity {
	
	private static final String TAG = "StartActivity";
	
	/**
	 * Set by loadData from storage; selectProperty reads its pages and relies on loadData having
	 * set it.
	 */
	private ApplicationDetails appDetails;
	
	/**
	 * Not assigned here; a subclass must set it (SplashActivity does so in onCreate) before
	 * loadData runs.
	 */
	protected TC2Application app;
	
	/**
	 * Dialog id passed to showMessageDialog when application details fail to load.
	 */
	protected static final int DIALOG_ID_EXIT = 1;
	
	public void loadData() {
		GalbenixStorage storage = TC2Application.getStorage();
		appDetails = storage.getApplicationDetails();
		if (appDetails != null) {
			String username = storage.getUsername();
			if (username != null && username.length() > 0) {
				if (storage.isAutoLogin()) {
					String password = storage.getPassword();
					AuthenticationDetails authDetails = storage.getAuthenticationDetails();
					// Stays an empty string when no cached authentication details exist.
					String userHash = "";
					if (authDetails != null) {
						userHash = authDetails.getUser().getHash();
					}
					// The arguments must stay in the order username, password, hash to match the
					// casts in doInBackground.
					new LoadUserDetails().execute(username, password, userHash);
				} else {
					// With auto-login off, the stored username is kept, but the user is treated as
					// signed out.
					app.setAuthenticated(false);
					app.setInProperty(false);
					selectProperty();
				}
			} else {
				selectProperty();
			}
		} else {
			new LoadAppDetails().execute();
		}
	}
	
	public void selectProperty() {
		// Builds its own storage instance instead of using TC2Application.getStorage().
		GalbenixStorage storage = new GalbenixStorageImpl(this);
		String currentPropertyUuid = storage.getLastPropertyUuid();
		
		Intent intent = null;
		app.setAuthenticated(false);
		
		// A remembered property opens its lobby if its details are cached; otherwise the pre-cache
		// screen fetches them.
		if (currentPropertyUuid != null) {
			app.setInProperty(true);
			
			if (storage.existPropertyDetails(currentPropertyUuid)) {
				intent = new Intent(this, LobbyPageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

				intent.putExtra("propertyUuid", currentPropertyUuid);
			} else {
				intent = new Intent(this, getPreCacheActivity());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				intent.putExtra("propertyUuid", currentPropertyUuid);
			}
		} else {
			app.setInProperty(false);
			// When there is exactly one page and its only element is a Redirect, the app enters
			// that property directly; for example, one page that redirects to property X opens the
			// lobby for X if X is cached.
			if (appDetails.getPages().size() == 1) {
				List<DynamicElement> pageElements = appDetails.getPages().get(0).getElements();
				if (pageElements != null && pageElements.size() == 1 && pageElements.get(0) instanceof Redirect) {
					Redirect redirect = (Redirect)pageElements.get(0);
					currentPropertyUuid = redirect.getProperty().getUuid();
					
					app.setInProperty(true);
					
					if (storage.existPropertyDetails(currentPropertyUuid)) {
						intent = new Intent(this, LobbyPageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

						intent.putExtra("propertyUuid", currentPropertyUuid);
					} else {
						intent = new Intent(this, getPreCacheActivity());
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

						intent.putExtra("propertyUuid", currentPropertyUuid);
					}
				} else {
					// A single page that is not a lone redirect goes to pre-cache with a null
					// propertyUuid.
					intent = new Intent(this, getPreCacheActivity());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					intent.putExtra("propertyUuid", currentPropertyUuid);
				}
			} else {
				// With zero pages or more than one, all pages are handed to the lobby and
				// propertyUuid is null.
				List<DynamicPage> pages = appDetails.getPages();
				getTC2Application().setAllPropertyPages(pages);
				
				intent = new Intent(this, LobbyPageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

				intent.putExtra("propertyUuid", currentPropertyUuid);
			}
		}
		
		if (intent != null) {
			startActivity(intent);
		}
	}
	
	public Class<?> getPreCacheActivity() {
		return PreCacheActivity.class;
	}
	
	class LoadAppDetails extends AsyncTask<Void, Void, ApplicationDetails> {
		
		private ResponseException ex;
		
		@Override
		protected void onPreExecute() {
			updateProgress(true);
		}
		
		@Override
		protected ApplicationDetails doInBackground(Void ... params) {
			ApplicationDetails details = null;
			try {
				details = app.getClient().loadApplicationDetails();
			} catch (ResponseException ex) {
				this.ex = ex;
			}
			return details;
		}
		
		@Override
		protected void onPostExecute(ApplicationDetails result) {
			updateProgress(false);
			
			// A null result without an exception is still treated as a failure.
			if (ex == null && result == null) {
				ex = new ResponseException("", "Empty response from server.");
			}
			
			if (ex != null) {
				showMessageDialog(getResources().getString(R.string.error),
						getResources().getString(R.string.error_no_connection), DIALOG_ID_EXIT);
			} else {
				app.setAuthenticated(false);
				String uuid = null;
				// The property uuid is taken only when the first page holds a single Redirect;
				// otherwise pre-cache gets null.
				if (uuid == null && result.getPages().size() > 0) {
					List<DynamicElement> pageElements = result.getPages().get(0).getElements();
					
					if (pageElements != null && pageElements.size() == 1 && pageElements.get(0) instanceof Redirect) {
						Redirect redirect = (Redirect)pageElements.get(0);
						uuid = redirect.getProperty().getUuid();
					}
				}
				
				Intent intent = null;
				intent = new Intent(StartActivity.this, getPreCacheActivity());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("propertyUuid", uuid);
				
				startActivity(intent);
				// Passing 0, 0 turns off the transition animation into the pre-cache screen.
				StartActivity.this.overridePendingTransition(0, 0);
			}
		}
	}
	
	class LoadUserDetails extends AsyncTask<Object, Void, AuthenticationDetails> {
		
		private ResponseException ex;
		
		@Override
		protected void onPreExecute() {
			showProgressDialog(getResources().getString(R.string.signin_in));
		}
		
		@Override
		protected AuthenticationDetails doInBackground(Object ... params) {
			String username = (String)params[0];
			String password = (String)params[1];
			String userHash = (String)params[2];
			
			AuthenticationDetails authDetails = null;
			try {
				// The third argument is passed as an empty string; the stored hash goes in the
				// fourth.
				authDetails = app.getClient().loadAuthenticationDetails(username, password, "", userHash);
				// A ResponseException from the message calls does not set ex, so a loaded
				// authDetails still counts as a successful sign-in.
				try {
					List <MessageBox> messages = WebServiceStub.getInstance(getApplicationContext()).getMessages();
					CheckForReadMessages(messages);
				} catch (ResponseException messageEx) {
					// Message errors do not affect the sign-in result.
				}
			} catch (ResponseException ex) {
				this.ex = ex;
			}
			return authDetails;
		}
		
		/**
		 * Finds the first message with status "new" in the first box named "Alerts"
		 * (case-insensitive) and marks only that one message as read.
		 */
		private void CheckForReadMessages(List <MessageBox> messages) throws ResponseException {
			String msbid = null ;
			String mid = null;
			// Set when the inner loop finds a match, so the outer loop also stops.
			boolean breakouterloop = false;
			if(messages != null && messages.size() >0){
		    	 for(int i = 0; i<messages.size();i++)
		    	 {
		    		 MessageBox mb = messages.get(i);
		    		 if (mb.getName().equalsIgnoreCase("Alerts"))
		    	 		{
		    			 for(int j = 0; j<mb.size();j++)
		    			 {	
		    				 Message m = mb.get(j);
		    				 if (m.getStatus().equalsIgnoreCase("new"))
		    				 {
		    				    msbid = mb.getId();
		    			        mid = m.getId();
		    			        breakouterloop = true;
		    			        break;
		    				 }
		    			 }
		    	 		}
				        if (breakouterloop)
				        	break;
				 }
		    	
		     }
			if (msbid != null && mid != null)
			 WebServiceStub.getInstance(getApplicationContext()).readMessage(msbid,mid);
		}
		
		@Override
		protected void onPostExecute(AuthenticationDetails result) {
			dismissProgressDialog();
			
			// Success needs both no exception and a non-null result.
			if (ex == null && result != null) {
				app.setAuthenticated(true);
				app.setInProperty(true);
				
				// Pages returned by sign-in replace the application's pages before the lobby
				// opens.
				app.setAllPropertyPages(result.getPages());
				
				Intent intent = new Intent(StartActivity.this, LobbyPageActivity.class);
				startActivity(intent);
			} else {
				app.setAuthenticated(false);
				app.setInProperty(false);
				// A failed sign-in falls back to signed-out property selection, which uses the
				// appDetails set by loadData.
				selectProperty();
			}
		}
	}
	
	/**
	 * Called with true and false around LoadAppDetails so a subclass can show and hide its
	 * progress UI.
	 */
	public abstract void updateProgress(boolean inProgress);
	
}
