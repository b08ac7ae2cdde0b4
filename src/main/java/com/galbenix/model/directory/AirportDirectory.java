/*
 * Holds the categories and items of one property's airport directory, tagged with that property's
 * UUID. The setters refill the lists created with the object instead of adopting the caller's
 * lists, so references taken from the getters keep seeing current contents.
 */
package com.galbenix.model.directory;

import java.util.ArrayList;
import java.util.List;

public class AirportDirectory
{
	private List<Category> categories = new ArrayList<Category>();
	private List<AirportDirectoryItem> items = new ArrayList<AirportDirectoryItem>();
    private String propertyUuid;
	
	public List<Category> getCategories()
	{
		return categories;
	}
	
	public void setCategories(List<Category> categories)
	{
		// Copying means later changes to the caller's list do not reach this directory; a null
		// argument throws from addAll.
		this.categories.clear();
		this.categories.addAll(categories);
	}
	
	public List<AirportDirectoryItem> getItems()
	{
		return items;
	}
	
	public void addItems(List<AirportDirectoryItem> items)
	{
		this.items.addAll(items);
	}
	
	public void setDirectoryItems(List<AirportDirectoryItem> items)
	{
		this.items.clear();
		addItems(items);
	}

	public String getPropertyUuid()
	{
		return propertyUuid;
	}

	public void setPropertyUuid(String propertyUuid)
	{
		this.propertyUuid = propertyUuid;
	}
	
    public boolean isEmpty()
    {
    	// True unless both lists hold at least one entry, so items with no categories count as
    	// empty.
    	return items == null || categories == null || items.size() == 0 || categories.size() == 0;
    }
}
