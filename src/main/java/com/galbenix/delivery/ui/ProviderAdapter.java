/*
 * Lists delivery merchants and handles taps on them. getView reuses row views through the
 * ViewHolder kept in each row's tag and fills in a provider's distance, logo, name, landmark,
 * address and cuisines. It shows a closed label when the provider is not open. The same object
 * serves as the list's click listener: it opens MenuCategoriesScreen for an open provider
 * directly, and for a closed one only after the user picks Continue in a choice dialog. The
 * context must be an Activity, and a DefaultGeneralActivity for the closed case, because it is
 * cast to both.
 */
package com.galbenix.delivery.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.delivery.model.Provider;
import com.galbenix.delivery.utils.ImageLoader;
import com.galbenix.ui.CustomDialog;
import com.galbenix.ui.DefaultGeneralActivity;

import java.util.List;

public class ProviderAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
	private Context context;
	private List<Provider> providers;
	private ImageLoader imageLoader;
	
	public ProviderAdapter(Context context, List<Provider> providers) 
	{
		this.providers = providers;
		this.context = context;
		imageLoader = new ImageLoader(context);
	}
	
	public int getCount() 
	{
		return providers.size();
	}
	
	public Object getItem(int position) 
	{
		return null;
	}
	
	public long getItemId(int position) 
	{
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// When convertView is null, a new row is inflated and its child views are looked up once
		// into a holder stored as the row's tag; recycled rows get their holder back from that
		// tag.
		ViewHolder holder = null;
		
		if (convertView == null) 
		{
			convertView = View.inflate(context, R.layout.delivery_item_provider, null);
			holder = new ViewHolder();
			holder.textMillesView = (TextView)convertView.findViewById(R.id.text_provider_distance);
			holder.imageLogoView = (ImageView)convertView.findViewById(R.id.image_provider);
			holder.textProviderNameView = (TextView)convertView.findViewById(R.id.text_provider_name);
			holder.textLandmarkView = (TextView)convertView.findViewById(R.id.text_landmark);
			holder.textAddressView = (TextView)convertView.findViewById(R.id.text_address);
			holder.textCuisinesView = (TextView)convertView.findViewById(R.id.text_cuisines);
			holder.textClosed = (TextView)convertView.findViewById(R.id.text_close_item);
			
			convertView.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final Provider provider = providers.get(position);
		// The image view is tagged with this row's logo URL before the loader is asked for the
		// image.
		holder.imageLogoView.setTag(provider.getLogoUrl());
		// For example, a distance of 1.5 shows as "1.5 miles".
		holder.textMillesView.setText(provider.getDistance() + " miles");		
		imageLoader.displayImage(provider.getLogoUrl(), (Activity)this.context, holder.imageLogoView);
		holder.textProviderNameView.setText(provider.getName());
		holder.textLandmarkView.setText(provider.getLandmark());
		holder.textAddressView.setText(provider.getAddress());
		holder.textCuisinesView.setText(provider.getCuisines());
		// Both branches set visibility because rows are recycled; a row last used for a closed
		// provider would otherwise keep its label.
		if (provider.isOpen()) 
			holder.textClosed.setVisibility(View.GONE);
		else 
			holder.textClosed.setVisibility(View.VISIBLE);
		
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		final Provider provider = providers.get(position);

		if (provider.isOpen()) 
		{
			passMenuScreen(provider);
		}
		else 
		{
			// Closed merchants may still be opened after confirmation
			final DefaultGeneralActivity activity = (DefaultGeneralActivity)context;
			
			// The buttons are attached after showChoiceDialog, through the dialog the activity
			// returns from getMessageDialog.
			activity.showChoiceDialog("", "This merchant is currently closed and is not accepting orders. \n Continue anyway?");
    		CustomDialog dialog = activity.getMessageDialog();
    		dialog.setButton1("Continue", new View.OnClickListener() 
    		{
				@Override
				public void onClick(View v) 
				{
					passMenuScreen(provider);
				}
			});
    		
    		dialog.setButton2("Cancel", new View.OnClickListener() 
    		{
				@Override
				public void onClick(View v) 
				{
					activity.dismissMessageDialog();
				}
			});
		}
	}
	
	private void passMenuScreen(Provider provider)
	{
		final Intent intent = new Intent(context, MenuCategoriesScreen.class);
		// MenuCategoriesScreen receives the provider's id and name under these keys.
		intent.putExtra("providerId", provider.getProviderId());
		intent.putExtra("providerName", provider.getName());
		context.startActivity(intent);
	}
	
	/**
	 * Caches a row's child views so findViewById runs only when a row is first inflated.
	 */
	protected static class ViewHolder 
	{
		TextView textMillesView;
		ImageView imageLogoView; 
		TextView textProviderNameView; 
		TextView textLandmarkView; 
		TextView textAddressView; 
		TextView textCuisinesView;
		TextView textClosed;
	}
}
