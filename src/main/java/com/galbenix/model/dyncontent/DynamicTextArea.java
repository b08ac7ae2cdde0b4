/*
 * Models a text input element with a prompt, length limits, an optional prefill source and a
 * mandatory flag, and carries it through Parcels. Width and height are stored in dp; the getters
 * convert them to pixels for the given DisplayMetrics, or return WRAP_CONTENT when the value is 0.
 * writeToParcel appends this class's fields after DynamicElement's, and readFromParcel reads them
 * back in the same order, with the two flags packed into one boolean array.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;

public class DynamicTextArea extends DynamicElement implements Parcelable {

	/**
	 * Names the stored user detail that a prefilled field draws from; it is parcelled with
	 * writeSerializable, which stores enum constants by name.
	 */
	public enum PrefillTag {
		USER_FIRST_NAME, USER_LAST_NAME, USER_ADDRESS, USER_CITY, USER_STATE, 
		USER_ZIPCODE, USER_EMAIL, USER_AGE, 
		USER_CELLPHONE, USER_PHONE_HOME, USER_PHONE_WORK, USER_OTHER_PHONE
	};

	public static final Parcelable.Creator<DynamicTextArea> CREATOR = new Parcelable.Creator<DynamicTextArea>() {
		public DynamicTextArea createFromParcel(Parcel in) {
			return new DynamicTextArea(in);
		}

		public DynamicTextArea[] newArray(int size) {
			return new DynamicTextArea[size];
		}
	};
	
	//attributes
	private String prompt;
	/**
	 * Has a setter but no getter; the value is only kept and parcelled.
	 */
	private int minLength;
	private int maxLength;
	private boolean isPrefill;
	private PrefillTag prefillTag;
	private boolean isMandatory;
	
	/**
	 * Width and height are in dp, and 0 means no fixed size.
	 */
	private int width;
	private int height;
	private int errorColor;

	public DynamicTextArea() {
	}
	
	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public boolean isPrefill() {
		return isPrefill;
	}

	public void setPrefill(boolean isPrefill) {
		this.isPrefill = isPrefill;
	}

	public PrefillTag getPrefillTag() {
		return prefillTag;
	}

	public void setPrefillTag(PrefillTag prefillTag) {
		this.prefillTag = prefillTag;
	}

	public boolean isMandatory() {
		return isMandatory;
	}

	public void setMandatory(boolean isMandatory) {
		this.isMandatory = isMandatory;
	}


	/**
	 * Example: width 100 at a density of 2.0 gives 200.0f and so 200 px; the int cast truncates,
	 * so width 33 at density 1.5 gives 49.5 and then 49.
	 */
	public int getWidth(DisplayMetrics metrics) {
		if(width==0){
			return LayoutParams.WRAP_CONTENT;
		}else {
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, metrics);
			return (int)px;
		}
	}
	
	/**
	 * Applies the same rule as getWidth: 0 gives WRAP_CONTENT, and any other value is converted
	 * from dp and truncated.
	 */
	public int getHeight(DisplayMetrics metrics) {
		if(height==0){
			return LayoutParams.WRAP_CONTENT;
		}else {
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, metrics);
			return (int)px;
		}
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getErrorColor() {
		return errorColor;
	}
	

	public void setErrorColor(int errorColor) {
		this.errorColor = errorColor;
	}

	/* Constructors used for Parcelable */
	public DynamicTextArea(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(prompt);
		dest.writeInt(minLength);
		dest.writeInt(maxLength);
		dest.writeSerializable(prefillTag);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(errorColor);
		// Both flags share one array of length 2: index 0 holds isPrefill and index 1 holds
		// isMandatory, and readFromParcel unpacks them in that order.
		dest.writeBooleanArray(new boolean[]{ isPrefill, isMandatory });
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		prompt = in.readString();
		minLength = in.readInt();
		maxLength = in.readInt();
		prefillTag = (PrefillTag) in.readSerializable();
		width = in.readInt();
		height = in.readInt();
		errorColor = in.readInt();
		boolean[] boolArray = new boolean[2];
		in.readBooleanArray(boolArray);
		isPrefill = boolArray[0];
		isMandatory = boolArray[1];
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

}
