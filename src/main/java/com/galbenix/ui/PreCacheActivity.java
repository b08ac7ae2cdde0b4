package com.galbenix.ui;

/**
 * First-run screen opened by the start sequence and after updates with the "propertyUuid" extra:
 * loads the property's details and pre-caches its images as LoadPropertyDetailsActivity does.
 */
public class PreCacheActivity extends LoadPropertyDetailsActivity {
}
