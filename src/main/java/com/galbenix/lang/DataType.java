/*
 * Maps string codes to kinds of data and back. Each constant carries its code in name, toString
 * returns that code, and get does the reverse lookup.
 */
package com.galbenix.lang;

public enum DataType {
	APPLICATION_DETAILS("1"),
	PROPERTY_DETAILS("2"),
	PROPERTY_GRAPHICS("3"),
	PROPERTY_MAPS("4"),
	WEATHER("5"),
	PROPERTY_EVENTS("6"),
	MOVIES("7"),
	PROPERTY_MOVIES("7"),
	FACEBOOK("8"),
	EVENTS("9"),
	EULA("10"),
	AUTHENTICATION_DETAILS("11"),
	PROPERTY_DIRECTORY("14"),
	PROPERTY_SALES("15"),
	PROPERTY_MAP_DIRECTIONS("17"),
	
	USER_GRAPHICS(""),
	DEFAULT_GRAPHICS("");
	
	public final String name;

	private DataType(String name) {
		this.name = name;
	}
	

	/**
	 * Scans values() in declaration order and returns the first match, so "7" yields MOVIES rather
	 * than PROPERTY_MOVIES. An unknown or null code yields null.
	 */
	public static DataType get(String name) {
		for (DataType type : DataType.values()) {
			if (type.name.equals(name)) {
				return type;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return name;
	}
}
