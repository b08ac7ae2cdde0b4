/*
 * Opens CartScreen, passing as extras whatever values this listener was built with. Each
 * constructor sets only some of the fields, and the rest stay null or false. fromStartScreen can
 * only be set through its setter, which has to run before the click to take effect.
 */
package com.galbenix.delivery.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galbenix.delivery.ui.CartScreen;

public class CartClickListener implements View.OnClickListener {

	private Context context;
	private String subCategoryId;
	private String subCategoryName;
	private boolean afterShopping;
	private boolean fromStartScreen;

	public CartClickListener(Context context) {
		this.context = context;

	}

	public CartClickListener(Context context, String subCategoryId, String subCategoryName) {
		this.context = context;
		this.subCategoryId = subCategoryId;
		this.subCategoryName = subCategoryName;
	}

	public CartClickListener(Context context, boolean afterShopping, String subCategoryId, String subCategoryName) {
		this.context = context;
		this.afterShopping = afterShopping;
		this.subCategoryId = subCategoryId;
		this.subCategoryName = subCategoryName;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, CartScreen.class);
		// The extra keys differ from the field names ("addToCard", "subDirectoryId",
		// "subDirectoryName"), and CartScreen must read them under these keys.
		intent.putExtra("addToCard", afterShopping);
		intent.putExtra("subDirectoryId", subCategoryId);
		intent.putExtra("subDirectoryName", subCategoryName);
		intent.putExtra("fromStartScreen", fromStartScreen);
		context.startActivity(intent);

	}

	public void setFromStartScreen(boolean fromStartScreen) {
		this.fromStartScreen = fromStartScreen;
	}
}
