/*
 * Holds a menu: a map from string keys to element lists, a list of child elements, a uuid, a
 * title, a position, animation flags, a duration, a width, icon and image URLs, a default-menu
 * marker and an item height. Two menus are equal when their uuids are equal. writeToParcel writes
 * only the scalar and string fields.
 */
package com.galbenix.model.dyncontent;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

/**
 * Item of the list
 */
public class DynamicMenu implements Parcelable{
	/**
	 * This field is public and mutable, so callers may change it directly as well as through the
	 * accessors; it is not written to a Parcel.
	 */
	public HashMap<String, List<DynamicElement>> menuItems;

	/**
	 * Setter of the property <tt>menuItems</tt>
	 * @param menuItems  the menuItems to set
	 */
	public void setMenuItems(HashMap<String, List<DynamicElement>> menuItems) {
		this.menuItems = menuItems;
	}
	/**
	 * Getter of the property <tt>menuItems</tt>
	 * @return  Returns the menuItems.
	 */
	public HashMap<String, List<DynamicElement>> getMenuItems() {
		return menuItems;
	}

	/**
	 * Like menuItems, this list is public and left out of writeToParcel.
	 */
	public List<DynamicElement> childMenuItems;

	public void setChildMenuItems(List<DynamicElement> childMenuItems) {
		this.childMenuItems = childMenuItems;
	}

	private String menuUUID;

	public String getMenuUuid() {
		return menuUUID;
	}

	public void setMenuUuid(String menuUuid) {
		this.menuUUID = menuUuid;
	}

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private int position, animationFlags;

	private double duration;

	public void setPosition(int position) {
		this.position = position;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	private double width;
	
	public void setWidth(double width) {
		this.width = width;
	}

	private String iconUrl;
	
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	private String imageUrl;

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	/**
	 * isDefaultmenu is an int marker rather than a boolean, and writeToParcel writes it as-is.
	 */
	private int isDefaultmenu,itemHeight;
	
	public void setIsDefalutMenu(int isDefaultmenu) {
		this.isDefaultmenu = isDefaultmenu;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		// Equality uses menuUUID alone, so two menus with the same uuid but different titles or
		// items compare equal. The uuid of this menu is dereferenced, so it must be set before
		// equals is called.
		boolean isEqual = false;
		if (o instanceof DynamicMenu) {
			DynamicMenu m = (DynamicMenu) o;
			isEqual = menuUUID.equals(m.menuUUID);
		}
		return isEqual;
	}

	public static final Parcelable.Creator<DynamicMenu> CREATOR
	= new Parcelable.Creator<DynamicMenu>() {
		public DynamicMenu createFromParcel(Parcel in) {
			return null;
		}

		public DynamicMenu[] newArray(int size) {
			return new DynamicMenu[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields go out in this order: uuid, title, position, animation flags, duration, width,
		// icon URL, image URL, default-menu marker, item height. Any reader has to follow that
		// order.
		dest.writeString(menuUUID);
		dest.writeString(title);
		dest.writeInt(position);
		dest.writeInt(animationFlags);
		dest.writeDouble(duration);
		dest.writeDouble(width);
		dest.writeString(iconUrl);
		dest.writeString(imageUrl);
		dest.writeInt(isDefaultmenu);
		dest.writeInt(itemHeight);
	}

}
