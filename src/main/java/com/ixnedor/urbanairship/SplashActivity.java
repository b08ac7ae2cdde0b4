/*
 * Runs the app's start screen: after a one-second delay, or at once on a touch or trackball event,
 * a handler message decides where to go. It applies the stored language as the app locale, then
 * loads data when the license is accepted and a language is set, and otherwise shows the license
 * dialog, the last property's lobby or the language selector. While the screen is created it also
 * sets up the push library with a custom notification builder. It registers, by integer action
 * code, the screens that dynamic page buttons and dynamic table buttons open, plus view classes
 * for some dynamic content types. The splashStoped flag is shared by all three triggers, so
 * routing runs once, and onDestroy drops a still pending delayed message.
 */
package com.ixnedor.urbanairship;

import android.app.Activity;
import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.task.CustomFeedbackSurveyTask;
import com.ixnedor.ui.directory.DirectoryListActivity;
import com.ixnedor.ui.events.EventsScreen;
import com.ixnedor.ui.job.JobsActivity;
import com.ixnedor.ui.maps.MapScreen2;
import com.ixnedor.ui.movies.MoviesPosterActivity;
import com.ixnedor.ui.parking.ParkingActivity;
import com.ixnedor.ui.profile.MyProfileActivity;
import com.ixnedor.ui.sales.SalesListActivity;
import com.ixnedor.ui.shoppinglist.ShoppingListScreen;
import com.ixnedor.ui.supersearch.SuperSearchActivity;
import com.ixnedor.ui.tools.CustomRadioGroupView;
import com.ixnedor.ui.tools.MyCustomDialog;
import com.galbenix.TC2Application;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.WebService;
import com.galbenix.model.dyncontent.DynamicButton;
import com.galbenix.model.dyncontent.DynamicElement;
import com.galbenix.model.dyncontent.DynamicMenu;
import com.galbenix.model.dyncontent.DynamicPage;
import com.galbenix.model.dyncontent.DynamicTableButton;
import com.galbenix.ui.CustomDialog;
import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.LanguageSelectorActivity;
import com.galbenix.ui.LobbyPageActivity;
import com.galbenix.ui.ModalWebViewActivity;
import com.galbenix.ui.StartActivity;
import com.galbenix.ui.adapter.DynamicPageConverter;
import com.galbenix.ui.adapter.DynamicTableConverter;
import com.galbenix.ui.adapter.OnDynamicButtonClickListener;
import com.galbenix.ui.adapter.OnTableButtonClickListener;
import com.galbenix.ui.voice.VoiceRecognitionActivity;
import com.galbenix.webservice.WebServiceStub;
import com.urbanairship.Logger;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushNotificationBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Uses the app field and the loadData method inherited from StartActivity; app is assigned in
 * onCreate, and loadData is the path taken once the license and language checks pass.
 */
public class SplashActivity extends StartActivity {

	protected static final String TAG = "SplashActivity";
	// Splash screen duration
	private static final long SPLASHTIME = 1000;
	// Handler message constant
	private static final int STOPSPLASH = 0;
	// Flag to detect the stopping of the splash screen, so that the
	// message is only handled once.
	private boolean splashStoped;

	/**
	 * Loading overlay and its spinning image, looked up in onCreate and switched on or off by
	 * showLoadingAnimation.
	 */
	private ImageView ivLoading;
	private LinearLayout llLoading;

	/**
	 * Menu models for the left and right menus, held in static fields so they outlive this
	 * activity instance; all six start as null, so a reader must check for null before use.
	 */
	public static List<DynamicMenu> leftMenus = null;
	public static List<DynamicElement> leftMenuItems = null;
	public static List<DynamicElement> leftChildMenuItems = null;

	public static List<DynamicMenu> rightMenus = null;
	public static List<DynamicElement> rightMenuItems = null;
	public static List<DynamicElement> rightChildmenuItems = null;

	/**
	 * Set from the launching intent when the splash message is handled; when true, and the license
	 * is not yet accepted with the selector off, the last property's lobby opens instead of the
	 * license dialog.
	 */
	private boolean isSettings = false;

	// Handles the message that ends the splash screen and decides which
	// screen comes next.
	private Handler splashHandler = new Handler() {
		// The handler is created on the main thread with the activity, so a message is handled
		// only after onCreate returns, and fields assigned later in onCreate, such as app, are set
		// by then.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOPSPLASH:
				// Touch and trackball events can post more STOPSPLASH messages on top of the
				// delayed one; the flag lets only the first through, and isFinishing stops routing
				// once the activity is closing.
				if (!splashStoped && !isFinishing()) {
					// Statement to prevent the invocation of handleMessage
					// twice
					splashStoped = true;
					// clearDataIfNecessary is called before the language and license state are
					// read below, so those reads come after it.
					GalbenixStorage storage = TC2Application.getStorage();
					app.clearDataIfNecessary();
					// Stays null unless the stored language matches one of the codes below.
					Locale locale = null;

					// With the selector turned off (resource string equal to false in any case),
					// the language is forced to en; that makes the stored language non-empty, so
					// the block below sets locale to Locale.ENGLISH in this mode.
					if (getString(R.string.language_selector)
							.equalsIgnoreCase("false")) {
						storage.setLanguage("en");
					}

					// Maps stored codes to locales: "zh-CHS" to simplified Chinese, "zh-CHT" to
					// traditional Chinese, "en" to English, "ko", "es" and "pt" as the language
					// settings do. An empty language skips locale setup.
					if (!storage.getLanguage().equalsIgnoreCase("")) {

						if (storage.getLanguage().equalsIgnoreCase("zh-CHS")) {
							locale = Locale.SIMPLIFIED_CHINESE;
						} else if (storage.getLanguage().equalsIgnoreCase(
								"zh-CHT")) {
							locale = Locale.TRADITIONAL_CHINESE;
						} else if (storage.getLanguage().equalsIgnoreCase("en"))

						{
							locale = Locale.ENGLISH;
						} else if (storage.getLanguage().equalsIgnoreCase("ko")) {
							locale = Locale.KOREAN;
						} else if (storage.getLanguage().equalsIgnoreCase("es")) {
							locale = new Locale("es");
						} else if (storage.getLanguage().equalsIgnoreCase("pt")) {
							locale = new Locale("pt", "PT");
						}

						// Applied both as the default locale and to the base context's resources;
						// pt, for instance, becomes the Portugal locale pt_PT rather than a bare
						// pt.
						Locale.setDefault(locale);
						Configuration config = new Configuration();
						config.locale = locale;
						getBaseContext().getResources().updateConfiguration(
								config, null);

					}
					Log.d("storage.isEulaAccepted() is ", " "
							+ storage.isEulaAccepted());

					// Defaults to false when the launching intent carries no isSettings extra.
					isSettings = getIntent().getBooleanExtra("isSettings",
							false);

					// Data loads only when the license has been accepted and a language is stored;
					// with the selector off the language is already en, so only the license flag
					// decides.
					if (storage.isEulaAccepted()
							&& !storage.getLanguage().equalsIgnoreCase("")) {
						loadData();
					} else {

						// Reached when the license is not accepted or no language is stored; the
						// selector setting decides between the app's own license flow and sending
						// the user to pick a language first.
						if (getString(R.string.language_selector)
								.equalsIgnoreCase("false")) {
							// With the selector off, locale was set to Locale.ENGLISH above, so
							// this applies English again before the license dialog or lobby.
							Locale.setDefault(locale);
							Configuration config = new Configuration();
							config.locale = locale;
							getBaseContext().getResources()
									.updateConfiguration(config, null);
							// Opened from settings: the license dialog is skipped and the lobby
							// opens only when a last property UUID is stored and that property's
							// details exist in storage.
							if (isSettings) {

								String currentPropertyUuid = storage
										.getLastPropertyUuid();
								if (currentPropertyUuid != null
										&& storage
												.existPropertyDetails(currentPropertyUuid)) {

									Intent intent = new Intent(
											SplashActivity.this,
											LobbyPageActivity.class);
									// REORDER_TO_FRONT brings an existing lobby activity forward
									// instead of stacking a new one, and the splash then finishes
									// so Back does not return to it.
									intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

									intent.putExtra("propertyUuid",
											currentPropertyUuid);
									startActivity(intent);
									SplashActivity.this.finish();

								}
							} else {

								showLicenseAgreementDialog();
							}
						} else {
							// Selector enabled: the language screen opens and the splash is not
							// finished here.
							Intent intent = new Intent(SplashActivity.this,
									LanguageSelectorActivity.class);
							startActivity(intent);
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * Shows the license dialog with two image buttons, and each button dismisses it first: agree
	 * records acceptance in storage and calls loadData, while view opens LicenseActivity with
	 * CLEAR_TOP and finishes the splash.
	 */
	private void showLicenseAgreementDialog() {

		View view = getLayoutInflater().inflate(
				com.galbenix.R.layout.license_dialog, null);

		final CustomDialog dialog = new CustomDialog(this,
				R.style.BrambletonDialogTheme);

		dialog.setContentView(view);
		// Being non-cancelable leaves the two buttons as the way to close it.
		dialog.setCancelable(false);
        
		ImageView ivAgree = (ImageView) view.findViewById(com.galbenix.R.id.ivAgree);
		ImageView ivView = (ImageView) view
				.findViewById(com.galbenix.R.id.ivView);
		ivAgree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Acceptance is saved before loadData, so later launches pass the license check in
				// the splash handler and load data directly.
				TC2Application.getStorage().setEulaAccepted(true);
				loadData();
			}
		});
		ivView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(getApplicationContext(),
						LicenseActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				SplashActivity.this.finish();
			}
		});

		// The dialog is shown only if it is not already showing and the activity is not finishing,
		// since showing a dialog on a closing activity can throw.
		if (!(dialog == null)) {
			if (!dialog.isShowing()) {
				if (!isFinishing()) {

					dialog.show();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.splash);
		hideActionBar();

		llLoading = (LinearLayout) findViewById(R.id.llLoading);
		ivLoading = (ImageView) findViewById(R.id.ivLoading);

		// Send a message to the splashHandler. It will start the next activity
		// after a delay of SPLASHTIME milliseconds
		Message msg = new Message();
		msg.what = STOPSPLASH;
		// The delayed message fires after 1000 ms unless a touch or trackball message has already
		// stopped the splash; onDestroy removes it if the activity goes away first.
		splashHandler.sendMessageDelayed(msg, SPLASHTIME);

		app = (TC2Application) getApplication();

		// Limits the push library's own logging to errors.
		Logger.logLevel = Log.ERROR;

		// Push setup is skipped entirely unless the push_notification resource string equals true
		// in any case.
		if (getResources().getString(R.string.push_notification)
				.equalsIgnoreCase("true")) {

			PushManager.enablePush();
			// Replaces the library's notification builder: alerts show the app icon as small and
			// large icon and the app name as title. The alert is both the short text and the
			// expanded big text, with default sound, vibration and lights.
			PushManager.shared().setNotificationBuilder(
			        new PushNotificationBuilder() {
			            @Override
			            public int getNextId(String alert, Map<String, String> extras) {
			                // The alert length is used as notification id; -1 if there is no alert
			                int id = -1;
			                try {
			                    // For example an alert of "New sale today" (14 characters) gets id
			                    // 14, and any other 14-character alert gets the same id.
			                    id = alert.length();
			                } catch (Exception e) {
			                }
			                return id;
			            }

			            @Override
			            public Notification buildNotification(String alert, Map<String, String> extras) {
			                Context ctx = SplashActivity.this;
			                NotificationCompat.Builder nb = new NotificationCompat.Builder(SplashActivity.this)
			                        .setSmallIcon(R.drawable.icon)
			                        .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon))
			                        .setContentTitle(ctx.getString(R.string.app_name))
			                        .setContentText(alert)
			                        .setDefaults(Notification.DEFAULT_ALL)
			                        .setStyle(new NotificationCompat.BigTextStyle().bigText(alert));
			                return nb.build();
			            }
			        });
			// Push events from the library are delivered to the IntentReceiver class.
			PushManager.shared().setIntentReceiver(IntentReceiver.class);
		}

		//Custom Activities Added
		DynamicPageConverter.resetButtonActions();
		// Each converter is reset before the three initialize calls below register the custom
		// codes; keep that order so the registrations come after the resets.
		DynamicPageConverter.resetContentTypes();

		DynamicTableConverter.resetButtonActions();
		DynamicTableConverter.resetTableContentTypes();

		initializeCustomActivities();
		initializeTableButtonActivities();
		initializeCustomContentTypeClasses();
	}

	//Custom Activities Added
	private void initializeCustomActivities() {

		
		
		// Code 42 submits a feedback survey: the button model, host activity, page and
		// element-to-view map come from CustomRadioGroupView's static getters rather than from the
		// clicked button, so this relies on that view holding them when the click arrives.
		DynamicPageConverter.addDynamicButtonAction(42, new OnDynamicButtonClickListener() {

			@Override
			public void onDynamicButtonClick(DynamicButton button) {
				DynamicButton buttonModel = CustomRadioGroupView.fetchDynamicButton();
				Activity feedbackActivity = CustomRadioGroupView.getFeedbackActivity();
				DynamicPage feedbackPage = CustomRadioGroupView.getFeedbackPage();
				Map<DynamicElement, View> elementDelegate = CustomRadioGroupView.getElementDelegates();

				// The data source UUID is trimmed, carriage returns are dropped and line feeds
				// become %; for example " ab\r\ncd " becomes "ab%cd".
				String dataSourceUuid = buttonModel.getArg1().trim().replace("\r", "")
						.replace("\n", "%");
				
				 // The survey task runs and the FEEDBACK screen is tracked only when the clicked
				 // button is not marked as a third-party API form; otherwise the click does
				 // nothing here.
				 if (!button.isInThirdPartyApiForm()) {
					 CustomFeedbackSurveyTask form = new CustomFeedbackSurveyTask(
								dataSourceUuid, feedbackActivity, feedbackPage, elementDelegate);
						form.execute(dataSourceUuid);
						TC2Application.trackScreen("FEEDBACK");
				 }
				
			}
		});
		
		// Add new dynamic button handler
		DynamicPageConverter.addDynamicButtonAction(29, new OnDynamicButtonClickListener() {
			@Override
			public void onDynamicButtonClick(DynamicButton button) {
				// Like codes 30, 32, 35, 37, 57, 79 and 80, this opens one fixed screen with
				// CLEAR_TOP; if that screen is already in the task, the activities above it are
				// removed rather than another copy being stacked on top.
				Intent intent = new Intent(getApplicationContext(), MapScreen2.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		DynamicPageConverter.addDynamicButtonAction(30, new OnDynamicButtonClickListener() {
			@Override
			public void onDynamicButtonClick(DynamicButton button) {
				Intent intent = new Intent(getApplicationContext(), EventsScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		DynamicPageConverter.addDynamicButtonAction(32, new OnDynamicButtonClickListener() {
			@Override
			public void onDynamicButtonClick(DynamicButton button) {
				Intent intent = new Intent(getApplicationContext(),
						ParkingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	
		DynamicPageConverter.addDynamicButtonAction(35, new OnDynamicButtonClickListener() {
			@Override
			public void onDynamicButtonClick(DynamicButton button) {
				Intent intent = new Intent(getApplicationContext(),
						MoviesPosterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	
		DynamicPageConverter.addDynamicButtonAction(36, new OnDynamicButtonClickListener() {

			public void onDynamicButtonClick(DynamicButton button) {
				Intent intent = new Intent(getApplicationContext(), DirectoryListActivity.class);
		        // The directory screen's title is the button's display text, or an empty string
		        // when the callback receives a null button.
		        intent.putExtra("TITLE", button != null ? button.getDisplayText() : "");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		DynamicPageConverter.addDynamicButtonAction(79, new OnDynamicButtonClickListener() {
			@Override
			public void onDynamicButtonClick(DynamicButton button) {
				Intent intent = new Intent(getApplicationContext(), SalesListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
	
		// Codes 35 and 80 open the same movies screen, just as codes 57 and 79 both open the sales
		// list.
		DynamicPageConverter.addDynamicButtonAction(80, new OnDynamicButtonClickListener() {
			@Override
			public void onDynamicButtonClick(DynamicButton button) {
				Intent intent = new Intent(getApplicationContext(), MoviesPosterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		
		
		// Codes 59 and 60 both open the modal web view with the button's first argument as the url
		// extra, and they set no back stack flags.
		DynamicPageConverter.addDynamicButtonAction(59, new OnDynamicButtonClickListener() {
			@Override
			public void onDynamicButtonClick(DynamicButton button) {
				Intent intent = new Intent(getApplicationContext(),
						ModalWebViewActivity.class);
				intent.putExtra("url", button.getArg1());
				startActivity(intent);
			}
		});
		DynamicPageConverter.addDynamicButtonAction(60, new OnDynamicButtonClickListener() {
			@Override
			public void onDynamicButtonClick(DynamicButton button) {
				Intent intent = new Intent(getApplicationContext(),
						ModalWebViewActivity.class);
				intent.putExtra("url", button.getArg1());
				startActivity(intent);
			}
		});
		
		// Code 1000 opens the jobs screen with no flags; the table registry opens the same screen
		// under code 62 with CLEAR_TOP.
		DynamicPageConverter.addDynamicButtonAction(1000, new OnDynamicButtonClickListener() {
			@Override
			public void onDynamicButtonClick(DynamicButton button) {
				Intent intent = new Intent(getApplicationContext(),
						JobsActivity.class);
				startActivity(intent);

			}
		});
		
		/**
		 * Comon Disply Text : Profile
		 */
		DynamicPageConverter.addDynamicButtonAction(77, new OnDynamicButtonClickListener() {
			@Override
			public void onDynamicButtonClick(DynamicButton button) {
				Intent intent = new Intent(getApplicationContext(), MyProfileActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// Any display text other than profile in any case, such as Messages, adds
				// EXTRAS_GO_TO_MESSAGES set to true; the table registry's code 77 never adds this
				// extra.
				if(!button.getDisplayText().toLowerCase().equals("profile"))
					intent.putExtra("EXTRAS_GO_TO_MESSAGES", true);
				startActivity(intent);
			}
		});
		DynamicPageConverter.addDynamicButtonAction(102, new OnDynamicButtonClickListener() {
			@Override
			public void onDynamicButtonClick(DynamicButton button) {

				String phoneNumber = "";
				
				if (button.getArg1() != null) {
					phoneNumber = button.getArg1();
				}

				// The number comes from the first argument and falls back to the second only when
				// the first is null or empty; if both are missing, the sms URI has an empty
				// number.
				if (phoneNumber.length() == 0 && button.getArg2() != null) {
					phoneNumber = button.getArg2();
				}
				Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts(
						"sms", phoneNumber, null));
				// The chooser is started from the application context, which is not an activity,
				// so it needs NEW_TASK; a missing handler only prints the
				// ActivityNotFoundException.
				Intent smsChooser = Intent.createChooser(smsIntent, getString(R.string.send_sms));
				smsChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try{
				getApplicationContext().startActivity(smsChooser);
				}
				catch(ActivityNotFoundException e){
					e.printStackTrace();
				}
			}
		});
		DynamicPageConverter.addDynamicButtonAction(37, new OnDynamicButtonClickListener() {
			@Override
			public void onDynamicButtonClick(DynamicButton button) {
				Intent intent = new Intent(getApplicationContext(),
						ShoppingListScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		 
		DynamicPageConverter.addDynamicButtonAction(56, new OnDynamicButtonClickListener() {
			@Override
            public void onDynamicButtonClick(DynamicButton button) {
                // Code 56 asks before calling: the dialog is attached to the page activity held in
                // DynamicPageConverter.mContext rather than to this splash, and the property UUID
                // is read from storage at click time.
                final DynamicPageActivity mContext = DynamicPageConverter.mContext;
                final DynamicButton DynButton = button;
                final String propertyUuid = TC2Application.getStorage().getLastPropertyUuid();

                final MyCustomDialog mCustomDialog = new MyCustomDialog(mContext, R.style.BrambletonDialogTheme);

                mCustomDialog.setTvDialogTitle(SplashActivity.this.getApplicationContext().getString(R.string.call_message_title));
                // The description shows the call message and, on the next line, the button's first
                // argument as the number to dial.
                mCustomDialog.setTvDescrption(SplashActivity.this.getApplicationContext().getString(com.galbenix.R.string.call_message_msg) + "\n " + button.getArg1());
                mCustomDialog.setVisibilityLayoutYesNot(true);
                mCustomDialog.setTextButtonPositive(SplashActivity.this.getApplicationContext().getString(R.string.yes));
                mCustomDialog.setTextButtonNegative(SplashActivity.this.getApplicationContext().getString(R.string.no));

                mCustomDialog.getBtnPositive().setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Yes records the button action with code 2 for the current property, then
                        // dials; No records code 3 for the same property and only dismisses the
                        // dialog.
                        Log.d("CALL_TAG", "Phone Number: " + DynButton.getArg1());
                        WebService service = WebServiceStub.getInstance(mContext.getApplicationContext());
                        service.recordButtonAction(propertyUuid, "", "2", DynButton.getArg1());
                        mCustomDialog.dismiss();

                        Uri phoneNumber = Uri.parse("tel:" + DynButton.getArg1());
                        Log.d("CALL_TAG", "on Click call phone: " + phoneNumber.getPath());

                        // ACTION_CALL places the call without the dialer's own confirmation and
                        // needs the CALL_PHONE permission, so the Yes button above is the only
                        // confirmation step.
                        Intent intentCall = new Intent(Intent.ACTION_CALL, phoneNumber);
                        mContext.startActivity(intentCall);
                    }
                });
                mCustomDialog.getBtnNegative().setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        WebService service = WebServiceStub.getInstance(mContext.getApplicationContext());
                        service.recordButtonAction(propertyUuid, "", "3", DynButton.getArg1());
                        mCustomDialog.dismiss();
                    }
                });

                mCustomDialog.show();
            }
        });
	
		DynamicPageConverter.addDynamicButtonAction(57, new OnDynamicButtonClickListener() {
			@Override
			public void onDynamicButtonClick(DynamicButton button) {
				Intent intent = new Intent(getApplicationContext(), SalesListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});


	}


	/**
	 * Registers handlers for dynamic table buttons by code; each listener also implements
	 * onSuperSearchClick, which does something only for code 999 and is left empty for the others.
	 */
	private void initializeTableButtonActivities() {

		/**
		 * Super search and voice search item
		 */
		DynamicTableConverter.addTableButtonAction(999, new OnTableButtonClickListener() {
			@Override
			public void onTableButtonClick(DynamicTableButton button) {
				// The intent is built against whichever activity is currently showing, but it is
				// started from this splash activity.
				Intent intent = new Intent(TC2Application.getCurrentShowingActivity(), VoiceRecognitionActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
			@Override
			public void onSuperSearchClick(String searchStr) {
				Intent intent = new Intent(TC2Application.getCurrentShowingActivity(), SuperSearchActivity.class);
                // A null or empty query opens super search with the help hint and brings an
                // existing instance forward; a query such as shoes opens it with CLEAR_TOP and
                // passes the text as SEARCH_STRING.
                if (TextUtils.isEmpty(searchStr)) {
                    intent.putExtra("ENABLE_HELP_HINT", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("SEARCH_STRING", searchStr);
                }
                startActivity(intent);
                
            }
		});

		DynamicTableConverter.addTableButtonAction(29, new OnTableButtonClickListener() {
			@Override
			public void onTableButtonClick(DynamicTableButton button) {
				Intent intent = new Intent(getApplicationContext(), MapScreen2.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			@Override
			public void onSuperSearchClick(String searchStr) {
				// NA
			}
		});
		DynamicTableConverter.addTableButtonAction(30, new OnTableButtonClickListener() {
			@Override
			public void onTableButtonClick(DynamicTableButton button) {
				Intent intent = new Intent(getApplicationContext(),
						EventsScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			@Override
			public void onSuperSearchClick(String searchStr) {
				// NA
			}
			});
		
		DynamicTableConverter.addTableButtonAction(32, new OnTableButtonClickListener() {
			@Override
			public void onTableButtonClick(DynamicTableButton button) {
				Intent intent = new Intent(getApplicationContext(),
						ParkingActivity.class);
				// Unlike page code 32, the table's parking button uses REORDER_TO_FRONT, bringing
				// an existing parking screen forward instead of clearing the activities above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
			@Override
			public void onSuperSearchClick(String searchStr) {
				// NA
			}
		});
		DynamicTableConverter.addTableButtonAction(35, new OnTableButtonClickListener() {
			@Override
			public void onTableButtonClick(DynamicTableButton button) {
				Intent intent = new Intent(getApplicationContext(), MoviesPosterActivity.class);
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			@Override
			public void onSuperSearchClick(String searchStr) {
				// NA
			}
			});
		
		DynamicTableConverter.addTableButtonAction(36, new OnTableButtonClickListener() {

			public void onTableButtonClick(DynamicTableButton button) {
				Intent intent = new Intent(getApplicationContext(), DirectoryListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("TITLE", button != null ? button.getDisplayText() : "");
				startActivity(intent);
			}
			@Override
			public void onSuperSearchClick(String searchStr) {
				// NA
			}
			
		});
		
		DynamicTableConverter.addTableButtonAction(57, new OnTableButtonClickListener() {
			@Override
			public void onTableButtonClick(DynamicTableButton button) {
				Intent intent = new Intent(getApplicationContext(), SalesListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			@Override
			public void onSuperSearchClick(String searchStr) {
				// NA
			}
	});
		
	
		DynamicTableConverter.addTableButtonAction(62, new OnTableButtonClickListener() {
			@Override
			public void onTableButtonClick(DynamicTableButton button) {
				Intent intent = new Intent(getApplicationContext(),
						JobsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			@Override
			public void onSuperSearchClick(String searchStr) {
				// NA
			}
			});
		DynamicTableConverter.addTableButtonAction(80, new OnTableButtonClickListener() {
			@Override
			public void onTableButtonClick(DynamicTableButton button) {
				Intent intent = new Intent(getApplicationContext(), MoviesPosterActivity.class);
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			@Override
			public void onSuperSearchClick(String searchStr) {
				// NA
			}

			});
		/**
		 * Comon Disply Text : Profile
		 */
		DynamicTableConverter.addTableButtonAction(77, new OnTableButtonClickListener() {
			@Override
			public void onTableButtonClick(DynamicTableButton button) {
				Intent intent = new Intent(getApplicationContext(), MyProfileActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
			@Override
			public void onSuperSearchClick(String searchStr) {
				// NA
			}
			});
		DynamicTableConverter.addTableButtonAction(79, new OnTableButtonClickListener() {
			@Override
			public void onTableButtonClick(DynamicTableButton button) {
				Intent intent = new Intent(getApplicationContext(), SalesListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			@Override
			public void onSuperSearchClick(String searchStr) {
				// NA
			}

	});
		DynamicTableConverter.addTableButtonAction(37, new OnTableButtonClickListener() {
			@Override
			public void onTableButtonClick(DynamicTableButton button) {
				Intent intent = new Intent(getApplicationContext(),
						ShoppingListScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			@Override
			public void onSuperSearchClick(String searchStr) {
				// NA
			}
			});
		
		DynamicTableConverter.addTableButtonAction(59, new OnTableButtonClickListener() {
			@Override
			public void onTableButtonClick(DynamicTableButton button) {
				Intent intent = new Intent(getApplicationContext(),
						ModalWebViewActivity.class);
				intent.putExtra("url", button.getArg1());
				startActivity(intent);
			}
			@Override
			public void onSuperSearchClick(String searchStr) {
			}
		});
		
		DynamicTableConverter.addTableButtonAction(60, new OnTableButtonClickListener() {
			@Override
			public void onTableButtonClick(DynamicTableButton button) {

				Intent intent = new Intent(getApplicationContext(),
						ModalWebViewActivity.class);
				intent.putExtra("url", button.getArg1());
				startActivity(intent);

			}
			@Override
			public void onSuperSearchClick(String searchStr) {
				// NA
			}

		});
	}

	//Custom Activities Added
	private void initializeCustomContentTypeClasses() {
		// Content types are registered by class name: page type 22 uses GetCarouselView, 10 uses
		// CustomRadioGroupView (whose static getters feed the code 42 handler) and 1 uses
		// GetMyButtonView, while table type 24 uses GetMyTableButtonView.
		DynamicPageConverter.addDynamicContentTypeAction(22, GetCarouselView.class.getName());
		DynamicPageConverter.addDynamicContentTypeAction(10, CustomRadioGroupView.class.getName());
		DynamicPageConverter.addDynamicContentTypeAction(1, GetMyButtonView.class.getName());
		DynamicTableConverter.addDynamicContentTypeAction(24, GetMyTableButtonView.class.getName());
	}
	/**
	 * Handle the trackball event to stop the splash screen. Even if this
	 * method is called twice, the code will work.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// Sends STOPSPLASH at once; the handler's splashStoped flag ignores it if routing already
		// ran, and the event is reported as consumed.
		Message msg = new Message();
		msg.what = STOPSPLASH;
		splashHandler.sendMessage(msg);

		return true;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Send a message to the splashHandler. It will start the next activity
		// immediately
		Message msg = new Message();
		msg.what = STOPSPLASH;
		// Every touch event, including each move, posts a message, so a single gesture can send
		// several; only the first is acted on.
		splashHandler.sendMessage(msg);

		return true;

	}

	@Override
	protected void onDestroy() {
		// A splash left before SPLASHTIME does not go on to the next screen.
		splashHandler.removeMessages(STOPSPLASH);
		super.onDestroy();
	}

	/**
	 * Overrides the inherited hook with an empty body, so progress reports leave the splash screen
	 * unchanged.
	 */
	@Override
	public void updateProgress(boolean status) {
	}

	/**
	 * Showing makes the overlay visible and starts the clock_wise_rotate animation on the image;
	 * hiding detaches the animation from the image and removes the overlay from the layout with
	 * GONE.
	 */
	private void showLoadingAnimation(boolean isLoadingShow) {

		if (isLoadingShow) {
			llLoading.setVisibility(View.VISIBLE);

			Animation anim = AnimationUtils.loadAnimation(SplashActivity.this,
					R.anim.clock_wise_rotate);
			ivLoading.startAnimation(anim);

		} else {
			ivLoading.setAnimation(null);
			llLoading.setVisibility(View.GONE);

		}

	}

}
