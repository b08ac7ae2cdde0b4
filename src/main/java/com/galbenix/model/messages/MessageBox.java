package com.galbenix.model.messages;

import java.util.ArrayList;

/**
 * A named message box (inbox, alerts, recycle bin, ...) holding its messages in order.
 */
public class MessageBox extends ArrayList<Message> {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
