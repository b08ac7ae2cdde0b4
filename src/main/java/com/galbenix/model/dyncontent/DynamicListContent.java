package com.galbenix.model.dyncontent;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ListItem. Used to create list(s) (lists for now) in dyncontents
 */
public class DynamicListContent{
	
	/** The page uuid. */
	private String pageUuid;

	/** The list of elements*/
	private List<DynamicElement> elements;

	/** The thumbnail url */
	private String thumbnailUrl;

	public String getPageUuid() {
		return pageUuid;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	/**
	 * Adds an element to the list of elements
	 * @param element
	 */
	public void addElement(DynamicElement element) {
		elements.add(element);
	}

	/**
	 * This returns the live list, so elements added through it show up here the same way as with
	 * addElement.
	 */
	public List<DynamicElement> getElements() {
		return elements;
	}
	public DynamicListContent(){
		// Both constructors begin with an empty list, so addElement can always append.
		elements = new ArrayList<DynamicElement>();
	}
	public DynamicListContent(String pageUuid, String thumbnailUrl) {
		// this() creates the element list before the two fields are assigned.
		this();
		this.pageUuid = pageUuid;
		this.thumbnailUrl = thumbnailUrl;
	}
}
