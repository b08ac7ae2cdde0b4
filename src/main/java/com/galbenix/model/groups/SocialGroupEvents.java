package com.galbenix.model.groups;

import com.galbenix.model.News;

/**
 * Event of a social group, read from the SocialGroupEvents table and listed through the News
 * getters: the name is the title, the start date the short description and the description the
 * long one.
 */
public class SocialGroupEvents extends News {
	private int id;
	private int groupId;
	private String name;
	private String startDate;
	private String endDate;
	private String description;
	private String createdOn;

	public SocialGroupEvents(int id, int groupId, String name, String startDate, String endDate,
			String description, String createdOn) {
		this.id = id;
		this.groupId = groupId;
		this.name = name;
		this.startDate = startDate;
		this.endDate = endDate;
		this.description = description;
		this.createdOn = createdOn;
	}

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public String getShortDescription() {
		return startDate;
	}

	@Override
	public String getLongDescription() {
		return description;
	}
}
