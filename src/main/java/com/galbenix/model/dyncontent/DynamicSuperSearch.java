package com.galbenix.model.dyncontent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of carousel pages, starting empty. It is Serializable rather than declaring
 * Parcelable itself.
 */
public class DynamicSuperSearch extends DynamicElement implements Serializable {

	private List<DynamicCarouselPage> pages = new ArrayList<DynamicCarouselPage>();
}
