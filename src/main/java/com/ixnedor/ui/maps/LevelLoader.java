/*
 * Shows a themed loading dialog with an animated image and a level name, starting the animation
 * when the dialog starts and stopping its retry timer when it stops. A Timer polls every second
 * after a 200 ms delay, posting the animation start to the UI thread until the drawable reports it
 * is running, then cancels itself.
 */
package com.ixnedor.ui.maps;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Loader dialog showing an animated image and the name of a map level.
 */
public class LevelLoader extends Dialog {

    public LevelLoader(Context context) {
        super(context, R.style.DialogLoaderTheme);
        setContentView(R.layout.dialog_level);

    }

    public void setLevel(CharSequence level) {
        TextView customTitle = (TextView) findViewById(R.id.text_dialog_map_level);
        // Appending "" turns the CharSequence into a String; a null level shows as "null".
        customTitle.setText(level + "");
    }

    private Timer loaderTimer;

    @Override
    protected void onStop() {
        super.onStop();
        stopLoader();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startLoader();
    }

    protected ImageView getLoaderView() {
        return (ImageView) findViewById(R.id.image_loader);
    }

    protected AnimationDrawable getLoader() {
        return (AnimationDrawable) getLoaderView().getDrawable();
    }

    protected void startLoader() {
        if (getLoaderView() != null) {
            // Cancels any earlier timer so repeated starts keep only one poller.
            stopLoader();
            loaderTimer = new Timer();
            // retries starting the animation until it is running
            loaderTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread; once the animation is running the timer
                    // cancels itself.
                    if (getLoader().isRunning()) {
                        loaderTimer.cancel();
                    } else {
                        // The animation draws on the view, so it starts on the UI thread.
                        getLoaderView().post(new Runnable() {
                            @Override
                            public void run() {
                                getLoader().start();
                            }
                        });
                    }
                }
            }, 200, 1000);
        }
    }

    public void stopLoader() {
        if (loaderTimer != null) {
            // Only cancels the poller; an animation already started keeps running.
            loaderTimer.cancel();
        }
    }
}
