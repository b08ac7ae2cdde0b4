/*
 * On click, takes the first cart provider from DataStorage and opens either that provider's
 * category list or, when a subcategory id was given, that subcategory's menu. If no provider is
 * stored, the click does nothing. A flag of -1 means no intent flags are set.
 */
package com.galbenix.delivery.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galbenix.delivery.model.CartProvider;
import com.galbenix.delivery.service.DataStorage;
import com.galbenix.delivery.ui.MenuCategoriesScreen;
import com.galbenix.delivery.ui.MenuSubCategoryScreen;

import java.util.List;

public class KeepShoppingClickListener implements View.OnClickListener {

	private Context context;
	private int flag;
	private String subcategoryId;
	private String subcategoryName;

	public KeepShoppingClickListener(Context context, String subcategoryId, String subcategoryName) {
		// -1 marks "no flags" and is checked before each setFlags call.
		this(context, -1, subcategoryId, subcategoryName);
	}

	public KeepShoppingClickListener(Context context, int flag, String subcategoryId, String subcategoryName) {
		this.context = context;
		this.flag = flag;
		this.subcategoryId = subcategoryId;
		this.subcategoryName = subcategoryName;
	}

	@Override
	public void onClick(View v) {
		DataStorage dataStorage = new DataStorage(context.getApplicationContext());
		List<CartProvider> providers = dataStorage.getCartProvider();
		CartProvider currentProvider = null;
		// Only the first provider is used; a null list, an empty list or a null first entry leaves
		// currentProvider null.
		if (providers != null && !providers.isEmpty() && providers.get(0) != null) {
			currentProvider = providers.get(0);
		}

		if (currentProvider != null) {
			Intent intentMenu;
			if (subcategoryId == null) {
				intentMenu = new Intent(context, MenuCategoriesScreen.class);
				if (flag != -1) {
					intentMenu.setFlags(flag);
				}
				intentMenu.putExtra("providerId", currentProvider.getProviderId());
				intentMenu.putExtra("providerName", currentProvider.getName());
			}
			else {
				intentMenu = new Intent(context, MenuSubCategoryScreen.class);
				intentMenu.putExtra("providerId", currentProvider.getProviderId());
				// The subcategory screen uses "menuCategoryId" and "menuCategoryName" keys, not
				// the ids used by the categories screen.
				intentMenu.putExtra("menuCategoryId", subcategoryId);
				intentMenu.putExtra("menuCategoryName", subcategoryName);
			}

			// Applies the flag to whichever intent was built above.
			if (flag != -1) {
				intentMenu.setFlags(flag);
			}
			context.startActivity(intentMenu);
		}
	}

}
