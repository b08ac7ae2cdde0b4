/*
 * Shows a property's sales as list rows. The constructor sorts the given items by name. getView
 * fills each row, either recycled or newly inflated, with the sale's name, its name plus end date,
 * the retailer logo and an arrow. Clicking a row opens SalesDetailsScreen and passes the sale's
 * image URL, description, name and retailer id as extras, which the detail screen reads back.
 */
package com.galbenix.ui.sales;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.salesandevets.SalesItem;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.utils.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
* This class is the adapter for the sales list.
* 
* @see BaseAdapter
**/

public class SalesAdapter extends BaseAdapter {
	
	/**
	* Related context activity
	* */
	private Activity context;
	
	/**
	 * The list of sales
	 **/
	private List<SalesItem> sales = new ArrayList<SalesItem>();
	
	private Drawable salesArrow;

	/**
	 * The caller's list is sorted in place, because this.sales is the same reference, so the
	 * caller sees the name order too. A null list fails at the sort. The arrow drawable is fetched
	 * once here and shared by every row.
	 */
	public SalesAdapter(Activity context, List<SalesItem> sales) {
		this.sales = sales;
		this.context = context;
		Collections.sort(this.sales, new OffersComparator());
		salesArrow = DrawableSelector.getPropertyArrow(context);
	}

	@Override
	public int getCount() {
		return sales.size();	
	}

	@Override
	public Object getItem(int position) {
		return sales.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The list reuses rows, and only a null convertView gets a new inflation. That is why
		// every view below is made visible and refilled for each position.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.sales_list_item, null);
		}

		final SalesItem sale = sales.get(position);
		
		TextView saleName = (TextView)convertView.findViewById(R.id.text_sales_name);
		saleName.setVisibility(View.VISIBLE);
		
		TextView nameEndDate = (TextView)convertView.findViewById(R.id.text_name_enddate);
		nameEndDate.setVisibility(View.VISIBLE);
		
		ImageView thumbImage = (ImageView)convertView.findViewById(R.id.image_sales);
		thumbImage.setVisibility(View.VISIBLE);
		
		ImageView arrowImage = (ImageView)convertView.findViewById(R.id.image_rightarrow);
		arrowImage.setVisibility(View.VISIBLE);
		
		if (salesArrow != null) {
			arrowImage.setBackgroundDrawable(salesArrow);
		}
		
		saleName.setText(sale.getName());
		nameEndDate.setText(sale.getName() + "," + sale.getEndDate());		

		if (checkForImageURL(sale.getRetailerLogoSquareUrl())) {
			ImageLoaderHelper.displayImage(sale.getRetailerLogoSquareUrl(), thumbImage);
		} else {
			// Clearing matters on a recycled row. Without it, the logo of whichever sale used this
			// view before would stay visible.
			thumbImage.setImageDrawable(null);
		}
		
		// A new listener is set on each bind so it captures this position's sale. A recycled row
		// therefore never opens the sale it showed earlier.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SalesDetailsScreen.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("IMAGE_URL", sale.getImageUrl());
				intent.putExtra("DESCRIPTION", sale.getDescription());
				intent.putExtra("TITLE", sale.getName());
				intent.putExtra("RETAILER_ID", sale.getRetailerId());
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}


	
	
	/**
	 * Checks if the String receiver is a image URL.
	 *
	 * @param	String URL The url to check if it's an image
	 **/
	private boolean checkForImageURL(String URL) {
		return (URL != null && !URL.equalsIgnoreCase("") && (URL.startsWith("http") || URL.startsWith("www.")) ) ? true : false;
	}
	
	/**
	 * Orders sales by name, ignoring case.
	 **/

	private class OffersComparator implements Comparator<SalesItem> {
		@Override
		public int compare(SalesItem m1, SalesItem m2) {
			// Names must be non-null, because CASE_INSENSITIVE_ORDER throws on null. "apple" and
			// "Apple" compare equal, so their relative order stays as it was, since
			// Collections.sort is stable.
			return String.CASE_INSENSITIVE_ORDER.compare(m1.getName(),
							m2.getName());
		}
	}
	
}
