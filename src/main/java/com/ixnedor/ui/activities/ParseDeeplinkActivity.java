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

/**
 * This activity routes an incoming link and finishes in every case, so it never remains on screen.
 */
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
		// The route is read from the URI host, not its path, so a URI whose host is EventsList
		// opens the events screen.
		String path = deepLink.getHost();
		if ("DirectoryList".equals(path)) {
			Intent aboutIntent = new Intent(context, DirectoryListActivity.class);
			aboutIntent.putExtra("TITLE", context.getResources().getString(R.string.DIRECTORY));
			context.startActivity(aboutIntent);
		} else if ("EventsList".equals(path)) {
			Intent eventIntent = new Intent(context, EventsScreen.class);
			context.startActivity(eventIntent);
		} else if ("SalesList".equals(path)) {
			Intent myProfileIntent = new Intent(context, SalesListActivity.class);
			context.startActivity(myProfileIntent);
			
		} else if ("Messages".equals(path)) {
			Intent myProfileIntent = new Intent(context, MyProfileActivity.class);
			myProfileIntent.putExtra("EXTRAS_GO_TO_MESSAGES", true);
			context.startActivity(myProfileIntent);
		} else if (path != null && path.contains("TextMessage")) {
			   String phoneNumber = deepLink.getQueryParameter("phonenumber");
			   Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNumber != null ? phoneNumber : "", null));
			    Intent chooserIntent = Intent.createChooser(sendIntent, context.getString(R.string.send_sms));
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
