/*
 * Loads a dynamic list page from the server and shows it in the dynamic page activity. loadPages
 * reads the data source id, optional form XML and content frame id from the intent, then LoadList
 * builds a form-encoded request, stores all returned pages in the application and picks the first
 * lobby page to display. onDestroy clears those shared result pages again.
 */
package com.galbenix.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.GalbenixClient;
import com.galbenix.model.ResponseException;
import com.galbenix.model.dyncontent.DynamicPage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class DynamicListActivity extends DynamicPageActivity {

	public static String mContentFrameUUID;

	@Override
	protected boolean loadPages(Intent intent) {

		String dataSourceUuid = intent.getStringExtra("dataSourceUuid");
		String formXML = intent.getStringExtra("formXML");
		// Static field: the last value loaded by any instance is what every reader of the class
		// field sees.
		mContentFrameUUID = intent.getStringExtra("mContentFrameUUID");
		new LoadList().execute(dataSourceUuid, formXML);

		// Returns false; the page is shown later, when LoadList calls updateGUI from
		// onPostExecute.
		return false;
	}

	private class LoadList extends AsyncTask<String, Void, Void> {
		private ResponseException ex;

		@Override
		protected void onPreExecute() {
			showProgressDialog("Please wait");
		}

		@Override
		protected Void doInBackground(String... params) {

			// The body is form=<encoded XML>&datasource=<id>; with no form XML and id abc it
			// becomes "form=%3Cform%2F%3E&datasource=abc", and the datasource value itself is not
			// encoded.
			String xml = "";
			if (params[1] == null) {
				params[1] = "<form/>";
			}

			try {
				xml = "form=" + URLEncoder.encode(params[1], "UTF-8") + "&";
			} catch (UnsupportedEncodingException e) {
			}

			xml += "datasource=" + params[0];
			TC2Application tc2Application = getTC2Application();
			String buildingUUID = TC2Application.getStorage().getLastPropertyUuid();
			GalbenixClient apiClient = tc2Application.getClient();
			try {

				pages = apiClient.loadDynamicList(buildingUUID, xml);

				if (pages != null) {
					tc2Application.setAllResultPages(pages);
					// The first page flagged as lobby becomes the displayed page; if none is
					// flagged, page is left as it was and onPostExecute may report the database
					// error.
					for (DynamicPage tempPage : pages) {
						if (tempPage.isLobby()) {
							page = tempPage;
							break;
						}
					}

				}

			} catch (ResponseException ex) {
				this.ex = ex;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dismissProgressDialog();
			// A request error takes priority over the page check; in both error dialogs the close
			// button finishes this activity.
			if (ex != null) {
				showMessageDialog(getResources().getString(R.string.error), ex.getSmpkStatusMessage());
				messageDialog.setButton1(getResources().getString(R.string.close), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DynamicListActivity.this.finish();
					}
				});

			} else if (page != null) {
				updateGUI(page, null);
			} else {
				showMessageDialog(getResources().getString(R.string.error), "Can`t read database");
				messageDialog.setButton1(getResources().getString(R.string.close), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DynamicListActivity.this.finish();
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The result list held by the application is cleared here, the same list the header's home
		// button clears.
		ArrayList<DynamicPage> _listPages = getTC2Application().getAllResultPages();
		if (_listPages != null)
			_listPages.clear();
		pages = null;
		super.onDestroy();

	}


}
