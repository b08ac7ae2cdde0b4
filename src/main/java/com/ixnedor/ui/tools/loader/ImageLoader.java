/*
 * Loads remote images into ImageViews in two background stages. AsyncPhotoTask first checks a
 * memory cache keyed by URL and sample size, and shows a hit at once. On a miss it shows a
 * placeholder and starts AsyncPhotoLoad. That task reads the image from the file cache, or
 * downloads it into the cache file, decodes it, stores it in memory and fades from the current
 * drawable to the new bitmap. The caches, sample size and decode options are static, so every
 * loader shares them. When tags are checked, the URL stored as the view's tag lets a later stage
 * drop its result if the view has since been bound to another URL.
 */
package com.ixnedor.ui.tools.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.fashionoutletsofniagarafalls.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ImageLoader {
	/**
	 * Shared by every loader; each entry is remembered together with the sample size it was
	 * decoded at.
	 */
	private static MemoryCacheNew memoryCache = new MemoryCacheNew();
	private static FileCache fileCache;
	/**
	 * Stored with each cached bitmap, so a memory hit is only returned when it was decoded at this
	 * same size.
	 */
	private static int mInSampleSize;
	static final int PLACEHOLDER_IMAGE = R.drawable.stub;
	private static BitmapFactory.Options bitmapOptions;
    
    public ImageLoader(Context context){
        fileCache=new FileCache(context);
    }
    
    /**
     * Sample size 2 decodes an 800x600 image at 400x300, which is 120000 pixels. At the 2 bytes
     * per pixel of RGB_565 (ARGB_8888 uses 4), that comes to 240000 bytes.
     */
    public ImageLoader(Context context,int inSampleSize){
        fileCache=new FileCache(context);
        bitmapOptions = new BitmapFactory.Options();
  		bitmapOptions.inSampleSize = inSampleSize;
  		mInSampleSize = inSampleSize;
  		bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
  		bitmapOptions.inInputShareable = true; 
  		bitmapOptions.inDither = false;

    }
        

    /**
     * When checkTag is true, the URL is written to the view's tag and compared again before the
     * download and before display.
     */
    public void DisplayImage(final String url,final ImageView imageView,  boolean checkTag){
		try {
			new AsyncPhotoTask(imageView, url, checkTag).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public void DisplayImage(final String url,final ImageView imageView){
    	DisplayImage(url, imageView, true);
    }

    private static class AsyncPhotoTask extends AsyncTask<Void, Void, Bitmap>{
    	private ImageView imageView;
    	private String url;
    	private boolean checkTags;
    	public AsyncPhotoTask(ImageView imageView,  String url, boolean checkTags){
    		this.imageView = imageView;
    		this.url = url;
    		this.checkTags = checkTags;
    	}
    	
    	@Override
    	protected Bitmap doInBackground(Void... params) {
    		try {
    			// A later request for the same view overwrites this tag, so an older load for a
    			// different URL sees the mismatch and stops.
    			if (checkTags) {
        			imageView.setTag(url);
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		// Null on a miss, on a sample size that differs from the cached one, or when the soft
    		// reference has been cleared.
    		return memoryCache.get(url, mInSampleSize);
    	}
    	
    	@Override
    	protected void onPostExecute(Bitmap result){
    		try {
	    		// A recycled bitmap cannot be drawn, so it is handled like a miss and fetched
	    		// again.
	    		if( result != null && !result.isRecycled()){
	        		imageView.setImageBitmap(result);
	        	}else{
	        		// The placeholder becomes the first layer of the fade that AsyncPhotoLoad
	        		// builds from the view's current drawable.
	        		imageView.setImageResource(PLACEHOLDER_IMAGE);
	        		new AsyncPhotoLoad(imageView, url, checkTags).execute();
	        	}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    private static class AsyncPhotoLoad extends AsyncTask<Void, Void, TransitionDrawable> {
    	private Bitmap bmp;
    	private ImageView imageView;
    	private String url;
		private boolean checkTags;
    	
    	public AsyncPhotoLoad(ImageView imageView, String url, boolean checkTags) {
    		this.imageView = imageView;
    		this.url = url;
    		this.checkTags = checkTags;
		}
    	
		@Override
		protected TransitionDrawable doInBackground(Void... arg0) {
			TransitionDrawable transition = null;
			try {
				// Skips the disk and network work if the view was rebound to another URL after the
				// first stage.
				if (checkTags) {
					String tag = (String)imageView.getTag();
					if (!tag.equals(url)) {
						return null;
					}
				}
				bmp = getBitmap(url);
				if (bmp != null) {
					// The bitmap is cached even when no transition is built below.
					memoryCache.put(url, bmp, mInSampleSize);
					Drawable oldDrawable = imageView.getDrawable();
					// If the view already shows a TransitionDrawable, no new one is made; the
					// result stays null and the view is not changed here.
					if (!(oldDrawable instanceof TransitionDrawable)) {
						Drawable[] layers = {imageView.getDrawable(), new BitmapDrawable(bmp)};
						transition = new TransitionDrawable(layers);					
					}
				}
			} catch (Exception e) {
	    		e.printStackTrace();				
			}
			// Null after a tag mismatch, a failed load, an exception, or when the view already
			// held a transition.
			return transition;
		}
		
		@Override
		protected void onPostExecute(TransitionDrawable result) {
			if (result != null) {
	    		try {
	    			// Checked again on the main thread, because the view may have been rebound
	    			// while the download ran.
	    			if (checkTags) {
						String tag = (String)imageView.getTag();
						if (!tag.equals(url)) {
							return;
						}
					}
					imageView.setImageDrawable(result);
					// Fades from the old drawable to the new bitmap over 300 ms.
					result.startTransition(300);
	    		} catch (Exception e) {
	        		e.printStackTrace();					
	    		}
			} else {
				if (checkTags) {
					try {
						String tag = (String)imageView.getTag();
						tag.equals(url);
					} catch (Exception e) {
		        		e.printStackTrace();
					}
				}
			}
		}
    	
    }
    
	/**
	 * Reads the cache file first, then downloads into that same file and decodes from it, so later
	 * calls find the disk copy.
	 */
	private static Bitmap getBitmap(String url){ 
        File f=fileCache.getFile(url);
        
        if(f!=null){
	        // decodeFile returns null while the file does not yet exist, which leads to the
	        // download.
	        Bitmap b = decodeFile(f);
	        if(b!=null)
	            return b;
        }
        
        //from web
        Bitmap bitmap = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn= (HttpURLConnection)imageUrl.openConnection();
            // Connecting and reading each give up after 30 seconds.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            is=conn.getInputStream();
            os = new FileOutputStream(f);
            Utils.CopyStream(is, os);
            // Both streams are closed before decoding, so the file is complete when it is read
            // back.
            is.close();
            os.close();
            bitmap = decodeFile(f);
        } catch (Exception ex){
           ex.printStackTrace();
           // A copy cut short leaves a partial file, which is not kept as the cached image.
           if (f != null)
               f.delete();
        } finally {
            // Closes the streams that an exception left open before the explicit close calls.
            closeQuietly(is);
            closeQuietly(os);
        }

        return bitmap;
    }

    /**
     * Accepts null and ignores an IOException from close.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {}
        }
    }

    //decodes image and scales it to reduce memory consumption
    private static Bitmap decodeFile(File f){
        Bitmap b = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            // Decodes with the shared options, so the sample size and RGB_565 config apply to
            // every image.
            b = BitmapFactory.decodeStream(in, null, bitmapOptions);
        } catch (FileNotFoundException e) {}
        
        catch (java.lang.OutOfMemoryError e){
        	// On running out of memory, a collection is requested and null is returned, which
        	// callers treat as a failed load.
        	System.gc();
        } finally {
            closeQuietly(in);
        }
        

        return b;
    }
 
    public static void clearCache() {
        memoryCache.clear();
        fileCache.clear();
    }
    
	/**
	 * A URL-keyed map of soft references; the garbage collector may clear a bitmap under memory
	 * pressure, and lookups then return null. Only clear removes keys.
	 */
	public static class MemoryCacheNew {
		private HashMap<String, CachedBitmap> cache = new HashMap<String, CachedBitmap>();
		private static class CachedBitmap {
			public SoftReference<Bitmap> softBitmap;
			public int sampleSize;
			public CachedBitmap(Bitmap bitmap, int sampleSize) {
				this.softBitmap = new SoftReference<Bitmap>(bitmap);
				this.sampleSize = sampleSize;
			}
		}
		public Bitmap get(String id, int sampleSize) {
			if (!cache.containsKey(id)) {
				return null;
			} else if (cache.get(id) == null) {
				return null;
			} else if (cache.get(id).sampleSize != sampleSize) {
				return null;
			} else {
				SoftReference<Bitmap> ref = cache.get(id).softBitmap;
				return ref.get();
			}
		}
	     
		public void put(String id, Bitmap bitmap, int sampleSize) {
			// Replaces any earlier entry for the same URL.
			cache.put(id, new CachedBitmap(bitmap, sampleSize));
		}

		public void clear() {
			cache.clear();
		}
	}
    
    /**
     * Clears only the memory cache and leaves files on disk.
     */
    public static void clearMemory() {
		memoryCache.clear();
	}
	
    
}
