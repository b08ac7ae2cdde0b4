/*
 * Parcelable voice command holding a raw string, a command name and an optional
 * VoiceRecognitionButton. writeToParcel writes the two strings and then the button, readFromParcel
 * reads them back in that same order, and CREATOR rebuilds instances through the Parcel
 * constructor.
 */
package com.galbenix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VoiceRecognitionCommand implements Parcelable
{
    private String rawString = "";
    private String commandName = "";
    /**
     * Stays null until setButton is called, and a null button is written and read back as null.
     */
    private VoiceRecognitionButton button = null;

    public static final Parcelable.Creator<VoiceRecognitionCommand> CREATOR = new Parcelable.Creator<VoiceRecognitionCommand>()
    {
        public VoiceRecognitionCommand createFromParcel(Parcel in)
        {
            return new VoiceRecognitionCommand(in);
        }

        public VoiceRecognitionCommand[] newArray(int size)
        {
            return new VoiceRecognitionCommand[size];
        }
    };

    public VoiceRecognitionCommand(Parcel in)
    {
        readFromParcel(in);
    }

    public VoiceRecognitionCommand() {}

    public String getRawString()
    {
        return rawString;
    }

    public void setRawString(String rawString)
    {
        this.rawString = rawString;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public VoiceRecognitionButton getButton() {
        return button;
    }

    public void setButton(VoiceRecognitionButton button) {
        this.button = button;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(rawString);
        dest.writeString(commandName);
        // Nests the button as its own Parcelable and passes on the caller's flags; a null button
        // is written as a null marker.
        dest.writeParcelable(button, flags);
    }

    public void readFromParcel(Parcel in)
    {
        rawString = in.readString();
        commandName = in.readString();
        // The button's class loader lets the Parcel find VoiceRecognitionButton when unparceling.
        // The read order here must match writeToParcel: raw string, command name, then button.
        button = in.readParcelable(VoiceRecognitionButton.class.getClassLoader());
    }
}
