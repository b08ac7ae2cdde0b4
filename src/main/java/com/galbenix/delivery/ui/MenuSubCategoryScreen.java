/*
 * Shows the subcategories of one menu category. onCreate reads the provider and category ids and
 * the category name from the intent and starts a load. loadData asks the web service for the
 * subcategories and reads them back from DataStorage. updateGUI then sets up a Cart button
 * carrying the category id and name, sets the layout, and binds the list to a
 * MenuSubCategoryAdapter that handles both rows and clicks.
 */
package com.galbenix.delivery.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.galbenix.R;
import com.galbenix.delivery.model.MenuSubCategory;
import com.galbenix.delivery.model.WebService;
import com.galbenix.delivery.service.DataStorage;
import com.galbenix.delivery.ui.listeners.CartClickListener;
import com.galbenix.model.ResponseException;

import java.util.List;

public class MenuSubCategoryScreen extends DefaultDeliveryScreen {

    private List<MenuSubCategory> menuSubCategories;
    
    private String providerId;
    private String menuCategoryId;
    private String menuCategoryName; 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setTitle and the load, which use the category name and ids.
        loadExtras();
        setTitle(menuCategoryName);
        startLoadData(getString(R.string.loader_dialog_menu_subcategory));
    }

    private void loadExtras() {
        Intent intent = getIntent();
        providerId = intent.getStringExtra("providerId");
        menuCategoryId = intent.getStringExtra("menuCategoryId");
        menuCategoryName = intent.getStringExtra("menuCategoryName");
    }

    protected void updateGUI() {
        // Nothing is built while the list is null, so a failed load leaves the screen as it was.
        if (menuSubCategories != null) {
            //init cart button
            Button bCart = initConfirmengButton("Cart");
            bCart.setOnClickListener(new CartClickListener(this, menuCategoryId, menuCategoryName));
            bCart.setWidth(100);
            bCart.setTextColor(Color.BLACK);
            
            setContentResource(R.layout.delivery_menu_subcategory);
            ListView listView = (ListView) findViewById(R.id.list_subcategory_menu);
            MenuSubCategoryAdapter adapter = new MenuSubCategoryAdapter(this, providerId, menuSubCategories);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
        }
    }

    protected void loadData(WebService service) throws ResponseException {
        // The list comes from DataStorage afterwards, not from this call's return value.
        service.loadMenuSubCategories(providerId, menuCategoryId, 0);        
        DataStorage dataStorage = new DataStorage(getApplicationContext());
        menuSubCategories = dataStorage.getMenuSubCategoryList();
    }
}
