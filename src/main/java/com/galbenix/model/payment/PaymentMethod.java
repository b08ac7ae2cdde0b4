/*
 * Holds one stored payment card (its type code, last-four string, payment id and expiry string)
 * and maps the type code to a card icon and a digit count. Instances come either from the
 * four-argument constructor or from a Parcel through CREATOR, which calls readFromParcel.
 * writeToParcel and readFromParcel must keep the same field order.
 */
package com.galbenix.model.payment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.galbenix.ui.DrawableSelector;

public class PaymentMethod implements Parcelable {
	
	/**
	 * getIcon and getTypeDigits compare type against these codes with equals; any other code gets
	 * no icon and zero digits.
	 */
	public final static String TYPE_AMERICAN_EXPRESS = "AX";
	public final static String TYPE_DISCOVER = "DS";
	public final static String TYPE_MASTER_CARD = "MC";
	public final static String TYPE_VISA = "VI";
	
	private String paymentUUID;
	private String type;
	private String lastfour;
	private String expdate;
	

	public PaymentMethod(Parcel in) {
		readFromParcel(in);
	}

	public PaymentMethod(String type, String lastfour, String paymentUUID, String expdate) {
		this.type = type;
		this.lastfour = lastfour;
		this.paymentUUID = paymentUUID;
		this.expdate = expdate;
	}
	
	public String getType() {
		return type;
	}
	
	public String getLastfour() {
		return lastfour;
	}
	
	public String getPaymentUUID() {
		return paymentUUID;
	}
	
	
	/**
	 * Returns null for a type that is not one of the four codes. type must be non-null, or the
	 * first equals call throws.
	 */
	public Drawable getIcon(Context context) {
		Drawable icon = null;
		if (type.equals(TYPE_VISA))
			icon = DrawableSelector.getCardVisa(context);
		else if (type.equals(TYPE_AMERICAN_EXPRESS))
			icon = DrawableSelector.getCardAmericanExpress(context);
		else if (type.equals(TYPE_DISCOVER))
			icon = DrawableSelector.getCardDiscover(context);
		else if (type.equals(TYPE_MASTER_CARD))
			icon = DrawableSelector.getCardMasterCard(context);
		return icon;
	}
	
	/**
	 * For example, "MC" gives 3, "AX" gives 4 and any other code gives 0; a null type throws.
	 */
	public int getTypeDigits() {
		int typeDigits = 0;//zero for unsupported card types
		if (type.equals(TYPE_VISA) || type.equals(TYPE_DISCOVER) || type.equals(TYPE_MASTER_CARD))
			typeDigits = 3;
		else if (type.equals(TYPE_AMERICAN_EXPRESS))
			typeDigits = 4;
		return typeDigits;
	}

	// **** Parcelable methods **** //

	public int describeContents() {
		return 0;
	}

	/**
	 * The order type, lastfour, paymentUUID, expdate must match readFromParcel, because a Parcel
	 * is read back by position.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(lastfour);
		dest.writeString(paymentUUID);
		dest.writeString(expdate);
	}

	public void readFromParcel(Parcel in) {
		type = in.readString();
		lastfour = in.readString();
		paymentUUID = in.readString();
		expdate = in.readString();	
	}

	public static final Parcelable.Creator<PaymentMethod> CREATOR = new Parcelable.Creator<PaymentMethod>() {

		public PaymentMethod createFromParcel(Parcel in) {
			return new PaymentMethod(in);
		}

		public PaymentMethod[] newArray(int size) {
			return new PaymentMethod[size];
		}
	};
}
