package com.galbenix.model.directory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A named group of directory items, held as the ids of its items.
 */
public class Category {
	private String name;
	private List<String> directoryItemIds = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getDirectoryItemIds() {
		return directoryItemIds;
	}

	public void addDirectoryItemIds(String[] ids) {
		directoryItemIds.addAll(Arrays.asList(ids));
	}
}
