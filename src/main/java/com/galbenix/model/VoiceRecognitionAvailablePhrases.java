/*
 * Parcelable pair of a phrase text and a button type string, which default to "" and "-1".
 * writeToParcel and readFromParcel handle the same two strings in the same order, and CREATOR uses
 * the Parcel constructor to rebuild instances.
 */
package com.galbenix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VoiceRecognitionAvailablePhrases implements Parcelable
{
    private String text = "";
    /**
     * The "-1" default holds only until setButtonType or readFromParcel replaces it.
     */
    private String buttonType = "-1";

    public static final Parcelable.Creator<VoiceRecognitionAvailablePhrases> CREATOR = new Parcelable.Creator<VoiceRecognitionAvailablePhrases>()
    {
        public VoiceRecognitionAvailablePhrases createFromParcel(Parcel in)
        {
            return new VoiceRecognitionAvailablePhrases(in);
        }

        public VoiceRecognitionAvailablePhrases[] newArray(int size)
        {
            return new VoiceRecognitionAvailablePhrases[size];
        }
    };

    public VoiceRecognitionAvailablePhrases(Parcel in)
    {
        readFromParcel(in);
    }

    public VoiceRecognitionAvailablePhrases() {}

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setButtonType(String buttonType) {
        this.buttonType = buttonType;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes text before buttonType, so readFromParcel must read them back in that order or the
     * two values swap.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(text);
        dest.writeString(buttonType);
    }

    public void readFromParcel(Parcel in)
    {
        // Overwrites the defaults, so a null string written to the Parcel comes back as null
        // rather than "" or "-1".
        text = in.readString();
        buttonType = in.readString();
    }
}
