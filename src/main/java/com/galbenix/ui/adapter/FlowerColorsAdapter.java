/*
 * Lists flower colors, with each row showing the color description over a background chosen from
 * the color id. Tapping a row opens FlowerProductsActivity with that color passed under the
 * "flowerColor" extra.
 */
package com.galbenix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.flowers.FlowerColor;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.flowers.FlowerProductsActivity;

import java.util.List;

public class FlowerColorsAdapter extends BaseAdapter {
    private Context mContext;
    private List<FlowerColor> content;

    public FlowerColorsAdapter(Context c, List<FlowerColor> content) {
        mContext = c;
        this.content = content;
    }

    public int getCount() {
        return content.size();
    }

    public FlowerColor getItem(int position) {
        return content.get(position);
    }

    public long getItemId(int position) {
        return content.get(position).hashCode();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final FlowerColor flowerColor = content.get(position);
        TextView item;

        if (convertView == null) { // if it's not recycled, initialize some attributes
            item = (TextView) View.inflate(mContext, R.layout.flower_color, null);
            // The 50-pixel top padding is applied only on first inflation; recycled views already
            // have it.
            item.setPadding(0, 50, 0, 0);
        } else {
            item = (TextView) convertView;
        }

        // The id is matched without regard to case against seven fixed names, each with its own
        // drawable, and any other id gets a transparent background. Every branch sets a
        // background, so a recycled view never keeps the previous row's swatch. The id must not be
        // null, since equalsIgnoreCase is called on it.
        String color = flowerColor.getId();
        if (color.equalsIgnoreCase("AllColors")) {
            item.setBackgroundDrawable(DrawableSelector.getFlowerAllColors(mContext));
        } else if (color.equalsIgnoreCase("Azure")) {
            item.setBackgroundDrawable(DrawableSelector.getFlowerColorAzure(mContext));
        } else if (color.equalsIgnoreCase("Blanc")) {
            item.setBackgroundDrawable(DrawableSelector.getFlowerColorBlanc(mContext));
        } else if (color.equalsIgnoreCase("Plum")) {
            item.setBackgroundDrawable(DrawableSelector.getFlowerColorPlum(mContext));
        } else if (color.equalsIgnoreCase("Profusion")) {
            item.setBackgroundDrawable(DrawableSelector.getFlowerColorProfusion(mContext));
        } else if (color.equalsIgnoreCase("Rouge")) {
            item.setBackgroundDrawable(DrawableSelector.getFlowerColorRouge(mContext));
        } else if (color.equalsIgnoreCase("Tangerine")) {
            item.setBackgroundDrawable(DrawableSelector.getFlowerColorTangerine(mContext));
        } else {
            item.setBackgroundColor(Color.TRANSPARENT);
        }

        // The text is set after the background in every case, so it shows on top of whichever
        // swatch was chosen.
        item.setText(flowerColor.getDescription());

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FlowerProductsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The chosen color is passed whole as an extra, so FlowerColor has to be one of
                // the types putExtra accepts.
                intent.putExtra("flowerColor", flowerColor);

                mContext.startActivity(intent);
            }
        });

        return item;
    }
}
