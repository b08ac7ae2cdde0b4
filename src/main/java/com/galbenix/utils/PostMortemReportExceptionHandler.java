package com.galbenix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.galbenix.webservice.RequestParam;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * This class overrides the system handler to save the stack trace to a file and send its content by mail.
 * 
 */
public class PostMortemReportExceptionHandler implements Runnable, Thread.UncaughtExceptionHandler {

	/** Application */
	private Activity mAct = null;

	/**
	 * Replaced by the formatted frames once getDebugReport sees an exception with at least one
	 * frame. Otherwise this text stays.
	 */
	private String mStackTrace = "Please refer to 'Instruction Stack Trace' of Error Report.";

	/** Default handler */
	private Thread.UncaughtExceptionHandler mDefaultUEH = null;

	/**
	 * Constructor
	 * 
	 * Get the current Activity in order to process the stack trace <br/>
	 * Get the current Exception Handler in order to be notified when FC happen
	 * 
	 * @param aAct
	 *            Activity that needs PMReport support
	 */
	public PostMortemReportExceptionHandler(Activity aAct) {
		// Save the Activity we're associated with
		mAct = aAct;
		// Save the current handler
		mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * Override the current exception handler with this
	 */
	public void initialize() {
		// Every report method reads mAct, so a handler without an activity is refused before
		// installing.
		if (mAct == null) {
			throw new NullPointerException();
		}

		// A report saved by a previous crash is sent before this instance starts catching new
		// ones.
		sendDebugReportToAuthor();

		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Replace this handler with original one
	 */
	public void restoreOriginalHandler() {
		// Restores only when this instance is still the default. A handler installed on top of it
		// is left in place.
		if (Thread.getDefaultUncaughtExceptionHandler().equals(this)) {
			Thread.setDefaultUncaughtExceptionHandler(mDefaultUEH);
		}
	}

	/**
	 * Restore the original handler when this one is finalized
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		// While installed as the default handler this object stays reachable, so this runs only
		// after it has been replaced.
		restoreOriginalHandler();
		super.finalize();
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// The report is saved before bubbling because the platform handler normally ends the
		// process. The saved file is then sent at the next initialize().
		submit(e);
		bubbleUncaughtException(t, e);
	}

	protected void bubbleUncaughtException(Thread t, Throwable e) {
		// Chained handlers of this class are passed over so that one crash is reported once. With
		// no previous handler the exception goes no further.
		if (mDefaultUEH != null) {
			if (mDefaultUEH instanceof PostMortemReportExceptionHandler) {
				((PostMortemReportExceptionHandler) mDefaultUEH).bubbleUncaughtException(t, e);
			} else {
				mDefaultUEH.uncaughtException(t, e);
			}
		}
	}

	/**
	 * Call it if you need to be able to recover this error report
	 * 
	 * @return Device / OS / Application dependent info
	 */
	public String getDeviceEnvironment() {
		PackageManager pm = mAct.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(mAct.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			pi = new PackageInfo();
			pi.versionName = "unknown";
			pi.versionCode = 69;
		}
		Date theDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss_zzz");
		String environment = "-------- Environment --------\n";
		environment += "Time\t= " + sdf.format(theDate) + "\n";
		environment += "Device\t= " + android.os.Build.FINGERPRINT + "\n";
		Field theMfrField = null;
		try {
			// Looked up by name. If the lookup fails for any of the caught reasons, the Make line
			// is left out of the report.
			theMfrField = android.os.Build.class.getField("MANUFACTURER");
			environment += "Make\t=" + theMfrField.get(null) + "\n";
		}
		catch (SecurityException e) {}
		catch (NoSuchFieldException e) {}
		catch (IllegalArgumentException e) {}
		catch (IllegalAccessException e) {}
		environment += "Model\t= " + android.os.Build.MODEL + "\n";
		environment += "Product\t= " + android.os.Build.PRODUCT + "\n";
		environment += "App\t\t= " + mAct.getPackageName() + ", version " + pi.versionName + " (build " + pi.versionCode + ")\n";
		environment += "Locale\t= " + mAct.getResources().getConfiguration().locale.getDisplayName() + "\n";
		environment += "Res\t\t= " + mAct.getResources().getDisplayMetrics().toString() + "\n";
		environment += "-----------------------------\n\n";

		return environment;
	}

	/**
	 * @return Application's name
	 */
	public CharSequence getAppName() {
		PackageManager pm = mAct.getPackageManager();
		CharSequence appName;
		try {
			PackageInfo pi = pm.getPackageInfo(mAct.getPackageName(), 0);
			appName = pi.applicationInfo.loadLabel(pm);
		} catch (PackageManager.NameNotFoundException e) {
			appName = mAct.getPackageName();
		}
		return appName;

	}

	public CharSequence getAppVersion() {
		PackageManager pm = mAct.getPackageManager();
		CharSequence appVersion;
		try {
			PackageInfo pi = pm.getPackageInfo(mAct.getPackageName(), 0);
			appVersion = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			appVersion = mAct.getPackageName();
		}
		return appVersion;

	}

	/**
	 * Appends this activity and its caller, then those of chained handlers, innermost first. A
	 * null list starts a new one.
	 */
	public LinkedList<CharSequence> getActivityTrace(LinkedList<CharSequence> aTrace) {
		if (aTrace == null) {
			aTrace = new LinkedList<CharSequence>();
		}

		// get the name of the current Activity (local name and title)
		aTrace.add(mAct.getLocalClassName() + " (" + mAct.getTitle() + ")");

		// get the calling Activity
		if (mAct.getCallingActivity() != null) {
			aTrace.add(mAct.getCallingActivity().toString() + " (" + mAct.getIntent().toString() + ")");
		} else if (mAct.getCallingPackage() != null) {
			aTrace.add(mAct.getCallingPackage().toString() + " (" + mAct.getIntent().toString() + ")");
		}

		if (mDefaultUEH != null) {
			if (mDefaultUEH instanceof PostMortemReportExceptionHandler) {
				((PostMortemReportExceptionHandler) mDefaultUEH).getActivityTrace(aTrace);
			}
		}

		return aTrace;
	}

	/**
	 * Prepare the error report
	 * 
	 * @param aException
	 *            to analyse
	 * @return Error report
	 */
	public String getDebugReport(Throwable aException) {
		// The trailing '.' always shows the separator, so index 0 prints as "1.".
		NumberFormat theFormatter = new DecimalFormat("#0.");
		String theErrReport = "";

		// get the application name and the exception
		theErrReport += getAppName() + " generated the following exception:\n";
		theErrReport += aException.toString() + "\n\n";

		// get the activities of this and the chained handlers
		List<CharSequence> theActivityTrace = getActivityTrace(null);
		if (theActivityTrace != null && theActivityTrace.size() > 0) {
			theErrReport += "--------- Activity Stack Trace ---------\n";
			for (int i = 0; i < theActivityTrace.size(); i++) {
				theErrReport += theFormatter.format(i + 1) + "\t" + theActivityTrace.get(i) + "\n";
			}
			theErrReport += "----------------------------------------\n\n";
		}

		// proceed with the exception
		if (aException != null) {
			// get the stack trace
			StackTraceElement[] theStackTrace = aException.getStackTrace();
			// generate stack trace
			if (theStackTrace.length > 0) {
				// The formatted frames are collected separately as well, starting fresh on each
				// report.
				mStackTrace = "--------- Instruction Stack trace ---------\n";

				theErrReport += "--------- Instruction Stack trace ---------\n";
				for (int i = 0; i < theStackTrace.length; i++) {
					theErrReport += theFormatter.format(i + 1) + "\t" + theStackTrace[i].toString() + "\n";
					mStackTrace += theFormatter.format(i + 1) + "\t" + theStackTrace[i].toString() + "\n";
				}
				theErrReport += "-------------------------------------------\n\n";
				mStackTrace += "-------------------------------------------\n\n";
			}

			// now process the Cause
			Throwable theCause = aException.getCause();
			if (theCause != null) {
				theErrReport += "----------- Cause -----------\n";
				theErrReport += theCause.toString() + "\n\n";
				// Only the direct cause is included. Causes nested deeper do not appear.
				theStackTrace = theCause.getStackTrace();
				for (int i = 0; i < theStackTrace.length; i++) {
					theErrReport += theFormatter.format(i + 1) + "\t" + theStackTrace[i].toString() + "\n";
				}
				theErrReport += "-----------------------------\n\n";
			}
		}

		// add Environment info
		theErrReport += getDeviceEnvironment();

		return theErrReport + "END REPORT.";
	}

	protected void saveDebugReport(String aReport) {
		// Okay, now we have to save it
		try {
			// Without append mode the file is truncated, so only the latest report is kept. A
			// write failure loses the report silently.
			FileOutputStream theFile = mAct.openFileOutput("postmortem.trace", Context.MODE_PRIVATE);
			theFile.write(aReport.getBytes());
			theFile.close();
		} catch (IOException e) {}
	}

	/**
	 * Automatically send a report by email if any has been saved to the report file
	 */
	public void sendDebugReportToAuthor() {
		// Caution !
		// This function might not send back the user to the current application
		// as soon as it's finished sending the report.
		// To see the current app, users will have to relaunch it by themselves.
		String theTrace = "";

		try {
			// No saved file means no earlier crash, and nothing is sent.
			BufferedReader theReader = new BufferedReader(new InputStreamReader(mAct.openFileInput("postmortem.trace")));
			String theLine;
			while ((theLine = theReader.readLine()) != null) {
				theTrace += theLine + "\n";
			}
			theReader.close();

			// The file is deleted only once it has been handed over. If no mail app exists it
			// stays and is offered again on the next initialize().
			if (sendDebugReportToAuthor(theTrace)) {
				mAct.deleteFile("postmortem.trace");
			}

		} catch (FileNotFoundException e) {} catch (IOException e) {}
	}

	/**
	 * Automatically send a report by email
	 * 
	 * @param aReport
	 *            to send
	 * @return true if the report was handed over for sending or there was nothing to send
	 */
	public Boolean sendDebugReportToAuthor(String aReport) {
		String theSubject = getAppName() + " Exception Report";

		Boolean canSend = false;

		// An empty or null report counts as sent, so the caller deletes the empty file.
		if (aReport != null && aReport.length() > 0) {

			// 0 sends the report by e-mail, 1 posts it to the crash service
			int sendMethod = 0;

			switch (sendMethod) {
			case 0:
				Intent theIntent = new Intent(Intent.ACTION_SEND);
				String theBody = "\nPlease help by sending this email. No personal information is being sent (you can check by reading the rest of the email).\n\n" + aReport + "\n\n";
				theIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "developer@example.com", "support@example.com" });
				theIntent.putExtra(Intent.EXTRA_TEXT, theBody);
				theIntent.putExtra(Intent.EXTRA_SUBJECT, theSubject);
				theIntent.setType("message/rfc822");
				// Checked first because startActivity throws when no activity handles the intent.
				canSend = mAct.getPackageManager().queryIntentActivities(theIntent, 0).size() > 0;

				if (canSend) {
					// Excellent, we've got some possible intents we can use
					// start an activity!
					mAct.startActivity(theIntent);
				} else {
					// Hum, we can't find any intent capable of sending an email
					AlertDialog.Builder theDialog = new AlertDialog.Builder(mAct);
					theDialog.setTitle("Sorry for the incovenience caused");
					theDialog.setPositiveButton("Ok", null);
					theDialog.create().show();
				}
				break;

			case 1:
				if (HtmlUtils.checkInternetConnection(mAct)) {

					String postData = "appVersion=" + getAppVersion() + "&deviceType=" + getDeviceEnvironment() + "&name=" + theSubject + "&reason=" + aReport + "&errornumber=" + theSubject + "&stacktrace=" + mStackTrace;
					
					// Get the service url. 
					String serviceUrl = RequestParam.getInstance(mAct).getServiceUrl() + "/RecordCrash";
					
					InputStream inputStream = HtmlUtils.postPage(serviceUrl, postData);					
					String sResponse = "";

					try {
						int ch;
						while ((ch = inputStream.read()) != -1) {
							sResponse += ((char) ch);
						}
						
						Log.d("Crash Report:::", "::" + sResponse);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				canSend = true;
				break;
			}

		} else {
			canSend = true;
		}

		return canSend;

	}

	@Override
	public void run() {
		sendDebugReportToAuthor();
	}

	/**
	 * Utility method to forward a Throwable such as exception
	 * 
	 * @pre exception is not null
	 * @param e
	 *            Throwable exception
	 */
	public void submit(Throwable e) {
		String theErrReport = getDebugReport(e);
		saveDebugReport(theErrReport);
		mAct.runOnUiThread(this);
	}
}
