/*
 * Contract for views bound to a data model of type T that can be resized within maximum bounds.
 */
package com.galbenix.ui.tools;

public interface CustomView<T> {

	void resize(int maxWidht, int maxHeight);
	
	T getDataModel();

	void setDataModel(T dataModel);
}
