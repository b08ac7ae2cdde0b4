/*
 * Column names for ten price slots in ProductList and their descriptions; index i in both arrays
 * names the same slot, Price_(i+1).
 */
package com.galbenix.webservice.flowersdb;

public final class ProductListTable {
	public static final String[] COLUMNS_PRICES = { "Price_1", "Price_2", "Price_3", "Price_4", "Price_5", "Price_6", "Price_7",
			"Price_8", "Price_9", "Price_10" };
	public static final String[] COLUMNS_PRICE_DESCRIPTIONS = { "Price_1_Desc", "Price_2_Desc", "Price_3_Desc", "Price_4_Desc",
			"Price_5_Desc", "Price_6_Desc", "Price_7_Desc", "Price_8_Desc", "Price_9_Desc", "Price_10_Desc" };
}
