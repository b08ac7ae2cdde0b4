/*
 * Carries three strings, a result key, a security id and a time, between Android components as a
 * Parcel. writeToParcel and the Parcel constructor must keep the same order, and CREATOR rebuilds
 * instances through that constructor.
 */
package com.galbenix.model.directory;

import android.os.Parcel;
import android.os.Parcelable;

public class ReserveTime implements Parcelable
{
    private String resultKey;
    private String securityId;
    private String time;

    /**
     * Reads resultKey, securityId and time in that order, mirroring writeToParcel.
     */
    public ReserveTime( Parcel source )
    {
        resultKey = source.readString();
        securityId = source.readString();
        time = source.readString();
    }

    public ReserveTime(){
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeString( resultKey );
        dest.writeString( securityId );
        dest.writeString( time );
    }

    public static final Creator<ReserveTime> CREATOR = new Creator<ReserveTime>() {

        @Override
        public ReserveTime createFromParcel( Parcel source )
        {
            return new ReserveTime( source );
        }

        @Override
        public ReserveTime[] newArray( int size )
        {
            return new ReserveTime[size];
        }
    };

}
