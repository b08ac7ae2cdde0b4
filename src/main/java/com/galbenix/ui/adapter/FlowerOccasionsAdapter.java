/*
 * Lists flower occasions, with each row showing the occasion name and a next button. Tapping the
 * text or the row opens FlowerProductsActivity with that occasion passed under the "occasion"
 * extra.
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
import com.galbenix.model.flowers.FlowerOccasion;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.flowers.FlowerProductsActivity;

import java.util.List;

public class FlowerOccasionsAdapter extends BaseAdapter {
    private Context mContext;
    private List<FlowerOccasion> content;

    public FlowerOccasionsAdapter(Context c, List<FlowerOccasion> content) {
        mContext = c;
        this.content = content;
    }

    public int getCount() {
        return content.size();
    }

    public FlowerOccasion getItem(int position) {
        return content.get(position);
    }

    public long getItemId(int position) {
        // The id comes from the occasion's hashCode, so equal hashes give equal ids.
        return content.get(position).hashCode();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final FlowerOccasion occasion = content.get(position);
        LinearLayout item;
        // The background drawables are applied only on first inflation; recycled rows keep them.
        if (convertView == null) { // if it's not recycled, initialize some attributes
            item = (LinearLayout) View.inflate(mContext, R.layout.flower_occasion, null);
            item.setBackgroundDrawable(DrawableSelector.getVendorListItem(mContext));
            item.findViewById(R.id.flower_occasion_next).setBackgroundDrawable(DrawableSelector.getButtonNext(mContext));
        } else {
            item = (LinearLayout) convertView;
        }

        TextView v = (TextView) item.findViewById(R.id.flower_occasion_text);
        v.setText(occasion.getName());

        // One listener is shared by the text and the row, because the clickable text takes its own
        // touches; setting it on both makes the whole row act the same way.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FlowerProductsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The occasion is passed whole as an extra, so FlowerOccasion has to be one of the
                // types putExtra accepts.
                intent.putExtra("occasion", occasion);

                mContext.startActivity(intent);
            }
        };

        v.setOnClickListener(l);
        item.setOnClickListener(l);

        return item;
    }
}
