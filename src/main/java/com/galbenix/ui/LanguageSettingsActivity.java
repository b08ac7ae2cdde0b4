/*
 * Changes the app language from settings. The stored code is matched against the locale array to
 * preselect an entry, which a button displays. The button opens a single-choice dialog, and
 * picking an item updates the selection and switches the locale at once, so this screen's labels
 * redraw in the new language. Continue applies the UUID to the request parameters and wipes
 * storage, keeping the last code version. It then saves the new language and UUID, marks the EULA
 * accepted, clears the static menus and restarts the app.
 */
package com.galbenix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixStorageImpl;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.webservice.RequestParam;

import java.util.Locale;

public class LanguageSettingsActivity extends Activity {

    private TC2Application app;
    private RequestParam reqParam;
    public String selectedLanguage = null;
    /**
     * Holds this activity so the listeners can pass it as the dialog builder's context.
     */
    private LanguageSettingsActivity _activity = null;
    private GalbenixStorage storage = null;
    private boolean isSettings = false;
    private TextView select_language = null;
    private AlertDialog alert = null;
    /**
     * Shared index into the three arrays; it stays 0, English, when the stored language matches no
     * code.
     */
    private int nSelected = 0;
    public String selectedAppuuid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

	// The check ignores case, so "FALSE" also requests finish.
	if (getString(R.string.language_selector)
		.equalsIgnoreCase("false")) {
	    finish();
	}
	super.onCreate(savedInstanceState);
	setContentView(R.layout.language_settings);
	_activity = this;
	select_language = ((TextView) findViewById(R.id.selectLanguage));
	final Button continue_button = (Button) findViewById(R.id.continueButton);
	final Button language_btn = (Button) findViewById(R.id.language);
	storage = new GalbenixStorageImpl(this);
	selectedLanguage = storage.getLanguage();
	reqParam = RequestParam.getInstance(getApplicationContext());
	// Positions in values, language_locale and app_UUIDS must line up, as they are all read with
	// the same index.
	final String[] values = new String[] {
		getResources().getString(R.string.language_english),
		getResources().getString(R.string.simplified_chinese),
		getResources().getString(R.string.traditional_chinese),
		getResources().getString(R.string.language_korean),
		getResources().getString(R.string.language_spanish),
		getResources().getString(R.string.language_portugues) };
	final String[] language_locale = new String[] { "en", "zh-CHS",
		"zh-CHT", "ko", "es", "pt" };
	final String[] app_UUIDS = new String[] {
		getResources().getString(R.string.app_uuid_en),
		getResources().getString(R.string.app_uuid_cn_simp),
		getResources().getString(R.string.app_uuid_cn_trad),
		getResources().getString(R.string.app_uuid_korean),
		getResources().getString(R.string.app_uuid_sp),
		getString(R.string.app_uuid_portu) };

	// For example, stored "ko" matches at i = 3, so the button shows values[3] and the UUID comes
	// from app_UUIDS[3].
	for (int i = 0; i < language_locale.length; i++) {
	    if (language_locale[i].equalsIgnoreCase(storage
		    .getLanguage())) {
		nSelected = i;
		break;
	    }
	}
	language_btn.setText(values[nSelected]);
	selectedAppuuid = app_UUIDS[nSelected];
	select_language.setText(getResources().getString(
		R.string.language_title));
	continue_button.setText(getResources().getString(
		R.string.language_continue));
	isSettings = getIntent().getBooleanExtra("isSettings", false);

	language_btn.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
			_activity);
		builder.setTitle(getResources().getString(
			R.string.language_title));

		// The dialog opens with nSelected checked, so reopening it shows the last pick.
		builder.setSingleChoiceItems(values, nSelected,
			new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,
				    int item) {
				language_btn.setText(values[item]);
				selectedLanguage = language_locale[item];
				selectedAppuuid = app_UUIDS[item];
				nSelected = item;
				Log.d("Selectedlanguage is ", selectedLanguage);
				Locale locale = null;
				// Every item resolves to one of the six codes, so one branch below always assigns
				// locale.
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
				} else if (selectedLanguage.equalsIgnoreCase("pt")) {
				    locale = new Locale("pt", "PT");
				}

				// The locale is applied before the labels are re-read below, so they appear in the
				// new language.
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getBaseContext().getResources()
					.updateConfiguration(config, null);
				select_language.setText(getResources()
					.getString(R.string.language_title));
				continue_button
					.setText(getResources()
						.getString(
								R.string.language_continue));
				// Tapping a single-choice item does not close the dialog on its own, so the alert
				// built below is dismissed here.
				alert.dismiss();
			    }
			});
		alert = builder.create();
		alert.show();

	    }
	});

	continue_button.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		reqParam.updateAppUuid(selectedAppuuid);
		app = (TC2Application) getApplication();
		// The version code is read before deleteAllData so it can be written back after the wipe.
		int versionCode = storage.getLastCodeVersiont();
		storage.deleteAllData();
		storage.setLanguage(selectedLanguage);
		storage.setUuidForLanguage(selectedAppuuid);
		// The wiped storage still records the license as accepted, so it need not be shown again.
		storage.setEulaAccepted(true);
		storage.setNewCodeVersion(versionCode);
		// The static menu lists are cleared together with storage before the restart.
		TC2Application.leftMenus = null;
		TC2Application.rightMenus = null;
		app.restart(LanguageSettingsActivity.this);

	    }
	});
    }
}
