/*
 * Orders FlowerProduct items by show price, and by descending price after setAscending(false).
 */
package com.galbenix.model.flowers;

import java.util.Comparator;

public class ProductPriceComparator implements Comparator<FlowerProduct> {
	private boolean isAscending;

	public ProductPriceComparator() {
		isAscending = true;
	}

	@Override
	public int compare(FlowerProduct product1, FlowerProduct product2) {
		// The price difference becomes the result, so a cheaper first product gives a negative
		// value.
		int res = (int) (product1.getShowPrice() - product2.getShowPrice());
		if (!isAscending) {
			res = -res;
		}

		return res;
	}

	public void setAscending(boolean isAscSort) {
		isAscending = isAscSort;
	}

}
