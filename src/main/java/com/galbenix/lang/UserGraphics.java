package com.galbenix.lang;

/**
 * Graphics tied to one user; the uuid is fixed at construction.
 */
public class UserGraphics extends Graphics {
	private final String userUuid;

	public UserGraphics(String userUuid) {
		this.userUuid = userUuid;
	}
	
	public String getUserUuid() {
		return userUuid;
	}
}
