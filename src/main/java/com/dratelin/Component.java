package com.dratelin;

import android.content.Context;

/**
 * Component represents a pluggable SDK part that is set up and cleaned up with a Context.
 */
public abstract class Component {

	public Component() {
	}

	public abstract void setUp(Context context);

	public abstract void cleanUp(Context context);

	/**
	 * The default id is Class.toString, "class " plus the fully qualified name, so all instances
	 * of one class share an id.
	 */
	public String getId() {
		return this.getClass().toString();
	}

}
