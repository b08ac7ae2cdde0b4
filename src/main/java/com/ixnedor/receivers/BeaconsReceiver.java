/*
 * Fetches a discovered beacon's notifications through ProximityManager, filters them by frequency
 * rule and by mall, posts the text-message ones as system notifications, and appends every allowed
 * one with a timestamp to a JSON list in shared preferences. That list is the shared state.
 * addNotifications reads it unfiltered, looks up last timestamps with getNotificationSavedTime,
 * and writes it back. updateNotifications overwrites it, and getNotifications(context, true)
 * returns the view used for display.
 */
package com.ixnedor.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.fashionoutletsofniagarafalls.R;
import com.google.gson.Gson;
import com.ixnedor.model.NotificationsArray;
import com.ixnedor.model.RegisteredNotification;
import com.dratelin.On;
import com.dratelin.ProximityManager;
import com.dratelin.ble.Beacon;
import com.dratelin.model.content.Notification;
import com.dratelin.network.FailureOutcome;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONObject;

public class BeaconsReceiver extends BroadcastReceiver {
	/**
	 * Holds the whole NotificationsArray as one Gson JSON string; every read and write of the list
	 * uses this key.
	 */
	public static final String KEY_MESSAGES_ARRAY = "KEY_MESSAGES_ARRAY";
	public static final String IXNEDOR_MESSAGES_PREFS_NAME = "IXNEDOR_MESSAGES_PREFS_NAME";
	/**
	 * A file in the app's files directory whose first line is a JSON object mapping notification
	 * ids to yyyyMMdd dates; it is read only when building the display list.
	 */
	public static final String MOBIQUITY_FILE_NAME = "mobiquity.notifications.dates.json";
	public static final String MOBIQUIY_BEACON_ID = "MOBIQUIY_BEACON_ID";
	public static final String MOBIQUIY_NOTIFICATION_ID = "MOBIQUIY_NOTIFICATION_ID";
	public static final String BEACON_JSON = "BEACON_JSON";
	public static final String NOTIFICATION_JSON = "NOTIFICATION_JSON";
	public static final String PHONE_NUMBER = "PHONE_NUMBER";

	@Override
	public void onReceive(final Context context, final Intent intent) {

		final Beacon beacon = (Beacon) intent.getSerializableExtra("com.dratelin.apm.extras.beacon");

		if (intent.getAction().equals("com.dratelin.action.BEACON_DISCOVERY")) {
			// The request is asynchronous, so the callback runs later with the captured context
			// and beacon. On error nothing is stored or broadcast.
			On.RequestResolution<List<Notification>> requestResolution = new On.RequestResolution<List<Notification>>() {

				@Override
				public void onSuccess(List<Notification> notificationsList) {
					// Store the received notifications in SharedPreference,
					// together with the current TimeStamp
					addNotifications(context, notificationsList, beacon);
					// Sent after the save so that listeners refresh from the updated list.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.ixnedor.MESSAGE_UPDATE_MESSAGES");
					context.sendBroadcast(broadcastIntent);
					
				}

				@Override
				public void onError(FailureOutcome failure) {

				}
			};

			ProximityManager.requestNotificationData(beacon, requestResolution);
			
		} else if (intent.getAction().equals("com.dratelin.action.BEACON_TIMEOUT")) {
		}
	}

	/**
	 * Decides for each notification whether to show it, posts the text messages, records each
	 * shown one with the current time, and saves once at the end. Any exception skips the save and
	 * loses the whole batch, while notifications already posted stay visible.
	 */
	public static void addNotifications(Context context, List<Notification> notificationsList, Beacon beacon) {
		try {
			// Read unfiltered, so entries hidden from the display list still count when finding
			// the last saved time.
			NotificationsArray notificationsArray = getNotifications(context, false);
			for (int i = 0; i < notificationsList.size(); i++) {

				Notification notification = notificationsList.get(i);

				Log.e("Notification received","Notification received:" + new Gson().toJson( notification.getDeeplink()));
				
				boolean isTextMessage = false;
				// TEXTMESSAGE anywhere in the deeplink, in any case, marks a notification to post;
				// other notifications are only recorded.
				if (notification.getDeeplink().toString().toUpperCase().contains("TEXTMESSAGE")) {
					isTextMessage = true;
				}
				boolean shouldDisplay = false;

				Calendar savedTime = getNotificationSavedTime(notificationsArray, notification);

				if (savedTime == null) {
					shouldDisplay = true;
				} else {

					Calendar now = Calendar.getInstance();
					// comparator becomes the earliest time the notification may show again.
					// Example, saved Wed 15 Mar 14:00: VISIT gives 16 Mar 00:00, MONTH gives 1 Apr
					// 00:00, and WEEK adds a week and then moves to the locale's first weekday,
					// giving midnight at the start of the next week.
					Calendar comparator = Calendar.getInstance();
					comparator.setTimeInMillis(savedTime.getTimeInMillis());

					if (notification.getFrequency().equals(Notification.FrequencyType.VISIT)) {
						comparator.add(Calendar.DATE, 1); // Next day
					} else if (notification.getFrequency().equals(Notification.FrequencyType.WEEK)) {
						comparator.add(Calendar.WEEK_OF_YEAR, 1); // Next Week
						comparator.set(Calendar.DAY_OF_WEEK, now.getFirstDayOfWeek()); // First day of week
					} else if (notification.getFrequency().equals(Notification.FrequencyType.MONTH)) {
						comparator.add(Calendar.MONTH, 1); // Next Month
						comparator.set(Calendar.DAY_OF_MONTH, 1); // First day of month
					} else if (notification.getFrequency().equals(Notification.FrequencyType.TESTING)) {
						shouldDisplay = true; // Always display
					}

					// Frequencies not matched above leave comparator at midnight of the saved day,
					// which has already passed, so they show on every discovery. Milliseconds keep
					// the saved value.
					comparator.set(Calendar.HOUR_OF_DAY, 0);
					comparator.set(Calendar.MINUTE, 0);
					comparator.set(Calendar.SECOND, 0);

					if (now.getTimeInMillis() >= comparator.getTimeInMillis()) {
						shouldDisplay = true;
					}

					// Special handling for campaigns
					if (notification.getFrequency().equals(Notification.FrequencyType.CAMPAIGN)) {
						// Overrides the checks above, so a CAMPAIGN notification shows only once,
						// when no saved time exists yet.
						shouldDisplay = false;
					}
				}
				
				//filter the deeplinks that are not for this mall
				try {
					// The properties are reloaded for each notification. The deeplink passes only
					// if its scheme contains the mall name, ignoring case, or is exactly http. Any
					// failure here is printed and leaves shouldDisplay as it was.
					Properties properties = new Properties();
					InputStream propertiesStream = context.getAssets().open("properties/mobiquity.properties");
					try {
						properties.load(propertiesStream);
					} finally {
						propertiesStream.close();
					}
					String mallName = properties.getProperty("mobiquity.apm.mallname");
					Log.e("mallName", "mallName: "+mallName);
					
					
					Uri uri = Uri.parse(notification.getDeeplink());

					if (!(uri.getScheme().toUpperCase().contains(mallName.toUpperCase())) && !uri.getScheme().equals("http")) {
						shouldDisplay=false;
					}				
					
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				
				
				
				if (shouldDisplay) {

					if (isTextMessage) {
						// The batch index i becomes the system notification id, so a later batch's
						// notification at the same index replaces one that is still shown.
						displayNotification(context, notification, i, beacon);
					}
					// Recorded whether or not it was posted, so the next frequency check starts
					// from now.
					notificationsArray.notificationsList.add(new RegisteredNotification(notification, Calendar.getInstance()));
				}
			}

			// Old and new entries are written back together, and commit blocks until they are
			// stored.
			getSharedPreferences(context).edit().putString(KEY_MESSAGES_ARRAY, (new Gson()).toJson(notificationsArray)).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A tap on the body and the Text action both fire the ENABLE intent, and Cancel fires DISMISS;
	 * both go to TextMessageButtonReceiver with the notification and beacon as Gson JSON plus
	 * their ids. Only ENABLE carries the deeplink's phonenumber query parameter, which may be
	 * null. After posting, the display is reported through ProximityManager.
	 */
	public static void displayNotification( Context context,Notification notification, int i, Beacon beacon) {
		Uri uri = Uri.parse(notification.getDeeplink());


		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		android.app.Notification.Builder builder = new android.app.Notification.Builder(context).setContentTitle(notification.getMessage().getTitle()).setContentText(notification.getMessage().getText())
				.setSmallIcon(R.drawable.icon).setSound(alarmSound).setAutoCancel(true);

		String phone_number = uri.getQueryParameter("phonenumber");
		String notification_JSon = (new Gson()).toJson(notification);
		String beacon_JSon = (new Gson()).toJson(beacon);

		Intent buttonIntent = new Intent(context, TextMessageButtonReceiver.class);
		buttonIntent.putExtra(BluetoothEnableRequestReceiver.NOTIFICATION_ID, i);
		buttonIntent.putExtra(BluetoothEnableRequestReceiver.BUTTON_CLICKED, BluetoothEnableRequestReceiver.DISMISS);
		buttonIntent.putExtra(NOTIFICATION_JSON, notification_JSon);
		buttonIntent.putExtra(BEACON_JSON, beacon_JSon);
		buttonIntent.putExtra(MOBIQUIY_NOTIFICATION_ID, notification.getId());
		buttonIntent.putExtra(MOBIQUIY_BEACON_ID, beacon.getId());

		int t_rc = BluetoothEnableRequestReceiver.createNotificationId(0, 1500);
		PendingIntent pendingButtonIntent = PendingIntent.getBroadcast(context, t_rc, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		int first_rc = t_rc;

		Intent buttonIntent2 = new Intent(context, TextMessageButtonReceiver.class);
		buttonIntent2.putExtra(BluetoothEnableRequestReceiver.NOTIFICATION_ID, i);
		buttonIntent2.putExtra(BluetoothEnableRequestReceiver.BUTTON_CLICKED, BluetoothEnableRequestReceiver.ENABLE);
		buttonIntent2.putExtra(PHONE_NUMBER, phone_number);
		buttonIntent2.putExtra(NOTIFICATION_JSON, notification_JSon);
		buttonIntent2.putExtra(BEACON_JSON, beacon_JSon);
		buttonIntent2.putExtra(MOBIQUIY_NOTIFICATION_ID, notification.getId());
		buttonIntent2.putExtra(MOBIQUIY_BEACON_ID, beacon.getId());

		// IMPORTANT: We need to PASS a different RequestCode,
		// otherwise only 1 of the pendingIntent will be processed
		do {
			// PendingIntent matching ignores extras, so with equal codes both intents would
			// resolve to one PendingIntent and FLAG_UPDATE_CURRENT would overwrite its extras.
			t_rc = BluetoothEnableRequestReceiver.createNotificationId(0, 1500);
		} while (t_rc == first_rc);
		PendingIntent pendingButtonIntent2 = PendingIntent.getBroadcast(context, t_rc, buttonIntent2, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(pendingButtonIntent2)
		.addAction(R.drawable.ic_clear_search_api_holo_light, context.getString(R.string.settings_cancel), pendingButtonIntent)
		.addAction(R.drawable.ic_checkmark_holo_light, context.getString(R.string.textnow), pendingButtonIntent2);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(i, builder.build());
		ProximityManager.sendNotificationDisplayed(notification, beacon);
	}

	/**
	 * Returns null for a null notification, for no matching id, or for any exception during the
	 * scan, such as a stored entry with a null id.
	 */
	public static Calendar getNotificationSavedTime(NotificationsArray notificationsArray, Notification notification) {
		Calendar savedTime = null;

		if (null != notification) {
			try {
				// Loop need to go backward in order to get the newest Calendar
				// time
				for (int j = notificationsArray.notificationsList.size() - 1; j >= 0; j--) {
					if (notificationsArray.notificationsList.get(j).notification.getId().equals(notification.getId())) {
						savedTime = notificationsArray.notificationsList.get(j).calendar;
						break;
					}
				}
			} catch (Exception e) {
				savedTime = null;
			}
		}

		return savedTime;
	}

	/**
	 * Copies the non-null entries that have a calendar into a new array; when fordisplaylist is
	 * true, non-text entries must also pass the date check. A failed parse, or any exception
	 * outside that check, returns a new empty NotificationsArray.
	 */
	public static NotificationsArray getNotifications(Context context , boolean fordisplaylist) {
		NotificationsArray notificationsCleanArray;
		try {
			String json = getSharedPreferences(context).getString(KEY_MESSAGES_ARRAY, "");
			NotificationsArray notificationsArray = (new Gson()).fromJson(json, NotificationsArray.class);
			notificationsCleanArray = new NotificationsArray();
			for (RegisteredNotification rn : notificationsArray.notificationsList) {

				if (null != rn) {

					boolean alreadyDisplayedByMobiquitySDK = false;
if (fordisplaylist) {
					
					if (!rn.notification.getDeeplink().toString().toUpperCase().contains("TEXTMESSAGE")) {
						
						try {
							// A missing file or a non-JSON first line drops only this entry.
							JSONObject jObject = new JSONObject(ReadFile(MOBIQUITY_FILE_NAME,context));
							// A file with no date for this id throws here, which also drops the
							// entry.
							String dateString = jObject.getString(rn.notification.getId());

							Calendar mobiquityCalendar = Calendar.getInstance();
							SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
							mobiquityCalendar.setTime(sdf.parse(dateString));
							
							//check if the mobiquityCalendar applies for our notification
							Calendar now = Calendar.getInstance();
							Calendar registeredNotificationCalendar = Calendar.getInstance();
							registeredNotificationCalendar.setTimeInMillis(rn.calendar.getTimeInMillis());
							
							// Each calendar is cut to midnight and, for WEEK or MONTH, moved to
							// the first day of its week or month, so equal millis mean the same
							// period. Example for WEEK: an entry from Monday, checked on Thursday
							// of that week, matches now.
							now.set(Calendar.HOUR_OF_DAY, 0);
							now.set(Calendar.MINUTE, 0);
							now.set(Calendar.SECOND, 0);
							now.set(Calendar.MILLISECOND, 0);
							registeredNotificationCalendar.set(Calendar.HOUR_OF_DAY, 0);
							registeredNotificationCalendar.set(Calendar.MINUTE, 0);
							registeredNotificationCalendar.set(Calendar.SECOND, 0);
							registeredNotificationCalendar.set(Calendar.MILLISECOND, 0);
							mobiquityCalendar.set(Calendar.HOUR_OF_DAY, 0);
							mobiquityCalendar.set(Calendar.MINUTE, 0);
							mobiquityCalendar.set(Calendar.SECOND, 0);
							mobiquityCalendar.set(Calendar.MILLISECOND, 0);

							if (rn.notification.getFrequency().equals(Notification.FrequencyType.VISIT)) {
								//no need to filter hour of the days
							} else if (rn.notification.getFrequency().equals(Notification.FrequencyType.WEEK)) {
								now.set(Calendar.DAY_OF_WEEK, now.getFirstDayOfWeek()); // First day of week
								registeredNotificationCalendar.set(Calendar.DAY_OF_WEEK, now.getFirstDayOfWeek()); // First day of week
								mobiquityCalendar.set(Calendar.DAY_OF_WEEK, now.getFirstDayOfWeek()); // First day of week
							} else if (rn.notification.getFrequency().equals(Notification.FrequencyType.MONTH)) {
								now.set(Calendar.DAY_OF_MONTH, 1); // First day of month
								registeredNotificationCalendar.set(Calendar.DAY_OF_MONTH, 1); // First day of month
								mobiquityCalendar.set(Calendar.DAY_OF_MONTH, 1); // First day of month
							} else if (rn.notification.getFrequency().equals(Notification.FrequencyType.TESTING)) {
								alreadyDisplayedByMobiquitySDK = true; // Always display
							}

							// An entry from an earlier period is kept; an entry from the current
							// period is kept only if the file's date falls in that period too.
							if (now.getTimeInMillis() == registeredNotificationCalendar.getTimeInMillis()) {
								if (now.getTimeInMillis() == mobiquityCalendar.getTimeInMillis()) {
									alreadyDisplayedByMobiquitySDK = true;
								}
							}else{
								alreadyDisplayedByMobiquitySDK = true;
							}

							// Special handling for campaigns
							if (rn.notification.getFrequency().equals(Notification.FrequencyType.CAMPAIGN)) {
								// CAMPAIGN entries, like TESTING entries above, are kept whatever
								// the dates.
								alreadyDisplayedByMobiquitySDK = true;
							}
                            
						} catch (Exception e) {
							alreadyDisplayedByMobiquitySDK = false;
						}
						
					}else{
						alreadyDisplayedByMobiquitySDK = true;
					}
}
					Log.e("alreadyDisplayedByMobiquitySDK", "alreadyDisplayedByMobiquitySDK for "+ rn.notification.getMessage().getText()+"= "+alreadyDisplayedByMobiquitySDK);
					// Entries without a calendar are dropped in both modes.
					if (null != rn.calendar &&(alreadyDisplayedByMobiquitySDK || !fordisplaylist))
						notificationsCleanArray.notificationsList.add(rn);
				}
			}
			Log.e("notificationsCleanArray", "notificationsCleanArray: "+(new Gson()).toJson(notificationsCleanArray));
		} catch (Exception e) {
			notificationsCleanArray = new NotificationsArray();
		}

		return notificationsCleanArray;
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(IXNEDOR_MESSAGES_PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Replaces the stored list wholesale, so entries not passed in are lost.
	 */
	public static void updateNotifications(Context context, List<RegisteredNotification> updatedNotificationsList) {
		NotificationsArray notificationsArray = new NotificationsArray(updatedNotificationsList);

		SharedPreferences settings = getSharedPreferences(context);
		// save in a SharedPref item
		settings.edit().putString(KEY_MESSAGES_ARRAY, (new Gson()).toJson(notificationsArray)).commit();
	}
	
	/**
	 * Returns only the first line, or an empty string on any error. An empty file yields null,
	 * which the JSON parse in getNotifications then rejects.
	 */
	public static String ReadFile(String filename , Context context){
		String result ="";
		try {
			File myDir=new File(context.getFilesDir().toString()+"/");
		    BufferedReader br = new BufferedReader(new FileReader(myDir + "/"+filename));

		    result = br.readLine(); //gets just one line
		    br.close();
		} catch (Exception e) {
			result = "";
		}
	
		Log.e("", "ReadFile Result: "+result);
		return result;
	}



}
