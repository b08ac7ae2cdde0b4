/*
 * Backs an Android list view with the list passed in, keeping a reference to it rather than a
 * copy; getCount and getView read that list on every call.
 */
package com.galbenix.delivery.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.delivery.model.MenuItem;

import java.util.List;

/**
 * Lists the items of a menu subcategory, each row with its name and price. MenuItemsScreen
 * handles the clicks by position.
 */
public class MenuItemAdapter extends BaseAdapter {

    private Context context;
    private List<MenuItem> menuItems;

    public MenuItemAdapter(Context context, List<MenuItem> menuItems) {
        this.context = context;
        this.menuItems = menuItems;
    }

    public int getCount() {
        return menuItems.size();
    }

    public Object getItem(int position) {
        return menuItems.get(position);
    }

    public long getItemId(int position) {
        // The position also serves as the id, so an id stays tied to its item only while the list
        // order doesn't change.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a reused view is only refilled, so every value a row shows must be
        // set here each time.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.delivery_item_menu_category, null);
        }
        MenuItem menuItem = menuItems.get(position);
        TextView tvName = (TextView) convertView.findViewById(R.id.text_menu);
        // Name and price are separated by two spaces; String.format uses the default locale, so
        // 12.5 shows as $12.50 in English locales but may use a comma elsewhere.
        tvName.setText(menuItem.getName() + "  " + String.format("$%.2f", menuItem.getPrice()));
        return convertView;
    }
}
