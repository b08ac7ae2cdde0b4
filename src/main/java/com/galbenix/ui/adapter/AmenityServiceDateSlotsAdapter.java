/*
 * Lists the time slots of a DateSlotList for one amenity service in two modes, chosen by the
 * position argument. With -1 the user picks a start slot. Any other value is the index of the
 * chosen start, and the user picks an end slot. In start mode, the Start button reopens
 * AmenityServiceReserveDateActivity with the slot list and the tapped index. In end mode, the End
 * button works out the total minutes and opens the custom-fields screen when the service has
 * custom fields, or the summary screen otherwise. The constructor finds the first unavailable slot
 * after the start once, so no end beyond a gap is ever offered.
 */
package com.galbenix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.AmenityServiceXml;
import com.galbenix.model.amenityservice.DateSlot;
import com.galbenix.model.amenityservice.DateSlotList;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.ui.amenities.AmenityServiceReserveDateActivity;
import com.galbenix.ui.amenities.AmenityServiceReserveFieldsActivity;
import com.galbenix.ui.amenities.AmenityServiceReserveSummaryActivity;

import java.util.Calendar;

public class AmenityServiceDateSlotsAdapter extends BaseAdapter {

    private Context mContext;
    private DateSlotList data;
    /**
     * Index of the chosen start slot, or -1 while the start is still being picked.
     */
    private int dataIndex;
    private AmenityServiceXml service;
    private String amenityId;
    /**
     * Index of the first unavailable slot at or after dataIndex. It stays -1 when there is none,
     * or in start mode.
     */
    private int firstUnavailableIndex;

    public AmenityServiceDateSlotsAdapter(Context context, DateSlotList data, int position, AmenityServiceXml service, String amenityId) {
        this.mContext = context;
        this.data = data;
        this.dataIndex = position;
        this.service = service;
        this.amenityId = amenityId;

        firstUnavailableIndex = -1;
        // The scan begins at dataIndex itself. For example, if slots 3 to 6 are free, slot 7 is
        // taken and the start is 3, the result is 7, so only slots 3 to 6 can be ends.
        if (dataIndex != -1) {
            for (int i = dataIndex; i < data.size(); i++) {
                if (!data.get(i).isAvailable()) {
                    firstUnavailableIndex = i;
                    break;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public DateSlot getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int pos) {
        return data.get(pos).getIndex();
    }

    /**
     * Returns milliseconds, positive when d0 is later than d1. Callers divide by 60000 to get
     * whole minutes.
     */
    private long getTimeDifference(DateSlot d0, DateSlot d1) {
        return (d0.getDate() - d1.getDate());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This is a flag for the whole list. When it is false, every row takes the
        // unavailable-reason look whatever the slot's own state.
        boolean available = data.isAvailable();
        boolean starTime = (dataIndex == -1);

        final DateSlot date = data.get(position);
        // The durations are parsed from strings and compared against minute offsets.
        // Integer.valueOf throws NumberFormatException on a non-numeric value.
        final int minDuration = Integer.valueOf(service.getDurMin());
        final int maxDuration = Integer.valueOf(service.getDurMax());
        final int slotDuration = data.getSlotLength();

        View view = convertView;
        if (view == null) {
            // The button background is set only when a row is inflated. The row background is set
            // on every bind below.
            view = View.inflate(mContext, R.layout.amenity_service_slot, null);
            view.findViewById(R.id.amenity_service_slot_button)
                    .setBackgroundDrawable(DrawableSelector.getAmenitySlotButton(mContext));
        }

        TextView value = (TextView) view.findViewById(R.id.amenity_service_slot_date);
        TextView availText = (TextView) view.findViewById(R.id.amenity_service_slot_avail);
        TextView reserve = (TextView) view.findViewById(R.id.amenity_service_slot_button);

        // Builds the label from the slot start and the start plus the slot length, in 12-hour time
        // with an AM/PM marker. For example, 09:30 with 30-minute slots gives "09:30 AM - 10:00
        // AM".
        Calendar calEnd = Calendar.getInstance();
        calEnd.setTimeInMillis(date.getDate());
        String timestamp = DateFormat.format("hh:mm aaa", calEnd).toString();
        calEnd.add(Calendar.MINUTE, data.getSlotLength());
        timestamp += " - " + DateFormat.format("hh:mm aaa", calEnd).toString();
        value.setText(timestamp);

        String availability;
        if (!available) {
            availability = "Unavailable";
            view.setBackgroundDrawable(DrawableSelector.getAmenitySlotUnavailableReason(mContext));
            reserve.setVisibility(View.GONE);
        } else if (date.isAvailable() && (starTime
                || (getTimeDifference(date, data.get(dataIndex)) / 60000) <= maxDuration - slotDuration
                && (getTimeDifference(date, data.get(dataIndex)) / 60000) >= minDuration - slotDuration)
                && (firstUnavailableIndex == -1 || position < firstUnavailableIndex)) {
            // A slot is offered when three conditions hold. It must itself be available. In end
            // mode, its offset from the start, in minutes, must lie between minDuration -
            // slotDuration and maxDuration - slotDuration. It must also come before the first gap.
            // The offset runs from start to start, so adding slotDuration gives the reservation
            // length. With a minimum of 60, a maximum of 120 and 30-minute slots, offsets 30 to 90
            // qualify, giving 60 to 120 minutes.
            availability = "Available";
            view.setBackgroundDrawable(DrawableSelector.getAmenitySlotAvailable(mContext));
            if (starTime) {
                reserve.setText("Start");
            } else {
                reserve.setText("End");
            }
            reserve.setVisibility(View.VISIBLE);
            // The listener is replaced on every bind, so a recycled row acts on its current slot
            // and mode.
            reserve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (starTime) {
                        Intent intent = new Intent(mContext, AmenityServiceReserveDateActivity.class);
                        intent.putExtra("serice", service);
                        intent.putExtra("amenity_id", amenityId);
                        // The cast selects the Parcelable overload of putExtra for the slot list.
                        intent.putExtra("time_slots", (Parcelable) data);
                        intent.putExtra("time_slot_index", position);
                        mContext.startActivity(intent);
                    } else {
                        DateSlot start = data.get(dataIndex);
                        // The duration is the minutes from the start to this slot plus one slot.
                        // For example, a start at 10:00 and an end slot at 11:00 with 30-minute
                        // slots gives "90".
                        String timeDiffMin = String.valueOf((getTimeDifference(date, start) / 60000) + slotDuration);
                        Intent intent;
                        // Both target screens get the same four extras. Only the activity differs,
                        // depending on whether the service has custom fields.
                        if (service.getCustomFields().size() > 0) {
                            intent = new Intent(mContext, AmenityServiceReserveFieldsActivity.class);
                            intent.putExtra("serice", service);
                            intent.putExtra("amenity_id", amenityId);
                            intent.putExtra("start", start.getDate());
                            intent.putExtra("duration", timeDiffMin);
                        } else {
                            intent = new Intent(mContext, AmenityServiceReserveSummaryActivity.class);
                            intent.putExtra("serice", service);
                            intent.putExtra("amenity_id", amenityId);
                            intent.putExtra("start", start.getDate());
                            intent.putExtra("duration", timeDiffMin);
                        }
                        mContext.startActivity(intent);
                    }
                }
            });
        } else if (date.isMine() && starTime) {
            // The user's own reservations are marked only in start mode. In end mode they fall
            // through to the plain unavailable case.
            availability = "Your Reservation";
            view.setBackgroundDrawable(DrawableSelector.getAmenitySlotMyreservation(mContext));
            reserve.setVisibility(View.GONE);
        } else {
            availability = "Unavailable";
            view.setBackgroundDrawable(DrawableSelector.getAmenitySlotUnavailable(mContext));
            reserve.setVisibility(View.GONE);
        }

        availText.setText(availability);

        return view;
    }
}
