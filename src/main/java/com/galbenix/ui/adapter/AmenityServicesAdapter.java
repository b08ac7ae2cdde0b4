/*
 * Fills a list view with one button row per service of a single amenity. Tapping a row opens
 * AmenityServiceReserveActivity with the service under "serice" and the amenity id under
 * "amenity_id". These are the same keys the slot adapter passes on to later screens. The services
 * list is kept as given and read by position in every method.
 */
package com.galbenix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.AmenityServiceXml;
import com.galbenix.ui.amenities.AmenityServiceReserveActivity;

import java.util.List;

public class AmenityServicesAdapter extends BaseAdapter {

    private Context mContext;
    private List<AmenityServiceXml> data;
    private String amenityId;

    public AmenityServicesAdapter(Context context, List<AmenityServiceXml> services, String amenityId) {
        this.mContext = context;
        this.data = services;
        this.amenityId = amenityId;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AmenityServiceXml getItem(int pos) {
        return data.get(pos);
    }

    /**
     * The service id is parsed as a base-10 long, and -1 is used when it is not numeric. Rows with
     * ids that cannot be parsed therefore share the same id.
     */
    @Override
    public long getItemId(int pos) {
        String id = data.get(pos).getId();
        long idLong;
        try {
            idLong = Long.parseLong(id, 10);
        } catch (NumberFormatException e) {
            Log.e("Amenities", "Unparsable amenity id: " + id);
            idLong = -1;
        }
        return idLong;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        final AmenityServiceXml obj = data.get(pos);
        View view = convertView;
        // A new row is inflated only when there is no recycled view. A recycled view is relabelled
        // below.
        if (view == null) {
            view = View.inflate(mContext, R.layout.dynamic_page_button, null);
        }

        TextView label = (TextView) view.findViewById(R.id.dynamic_page_button);
        label.setText(obj.getName());

        // The listener is reattached on every bind so that a reused row opens the service now
        // shown in it, together with the adapter's fixed amenity id.
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AmenityServiceReserveActivity.class);
                intent.putExtra("serice", obj);
                intent.putExtra("amenity_id", amenityId);
                mContext.startActivity(intent);
            }
        });
        return view;
    }
}
