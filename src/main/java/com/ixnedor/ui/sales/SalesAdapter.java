/*
 * Binds a list of SalesItem objects to rows of an Android AdapterView and opens SalesDetailsScreen
 * when a row is tapped. The constructor loads the arrow drawable and custom font once. getView
 * reuses recycled rows through ViewHolder and fills in the name, a "Valid from ... to ..." date
 * range, the retailer logo and the arrow. It also attaches a click listener that packs the sale's
 * fields into intent extras under SalesDetailsScreen's keys. refreshData swaps the whole list, and
 * the separator flag applies to every row at once.
 */
package com.ixnedor.ui.sales;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.model.salesandevets.SalesItem;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.utils.ImageLoaderHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SalesAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list object itself, not a copy, so later changes to that list appear on
	 * the next getView; refreshData replaces the reference.
	 */
	private List<SalesItem> sales = new ArrayList<SalesItem>();
	private Activity context;
	private Drawable salesArrow;
	private Typeface myTypeface;
	/**
	 * One flag for the whole adapter: when true every row shows its separator image, when false
	 * every row hides it, taking effect as each row is next bound.
	 */
	private boolean needSeparator = false;

	public SalesAdapter(Activity context, List<SalesItem> sales) {
		this.sales = sales;
		this.context = context;

		// May be null; getView sets the arrow background only when it is non-null.
		salesArrow = DrawableSelector.getPropertyArrow(context);

		myTypeface = Typeface.createFromAsset(context.getAssets(),
				context.getResources().getString(R.string.custom_font_1));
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
		// Every row reports id 0, so rows are told apart only by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means no recycled row is available, so a new row is inflated and its
		// child views are cached in a ViewHolder stored as the tag. A recycled row reuses its
		// holder, so every field below must be set again for this position.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.sales_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SalesItem sale = sales.get(position);

		holder.name.setVisibility(View.VISIBLE);
		holder.name.setTypeface(myTypeface);
		holder.name.setText(sale.getName());

		holder.endDate.setVisibility(View.VISIBLE);
		holder.endDate.setTypeface(myTypeface);

		holder.arrow.setVisibility(View.VISIBLE);
		if (salesArrow != null) {
			holder.arrow.setBackground(salesArrow);
		}
		if (isNeedSeparator()) {
			holder.separator.setVisibility(View.VISIBLE);
		} else {
			holder.separator.setVisibility(View.GONE);
		}

		Date sDate = sale.getStartDate();
		// Both dates use the pattern "MMM dd, yyyy" in the device's default locale: abbreviated
		// month, two-digit day, four-digit year.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
		String startDate = sdf.format(sDate);
		Date eDate = sale.getEndDate();
		SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd, yyyy");
		String endDate = sdf1.format(eDate);
		holder.endDate.setText("Valid from " + startDate + " to " + endDate);
		// Rows without a usable logo URL get their image cleared; otherwise a recycled row would
		// keep the previous sale's logo.
		if (checkForImageURL(sale.getRetailerLogoSquareUrl())) {
			ImageLoaderHelper.displayImage(sale.getRetailerLogoSquareUrl(),
					holder.thumb);
		} else {
			holder.thumb.setImageDrawable(null);
		}

		// A new listener is set on each bind, replacing the one from the row's previous position,
		// and it captures this position's sale; the details screen is started with request code 0.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SalesDetailsScreen.class);
				intent.putExtra(SalesDetailsScreen.IMAGE_URL,
						sale.getImageUrl());
				intent.putExtra(SalesDetailsScreen.SALE_DESCRIPTION,
						sale.getDescription());
				intent.putExtra(SalesDetailsScreen.SALE_TITLE, sale.getName());
				intent.putExtra(SalesDetailsScreen.RETAILER_ID,
						sale.getRetailerId());
				intent.putExtra(SalesDetailsScreen.SALE_ID, sale.getSaleId());
				context.startActivityForResult(intent, 0);
			}
		});

		return convertView;
	}

	private boolean checkForImageURL(String URL) {
		boolean check = false;

		if (URL != null && !URL.equalsIgnoreCase("")
				&& (URL.startsWith("http") || URL.startsWith("www."))) {
			check = true;
		}
		return check;
	}

	public void refreshData(List<SalesItem> list) {
		this.sales = list;
		// Tells attached views to redraw from the new list.
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView name;
		TextView endDate;
		ImageView thumb;
		ImageView arrow;
		ImageView separator;

		public ViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.text_sales_name);
			endDate = (TextView) v.findViewById(R.id.text_name_enddate);
			thumb = (ImageView) v.findViewById(R.id.image_sales);
			arrow = (ImageView) v.findViewById(R.id.image_rightarrow);
			separator = (ImageView) v.findViewById(R.id.iv_seperator);
			name.setTypeface(myTypeface);
			endDate.setTypeface(myTypeface);

		}
	}

	public boolean isNeedSeparator() {
		return needSeparator;
	}

	public void setNeedSeparator(boolean needSeparator) {
		this.needSeparator = needSeparator;
	}
}
