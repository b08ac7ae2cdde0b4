package com.galbenix.model.profile;

/**
 * User information returned when a profile is created.
 */
public class ProfileUserInformation {

	private String userUuid;

	public String getUserUuid() {
		return userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}
}
