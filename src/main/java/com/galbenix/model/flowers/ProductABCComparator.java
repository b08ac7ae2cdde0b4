/*
 * Orders FlowerProduct items by name, ascending unless setAscending(false) flips the sign of each
 * result.
 */
package com.galbenix.model.flowers;

import java.util.Comparator;

public class ProductABCComparator implements Comparator<FlowerProduct> {
	private boolean isAscending;

	public ProductABCComparator() {
		isAscending = true;
	}

	@Override
	public int compare(FlowerProduct product1, FlowerProduct product2) {
		// String.compareTo is case-sensitive, so "Zinnia" sorts before "aster".
		int res = product1.getName().compareTo(product2.getName());
		if (!isAscending) {
			res = -res;
		}

		return res;

	}

	public void setAscending(boolean isAscSort) {
		isAscending = isAscSort;
	}

}
