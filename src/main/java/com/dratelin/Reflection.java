package com.dratelin;

/**
 * Loads the SDK's parts that are reached by name at run time.
 */
public class Reflection {

	public static class ReflectiveLoader {

		public static Class<?> loadClass(String className) throws ClassNotFoundException {
			return Class.forName(className);
		}
	}
}
