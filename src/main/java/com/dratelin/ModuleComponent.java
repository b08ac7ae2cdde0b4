package com.dratelin;

/**
 * A component loaded by name as an optional module of the SDK; it tells its name and build.
 */
public abstract class ModuleComponent extends Component implements ModuleInfo {
}
