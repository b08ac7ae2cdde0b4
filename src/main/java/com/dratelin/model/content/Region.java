/*
 * Holds a remote beacon region's id, name and UUID. RegionResolver matches that UUID to beacon
 * groups, ignoring dashes and letter case.
 */
package com.dratelin.model.content;

import java.io.Serializable;

/**
 * A beacon region: the beacons of one UUID.
 */
public class Region implements Serializable {

    private static final long serialVersionUID = -1528215404117421473L;

    private String id;
    private String uuid;
    private String name;

    public String getId() {
        return id;
    }

    public String getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }
}
