/*
 * Holds a text block with its padding and alignment as a page element. Padding is parsed from text
 * by setPadding and parcelled as four ints after the base DynamicElement fields; the Parcel
 * constructor and CREATOR rebuild it through readFromParcel in the same order.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.galbenix.model.Padding;

public class DynamicParagraph extends DynamicElement implements Parcelable {

	private String text;
    private Padding padding;
    private int textAlignment;

	public DynamicParagraph() {

	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

    public Padding getPadding() {
        return padding;
    }

    public void setPadding(String padding) {
        this.padding = new Padding(padding);
    }

    public int getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
    }

    public DynamicParagraph(Parcel in){
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(text);
        // Requires padding to be set by setPadding or a read before parcelling; sides go top,
        // left, bottom, right, matching the array readFromParcel passes to Padding.
        dest.writeIntArray(new int[] { padding.top, padding.left, padding.bottom, padding.right });
        dest.writeInt(textAlignment);
    }

    @Override
    public void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);
        text = in.readString();
        // The array must hold exactly four ints, the length writeToParcel wrote.
        int[] pad = new int[4];
        in.readIntArray(pad);
        padding = new Padding(pad);
        textAlignment = in.readInt();
    }

    public static final Parcelable.Creator<DynamicParagraph> CREATOR = new Parcelable.Creator<DynamicParagraph>() {
        @Override
        public DynamicParagraph createFromParcel(Parcel in) {
            return new DynamicParagraph(in);
        }

        @Override
        public DynamicParagraph[] newArray(int size) {
            return new DynamicParagraph[size];
        }
    };
}
