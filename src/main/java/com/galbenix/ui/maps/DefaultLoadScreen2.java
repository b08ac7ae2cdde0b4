/*
 * Screen helper, not an activity, that binds to DeliveryWebService through its DynamicPageActivity
 * and loads data for a subclass in the background. connectService binds, and the connection
 * callback starts a LoadInformation task. That task shows a dialog, waits, and calls
 * loadInformation off the UI thread. When it ends it calls completeInterface or shows a failure
 * toast, and the dialog is then dismissed through the host activity.
 */
package com.galbenix.ui.maps;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.galbenix.delivery.service.DeliveryWebService;
import com.galbenix.ui.DefaultScreen;
import com.galbenix.ui.DynamicPageActivity;

/**
 * Класс реализует активити, для букдировки нескольких изображений в одну большую.
 * Отображает диалоговое окно загрузки.
 */
public abstract class DefaultLoadScreen2 extends DefaultScreen {

    /**
     * Host activity used for binding, finish checks, toasts and the progress dialog.
     */
    DynamicPageActivity mActivity;

    private ProgressDialog dialog;

    protected LoadInformation loadInf;
    protected ServiceConnection connection;
    private String dialogMessage;

    public DefaultLoadScreen2(DynamicPageActivity activity) {
        super(activity);

        mActivity = activity;
    }

    /**
     * Подключаемся к сервису
     */
    public void connectService(String message) {

        // Stored because onServiceConnected runs later and passes it to the task.
        dialogMessage = message;

        connection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                Log.d("LOADER_SCREEN", "Service was connected with activity");

                // Each callback starts a new task, which replaces loadInf.
                loadInf = new LoadInformation(DefaultLoadScreen2.this, service, dialogMessage);
                loadInf.execute();
            }
        };

        Intent intent = new Intent(mActivity, DeliveryWebService.class);
        // Binding goes through the host activity, since this class is not a Context itself.
        mActivity.bindService(intent, connection, Context.BIND_AUTO_CREATE);

        Log.d("LOADER_SCREEN", "Launch method connectService");
    }

    /**
     * Показать диалоговое окно
     */
    public void showProgressDialog(CharSequence message) {

        // This dialog is never shown; a non-null value only tells dismissProgressDialog that a
        // show was requested.
        dialog = new ProgressDialog(mActivity);

        if (!mActivity.isFinishing()) {
            // The visible dialog is owned and shown by the host activity.
            mActivity.showProgressDialog(message);
        }
    }

    /**
     * Скрыть диалоговое окно
     */
    public void dismissProgressDialog() {
        Log.d("IMAGE_LOADER", "close image loader");

        if (dialog != null && !mActivity.isFinishing()) {
            // Skipped while finishing or before any show, since dialog is null until
            // showProgressDialog runs.
            mActivity.dismissProgressDialog();
            Log.d("IMAGE_LOADER", "closed image loader");
        }
    }

    /**
     * Runs on the background thread with the service binder.
     */
    public abstract void loadInformation(IBinder binder);

    /**
     * Обновить интерфейс для данной активити
     */
    public abstract void completeInterface();

    /**
     * Класс загрузка изображений
     */
    public class LoadInformation extends AsyncTask<Void, Void, Void> {
        private DefaultLoadScreen2 activity;
        private String title;
        private IBinder service;
        /**
         * Written on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground.
         */
        private boolean failed;

        public LoadInformation(DefaultLoadScreen2 activity, IBinder service, String message) {
            this.activity = activity;
            title = message;
            this.service = service;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.d("LOAD_INFORMATION", "Start load");
            showProgressDialog(title);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                Log.d("LOAD_INFORMATION", "Start parser in background");
                // Fixed two-second wait before loading starts.
                Thread.sleep(2000);

                activity.loadInformation(service);

            } catch (Exception ex) {
                // Failures are printed, and onPostExecute then reports them instead of calling
                // completeInterface.
                failed = true;
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d("LOAD_INFORMATION", "End load");

            if (!failed) {
                completeInterface();
            } else {
                // Shows a fixed message rather than the exception; the dialog is still dismissed
                // below.
                Toast.makeText(mActivity, "Map could not be loaded", Toast.LENGTH_LONG).show();
            }
            dismissProgressDialog();

            // This is logged on both paths, including failure.
            Log.d("LOAD_INFORMATION", "init Interface successfully");
        }
    }
}
