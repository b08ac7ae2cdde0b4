package com.galbenix.lang;

/**
 * Licence text from the EULA database.
 */
public class Eula {

	private Metadata metadata;
	private String text;

	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
