/*
 * Posts a notification asking the user to turn Bluetooth on. It does so only when the device has
 * an adapter that is off, the platform is Jelly Bean MR2 or newer, the package is not one of three
 * excluded ones, a stored preference allows it, and the app is in the foreground with the screen
 * on. The body tap and the Dismiss and Configure actions go to ButtonReceiver, and swiping it away
 * goes to NotificationDismissedReceiver. createNotificationId supplies the notification id and the
 * random request codes, including those for BeaconsReceiver.
 */
package com.ixnedor.receivers;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.fashionoutletsofniagarafalls.R;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class BluetoothEnableRequestReceiver extends BroadcastReceiver {

	/**
	 * Extra keys and values shared with ButtonReceiver, TextMessageButtonReceiver and
	 * BeaconsReceiver; both button receivers read a missing BUTTON_CLICKED as ENABLE.
	 */
	public static final String BUTTON_CLICKED = "button.clicked";
	public static final String NOTIFICATION_ID = "notification.id";
	public static final int DISMISS = 0;
	public static final int ENABLE = 1;
	public static final int LOLLIPOP = 21;
	public static final int KITKAT_WATCH = 20;
	/**
	 * Drawn once when the class loads, in the range 100 to 199. Every Bluetooth prompt in one
	 * process reuses this id, so a new prompt replaces the previous one.
	 */
	public static int notificationId = createNotificationId(100, 200);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !context.getPackageName().equalsIgnoreCase("com.greatnorthernmall") && !context.getPackageName().equalsIgnoreCase("com.lakesquaremall")
				&& !context.getPackageName().equalsIgnoreCase("com.southtownecenter")) {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter!=null && !mBluetoothAdapter.isEnabled()) {

				// The preference is stored as a string. Only "true", in any case, gives true, and
				// a missing value means no prompt.
				boolean display_notification = Boolean.parseBoolean(
						context.getApplicationContext().getSharedPreferences("IXNEDOR_BLUETOOTH_PREFS_NAME", Context.MODE_PRIVATE).getString("KEY_DISPLAY_NOTIFICATION", "false"));
				if (display_notification) {
					// Only display this Notification IF the App is running in
					// FG...
					boolean forceNotification = isApplicationOnForeground(context);
					Log.e("BluetoothEnableRequestReceiver isApplicationOnForeground:", "forceNotification=" + forceNotification);
					if (forceNotification) {
						int id = notificationId;
						Intent buttonIntent = new Intent(context, ButtonReceiver.class);
						buttonIntent.putExtra(NOTIFICATION_ID, id);
						buttonIntent.putExtra(BUTTON_CLICKED, DISMISS);

						// Important part: generate different and Unique
						// requestCode for each notification...
						int t_rc = createNotificationId(0, 1500);
						// Random request codes keep the two action intents, which differ only in
						// extras, as separate PendingIntents. With flag 0, an existing
						// PendingIntent with the same code and intent keeps its old extras.
						PendingIntent pendingButtonIntent = PendingIntent.getBroadcast(context, t_rc, buttonIntent, 0);

						Intent buttonIntent2 = new Intent(context, ButtonReceiver.class);
						buttonIntent2.putExtra(NOTIFICATION_ID, id);
						buttonIntent2.putExtra(BUTTON_CLICKED, ENABLE);

						// IMPORTANT: We need to PASS a different RequestCode,
						// otherwise only 1 of the pendingIntent will be
						// processed
						t_rc = createNotificationId(0, 1500);
						PendingIntent pendingButtonIntent2 = PendingIntent.getBroadcast(context, t_rc, buttonIntent2, 0);

						Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

						// The body tap uses the Configure intent, so tapping the notification also
						// opens the Bluetooth enable request.
						Notification note = new Notification.Builder(context).setContentTitle(context.getString(R.string.app_name) + context.getString(R.string.app_needs_bluetooth))
								.setStyle(new Notification.BigTextStyle().bigText(context.getString(R.string.enable_bluetooth))).setSmallIcon(R.drawable.icon)
								.setContentIntent(pendingButtonIntent2).setSound(alarmSound)
								.setAutoCancel(true).setDeleteIntent(createOnDismissedIntent(context,notificationId)).addAction
								(R.drawable.ic_clear_search_api_holo_light, context.getString(R.string.dismiss), pendingButtonIntent)
								.addAction(R.drawable.ic_checkmark_holo_light, context.getString(R.string.configure), pendingButtonIntent2).build();
						
						NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						manager.notify(id, note);
						
						
		
					} // if (forceNotification)
				} // if (display_notification)
			} // if (!mBluetoothAdapter.isEnabled())
		} // if (Build.VERSION.SDK_INT >= 18)

	}

	



	/**
	 * The notification id doubles as the request code, so repeated prompts with the same id share
	 * one delete intent.
	 */
	private PendingIntent createOnDismissedIntent(Context context, int notificationId) {
	    Intent intent = new Intent(context, NotificationDismissedReceiver.class);
	    intent.putExtra(NOTIFICATION_ID, notificationId);

	    return PendingIntent.getBroadcast(context.getApplicationContext(),
	            		notificationId, intent, 0);
	}

	/**
	 * Returns a value from min up to max minus one; max must exceed min, or Random.nextInt throws.
	 * Example: (0, 1500) gives 0 to 1499.
	 */
	public static int createNotificationId(int min, int max) {
		Random rand = new Random();
		return rand.nextInt(max - min) + min;

	}

	
	/**
	 * On Lollipop and newer, returns true only when a running process whose name equals the
	 * package name has foreground importance and the screen is on. A null process list gives
	 * false. Older releases use the legacy check.
	 */
	public boolean isApplicationOnForeground(Context context) {
	      boolean forceNotification = false;
	      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
	          ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	         
	             List<ActivityManager.RunningAppProcessInfo> tasks=  activityManager.getRunningAppProcesses();
	         
	              if(tasks != null){
	                String packageName = context.getPackageName();
	                 Iterator<ActivityManager.RunningAppProcessInfo> iterator = tasks.iterator();
	                  while(iterator.hasNext()){
	                      ActivityManager.RunningAppProcessInfo task = iterator.next();
	                       if(task.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && task.processName.equals(packageName)){
	                    	   forceNotification = isScreenOn(context);
	                    	   break;
	                       }
	                   }
	               }

	      }else{
	                  if(isApplicationOnForegroundLegacy(context)){
	                     
	                      forceNotification = isScreenOn(context);
	                  }
	              }
	        
	      return forceNotification;
	  }
	
	
	 
	/**
	 * Returns true when the package is in the foreground: isActivityFound starts true, is cleared
	 * on a match, and is negated on return. Above KITKAT_WATCH it scans the package lists of
	 * foreground processes; otherwise it checks the top activity of the most recent task.
	 */
	private boolean  isApplicationOnForegroundLegacy(Context context){
	    boolean isActivityFound = true;
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    
	    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH){
	        List<ActivityManager.RunningAppProcessInfo> runningProcesses =  activityManager.getRunningAppProcesses();
	        for(ActivityManager.RunningAppProcessInfo processInfo : runningProcesses){
	              if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
	                  for(String activeProcess : processInfo.pkgList){
	                      if(activeProcess.equals(context.getPackageName())){
	                          isActivityFound = false;
	                      }
	                  }
	              }
	        }
	    }else{
	        ComponentName componentInfo = activityManager.getRunningTasks(1).get(0).topActivity;
	        if(componentInfo.getPackageName().equals(context.getPackageName())){
	            isActivityFound = false;
	        }
	    }
	    return !isActivityFound;
	}			
	
	/**
	 * Asks PowerManager.isScreenOn directly. If that call fails, the screen counts as on, so an
	 * error does not suppress the prompt.
	 */
	public boolean isScreenOn(Context context) {
		boolean isScreenOn;
		try {
			PowerManager powermanager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			isScreenOn = powermanager.isScreenOn();
		} catch (Exception e) {
			e.printStackTrace();
			isScreenOn=true;
		}

		return isScreenOn;
	}

}
