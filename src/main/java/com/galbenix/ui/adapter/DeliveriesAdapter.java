/*
 * Shows delivery records as list rows, each with a localized type label, a received date, a
 * localized status, the sender and a type icon. getView reuses a recycled row when the list
 * supplies one; otherwise it inflates the row layout and sets its background once. It then fills
 * every field from the Delivery at that position. Type and status strings are mapped to localized
 * resources by case-insensitive comparison, and unknown values are shown unchanged. The icon
 * lookup keeps its own list of types, so some types get a specific icon without a localized label
 * and others the reverse.
 */
package com.galbenix.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbenix.R;
import com.galbenix.model.Delivery;
import com.galbenix.ui.DrawableSelector;
import com.galbenix.utils.DateUtils;

import java.util.List;

public class DeliveriesAdapter extends BaseAdapter{

	/**
	 * Used for inflating rows and looking up strings; res is taken from it once in the constructor
	 * and used for drawables.
	 */
	private Context		mContext;
	/**
	 * The constructor stores the caller's list reference, so getCount and getItem read whatever
	 * that list holds at the time of the call.
	 */
	private List<Delivery>	content;
	private Resources res;

	public DeliveriesAdapter(Context mContext, List<Delivery> content){
		super();
		this.mContext = mContext;
		this.content = content;
		// mContext must be non-null, because getResources is called on it here.
		res = this.mContext.getResources();
	}

	@Override
	public int getCount() {
		return content.size();
	}

	@Override
	public Delivery getItem(int position) {
		return content.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is the element's hashCode widened to long, so two items with equal hash codes get
		// the same id.
		return content.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Delivery	delivery = content.get(position);

		View				view;
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.delivery_item, null);
			// The background is applied only to freshly inflated rows; recycled rows already carry
			// it.
			view.setBackgroundDrawable(DrawableSelector.getVendorListItem(mContext));
		} else {
			view = convertView;
		}


		// Every field is reassigned on each call, because a recycled row still shows the previous
		// item's values.
		TextView typeView = (TextView)view.findViewById(R.id.delivery_item_type);
		String deliveryItemType = getDeliveryItem(delivery.getTypeId());
		typeView.setText(deliveryItemType);

		TextView dateView = (TextView)view.findViewById(R.id.delivery_item_date);
		// The localized label and the formatted date are joined with ": ", giving "<received
		// label>: <date text>".
		dateView.setText(mContext.getResources().getString(R.string.deliveries_received) + ": " + DateUtils.getdateTimeViewTextGeneric(mContext, delivery.getDate()));

		TextView statusView = (TextView)view.findViewById(R.id.delivery_item_status);
		String deliveryItemStatus = getDeliveryStatus(delivery.getStatus());
		statusView.setText(deliveryItemStatus);

		TextView fromView = (TextView)view.findViewById(R.id.delivery_item_from);
		fromView.setText(mContext.getResources().getString(R.string.deliveries_from) + ": " +  delivery.getSender());

		// The icon is chosen from the raw type id, not from the localized label shown in typeView.
		ImageView	imageView = (ImageView) view.findViewById(R.id.image_type); 

		imageView.setImageDrawable(getIcon(delivery.getTypeId()));


		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		return view;
	}




	/**
	 * typeId must be non-null, since equalsIgnoreCase is called on it. Matching ignores case, so
	 * "PARCEL" and "parcel" both give the parcel string; a value with no branch, such as "Bag", is
	 * returned as received.
	 */
	private String getDeliveryItem(String typeId){
		String deliveryType;
		if (typeId.equalsIgnoreCase("Flowers"))
			deliveryType = mContext.getResources().getString(R.string.deliveries_type_Flowers);
		else if (typeId.equalsIgnoreCase("Letter"))
			deliveryType = mContext.getResources().getString(R.string.deliveries_type_Letter);
		else if (typeId.equalsIgnoreCase("Others"))
			deliveryType = mContext.getResources().getString(R.string.deliveries_type_Others);
		else if (typeId.equalsIgnoreCase("Shopping bag"))
			deliveryType = mContext.getResources().getString(R.string.deliveries_type_Shoppingbag);
		else if (typeId.equalsIgnoreCase("Parcel"))
			deliveryType = mContext.getResources().getString(R.string.deliveries_type_Parcel);
		else if (typeId.equalsIgnoreCase("Baby Sitting"))
			deliveryType = mContext.getResources().getString(R.string.deliveries_type_babysitting);
		else if (typeId.equalsIgnoreCase("Box"))
			deliveryType = mContext.getResources().getString(R.string.deliveries_type_box);
		else if (typeId.equalsIgnoreCase("dry cleaning"))
			deliveryType =mContext.getResources().getString(R.string.deliveries_type_drycleaning);
		else if (typeId.equalsIgnoreCase("Grocery shopping"))
			deliveryType = mContext.getResources().getString(R.string.deliveries_type_groceryshopping);
		else if (typeId.equalsIgnoreCase("Laundry"))
			deliveryType = mContext.getResources().getString(R.string.deliveries_type_laundry);
		else if (typeId.equalsIgnoreCase("Newspaper"))
			deliveryType = mContext.getResources().getString(R.string.deliveries_type_newspaper);
		else if (typeId.equalsIgnoreCase("Pest control"))
			deliveryType = mContext.getResources().getString(R.string.deliveries_type_pestcontrol);
		else if (typeId.equalsIgnoreCase("Pressing"))
			deliveryType = mContext.getResources().getString(R.string.deliveries_type_pressing);
		else if (typeId.equalsIgnoreCase("Shoe shining"))
			deliveryType = mContext.getResources().getString(R.string.deliveries_type_shoeshining);
		else
			deliveryType = typeId;
		return deliveryType;
	}

	
	/**
	 * status must be non-null. Matching ignores case, so "in progress" gives the in-progress
	 * string; any value without a branch is shown as received.
	 */
	private String getDeliveryStatus(String status){
		String deliveryStatus;
		if (status.equalsIgnoreCase("Cancelled"))
			deliveryStatus = mContext.getResources().getString(R.string.deliveries_status_cancelled);
		else if (status.equalsIgnoreCase("Closed"))
			deliveryStatus = mContext.getResources().getString(R.string.deliveries_status_closed);
		else if (status.equalsIgnoreCase("In progress"))
			deliveryStatus = mContext.getResources().getString(R.string.deliveries_status_inprogress);
		else if (status.equalsIgnoreCase("Open"))
			deliveryStatus = mContext.getResources().getString(R.string.deliveries_status_open);
		else if (status.equalsIgnoreCase("Pending"))
			deliveryStatus = mContext.getResources().getString(R.string.deliveries_status_pending);
		else if (status.equalsIgnoreCase("Received by resident"))
			deliveryStatus = mContext.getResources().getString(R.string.deliveries_status_receivedbyresident);
		else
			deliveryStatus = status;
		return deliveryStatus;
	}

	/**
	 * The first matching branch wins and case is ignored. "At Front Desk" and "At Receiving" share
	 * the envelope icon, and "Bag" and "Shopping Bag" share the bag icon. Anything else, "Others"
	 * included, gets delivery_other. type must be non-null.
	 */
	private Drawable getIcon(String type){
		if(type.equalsIgnoreCase("Box")) 
			return  res.getDrawable(R.drawable.delivery_box);
		else if(type.equalsIgnoreCase("At Front Desk")) 
			return  res.getDrawable(R.drawable.delivery_front_desk_envelope);
		else if(type.equalsIgnoreCase("At Receiving")) 
			return  res.getDrawable(R.drawable.delivery_front_desk_envelope);
		else if(type.equalsIgnoreCase("Bag")) 
			return  res.getDrawable(R.drawable.delivery_bag);
		else if(type.equalsIgnoreCase("Shopping Bag")) 
			return  res.getDrawable(R.drawable.delivery_bag);
		else if(type.equalsIgnoreCase("Laundry")) 
			return  res.getDrawable(R.drawable.delivery_laundry);
		else if(type.equalsIgnoreCase("Flowers")) 
			return  res.getDrawable(R.drawable.delivery_flowers);
		else if(type.equalsIgnoreCase("Letter")) 
			return  res.getDrawable(R.drawable.delivery_large_envelope);
		else if(type.equalsIgnoreCase("Parcel")) 
			return  res.getDrawable(R.drawable.delivery_package);
		else if(type.equalsIgnoreCase("Baby Sitting")) 
			return  res.getDrawable(R.drawable.delivery_baby_sitting);
		else if(type.equalsIgnoreCase("Dry cleaning")) 
			return  res.getDrawable(R.drawable.delivery_dry_cleaning);
		else if(type.equalsIgnoreCase("Grocery shopping")) 
			return  res.getDrawable(R.drawable.delivery_groceries);
		else if(type.equalsIgnoreCase("Newspaper")) 
			return  res.getDrawable(R.drawable.delivery_newspaper);
		else if(type.equalsIgnoreCase("Pest control")) 
			return  res.getDrawable(R.drawable.delivery_pest_control);
		else if(type.equalsIgnoreCase("Pressing")) 
			return  res.getDrawable(R.drawable.delivery_pressing);
		else if(type.equalsIgnoreCase("Shoe shining")) 
			return  res.getDrawable(R.drawable.delivery_shoe_shining);
		else 
			return  res.getDrawable(R.drawable.delivery_other);
	}


}
