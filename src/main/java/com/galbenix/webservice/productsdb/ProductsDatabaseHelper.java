/*
 * Reads product rows from a per-property SQLite database and maps each row into a
 * SuperSearchProducts object. The database name is fixed when the class loads.
 * getSuperSearchProducts opens the database, runs one query, and closes both the cursor and the
 * database before returning the list.
 */
package com.galbenix.webservice.productsdb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galbenix.TC2Application;
import com.galbenix.model.dyncontent.SuperSearchProducts;
import com.galbenix.webservice.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class ProductsDatabaseHelper extends DatabaseHelper {

    /**
     * Computed once at class initialisation from the last stored property UUID. Later changes to
     * that UUID do not rename the database in this process.
     */
    public static final String DATABASE_NAME = "SuperSearch_Products"
	    + TC2Application.getStorage().getLastPropertyUuid();

    @Override
    public String getDatabaseName() {
	return DATABASE_NAME;
    }

    /**
     * limit is pasted unchanged after LIMIT, so it must be valid SQL limit text such as "20". With
     * no rows, an empty list is returned.
     */
    public List<SuperSearchProducts> getSuperSearchProducts(String limit) {
	List<SuperSearchProducts> superSearchList = new ArrayList<SuperSearchProducts>();

	SQLiteDatabase db = getOpenDB();
	// The nested finally blocks close the cursor before the database. The database is still closed
	// when the query or column lookup throws.
	try {

	final String MY_QUERY = "SELECT * FROM Products LIMIT " + limit;
	Cursor cursor = db.rawQuery(MY_QUERY, null);
	try {

	// getColumnIndexOrThrow throws IllegalArgumentException if the query result has no column with
	// that name.
	final int columnProductID = cursor
		.getColumnIndexOrThrow("ProductID");
	final int columnDirectoryItemID = cursor
		.getColumnIndexOrThrow("DirectoryItemID");
	final int columnTitle = cursor
		.getColumnIndexOrThrow("Title");
	final int columnStore = cursor
		.getColumnIndexOrThrow("Store");
	final int columnDescription = cursor
		.getColumnIndexOrThrow("Description");
	final int columnBrand = cursor.getColumnIndexOrThrow("Brand");
	// Price and Currency use getColumnIndex instead, which returns -1 rather than throwing when
	// the column is absent.
	final int columnPrice = cursor.getColumnIndex("Price");
	final int columnThumbnail = cursor
		.getColumnIndexOrThrow("Thumbnail");
	final int columnAvailability = cursor
		.getColumnIndexOrThrow("Availability");
	final int columnCurrency = cursor.getColumnIndex("Currency");

	while (cursor.moveToNext()) {
	    SuperSearchProducts ssProduct = new SuperSearchProducts();

	    ssProduct.setProductID(cursor.getString(columnProductID));
	    ssProduct
		    .setDirectoryItemID(cursor.getString(columnDirectoryItemID));
	    ssProduct.setTitle(cursor.getString(columnTitle));
	    ssProduct.setStore(cursor.getString(columnStore));
	    ssProduct.setDescription(cursor.getString(columnDescription));
	    ssProduct.setBrand(cursor.getString(columnBrand));
	    ssProduct.setPrice(cursor.getDouble(columnPrice));
	    ssProduct.setThumbNail(cursor.getString(columnThumbnail));
	    ssProduct.setAvailability(cursor.getString(columnAvailability));
	    ssProduct.setCurrency(cursor.getString(columnCurrency));

	    superSearchList.add(ssProduct);
	}

	} finally {
	// Close the Cursor
	cursor.close();
	}
	} finally {
	// Close Database
	db.close();
	}

	return superSearchList;
    }
}
