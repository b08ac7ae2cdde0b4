/*
 * Holds one Facebook post's id, message, creation time and URL, all set once by the constructor
 * with no setters. The creation time is kept as the raw string given.
 */
package com.galbenix.model;

public class FacebookPosts {
	private String postid;
	private String message;
	private String createdtime;
	private String posturl;

	public FacebookPosts(String postid, String message, String createdtime,
			String posturl) {
		this.postid = postid;
		this.message = message;
		this.createdtime = createdtime;
		this.posturl = posturl;
	}

	public String getMessage() {
		return message;
	}

	public String getCreatedtime() {
		return createdtime;
	}

	public String getPosturl() {
		return posturl;
	}

}
