/*
 * Serves a picker screen whose list can hold a mix of Long timestamps, FlowerOccasion and Location
 * values, with the type checked for each row. Each row shows a text form of its value. A tap puts
 * the value into a result Intent under "date", "occasion" or "location", returns it with RESULT_OK
 * and closes the hosting activity.
 */
package com.galbenix.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.flowers.FlowerOccasion;
import com.galbenix.model.flowers.Location;
import com.galbenix.ui.DrawableSelector;

import java.util.List;

public class FlowerDeliveryListAdapter extends BaseAdapter {
    private Activity mContext;
    /**
     * A wildcard list, so one adapter can hold dates, occasions or locations; the type is found
     * with instanceof each time a row is bound.
     */
    private List<?> content;

    public FlowerDeliveryListAdapter(Activity c, List<?> content) {
        mContext = c;
        this.content = content;
    }

    public int getCount() {
        return content.size();
    }

    public Object getItem(int position) {
        return content.get(position);
    }

    public long getItemId(int position) {
        return content.get(position).hashCode();
    }

	public View getView(int position, View convertView, ViewGroup parent) {
        View item;
        final Object o = content.get(position);

        if (convertView == null) { // if it's not recycled, initialize some attributes
            item = View.inflate(mContext, R.layout.flower_delivery_item, null);
            item.setBackgroundDrawable(DrawableSelector.getDefaultListItem(mContext));
        } else {
            item = convertView;
        }

        CharSequence date = "";
        boolean isOccasion = false;
        final boolean isDate;
        final boolean locationFlag;

        // A Long is taken as epoch milliseconds and shown as the short weekday, month, day and
        // four-digit year.
        if (o instanceof Long) { // it's a date
            isDate = true;
            locationFlag = false;
            date = DateFormat.format("EEE MMM dd yyyy", (Long) o);
        } else if (o instanceof FlowerOccasion) { // it's an occasion
            isOccasion = true;
            isDate = false;
            locationFlag = false;
            date = ((FlowerOccasion) o).getName();
        } else if (o instanceof Location) {
        	locationFlag = true;
        	isDate = false;
        	date = ((Location) o).getDescription();
        } else {
            isDate = false;
            locationFlag = false;
        }

        TextView v = (TextView) item.findViewById(R.id.flower_delivery_item_text);
        v.setText(date);

        // isOccasion is assigned in only one branch after being given a default, so it is copied
        // to a final local for the anonymous listener.
        final boolean finalIsOccasion = isOccasion;
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // The branch checks the same flags used for display, so the extra key always
                // matches the type the row showed.
                if (isDate) {
                    intent.putExtra("date", (Long) o);
                } else if (finalIsOccasion) {
                    intent.putExtra("occasion", (FlowerOccasion) o);
                } else if (locationFlag) {
                	intent.putExtra("location", (Location) o);
                }

                // The result goes to the activity that started this one for a result; finish then
                // closes the picker so that activity gets it.
                mContext.setResult(Activity.RESULT_OK, intent);
                mContext.finish();
            }
        });


        return item;
    }
}
