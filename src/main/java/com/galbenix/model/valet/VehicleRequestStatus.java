/*
 * Plain holder for a vehicle request's status text, a flag for whether it can be cancelled, a
 * video url with a username and password, and a sound name. It is filled through setters after the
 * no-argument constructor. Only the description, the cancel flag and the video url have getters.
 */
package com.galbenix.model.valet;

public class VehicleRequestStatus {
	
	private String description;
	private boolean isCancelable;
	private String videoUrl;
	private String videoUsername;
	private String videoPassword;
	private String soundName;	
	
	public VehicleRequestStatus() {
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setVideoUsername(String videoUsername) {
		this.videoUsername = videoUsername;
	}

	public void setVideoPassword(String videoPassword) {
		this.videoPassword = videoPassword;
	}

	public String getDescription() {
		return description;
	}	

	public void setDescription(String description) {
		this.description = description;
	}
	
	public boolean isCancelable() {
		return isCancelable;
	}

	public void setCancelable(boolean isCancelable) {
		this.isCancelable = isCancelable;
	}
	
	public void setSoundName(String soundName){
		this.soundName = soundName;
	}
}
