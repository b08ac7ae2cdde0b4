/*
 * Base activity that binds to DeliveryWebService and, once connected, runs the subclass's
 * loadInformation on a background thread while a progress dialog shows. After that it calls
 * completeInterface on the UI thread, or shows the error in a toast. connectService starts this
 * chain: the connection callback creates and starts a LoadInformation task. onPause dismisses the
 * dialog, and onDestroy cancels the task and unbinds.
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
import com.galbenix.ui.DefaultGeneralActivity;

/**
 * Класс реализует активити, для букдировки нескольких изображений в одну большую.
 * Отображает диалоговое окно загрузки.
 */
public abstract class DefaultLoadScreen extends DefaultGeneralActivity {

    /**
     * A new dialog is created on each show, so dismissing affects only the most recent one.
     */
    private ProgressDialog dialog;
    private boolean isForeground;

    protected LoadInformation loadInf;
    protected ServiceConnection connection;
    private String dialogMessage;

    /**
     * Подключаемся к сервису
     */
    public void connectService(String message) {

        // Kept in a field because the connection callback runs later and reads it then.
        dialogMessage = message;

        connection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                Log.d("LOADER_SCREEN", "Service was connect with activity");

                // Each connection callback starts a new task and replaces the reference kept for
                // cancelling in onDestroy.
                loadInf = new LoadInformation(DefaultLoadScreen.this, service, dialogMessage);
                loadInf.execute();
            }
        };

        Intent intent = new Intent(DefaultLoadScreen.this, DeliveryWebService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, and onServiceConnected then
        // fires asynchronously.
        bindService(intent, connection, Context.BIND_AUTO_CREATE);

        Log.d("LOADER_SCREEN", "Lounch method connectService");
    }

    /**
     * Показать диалоговое окно
     */
    @Override
    public void showProgressDialog(CharSequence message) {

        dialog = new ProgressDialog(this);
        // The dialog object is created even when the activity is finishing, but it is shown only
        // otherwise.
        if (!isFinishing()) {
            dialog.setTitle(message);
            dialog.show();
        }
    }

    /**
     * Скрыть диалоговое окно
     */
    @Override
    public void dismissProgressDialog() {
        Log.d("IMAGE_LOADER", "close image loader");

        // Skipped while finishing; onPause has already dismissed the dialog on that path.
        if (dialog != null && !isFinishing()) {
            dialog.dismiss();
            Log.d("IMAGE_LOADER", "closed image loader");
        }
    }

    /**
     * Метод вызывается когда активити выходит на передний план
     */
    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    /*
     * Метод вызывается когда активити уходит с переднего плана
     */
    @Override
    protected void onPause() {
        isForeground = false;
        if (dialog != null) {
            // Dismissed when the activity leaves the foreground.
            dialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadInf != null) {
            // cancel(true) interrupts the background thread, and AsyncTask then skips
            // onPostExecute.
            loadInf.cancel(true);
        }

        if (connection != null) {
            // Only unbinds when connectService was called, since connection stays null otherwise.
            unbindService(connection);
        }
    }

    /**
     * Called on the background thread with the binder from the connection, so it must not touch
     * views.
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
        private DefaultLoadScreen activity;
        private String title;
        private IBinder service;
        private Exception loadError;

        public LoadInformation(DefaultLoadScreen activity, IBinder service, String message) {
            this.activity = activity;
            title = message;
            this.service = service;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.d("LOAD_INFORMATION", "Start load");
            // onPreExecute runs on the UI thread before doInBackground, so the dialog shows before
            // loading starts.
            showProgressDialog(title);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                Log.d("LOAD_INFORMATION", "Start parser in background");
                // Fixed two-second wait before loading; an interrupt from cancel during it lands
                // in the catch below.
                Thread.sleep(2000);

                activity.loadInformation(service);

            } catch (Exception ex) {
                // Failures in loadInformation are kept and reported in onPostExecute instead of
                // calling completeInterface.
                loadError = ex;
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d("LOAD_INFORMATION", "End load");

            if (loadError != null) {
                dismissProgressDialog();
                // The toast shows the exception's toString, and completeInterface is not called.
                Toast.makeText(activity, loadError.toString(), Toast.LENGTH_LONG).show();
                return;
            }

            completeInterface();
            dismissProgressDialog();

            Log.d("LOAD_INFORMATION", "init Interface successfully");
        }
    }
}
