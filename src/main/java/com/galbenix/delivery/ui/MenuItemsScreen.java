/*
 * Lists the menu items of one subcategory and opens FoodDetailsScreen for a tapped item. Unlike
 * the category screens it makes no web call. onCreate reads the subcategory id, name and provider
 * id from the intent, takes the items from DataStorage by subcategory id, and builds the list at
 * once. The footer Cart button gets the subcategory id and name through its CartClickListener.
 */
package com.galbenix.delivery.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.galbenix.R;
import com.galbenix.delivery.model.MenuItem;
import com.galbenix.delivery.service.DataStorage;
import com.galbenix.delivery.ui.listeners.CartClickListener;
import com.galbenix.ui.DefaultGeneralActivity;
import com.galbenix.ui.DrawableSelector;

import java.util.List;

public class MenuItemsScreen extends DefaultGeneralActivity implements AdapterView.OnItemClickListener {
    
    private List<MenuItem> menuItems;
    
    private String menuSubCategoryId;
    private String menuSubCategoryName;
    private String providerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        // The footer and content layouts are set before initCartButton and updateGUI, which look
        // up views inside them.
        setFooterResource(R.layout.default_footer);
        setContentResource(R.layout.delivery_menu_items_list);       
        // Extras must be loaded before initCartButton and the DataStorage lookup, because both use
        // menuSubCategoryId.
        loadExtras();        
        setTitle(menuSubCategoryName);
        setBackButton(HEADER_LEFT_BUTTON);
        setHomeButton(HEADER_RIGHT_BUTTON);
        initCartButton();     
        DataStorage dataStorage = new DataStorage(getApplicationContext());
        menuItems = dataStorage.getMenuItems(menuSubCategoryId);
        // Logs 0 when DataStorage returned null, and updateGUI then leaves the list without an
        // adapter.
        Log.d("SUB_MENU_LIST_SCREEN", "Count menu items: " + (menuItems != null ? menuItems.size() : 0));
        updateGUI();
    }

    public void updateGUI() {
        if (menuItems != null) {
            ListView listView = (ListView) findViewById(R.id.list_menu_items);
            MenuItemAdapter adapter = new MenuItemAdapter(this, menuItems);            
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
    }

    private void loadExtras() {
        Intent intent = getIntent();
        menuSubCategoryId = intent.getStringExtra("menuSubCategoryId");
        menuSubCategoryName = intent.getStringExtra("menuSubCategoryName");
        providerId = intent.getStringExtra("providerId");
    }    

   
    public void initCartButton() {        
        Button buttonCart = (Button)findViewById(R.id.default_footer_right_button_2);
        buttonCart.setText("Cart");
        buttonCart.setWidth(100);
        buttonCart.setTextColor(Color.BLACK);
        buttonCart.setBackgroundDrawable(DrawableSelector.getButtonGrey(this));
        buttonCart.setVisibility(View.VISIBLE);
        buttonCart.setOnClickListener(new CartClickListener(this, menuSubCategoryId, menuSubCategoryName));      
    }

    /**
     * Forwards the subcategory id and name and the provider id along with the item id, so
     * FoodDetailsScreen gets the same context this screen was opened with.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MenuItem menuItem = menuItems.get(position);
        Intent intent = new Intent(this, FoodDetailsScreen.class);
        intent.putExtra("menuItemId", menuItem.getMenuItemId());
        intent.putExtra("menuSubCategoryId", menuSubCategoryId);
        intent.putExtra("menuSubCategoryName", menuSubCategoryName);
        intent.putExtra("providerId", providerId); 
        startActivity(intent);
    }
}
