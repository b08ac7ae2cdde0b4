/*
 * Feeds a list of menu categories into a list view, showing each category's name, and as the click
 * listener opens MenuSubCategoryScreen for the tapped category. The providerId given at
 * construction is passed along with every launch so later screens keep the same provider.
 */
package com.galbenix.delivery.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.delivery.model.MenuCategory;

import java.util.List;

public class MenuCategoriesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context context;
    private String providerId;
    private List<MenuCategory> menus;

    public MenuCategoriesAdapter(Context context, List<MenuCategory> menus, String providerId) {
        this.context = context;
        this.providerId = providerId;
        this.menus = menus;
    }

    public int getCount() {
        return menus.size();
    }

    /**
     * Returns no item; onItemClick looks categories up in menus by position instead.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        MenuCategory menu = menus.get(position);
        MenuViewHolder viewHolder;
        // A recycled row is reused only when its tag is a MenuViewHolder; otherwise a fresh row is
        // inflated and its holder stored in the tag.
        if (view != null && view.getTag() instanceof MenuViewHolder) {
            viewHolder = (MenuViewHolder) view.getTag();
        } else {
            view  = View.inflate(context, R.layout.delivery_item_menu_category, null);
            viewHolder = new MenuViewHolder();
            viewHolder.tvSubMenuName = (TextView) view.findViewById(R.id.text_menu);
            viewHolder.ivArrow = (ImageView) view.findViewById(R.id.image_arrow);
            view.setTag(viewHolder);
        }
        viewHolder.tvSubMenuName.setText(menu.getName());        
        return view;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MenuCategory menu = menus.get(position);
        Log.d("MENU_ADAPTER", "Click menu sub category: " + menu.getName());
        // The extra keys match the ones MenuSubCategoryScreen reads in loadExtras, so renaming
        // either side breaks the hand-off.
        Intent intent = new Intent(context, MenuSubCategoryScreen.class);
        intent.putExtra("menuCategoryId", menu.getMeniCategoryId());
        intent.putExtra("menuCategoryName", menu.getName());
        intent.putExtra("providerId", providerId);
        context.startActivity(intent);
    }

    protected static class MenuViewHolder {
        TextView tvSubMenuName;
        ImageView ivArrow;
    }
}
