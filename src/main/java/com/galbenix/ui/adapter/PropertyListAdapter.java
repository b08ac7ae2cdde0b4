/*
 * Binds property rows with a name, a city/state line and a photo, graying out properties that have
 * no details. A tap does something only on a property with details: it starts
 * LoadPropertyDetailsActivity with the name and uuid, then calls finish() on the hosting
 * DynamicPageActivity the adapter holds. The name view's tag keeps its original text colors, so a
 * recycled row can be restored after being grayed.
 */
package com.galbenix.ui.adapter;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.dyncontent.Property;
import com.galbenix.ui.DynamicPageActivity;
import com.galbenix.ui.LoadPropertyDetailsActivity;
import com.galbenix.ui.utils.ImageLoaderHelper;

import java.util.List;

/**
 * Adapter that lists properties with their name, city/state and photo, and
 * opens the property details on click.
 */
public class PropertyListAdapter extends BaseAdapter {

	private DynamicPageActivity context;
	private List<Property> properties;
	public int RESULT_OK = 0;

	public PropertyListAdapter(DynamicPageActivity context,
			List<Property> properties) {
		this.context = context;
		this.properties = properties;

	}

	public int getCount() {
		return properties != null ? properties.size() : 0;
	}

	public Object getItem(int location) {
		return properties.get(location);
	}

	public long getItemId(int position) {
		return properties.get(position).hashCode();
	}

	public View getView(int location, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(context, R.layout.item_property, null);

		final Property property = properties.get(location);

		TextView txtStoreName = (TextView) convertView
				.findViewById(R.id.text_store_name);
		TextView txtCityState = (TextView) convertView
				.findViewById(R.id.text_city_state);
		TextView txtConfigStatus = (TextView) convertView
				.findViewById(R.id.property_config_status);
		txtStoreName.setText(property.getName());
		// The tag is filled only on the first bind of a fresh row, which captures the layout's
		// default colors before any gray is applied. Later binds leave it alone, so it never holds
		// gray.
		if (txtStoreName.getTag() == null) {
			txtStoreName.setTag(txtStoreName.getTextColors());
		}

		txtStoreName.setVisibility(View.VISIBLE);
		// The city gets a trailing comma only when it is non-empty, with no space after it.
		// "Austin" and "TX" give "Austin,TX", a null or empty city gives "TX", and a null state
		// gives "Austin,".
		txtCityState.setText((property.getCity() != null
				&& !property.getCity().equals("") ? property.getCity() + ","
				: "")
				+ (property.getState() != null ? property.getState() : ""));
		txtCityState.setVisibility(View.VISIBLE);
		
		// Without details the name turns gray and the config status view is left as it was. With
		// details the stored colors are restored and the status is hidden.
		if (!property.hasDetails()) {
			txtStoreName.setTextColor(Color.GRAY);
		} else {
			txtStoreName.setTextColor((ColorStateList) txtStoreName.getTag());
			txtConfigStatus.setText("");
			txtConfigStatus.setVisibility(View.GONE);
		}

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.image_store);
		// The default icon is set first, so a recycled row shows it instead of the previous
		// property's photo when the new URL is missing or rejected.
		imageView.setImageResource(R.drawable.icon);
		if (imageView != null
				&& (checkForImageURL(property.getPhotoUrl()))){
			ImageLoaderHelper.displayImage(property.getPhotoUrl(), imageView);
		}
		imageView.setVisibility(View.VISIBLE);

		imageView = (ImageView) convertView.findViewById(R.id.image_rightarrow);
		imageView.setVisibility(View.VISIBLE);

		convertView.setBackgroundResource(R.drawable.mall_location_bg);

		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String uuid = property.getUuid();

				// A tap on a row without details does nothing.
				if (property.hasDetails()) {

					Intent intent = new Intent(context,
							LoadPropertyDetailsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra(
							LoadPropertyDetailsActivity.EXTRA_CENTERNAME,
							property.getName());
					intent.putExtra(LoadPropertyDetailsActivity.EXTRA_UUID,
							uuid);
					context.startActivity(intent);
					context.finish();

				}

			}
		});

		return convertView;
	}

	private boolean checkForImageURL(String URL) {
		return URL != null && URL.length() > 0
				&& (URL.startsWith("http") || URL.startsWith("www."));
	}
}
