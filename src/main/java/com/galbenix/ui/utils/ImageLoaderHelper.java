/*
 * Wraps the Universal Image Loader singleton, which must already be configured, with fixed
 * options. Images are decoded to the exact target size, and the target is cleared before each
 * load. An image can go into an ImageView, into a view's background through
 * ViewAwareBackgroundImage, or only into the caches.
 */
package com.galbenix.ui.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.galbenix.ui.tools.CustomBackground;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderHelper {
	// Logger
	@SuppressWarnings("unused")
	private static final String TAG = ImageLoaderHelper.class.getSimpleName();

	public static void displayImageAsBackground(String uri, View view) {
		ImageLoader.getInstance().displayImage(uri, new ViewAwareBackgroundImage(view), getDefaultOptions(true, true));
	}

	public static void displayImage(String uri, ImageView view) {
		ImageLoader.getInstance().displayImage(uri, view, getDefaultOptions(true, true));
	}

	/**
	 * Warms the disk cache only. The image is fetched and stored on disk but not kept in memory,
	 * and no listener hears the outcome.
	 */
	public static void preCacheImage(final String uri) {
		ImageLoader.getInstance().loadImage(uri, getDefaultOptions(true, false), null);
	}

	/**
	 * Does the same as preCacheImage, but blocks the calling thread until the load ends, so it
	 * belongs on a background thread.
	 */
	public static void preCacheImageSync(final String uri) {
		ImageLoader.getInstance().loadImageSync(uri, getDefaultOptions(true, false));
	}

	public static void loadImage(String uri, boolean cacheOnDisk, boolean cacheInMemory, ImageLoadingListener listener) {
		ImageLoader.getInstance().loadImage(uri, getDefaultOptions(cacheOnDisk, cacheInMemory), listener);
	}

	private static DisplayImageOptions getDefaultOptions(boolean cacheOnDisk, boolean cacheInMemory) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(cacheInMemory).cacheOnDisk(cacheOnDisk)
				.resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY).build();

		return options;
	}

	/**
	 * An image target that puts the loaded image behind a view's content. A CustomBackground
	 * receives it through setImage, and any other view gets it as its background.
	 * setWillNotDraw(false) lets views that skip drawing by default, such as layouts, draw it, and
	 * invalidate asks for the redraw.
	 */
	static public class ViewAwareBackgroundImage extends ViewAware {
		public ViewAwareBackgroundImage(View view) {
			super(view);
		}

		@Override
		protected void setImageDrawableInto(Drawable drawable, View view) {
			if (view instanceof CustomBackground) {
				((CustomBackground) view).setImage(drawable);
			} else {
				view.setBackground(drawable);
				view.setWillNotDraw(false);
				view.invalidate();
			}
		}

		@Override
		protected void setImageBitmapInto(Bitmap bitmap, View view) {
			// The bitmap is wrapped with the view's resources so that the drawable uses the screen
			// density.
			Drawable drawable = new BitmapDrawable(view.getContext().getResources(), bitmap);
			if (view instanceof CustomBackground) {
				((CustomBackground) view).setImage(drawable);
			} else {
				view.setBackground(drawable);
				view.setWillNotDraw(false);
				view.invalidate();
			}
		}
	}
}
