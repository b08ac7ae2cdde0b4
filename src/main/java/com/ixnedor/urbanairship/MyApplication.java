/*
 * Overrides two TC2Application hooks to open this app's profile settings and sales details
 * screens. Both start activities from the application context rather than an activity, so each
 * intent sets FLAG_ACTIVITY_NEW_TASK.
 */
package com.ixnedor.urbanairship;

import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.ui.profile.ProfileSettingsActivity;
import com.ixnedor.ui.sales.SalesDetailsScreen;
import com.galbenix.TC2Application;
import com.galbenix.model.salesandevets.SalesItem;
import com.dorvofen.core.PwCoreSession;

/**
 * Application subclass. At startup it registers Dorvofen keys, Google Analytics and Crashlytics,
 * and it supplies the activities the shared TC2Application code opens.
 */
public class MyApplication extends TC2Application {

    @Override
    public void onCreate() {
        // Parent setup runs first so the registrations below happen on an initialised application.
        super.onCreate();
        PwCoreSession.getInstance().registerKeys(this);
        initGoogleAnalytics(R.xml.analytics);

        Crashlytics.start(this);
        // Uses the package name as the crash report user identifier.
        Crashlytics.setUserIdentifier(getPackageName());

    }

    @Override
    public void startInitialProfileSettingsActivity() {
        Intent intent = new Intent(this, ProfileSettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Opens the profile settings screen at position 0.
        intent.putExtra("POSITION", 0);
        startActivity(intent);
    }

    @Override
    public void startCustomSalesDescriptionActivity(SalesItem salesItem) {
        Intent intent = new Intent(this, SalesDetailsScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Copies the sale fields into extras under these key names; the details screen has to read
        // the same keys.
        intent.putExtra("IMAGE_URL", salesItem.getImageUrl());
        intent.putExtra("DESCRIPTION", salesItem.getDescription());
        intent.putExtra("TITLE", salesItem.getName());
        intent.putExtra("RETAILER_ID", salesItem.getRetailerId());
        intent.putExtra("SALE_ID", salesItem.getSaleId());
        startActivity(intent);
    }
}
