/*
 * Records speech into a WAV file in app storage, uploads it to a voice recognition service and
 * acts on the parsed reply. onCreate sets the static BASE_URL and mFileName, then builds the UI
 * and starts recording, so the background tasks can read both values. Recording stops when the
 * user taps or after five seconds. Amplitude is polled every 300 ms to fade a wave image while
 * recording. Stopping starts VoiceAsyncTask, which posts the file and, from its result, runs a
 * registered button action or super search, or opens SuperSearchActivity. Any other outcome shows
 * the retry state. A second task, started at setup, posts the file as it then stands and cycles
 * the returned phrases in a ViewFlipper.
 */
package com.galbenix.ui.voice;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galbenix.R;
import com.galbenix.TC2Application;
import com.galbenix.model.VoiceRecognitionButton;
import com.galbenix.model.VoiceRecognitionResult;
import com.galbenix.model.WebService;
import com.galbenix.model.dyncontent.DynamicButton;
import com.galbenix.model.dyncontent.DynamicTableButton;
import com.galbenix.ui.GeneralActivity;
import com.galbenix.ui.adapter.DynamicTableConverter;
import com.galbenix.ui.adapter.OnTableButtonClickListener;
import com.galbenix.ui.supersearch.SuperSearchActivity;
import com.galbenix.utils.ExtAudioRecorder;
import com.galbenix.webservice.RequestParam;
import com.galbenix.webservice.WebServiceStub;
import com.galbenix.webservice.parser.XMLParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.message.HeaderGroup;

public class VoiceRecognitionActivity extends GeneralActivity implements View.OnClickListener {

    private static final String TAG = "VoiceRecognitionActivity";

	/**
	 * Its alpha is driven by setVolumeDisplay from the polled amplitude while recording.
	 */
	private ImageView img_wave;
    private TextView textview4;
    private View vc_is_listening;
    private ImageView ivStatus;
    private View what_was_that;
    private ImageView recordButton;
    private ImageView press_when_done;
    private ImageView search_again;
    private ImageView divider_line;
    private LinearLayout llSearchSpinner;
    private ImageView img_search_spinner;
    /**
     * Current recorder, created by startRecordingExt and released in stopRecordingExt; null means
     * no recording was ever started or prepare/start failed.
     */
    private ExtAudioRecorder mAudio = null;
    private FrameLayout recordFrame = null;
    private ViewFlipper viewFlipper;

    /**
     * Static path of the WAV file; both background tasks and the upload read it, so it must be set
     * in onCreate before initGUI starts the first task.
     */
    public static String mFileName = null;
    private File appDirectory = null;
    /**
     * Static service root, read in onCreate from a string resource; the background tasks append
     * the recognition page path to it.
     */
    public static String BASE_URL;
    File deliveryDirectory = null;
    /**
     * Set by the back button and onDestroy so that stopping the recorder no longer starts an
     * upload once the screen is leaving.
     */
    private boolean isActivityFinished= false;

    /**
     * Created during construction on the main thread, so the amplitude poll it runs can touch
     * views directly.
     */
    private Handler mHandler = new Handler();
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Written by VoiceAsyncTask on its worker thread and read in onPostExecute on the main thread;
     * null means the last attempt failed or has not finished.
     */
    private VoiceRecognitionResult result;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.voice_reco);

        // Must be set before execute(), because the task started from initGUI builds its URL from
        // it.
        BASE_URL = getString(R.string.voice_recognition_url_dev);

        tvMainTitle.setText("SEARCH");

        // The recording path must exist before initGUI starts the phrase task and before
        // onRecord(true) hands it to the recorder.
        mFileName = getApplicationDirectory().getAbsolutePath();
        mFileName += "/voicereco.wav";
        Log.d(TAG, "### mFileName: " + mFileName);

        TC2Application.trackEvent("Virtual Concierge", "Voice Search", "Voice Button Tap", 1);

        // Looks up and wires the views that onRecord below changes, so it has to come first.
        execute();

        onRecord(true);
    }


    /**
     * true shows the listening state and starts a new recording; false disables the mic controls
     * until VoiceAsyncTask's onPostExecute enables them again, then stops recording and starts the
     * upload.
     */
    private void onRecord(boolean start) {
        if (start) {
            if ( press_when_done != null ) press_when_done.setVisibility(View.VISIBLE);
            if ( vc_is_listening != null ) {
                vc_is_listening.setVisibility(View.VISIBLE);
                ivStatus.setImageResource(R.drawable.virtual_concierge_is_listeing);
            }
            if ( what_was_that != null ) what_was_that.setVisibility(View.GONE);
            if ( search_again != null ) search_again.setVisibility(View.GONE);
            startRecordingExt();
        } else {
            if ( recordFrame != null ) recordFrame.setEnabled(false);
            if ( recordButton != null ) {
                recordButton.setEnabled(false);
                recordButton.getDrawable().setAlpha(120);
            }

            stopRecordingExt();
        }

    }

    private void startRecordingExt() {

        // A new recorder is taken for every attempt and writes to the same file, so a retry
        // replaces the previous recording.
        mAudio = ExtAudioRecorder.getInstanse(false);
        mAudio.setOutputFile(mFileName);

        try {
            mAudio.prepare();
            mAudio.start();

            mTimer = new Timer();
            // Timer tasks run on the Timer's own thread, so the stop is posted to the UI thread,
            // where view changes and the recorder calls are made.
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            onRecord(false);
                        }
                    });
                }
            };
            // Sets the 5000 ms recording limit; a tap that reaches stopRecordingExt first cancels
            // this timer, so the stop does not run twice.
            mTimer.schedule(mTimerTask, (5 * 1000));
        }
        catch (Exception e) {
            // If prepare() or start() throws, no timer or amplitude polling is started; the
            // recorder is released and the retry state is shown.
            Log.e(TAG, "prepare() failed");
            mAudio.release();
            mAudio = null;
            if ( press_when_done != null ) press_when_done.setVisibility(View.GONE);
            if ( vc_is_listening != null ) vc_is_listening.setVisibility(View.GONE);
            if ( what_was_that != null ) what_was_that.setVisibility(View.VISIBLE);
            if ( search_again != null ) search_again.setVisibility(View.VISIBLE);
            return;
        }

        // The first amplitude poll runs 300 ms after a successful start; mPollTask then schedules
        // itself again.
        mHandler.postDelayed(mPollTask, 300);
    }

    private void stopRecordingExt() {
        // Without a recorder there is nothing to stop and no upload is started.
        if ( mAudio != null) {
            // Removing the poll first keeps it from reading the amplitude of a recorder that is
            // being released.
            mHandler.removeCallbacks(mPollTask);
            mAudio.stop();
            mAudio.release();

            if ( mTimer != null ) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }

            // The back button sets the flag before calling this method, so leaving the screen
            // stops the recording without uploading it.
            if ( ! isActivityFinished ) {
                VoiceAsyncTask task = new VoiceAsyncTask();
                task.execute();
            }
        }
    }

    // Updates the graphic volume representation.
    private void setVolumeDisplay(int amp) {

        // Max is 32767
        int alpha = (255 * amp) / 32767;

        img_wave.setAlpha(255 - alpha);
    }

    /**
     * Runs on the main thread through mHandler and schedules itself every 300 ms until
     * stopRecordingExt removes it.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            int amplitude = mAudio.getMaxAmplitude();

            setVolumeDisplay(amplitude);

            mHandler.postDelayed(mPollTask, 300);
        }
    };

    /**
     * Result is cached in appDirectory after the first call. When external storage is mounted it
     * uses <external root>/Android/data/<package>/files, created on demand. If that is not usable
     * as a directory, or the storage is not mounted, it uses the app's internal files directory.
     */
    public File getApplicationDirectory() {
        if (appDirectory == null) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                String packageName = TC2Application.getAppContext().getPackageName();
                String path = Environment.getExternalStorageDirectory().toString();
                path = path + "/Android/data/" + packageName;
                appDirectory = new File(path, "/files");
                appDirectory.mkdirs();


                if (appDirectory.exists() && appDirectory.isDirectory()) {
                    Log.d(TAG, "Storage: " + appDirectory.getAbsolutePath());
                    return appDirectory;
                }

                appDirectory = TC2Application.getAppContext().getFilesDir();
            }
            else {
                appDirectory = TC2Application.getAppContext().getFilesDir();
            }
        }
        Log.d(TAG, "Storage: " + appDirectory.getAbsolutePath());
        return appDirectory;
    }

    public String uploadAudioToServer(String targetURL, File fileToUpload) throws Exception {

        // Boundary string that separates the multipart parts, also sent in the Content-Type header
        // below.
        String BOUNDRY = "0xKhTmLbOuNdArY";

        String t1 = "Content-Disposition: form-data; name=\"%1$s\";";
        String t2 = "Content-Type: text/plain";

        // The text fields are built with bare \n line breaks before anything is sent; the file
        // part that follows uses \r\n.
        StringBuffer requestBody = new StringBuffer();
        requestBody.append('\n');
        requestBody.append('\n');
        // Grammar
        requestBody.append("--" + BOUNDRY);
        requestBody.append('\n');
        requestBody.append(String.format(t1, "Grammar"));
        requestBody.append('\n');
        requestBody.append(t2);
        requestBody.append('\n');
        requestBody.append('\n');
        // Each field gets its own boundary line, a Content-Disposition naming it, a text/plain
        // type, a blank line and the value: Grammar 0, Codec 1, Format 0, Frequency 8000,
        // Resolution 16.
        requestBody.append(0);
        requestBody.append('\n');
        requestBody.append('\n');

        // Codec
        requestBody.append("--" + BOUNDRY);
        requestBody.append('\n');
        requestBody.append(String.format(t1, "Codec"));
        requestBody.append('\n');
        requestBody.append(t2);
        requestBody.append('\n');
        requestBody.append('\n');
        requestBody.append(1);
        requestBody.append('\n');
        requestBody.append('\n');

        // Format
        requestBody.append("--" + BOUNDRY);
        requestBody.append('\n');
        requestBody.append(String.format(t1, "Format"));
        requestBody.append('\n');
        requestBody.append(t2);
        requestBody.append('\n');
        requestBody.append('\n');
        requestBody.append(0);
        requestBody.append('\n');
        requestBody.append('\n');

        // Frequency
        requestBody.append("--" + BOUNDRY);
        requestBody.append('\n');
        requestBody.append(String.format(t1, "Frequency"));
        requestBody.append('\n');
        requestBody.append(t2);
        requestBody.append('\n');
        requestBody.append('\n');
        requestBody.append(8000);
        requestBody.append('\n');
        requestBody.append('\n');

        // Resolution
        requestBody.append("--" + BOUNDRY);
        requestBody.append('\n');
        requestBody.append(String.format(t1, "Resolution"));
        requestBody.append('\n');
        requestBody.append(t2);
        requestBody.append('\n');
        requestBody.append('\n');
        requestBody.append(16);

        URL url = new URL(targetURL);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        DataOutputStream dataOS = null;
        FileInputStream fis = null;
        try {

            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Accept");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDRY);
            // Copies the shared request headers onto the connection but skips any Content-Type, so
            // the multipart type and boundary set just above stay in place.
            HeaderGroup headerGroup = RequestParam.getInstance(TC2Application.getAppContext()).getHeaders();
            for (int i = 0; i < headerGroup.getAllHeaders().length; i++) {
                Header header = headerGroup.getAllHeaders()[i];
                if (!header.getName().equalsIgnoreCase("Content-Type")) {
                    conn.setRequestProperty(header.getName(), header.getValue());
                }
            }

            dataOS = new DataOutputStream(conn.getOutputStream());
            dataOS.writeBytes(requestBody.toString());
            dataOS.writeBytes("\r\n--" + BOUNDRY + "\r\n");
            dataOS.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + "voicereco.wav" + "\"\r\n");
            dataOS.writeBytes("Content-Type: application/octet-stream\r\n\r\n");

            // create a buffer of maximum size

            fis = new FileInputStream(mFileName);
            int bytesAvailable = fis.available();

            int maxBufferSize = 4096;
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];

            // read file and write it into form...
            int bytesRead = fis.read(buffer, 0, bufferSize);

            while (bytesRead > 0)
            {
                dataOS.write(buffer, 0, bufferSize);
                bytesAvailable = fis.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fis.read(buffer, 0, bufferSize);
            }

            // send multipart form data necessary after file data...
            dataOS.writeBytes("\r\n");
			dataOS.writeBytes("--" + BOUNDRY + "--" + "\r\n");

            fis.close();

            dataOS.writeBytes("\r\n--" + BOUNDRY + "--\r\n");
            dataOS.flush();

            int responseCode = conn.getResponseCode();
            // Any status other than 200 becomes an exception that names the code and URL; the
            // finally block still closes the streams and disconnects.
            if( responseCode != 200 ) {
                throw new Exception(String.format("Received the response code %d from the URL %s", responseCode, url));
            }

            // Reads the whole reply into memory in 1024-byte steps and decodes it with the
            // platform default charset.
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] byteBuffer = new byte[1024];
            byte[] byteData = null;
            int nbrBytes = 0;
            while ((nbrBytes = is.read(byteBuffer)) != -1) {
                baos.write(byteBuffer, 0, nbrBytes);
            }
            byteData = baos.toByteArray();
            baos.close();
            is.close();

            String response = new String(byteData);
            Log.d(TAG, "Response received ### ::" + response);

            return response;

        } finally {
            if (fis != null)
                fis.close();
            if (dataOS != null)
                dataOS.close();
            if (conn != null)
                conn.disconnect();
        }
    }

    public void execute() {
        initGUI();
    }

    /**
     * Finds the views in the layout that onCreate set as content, so it must run after
     * setContentView. It attaches the click listeners and starts VoiceAsyncTempTask, which fills
     * the phrase flipper.
     */
    private View initGUI() {

        View layout = View.inflate(TC2Application.getAppContext(), R.layout.voice_reco, null);
        textview4 = (TextView) findViewById(R.id.textView4);
        llSearchSpinner = (LinearLayout) findViewById(R.id.llSearchSpinner);

        recordButton = (ImageView) findViewById(R.id.recordButton);
        press_when_done = (ImageView) findViewById(R.id.press_when_done);
        search_again = (ImageView) findViewById(R.id.search_again);
        img_wave = (ImageView) findViewById(R.id.imageWave);
        divider_line = (ImageView) findViewById(R.id.divider_line);
        vc_is_listening = findViewById(R.id.vc_is_listening);
        ivStatus = (ImageView) findViewById(R.id.iv_status_message);
        what_was_that = findViewById(R.id.what_was_that);

        recordFrame = (FrameLayout) findViewById(R.id.record_frame);

        img_search_spinner = (ImageView) findViewById(R.id.search_spinner);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper1);

        // Shows the selected mic image at once, since onCreate begins recording right after this
        // setup.
        recordButton.setImageResource(R.drawable.voice_control_mic_button_selected);
        press_when_done.setOnClickListener(this);
        search_again.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        llSearchSpinner.setOnClickListener(this);

        Button backBtn = (Button) findViewById(R.id.back_button);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before stopping, so stopRecordingExt releases the recorder
                // without starting an upload.
                isActivityFinished=true;
                stopRecordingExt();
                finish();
            }
        });

        VoiceAsyncTempTask tempTask = new VoiceAsyncTempTask();
        tempTask.execute();

        return layout;
    }

    /**
     * Handles the retry image, the done image and the mic button. The spinner row is also routed
     * here but matches no case.
     */
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.search_again) {
            // retry
            onRecord(true);

        } else if (id == R.id.press_when_done) {
            onRecord(false);

        } else if (id == R.id.recordButton) {

            // mic button
            if( search_again.getVisibility() == View.VISIBLE ) {
                onRecord(true);
            } else {
                onRecord(false);
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any later stop of the recorder from starting an upload after the activity is
        // destroyed.
        isActivityFinished=true;
    }

    /**
     * Runs after each stop: shows the searching state, posts the recording, parses the reply into
     * the shared result field, then navigates or shows the retry state.
     */
    private class VoiceAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ivStatus.setImageResource(R.drawable.virtual_concierge_is_searching);
            llSearchSpinner.setVisibility(View.VISIBLE);

            // The drawing cache is on only while the rotation runs, through the listener below.
            Animation rotateAnimation = AnimationUtils.loadAnimation(TC2Application.getAppContext(), R.anim.clock_wise_rotate);

            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    img_search_spinner.setDrawingCacheEnabled(true);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    img_search_spinner.setDrawingCacheEnabled(false);
                }
            });

            img_search_spinner.startAnimation(rotateAnimation);

            if ( img_wave != null ) img_wave.setVisibility(View.GONE);
            if ( divider_line != null ) divider_line.setVisibility(View.GONE);
            if ( press_when_done != null ) press_when_done.setVisibility(View.GONE);
            if ( textview4 != null ) textview4.setVisibility(View.GONE);

            // Clears the phrases that VoiceAsyncTempTask put in the flipper, so they do not show
            // during the search.
            viewFlipper.stopFlipping();
            viewFlipper.removeAllViews();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d(TAG,"VoiceAsyncTask::started");
            String finishUrl = "/dovoicerecognitionenhanced.aspx";
            // Cleared before each attempt so that a result from an earlier recording cannot be
            // used if this one fails.
            result = null;
            try {
                String response = uploadAudioToServer(BASE_URL + finishUrl, new File(mFileName));
                Log.d(TAG, "### VoiceAsyncTask: Response::" + response);

                // If the upload or parsing throws, result stays null and the retry state is shown.
                result = XMLParser.processVoiceRecognitionResultXml(response);

                Log.d(TAG, "### VoiceAsyncTask: Result from XMLParser ::" + result.getAvailablePhrases().size());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            // Stays false unless a navigation branch runs; false puts the screen back in the retry
            // state below.
            boolean goToSupersearch = false;

            // Starts a fresh rotation on the spinner unless the activity is already finishing.
            if (!isFinishing()){
                Animation rotateAnimation = AnimationUtils.loadAnimation(TC2Application.getAppContext(),
                        R.anim.clock_wise_rotate);

                img_search_spinner.startAnimation(rotateAnimation);
            }


            if (result != null) {
                // Only a result code of 0 leads to navigation; any other code falls through to the
                // retry state.
                if (result.getResult() == 0) {

                    // If a help string is present there is no clear command, show supersearch
                    if (TextUtils.isEmpty(result.getHelpString())) {
                        String propertyUuid = TC2Application.getStorage().getLastPropertyUuid();
                        WebService webService = WebServiceStub.getInstance(TC2Application.getAppContext()
                                .getApplicationContext());

                        if (!result.getCommands().isEmpty()) {
                            // Reports the first command's button, the fixed value "13" and its raw
                            // string to the web service, then navigates with that button.
                            webService.recordButtonAction(propertyUuid, result.getCommands().get(0)
                                    .getButton().toString(), "13", result.getCommands().get(0)
                                    .getRawString());
                            // navigate automatically
                            goToSupersearch = true;
                            navigateTo(result.getCommands().get(0).getButton());
                        } else if (result.getCommands().size() > 0) {
                            DynamicButton dynamicButton = new DynamicButton();
                            VoiceRecognitionButton voiceRecognitionButton= result.getCommands().get(0).getButton();
                            dynamicButton.setType(voiceRecognitionButton.getType());
                            dynamicButton.setDisplayText(voiceRecognitionButton.getDisplayText());
                        }
                    } else {

                        OnTableButtonClickListener action = DynamicTableConverter.getButtonAction(999);
                        if (action != null) {
                            String searchStr = result.getRawString();

                            // split drops trailing empty strings, so the raw string is kept only
                            // when the best recognition is made up of newlines alone; otherwise
                            // its first line is used as the search text.
                            if (result.getBestRecognition().split("\n").length > 0){
                                searchStr = result.getBestRecognition().split("\n")[0];
                            }

                            // Passes the search text to the action registered for type 999 and
                            // closes this screen.
                            action.onSuperSearchClick(searchStr);
                            goToSupersearch = true;
                            finish();
                        } else {
                            Intent supersearchActivity = new Intent(VoiceRecognitionActivity.this,
                                    SuperSearchActivity.class);
                            // REORDER_TO_FRONT brings a SuperSearchActivity already in the task to
                            // the front instead of stacking a new one; the raw recognized string
                            // and the current title go with it as extras.
                            supersearchActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            supersearchActivity.putExtra("SEARCH_STRING", result.getRawString());
                            supersearchActivity.putExtra("SEARCH_TITLE", tvMainTitle.getText());
                            goToSupersearch = true;
                            startActivity(supersearchActivity);
                        }
                    }
                }
            }

            if (!goToSupersearch) {
                llSearchSpinner.setVisibility(View.GONE);
                if (img_wave != null) img_wave.setVisibility(View.VISIBLE);
                if (vc_is_listening != null) vc_is_listening.setVisibility(View.GONE);
                if (what_was_that != null) what_was_that.setVisibility(View.VISIBLE);
                if (search_again != null) search_again.setVisibility(View.VISIBLE);
                if (divider_line != null) divider_line.setVisibility(View.VISIBLE);
                if (textview4 != null) textview4.setVisibility(View.VISIBLE);
            }
            // Runs in every outcome, so the mic controls that onRecord(false) disabled become
            // usable again.
            if ( recordButton != null ) {
                recordButton.setEnabled(true);
                recordButton.getDrawable().setAlpha(255);
            }
            if ( recordFrame != null )  recordFrame.setEnabled(true);
        }
    }

    /**
     * Builds a table button from the recognized type and display text. The listed types go to the
     * action registered for that type and close this screen. Every other type goes through super
     * search: the action registered for 999 if there is one, otherwise SuperSearchActivity.
     */
    private void navigateTo(VoiceRecognitionButton button){
        DynamicTableButton buttonAction = new DynamicTableButton();
        buttonAction.setType(button.getType());
        buttonAction.setDisplayText(button.getDisplayText());

        int buttonType = button.getType();

        OnTableButtonClickListener action;

        switch (buttonType){
            case 29:
            case 30:
            case 32:
            case 35:
            case 36:
            case 57:
                // Looked up by the raw type value; onTableButtonClick receives the button built
                // above.
                action = DynamicTableConverter.getButtonAction(buttonType);
                action.onTableButtonClick(buttonAction);
                    finish();
                break;
            default:
                // Check if any actions registered for type 999 (Super Search)
                action = DynamicTableConverter.getButtonAction(999);
                if (action != null) {
                    action.onSuperSearchClick(buttonAction.getDisplayText());
                    finish();
                } else {
                    // This branch opens SuperSearchActivity with the button's display text as the
                    // search string, and this screen stays open.
                    Intent supersearchActivity = new Intent(VoiceRecognitionActivity.this,
                            SuperSearchActivity.class);
                    supersearchActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    supersearchActivity.putExtra("SEARCH_STRING", buttonAction.getDisplayText());
                    supersearchActivity.putExtra("SEARCH_TITLE", tvMainTitle.getText());
                    startActivity(supersearchActivity);
                }
                break;
        }
    }

    /**
     * Started once from initGUI: posts the file at mFileName as it is when the task runs and
     * parses the reply into its own result field, separate from the activity's. On success it
     * shows each available phrase in the flipper.
     */
    private class VoiceAsyncTempTask extends AsyncTask<Void, Void, Void> {
        private VoiceRecognitionResult result;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d(TAG,"VoiceAsyncTempTask::started");
            String finishUrl = "/dovoicerecognitionenhanced.aspx";
            try {
                String response = uploadAudioToServer(BASE_URL + finishUrl, new File(mFileName));
                Log.d(TAG, "### VoiceAsyncTempTask: Response::" + response);

                result = XMLParser.processVoiceRecognitionResultXml(response);

                Log.d(TAG, "### VoiceAsyncTempTask: Result from XMLParser ::" + result.getAvailablePhrases().size());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The flipper is emptied even when the request failed, so earlier phrases never stay
            // on screen.
            viewFlipper.removeAllViews();
            if (result != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT );

                params.gravity = Gravity.CENTER;

                if (result != null){
                    // Adds one centered, white, 15-size text view per phrase, in the order the
                    // parser returned them.
                    for (int i = 0; i < result.getAvailablePhrases().size(); i++) {
                        TextView tv = new TextView( TC2Application.getAppContext() );

                        tv.setText(result.getAvailablePhrases().get(i).getText());
                        tv.setTextColor(Color.WHITE);
                        tv.setGravity(Gravity.CENTER);
                        tv.setTextSize(15);
                        tv.setTypeface(TC2Application.get(getApplicationContext(),"fonts/HelveticaNeue.otf"), Typeface.NORMAL);
                        viewFlipper.addView(tv, params);
                    }
                }

                // Each phrase slides up in as the previous one slides up out, and startFlipping
                // then cycles through them until VoiceAsyncTask's onPreExecute stops it.
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(TC2Application.getAppContext(), R.anim.push_up_in));

                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(TC2Application.getAppContext(), R.anim.push_up_out));

                viewFlipper.startFlipping();

            }

        }
    }

}
