package com.dratelin.gson;

import com.dratelin.model.content.POI;

/**
 * Reads and writes the point of interest type by its name.
 */
public class PoiTypeAdapter extends EnumTypeAdapter<POI.Type> {
}
