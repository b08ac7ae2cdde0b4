/*
 * Lists flower categories, with each row showing the category description and a next button.
 * Tapping anywhere on a row opens FlowerProductsActivity with that category passed under the
 * "flowerCategory" extra.
 */
package com.galbenix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.flowers.FlowerCategory;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.flowers.FlowerProductsActivity;

import java.util.List;

public class FlowerCategoriesAdapter extends BaseAdapter {
    private Context mContext;
    private List<FlowerCategory> content;

    public FlowerCategoriesAdapter(Context c, List<FlowerCategory> content) {
        mContext = c;
        this.content = content;
    }

    public int getCount() {
        return content.size();
    }

    public FlowerCategory getItem(int position) {
        return content.get(position);
    }

    public long getItemId(int position) {
        // The id comes from the category's hashCode, so equal hashes give equal ids.
        return content.get(position).hashCode();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final FlowerCategory category = content.get(position);
        LinearLayout item;

        // The background drawables are set only on newly inflated rows; recycled rows keep the
        // ones they already have, and only the text and the listener change.
        if (convertView == null) { // if it's not recycled, initialize some attributes
            item = (LinearLayout) View.inflate(mContext, R.layout.flower_category, null);
            item.setBackgroundDrawable(DrawableSelector.getVendorListItem(mContext));
            item.findViewById(R.id.flower_category_next).setBackgroundDrawable(DrawableSelector.getButtonNext(mContext));
        } else {
            item = (LinearLayout) convertView;
        }

        TextView v = (TextView) item.findViewById(R.id.flower_category_text);
        v.setText(category.getDescription());

        // The same listener goes on the text and on the row, because a clickable child takes its
        // own touches; setting it on both makes a tap anywhere on the row act the same way.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FlowerProductsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The category travels as an Intent extra, so FlowerCategory has to be one of the
                // types putExtra accepts, such as Serializable or Parcelable.
                intent.putExtra("flowerCategory", category);

                mContext.startActivity(intent);
            }
        };

        v.setOnClickListener(l);
        item.setOnClickListener(l);

        return item;
    }
}
