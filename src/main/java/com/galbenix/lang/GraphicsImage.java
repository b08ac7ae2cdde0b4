package com.galbenix.lang;

/**
 * One row of a graphics database: an image blob and/or a color, by id.
 */
public class GraphicsImage {

	private int id;
	private String name;
	private byte[] blob;
	private Integer argb;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getBlob() {
		return blob;
	}

	public void setBlob(byte[] blob) {
		this.blob = blob;
	}

	public Integer getArgb() {
		return argb;
	}

	public void setArgb(Integer argb) {
		this.argb = argb;
	}
}
