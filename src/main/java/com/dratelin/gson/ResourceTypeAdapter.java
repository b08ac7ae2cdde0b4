package com.dratelin.gson;

import com.dratelin.model.content.Resource;

/**
 * Reads and writes the resource type by its name.
 */
public class ResourceTypeAdapter extends EnumTypeAdapter<Resource.Type> {
}
