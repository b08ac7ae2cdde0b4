/*
 * Pairs a directory item with an Offer and orders such pairs by the item's name, ignoring case, so
 * sorting a list of them puts the pairs in alphabetical order. Both pairs need a non-null item and
 * name before comparing.
 */
package com.galbenix.model.directory;

import com.galbenix.model.Offer;

import java.io.Serializable;

public class DirectoryWithOffer implements Serializable, Comparable<DirectoryWithOffer>
{
	private DirectoryItem directoryItem;
	private Offer offer;
	public DirectoryItem getDirectoryItem()
	{
		return directoryItem;
	}
	public void setDirectoryItem(DirectoryItem directoryItem)
	{
		this.directoryItem = directoryItem;
	}
	public Offer getOffer()
	{
		return offer;
	}
	public void setOffer(Offer offer)
	{
		this.offer = offer;
	}
	@Override
	public int compareTo(DirectoryWithOffer another)
	{
		// For example "apple" sorts before "Banana", because case is ignored.
		return directoryItem.getName().compareToIgnoreCase( another.getDirectoryItem().getName() );
		
	}
	
	
	
	
}
