/*
 * Reads push notification values out of a Bundle into typed fields and keeps a copy of the whole
 * bundle. The Parcel round trip writes only that copy; reading builds a new instance through the
 * bundle constructor, so the fields are parsed again on the receiving side. equals and hashCode
 * compare every parsed field plus the raw copy.
 */
package com.dorvofen.alerts.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds data received from Push Notifications, parsed from a bundle.
 *
 */
public class PwAlertExtras implements Parcelable {

    //The following static constants define the keys accessed by the parser
    public static final String DATA_ALERT = "data.alert";
    public static final String DATA_COLLAPSEKEY = "data.collapseKey";
    public static final String COLLAPSEKEY = "collapse_key";
    public static final String FROM = "from";
    public static final String DATA_PID = "data.pid";
    public static final String DATA_PUSH_TYPE = "data.pushType";
    private String dataAlert;
    private String dataCollapseKey;
    private String collapseKey;
    private String from;
    private String dataPID;
    private int dataPushType;
    /**
     * Copy of the bundle last given to parseExtra; it is the only state written to a Parcel, so
     * every other field must be derivable from it.
     */
    private Bundle rawBundle;

    /**
     * Leaves every reference null and dataPushType 0; writeToParcel then writes a null bundle,
     * which createFromParcel hands back to parseExtra, giving another empty instance.
     */
    public PwAlertExtras() {

    }

    /**
     * Constructor that takes a pre-generated bundle and converts it to
     * an extra object.
     *
     * @param extras  the bundle with push notification data
     */
    public PwAlertExtras(Bundle extras) {
        // Delegates to parseExtra, so a null bundle leaves the object as empty as the no-argument
        // constructor does.
        parseExtra(extras);
    }

    /**
     * Will parse the values out of the bundle and put them in the
     * appropriate field.
     *
     * @param extras  the bundle with push notification data
     */
    public void parseExtra(Bundle extras) {
        // A null bundle is ignored and earlier values stay; otherwise each string field is
        // overwritten, with null for any key the bundle lacks.
        if (extras != null) {
            //Extract the necessary data from the bundle
            dataAlert = extras.getString(DATA_ALERT);
            dataCollapseKey = extras.getString(DATA_COLLAPSEKEY);
            collapseKey = extras.getString(COLLAPSEKEY);
            from = extras.getString(FROM);
            dataPID = extras.getString(DATA_PID);
            // The push type arrives as a string, e.g. "3" becomes 3; a missing key or non-decimal
            // text makes Integer.parseInt throw NumberFormatException, after the fields above are
            // already overwritten and before rawBundle is replaced.
            dataPushType = Integer.parseInt(extras.getString(DATA_PUSH_TYPE));
            // The copy constructor copies the mappings, so later puts or removes on the caller's
            // bundle do not reach rawBundle.
            rawBundle = new Bundle(extras);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the raw bundle is written; the flags argument is not used.
        parcel.writeBundle(rawBundle);
    }

    public static final Parcelable.Creator<PwAlertExtras> CREATOR = new Parcelable.Creator<PwAlertExtras>() {
        @Override
        public PwAlertExtras createFromParcel(Parcel parcel) {
            // Rebuilds through the bundle constructor, which re-runs parseExtra on the bundle just
            // read.
            return new PwAlertExtras(parcel.readBundle());
        }

        @Override
        public PwAlertExtras[] newArray(int size) {
            return new PwAlertExtras[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PwAlertExtras that = (PwAlertExtras) o;

        // Field-by-field comparison where two null values count as equal and a null never equals a
        // non-null value.
        if (dataPushType != that.dataPushType) return false;
        if (collapseKey != null ? !collapseKey.equals(that.collapseKey) : that.collapseKey != null)
            return false;
        if (dataAlert != null ? !dataAlert.equals(that.dataAlert) : that.dataAlert != null)
            return false;
        if (dataCollapseKey != null ? !dataCollapseKey.equals(that.dataCollapseKey) : that.dataCollapseKey != null)
            return false;
        if (dataPID != null ? !dataPID.equals(that.dataPID) : that.dataPID != null) return false;
        if (from != null ? !from.equals(that.from) : that.from != null) return false;
        if (rawBundle != null ? !rawBundle.equals(that.rawBundle) : that.rawBundle != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, multiplying by 31 at each step with null contributing 0;
        // with dataPushType 2 and all references null the steps give 0 five times, then 2, then 31
        // * 2 = 62.
        int result = dataAlert != null ? dataAlert.hashCode() : 0;
        result = 31 * result + (dataCollapseKey != null ? dataCollapseKey.hashCode() : 0);
        result = 31 * result + (collapseKey != null ? collapseKey.hashCode() : 0);
        result = 31 * result + (from != null ? from.hashCode() : 0);
        result = 31 * result + (dataPID != null ? dataPID.hashCode() : 0);
        result = 31 * result + dataPushType;
        result = 31 * result + (rawBundle != null ? rawBundle.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PwAlertExtras{" +
                "dataAlert='" + dataAlert + '\'' +
                ", dataCollapseKey='" + dataCollapseKey + '\'' +
                ", collapseKey='" + collapseKey + '\'' +
                ", from='" + from + '\'' +
                ", dataPID='" + dataPID + '\'' +
                ", dataPushType=" + dataPushType +
                ", rawBundle=" + rawBundle +
                '}';
    }
}
