package com.dratelin.model.content;

/**
 * The geo data of a beacon, as the remote API answers it.
 */
public class GeoData {
}
