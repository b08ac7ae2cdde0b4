/*
 * Shows the category list for one provider. onCreate reads providerId and providerName from the
 * launching intent, titles the screen and starts a load through startLoadData. loadData asks the
 * web service for that provider's categories and then reads them from DataStorage. updateGUI
 * builds the list and a Cart button only once menus is set.
 */
package com.galbenix.delivery.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.galbenix.R;
import com.galbenix.delivery.model.MenuCategory;
import com.galbenix.delivery.model.WebService;
import com.galbenix.delivery.service.DataStorage;
import com.galbenix.delivery.ui.listeners.CartClickListener;
import com.galbenix.model.ResponseException;

import java.util.List;

public class MenuCategoriesScreen extends DefaultDeliveryScreen {

    private String providerId;
    private String providerName;
    private List<MenuCategory> menus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before setTitle and startLoadData because both the title and the load
        // use them.
        loadExtras();
        setTitle(providerName);
        startLoadData(getString(R.string.loader_dialog_menu_category));
    }

    private void loadExtras() {
        Intent intent = getIntent();
        providerId = intent.getStringExtra("providerId");
        providerName = intent.getStringExtra("providerName");
    }

    protected void updateGUI() {
        // While menus is null, as when loadData threw before assigning it, the screen content is
        // left unchanged.
        if (menus != null) {
            setContentResource(R.layout.delivery_menu_category_list);
            Button bCart = initConfirmengButton("Cart");
            bCart.setOnClickListener(new CartClickListener(this));
            bCart.setWidth(100);
            bCart.setTextColor(Color.BLACK);            
            ListView listView = (ListView) findViewById(R.id.list_menu);
            MenuCategoriesAdapter adapter = new MenuCategoriesAdapter(this, menus, providerId);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
        }
    }

    protected void loadData(WebService service) throws ResponseException {
        // The result is not taken from this call; the categories are read back from DataStorage on
        // the next lines.
        service.loadMenuCategories(providerId);
        DataStorage dataStorage = new DataStorage(getApplicationContext());
        menus = dataStorage.getMenuCategoryList();
    }
}
