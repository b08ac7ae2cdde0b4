/*
 * Base screen for the app's activities: it inflates a shared layout whose header, content and
 * footer slots are ViewStubs that subclasses fill, and sets up a custom action bar with a title, a
 * left-tray home button and, when the right tray is customised, an alerts button with a count
 * badge. After the first layout pass it records the page size in a PageDimension and in static
 * fields, then calls the onPageDimensionsInitialized hook. Message, choice and progress dialogs
 * report their outcome through onDialogFinished, which subclasses override. Several fields are
 * static (metrics, page size, title view, current page), so the most recently created or laid-out
 * activity overwrites them for all others.
 */
package com.galbenix.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.Advertisement;
import com.galbenix.model.ApplicationDetails;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.ResponseException;
import com.galbenix.model.dyncontent.DynamicElement;
import com.galbenix.model.dyncontent.DynamicPage;
import com.galbenix.model.flighttracker.DisplayAlert;
import com.galbenix.task.flighttracker.AlertsDisplayer;
import com.galbenix.task.flighttracker.AlertsTask;
import com.galbenix.task.flighttracker.TotalAlertsTask;
import com.galbenix.tray.Leftmenu;
import com.galbenix.tray.Rightmenu;
import com.galbenix.tray.SavedAlertsAdapter;
import com.galbenix.utils.PostMortemReportExceptionHandler;
import com.galbenix.utils.ScalingUtils;
import com.galbenix.webservice.WebServiceStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also serves as the AlertsDisplayer for the alert tasks it starts: fetchAlerts fills and shows a
 * popup list, getTotalAlerts updates the badge.
 */
public class GeneralActivity extends ActionBarActivity implements AlertsDisplayer {
	/**
	 * Dialog id that the choice dialog's yes handler checks to run the leave-property path instead
	 * of the EULA check.
	 */
	public static final int DIALOG_ID_EXIT_PROPERTY = Integer.MAX_VALUE;
	/**
	 * Button codes passed to onDialogFinished; DIALOG_DISMISS is also the default id of a message
	 * dialog and the value dialogId is reset to after dismissMessageDialog.
	 */
	public static final int BUTTON_YES = 3;
	public static final int BUTTON_NO = 2;
	public static final int BUTTON_CLOSE = 1;
	public static final int DIALOG_DISMISS = -1;
	/**
	 * Bundle key sent as false to Leftmenu and Rightmenu when they are opened from the action bar.
	 */
	public static final String INITIALIZE = "initializeImages"; 
	public static final String PAGE_TITLE = "";
	
	private static final String TAG = GeneralActivity.class.getSimpleName();
	
	/**
	 * Filled in each onCreate from the default display, so it always holds the metrics read by the
	 * latest created activity.
	 */
	public static DisplayMetrics metrics = null;

	/**
	 * Only installed when the use_uncaught_exception_handling string is "true" (see end of
	 * onCreate).
	 */
	protected PostMortemReportExceptionHandler mDamageReport = new PostMortemReportExceptionHandler(this);

	private ViewGroup rootPage;
	protected CustomProgressDialog progressDialog;
	protected CustomDialog messageDialog;
	/**
	 * Written by updatePageDimesions on every call; initializePopupWindow reads the width for the
	 * popup's horizontal offset.
	 */
	public static int homePageHeight = 0;
	public static int homePageWidth  = 0;
	/**
	 * Id of the last message or choice dialog; the yes handler reads it at click time, so showing
	 * another dialog first changes what that handler does.
	 */
	protected int dialogId;
	
	/*Actionbar stuff*/
	private ActionBar mActionBar; 
	/**
	 * False until the first onResume, so the update check is skipped on the resume that directly
	 * follows creation.
	 */
	private boolean checkedUpdateAfterStart = false;

	/**
	 * Compared against the selected item id in onOptionsItemSelected to start the settings path.
	 */
	private static final int SETTINGS_ID = Menu.FIRST;
	
	/**
	 * Static, so it points at the title view of the most recently created activity, even from
	 * another activity.
	 */
	public static TextView tvMainTitle;
	
	/**
	 * Page last passed to setContentPage; read by the static getters without an activity
	 * reference.
	 */
	private static DynamicPage mPage = null;
	
	/*Right action button*/
	private ImageView rightBtn;
	
	/*Alerts Indicator view*/
	protected TextView tvAlertsIndicator;
	protected ImageView ivAlertsPin;
	
	/**
	 * Created lazily together with mAlertsAdapter in initializePopupWindow, so whenever the popup
	 * is non-null the adapter is too.
	 */
	private ListPopupWindow mAlertsPopupWindow;
	private SavedAlertsAdapter mAlertsAdapter;

	/* (non-Javadoc)
	 * @see android.support.v7.app.ActionBarActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Both dialogs belong to this activity's window and are dismissed here so they do not
		// outlive it.
		super.onDestroy();
		if(progressDialog != null)
			dismissProgressDialog();
		if(messageDialog != null)
			messageDialog.dismiss();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Skipped on the first resume after onCreate; every later resume, such as returning from
		// another screen, asks the application to check for updates.
		if(checkedUpdateAfterStart)
			getTC2Application().checkUpdated();
		checkedUpdateAfterStart = true;
		// Cleared here and set again in onPause, so the flag is true only while no GeneralActivity
		// is in the foreground.
		TC2Application.appBackground = false;
		
        // The badge count is refreshed on resume only when the right tray is customised and the
        // app_name string matches "mia" (case-insensitive); onCreate requests it for any
        // customised tray.
        if(this.getResources().getString(R.string.custom_right_tray).equalsIgnoreCase("true") &&
        		this.getResources().getString(R.string.app_name).equalsIgnoreCase("mia")) {
            new TotalAlertsTask(this, this).execute();
        }
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		TC2Application.appBackground = true;
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Every touch or key event refreshes the application's activity timestamp.
		getTC2Application().touch();
		Log.d("General Activity", "User interaction to "+toString());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    //Requests the action bar window feature.
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, which follows below.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		((TC2Application) this.getApplicationContext()).setCurrentShowingActivity(this);
		
		// Inflated without a parent so the view itself becomes the root; header, content and
		// footer stubs inside it are filled later by subclasses.
		View view = View.inflate(this, R.layout.general, null);
		setContentView(view);	
		rootPage = (ViewGroup) view;
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Width and height are still zero until the first layout pass, so the size is read from
		// this listener instead.
		rootPage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// The listener removes itself first so it fires once; API 16 renamed the removal
				// method, older devices need the deprecated name.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					rootPage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else
					rootPage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// forceRedraw is true so the hook runs even if a PageDimension already existed.
				updatePageDimesions(rootPage.getWidth(), rootPage.getHeight(), true);
			}
		});
		
	    mActionBar = getSupportActionBar();
	    mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.action_bar_custom_view);
        
        // The alert controls are looked up only when the custom right tray is enabled; otherwise
        // rightBtn, tvAlertsIndicator and ivAlertsPin stay null.
        if(this.getResources().getString(R.string.custom_right_tray).equalsIgnoreCase("true")) {
            // Passes this activity as the AlertsDisplayer for the count request.
            new TotalAlertsTask(TC2Application.getAppContext(), this).execute();
           
            rightBtn = (ImageView) mActionBar.getCustomView().findViewById(R.id.customRightButton);
            tvAlertsIndicator = (TextView) mActionBar.getCustomView().findViewById(R.id.tv_alerts_indicator);
            ivAlertsPin = (ImageView) mActionBar.getCustomView().findViewById(R.id.iv_alerts_pin);
            
            // Badge text is fixed at 9 sp regardless of the title size below.
            tvAlertsIndicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            tvAlertsIndicator.setTypeface(TC2Application.get(TC2Application.getAppContext().getApplicationContext(), TC2Application.getAppContext().getResources().getString(R.string.avenir_font_heavy)), 0);

            rightBtn.setOnClickListener(new View.OnClickListener() {			
                @Override
                public void onClick(View v) {
                    // Each click starts a new AlertsTask with this activity as displayer, so the
                    // popup is rebuilt from fresh data on every tap.
                    new AlertsTask(TC2Application.getAppContext(), GeneralActivity.this).execute();
                }
            });
        }

        mActionBar.setBackgroundDrawable(DrawableSelector.getHeader(this));
        // The up indicator is replaced by the left tray icon; tapping it arrives as
        // android.R.id.home in onOptionsItemSelected, which opens Leftmenu.
        mActionBar.setHomeAsUpIndicator(R.drawable.left_tray_icon);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        
        // Size is picked from the title length at creation: 20 characters stay at 18, 25 drop to
        // 14, 30 pass both checks and end at 12. Later setPageHeaderText calls do not resize.
        tvMainTitle = (TextView) mActionBar.getCustomView().findViewById(R.id.tvMainTitle);
        tvMainTitle.setTextSize(18);
        if(tvMainTitle.length() > 22)
        	tvMainTitle.setTextSize(14);
        if(tvMainTitle.length() > 28)
        	tvMainTitle.setTextSize(12);
        
        // The font is loaded from assets anew on every onCreate.
        Typeface font = Typeface.createFromAsset(getAssets(), TC2Application.getAppContext().getResources().getString(R.string.custom_font_1));
        tvMainTitle.setTypeface(font);
		
        if (getResources().getString(R.string.use_uncaught_exception_handling).equalsIgnoreCase("true")) {
            mDamageReport.initialize();
        }
	}

	/**
	 * Hook run after the first layout pass or a forced update; subclasses override it to lay out
	 * content that depends on page size.
	 */
	protected void onPageDimensionsInitialized() {
		Log.d(TAG, "onPageDimensionsInitialized");
	}
	/**
	 * Null until the first updatePageDimesions call, which creates it and marks that call as the
	 * first.
	 */
	DynamicPageActivity.PageDimension PageDimension = null;
    /**
     * On the first call callback becomes true, so the hook runs; later calls with forceRedraw
     * false only overwrite the sizes. Content size is set equal to page size, and the static page
     * size reflects whichever activity called last.
     */
    protected void updatePageDimesions(int layoutWidth, int layoutHeight, boolean forceRedraw) {
        boolean callback = false;
        if (PageDimension == null) {
            PageDimension = new DynamicPageActivity.PageDimension();
            callback      = true;
        }

            PageDimension.pageWidth         = layoutWidth;
            PageDimension.pageHeight        = layoutHeight;
            PageDimension.pageContentHeight = layoutHeight;
            PageDimension.pageContentWidth  = layoutWidth;
            
            homePageHeight = layoutHeight;
            homePageWidth = layoutWidth;

            if (callback || forceRedraw)
                onPageDimensionsInitialized();
    }
	
	public void hideActionBar(){
		mActionBar.hide();
	}
	
	public void setPageHeaderText(String headerTitle){
		// Upper-cased with the default locale; a null title throws NullPointerException.
		tvMainTitle.setText(headerTitle.toUpperCase());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The overflow menu is inflated only when the has_overflow_menu flag is set; the base menu
		// setup still runs either way.
		if (getResources().getBoolean(R.bool.has_overflow_menu)) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main, menu);	
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Authentication is cleared before the check, so with no stored property id the user is
		// just signed out and no screen opens.
		if(item.getItemId() == SETTINGS_ID) {
		    getTC2Application().setAuthenticated(false);
			String lastPuuid = TC2Application.getStorage().getLastPropertyUuid();
			if (lastPuuid != null) {
				getTC2Application().setInProperty(true);
				Intent intent = new Intent(this, LanguageSettingsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("isSettings", true);	
				this.startActivity(intent);
			}
		} else if(item.getItemId() == android.R.id.home) {
			Bundle b = new Bundle();
			b.putBoolean(INITIALIZE, false);
			b.putString(PAGE_TITLE, tvMainTitle.getText().toString());
			Intent intent = new Intent(getApplicationContext(), Leftmenu.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(b);
			startActivity(intent);
		} else if(item.getItemId() == R.id.right_menu && this.getResources().getString(R.string.custom_right_tray).equalsIgnoreCase("false")) {
			Bundle b = new Bundle();
			b.putBoolean(INITIALIZE, false);
			Intent intent = new Intent(getApplicationContext(), Rightmenu.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(b);
			startActivity(intent);
		}
		// Reached for every item, including those handled above.
		return super.onOptionsItemSelected(item);
	}
	

	/**
	 * Returns true only when the display_text_title string is "true" and the header stub was
	 * inflated. A ViewStub can be inflated once; after that it is gone from the hierarchy and
	 * findViewById returns null.
	 */
	protected boolean setHeaderResource(ViewGroup rootPage, int headerId) {
        if (getResources().getString(R.string.display_text_title).equalsIgnoreCase("true")) {
		    ViewStub stub = (ViewStub) rootPage.findViewById(R.id.general_stub_header);
		    stub.setLayoutResource(headerId);
            stub.inflate();
		    return true;
		}

		return false;
	}

    /**
     * Height in pixels is screenPercentage times the header scale, truncated: with a scale of 8.0,
     * 10 gives 80. The stub's layout params carry over to the inflated header.
     */
    protected boolean setHeaderResource(ViewGroup rootPage, int headerId, int screenPercentage) {
        if (getResources().getString(R.string.display_text_title).equalsIgnoreCase("true")) {
            ViewStub stub = (ViewStub) rootPage.findViewById(R.id.general_stub_header);
            double percentage = screenPercentage * ScalingUtils.getHeaderScale();
            stub.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) percentage));
            stub.setLayoutResource(headerId);
            stub.inflate();
            return true;
        }

        return false;
    }
	
	public boolean setHeaderResource(int headerId) {
		return setHeaderResource(getRootView(), headerId);
	}
	
	public void setContentResource(int contentId) {
		setContentResource(getRootView(), contentId);
	}
	
	protected void setContentResource(ViewGroup rootPage, int contentId) {
		ViewStub stub = (ViewStub) rootPage.findViewById(R.id.general_stub_content);
		// Null once the content stub has been inflated, so later calls do nothing instead of
		// replacing the content.
		if (stub != null) {
			stub.setLayoutResource(contentId);
			stub.inflate();
		}
	}

	/**
	 * Layout choice: without a frameset, background layout below 2 picks default_list when the
	 * page scrolls, otherwise frameset_default_list; 2 or more picks the _background variants.
	 * With a frameset only the background layout matters. Example: layout 2, no frameset,
	 * scrolling gives default_list_background.
	 */
	protected void setContentPage(ViewGroup rootPage, DynamicPage page) {
		int pageResource = 0;
		if (page.getDynamicFrameset() == null) {
			if (page.getBackgroundImageLayout() < 2)
				pageResource = page.containScroll() ? R.layout.default_list :
						R.layout.frameset_default_list;
			else
				pageResource = (page.containScroll()) ? R.layout.default_list_background :
						R.layout.frameset_default_list_background;
		} else
			pageResource = (page.getBackgroundImageLayout() < 2) ?
					R.layout.frameset_default_list : R.layout.frameset_default_list_background;
		// Stored before the content stub is inflated, so the static getters already return this
		// page.
		mPage = page;
		setContentResource(rootPage, pageResource);
	}
	
	public static String getContentPageUuid() {
		// Null until some activity has called setContentPage.
		return (mPage == null) ? null : mPage.getPuuid();
	}
	
	public static DynamicPage getContentPage() {
		return mPage;
	}

	protected void setFooterResource(int footerId) {
		setFooterResource(getRootView(), footerId);
	}
	
	protected void setFooterResource(ViewGroup rootPage, int footerId) {
		// Unlike the content stub there is no null check, so the footer can be set only once per
		// activity.
		ViewStub stub = (ViewStub) rootPage.findViewById(R.id.general_stub_footer);
		stub.setLayoutResource(footerId);
		stub.inflate();
	}

	public View getHeader() {
		return getHeader(rootPage);
	}

	protected View getFooter() {
		return getFooter(rootPage);
	}
	
	public View getContent() {
		return getContent(rootPage);
	}

	/**
	 * These ids belong to the inflated views, so each getter returns null until the matching stub
	 * has been inflated.
	 */
	protected View getHeader(ViewGroup rootPage) {
		return rootPage.findViewById(R.id.general_header);
	}
	
	protected View getContent(ViewGroup rootPage) {
		return rootPage.findViewById(R.id.general_content);
	}
	
	public View getFooter(ViewGroup rootPage) {
		return rootPage.findViewById(R.id.general_footer);
	}

	public ViewGroup getRootView() {
		return rootPage;
	}
    
	/**
	 * Default does nothing; it receives the dialog and one of the BUTTON_ or DIALOG_DISMISS codes.
	 */
	public void onDialogFinished(DialogInterface dialog, int button) {}

	public void showMessageDialog(CharSequence title, CharSequence message) {
		showMessageDialog(title, message, DIALOG_DISMISS);
	}

	/**
	 * A new dialog replaces messageDialog each call; the previous one is not dismissed here. OK
	 * only reports BUTTON_CLOSE to onDialogFinished.
	 */
	public void showMessageDialog(CharSequence title, CharSequence message, int dialogId) {
		this.dialogId = dialogId;

		messageDialog = new CustomDialog(this, R.style.BrambletonDialogTheme);

		messageDialog.setTitle(title);
		messageDialog.setMessage(message);
	    messageDialog.setButton1(getResources().getString(R.string.ok),
                new View.OnClickListener() {
			        @Override
			        public void onClick(View view) {
				        onDialogFinished(messageDialog, BUTTON_CLOSE);
				    }
			    });
		
		// Showing a dialog on a finishing activity can fail with a bad window token, so the dialog
		// is built but left hidden.
		if (!isFinishing())
		    messageDialog.show();
	}

	public void showChoiceDialog(CharSequence title, CharSequence message) {
		// Id 0 means yes takes the EULA branch, not the leave-property path.
		showChoiceDialog(title, message, 0);
	}
	
	public void showChoiceDialog(CharSequence title, CharSequence message, int dialogId) {
		this.dialogId = dialogId;
		messageDialog = new CustomDialog(this, R.style.BrambletonDialogTheme);

		messageDialog.setTitle(title);
		messageDialog.setMessage(message);
	    messageDialog.setButton1(getApplicationContext().getResources().getString(R.string.yes),
                new View.OnClickListener() {
                        // Runs the subclass hook first, then the built-in action chosen by
                        // dialogId read at click time.
                        public void onClick(View view) {
                            onDialogFinished(messageDialog, BUTTON_YES);
                            GalbenixStorage storage = TC2Application.getStorage();
                            // Leaving a property: only when application details exist, the
                            // in-property flag and stored property id are cleared and the lobby is
                            // brought to front with a copy of all application pages.
                            if (GeneralActivity.this.dialogId == DIALOG_ID_EXIT_PROPERTY) {
                            	TC2Application tc2App = getTC2Application();
                            	ApplicationDetails application = storage.getApplicationDetails();
                            	if (application != null) {
                            		tc2App.setInProperty(false);
                            		storage.setLastPropertyUuid(null);
                            		ArrayList<DynamicPage> allPages = new ArrayList<DynamicPage>(application.getPages());
                            		Intent intent = new Intent(GeneralActivity.this, LobbyPageActivity.class);
                            		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            		getTC2Application().setAllPropertyPages(allPages);
                            		startActivity(intent);
                            	}
                            } else {
                            	// Any other id: if the EULA is not accepted, all stored data is
                            	// deleted.
                            	if (!storage.isEulaAccepted())
                            		storage.deleteAllData();
                            }
                        }
                    });
	    messageDialog.setButton2(getApplicationContext().getResources().getString(R.string.no),
                new View.OnClickListener() {
                        public void onClick(View view) {
                        	onDialogFinished(messageDialog, BUTTON_NO);
                        }
                    });
	    // When the activity is finishing, the dialog is not shown and the application's alternate
	    // exit runs instead.
	    if(!isFinishing())
	        	messageDialog.show();
	    else
		        TC2Application.exitPropertyAlternate(this);
	}
	
	public void dismissMessageDialog() {
		// Expects a dialog to have been shown; with messageDialog null this throws. The hook is
		// told before the dialog closes.
		onDialogFinished(messageDialog, DIALOG_DISMISS);
		messageDialog.dismiss();
		dialogId = DIALOG_DISMISS;
	}
	
	public CustomDialog getMessageDialog() {
		return messageDialog;
	}

	public void showProgressDialog(CharSequence title, CharSequence message) {
		showProgressDialog(title, message, true);
	}

	public void showProgressDialog(CharSequence title, CharSequence message, boolean cancelable) {
		// One progress dialog is created per activity and reused, so later calls only change its
		// title, message and cancelability.
		if(progressDialog == null)
			progressDialog = new CustomProgressDialog(this, R.style.BrambletonProgressDialogTheme);
		
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		if(!isFinishing())
			progressDialog.show();
	}

	public void showProgressDialog(CharSequence title) {
		showProgressDialog(title, true);
	}

	/**
	 * This variant sets no message, so text from an earlier call stays visible.
	 */
	public void showProgressDialog(CharSequence title, boolean cancelable) {
		if(progressDialog == null)
			progressDialog = new CustomProgressDialog(this, R.style.BrambletonProgressDialogTheme);
		progressDialog.setTitle(title);
		progressDialog.setCancelable(cancelable);
		if(!isFinishing())
			progressDialog.show();
	}

	public void dismissProgressDialog() {
		// Safe to call when no progress dialog was ever shown; onDestroy relies on this.
		if(progressDialog != null) {	
			onDialogFinished(progressDialog, DIALOG_DISMISS);
			progressDialog.dismiss();
		}
	}
	
	public CustomProgressDialog getProgressDialog() {
		return progressDialog;
	}
	
	protected void showAdvertisement() {
		new LoadAdvertisementTask().execute();
	}

	private class LoadAdvertisementTask extends AsyncTask<Void, Void, Advertisement> {	
		/**
		 * Set on the background thread and read in onPostExecute; AsyncTask makes that write
		 * visible on the UI thread.
		 */
		private ResponseException e;

		@Override
		protected Advertisement doInBackground(Void... params) {
			Advertisement advertisement = null;
			try {
				// Network call made off the UI thread; any ResponseException is kept rather than
				// thrown.
				advertisement = WebServiceStub.getInstance(GeneralActivity.this.getApplicationContext()).getAdvertisement(GeneralActivity.this, "");
			} catch (ResponseException exception) {
				e = exception;
			}
			return advertisement;
		}

		@Override
		protected void onPostExecute(final Advertisement advertisement) {
			// Any error, missing advertisement or missing banner leaves the banner area unchanged
			// and silent.
			if (e != null || advertisement == null || advertisement.getBanner() == null)
				return;
			final View advertisementView = findViewById(R.id.general_advertisement);
			final ImageView imageView = (ImageView) findViewById(R.id.general_advertisement_image);
			ImageView close = (ImageView) findViewById(R.id.general_advertisement_close);
			close.setImageDrawable(DrawableSelector.getButtonAdvertisement(GeneralActivity.this));
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					advertisementView.setVisibility(View.GONE);
				}
			});
			imageView.setImageBitmap(advertisement.getBanner());
			imageView.setFocusable(true);
			imageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					// Focus dims the banner to 204 of 255 alpha (about 80%) as visual feedback.
					imageView.setAlpha((hasFocus) ? 204 : 255);
				}
			});
			advertisementView.setVisibility(View.VISIBLE);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only the "ShowFullPage" action opens the full advertisement by uuid; other
					// actions make the tap do nothing.
					if (advertisement.getAction().equals("ShowFullPage")) {
						Intent intent = new Intent(GeneralActivity.this, AdvertisementActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("advertisementUuid", advertisement.getUuid());
						startActivity(intent);
					}
				}
			});
			// Created in onPostExecute, so it is bound to the UI thread; the Timer thread cannot
			// touch views and posts the hide through it.
			final Handler uiHandler = new Handler();
			final Timer timer = new Timer();
			// Hide the banner again after seven seconds
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							advertisementView.setVisibility(View.GONE);
						}
					});
					// Cancelling after the single run ends the Timer's background thread.
					timer.cancel();
				}
			}, 7000);
		}

	}

	public final TC2Application getTC2Application() {
		return ((TC2Application) getApplication());
	}
	
	public void exitProperty() {
	    // Reuses the choice dialog, then overrides both buttons, so its default yes logic never
	    // runs here; yes starts ExitPropertyAsync and no gets no listener.
	    showChoiceDialog(this.getResources().getString(R.string.exit_property_title), this.getResources().getString(R.string.exit_property_warning));
        messageDialog.setButton1(getApplicationContext().getResources().getString(R.string.yes),
                new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            new ExitPropertyAsync().execute();
                        }
                    });
        messageDialog.setButton2(getApplicationContext().getResources().getString(R.string.no), null);
    }
	
    /**
     * Runs the sign-out in steps: progress dialog on the UI thread, storage work in the
     * background, then navigation back on the UI thread.
     */
    public class ExitPropertyAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GeneralActivity.this.showProgressDialog(GeneralActivity.this.getResources().getString(R.string.please_wait));
        }
    
        @Override
        protected Void doInBackground(Void... params) {
        	TC2Application tc2App = getTC2Application();
        	GalbenixStorage storage = TC2Application.getStorage();
            tc2App.setAuthenticated(false);
            // Keeps the stored username and password but marks the login as inactive.
            storage.setLoginInfo(false, storage.getUsername(), storage.getPassword());
            String lastPropertyUuid = storage.getLastPropertyUuid();
            // Loads the pages of the last stored property so the lobby can show them.
            tc2App.setAllPropertyPages(storage.getPropertyDetails(lastPropertyUuid).getPages());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);  
            GeneralActivity.this.dismissProgressDialog();
            
            // The web service's cached message list is cleared before the lobby opens.
            WebServiceStub.getInstance(GeneralActivity.this.getApplicationContext()).setMessageList(null);
            Intent intent = new Intent(GeneralActivity.this, LobbyPageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }
    
    public void setProgressDialogCancelable(boolean flag) {
    	// No effect if no progress dialog has been created yet.
    	if(progressDialog != null)
    		progressDialog.setCancelable(flag);
    }
    
    public boolean isProgressDialogShowing() {
    	if(progressDialog != null)
    		return progressDialog.isShowing();
    	return false;
    }

	@Override
	public int fetchAlerts(HashMap<String, List<DynamicElement>> map) {
		// Flattens every entry's list into one list for the popup.
		List<DisplayAlert> allAlerts = new ArrayList<DisplayAlert>();
		for (int i = 0; i < map.size(); i++) {
			Iterator<Map.Entry<String, List<DynamicElement>>> it = map.entrySet().iterator();
			while (it.hasNext()) {
				// The raw cast reads each value as a list of DisplayAlert although the map is
				// declared with DynamicElement lists.
				Map.Entry<String, List<DisplayAlert>> pairs = (Map.Entry<String, List<DisplayAlert>>) (Map.Entry) it.next();
				for (int j = 0; j < pairs.getValue().size(); j++)
					allAlerts.add(pairs.getValue().get(j));
				// Entries are removed while read, so the caller's map is empty when this returns.
				it.remove(); // avoids a ConcurrentModificationException
			}
		}

		// The popup opens only with at least one alert and a live activity; the first call creates
		// it, later ones swap the adapter contents in place.
		if (allAlerts.size() > 0 && !isFinishing()) {
			if (mAlertsPopupWindow == null)
				initializePopupWindow(allAlerts);
			else {
				mAlertsAdapter.clear();
				mAlertsAdapter.addAll(allAlerts);
				mAlertsAdapter.notifyDataSetChanged();
			}
			mAlertsPopupWindow.show();
		}
		return map.size();
	}

	/**
	 * Anchored on the alerts button and modal, so outside touches close it; full width with a
	 * negative offset of the page width, e.g. a 1080 px page gives -1080.
	 */
	private void initializePopupWindow(List<DisplayAlert> allAlerts) {
		mAlertsPopupWindow = new ListPopupWindow(this);
		mAlertsAdapter = new SavedAlertsAdapter(this, allAlerts, this);
		mAlertsPopupWindow.setAdapter(mAlertsAdapter);
		mAlertsPopupWindow.setAnchorView(rightBtn);
		mAlertsPopupWindow.setModal(true);
		mAlertsPopupWindow.setHorizontalOffset(homePageWidth * (-1));
		mAlertsPopupWindow.setWidth(ListPopupWindow.MATCH_PARENT);
	}

	@Override
	public void getTotalAlerts(int totalAlerts) {
		// The badge exists only with the custom right tray (onCreate), which this app may leave off.
		if (tvAlertsIndicator == null)
			return;
		// A positive count shows the badge and pin with the number; zero or less hides both and
		// closes an open alerts popup.
		if(totalAlerts > 0) {
    		tvAlertsIndicator.setVisibility(View.VISIBLE);
    		ivAlertsPin.setVisibility(View.VISIBLE);
    		tvAlertsIndicator.setText(String.valueOf(totalAlerts));
    	} else {
    		tvAlertsIndicator.setVisibility(View.GONE);
    		ivAlertsPin.setVisibility(View.GONE);
    		if (mAlertsPopupWindow != null && mAlertsPopupWindow.isShowing())
    			mAlertsPopupWindow.dismiss();
    	}
	}
}
