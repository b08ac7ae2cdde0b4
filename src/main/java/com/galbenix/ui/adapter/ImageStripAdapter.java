/*
 * Feeds thumbnail ImageViews from a list of DynamicISImage to an AdapterView. Each position gets
 * an ImageView that is created once and then recycled, and ImageLoaderHelper loads its picture
 * from the image's thumbnail URL.
 */
package com.galbenix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galbenix.model.dyncontent.DynamicISImage;
import com.galbenix.ui.utils.ImageLoaderHelper;

import java.util.List;

/**
 * Thumbnails of an image strip, for a horizontal Gallery or a vertical ListView.
 */
public class ImageStripAdapter extends BaseAdapter {

	private List<DynamicISImage> images;
	private Context mContext;

	public ImageStripAdapter(List<DynamicISImage> images, Context context) {
		this.images = images;
		this.mContext = context;
	}

	public int getCount() {
		return images.size();
	}

	public DynamicISImage getItem(int position) {
		return images.get(position);
	}

	public long getItemId(int position) {
		// Ids are plain positions, so they identify items only while the list order stays the
		// same.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			// With adjustViewBounds and FIT_CENTER the view follows the thumbnail's aspect ratio
			// and shows the whole image without cropping.
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;
		}
		// This runs for recycled views too, so a reused ImageView is pointed at the new position's
		// URL.
		ImageLoaderHelper.displayImage(images.get(position).getThumbImageUrl(), imageView);
		return imageView;
	}
}
