/*
 * Records microphone audio into one memo file and stores that file's path in shared preferences,
 * so later instances can find, check or delete it. startRecord creates the file, saves its path,
 * then prepares and starts a MediaRecorder; stopRecord stops and releases it. existRecord,
 * getRecordFile and deleteRecord all read the stored path, where an empty string means no
 * recording. The started flag is what lets stopRecord touch the recorder.
 */
package com.galbenix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.galbenix.R;
import com.galbenix.TC2Application;

import java.io.File;
import java.io.IOException;

/** Audio recorder for voice memos. */
public class Recorder {


    private MediaRecorder recorder;
    private File file;    
    private String keyFileName;
    private SharedPreferences shared;
    private boolean started;
    private Context context;
    private TC2Application app;
    
    
    /** Create a recorder object. */
    public Recorder( Context ctx ) {
    	keyFileName = "MEMO_FILE";
    	app = (TC2Application)ctx.getApplicationContext();
    	context = ctx;
    	Resources res = ctx.getResources();
    	started = false;
    	shared = ctx.getSharedPreferences(res.getString( R.string.app_name ), Context.MODE_PRIVATE);
    	// The key becomes "MEMO_FILE_" plus the value of getLastPropertyUuid(), fixed at
    	// construction, so each such value keeps its own stored path.
    	keyFileName += "_" + TC2Application.getStorage().getLastPropertyUuid();
    }
    
    
    private void createFile() throws IOException{
        String newFilename = "memo.amr"; 
        boolean create;
        if ( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ) { 
        	File home = app.getApplicationDirectory();
        	create = home.mkdirs();
        	file = new File( home.getAbsolutePath(), newFilename);
            Log.d( "RECORDER", "Write file in SD card. Create dir:"+ create );
        }
        else {
            File home = context.getDir("Parking", Context.MODE_PRIVATE);
            file = new File( home.getAbsolutePath(), newFilename );
            Log.d( "RECORDER", "Write file in device memory." );
        }
        // This returns false when memo.amr already exists; that is only logged, and the same path
        // is reused and stored again.
        create = file.createNewFile(); 
        Log.d( "RECORDER", "File is create: " + create );
        SharedPreferences.Editor e = shared.edit();
        e.putString(  keyFileName, file.getAbsolutePath() );
        e.commit();
        Log.d( "RECORDER", "Save file absolute path: " + file.getAbsolutePath() );
    }
    
    
    /**
     * The setter order (source, format, encoder, then output file and prepare) follows the
     * MediaRecorder state machine, which rejects these calls out of order.
     */
    private void initMediaRecorder() throws IOException{
    	recorder = new MediaRecorder();
        recorder.setAudioSource( MediaRecorder.AudioSource.MIC );
        recorder.setOutputFormat( MediaRecorder.OutputFormat.THREE_GPP );
        recorder.setAudioEncoder( MediaRecorder.AudioEncoder.AMR_NB );
	    try{
	        recorder.setOutputFile(file.getAbsolutePath());
	        recorder.prepare();
	    }
	    catch( IOException ex ){
	        // On a failed prepare the recorder is released and dropped, and rethrowing lets
	        // startRecord leave started false.
	        recorder.release();
	        recorder = null;
	        throw ex;
	    }
    }
    
    
    /** Start recording audio. */
    public void startRecord(){
    	try{
    		createFile();
    		initMediaRecorder();
    		recorder.start();
    		started = true;
    		Log.d( "RECORDER", "start record audio");
    	}
    	catch( IOException ex ){
    		started = false;
    		ex.printStackTrace();
    	}    	
    	
    }
    
    
    /** Stop recording audio. */
    public void stopRecord(){
		// Only a recorder that actually started is stopped, since stop on an unstarted
		// MediaRecorder throws.
		if( recorder!=null && started==true ){
			try{
				recorder.stop();
			}
			catch( RuntimeException ex ){
				Log.d( "RECORDER", "stop failed: no audio data captured");
			}
			recorder.release();
			Log.d( "RECORDER", "stop record audio");
			// The recorder field is not cleared after release, so resetting started is what keeps
			// a second stopRecord call from using it.
			started = false;
		}
    }
    
    
    /** Delete the recorded audio if this exist. */ 
    public void deleteRecord(){
    	if( existRecord() ){
    		String filename = shared.getString( keyFileName, "" );
        	File file = new File( filename );
        	if( file.exists() ){
        		Log.d( "RECORDER", "Delete file absolute path: " + file.getAbsolutePath() );
        		file.delete();
        	}
        	SharedPreferences.Editor e = shared.edit();
	        e.putString(  keyFileName, "" );
	        e.commit();
    	}
    }
    
    
    /** Return TRUE if this exist a recorded audio. */ 
    public boolean existRecord(){
    	boolean exist = false;
    	String filename = shared.getString( keyFileName, "" );
    	if( filename.equals("") ){
    		Log.d( "RECORDER", "don`t exist record");
    	}
    	else{
    		File file = new File( filename );
        	// A file of zero length counts as no record, so a file that was created but never
        	// written is reported as absent and left in place by deleteRecord.
        	if( file.exists() && file.length()>0 ){
           		Log.d( "RECORDER", "exist record");
           		exist = true;
           	}	
    	}    	
    	return exist;
    }
    
    
    /** Return file audio. */ 
    public File getRecordFile(){
    	File recordfile=null;
    	if( existRecord() ){
    		String filename = shared.getString( keyFileName, "" );
        	recordfile = new File( filename );
        	if( recordfile != null && recordfile.exists() ){
        		Log.d( "RECORDER", "get record file: " + recordfile.getAbsoluteFile() );
        	}
        	else{
        		Log.d( "RECORDER", "get record file: null" );
        	}
    	}
    	// Null when existRecord is false.
    	return recordfile;
    }


    /** Return TRUE if is recording audio. */
	public boolean isRecording() {
		return started;
	}
    
}
