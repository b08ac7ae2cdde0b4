/*
 * Holds the installed modules in install order, each once, behind the object's lock; readers get
 * copies or a fresh array.
 */
package com.dorvofen.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The modules installed in the session.
 */
public class CoreModuleManager {

    private final List<CoreModule> mModules = new ArrayList<>();

    synchronized void add(CoreModule module) {
        // A module already present, by equals, is not added twice.
        if (!mModules.contains(module)) {
            mModules.add(module);
        }
    }

    synchronized List<CoreModule> getModules() {
        return new ArrayList<>(mModules);
    }

    /**
     * The installed modules as "name:version".
     */
    public synchronized String[] getInstallModules() {
        String[] names = new String[mModules.size()];
        for (int i = 0; i < names.length; i++) {
            // e.g. a module named com.example.maps at version code 12 gives "com.example.maps:12".
            names[i] = mModules.get(i).getPackageName() + ":" + mModules.get(i).getInstalledVersionCode();
        }
        return names;
    }
}
