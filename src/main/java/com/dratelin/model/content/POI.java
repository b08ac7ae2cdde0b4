package com.dratelin.model.content;

/**
 * A point of interest of the geo data; only its type is read by the SDK.
 */
public class POI {

    public enum Type {
    }
}
