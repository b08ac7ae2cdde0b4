package com.galbenix.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galbenix.model.PropertyMap;

/**
 * Reads content databases that are already open; the caller closes them.
 */
public class AuxDatabaseUtils {

	/**
	 * Builds the map of a property from its maps database: the layers of the Map table and the
	 * level names of the Levels table.
	 */
	public static PropertyMap getPropertyMap(SQLiteDatabase db, String propertyUuid) {
		PropertyMap propertyMap = new PropertyMap();
		Cursor c = db.query("Map", null, null, null, null, null, null);
		try {
			int indexLayerName = c.getColumnIndexOrThrow("LayerName");
			int indexLevel = c.getColumnIndexOrThrow("LevelID");
			int indexPdf = c.getColumnIndexOrThrow("PDF");
			int indexType = c.getColumnIndex("Type");
			while (c.moveToNext()) {
				propertyMap.addMapLayer(c.getString(indexLayerName), c.getString(indexLevel), c.getBlob(indexPdf),
						indexType == -1 ? null : c.getString(indexType));
			}
		} finally {
			c.close();
		}
		c = db.query("Levels", null, null, null, null, null, null);
		try {
			int indexLevelName = c.getColumnIndexOrThrow("DisplayName");
			int indexLevelId = c.getColumnIndexOrThrow("LevelID");
			while (c.moveToNext()) {
				propertyMap.addLevel(c.getString(indexLevelId), c.getString(indexLevelName));
			}
		} finally {
			c.close();
		}
		return propertyMap;
	}
}
