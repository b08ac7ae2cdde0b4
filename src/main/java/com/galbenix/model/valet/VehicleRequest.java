package com.galbenix.model.valet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pending valet request for one of the user's vehicles. Its id is sent to ask for the request's
 * status or to cancel it. Passed to ValetCameraActivity as a Parcelable.
 */
public class VehicleRequest implements Parcelable {
	private String id;
	private String serviceId;
	private String vehicleId;
	private String description;

	public VehicleRequest() {
	}

	public VehicleRequest(Parcel in) {
		id = in.readString();
		serviceId = in.readString();
		vehicleId = in.readString();
		description = in.readString();
	}

	public static final Parcelable.Creator<VehicleRequest> CREATOR = new Parcelable.Creator<VehicleRequest>() {
		public VehicleRequest createFromParcel(Parcel in) {
			return new VehicleRequest(in);
		}

		public VehicleRequest[] newArray(int size) {
			return new VehicleRequest[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(serviceId);
		dest.writeString(vehicleId);
		dest.writeString(description);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
