package com.galbenix.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Answers of the feedback survey. Each survey gets its own uuid.
 */
public class Feedback {

	private String uuid = UUID.randomUUID().toString();
	private int rating;
	private String email;
	private String comment;
	private List<String> features = new ArrayList<String>();

	public String getUuid() {
		return uuid;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Only the comment is sent to the server, so the features checked in the survey are added to
	 * it: "Great\nFeatures: Flight Tracker, Airport Guide".
	 */
	public String getComment() {
		if (features.isEmpty()) {
			return comment;
		}
		String list = TextUtils.join(", ", features);
		return (comment == null || comment.length() == 0 ? "" : comment + "\n") + "Features: " + list;
	}

	public void addFeature(String feature) {
		features.add(feature);
	}
}
