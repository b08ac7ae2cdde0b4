/*
 * Fills a list view with subcategory names using the same row layout as the category list. On a
 * tap it launches MenuItemsScreen with the subcategory's id and name plus the providerId held
 * since construction.
 */
package com.galbenix.delivery.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.delivery.model.MenuSubCategory;

import java.util.List;

public class MenuSubCategoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context context;
    private String providerId;
    private List<MenuSubCategory> menuSubCategories;

    public MenuSubCategoryAdapter(Context context, String providerId, List<MenuSubCategory> menuSubCategories) {
        this.context = context;
        this.providerId = providerId;
        this.menuSubCategories = menuSubCategories;
    }

    public int getCount() {
        return menuSubCategories.size();
    }

    /**
     * Returns no item; onItemClick reads menuSubCategories directly by position.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled when given, and the name view is looked up on every call because no
        // holder is kept.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.delivery_item_menu_category, null);
        }
        MenuSubCategory menu = menuSubCategories.get(position);        
        TextView tvSubMenuName = (TextView) convertView.findViewById(R.id.text_menu);
        tvSubMenuName.setText(menu.getName());
        return convertView;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MenuSubCategory menu = menuSubCategories.get(position);
        Log.d("MENU_ADAPTER", "Click menu sub category: " + menu.getName());
        // The extra keys match those MenuItemsScreen reads in loadExtras.
        Intent intent = new Intent(context, MenuItemsScreen.class);
        intent.putExtra("menuSubCategoryId", menu.getMenuSubCategoryId());
        intent.putExtra("menuSubCategoryName", menu.getName());
        intent.putExtra("providerId", providerId);
        context.startActivity(intent);
    }
}
