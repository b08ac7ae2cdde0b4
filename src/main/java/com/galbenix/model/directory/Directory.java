/*
 * Holds the categories and items of one property's directory along with the property UUID. Setters
 * refill the lists created with the object rather than adopting the caller's, so lists obtained
 * from the getters stay current.
 */
package com.galbenix.model.directory;

import java.util.ArrayList;
import java.util.List;

public class Directory
{
	private List<Category> categories = new ArrayList<Category>();
	private List<DirectoryItem> items = new ArrayList<DirectoryItem>();
    private String propertyUuid;
	
	public List<Category> getCategories()
	{
		return categories;
	}
	
	public void setCategories(List<Category> categories)
	{
		// Clearing then copying detaches this directory from later changes to the caller's list; a
		// null argument throws from addAll.
		this.categories.clear();
		this.categories.addAll(categories);
	}
	
	public List<DirectoryItem> getItems()
	{
		return items;
	}
	
	public void addItems(List<DirectoryItem> items)
	{
		this.items.addAll(items);
	}
	
	public void setDirectoryItems(List<DirectoryItem> items)
	{
		this.items.clear();
		addItems(items);
	}

	public void setPropertyUuid(String propertyUuid)
	{
		this.propertyUuid = propertyUuid;
	}
	
    public boolean isEmpty()
    {
    	// Both lists need at least one entry for the directory to count as non-empty.
    	return items == null || categories == null || items.size() == 0 || categories.size() == 0;
    }
}
