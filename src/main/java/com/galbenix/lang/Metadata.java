/*
 * Pairs a version string with the DataType it describes; the no-arg constructor leaves the version
 * empty and the type null.
 */
package com.galbenix.lang;

public class Metadata {
	private String version;
	private DataType dataType;
	
	public Metadata() {
		this("", null);
	}

	public Metadata(String version, DataType dataType) {
		this.version = version;
		this.dataType = dataType;
	}

	public void setVersion(String version) {
		this.version	= version;
	}
}
