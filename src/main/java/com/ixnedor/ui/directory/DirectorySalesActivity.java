/*
 * Shows the sales of one retailer from the directory. onCreate inflates the layout and wires the
 * back button. loadExtra then reads the retailer passed in the launching intent, fetches that
 * retailer's offers for the last used property from client storage, drops the expired ones and
 * hands the rest to an inner adapter. updateGUI fills the header with the retailer name and needs
 * loadExtra to have set the retailer field first, so the two must run in that order. Tapping a row
 * starts the sale details screen with the offer's fields as extras.
 */
package com.ixnedor.ui.directory;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fashionoutletsofniagarafalls.R;
import com.ixnedor.ui.sales.SalesDetailsScreen;
import com.galbenix.client.GalbenixClientImpl;
import com.galbenix.model.GalbenixStorage;
import com.galbenix.model.Offer;
import com.galbenix.model.directory.DirectoryItem;
import com.galbenix.ui.DynamicPageActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class DirectorySalesActivity extends DynamicPageActivity implements
		View.OnClickListener {

	private ListView listSales;
	private DynamicPageActivity mActivity;
	public static final String EXTRA_RETAILER = "RETAILER";
	public static final String DIRECTORY_SALE = "DIRECTORY_SALELIST";
	private SaleDirectoryAdapter adapter;
	private GalbenixClientImpl client;
	private String propertyUuid;
	private ImageView imageBack;
	private DirectoryItem retailer;
	private Typeface myTypeface;
	private ArrayList<Offer> offerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentResource(R.layout.directory_salelist);
		// The font is loaded once and shared by the header and every list row, so it must exist
		// before any row is drawn.
		myTypeface = Typeface.createFromAsset(getApplicationContext()
				.getAssets(),
				getResources().getString(R.string.custom_font_1));
		tvMainTitle.setText(R.string.DIRECTORY);
		listSales = (ListView) findViewById(R.id.sales_list);
		imageBack = (ImageView) findViewById(R.id.directorysales_back);
		mActivity = this;
		imageBack.setOnClickListener(this);
		// The client and property id must be set before loadExtra, which reads storage through the
		// client and filters offers by this id.
		client = (GalbenixClientImpl) mActivity.getTC2Application().getClient();
		propertyUuid = mActivity.getTC2Application().getStorage()
				.getLastPropertyUuid();
		loadExtra();
		updateGUI();
	}

	private void loadExtra() {
		retailer = getIntent().getParcelableExtra(EXTRA_RETAILER);
		GalbenixStorage storage = client.getStorage();
		offerList = storage.getOfferListByRetailerID(
				propertyUuid, retailer.getId());
		// Removing through the iterator keeps the loop valid while the list shrinks in place; that
		// same list is later given to the adapter.
		Iterator<Offer> iterator = offerList.iterator();
		while (iterator.hasNext()) {
			Offer offer = iterator.next();
			// End dates are compared by calendar fields, not milliseconds. An offer ending at any
			// time today is kept, because only an earlier year, or the same year with an earlier
			// day of the year, removes it. An offer that ended on the last day of the previous
			// year is removed because its year is lower.
			Calendar calendar = Calendar.getInstance();
			Date date = new Date(offer.getEnddate());
			calendar.setTime(date);
			Calendar today = Calendar.getInstance();
			// Drop offers that ended before today
			if (calendar.get(Calendar.YEAR) < today.get(Calendar.YEAR)
					|| (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
							&& calendar.get(Calendar.DAY_OF_YEAR) < today
									.get(Calendar.DAY_OF_YEAR))) {
				iterator.remove();
			}
		}
		adapter = new SaleDirectoryAdapter(offerList);
		listSales.setAdapter(adapter);
	}

	/**
	 * Does nothing when no retailer came with the intent. The name is parsed as HTML, so entities
	 * and tags in it render as formatting.
	 */
	public void updateGUI() {
		if (retailer != null) {
			((TextView) findViewById(R.id.text_retailer_name)).setText(Html
					.fromHtml(retailer.getName()));
			((TextView) findViewById(R.id.text_retailer_level))
					.setText("SALES");
			((TextView) findViewById(R.id.text_retailer_name))
					.setTypeface(myTypeface);
			((TextView) findViewById(R.id.text_retailer_level))
					.setTypeface(myTypeface);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.directorysales_back) {
			finish();
		}

	}

	/**
	 * Binds offers to rows without a view holder, so every call looks up the text views again and
	 * sets the font again.
	 */
	private class SaleDirectoryAdapter extends BaseAdapter {

		ArrayList<Offer> list;

		public SaleDirectoryAdapter(ArrayList<Offer> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they stay stable only while the list is unchanged.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mActivity,
						R.layout.directory_sale_listitem, null);
			}

			final Offer offer = list.get(position);

			((TextView) convertView.findViewById(R.id.sale_name)).setText(offer
					.getName());

			((TextView) convertView.findViewById(R.id.sale_validity))
					.setTypeface(myTypeface);
			((TextView) convertView.findViewById(R.id.sale_name))
					.setTypeface(myTypeface);

			Date sDate = new java.util.Date(offer.getStartDate());
			// Dates are formatted in the device's default locale and time zone, so month names
			// follow the system language.
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
			String startDate = sdf.format(sDate);

			Date eDate = new java.util.Date(offer.getEnddate());
			SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd, yyyy");
			String endDate = sdf1.format(eDate);

			((TextView) convertView.findViewById(R.id.sale_validity)).setText(
					"Valid from " + startDate + " to " + endDate);
			// The listener is set on every bind, so a recycled row opens the offer it now shows
			// rather than the one it first displayed.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							getApplicationContext(),
							SalesDetailsScreen.class);
					// The details screen gets only these separate values, not the offer object.
					intent.putExtra("IMAGE_URL", offer.getImageUrl());
					intent.putExtra("DESCRIPTION", offer.getDescription());
					intent.putExtra("TITLE", offer.getName());
					intent.putExtra("RETAILER_ID", offer.getRetailerID());
					intent.putExtra("HEADER_TITLE", getString(R.string.DIRECTORY));
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

}
