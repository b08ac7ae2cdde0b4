/*
 * Opens the flowers database and returns cursors over its lookup tables and products, left open
 * for the caller to close. Most methods read a whole table, with price ranges and delivery
 * locations ordered by DisplayOrder. The three filtering getFlowers overloads run one identical
 * join and differ only in whose getId fills the single Category_ID parameter, so occasions, colors
 * and categories are all matched through ProductsInCategory.
 */
package com.galbenix.webservice.flowersdb;

import android.database.Cursor;

import com.galbenix.model.flowers.FlowerCategory;
import com.galbenix.model.flowers.FlowerColor;
import com.galbenix.model.flowers.FlowerOccasion;
import com.galbenix.webservice.DatabaseHelper;

public class FlowersDatabaseHelper extends DatabaseHelper {

  @Override
  public String getDatabaseName() {
    return "FlowersDB";
  }


  public Cursor getOccasions() {

    Cursor occasionsCursor = getOpenDB().query("Occasion", null, null, null, null, null, null, null);

    return occasionsCursor;
  }

  public Cursor getOccasionCategories() {

    Cursor occasionCategoriesCursor = getOpenDB().query("Category", null, null, null, null, null, null,
        null);

    return occasionCategoriesCursor;
  }

  public Cursor getPriceRanges() {

    // Without an ORDER BY, the other lookups come back in whatever order SQLite yields.
    Cursor priceRangesCursor = getOpenDB().query("PriceRanges", null, null, null, null, null,
        "DisplayOrder", null);

    return priceRangesCursor;
  }

  public Cursor getFlowerColors() {

    Cursor flowerColorsCursor = getOpenDB().query("Colors", null, null, null, null, null, null, null);

    return flowerColorsCursor;
  }

  public Cursor getFlowerCategories() {

    Cursor flowerCategoryCursor = getOpenDB().query("ProductCategories", null, null, null, null, null,
        null, null);

    return flowerCategoryCursor;
  }

  public Cursor getFlowers() {

    // Every ProductList row, with no category filter.
    Cursor flowerCategoryCursor = getOpenDB().query("ProductList", null, null, null, null, null, null, null);

    return flowerCategoryCursor;
  }

  public Cursor getFlowers(FlowerOccasion flowerOccasion) {

    // The left join keeps each ProductsInCategory row even without a matching ProductList row,
    // whose columns then come back null; select * returns both tables' columns, so Product_ID
    // appears twice.
    String sql = "select * from ProductsInCategory left join ProductList"
        + " on ProductsInCategory.Product_ID=ProductList.Product_ID"
        + " where ProductsInCategory.Category_ID=?";

    // A null flowerOccasion throws NullPointerException here before any query runs.
    Cursor flowerCategoryCursor = getOpenDB().rawQuery(sql, new String[] { flowerOccasion.getId() });

    return flowerCategoryCursor;
  }

  public Cursor getFlowers(FlowerColor flowerColor) {

    String sql = "select * from ProductsInCategory left join ProductList"
        + " on ProductsInCategory.Product_ID=ProductList.Product_ID"
        + " where ProductsInCategory.Category_ID=?";

    Cursor flowerCategoryCursor = getOpenDB().rawQuery(sql, new String[] { flowerColor.getId() });

    return flowerCategoryCursor;
  }

  public Cursor getFlowers(FlowerCategory flowerCategory) {

    String sql = "select * from ProductsInCategory left join ProductList"
        + " on ProductsInCategory.Product_ID=ProductList.Product_ID"
        + " where ProductsInCategory.Category_ID=?";

    Cursor flowerCategoryCursor = getOpenDB().rawQuery(sql, new String[] { flowerCategory.getId() });

    return flowerCategoryCursor;
  }

  public Cursor getDeliveryDates() {
    Cursor deliveryDatesCursor = getOpenDB().query("DeliveryDates", null, null, null, null, null, null, null);

    return deliveryDatesCursor;
  }

  public Cursor getDeliveryLocations() {

    Cursor deliveryLocationsCursor = getOpenDB().query("Locations", null, null, null, null, null,
        "DisplayOrder", null);

    return deliveryLocationsCursor;
  }
}
