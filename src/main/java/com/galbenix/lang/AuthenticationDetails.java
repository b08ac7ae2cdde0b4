package com.galbenix.lang;

import com.galbenix.model.dyncontent.DynamicPage;
import java.util.ArrayList;
import java.util.List;

/**
 * What the server answers to a login: the user, the pages shown to them and the property they
 * belong to.
 */
public class AuthenticationDetails {

	private List<DynamicPage> pages = new ArrayList<DynamicPage>();
	private User user;
	private Metadata metadata;
	private String propertyUuid;

	public List<DynamicPage> getPages() {
		return pages;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}

	public void setPropertyUuid(String propertyUuid) {
		this.propertyUuid = propertyUuid;
	}

	/**
	 * The pages are kept in an ArrayList, which TC2Application.setAllPropertyPages needs.
	 */
	public void addPages(List<DynamicPage> pages) {
		this.pages.addAll(pages);
	}
}
