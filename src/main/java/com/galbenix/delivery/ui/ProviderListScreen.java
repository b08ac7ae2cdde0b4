/*
 * Shows the merchants of one category. The category id and name come from the launching intent,
 * and the title uses the name. The provider list for that id is read from DataStorage and handed
 * to a ProviderAdapter, which both draws the rows and handles taps on them.
 */
package com.galbenix.delivery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.galbenix.R;
import com.galbenix.delivery.model.Provider;
import com.galbenix.delivery.service.DataStorage;
import com.galbenix.ui.DefaultGeneralActivity;

import java.util.List;

public class ProviderListScreen extends DefaultGeneralActivity
{
	private String categoryId;
	private String categoryName;
	private List<Provider> providers;
	private ProviderAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Must run before setTitle, which needs categoryName.
		loadExtras();
		setTitle(categoryName);
		
		getFooter().setVisibility(View.GONE);
		setBackButton(HEADER_LEFT_BUTTON);
		setHomeButton(HEADER_RIGHT_BUTTON);
		setContentResource(R.layout.delivery_provider_list);
		
		DataStorage dataStorage = new DataStorage(getApplicationContext());
		providers = dataStorage.getProviderList(categoryId);
		
		updateGUI();
	}
	
	private void loadExtras() 
	{
		Intent intent = getIntent();
		categoryId = intent.getStringExtra("categoryId");
		categoryName = intent.getStringExtra("categoryName");
		
		Log.d("PROVIDER_LIST_SCREEN", "Category id: " + categoryId);
	}
	
	private void updateGUI() 
	{
		// If DataStorage returns null, the list stays without an adapter.
		if (providers != null) 
		{
			ListView listView = (ListView)findViewById(R.id.list_provider);
			adapter = new ProviderAdapter(this, providers);
			listView.setAdapter(adapter);
			// The adapter doubles as the click listener because it holds the provider list that
			// tap positions refer to.
			listView.setOnItemClickListener(adapter);
		}
	}
}
