/*
 * Runs a background polling thread that wakes every five seconds and checks how long it has been
 * since the last touch(). If that idle time exceeds period while the application is authenticated,
 * it posts a timeout dialog to the UI thread of the activity currently showing. Pressing OK in the
 * dialog runs ExitPropertyAsync, which clears authentication, reloads the last property's pages,
 * empties the web service message list and returns to the lobby. Other code resets the idle clock
 * through touch(), and ctx must be the TC2Application instance because both run and the task cast
 * it.
 */
package com.galbenix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.galbenix.model.GalbenixStorage;
import com.galbenix.ui.CustomDialog;
import com.galbenix.ui.LobbyPageActivity;
import com.galbenix.webservice.WebServiceStub;

public class Waiter extends Thread {

    private static final String TAG = Waiter.class.getName();

    /**
     * Time in milliseconds of the latest touch(); written under the object lock but read without
     * it in run.
     */
    private long lastUsed;
    private boolean stop;
    /**
     * Idle limit in milliseconds; the idle time must be strictly greater than this to trigger the
     * dialog.
     */
    private long period;
    private Context ctx;
    ProgressDialog progress;
    private CustomDialog messageDialog;

    public Waiter(long period, Context ctx) {
        this.period = period;
        this.ctx = ctx;
        stop = false;
    }

    @Override
    public void run() {
        // Starts the idle clock at thread start; otherwise lastUsed is 0 and the first delta
        // equals the whole epoch time, which would exceed any period at once.
        touch();
        do {
            // Sampled before the sleep, so with a period of 60000 the dialog appears roughly five
            // to ten seconds after the idle time passes 60000.
            long deltaTime = System.currentTimeMillis() - lastUsed;
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                // Interruption is only logged; the loop still runs the check and keeps polling
                // until stop is true.
                Log.d(TAG, "Waiter interrupted!");
            }

            if ((deltaTime > period) && ((TC2Application) ctx).isAuthenticated()) {
                // Resets the clock before posting, so the next dialog needs another full period of
                // idleness instead of reappearing on every poll.
                touch();

                TC2Application.getCurrentShowingActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageDialog = new CustomDialog(getApplicationContext(), R.style.BrambletonDialogTheme);

                        messageDialog.setTitle(getApplicationContext().getResources().getString(R.string.alert));
                        messageDialog.setMessage(getApplicationContext().getResources().getString(
                                R.string.app_timeout_message));

                        messageDialog.setButton1(getApplicationContext().getResources().getString(R.string.ok),
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        new ExitPropertyAsync().execute();
                                    }
                                });

                        messageDialog.show();

                    }
                });

            }
        } while (!stop);
        Log.d(TAG, "Finishing Waiter thread");
    }

    /**
     * Returns the showing activity rather than the application context, so the dialog and
     * resources are bound to a window that can display them.
     */
    private Context getApplicationContext() {
        return TC2Application.getCurrentShowingActivity();
    }

    public synchronized void touch() {
        lastUsed = System.currentTimeMillis();
    }

    public class ExitPropertyAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(TC2Application.getCurrentShowingActivity());
            progress.setMessage(TC2Application.getCurrentShowingActivity().getResources()
                    .getString(R.string.please_wait));
            progress.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Background work uses the application context, not the current activity, so it does
            // not depend on which screen is in front.
            TC2Application app = (TC2Application) ctx;
            GalbenixStorage storage = TC2Application.getStorage();
            app.setAuthenticated(false);
            // Keeps the stored username and password and only turns the saved login flag off.
            storage.setLoginInfo(false, storage.getUsername(), storage.getPassword());

            String lastPropId = storage.getLastPropertyUuid();
            app.setAllPropertyPages(storage.getPropertyDetails(lastPropId).getPages());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progress.dismiss();
            WebServiceStub.getInstance(getApplicationContext()).setMessageList(null);
            Intent intent = new Intent(TC2Application.getCurrentShowingActivity(), LobbyPageActivity.class);
            // REORDER_TO_FRONT brings an existing lobby instance forward instead of stacking a new
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            TC2Application.getCurrentShowingActivity().startActivity(intent);
        }
    }
}
