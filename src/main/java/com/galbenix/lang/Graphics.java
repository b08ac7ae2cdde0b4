/*
 * Holds a set of images indexed by their id, plus optional metadata; the subclasses add the
 * identifier of the owner.
 */
package com.galbenix.lang;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Graphics {
	private Metadata metadata;
	private Map<Integer, GraphicsImage> images = new HashMap<Integer, GraphicsImage>();

	public GraphicsImage getImage(int id) {
		return images.get(id);
	}

	/**
	 * Replaces every held image with the given ones; when two images share an id, the later one in
	 * iteration order wins.
	 */
	public void setImages(Collection<GraphicsImage> images) {
		this.images.clear();
		for (GraphicsImage image : images) {
			this.images.put(image.getId(), image);
		}
	}

	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}
}
