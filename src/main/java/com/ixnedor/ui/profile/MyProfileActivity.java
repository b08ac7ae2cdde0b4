/*
 * Shows the user's profile screen with three tabs: messages, favorites, and links into the profile
 * settings. onCreate reads stored profile state, initViews sizes and wires the tabs, and loadData
 * merges server messages with stored notifications into one list. Server rows come first and
 * notification rows start at mListOffset, with mListedNotifications mapping each of those rows
 * back to its notification. FavTask loads favorite stores, sales and events off the main thread,
 * and the category spinner chooses which of them the shared list shows. Swiping a row left exposes
 * its delete button, and animateRemoval removes that row, saves erased notifications and slides
 * the remaining rows into place.
 */
package com.ixnedor.ui.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.model.RegisteredNotification;
import com.ixnedor.receivers.BeaconsReceiver;
import com.ixnedor.ui.activities.ParseDeeplinkActivity;
import com.ixnedor.ui.directory.DirectoryAdapter;
import com.ixnedor.ui.events.EventAdapter;
import com.ixnedor.ui.sales.SalesAdapter;
import com.ixnedor.ui.sales.SalesListActivity;
import com.ixnedor.utils.PrefUtils;
import com.galbenix.TC2Application;
import com.galbenix.client.GalbenixClientImpl;
import com.galbenix.model.Event;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.ResponseException;
import com.galbenix.model.directory.DirectoryWithOffer;
import com.galbenix.model.messages.Message;
import com.galbenix.model.messages.MessageBox;
import com.galbenix.model.salesandevets.SalesItem;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.tools.IndexableListView;
import com.galbenix.webservice.WebServiceStub;
import com.dratelin.ProximityManager;
import com.dratelin.model.content.Notification;
import com.dratelin.model.stats.TrackingAudience;
import com.dratelin.model.stats.TrackingUser;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * One ListView, lvMessages, is shared by the messages and favorites tabs, and its adapter is
 * swapped as tabs and spinner entries change. The row adapter, the touch listener and
 * animateRemoval all work on the same activity fields, listMessages, mListOffset and the two
 * notification lists, so these must be changed together.
 */
public class MyProfileActivity extends DefaultGeneralActivity implements
        View.OnClickListener {

    /**
     * Intent extra key; a true value makes the screen switch to the messages tab once the first
     * layout has run.
     */
    public static final String EXTRAS_GO_TO_MESSAGES = "EXTRAS_GO_TO_MESSAGES";

    /**
     * Subject of the platform's default debug signing certificate; isDebugBuild compares each
     * signing certificate of the package against it.
     */
    private static final X500Principal DEBUG_DN = new X500Principal(
            "CN=Android Debug,O=Android,C=US");

    private RelativeLayout rbMessagesBtn;

    private RelativeLayout rbFavoritesBtn;

    private RelativeLayout rbAertNotificationBtn;

    private LinearLayout llManageProfile;

    private TextView tvManageProfile;

    private IndexableListView lvMessages;

    private LinearLayout llHeader;

    private LinearLayout llMsgDesc;

    private LinearLayout llEdit;

    private LinearLayout llList;

    private TextView tvName;

    private TextView tvEmail;

    private Spinner favSpinner;

    private RelativeLayout rlSpinner;

    private TextView tvFavCount;

    private TextView tvMsgCount;

    private ArrayAdapter<String> categoryAdapter;

    private List<Event> favEventItems;

    private List<SalesItem> favSalesItems;

    private List<DirectoryWithOffer> favDirItems;

    private List<MessageBox> listMessages;

    private GalbenixStorage storage;

    private GalbenixClientImpl client;

    private String propertyUuid;

    private Activity mActivity;

    private EventAdapter eventsAdapter;

    private SalesAdapter salesAdapter;

    private DirectoryAdapter dirAdapter;

    /**
     * Layout params of rlSpinner, captured in the post runnable in initViews; the tab handlers set
     * their height to 0 to hide the category spinner and to spinnerHeight to show it, then hand
     * them back with setLayoutParams.
     */
    private LinearLayout.LayoutParams params;

    /**
     * The four slide animations are built in the post runnable from the list's measured width, so
     * they exist only after the first layout.
     */
    private Animation animFromLeft;

    private Animation animToLeft;

    private Animation animFromRight;

    private Animation animToRight;

    /**
     * Length in milliseconds of each slide between the message list and the message detail panel.
     */
    private final int animDuration = 200;

    private TextView tvMsgDesc;

    private MyProfileCustomBaseAdapter customAdapter;

    private MessagesAdapter messageAdapter;

    private SharedPreferences pref;

    private TextView tv_nice_to_meet_you;
    private TextView tv_more_about_yourself;

    /**
     * Height read from a dimension resource; the favorites tab restores rlSpinner to it on the
     * first scroll.
     */
    private int spinnerHeight = 0;

    /**
     * Action of the broadcast that makes the receiver registered in onResume reload the messages.
     */
    public static final String MESSAGE_UPDATE_MESSAGES = "com.ixnedor.MESSAGE_UPDATE_MESSAGES";

    private BroadcastReceiver receiver;

    /**
     * Read once from the launch intent in onCreate and checked at the end of the post runnable in
     * initViews.
     */
    private boolean mGoToMessages = false;
    private int mListOffset; // Number of server messages; notification messages follow them.
    /**
     * Sorted in loadData. Holds every stored notification, also those that got no row (erased by
     * the user or too old); it is what updateNotifications saves.
     */
    private List<RegisteredNotification> mNotifications = new ArrayList<RegisteredNotification>();
    /**
     * The notifications that got a row, in row order. Row indexes at or after mListOffset map onto
     * this list.
     */
    private List<RegisteredNotification> mListedNotifications = new ArrayList<RegisteredNotification>();
    /**
     * Notification whose row was last opened. The row click handler sets it to null first, so it
     * stays null after opening a server message row; ivGo uses it to choose between the sales list
     * and a deeplink.
     */
    private Notification mSelectedNotification = new Notification();

    /**
     * True only while the messages tab is showing; the spinner listener reads it to put the
     * messages adapter back after a favorites rebuild.
     */
    private boolean mMessagesTabSelected = false;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // This must come before loadData, because loadData counts recent rows against recentLimit
        // through getRecentListMessagesSize.
        if ( isDebugBuild ( context ) )
        {
            recentLimit = 15 * 60 * 1000;  // Override recent limit to 15 minutes in debug.
        }

        setContentView(R.layout.my_profile_layout);
        mActivity = this;
        tvMainTitle.setText(getString(R.string.MyProfile));

        spinnerHeight = (int) getResources().getDimension(R.dimen.spinner_height);
        // The PROFILE_DATA preferences hold the name, email and interests that onResume and
        // FavTask read.
        pref = getSharedPreferences("PROFILE_DATA", MODE_PRIVATE);
        client = (GalbenixClientImpl) TC2Application.client;
        storage = TC2Application.getStorage();
        // Property id passed to each storage query in FavTask.
        propertyUuid = storage.getLastPropertyUuid();

        if (getIntent().getExtras() != null) {
            mGoToMessages = getIntent().getExtras().getBoolean(
                    EXTRAS_GO_TO_MESSAGES, false);
        }

        // initViews runs first because loadData writes tvMsgCount, which initViews looks up.
        initViews();
        loadData();

        TC2Application.trackScreen("PROFILE");
    }

    private void initViews() {
        rbMessagesBtn = (RelativeLayout) findViewById(R.id.rl_messages);
        rbFavoritesBtn = (RelativeLayout) findViewById(R.id.rl_favourites);
        rbAertNotificationBtn = (RelativeLayout) findViewById(R.id.rl_alert_notification);
        llManageProfile = (LinearLayout) findViewById(R.id.llManageProfile);
        lvMessages = (IndexableListView) findViewById(R.id.list_messages);
        llHeader = (LinearLayout) findViewById(R.id.llHeader);
        llMsgDesc = (LinearLayout) findViewById(R.id.llMsgDesc);
        llEdit = (LinearLayout) findViewById(R.id.llEdit);
        llList = (LinearLayout) findViewById(R.id.llList);
        tvName = (TextView) findViewById(R.id.tvName);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tv_nice_to_meet_you = (TextView) findViewById(R.id.text_nice_to_meet_you);
        tv_more_about_yourself = (TextView) findViewById(R.id.text_more_about_yourself);
        favSpinner = (Spinner) findViewById(R.id.spnr_favorite);
        rlSpinner = (RelativeLayout) findViewById(R.id.rlSpinner);
        tvFavCount = (TextView) findViewById(R.id.tvFavCount);
        tvMsgCount = (TextView) findViewById(R.id.tvMsgCount);

        tvMsgDesc = (TextView) findViewById(R.id.tvMsgDesc);
        tvManageProfile = (TextView) findViewById(R.id.tvManageProfile);
        TextView tvMsgDetailsHeader = (TextView) findViewById(R.id.tvMsgDetailsHeader);
        tvMsgDetailsHeader.setTypeface(
                TC2Application.get(getApplicationContext(), "ProximaNovaA-Regular.otf"),
                Typeface.NORMAL);
        tvMsgDesc.setTypeface(
                TC2Application.get(getApplicationContext(), "ProximaNovaA-Regular.otf"),
                Typeface.NORMAL);
        tvManageProfile.setTypeface(Typeface.DEFAULT_BOLD);
        tv_nice_to_meet_you.setTypeface(
                TC2Application.get(getApplicationContext(), "ProximaNovaA-Regular.otf"),
                Typeface.NORMAL);
        tv_more_about_yourself.setTypeface(TC2Application.get(getApplicationContext(),
                "ProximaNovaA-Regular.otf"), Typeface.NORMAL);

        // Size the tab buttons and the header to the screen width
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int widthDisplay = display.getWidth();

        // widthDisplay / 320 is integer division, so the scale goes in whole steps: a 720 px
        // screen gives 2, a height of 112 and side tabs (720 - 112) / 2 = 304 px wide; a 480 px
        // screen gives 1, and any width under 320 gives 0.
        int reallyHeight = (56 * (widthDisplay / 320));
        int reallyWidth = ((widthDisplay) - (56 * (widthDisplay / 320)))
                / 2;

        // The favorites and messages tabs share the width left after the alert tab, and all three
        // get the same height plus 10 px; the header is 101 scaled units plus 10 px tall, 212 px
        // on a 720 px screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                reallyWidth, (reallyHeight + 10));
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                (56 * (widthDisplay / 320)), (reallyHeight + 10));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ((101 * (widthDisplay / 320)) + 10));

        rbFavoritesBtn.setLayoutParams(params);
        rbMessagesBtn.setLayoutParams(params);
        rbAertNotificationBtn.setLayoutParams(params1);
        llHeader.setLayoutParams(params2);

        // setting listeners
        rbMessagesBtn.setOnClickListener(this);
        rbFavoritesBtn.setOnClickListener(this);
        rbAertNotificationBtn.setOnClickListener(this);
        llManageProfile.setOnClickListener(this);

        findViewById(R.id.tvFavoriteStore).setOnClickListener(this);
        findViewById(R.id.tvInterests).setOnClickListener(this);
        findViewById(R.id.tvMailSignUp).setOnClickListener(this);
        findViewById(R.id.tvSalesAlerts).setOnClickListener(this);
        findViewById(R.id.ivEdit).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.llHeader).setOnClickListener(this);
        findViewById(R.id.ivGo).setOnClickListener(this);

        // Spinner entries at positions 0, 1 and 2 match the cases in showsFavoriteListItems: all
        // sections, sales only, events only.
        categoryAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item_dinner, new String[] {
                        "All", "Sales", "Events"
                });
        categoryAdapter
                .setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        showCategorySpinner();

        // Posting defers this until after layout, when lvMessages has its real width; read
        // earlier, the width would be 0 and the slide animations would not move.
        rlSpinner.post(new Runnable() {

            @Override
            public void run() {
                MyProfileActivity.this.params = (LinearLayout.LayoutParams) rlSpinner
                        .getLayoutParams();
                // Height 0 hides the spinner row. params is the object rlSpinner holds, so later
                // tab handlers change it in place and pass it back.
                MyProfileActivity.this.params.height = 0;
                // Opens the profile-links tab as the starting tab; the tab handlers below need
                // params, which is only set just above.
                rbAertNotificationBtn.performClick();
                animFromLeft = new TranslateAnimation(-lvMessages.getWidth(), 0,
                        0, 0);
                animFromLeft.setDuration(animDuration);

                animToLeft = new TranslateAnimation(0, -lvMessages.getWidth(),
                        0, 0);
                animToLeft.setDuration(animDuration);

                animFromRight = new TranslateAnimation(lvMessages.getWidth(),
                        0, 0, 0);
                animFromRight.setDuration(animDuration);

                animToRight = new TranslateAnimation(0, lvMessages.getWidth(),
                        0, 0);
                animToRight.setDuration(animDuration);

                // The messages tab is opened after the animations exist, since opening a message
                // row and ivBack use them.
                if (mGoToMessages) {
                    rbMessagesBtn.performClick();
                }
            }
        });

    }

    /**
     * Fetches server messages on the calling thread, which is the main thread for onCreate and the
     * broadcast receiver. If getMessages throws ResponseException the rest is skipped, so
     * messageAdapter and tvMsgCount keep their earlier values, which on the first run means no
     * adapter.
     */
    private void loadData() {
        try {
            listMessages = WebServiceStub.getInstance(this).getMessages();

            mNotifications = BeaconsReceiver.getNotifications(context, true).notificationsList;

            // Sorted before rows are appended, so notification rows follow the order of
            // mNotifications. Each one given a row is added to mListedNotifications alongside it.
            Collections.sort(mNotifications);
            mListedNotifications = new ArrayList<RegisteredNotification>();

            // A null result from the service becomes an empty list, so the notification rows
            // start at row 0.
            if (listMessages == null) {
                listMessages = new ArrayList<MessageBox>();
                mListOffset = 0;
            } else {
                mListOffset = listMessages.size();
            }

            for (RegisteredNotification n : mNotifications )
            {
                try {
                    Calendar now = Calendar.getInstance();
                    // Age of the notification in milliseconds, measured from its stored calendar
                    // time to now.
                    long difference = now.getTimeInMillis () - n.calendar.getTimeInMillis ();
                    // The L suffix keeps the product in long arithmetic: 31 * 24 * 60 * 60 * 1000
                    // is 2,678,400,000, which is more than the int maximum of 2,147,483,647 and
                    // would overflow as int.
                    long limit = 31L * 24 * 60 * 60 * 1000; // 31 days in millis.
                    if ( isDebugBuild ( context ) )
                    {
                        // 30 * 60 * 1000 = 1,800,000 ms, so in debug builds notifications older
                        // than half an hour get no row.
                        limit = 30 * 60 * 1000;
                    }
                    if ( difference < limit
                            && ! n.erasedByUser )
                    {
                        MessageBox m = new MessageBox();
                        m.setName(n.notification.getMessage().getTitle());
                        // The row id is built from the notification id and its calendar millis;
                        // the row click handler and animateRemoval rebuild the same expression to
                        // find the notification behind a row, so all three must stay alike.
                        m.setId ( n.notification.getId () + n.calendar.getTimeInMillis () );
                        m.add(new Message(n.notification.getId () + n.calendar.getTimeInMillis(),
                                n.notification.getMessage().getTitle(), n.calendar
                                .toString(),
                                "seen",
                                n.notification.getMessage().getText()));
                        // Both adds come last and together, so a failure earlier in the block adds
                        // to neither list and row position - mListOffset keeps pointing at the
                        // right entry of mListedNotifications.
                        listMessages.add ( m );
                        mListedNotifications.add ( n );
                    }
                } catch ( Exception ex )
                {
                    // A notification that fails to build a row is only logged and skipped; the
                    // loop goes on with the next one.
                    ex.printStackTrace();
                }
            }

            // The adapter keeps the listMessages object itself, so its remove also shrinks
            // listMessages, which getRecentListMessagesSize walks.
            messageAdapter = new MessagesAdapter(listMessages, mOnTouchListener);

            if (listMessages != null) {
                // The count is every server message plus each listed notification whose age is
                // within recentLimit.
                tvMsgCount.setText(getRecentListMessagesSize() + "");
            } else {
                tvMsgCount.setText("0");
            }
        } catch (ResponseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Dispatches clicks for the tabs and the profile links. Each profile link opens
     * ProfileSettingsActivity with a POSITION extra from 0 to 3, and
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an open instance forward instead of stacking a new
     * one.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tvFavoriteStore:
            case R.id.ivEdit:
                Intent intent = new Intent(this, ProfileSettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("POSITION", 0);
                startActivity(intent);
                break;
            // Messages tab: shows the list with the messages adapter and hides the detail panel,
            // the profile links and the spinner.
            case R.id.rl_messages:
                mMessagesTabSelected = true;
                llList.setVisibility(View.VISIBLE);
                llManageProfile.setVisibility(View.GONE);
                lvMessages.setVisibility(View.VISIBLE);
                llMsgDesc.setVisibility(View.GONE);

                // messageAdapter is null when loadData failed on its first run; the list then
                // keeps whatever adapter it had.
                if (messageAdapter != null) {
                    lvMessages.setAdapter(messageAdapter);
                }

                rbFavoritesBtn
                        .setBackgroundResource(R.drawable.profile_favorites_button);
                rbAertNotificationBtn
                        .setBackgroundResource(R.drawable.profile_alert_notification);
                rbMessagesBtn
                        .setBackgroundResource(R.drawable.profile_messages_button_selected);
                params.height = 0;
                rlSpinner.setLayoutParams(params);
                // Drops the favorites tab's one-shot scroll listener so scrolling messages does
                // not reveal the spinner.
                lvMessages.setOnScrollListener(null);
                lvMessages.setDividerHeight(2);
                break;
            // Favorites tab: the spinner stays hidden until the first scroll, and the favorites
            // are reloaded in the background.
            case R.id.rl_favourites:
                mMessagesTabSelected = false;
                llList.setVisibility(View.VISIBLE);
                llMsgDesc.setVisibility(View.GONE);
                lvMessages.setVisibility(View.VISIBLE);
                llManageProfile.setVisibility(View.GONE);

                rbFavoritesBtn
                        .setBackgroundResource(R.drawable.profile_favorites_button_selected);
                rbAertNotificationBtn
                        .setBackgroundResource(R.drawable.profile_alert_notification);
                rbMessagesBtn
                        .setBackgroundResource(R.drawable.profile_messages_button);

                // This shows the last built favorites adapter at once; FavTask's onPostExecute
                // rebuilds it from fresh data.
                if (customAdapter != null) {
                    lvMessages.setAdapter(customAdapter);
                }

                params.height = 0;
                rlSpinner.setLayoutParams(params);
                lvMessages.setDividerHeight(0);
                // On the first scroll state change the spinner row is given its height and the
                // listener removes itself, so the spinner appears once per visit to the tab.
                lvMessages.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                            int scrollState) {
                        params.height = spinnerHeight;
                        rlSpinner.setLayoutParams(params);
                        lvMessages.setOnScrollListener(null);
                    }

                    @Override
                    public void onScroll(AbsListView view,
                            int firstVisibleItem, int visibleItemCount,
                            int totalItemCount) {
                    }
                });

                // Each visit reloads favorites, so changes made in other screens show up here.
                FavTask favTask = new FavTask();

                favTask.execute();

                break;
            // Profile-links tab: hides the list and shows the manage-profile links.
            case R.id.rl_alert_notification:
                mMessagesTabSelected = false;
                llManageProfile.setVisibility(View.VISIBLE);
                llList.setVisibility(View.GONE);

                rbFavoritesBtn
                        .setBackgroundResource(R.drawable.profile_favorites_button);
                rbAertNotificationBtn
                        .setBackgroundResource(R.drawable.profile_alert_notification_selected);
                rbMessagesBtn
                        .setBackgroundResource(R.drawable.profile_messages_button);

                params.height = 0;
                rlSpinner.setLayoutParams(params);
                lvMessages.setOnScrollListener(null);
                break;
            // Reverses the open animation: the detail panel slides out to the left and the list
            // comes back from the right, then the messages tab handler resets the tab state.
            case R.id.ivBack:
                lvMessages.setVisibility(View.VISIBLE);
                llMsgDesc.startAnimation(animToLeft);
                lvMessages.startAnimation(animFromRight);
                llMsgDesc.setVisibility(View.GONE);
                rbMessagesBtn.performClick();
                break;

            case R.id.llHeader:
                Intent intentProfile = new Intent(this,
                        ProfileSettingsActivity.class);
                intentProfile.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intentProfile.putExtra("POSITION", 0);
                startActivity(intentProfile);
                break;

            // With no selected notification this opens the sales list; otherwise it hands the
            // notification's deeplink to ParseDeeplinkActivity.
            case R.id.ivGo:
                if ( mSelectedNotification == null )
                {
                    startActivity(new Intent(context, SalesListActivity.class));
                }
                else
                {
                    ParseDeeplinkActivity.openDeeplink(context, Uri.parse(mSelectedNotification.getDeeplink()));
                }
                break;

            case R.id.tvSalesAlerts:
                Intent intentSale = new Intent(this,
                        ProfileSettingsActivity.class);
                intentSale.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intentSale.putExtra("POSITION", 1);
                startActivity(intentSale);
                break;
            case R.id.tvInterests:
                Intent intentInterest = new Intent(this,
                        ProfileSettingsActivity.class);
                intentInterest.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intentInterest.putExtra("POSITION", 2);
                startActivity(intentInterest);
                break;
            case R.id.tvMailSignUp:
                Intent intentSignup = new Intent(this,
                        ProfileSettingsActivity.class);
                intentSignup.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intentSignup.putExtra("POSITION", 3);
                startActivity(intentSignup);
                break;

            default:
                break;
        }
    }

    /**
     * Builds a sectioned adapter out of the adapters FavTask made and shows it in the shared list.
     * It does nothing until the first FavTask has set dirAdapter. Position 0 adds sales, events
     * and then stores, position 1 only sales, position 2 only events; empty or missing sections
     * are left out, so favorite stores appear only under All.
     */
    private void showsFavoriteListItems(int position) {
        if (dirAdapter != null) {

            customAdapter = new MyProfileCustomBaseAdapter(this, null);

            switch (position) {
                case 0:
                    if (salesAdapter != null && salesAdapter.getCount() > 0) {
                        customAdapter.addSection("SALES",
                                salesAdapter);
                    }
                    if (eventsAdapter != null && eventsAdapter.getCount() > 0) {
                        customAdapter.addSection(
                                "EVENTS", eventsAdapter);
                    }
                    if (dirAdapter != null && dirAdapter.getCount() > 0) {
                        customAdapter.addSection(
                                "YOUR FAVORITE STORES",
                                dirAdapter);
                    }
                    break;
                case 1: // only sales
                    if (salesAdapter != null && salesAdapter.getCount() > 0) {
                        customAdapter.addSection("SALES",
                                salesAdapter);
                    }
                    break;
                case 2: // only events
                    if (eventsAdapter != null && eventsAdapter.getCount() > 0) {
                        customAdapter.addSection(
                                "EVENTS", eventsAdapter);
                    }
                    break;

                default:
                    break;
            }
            // The adapter is set whatever tab is showing, which is why the spinner listener
            // switches back to messages when that tab is active.
            lvMessages.setAdapter(customAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        String fName = pref.getString("PROFILE_FIRST_NAME", null);

        // Full name is first name, one space, then last name.
        tvName.setText(fName + " "
                + pref.getString("PROFILE_LAST_NAME", ""));
        tvEmail.setText(pref.getString("PROFILE_EMAIL", ""));

        // A stored first name shows the edit row; without one the header shows, and clicking it
        // opens the profile settings at position 0.
        if (fName != null && !fName.equalsIgnoreCase("")) {
            llEdit.setVisibility(View.VISIBLE);
            llHeader.setVisibility(View.GONE);
        } else {
            llEdit.setVisibility(View.GONE);
            llHeader.setVisibility(View.VISIBLE);
        }

        // Favorites are reloaded on every resume, so the favorites count stays current.
        FavTask taskFav = new FavTask();

        taskFav.execute();

        // A MESSAGE_UPDATE_MESSAGES broadcast reloads all messages and switches to the messages
        // tab. A new receiver is created and registered on each resume, in place of the last one.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // loadData builds a new messageAdapter, and clicking the messages tab installs it
                // and shows the list.
                loadData();
                rbMessagesBtn.performClick();
            }
        };

        registerReceiver(receiver, new IntentFilter(MESSAGE_UPDATE_MESSAGES));
    }

    /**
     * Called from initViews and again after each FavTask, so a spinner selection always builds
     * from the newest favorite adapters.
     */
    private void showCategorySpinner() {
        favSpinner.setAdapter(categoryAdapter);
        favSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                            int position, long arg3) {
                        showsFavoriteListItems(position);
                        // showsFavoriteListItems has just replaced the list adapter with
                        // favorites; if the messages tab is active and no message is open,
                        // clicking the tab puts messageAdapter back.
                        if ( mMessagesTabSelected )
                        {
                            if ( llMsgDesc.getVisibility () == View.GONE )
                            {
                                rbMessagesBtn.performClick ();
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
    }

    /**
     * Loads favorite stores, sales and events in doInBackground, sorts each by name and wraps it
     * in its adapter. onPostExecute then runs on the main thread: it shows the total count,
     * re-attaches the spinner and sends the interests and favorite store names as tracking tags.
     */
    class FavTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is dismissed in onPostExecute.
            showProgressDialog(getString(com.galbenix.R.string.loading));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Favorite ids stored by PrefUtils select which stored items come back.
            favDirItems = storage.getAllFavDirectoryItems(propertyUuid,
                    PrefUtils.getFavorites(MyProfileActivity.this,
                            PrefUtils.FavoriteType.STORE));
            if (favDirItems != null) {
                Collections.sort(favDirItems,
                        new Comparator<DirectoryWithOffer>() {

                            @Override
                            public int compare(DirectoryWithOffer obj1,
                                    DirectoryWithOffer obj2) {
                                // String.compareTo is case-sensitive, so upper case sorts before
                                // lower case: "Zebra" comes before "apple".
                                return obj1
                                        .getDirectoryItem()
                                        .getName()
                                        .compareTo(obj2.getDirectoryItem().getName());
                            }
                        });
            }

            // The cast requires the storage query to return an ArrayList; favDirItems is passed on
            // even when it is null.
            dirAdapter = new DirectoryAdapter(mActivity,
                    (ArrayList<DirectoryWithOffer>) favDirItems, null, null);
            dirAdapter.setNeedSeparator(true);

            // getItems is called on the storage result directly.
            favSalesItems = storage.getFavSales(propertyUuid,
                    PrefUtils.getFavorites(MyProfileActivity.this,
                            PrefUtils.FavoriteType.SALE)).getItems();
            if (favSalesItems != null) {
                Collections.sort(favSalesItems, new Comparator<SalesItem>() {

                    @Override
                    public int compare(SalesItem obj1, SalesItem obj2) {
                        return obj1.getName().compareTo(obj2.getName());
                    }
                });
            }

            salesAdapter = new SalesAdapter(mActivity, favSalesItems);
            salesAdapter.setNeedSeparator(true);

            favEventItems = storage.getFavEvents(propertyUuid,
                    PrefUtils.getFavorites(MyProfileActivity.this,
                            PrefUtils.FavoriteType.EVENT));
            if (favEventItems != null) {
                Collections.sort(favEventItems, new Comparator<Event>() {

                    @Override
                    public int compare(Event obj1, Event obj2) {
                        return obj1.getName().compareTo(obj2.getName());
                    }
                });
            }

            eventsAdapter = new EventAdapter(mActivity, favEventItems);
            eventsAdapter.setSearch(true);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dismissProgressDialog();

            // Null lists count as 0; with 2 stores, 1 event and 3 sales the tab shows 6.
            int count = favDirItems == null ? 0 : favDirItems.size();
            count += favEventItems == null ? 0 : favEventItems.size();
            count += favSalesItems == null ? 0 : favSalesItems.size();

            tvFavCount.setText(count + "");
            // Re-attaching the spinner lets the next selection build from the adapters made in
            // doInBackground.
            showCategorySpinner();

            // Tagging profile
            try {
                Set<String> tagsInterests = new HashSet<String>();
                // The interests preference is one comma-separated string; "a,b,a" becomes the set
                // {a, b}, as repeats collapse.
                tagsInterests = new HashSet<String>(Arrays.asList(pref.getString("PROFILE_INTERESTS","").split(",")));


                Set<String> tagsFavorites = new HashSet<String>();
                // Favorite store names become tags too. If favDirItems is null the loop throws,
                // and the catch below skips the tracking update.
                for (DirectoryWithOffer directory : favDirItems) {
                    tagsFavorites.add(directory.getDirectoryItem().getName());
                }


                tagsInterests.addAll(tagsFavorites);

                // The tracking user takes its provider from a string resource, the stored email as
                // username and the merged set as audience tags.
                TrackingUser trackingUser = new TrackingUser.Builder ( )
                        .provider ( getString ( R.string.provider ) )
                        .username ( pref.getString ( "PROFILE_EMAIL" , "" ) )
                        .audience ( new TrackingAudience.Builder ( )
                                .tags ( tagsInterests )
                                .build ( ) )
                        .build ( );

                ProximityManager.setTrackingUserInformation ( trackingUser );

            } catch ( Exception ex ) {
                // Any failure while building or sending the tags is only logged.
                ex.printStackTrace ( );
            }
        }
    }

    @Override
    public void finish() {
        // Back while a message is open returns to the list instead of closing. The receiver is
        // unregistered when the activity really finishes, or else at onDestroy.
        if ( llMsgDesc.getVisibility () == View.VISIBLE )
        {
            findViewById(R.id.ivBack).performClick();
        }
        else
        {
            unregisterReceiver(receiver);
            receiver = null;
            super.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // receiver is already null when finish unregistered it, so it is not unregistered twice.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    /**
     * Renders rows over the shared message list. Server rows are always plain; notification rows
     * older than recentLimit are grayed, and the first such row shows the past header. Each row
     * gets a delete button, the shared swipe touch listener and a click handler that opens the
     * detail panel.
     */
    class MessagesAdapter extends BaseAdapter {
        private List<MessageBox> list;
        private boolean startPastMessagesList = false;
        private boolean pastMessagesHeaderAdded = false;
        private HashMap<MessageBox, Integer> mIdMap = new HashMap<> ( );
        private View.OnTouchListener mTouchListener;

        public MessagesAdapter(List<MessageBox> list, View.OnTouchListener touchListener) {
            this.list = list;
            // Resets the activity-wide counter that getView raises for each non-gray row it binds.
            mTotalRecenMessages = 0;
            mTouchListener = touchListener;

            for (int i = 0; i < list.size(); ++i) {
                mIdMap.put(list.get(i), i);
            }
        }

        /**
         * Removes from the list given to the constructor, which is the activity's listMessages.
         */
        public void remove (MessageBox m )
        {
            list.remove ( m );
        }

        /**
         * Walks only the notification rows, in row order, and returns the first whose age reaches
         * recentLimit; it returns null when every notification row is recent or there are none.
         */
        private MessageBox getFirstPastMessage ( )
        {
            MessageBox ret = null;

            for (int position = 0; position < list.size(); position++) {
                if (position >= mListOffset) {
                    Calendar now = Calendar.getInstance();
                    // Rows at or after mListOffset are read against mListedNotifications at index
                    // position - mListOffset. This method, getView and getRecentListMessagesSize
                    // all depend on the notification rows keeping the order of that list.
                    long difference = now.getTimeInMillis()
                            - mListedNotifications.get(position - mListOffset).calendar.getTimeInMillis();

                    if (difference >= recentLimit) {
                        ret = list.get(position);
                        break;
                    }
                }
            }

            return ret;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so after a removal a row's id changes; animateRemoval keys
            // its saved tops by these ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated on every call and convertView is not reused, so no state
            // from another row carries over.
            convertView = getLayoutInflater ( ).inflate ( R.layout.messages_list_item,
                    null );

            final TextView tvSectionHeaderTitleRecent = (TextView) convertView
                    .findViewById(R.id.section_header_title_recent);

            tvSectionHeaderTitleRecent.setTypeface(
                    TC2Application.get(getApplicationContext(),
                            "ProximaNovaA-Regular.otf"), Typeface.NORMAL);

            final TextView tvSectionHeaderTitlePast = (TextView) convertView
                    .findViewById(R.id.section_header_title_past);

            tvSectionHeaderTitlePast.setTypeface(
                    TC2Application.get(getApplicationContext(),
                            "ProximaNovaA-Regular.otf"), Typeface.NORMAL);

            boolean addPastBanner = false;

            boolean grayText = false; // Flag for text color.

            // Server messages come first and are not split into recent and past.
            if (position >= mListOffset) {
                Calendar now = Calendar.getInstance();
                long difference = now.getTimeInMillis()
                        - mListedNotifications.get(position - mListOffset).calendar.getTimeInMillis();

                // With the default 24 hour limit, a notification 30 hours old is past and drawn in
                // gray, while one 2 hours old stays recent.
                if ( difference >= recentLimit ) {
                    startPastMessagesList = true;
                    grayText = true;
                }
                else
                {
                    startPastMessagesList = false;
                }

                // Only the first past row, matched by id, gets the past header, so it appears once
                // in the list.
                MessageBox first = getFirstPastMessage ( );
                if ( first != null && list.get ( position ).getId ( ).equals ( first.getId ( ) ) )
                {
                    addPastBanner = true;
                }
            }

            // Row 0 always shows the recent header; if row 0 is itself the first past row, the
            // past banner code below hides it again.
            if (position == 0) {

                pastMessagesHeaderAdded = false;

                tvSectionHeaderTitleRecent.setVisibility(View.VISIBLE);
                tvSectionHeaderTitleRecent.setBackgroundDrawable(context
                        .getResources().getDrawable(R.drawable.storenamebackground));
                tvSectionHeaderTitleRecent.setText(getString(R.string.recent));

            }

            final LinearLayout llMessage = (LinearLayout) convertView
                    .findViewById(R.id.llMessage);


            TextView tvMessage = (TextView) convertView
                    .findViewById(R.id.tvMessage);
            tvMessage.setTypeface(
                    TC2Application.get(getApplicationContext(),
                            "ProximaNovaA-Regular.otf"), Typeface.NORMAL);
            if (grayText) {
                tvMessage.setTextColor(Color.rgb(205, 205, 205));
            }
            else
            {
                ++mTotalRecenMessages;
            }
            if (addPastBanner) {
                tvSectionHeaderTitleRecent.setVisibility(View.GONE);
                pastMessagesHeaderAdded = true;
                tvSectionHeaderTitlePast.setVisibility(View.VISIBLE);
                tvSectionHeaderTitlePast.setBackgroundDrawable(context
                        .getResources().getDrawable(R.drawable.storenamebackground));
                tvSectionHeaderTitlePast.setText(getString(R.string.past));
            }

            tvMessage.setText(list.get(position).getName());

            // The MessageBox is tagged on the text, the row and llMessage; the click handler reads
            // the row's tag, and animateRemoval reads llMessage's tag.
            tvMessage.setTag(list.get(position));
            convertView.setTag ( list.get ( position ) );

            llMessage.setClickable(true);
            llMessage.setFocusable(true);
            llMessage.setFocusableInTouchMode(true);
            llMessage.setTag ( list.get ( position ) );

            Button btDelete = (Button) convertView.findViewById(R.id.bt_delete);
            btDelete.setTypeface(
                    TC2Application.get(getApplicationContext(),
                            "ProximaNovaA-Regular.otf"), Typeface.NORMAL);
            // The delete button disables itself so a second tap does nothing, slides up, and hands
            // its row's llMessage to animateRemoval.
            btDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setEnabled(false);
                    v.animate().setDuration(SWIPE_DURATION)
                            .translationY(-v.getHeight());

                    animateRemoval ( lvMessages, llMessage );
                }
            });

            // Each bind overwrites the activity's mBtDelete, and the swipe listener uses that
            // button's width for every row, so all delete buttons need the same width.
            setBtDelete(btDelete);

            llMessage.setOnTouchListener(mTouchListener);

            // Finds the opened row's notification by rebuilding each stored notification's id and
            // comparing. A server message row matches none, so mSelectedNotification stays null
            // and the description stays empty. Then the title is set, and the detail panel slides
            // in while the list slides out.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        tvMsgDesc.setText("");
                        mSelectedNotification = null;

                        for (RegisteredNotification n : mNotifications) {
                            if (((MessageBox) v.getTag()).getId()
                                    .equals(n.notification.getId() + n.calendar.getTimeInMillis())) {
                                mSelectedNotification = n.notification;
                                tvMsgDesc.setText(mSelectedNotification.getMessage().getText());
                                tvMsgDesc.setTextColor(Color.rgb(54, 54, 54));
                                tvMsgDesc.setTypeface(
                                        TC2Application.get(getApplicationContext(),
                                                "ProximaNovaA-Regular.otf"), Typeface.NORMAL);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ((TextView) findViewById(R.id.tvMsgTitle))
                            .setText(((MessageBox) v.getTag()).getName());
                    ((TextView) findViewById(R.id.tvMsgTitle))
                            .setTextColor(Color.rgb(54, 54, 54));
                    ((TextView) findViewById(R.id.tvMsgTitle))
                            .setTypeface(
                                    TC2Application.get(getApplicationContext(),
                                            "ProximaNovaA-Regular.otf"), Typeface.NORMAL);

                    llMsgDesc.setVisibility(View.VISIBLE);
                    llMsgDesc.startAnimation(animFromLeft);
                    lvMessages.startAnimation(animToRight);
                    lvMessages.setVisibility(View.GONE);
                }
            });

            return convertView;
        }
    }

    /**
     * Checks if a build is a debug one.
     *
     * @param context_ context whose package signatures are checked.
     * @return true if debug, false otherwise.
     */
    private boolean isDebugBuild ( Context context_ )
    {
        boolean dbg = false;

        try {
            // Each signing certificate is parsed as X.509 and its subject compared with DEBUG_DN;
            // the loop stops at the first match. If the package or a certificate cannot be read,
            // the empty catch leaves the result false.
            PackageInfo pinfo = context_.getPackageManager().getPackageInfo ( context_.getPackageName (), PackageManager.GET_SIGNATURES);
            Signature signatures[] = pinfo.signatures;

            CertificateFactory cf = CertificateFactory.getInstance ( "X.509" );

            for ( int i = 0; i < signatures.length; i++)
            {
                ByteArrayInputStream stream = new ByteArrayInputStream( signatures[i].toByteArray ());

                X509Certificate cert = (X509Certificate)cf.generateCertificate ( stream );

                dbg = cert.getSubjectX500Principal ( ).equals ( DEBUG_DN );

                if ( dbg )
                {
                    break;
                }
            }
        }
        catch (PackageManager.NameNotFoundException | CertificateException ex)
        {
        }

        return dbg;
    }

    // Swipe attributes.

    /**
     * The duration for the animation that slides a removed item out.
     */
    private static final int SWIPE_DURATION = 250;
    /**
     * Milliseconds for the remaining rows to slide into their new places after a removal.
     */
    private static final int MOVE_DURATION = 150;

    /**
     * Animation class member variables
     */
    private float mSwipeSlop = -1; // Default values;

    /**
     * Set once a horizontal drag passes the touch slop; while set, ACTION_UP animates the row
     * instead of treating the touch as a click. It is cleared when the snap or removal animation
     * ends.
     */
    private boolean mSwiping = false;
    /**
     * Lets only one row be pressed at a time; a second ACTION_DOWN is refused until UP or CANCEL
     * clears it.
     */
    private boolean mItemPressed = false;
    /**
     * Row tops recorded before a removal, keyed by getItemId, which is the position; the pre-draw
     * pass reads them and then clears the map.
     */
    private HashMap<Long, Integer> mItemIdTopMap = new HashMap<Long, Integer>();

    /**
     * Delete button of the most recently bound row; the swipe logic takes its width as the open
     * distance.
     */
    public Button mBtDelete = null;

    /**
     * One listener is shared by every row, so isInInitialPosition and mDownX describe only the row
     * touched last.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        public boolean isInInitialPosition = true;
        float mDownX;
        /**
         * This method is what shows (or hides) the delete button in place
         * of a list item that may be swiped away.
         */


        @Override
        public boolean onTouch(final View v, MotionEvent event) {

            // The platform's touch slop is read on first use and cached for later touches.
            if (mSwipeSlop < 0) {
                mSwipeSlop = ViewConfiguration.get(MyProfileActivity.this).
                        getScaledTouchSlop();
            }

            boolean fallBackToOnClickListener = false;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {

                    if (mItemPressed) {
                        // Multi-item swipes not handled
                        return false;
                    }

                    mItemPressed = true;
                    // mDownX is taken in the view's own coordinates; the MOVE and UP steps add the
                    // current translation so the drag is measured from the row's resting origin.
                    mDownX = event.getX();

                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    // A cancelled gesture puts the row back at rest and fully opaque.
                    v.setAlpha(1);
                    v.setTranslationX(0);
                    mItemPressed = false;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (mSwiping) {
                        float x = event.getX() + v.getTranslationX();
                        float deltaX = x - mDownX;
                        float deltaXAbs = Math.abs(deltaX);
                        float endX;
                        final boolean remove;
                        boolean movingToTheLeft = x < mDownX;


                        // The threshold is a quarter of the button width with integer division:
                        // for a 200 px button, a leftward drag over 50 px from rest opens it to
                        // -200, and a shorter drag snaps back to 0. From the open state, a
                        // rightward drag over 50 px closes it, and anything else leaves it open.
                        if (isInInitialPosition) {
                            if (deltaXAbs > mBtDelete.getWidth() / 4 && movingToTheLeft) {
                                endX = -mBtDelete.getWidth();
                                // remove is false in every branch, so a swipe only opens or closes
                                // the row; deleting goes through the delete button.
                                remove = false;
                                isInInitialPosition = false;
                            } else {
                                // Animate position to starting position, restoring alpha
                                endX = 0;
                                remove = false;
                                isInInitialPosition = true;
                            }

                        } else {
                            if (deltaXAbs > mBtDelete.getWidth() / 4 && !movingToTheLeft) {
                                // Animate position to starting position, restoring alpha
                                endX = 0;
                                remove = false;
                                isInInitialPosition = true;
                            } else {
                                endX = -mBtDelete.getWidth();
                                remove = false;
                                isInInitialPosition = false;
                            }

                        }

                        // Animate position and alpha
                        long duration = SWIPE_DURATION * 3 / 4;

                        // The list stays disabled while the row animates; the end action enables
                        // it again.
                        lvMessages.setEnabled(false);

                        final float finalEndX = endX;
                        final boolean finalRemove = remove;

                        v.animate().setDuration(duration)
                                .alpha(1)
                                .translationX(endX)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Reset view presentation
                                        v.setAlpha(1);
                                        v.setTranslationX(finalEndX);
                                        if(finalRemove) {
                                            animateRemoval(lvMessages, v);
                                        }
                                        else {
                                            mSwiping = false;
                                            lvMessages.setEnabled(true);
                                        }
                                    }
                                });

                    } else {
                        // A touch that never became a swipe counts as a tap; the click is posted
                        // to v's grandparent so the touch finishes before the row's click handler
                        // runs.
                        fallBackToOnClickListener = true;
                    }
                    mItemPressed = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    float x = event.getX() + v.getTranslationX();
                    float deltaX = x - mDownX;
                    float deltaXAbs = Math.abs(deltaX);

                    if (!mSwiping) {
                        if (deltaXAbs > mSwipeSlop) {
                            mSwiping = true;
                            // Keeps the list from taking the gesture over as a vertical scroll
                            // once the row starts sliding.
                            lvMessages.requestDisallowInterceptTouchEvent(true);
                        }
                    }

                    if (mSwiping) {

                        float delta = x - mDownX;

                        // The offset is clamped to the range from minus the button width to 0:
                        // with a 200 px button, a drag of -350 gives -200 and a drag of +30 gives
                        // 0, so a row only slides left.
                        if (delta < -mBtDelete.getWidth()) {
                            delta = -mBtDelete.getWidth();

                        }
                        if (delta > 0) {
                            delta = 0;
                        }

                        v.setTranslationX(delta);
                        v.setAlpha(1);
                    }
                    break;
                }
                default:
                    // Other actions are not consumed, which leaves them to the view's normal
                    // handling.
                    return false;
            }

            if (fallBackToOnClickListener) {
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        ((View) v.getParent().getParent()).performClick();
                    }
                });
                return true;
            }

            return true;
        }
    };


    public void setBtDelete(Button _btDelete) {
        mBtDelete = _btDelete;
    }

    /**
     * Slides viewToRemove out, removes its item from the adapter and then
     * animates the remaining rows from their old positions into their new ones.
     */
    private void animateRemoval(final ListView listview, View viewToRemove) {
        // Saves the top of each visible row except the removed one, keyed by item id, so the
        // pre-draw pass can start moved rows from their old places.
        int firstVisiblePosition = listview.getFirstVisiblePosition();

        for (int i = 0; i < listview.getChildCount(); ++i) {
            View child = listview.getChildAt(i);

            if (child != viewToRemove) {
                int position = firstVisiblePosition + i;
                long itemId = messageAdapter.getItemId(position);

                mItemIdTopMap.put(itemId, child.getTop());
            }
        }
        // The position is read now, while viewToRemove is still attached to the list at its place.
        final int position = lvMessages.getPositionForView(viewToRemove);
        // Delete the item from the adapter
        viewToRemove.animate().setDuration(SWIPE_DURATION)
                .alpha(1)
                .translationX(-viewToRemove.getWidth())
                .withEndAction(new Runnable() {

                    @Override
                    public void run() {
                        // This removes from listMessages itself, since the adapter shares that
                        // list.
                        messageAdapter.remove((MessageBox) messageAdapter.getItem(position));

                        // The list is laid out again, and the pre-draw listener added below sees
                        // the new layout before it is drawn.
                        messageAdapter.notifyDataSetChanged();

                        // Only notification rows are persisted. The matching entry is flagged
                        // erasedByUser and the list is saved, so loadData leaves it out next time.
                        // It also leaves mListedNotifications, so later rows keep their own.
                        // Server message rows are only dropped from the in-memory list.
                        if ( position >= mListOffset ) {
                            mListedNotifications.remove ( position - mListOffset );
                            for ( int i = 0; i < mNotifications.size (); ++i ) {
                                try {
                                    if ( ( (MessageBox) viewToRemove.getTag () )
                                            .getId ()
                                            .equals ( mNotifications.get ( i ).notification.getId ()
                                                    + mNotifications.get ( i ).calendar.getTimeInMillis ()) ) {
                                        mNotifications.get ( i ).erasedByUser = true;
                                    }
                                } catch (Exception e) {
                                    // A lookup failure stops the search, but the list is still
                                    // saved below.
                                    break;
                                }
                            }

                            BeaconsReceiver.updateNotifications ( context, mNotifications );
                        }
                        else
                        {
                            // Removing a server row moves every notification row up by one, so the
                            // offset falls with it and never goes below 0.
                            --mListOffset;
                            if ( mListOffset < 0 )
                            {
                                mListOffset = 0;
                            }
                        }

                        // The recent count is recomputed from the shortened list and offset.
                        tvMsgCount.setText(getRecentListMessagesSize() + "");

                        final ViewTreeObserver observer = listview.getViewTreeObserver();
                        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            public boolean onPreDraw() {
                                // The listener removes itself so it runs for one layout pass only.
                                observer.removeOnPreDrawListener(this);
                                boolean firstAnimation = true;
                                int firstVisiblePosition = listview.getFirstVisiblePosition();
                                for (int i = 0; i < listview.getChildCount(); ++i) {
                                    final View child = listview.getChildAt(i);
                                    int position = firstVisiblePosition + i;
                                    long itemId = messageAdapter.getItemId(position);

                                    // Ids are positions, so after removing row 2 of rows 0 to 4
                                    // the old row 3 sits at position 2, which has no saved top; it
                                    // is treated as a new view and slides up from one row below.
                                    // The old row 4 at position 3 finds the saved top of old row
                                    // 3, its own new top, and does not move.
                                    Integer startTop = mItemIdTopMap.get(itemId);
                                    int top = child.getTop();
                                    if (startTop != null) {
                                        if (startTop != top) {
                                            int delta = startTop - top;
                                            child.setTranslationY(delta);
                                            child.animate().setDuration(MOVE_DURATION).translationY(0);
                                            // The first child that animates carries the end action
                                            // that clears mSwiping and enables the list again.
                                            if (firstAnimation) {
                                                child.animate().withEndAction(new Runnable() {
                                                    public void run() {
                                                        mSwiping = false;
                                                        lvMessages.setEnabled(true);
                                                    }
                                                });
                                                firstAnimation = false;
                                            }
                                        }
                                    } else {
                                        // Animate new views along with the others. The catch is that they did not
                                        // exist in the start state, so we must calculate their starting position
                                        // based on neighboring views.
                                        int childHeight = child.getHeight() + listview.getDividerHeight();
                                        // A new view after the first child starts one row height,
                                        // including the divider, below its final place; a new view
                                        // at the top starts one row height above.
                                        startTop = top + (i > 0 ? childHeight : -childHeight);
                                        int delta = startTop - top;
                                        child.setTranslationY(delta);
                                        child.animate().setDuration(MOVE_DURATION).translationY(0);
                                        if (firstAnimation) {
                                            child.animate().withEndAction(new Runnable() {
                                                public void run() {
                                                    mSwiping = false;
                                                    lvMessages.setEnabled(true);
                                                }
                                            });
                                            firstAnimation = false;
                                        }
                                    }
                                }
                                // Cleared so tops from this removal cannot feed the next one.
                                mItemIdTopMap.clear();
                                return true;
                            }
                        });

                    }
                });
    }

    /**
     * Recent time limit.
     */
    private long recentLimit = 24 * 60 * 60 * 1000;

    /**
     * Raised by getView for each non-gray row it binds and reset when a MessagesAdapter is
     * constructed.
     */
    private int mTotalRecenMessages = 0;

    /**
     * Returns the number of recent messages in the list.
     * @return Number of recent messages.
     */
    public int getRecentListMessagesSize ( )
    {
        // Every server row counts, and a notification row counts if its age is within recentLimit.
        // With 3 server messages and notifications aged 2 h and 30 h under the 24 h limit, the
        // result is 4.
        int ret = 0;

        for (int position = 0; position < listMessages.size(); position++) {
            if (position >= mListOffset) {
                Calendar now = Calendar.getInstance();
                long difference = now.getTimeInMillis()
                        - mListedNotifications.get(position - mListOffset).calendar.getTimeInMillis();

                if ( difference <= recentLimit) {
                    ++ret;
                }
            }
            else
            {
                ++ret;
            }
        }

        return ret;
    }
}
