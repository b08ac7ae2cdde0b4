/*
 * File helpers for app storage: choosing a storage directory with fallbacks, opening a file for
 * overwriting, renaming a finished temporary file and deleting a file.
 */
package com.galbenix.delivery.service;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class AuxStorage {

	/**
     * Returns the directory where the application's specific files will be stored.
     */
    public static File getStorageDirectory(Context context) {

    	File directory = context.getExternalFilesDir(null);
		String state = Environment.getExternalStorageState();
		
    	// Only when the app-specific external directory is unavailable but external storage is
    	// mounted does it fall back to a SMPKMall folder at the storage root; mkdir's result is
    	// not checked, because the next test handles that case.
    	if ( directory == null && Environment.MEDIA_MOUNTED.equals(state) ) {
    		directory = new File(Environment.getExternalStorageDirectory(), "SMPKMall");
    		directory.mkdir();
    	}
    	
    	// The internal files directory is the last fallback, covering a null directory, a failed
    	// mkdir or a path that is not a directory.
    	if ( directory == null || !directory.exists() || !directory.isDirectory() )
    		directory = context.getFilesDir();
    	
        return directory;
    }
    
    public static OutputStream getOutputStream(Context context, File newFile) {
 
    	OutputStream outStream = null;

        try {
            // false means any existing content is truncated; on failure the error is printed and
            // null is returned, so callers must check for null.
            outStream = new FileOutputStream(newFile, false);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    	
    	return outStream;
    }
    
    public static void renameForSuccessDownload(File fromFile) {        
        String oldPath = fromFile.getPath();
        // Drops the last five characters, the length of .temp, and appends .data, e.g. menu.temp
        // becomes menu.data; the suffix itself is not checked.
        String newPath = oldPath.substring(0, oldPath.length() - ".temp".length()) + ".data";
        fromFile.renameTo(new File(newPath));
    }
    
    public static void deleteFile(File file) {
    	if ( file != null )
    		file.delete();
    }
}
