package com.dratelin;

/**
 * Tells that a component of the given kind has been added, with its name and version.
 */
public class ComponentInfo extends ModuleEvent {

	public enum Type {
		MODULE
	}

	private final Type kind;

	public ComponentInfo(Type kind, String name, String version) {
		super(ModuleEvent.Type.ADDED, name, version);
		this.kind = kind;
	}

	public Type getKind() {
		return kind;
	}
}
