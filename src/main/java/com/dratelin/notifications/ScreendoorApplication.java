/*
 * Turns incoming custom-scheme deep links into an in-app dialog. onCreate registers a runtime
 * receiver for VIEW intents whose authority is this package. That receiver reads the ad URL from
 * the query and relaunches the app's launch activity with the URL attached as an extra.
 * onActivityResumed then finds that extra on whichever activity resumes, removes it, and shows a
 * ScreendoorFragment with the URL as its argument.
 */
package com.dratelin.notifications;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.dratelin.ProximityApplication;
import com.dratelin.notifications.ui.ScreendoorFragment;

public class ScreendoorApplication extends ProximityApplication {

    /**
     * One key serves as both the launch-intent extra and the fragment argument, so both sides must
     * use it.
     */
    public final static String EXTRAS_SCREENDOOR_URL_KEY = "com.dratelin.notifications.mraid.url";

    @Override
    public void onActivityResumed(Activity activity)
    {
        super.onActivityResumed(activity);
        if ((activity.getIntent().getStringExtra(EXTRAS_SCREENDOOR_URL_KEY) != null)) {
            String url = activity.getIntent().getStringExtra(EXTRAS_SCREENDOOR_URL_KEY);
            // The extra is removed before the dialog is shown so that later resumes of the same
            // activity, which keep the same intent, do not show the dialog again.
            activity.getIntent().removeExtra(EXTRAS_SCREENDOOR_URL_KEY);
            Bundle arguments = new Bundle();
            arguments.putString(EXTRAS_SCREENDOOR_URL_KEY, url);
            ScreendoorFragment dialog = ScreendoorFragment.newInstance(arguments);
            dialog.show(activity.getFragmentManager(), "mraid.dialog");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri uri = intent.getData();
                // A link without this query parameter gives null, and the resulting null extra
                // means onActivityResumed shows nothing.
                String adUrl = uri.getQueryParameter("mraid.ad");
                Intent launchIntent = getPackageManager()
                        .getLaunchIntentForPackage(getPackageName());
                // NEW_TASK is needed because startActivity is called on the Application, not on an
                // activity.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.putExtra(EXTRAS_SCREENDOOR_URL_KEY, adUrl);
                startActivity(launchIntent);

            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("mobiquity");
        // A null port leaves the port unrestricted; only links whose host equals this package name
        // match.
        filter.addDataAuthority(this.getPackageName(), null);
        // Only senders that hold the SDK's signature permission reach it, as ClickthroughService
        // sends these deep links (ProximityManager.getBroadcastPermission, not yet set here).
        getApplicationContext().registerReceiver(receiver, filter,
                getPackageName() + ".permission.PROXIMITY", null);
    }
}
