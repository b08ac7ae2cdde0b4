/*
 * Backs a grid of PriceRange cells. Each cell is a TextView from the flower_color layout showing
 * the range's description. Tapping a cell starts FlowerProductsActivity with that range in the
 * "priceRange" extra. The list passed to the constructor is kept by reference and read on every
 * call.
 */
package com.galbenix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.flowers.PriceRange;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.flowers.FlowerProductsActivity;

import java.util.List;

/**
 * Grid cells of flower price ranges; a cell opens the products of its range.
 */
public class FlowerPricesAdapter extends BaseAdapter {
    private Context mContext;
    private List<PriceRange> content;

    public FlowerPricesAdapter(Context c, List<PriceRange> content) {
        mContext = c;
        this.content = content;
    }

    public int getCount() {
        return content.size();
    }

    public PriceRange getItem(int position) {
        return content.get(position);
    }

    public long getItemId(int position) {
        // Ids come from PriceRange's hashCode, not from the position, so whether they are distinct
        // depends on how PriceRange defines hashCode.
        return content.get(position).hashCode();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final PriceRange priceRange = content.get(position);
        TextView item;

        if (convertView == null) {
            item = (TextView) View.inflate(mContext, R.layout.flower_color, null);
            item.setBackgroundDrawable(DrawableSelector.getFlowerPriceRange(mContext));
        } else {
            item = (TextView) convertView;
        }

        item.setText(priceRange.getDescription());

        // A new listener is attached on every bind, recycled cells included, so a click always
        // carries the range at the current position rather than the one the cell first showed.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FlowerProductsActivity.class);
                // With CLEAR_TOP, an existing FlowerProductsActivity in the task is brought back
                // and the activities above it are closed, instead of a second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // This putExtra overload compiles only because PriceRange is Serializable or
                // Parcelable; FlowerProductsActivity reads the range back under the same key.
                intent.putExtra("priceRange", priceRange);

                mContext.startActivity(intent);
            }
        });

        return item;
    }
}
