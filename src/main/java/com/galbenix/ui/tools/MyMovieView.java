/*
 * Plays a DynamicMovie in a VideoView. setMovieContent sets the video URI, then uses the model's
 * flags to add looping, attach playback controls and start playback.
 */
package com.galbenix.ui.tools;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.galbenix.model.dyncontent.DynamicMovie;

public class MyMovieView extends VideoView {

    public MyMovieView(Context context) {
        super(context);
    }

    public MyMovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMovieContent(DynamicMovie movieModel) {
        setVideoURI(Uri.parse(movieModel.getUrl()));
        Log.d("MyMovieView", "Movie url: " + movieModel.getUrl());

        if (movieModel.isRepeat()) {
            // Looping is done by seeking to 0 and restarting on completion. The listener is
            // installed only when repeat is set.
            setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.seekTo(0);
                    mp.start();
                }
            });
        }

        if (movieModel.isShowControls()) {
            MediaController mediaController = new MediaController(getContext());
            // Anchoring to this view places the controller over the video.
            mediaController.setAnchorView(this);
            setMediaController(mediaController);
        }

        if (movieModel.isAutoPlay()) {
            // Called last, after the URI and controller are in place.
            start();
        }
    }

}
