package com.dratelin;

/**
 * Posted on the administrative events bus when a module of the SDK changes.
 */
public class ModuleEvent {

	public enum Type {
		ADDED, REMOVED
	}

	private final Type type;
	private final String moduleName;
	private final String moduleVersion;

	public ModuleEvent(Type type, String moduleName, String moduleVersion) {
		this.type = type;
		this.moduleName = moduleName;
		this.moduleVersion = moduleVersion;
	}

	public Type getType() {
		return type;
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getModuleVersion() {
		return moduleVersion;
	}

	@Override
	public String toString() {
		return type + " " + moduleName + " " + moduleVersion;
	}
}
