/*
 * Lets the user pick one of six languages and applies the choice. Three parallel arrays share
 * positions: display names, locale codes and app UUID strings. A tapped row therefore selects the
 * matching code and UUID, which are written straight to shared preferences and the request
 * parameters. Continue saves the language and UUID to storage, registers the push token, logs an
 * analytics event and switches the app locale. It then moves on to the lobby when opened from
 * settings, or to the license screen otherwise. Back asks before quitting, and screen time is
 * measured between onResume and onPause when analytics are enabled.
 */
package com.galbenix.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixStorageImpl;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.WebService;
import com.galbenix.webservice.RequestParam;
import com.galbenix.webservice.WebServiceStub;
import com.dorvofen.analytics.PwAnalyticsModule;

import java.util.Locale;

public class LanguageSelectorActivity extends GeneralActivity {

	/**
	 * Button id handed to setContinueButton, which makes it visible and attaches the continue
	 * logic.
	 */
	public static final int CONTINUE_BUTTON = R.id.continueButton;

	public ListView listView;
	/**
	 * Null until a row is tapped; continue reads it to choose the locale.
	 */
	public String selectedLanguage = null;
	private SharedPreferences prefs;
	private GalbenixStorage storage = null;
	/**
	 * Comes from the "isSettings" intent extra and decides where continue leads.
	 */
	private boolean isSettings = false;
	private Button continue_button = null;
	public String selectedAppuuid = null;
	private RequestParam reqParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_language);
		hideActionBar();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// One editor is created here and reused by every row tap.
		SharedPreferences.Editor editor = prefs.edit();
		continue_button = (Button) findViewById(R.id.continueButton);
		storage = new GalbenixStorageImpl(this);
		onSetLanguageTitle();
		continue_button.setText(getResources().getString(
				R.string.language_continue));
		isSettings = getIntent().getBooleanExtra("isSettings", false);
		listView = (ListView) findViewById(R.id.language_list);

		// Index i in values, language_locale and app_UUIDS must describe the same language, so add
		// or reorder entries in all three together.
		final String[] values = new String[] {
				getResources().getString(R.string.language_english),
				getResources().getString(R.string.simplified_chinese),
				getResources().getString(R.string.traditional_chinese),
				getResources().getString(R.string.language_korean),
				getResources().getString(R.string.language_spanish),
				getResources().getString(R.string.language_portugues) };

		// For example, tapping position 1 picks "zh-CHS", which continue later maps to
		// Locale.SIMPLIFIED_CHINESE.
		final String[] language_locale = new String[] { "en", "zh-CHS",
				"zh-CHT", "ko", "es", "pt" };
		final String[] app_UUIDS = new String[] {
				getResources().getString(R.string.app_uuid_en),
				getResources().getString(R.string.app_uuid_cn_simp),
				getResources().getString(R.string.app_uuid_cn_trad),
				getResources().getString(R.string.app_uuid_korean),
				getResources().getString(R.string.app_uuid_sp),
				getResources().getString(R.string.app_uuid_portu)};

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.language_list_item, values);
		reqParam = RequestParam.getInstance(getApplicationContext());
		// Assign adapter to ListView
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Single-choice mode needs the row checked explicitly to show the selection.
				listView.setItemChecked(position, true);
				selectedLanguage = language_locale[position];
				selectedAppuuid = app_UUIDS[position];
				// The UUID goes to the request parameters and preferences on every tap, before
				// continue is pressed.
				reqParam.updateAppUuid(selectedAppuuid);
				editor.putString(
						"language_app_uuid",selectedAppuuid);
				// commit writes synchronously, so the value is stored before the handler returns.
				editor.commit();
				if (!continue_button.isEnabled()) {
					continue_button.setEnabled(true);
				}

			}
		});
		setContinueButton(CONTINUE_BUTTON);
	}

	protected void onSetLanguageTitle() {
		((TextView) findViewById(R.id.selectlanguage)).setText(getResources()
				.getString(R.string.language_title));
	}

	@Override
	public void onBackPressed() {
		showChoiceDialog(getResources().getString(R.string.quit),
				getResources().getString(R.string.quit_message),
				1);
	}

	@Override
	public void onDialogFinished(DialogInterface dialog, int returnCode) {
		// Only dialog 1, the quit prompt from onBackPressed, with return code 3 exits; other codes
		// leave the screen open.
		if ((dialogId == 1)
				&& (returnCode == 3)) {
			getTC2Application().exit(this);
		}
	}

	private void setContinueButton(int buttonID) {
		Button button = (Button) findViewById(buttonID);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				storage.setLanguage(selectedLanguage);
				storage.setUuidForLanguage(selectedAppuuid);

				Log.d("LanguageSelectorActivity",
						"Selectedlanguage is " + storage.getLanguage());

				WebService client = WebServiceStub
						.getInstance(getApplicationContext());
				// Re-registers using the push token and app id currently held in WebServiceStub's
				// static fields.
				client.registerPushNotificationToken(
						WebServiceStub.mPushToken, false,
						WebServiceStub.mC2dmAppID,getApplicationContext());
			
				if (TC2Application.isMaaSEnabled()) {
					PwAnalyticsModule.addEventWithParameters(
						TC2Application.getAppContext(),
							"Language Selected",
							TC2Application.buildParameter(
								"Language",
								storage.getLanguage()));
				}

				Locale locale = null;

				// Maps the stored code to a Locale: "es" has no region, "pt" uses Portugal, and
				// any unmatched code falls back to English.
				if (selectedLanguage.equalsIgnoreCase("zh-CHS")) {
					locale = Locale.SIMPLIFIED_CHINESE;
				} else if (selectedLanguage.equalsIgnoreCase("zh-CHT")) {
					locale = Locale.TRADITIONAL_CHINESE;
				} else if (selectedLanguage.equalsIgnoreCase("en")) {
					locale = Locale.ENGLISH;
				} else if (selectedLanguage.equalsIgnoreCase("ko")) {
					locale = Locale.KOREAN;
				} else if (selectedLanguage.equalsIgnoreCase("es")) {
					locale = new Locale("es");
				}else if (selectedLanguage.equalsIgnoreCase("pt")) {
					locale = new Locale("pt", "PT");
				} else {
					locale = Locale.ENGLISH;

				}

				// Setting both the default locale and the base resources configuration makes later
				// resource lookups use the chosen language.
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config,
						null);

				// From settings, the screen only moves on when a last property UUID exists and its
				// details are stored; otherwise it stays open.
				if (isSettings) {
					String mlastPropertyUuid = storage.getLastPropertyUuid();
					if ((mlastPropertyUuid != null)
							&& storage.existPropertyDetails(mlastPropertyUuid)) {
						Intent intent = new Intent(getApplicationContext(),
								LobbyPageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("propertyUuid", mlastPropertyUuid);
						startActivity(intent);
						finish();
					}

				} else {
					// First-run path: opens the class from getLicenseActivity, clears activities
					// above it if already in the stack, and closes this screen.
					Intent intent = new Intent(LanguageSelectorActivity.this,
							getLicenseActivity());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}

			}

		});
	}

	/**
	 * Continue opens whatever this returns, so a subclass can return its own LicenseActivity
	 * subclass.
	 */
	public Class<? extends LicenseActivity> getLicenseActivity() {
		return LicenseActivity.class;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Starts the timed event that onPause ends under the same name, behind the same flag.
		if (TC2Application.isMaaSAnalyticsEnabled()) {
		    PwAnalyticsModule.startTimedEvent(
			    TC2Application.getAppContext(),
			    "User Screen Time Language Selector");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (TC2Application.isMaaSAnalyticsEnabled()) {
		    PwAnalyticsModule.endTimedEvent(
			    TC2Application.getAppContext(),
			    "User Screen Time Language Selector");
		}
	}
}
