/*
 * Routes a deep-link URI to an app screen or to an external handler. The activity has no view: it
 * passes its intent data to openDeeplink and then finishes, or finishes at once when there is no
 * data. openDeeplink picks the target by the URI host, then falls back to the scheme and finally
 * to the lobby screen.
 */
package com.ixnedor.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.ui.directory.DirectoryListActivity;
import com.ixnedor.ui.events.EventsScreen;
import com.ixnedor.ui.profile.MyProfileActivity;
import com.ixnedor.ui.sales.SalesListActivity;
import com.galbenix.ui.LobbyPageActivity;

public class ParseDeeplinkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		if ((intent != null) && (intent.getData() != null)) {
			Uri data = intent.getData();
			openDeeplink(this, data);
			finish();
		} else {
			finish();
		}

	}

	public static void openDeeplink(Context context, Uri deepLink) {
		String host = deepLink.getHost();
		// Hosts are matched case-sensitively and in this order, so the exact names win over the
		// TextMessage substring test.
		if ("DirectoryList".equals(host)) {
			Intent directoryIntent = new Intent(context, DirectoryListActivity.class);
			directoryIntent.putExtra("TITLE", context.getResources().getString(R.string.DIRECTORY));
			context.startActivity(directoryIntent);
		} else if ("EventsList".equals(host)) {
			Intent eventIntent = new Intent(context, EventsScreen.class);
			context.startActivity(eventIntent);
		} else if ("SalesList".equals(host)) {
			Intent salesIntent = new Intent(context, SalesListActivity.class);
			context.startActivity(salesIntent);
			
		} else if ("Messages".equals(host)) {
			Intent myProfileIntent = new Intent(context, MyProfileActivity.class);
			// Asks the profile screen to open on messages through the EXTRAS_GO_TO_MESSAGES flag.
			myProfileIntent.putExtra("EXTRAS_GO_TO_MESSAGES", true);
			context.startActivity(myProfileIntent);
		} else if (host != null && host.contains("TextMessage")) {
			   String phoneNumber = deepLink.getQueryParameter("phonenumber");
			   Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNumber != null ? phoneNumber : "", null));
			    Intent chooserIntent = Intent.createChooser(sendIntent, context.getString(R.string.send_sms));
			    // NEW_TASK is required because the chooser is started from the application context
			    // rather than from an activity.
			    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    try {
			     context.getApplicationContext().startActivity(chooserIntent);
			    } catch (ActivityNotFoundException ex) {
			     ex.printStackTrace();
			    }
			
		} else if (deepLink.getScheme().equals("http")) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, deepLink));
		} else {
			context.startActivity(new Intent(context, LobbyPageActivity.class));
		}
	}

}
