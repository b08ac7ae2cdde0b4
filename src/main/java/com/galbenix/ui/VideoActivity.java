/*
 * Plays a video from a URL given to startPlaying, with a seek bar, elapsed and remaining time
 * labels and overlay controls that hide by themselves. Two timers share the view state. One runs
 * every second from creation and updates the seek bar, buffer level and time labels once the
 * player reports a position and a duration. The other starts after the video is prepared and hides
 * the controls every three seconds unless a touch happened since its last tick. Touches show the
 * controls again; the seek bar seeks on release; onDestroy cancels both timers.
 */
package com.galbenix.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.galbenix.R;

import java.util.Timer;
import java.util.TimerTask;

public class VideoActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
    
	/**
	 * This activity is for movie playing. Nothing else
	 * */
    String  				SrcPath  			= "";
    
	protected ProgressBar 	mPogressBar;
	protected VideoView 	mVideoView;
	protected FrameLayout  	videoViewLayout;
	protected Button 		mStop;
	protected boolean		_doesNextActivityStarted;
	protected Timer			seekBarTimer;
	private	  Timer			timer;
	protected SeekBar 		seekBar;
	/**
	 * Stays -1 until the player reports a duration; the seek and label code skips work while it is
	 * -1.
	 */
	protected int 			duration;
	/**
	 * The path now loaded in the VideoView; the stop button clears it so the next playVideo
	 * reloads the URI.
	 */
	protected String		current;
	private	  TextView 		playTimeTv;
	private   TextView		remainTimeTv;
	private	  LinearLayout	topControlsLinearLayout;
	private   TimerTask 	seekbarTimerTask;
	private TimerTask 		timerTask;
	private boolean 		isPrefetched;
	private boolean 		isHideTimerScheduled;
	/**
	 * Set by every touch and cleared by the hide timer, so the controls disappear only after a
	 * full three-second interval with no touch.
	 */
	boolean 				isTouchedOnceAgain	= false;
	private TextView		loadingTv;
	private LinearLayout  	controlsLinearLayout;
	
	
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.video);
        mVideoView 			= (VideoView) findViewById(R.id.video_view);
        duration 			= -1;
        
        mPogressBar 		= (ProgressBar) findViewById(R.id.progressbar_video);
        controlsLinearLayout 	= (LinearLayout) findViewById(R.id.linearLayout1);
        topControlsLinearLayout = (LinearLayout) findViewById(R.id.top_controls_layout);
        playTimeTv			= (TextView) findViewById(R.id.play_time);
        remainTimeTv		= (TextView) findViewById(R.id.remain_time);
        loadingTv			= (TextView) findViewById(R.id.loading_tv);
        
        seekBar = (SeekBar) findViewById(R.id.seekBar1);
        
        playTimeTv.setText("00:00");
        remainTimeTv.setText("");
        videoViewLayout = (FrameLayout) findViewById(R.id.videoframelayout);
        
        mPogressBar.setVisibility(View.VISIBLE);
        controlsLinearLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha));
        topControlsLinearLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha));
        
        mStop = (Button) findViewById(R.id.stop);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				isPrefetched = true;
				mPogressBar.setVisibility(View.GONE);
				loadingTv.setVisibility(View.GONE);
				playTimeTv.setVisibility(View.VISIBLE);   
				remainTimeTv.setVisibility(View.VISIBLE);
				seekBar.setVisibility(View.VISIBLE);
				// A TimerTask can be scheduled only once, so this flag stops a second prepare from
				// scheduling timerTask again.
				if (!isHideTimerScheduled) {
					isHideTimerScheduled = true;
					timer.scheduleAtFixedRate(timerTask, 3000, 3000);
				}
			}
		});
        mStop.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (mVideoView != null) {
                	current = null;
                    mVideoView.stopPlayback();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(this);
      
        timer = new Timer();
        timerTask = new TimerTask() {
			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						if (mVideoView != null) {
							duration = mVideoView.getDuration();
							int perc = mVideoView.getBufferPercentage();
							// Once the secondary progress reaches 100 it is no longer updated, and
							// a reported 100 percent is never written by this task.
							if (seekBar.getSecondaryProgress() != 100) {
								if(perc != 100 && duration != -1)
									seekBar.setSecondaryProgress(perc);
							}
						}                   
						if(isTouchedOnceAgain == false)
							setVisibilityOfControls(View.GONE);
						else 
							isTouchedOnceAgain = false;
					}
				});
			}
		};
        seekBarTimer = new Timer();
        seekbarTimerTask = new TimerTask() {
			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						if (mVideoView != null) {
							Log.d(" mVideoView.getDuration() : " + mVideoView.getDuration() , 
							"  mVideoView.getBufferPercentage() : " + mVideoView.getBufferPercentage() + " mVideoView.getCurrentPosition() : " +mVideoView.getCurrentPosition());
							duration = mVideoView.getDuration();
							int perc = mVideoView.getBufferPercentage();
							// Skips the update while the position or duration is unknown (-1),
							// which also keeps the division below from using -1.
							if (mVideoView.getCurrentPosition() != -1 && duration != -1) {
								seekBar.setSecondaryProgress(perc);
								// Position as a percentage of duration, e.g. 50000 ms of 200000 ms
								// gives 25.
								seekBar.setProgress((int)(((float)mVideoView.getCurrentPosition()/duration)*100));
								int[] time = splitToComponentTimes(mVideoView.getCurrentPosition());
								String currntPosInHHMM = "";
								// Pads each part to two digits, so {2, 5} is shown as "02:05".
								if(time[0] > 9) {
									currntPosInHHMM += time[0];
								} else {
									currntPosInHHMM += "0" + time[0];
								}
								if(time[1] > 9) {
									currntPosInHHMM += ":" + time[1];
								} else {
									currntPosInHHMM += ":0" + time[1];
								}
								playTimeTv.setText(currntPosInHHMM);
								// Remaining time is duration minus position, e.g. 300000 - 125000
								// = 175000 ms, shown as "-02:55".
								time = remainTime(duration,mVideoView.getCurrentPosition());
								String remainTime = "";
								if(time[0] > 9) {
									remainTime += time[0];
								} else {
									remainTime += "0" + time[0];
								}
								if(time[1] > 9) {
									remainTime += ":" + time[1];
								} else {
									remainTime += ":0" + time[1];
								}
								remainTimeTv.setText("-"+remainTime);
							}
						}                   
					}
				});
			}
		};
      seekBarTimer.scheduleAtFixedRate(seekbarTimerTask, 1000, 1000);
  }

    /**
     * Resumes when the same path is already loaded; otherwise it sets the new URI and a new
     * MediaController before starting. Any exception is logged and playback is stopped.
     */
    private void playVideo() {
        try {
        	String path = SrcPath;
            // An empty or null path shows a Toast and plays nothing.
            if (path == null || path.length() == 0) {
                Toast.makeText(VideoActivity.this, "No url to play", Toast.LENGTH_LONG).show();
                return;
            } else {
                // If the path has not changed, just start the media player
                if (path.equals(current) && mVideoView != null) {
                    mVideoView.start();
                    mVideoView.requestFocus();
                } else {

                    current = path;
                    mVideoView.setVideoURI(Uri.parse(current));
                    MediaController mediaController = new MediaController(this);
                    mVideoView.setMediaController(mediaController);
                    mVideoView.start();
                    mVideoView.requestFocus();
                    duration = mVideoView.getDuration();
                    Log.d("duration", duration + "");
                }
            }
        } catch (Exception e) {
            Log.d("VideoViewDemo", "error: " + e.getMessage(), e);
            if (mVideoView != null) {
                mVideoView.stopPlayback();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the video is prepared the touch is not passed to the superclass and false is
        // returned; the controls are still shown and the touch is still recorded.
        boolean retVal = false;
        if(topControlsLinearLayout.getVisibility() == View.GONE){
        	setVisibilityOfControls(View.VISIBLE);
        }
        isTouchedOnceAgain = true;
        if (isPrefetched)
        	retVal = super.onTouchEvent(event);
        return retVal;
    }

	private void setVisibilityOfControls(int status) {
        topControlsLinearLayout.setVisibility(status);
    	controlsLinearLayout.setVisibility(status);
	}
	
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		// Skips seeking while the duration is unknown; e.g. releasing at 40 with a 200000 ms
		// duration seeks to 80000 ms.
		if (duration != 0 && duration != -1) {
			Log.d("onStopTrackingTouch : Seeking to :", (int) ((float) duration
					* progress / 100.0f) + "");
			mVideoView.seekTo((int) ((float) duration * progress / 100.0f));
		}
	}
	
	/**
	 * Plays the movie from the given url.
	 * @param url The URL to be played
	 * */
	protected void startPlaying(String url) {    	
    	// The path is stored at once, but playVideo is posted to the UI thread, so this can be
    	// called from any thread.
    	this.SrcPath = url;
    	runOnUiThread(new Runnable() {
			@Override public void run() {
				playVideo();
			}
		});
    }
	
	 @Override
	protected void onDestroy() {
		 // Both timers are cancelled so their ticks stop touching views after the activity is
		 // gone.
		 timer.cancel();
		 seekBarTimer.cancel();
		 super.onDestroy();
	}

	 @Override
	protected void onSaveInstanceState(Bundle outState) {
		 super.onSaveInstanceState(outState);
	}

	 @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		 super.onRestoreInstanceState(savedInstanceState);
	}

	 /**
	  * Turns milliseconds into {minutes, seconds}; the cast applies to millis before dividing, so
	  * fractions of a second are dropped. 125000 gives {2, 5} and 45000 gives {0, 45}.
	  */
	 private static int[] splitToComponentTimes(long millis)
	    {

	      int[] values;
	      
	      if(millis >= 60000 ){
	      int secs = (int )millis/1000;
	      int mins = secs / 60;
	      secs = secs - mins * 60;

	      values = new int[] { mins, secs };
	      } else {
		      
			      int secs = (int )millis/1000;
			     
			      values = new int[] {0, secs };
	      }
	      return values;
	    }
	 
	 private static int[] remainTime(long totaltime ,long currentposition) {
			long remainTime = totaltime - currentposition;
			return splitToComponentTimes(remainTime);
	 }
	    
}
