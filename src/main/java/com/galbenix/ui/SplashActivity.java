/*
 * Splash screen that leaves either after 5 seconds or on the first touch or trackball event,
 * whichever comes first. Both sources post message 0, and the handler acts only on the first one,
 * guarded by splashStoped. It then applies the stored language as the default locale and routes
 * onward: it calls the inherited loadData when the EULA is accepted and a language is set, or
 * otherwise opens the lobby, the license screen or the language selector. A crash-report handler
 * is installed when a resource flag is "true" and is restored in onDestroy.
 */
package com.galbenix.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.utils.PostMortemReportExceptionHandler;

import java.util.Locale;

public class SplashActivity extends StartActivity {
	private boolean isSettings = false;

	/**
	 * Set by the first message 0, so later timer or tap messages do nothing and routing happens at
	 * most once.
	 */
	private boolean splashStoped;

	/**
	 * Static reference to the application's storage, assigned when the splash handler runs.
	 */
	public static GalbenixStorage mStorage = null;

	protected PostMortemReportExceptionHandler	mDamageReport	= new PostMortemReportExceptionHandler(this);

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.splash);
		Message msg = new Message();
		msg.what = 0;
		// The 5000 ms timeout; a touch or trackball event can end the splash sooner.
		splashHandler.sendMessageDelayed(msg, 5000);
		app = (TC2Application) getApplication();
			 if (getResources().getString(R.string.use_uncaught_exception_handling).equalsIgnoreCase("true"))
				mDamageReport.initialize();
		
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		Message msg = new Message();
		msg.what = 0;
		// Uses the same what = 0 as the timer, so whichever message arrives first wins.
		splashHandler.sendMessage(msg);
		return true;
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Message msg = new Message();
		msg.what = 0;
		splashHandler.sendMessage(msg);
		return true;
	};

	@Override
	protected void onDestroy() {
		 if (getResources().getString(R.string.use_uncaught_exception_handling).equalsIgnoreCase("true"))
	           mDamageReport.restoreOriginalHandler();
	        // Drops a pending timer message so the handler does not route after this activity is
	        // destroyed.
	        splashHandler.removeMessages(0);
	        super.onDestroy();

	}

	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					if (!splashStoped) {
						splashStoped = true;

						GalbenixStorage storage = TC2Application.getStorage();

						mStorage = TC2Application.getStorage();

						app.clearDataIfNecessary();
						Locale  myLocale = null;
						 // With the language selector turned off, the language is forced to "en",
						 // so the locale below is always English in that setup.
						 if (getString(R.string.language_selector).equalsIgnoreCase("false"))
						 {
							storage.setLanguage("en");
						 } 
						 // An empty stored language means none has been chosen yet, and the locale
						 // is left unchanged.
						 if (!storage.getLanguage().equalsIgnoreCase(""))
						 {
							 // "zh-CHS" and "zh-CHT" map to the Chinese locale constants; any
							 // other code is used directly, for example "fr" becomes new
							 // Locale("fr").
							 if (storage.getLanguage().equalsIgnoreCase("zh-CHS"))
								 myLocale = Locale.SIMPLIFIED_CHINESE;
							 else if (storage.getLanguage().equalsIgnoreCase("zh-CHT"))
								 myLocale = Locale.TRADITIONAL_CHINESE;
							 else  if (storage.getLanguage().equalsIgnoreCase("en"))
								 myLocale = Locale.ENGLISH;
							 else
								 myLocale = new Locale(storage.getLanguage());
							    Locale.setDefault(myLocale);
								Configuration config = new Configuration();
								config.locale = myLocale;
								// Applying a fresh Configuration with only the locale set makes
								// this context's resources resolve strings in that language.
								getBaseContext().getResources().updateConfiguration(config, null);
						 }
						 Intent activity;
						
						// if EULA accepted and a language is chosen - load data
						// otherwise go to License or Language Selector screen
						isSettings = getIntent().getBooleanExtra("isSettings", false);
						// Data loads only when both the EULA is accepted and a language is set.
						if (storage.isEulaAccepted() && (!storage.getLanguage().equalsIgnoreCase(""))) {
							loadData();
						} else {
							// With the selector off, the language was just set to "en", so
							// reaching here means only that the EULA is not accepted.
							if (getString(R.string.language_selector).equalsIgnoreCase("false")) {
								Locale.setDefault(myLocale);
								Configuration config = new Configuration();
								config.locale = myLocale;
								getBaseContext().getResources().updateConfiguration(config, null);								
								// When the launching intent sets isSettings and the last property
								// is not cached, nothing is started and the splash stays open.
								if (isSettings) {
									String currentPropertyUuid = storage.getLastPropertyUuid();
									// open the lobby only if the last property is cached in storage
									if (currentPropertyUuid != null && storage.existPropertyDetails(currentPropertyUuid)) {
										activity = new Intent(getApplicationContext(), LobbyPageActivity.class);
										activity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

										activity.putExtra("propertyUuid", currentPropertyUuid);
										startActivity(activity);
										SplashActivity.this.finish();
									} 
								} else { 
									activity = new Intent(SplashActivity.this, LicenseActivity.class);
									activity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(activity);
									SplashActivity.this.finish();
								}
							} else {
								// The splash is not finished here, so it stays in the back stack
								// below the language selector.
								activity = new Intent(SplashActivity.this, LanguageSelectorActivity.class);
								startActivity(activity);
							}
						}
					}
					break;
				}
			}
		}
	};

	@Override
	public void updateProgress(boolean isInProgress) {
		if (isInProgress) {
			// Shown while the inherited LoadAppDetails task fetches application details.
			showProgressDialog("Loading application details...");
		} else {
			dismissProgressDialog();
		}
	}

}
