/*
 * Holds a table name, column name, item uuid and a flag, each with a getter and setter and no
 * other logic.
 */
package com.galbenix.model;

/**
 * A PreCaching row: which table column holds URLs of images to download ahead.
 */
public class PreCaching {

	private String tableName;
	private String columnName;
	private String itemUuid;
	/**
	 * Defaults to false, so a row counts as not pre-cached unless setPreCache(true) is called.
	 */
	private boolean preCache;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getItemUuid() {
		return itemUuid;
	}

	public void setItemUuid(String itemUuid) {
		this.itemUuid = itemUuid;
	}

	public boolean isPreCache() {
		return preCache;
	}

	public void setPreCache(boolean preCache) {
		this.preCache = preCache;
	}
}
